package unnamed;

/** Where a navigation request comes from. */
public enum NavigationOrigin {
    Typed,
    Link,
    Ad
}

package unnamed;

/** Posted after the start page's first layout. */
public class FirstLayoutEvent {
}

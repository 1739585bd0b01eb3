/*
 * Starts a builder for a URL whose origin defaults to Link.
 */
package unnamed;

/** Starts navigation requests. */
public class NavigationRequests {
    public static NavigationRequestBuilder forUrl(String url) {
        return new NavigationRequestBuilder(url);
    }
}

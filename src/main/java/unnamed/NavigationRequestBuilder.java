/*
 * Keeps a URL and an origin, Link unless changed, and copies both into a new request on each
 * build.
 */
package unnamed;

/** Builds a navigation request. */
public class NavigationRequestBuilder {
    public final String url;
    public NavigationOrigin origin = NavigationOrigin.Link;

    public NavigationRequestBuilder(String url) {
        this.url = url;
    }

    public NavigationRequest build() {
        return new NavigationRequest(url, origin);
    }
}

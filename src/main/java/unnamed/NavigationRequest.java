package unnamed;

/** A request to open a URL in the browser. */
public class NavigationRequest {
    public final String url;
    public final NavigationOrigin origin;

    public NavigationRequest(String url, NavigationOrigin origin) {
        this.url = url;
        this.origin = origin;
    }
}

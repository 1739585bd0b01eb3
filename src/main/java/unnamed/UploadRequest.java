package unnamed;

/** Posts a token to a server; the callback hears whether the server took it. */
public class UploadRequest {
    final String url;
    final String token;
    final ResultCallback<Boolean> callback;

    public UploadRequest(String url, String token, ResultCallback<Boolean> callback) {
        this.url = url;
        this.token = token;
        this.callback = callback;
    }
}

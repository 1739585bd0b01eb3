package unnamed;

import com.opera.android.hub.internal.cricket.ResultCallback;
import com.opera.android.hub.internal.cricket.authapi.auth.Auth;
import com.opera.android.hub.internal.cricket.videosapi.OperaVideoApi;

/** Asks the content hub for the access token that its requests carry. */
public class TokenProvider {
    private final NetworkRequestExecutor requestExecutor;

    public TokenProvider(NetworkRequestExecutor requestExecutor) {
        this.requestExecutor = requestExecutor;
    }

    public void getToken(ResultCallback<Auth> callback) {
        requestExecutor.execute(OperaVideoApi.baseUrl() + "auth", callback, Auth.class);
    }
}

package com.opera.android.hub.internal.cricket.videosapi;

import android.net.Uri;

import com.opera.android.hub.internal.cricket.authapi.auth.Auth;

import unnamed.ApiResponse;
import unnamed.NetworkRequestExecutor;
import unnamed.ResultCallback;
import unnamed.TokenProvider;
import unnamed.VideoApi;

public class OperaVideoApi implements VideoApi {
    final NetworkRequestExecutor mNetworkRequestExecutor;
    private final TokenProvider mTokenProvider;

    public OperaVideoApi(TokenProvider tokenProvider, NetworkRequestExecutor requestExecutor) {
        mNetworkRequestExecutor = requestExecutor;
        mTokenProvider = tokenProvider;
    }

    @Override
    public void getMatchVideos(final String matchKey, final ResultCallback<VideoResponse> callback) {
        fetchWithToken(matchKey, callback);
    }

    @Override
    public void getBuzzVideos(final ResultCallback<VideoResponse> callback) {
        fetchWithToken(null, callback);
    }

    /**
     * Every request first asks for a token. A token failure reaches the caller's callback
     * unchanged, and no request is made.
     */
    private void fetchWithToken(final String matchKey, final ResultCallback<VideoResponse> callback) {
        mTokenProvider.getToken(new ResultCallback<Auth>() {
            @Override
            public void onSuccess(ApiResponse<Auth> response) {
                NetworkRequestExecutor.execute(createRequestAddress(response.body().access_token, matchKey), callback, VideoResponse.class);
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                callback.onFailure(errorMessage, errorCode);
            }
        });
    }

    /**
     * A null matchKey, as getBuzzVideos passes, leaves out match_key. Key m1 and token t end in
     * cricket_videos?match_key=m1&access_token=t, with both values URL-encoded.
     */
    static String createRequestAddress(String restToken, String matchKey) {
        Uri.Builder builder = Uri.parse("https://contenthub.example/api/contenthub/1.0/").buildUpon()
                .appendEncodedPath("cricket_videos");
        if (matchKey != null) {
            builder.appendQueryParameter("match_key", matchKey);
        }
        builder.appendQueryParameter("access_token", restToken);
        return builder.toString();
    }
}

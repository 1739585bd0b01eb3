/*
 * Fetches cricket videos from the content hub. Each request first asks the token provider for an
 * access token, then builds the request address and hands it to the network executor, which
 * reports to the caller's callback. Match videos add a match_key filter and buzz videos leave it
 * out. A token failure goes to the same callback, so the caller sees both kinds of failure in one
 * place.
 */
package com.opera.android.hub.internal.cricket.videosapi;

import android.net.Uri;

import com.opera.android.hub.internal.cricket.ResultCallback;
import com.opera.android.hub.internal.cricket.authapi.auth.Auth;

import unnamed.ApiResponse;
import unnamed.NetworkRequestExecutor;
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
        // A null match key makes createRequestAddress omit the match_key parameter.
        fetchWithToken(null, callback);
    }

    /**
     * The token arrives asynchronously, and the address is built only inside onSuccess, so no
     * request is sent without a token.
     */
    private void fetchWithToken(final String matchKey, final ResultCallback<VideoResponse> callback) {
        mTokenProvider.getToken(new ResultCallback<Auth>() {
            @Override
            public void onSuccess(ApiResponse<Auth> response) {
                // The executor parses the reply as VideoResponse and reports straight to the
                // caller's callback.
                mNetworkRequestExecutor.execute(createRequestAddress(response.body().access_token, matchKey), callback, VideoResponse.class);
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                callback.onFailure(errorMessage, errorCode);
            }
        });
    }

    /** The content hub's address. The system property contenthub.url points it at another server. */
    public static String baseUrl() {
        return System.getProperty("contenthub.url", "https://contenthub.example/api/contenthub/1.0/");
    }

    /**
     * Example: with the default base and matchKey "m1", the result is the base followed by
     * "cricket_videos?match_key=m1&access_token=" and the token, with the query values URL-encoded
     * by Uri.Builder.
     */
    static String createRequestAddress(String restToken, String matchKey) {
        Uri.Builder builder = Uri.parse(baseUrl()).buildUpon()
                .appendEncodedPath("cricket_videos");
        if (matchKey != null) {
            builder.appendQueryParameter("match_key", matchKey);
        }
        builder.appendQueryParameter("access_token", restToken);
        return builder.toString();
    }
}

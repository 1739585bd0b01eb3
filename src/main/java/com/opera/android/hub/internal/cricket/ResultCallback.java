package com.opera.android.hub.internal.cricket;

import unnamed.ApiResponse;

/** The answer to a request to the content hub: its parsed response, or the error. */
public interface ResultCallback<T> {
    void onSuccess(ApiResponse<T> response);

    /** errorCode is the HTTP status, or -1 when no valid response came. */
    void onFailure(String errorMessage, int errorCode);
}

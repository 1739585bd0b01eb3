/*
 * Holds the outcome of a login as an error code plus a token. Native code builds each result
 * through one of two factories: success carries NONE with the token, and failure carries the
 * decoded error code with no token.
 */
package com.opera.android.oauth2;

import unnamed.CalledFromNative;
import unnamed.LoginError;
import unnamed.UsedFromNative;

@UsedFromNative
class LoginResult
{
    public final LoginError code;
    public final String token;

    private LoginResult(LoginError code, String token)
    {
        this.code = code;
        this.token = token;
    }

    @CalledFromNative
    private static LoginResult forUser(String token)
    {
        return new LoginResult(LoginError.NONE, token);
    }

    @CalledFromNative
    private static LoginResult forError(int errorCode)
    {
        // The int from native code is converted by LoginError.fromCode, and the token is null, so
        // callers must check code before reading token.
        return new LoginResult(LoginError.fromCode(errorCode), null);
    }
}

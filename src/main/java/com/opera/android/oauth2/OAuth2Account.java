/*
 * Java side of a natively backed account. The constructor creates the native object and records a
 * weak reference to this account under the returned pointer. The static onLogin receives that
 * pointer from native code, finds the live account, updates its error and token, and notifies its
 * listener. onDestroy removes the registry entry and sets nativePointer to 0.
 */
package com.opera.android.oauth2;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import unnamed.CalledFromNative;
import unnamed.LoginError;
import unnamed.OAuth2AccountListener;
import unnamed.UsedFromNative;

@UsedFromNative
public class OAuth2Account
{
    // Maps native pointers to their Java accounts for callbacks from native code.
    private static final HashMap<Long, WeakReference<OAuth2Account>> instances = new HashMap<>();
    public long nativePointer;
    public OAuth2AccountListener listener;
    private LoginError loginError;
    private String token;

    public OAuth2Account(OAuth2AccountListener listener)
    {
        loginError = LoginError.NONE;
        this.listener = listener;
        nativePointer = nativeInit();
        // The weak reference keeps the registry from holding the account alive. An entry whose
        // account has been collected is removed later, when onLogin finds it.
        instances.put(nativePointer, new WeakReference<>(this));
    }

    @CalledFromNative
    private void onLoggedOut()
    {
        if (listener != null)
            listener.onLoggedOut(this);
    }

    @CalledFromNative
    private void onDestroy()
    {
        if (nativePointer != 0L)
            instances.remove(nativePointer);
        nativePointer = 0L;
    }

    @CalledFromNative
    private static void onLogin(long pointer, LoginResult result)
    {
        // A pointer with no entry, such as one already removed by onDestroy, is ignored and no
        // listener is called.
        WeakReference<OAuth2Account> reference = instances.get(pointer);
        if (reference != null)
        {
            OAuth2Account account = reference.get();
            if (account == null)
            {
                instances.remove(pointer);
            }
            else
            {
                // The error is stored on every result, but the token is replaced only on success.
                // A failed attempt leaves any earlier token in place.
                account.loginError = result.code;
                boolean loggedIn = account.loginError == LoginError.NONE;
                if (loggedIn)
                    account.token = result.token;
                if (account.listener != null)
                    account.listener.onLoginFinished(account, loggedIn);
            }
        }
    }

    private native long nativeInit();

    private native boolean nativeIsLoggedIn(long nativePtr);

    public native void nativeLoginWithToken(long nativePtr, String first, String second);

    public native void nativeLogout(long nativePtr);
}

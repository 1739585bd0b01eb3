/*
 * Keeps a native accounts object and its current token, renewing the token when it expires.
 * renewToken cancels any scheduled renewal and asks native code for a token, which answers through
 * onToken; onToken schedules the next renewal on the UI thread at the token's expiry and passes
 * the token to every listener. The pointer from the constructor is passed to the native destroy,
 * renew, pause and resume calls.
 */
package com.opera.android.news.newsfeed;

import java.util.HashSet;

import unnamed.AccountsListener;
import unnamed.CalledByNative;
import unnamed.UiThread;
import unnamed.UsedByNative;

@UsedByNative
public class Accounts {
    public final HashSet<AccountsListener> listeners = new HashSet<>();
    public long nativePointer;
    public AccountsToken token;
    public final Runnable renewRunnable = new Runnable() {
        @Override
        public void run() {
            renewToken();
        }
    };

    public native void nativeDestroy(long pointer);

    private native long nativeCreate();

    private native void nativeRenewToken(long pointer);

    public native void nativePause(long pointer);

    public native void nativeResume(long pointer);

    public Accounts() {
        nativePointer = nativeCreate();
    }

    public final void renewToken() {
        if (token != null) {
            UiThread.cancel(renewRunnable);
            token = null;
        }
        nativeRenewToken(nativePointer);
    }

    @CalledByNative
    private void onToken(AccountsToken token) {
        if (this.token != null) {
            UiThread.cancel(renewRunnable);
            this.token = null;
        }
        if (token != null) {
            // Example: an expiry 5000 ms after now gives a 5000 ms delay; a delay of 0 or less
            // renews at once and returns, so that token is neither stored nor given to listeners.
            long delay = token.expiry - System.currentTimeMillis();
            if (delay <= 0) {
                renewToken();
                return;
            }
            UiThread.postDelayed(renewRunnable, delay);
        }
        this.token = token;
        // Iterating over a copy lets a listener add or remove listeners during the callback; a
        // null token is passed on too.
        for (AccountsListener listener : new HashSet<>(listeners)) {
            listener.onTokenChanged(token);
        }
    }
}

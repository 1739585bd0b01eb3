/*
 * Implements the seven abstract methods of AbstractAccountAuthenticator, and each one throws
 * UnsupportedOperationException instead of returning a result bundle or an error. No sign-in
 * screen, credential check or token exchange happens through this class, so the account manager
 * can do nothing with the account except hold it. The context is only passed on to the superclass.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The account authenticator that SyncAuthenticatorService binds. Its account only gives the sync
 * adapter something to sync under: it has no credentials, so every request is answered as
 * unsupported.
 */
public class SyncAuthenticator extends AbstractAccountAuthenticator {

    public SyncAuthenticator(Context context) {
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Editing the account's properties fails with the exception rather than opening any
        // settings screen.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures, Bundle options) {
        // An add-account request fails here rather than returning an intent for a sign-in screen.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Nothing can be confirmed, because the account stores no credentials.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                               String authTokenType, Bundle options) {
        // No auth token can be issued, since there is nothing to exchange for one.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Even this lookup, which needs no response object, throws instead of returning a label.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                    String authTokenType, Bundle options) {
        // Credentials cannot be updated either, so the account stays without any.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Feature queries throw instead of answering with a boolean result.
        throw new UnsupportedOperationException();
    }
}

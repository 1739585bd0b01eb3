package unnamed;

import com.opera.android.oauth2.OAuth2Account;

/** Hears how an account's login and logout end. */
public interface OAuth2AccountListener {
    void onLoggedOut(OAuth2Account account);

    void onLoginFinished(OAuth2Account account, boolean loggedIn);
}

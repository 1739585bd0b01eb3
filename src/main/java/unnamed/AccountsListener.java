package unnamed;

import com.opera.android.news.newsfeed.AccountsToken;

/** Hears each new accounts token; null when the token is dropped. */
public interface AccountsListener {
    void onTokenChanged(AccountsToken token);
}

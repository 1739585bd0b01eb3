package com.opera.android.news.newsfeed;

import unnamed.UsedByNative;

/** A token that the native side hands to Accounts; expiry is in epoch milliseconds. */
@UsedByNative
public class AccountsToken {
    public final long expiry;

    public AccountsToken(long expiry) {
        this.expiry = expiry;
    }
}

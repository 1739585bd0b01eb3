package com.opera.android.autocomplete;

import unnamed.CalledFromNative;

/**
 * Receives the suggestions for one query. Native code calls run.
 */
public interface NativeSuggestionManager$QueryCallback
{
    @CalledFromNative
    void run(Suggestion[] result);
}

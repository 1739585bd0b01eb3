package com.opera.mini.android;

import unnamed.OspStatsUploader;

/** The older version's analytics dispatch, handed to the current usage stats upload. */
final class GoogleAnalyticsTracker {
    static void dispatch() {
        OspStatsUploader.upload();
    }
}

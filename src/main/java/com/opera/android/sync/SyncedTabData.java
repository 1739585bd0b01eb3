/*
 * Immutable snapshot of a local tab that Java builds and hands to NativeSyncManager.insertTab and
 * updateTab. Native code reads it back field by field through the @CalledByNative getters, which
 * return the same values as the public fields.
 */
package com.opera.android.sync;

import unnamed.CalledByNative;
import unnamed.UsedByNative;

@UsedByNative
public class SyncedTabData {
    public final int id;
    public final String title;
    public final String visibleUrl;
    public final String url;
    /**
     * Filled from the constructor's originalUrl argument.
     */
    public final String originalRequestUrl;

    public SyncedTabData(int tabId, String title, String visibleUrl, String url, String originalUrl) {
        this.id = tabId;
        this.title = title;
        this.visibleUrl = visibleUrl;
        this.url = url;
        this.originalRequestUrl = originalUrl;
    }

    @CalledByNative
    public int getId() {
        return id;
    }

    @CalledByNative
    public String getTitle() {
        return title;
    }

    @CalledByNative
    public String getVisibleUrl() {
        return visibleUrl;
    }

    @CalledByNative
    public String getUrl() {
        return url;
    }

    @CalledByNative
    public String getOriginalRequestUrl() {
        return originalRequestUrl;
    }
}

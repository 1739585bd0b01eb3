/*
 * Immutable tab record that native code creates through create. It carries the window and tab ids,
 * the owning session tag, a last-modified time in epoch milliseconds, and the title and URLs. Two
 * tabs are equal when both the window id and the tab id match; the session tag, the time and the
 * text fields play no part.
 */
package com.opera.android.sync;

import java.util.Date;

import unnamed.CalledByNative;
import unnamed.UsedByNative;

@UsedByNative
public class SyncedSessionTab {
    private final long windowId;
    private final long tabId;
    private final String sessionTag;
    private final Date lastModified;

    public final String title;
    public final String url;
    public final String visibleUrl;

    @CalledByNative
    private static SyncedSessionTab create(long windowId, long tabId, String sessionTag, long lastModified,
                                           String title, String url, String visibleUrl) {
        return new SyncedSessionTab(windowId, tabId, sessionTag, lastModified, title, url, visibleUrl);
    }

    private SyncedSessionTab(long windowId, long tabId, String sessionTag, long lastModified,
                             String title, String url, String visibleUrl) {
        this.windowId = windowId;
        this.tabId = tabId;
        this.sessionTag = sessionTag;
        this.lastModified = new Date(lastModified);
        this.title = title;
        this.url = url;
        this.visibleUrl = visibleUrl;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SyncedSessionTab &&
                ((SyncedSessionTab) other).windowId == windowId && ((SyncedSessionTab) other).tabId == tabId;
    }

    @Override
    public int hashCode() {
        // Adds the low 32 bits of both ids, which stays consistent with equals; window 3 with tab
        // 7 and window 7 with tab 3 both hash to 10 but are still unequal.
        return (int) windowId + (int) tabId;
    }
}

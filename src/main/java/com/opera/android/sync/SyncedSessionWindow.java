/*
 * Immutable window record that native code creates through create; windowState is translated by
 * WindowStates.fromNative and the time is read as epoch milliseconds. A window's tabs are looked
 * up by session tag and window id through nativeGetWindowTabs. Equality and hashing use only
 * windowId, so windows with the same id from different sessions compare equal.
 */
package com.opera.android.sync;

import java.util.Date;

import unnamed.WindowStates;
import unnamed.CalledByNative;
import unnamed.UsedByNative;

@UsedByNative
public class SyncedSessionWindow {
    public final String sessionTag;
    public final long windowId;
    private final int windowIndex;
    private final int windowState;
    private final Date lastModified;

    @CalledByNative
    private static SyncedSessionWindow create(String sessionTag, long windowId, int windowIndex, int windowState, long modified) {
        return new SyncedSessionWindow(sessionTag, windowId, windowIndex, windowState, modified);
    }

    private SyncedSessionWindow(String sessionTag, long windowId, int windowIndex, int windowState, long lastModified) {
        this.sessionTag = sessionTag;
        this.windowId = windowId;
        this.windowIndex = windowIndex;
        this.windowState = WindowStates.fromNative(windowState);
        this.lastModified = new Date(lastModified);
    }

    public static native SyncedSessionTab[] nativeGetWindowTabs(String sessionTag, long windowId);

    private static native SyncedSessionTab nativeGetWindowTab(String sessionTag, long windowId, int tabId);

    @Override
    public boolean equals(Object other) {
        return other instanceof SyncedSessionWindow && ((SyncedSessionWindow) other).windowId == windowId;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of windowId; ids that differ only above those bits share a hash
        // but stay unequal.
        return (int) windowId;
    }
}

/*
 * Immutable description of one synced session, which native code creates through create with the
 * last-modified time in epoch milliseconds. Identity is the session tag alone: equals and hashCode
 * both use it, so two sessions with the same tag count as equal even if their other fields differ.
 * The session's windows are fetched by tag through nativeGetSessionWindows.
 */
package com.opera.android.sync;

import java.util.Date;

import unnamed.FormFactors;
import unnamed.UsedByNative;
import unnamed.CalledByNative;

@UsedByNative
public class SyncedSession {
    public final String sessionTag;
    public final String deviceName;
    private final int formFactor;
    public final Date lastModified;

    @CalledByNative
    private static SyncedSession create(String sessionTag, String deviceName, int formFactor, long lastModifiedTime) {
        return new SyncedSession(sessionTag, deviceName, formFactor, lastModifiedTime);
    }

    private SyncedSession(String sessionTag, String deviceName, int formFactor, long lastModified) {
        this.sessionTag = sessionTag;
        this.deviceName = deviceName;
        // The native form-factor code is translated by FormFactors.fromNative before it is stored.
        this.formFactor = FormFactors.fromNative(formFactor);
        this.lastModified = new Date(lastModified);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SyncedSession && ((SyncedSession) other).sessionTag.equals(sessionTag);
    }

    public static native SyncedSessionWindow[] nativeGetSessionWindows(String sessionTag);

    @Override
    public int hashCode() {
        return sessionTag.hashCode();
    }
}

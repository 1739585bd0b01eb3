/*
 * Static bridge between Java and a native sync component: the public methods forward one to one to
 * native methods, and the @CalledByNative methods let native code report status, ask for a login
 * and send log lines. Status changes are posted on the EventBus as SyncStatusEvent. The tab
 * methods push local tab changes, and startSessionRestore and finishSessionRestore bracket a
 * session restore. Each readiness observer is tied to a native registration whose handle the
 * observer itself keeps.
 */
package com.opera.android.sync;

import com.opera.android.autocomplete.NativeSuggestionProvider;
import com.opera.android.bookmarks.BookmarkModel;
import com.opera.android.oauth2.OAuth2Account;

import unnamed.AppCore;
import unnamed.EventBus;
import unnamed.SyncAccountState;
import unnamed.SyncStatusEvent;
import unnamed.CalledByNative;
import unnamed.UsedByNative;

/**
 * Java bindings to the native SyncManager.
 */
@UsedByNative
public class NativeSyncManager {

    private static final String[] stringCache = null;
    private static final long[] longCache = null;


    private static int maxTabs = 200;

    // SYNC
    public static void setDeviceId(String deviceId) {
        nativeSetDeviceId(deviceId);
    }

    private static native void nativeSetDeviceId(String deviceId);

    public static void invalidateAll() {
        nativeInvalidateAll();
    }

    private static native void nativeInvalidateAll();

    public static void invalidate(int formFactor, String model, long timestamp, String uid) {
        nativeInvalidate(formFactor, model, timestamp, uid);
    }

    private static native void nativeInvalidate(int formFactor, String model, long timestamp, String uid);

    @CalledByNative
    private static void statusChanged(int status) {
        // Native code passes a status code; subscribers receive it as a SyncStatusEvent, and
        // nothing else handles it here.
        EventBus.post(new SyncStatusEvent(status));
    }

    @CalledByNative
    private static void requestLogin() {
        SyncAccountState syncAccountState = AppCore.getSyncAccountState();
        // A login account is created only when the shared sync account state has none, so repeated
        // requests reuse the first account.
        if (syncAccountState.oauth2Account == null) {
            syncAccountState.oauth2Account = new OAuth2Account(syncAccountState.new AccountListener());
        }
    }

    public static int getStatus() {
        return nativeGetStatus();
    }

    private static native int nativeGetStatus();

    public static String getDisplayName() {
        return nativeGetDisplayName();
    }

    private static native String nativeGetDisplayName();

    public static void loggedOut() {
        nativeLoggedOut();
    }

    private static native void nativeLoggedOut();

    @CalledByNative
    static void log(String line) {
        // Native log output is ignored.
    }

    public static void flush() {
        nativeFlush();
    }

    private static native void nativeFlush();

    public static void shutdown() {
        nativeShutdown();
    }

    private static native void nativeShutdown();

    /**
     * Returns whatever the native side builds; the elements are made through SyncedSession.create.
     */
    public static SyncedSession[] getSyncedSessions() {
        return nativeGetSyncedSessions();
    }

    private static native SyncedSession[] nativeGetSyncedSessions();



    // TABS

    public static void startSessionRestore() {
        nativeStartSessionRestore();
    }

    private static native void nativeStartSessionRestore();

    public static void finishSessionRestore() {
        nativeFinishSessionRestore();
    }

    private static native void nativeFinishSessionRestore();

    public static void insertTab(int tabId, SyncedTabData data) {
        nativeInsertTab(tabId, data);
    }

    private static native void nativeInsertTab(int tabId, SyncedTabData data);

    public static void removeTab(int tabId) {
        nativeRemoveTab(tabId);
    }

    private static native void nativeRemoveTab(int tabId);

    public static void updateTab(int tabId, SyncedTabData data) {
        nativeUpdateTab(tabId, data);
    }

    private static native void nativeUpdateTab(int tabId, SyncedTabData data);

    public static void setActiveTab(int tabId) {
        nativeSetActiveTab(tabId);
    }

    private static native void nativeSetActiveTab(int tabId);


    private static native long nativeAddReadyObserver(ReadyObserver readyObserver);

    private static native void nativeRemoveReadyObserver(long nativePointerToObserver);

    private static native boolean nativeIsReady();

    private static native BookmarkModel nativeGetBookmarkModel();

    public static NativeSuggestionProvider createFavoritesSuggestionProvider() {
        return nativeCreateFavoritesSuggestionProvider();
    }

    public static NativeSuggestionProvider createBookmarksSuggestionProvider() {
        return nativeCreateBookmarksSuggestionProvider();
    }

    private static native NativeSuggestionProvider nativeCreateFavoritesSuggestionProvider();

    private static native NativeSuggestionProvider nativeCreateBookmarksSuggestionProvider();

    /**
     * A nonzero handle means the observer is already registered; it is unregistered first, so a
     * second add leaves a single native registration.
     */
    public static void addReadyObserver(ReadyObserver readyObserver) {
        if (readyObserver.nativePointer != 0)
            nativeRemoveReadyObserver(readyObserver.nativePointer);
        // The returned handle is what removeReadyObserver later passes back; 0 stands for not
        // registered.
        readyObserver.nativePointer = nativeAddReadyObserver(readyObserver);
    }

    public static void removeReadyObserver(ReadyObserver readyObserver) {
        if (readyObserver.nativePointer != 0) {
            nativeRemoveReadyObserver(readyObserver.nativePointer);
            // Clearing the handle makes a repeated remove do nothing.
            readyObserver.nativePointer = 0;
        }
    }

    public static boolean isReady() {
        return nativeIsReady();
    }

    public static BookmarkModel getBookmarkModel() {
        return nativeGetBookmarkModel();
    }

    public abstract static class ReadyObserver {
        /**
         * Native handle of this observer's registration, or 0 while unregistered; only
         * addReadyObserver and removeReadyObserver write it.
         */
        long nativePointer;

        protected ReadyObserver() {
        }

        @CalledByNative
        public abstract void syncIsReady();
    }
}

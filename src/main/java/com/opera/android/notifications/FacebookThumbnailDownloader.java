/*
 * Downloads profile thumbnails into a cache directory on a background worker and reports each file
 * path back by rebroadcasting the request intent. A request whose hashed file name already exists
 * answers at once. Otherwise a fetch task is submitted to the shared executor and awaited in up to
 * two timed rounds. getThumbnailPath is the caller-side half: it returns a path already attached
 * to an intent, or starts a download and returns null.
 */
package com.opera.android.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.AppCore;
import unnamed.FileLruCache;
import unnamed.ThumbnailFetchTask;
import unnamed.WakeLockHelper;

public class FacebookThumbnailDownloader extends IntentService {
    /**
     * Static, so it is shared by every request handled in this process. It is created on the first
     * intent and lost when the process dies.
     */
    private static FileLruCache cache;

    public static File getThumbnailDir() {
        return ensureThumbDir();
    }

    public FacebookThumbnailDownloader() { super("FBThumbnailDownloader"); }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) { return; }
        if (cache == null) {
            cache = new FileLruCache();
        }

        String url = intent.getStringExtra("profile_picture_url");
        // The name comes from the URL's hash, so the same URL always maps to the same file.
        // Different URLs with equal hashes share one file.
        File destFile = new File(ensureThumbDir(), "thumb_" + url.hashCode());

        if (destFile.exists()) {
            // move the cached file to the front of the cache
            cache.entries.remove(destFile);
            cache.entries.add(0, destFile);
            destFile.setLastModified(System.currentTimeMillis());
            // A hit answers immediately and releases the wake lock without submitting a download.
            sendResult(intent, destFile.getAbsolutePath());
            WakeLockHelper.release(intent);
            return;
        }

        // The download runs on the shared executor while this worker thread blocks on the future.
        Future<File> fileTask = AppCore.getExecutor().submit(new ThumbnailFetchTask(destFile, url));
        int timeout = 10;
        boolean retryAllowed = true;
        boolean retry;
        // Trace: the first wait is 10 s. On timeout, an empty path is broadcast at once and the
        // same task is awaited 20 s more; a second timeout cancels it and sends nothing else. A
        // file ready after 25 s gives "" at 10 s and the real path later.
        do {
            retry = false;
            File downloadedFile = null;
            try {
                downloadedFile = awaitFile(fileTask, timeout);
            } catch (TimeoutException e) {
                if (retryAllowed) {
                    timeout = 20;
                    retryAllowed = false;
                    sendResult(intent, "");
                    retry = true;
                } else {
                    fileTask.cancel(true);
                }
            }

            if (downloadedFile != null && downloadedFile.exists()) {
                cache.add(downloadedFile);
                sendResult(intent, downloadedFile.getAbsolutePath());
            } else if (retryAllowed) {
                sendResult(intent, "");
            }
        } while (retry);

        WakeLockHelper.release(intent);
    }

    /**
     * Interruption and task failure are swallowed and yield null; only the timeout propagates,
     * which drives the retry logic.
     */
    private static File awaitFile(Future<File> task, int seconds) throws TimeoutException {
        File f = null;
        try {
            f = task.get(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException ignored) {}
        return f;
    }

    /**
     * Reuses the incoming intent with all its extras, adds the path and redirects it to the result
     * receiver. An empty string signals that no file is available.
     */
    private void sendResult(Intent intent, String filePath) {
        intent.putExtra("profile_picture_path", filePath);
        intent.setClass(this, FacebookDownloadResultBroadcastReceiver.class);
        sendBroadcast(intent);
    }

    /**
     * A path extra, even an empty one, is returned as-is. Otherwise the URL is added, the same
     * intent is sent to the download receiver, and null tells the caller to wait.
     */
    public static String getThumbnailPath(final Context context, Intent source, String thumbUrl) {
        String path = null;
        if (source.hasExtra("profile_picture_path")) {
            path = source.getStringExtra("profile_picture_path");
        } else {
            source.putExtra("profile_picture_url", thumbUrl);
            source.setClass(context, FacebookDownloadThumbnailBroadcastReceiver.class);
            context.sendBroadcast(source);
        }
        return path;
    }

    private static File ensureThumbDir() {
        // Lives under the app cache directory, which the system may clear when storage runs low.
        File dir = new File(AppCore.getAppContext().getCacheDir(), "fb_thumbs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}

/*
 * Uploads crash minidumps from the app cache directory, one intent at a time on the IntentService
 * worker thread. The find actions list dumps through MinidumpStore and queue one upload intent per
 * chosen file; the upload action runs uploadMinidump. Non-test uploads are limited to ten per
 * seven days, using timestamps kept as a comma-separated string in the crash-handler preferences.
 * Failed uploads are retried by renaming the dump to its next attempt path, and dumps past three
 * attempts are deleted.
 */
package com.opera.android.crashhandler;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.AppCore;
import unnamed.MinidumpStore;
import unnamed.MinidumpUploader;
import unnamed.PrefsFile;

public class MinidumpUploadService extends IntentService {
    private static final long maxStampAgeMillis = TimeUnit.DAYS.toMillis(7);

    public MinidumpUploadService() {
        super("MinidumpUploadService");
        // If the process dies while an intent is being handled, the system redelivers that intent,
        // so the upload can be tried again.
        setIntentRedelivery(true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (ACTION_FIND_LAST.equals(intent.getAction())) {
                File[] minidumpFiles = new MinidumpStore(getApplicationContext().getCacheDir()).listLatestMinidumps();
                if (minidumpFiles.length != 0) {
                    // Only the first entry of listLatestMinidumps is queued.
                    startService(createUploadIntent(getApplicationContext(), minidumpFiles[0]));
                }
            } else if (ACTION_FIND_ALL.equals(intent.getAction())) {
                File[] minidumpFiles =
                        new MinidumpStore(getApplicationContext().getCacheDir()).listMinidumps(MinidumpStore.MINIDUMP_FILTER);
                for (File minidumpFile : minidumpFiles) {
                    startService(createUploadIntent(getApplicationContext(), minidumpFile));
                }
            } else if (ACTION_UPLOAD.equals(intent.getAction())) {
                uploadMinidump(intent);
            }
        }
    }

    public static Intent createFindLastIntent(Context context) {
        Intent intent = new Intent(context, MinidumpUploadService.class);
        intent.setAction(ACTION_FIND_LAST);
        return intent;
    }

    public static Intent createUploadIntent(Context context, File minidumpFile) {
        Intent intent = new Intent(context, MinidumpUploadService.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(MINIDUMP_FILE_EXTRA, minidumpFile.getAbsolutePath());
        return intent;
    }

    private static Set<Long> getRecentUploadStamps() {
        // The constant string serves as the lock for the read-modify-write of the stamps; Java
        // locks are reentrant, so uploadMinidump can call this method while already holding the
        // lock.
        synchronized (PREF_UPLOAD_STAMPS) {
            // An empty preference splits into an empty array; a non-numeric entry makes
            // Long.valueOf throw NumberFormatException.
            String[] stamps = TextUtils.split(
                    AppCore.getPreferences(PrefsFile.CRASH_HANDLER).getString(PREF_UPLOAD_STAMPS, ""), ",");
            Set<Long> recentStamps = new HashSet<>();
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < stamps.length; ++i) {
                Long stamp = Long.valueOf(stamps[i]);
                // Stamps in the future are dropped along with old ones; for example, with now at
                // day 10, a stamp from day 2 is 8 days old and is excluded.
                if (currentTime >= stamp && stamp > currentTime - maxStampAgeMillis) {
                    recentStamps.add(stamp);
                }
            }
            return recentStamps;
        }
    }

    public static void uploadMinidump(Intent intent) {
        String minidumpFile = intent.getStringExtra(MINIDUMP_FILE_EXTRA);
        if (minidumpFile == null || minidumpFile.isEmpty()) {
            return;
        }

        File file = new File(minidumpFile);
        if (!file.isFile()) {
            return;
        }

        int maxUploadFailedAttempts = 3;
        int attemptNumber = MinidumpStore.getAttemptNumber(minidumpFile);
        // Without an upload, the dump is deleted if its attempt number reads as -1 or has reached
        // 3.
        if (attemptNumber == -1 || attemptNumber >= maxUploadFailedAttempts) {
            file.delete();
            return;
        }

        boolean isInTest = MinidumpStore.isTestDump(minidumpFile);
        if (!isInTest) {
            int maxUploadInSpree = 10;
            // When ten recent stamps already exist, the dump is deleted without an upload instead
            // of being kept for later.
            if (getRecentUploadStamps().size() >= maxUploadInSpree) {
                file.delete();
                return;
            }
        }

        MinidumpUploader uploader = new MinidumpUploader(file);
        boolean result = uploader.upload();

        if (result) {
            file.delete();
            // Test dumps neither count toward nor record upload stamps.
            if (isInTest) {
                return;
            }
            synchronized (PREF_UPLOAD_STAMPS) {
                SharedPreferences prefs = AppCore.getPreferences(PrefsFile.CRASH_HANDLER);
                Set<Long> stamps = getRecentUploadStamps();
                stamps.add(System.currentTimeMillis());
                // Writing back the filtered set also drops expired stamps from the preference.
                prefs.edit().putString(PREF_UPLOAD_STAMPS, TextUtils.join(",", stamps)).apply();
            }
        } else {
            String nextAttemptFile = MinidumpStore.getNextAttemptPath(file);
            // Example: a dump at attempt 2 that fails gives 2 + 1 = 3, which is not over 3, so it
            // is renamed; the next run then sees 3 and deletes it. The renamed file is not
            // re-queued here, only found by a later find action.
            if (nextAttemptFile == null || attemptNumber + 1 > maxUploadFailedAttempts) {
                file.delete();
            } else {
                file.renameTo(new File(nextAttemptFile));
            }
        }
    }

    /* Different actions, just to be clear */
    private static final String ACTION_FIND_LAST =
            "com.opera.android.apps.mini.crash.ACTION_FIND_LAST";
    private static final String ACTION_FIND_ALL =
            "com.opera.android.apps.mini.crash.ACTION_FIND_ALL";
    private static final String ACTION_UPLOAD =
            "com.opera.android.apps.mini.crash.ACTION_UPLOAD";

    private static final String MINIDUMP_FILE_EXTRA = "minidump_file";

    private static final String PREF_UPLOAD_STAMPS = "upload.stamps";
}

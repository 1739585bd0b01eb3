/*
 * Converts uncompressed archives in the archive directory to gzip form, one file at a time, under
 * a time budget. Each eligible file is compressed into the name from
 * CompressedArchiveProvider.getCompressedName; its ".metadata" file is then renamed to match, and
 * only then is the original deleted. If the budget runs out or any file fails,
 * MigrationScheduler.schedule() is called so that a later run continues. migrateArchives returns 0
 * on every path.
 */
package com.opera.android.browser.webview.webviewarchive;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import unnamed.AppUtils;
import unnamed.BackgroundTaskService;
import unnamed.GzipArchiver;
import unnamed.MigrationScheduler;
import unnamed.WebArchiveDirectory;

/**
 * Migrates uncompressed archives to compressed
 */
public class MigrationTaskService extends BackgroundTaskService {
    private final GzipArchiver archiver = CompressedArchiveProvider.archiver;

    /**
     * Five seconds, that is 5000 ms; it is checked only before starting each file, so a single
     * large file can run past it.
     */
    private static final long timeBudgetMillis = TimeUnit.SECONDS.toMillis(5);

    @Override
    public final int migrateArchives() {
        // The uptime clock is used so that wall-clock changes cannot stretch or cut the budget.
        long startTimeMillis = SystemClock.uptimeMillis();
        boolean needsRetry = false;
        final File targetDir = new File(WebArchiveDirectory.getPath());
        if (!targetDir.exists()) {
            // A missing directory means there is nothing to migrate, and no retry is scheduled.
            return 0;
        }
        for (File file : targetDir.listFiles()) {
            if (file.isDirectory()) {
                continue;
            }
            // Compressed names are skipped too, so a rerun never compresses a file twice.
            if (!CompressedArchiveProvider.isArchiveName(file.getName())
                    || CompressedArchiveProvider.isCompressedName(file.getName())) {
                continue;
            }
            // Example: if 5000 ms have passed once the third file is done, the loop stops before
            // the fourth file and schedules another run.
            if (SystemClock.uptimeMillis() - startTimeMillis >= timeBudgetMillis) {
                // Time budget exhausted before all archives were handled
                needsRetry = true;
                break;
            }
            if (!compressAndReplace(file))
                needsRetry = true;
        }
        if (needsRetry) {
            MigrationScheduler.schedule();
        }
        return 0;
    }

    private static boolean compressAndReplace(File srcFile) {
        String dstName = CompressedArchiveProvider.getCompressedName(srcFile.getPath());
        if (TextUtils.isEmpty(dstName)) {
            return false;
        }
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        GZIPOutputStream gzipOutputStream = null;
        try {
            // The same 8 KiB size serves as both the read buffer and the gzip stream's internal
            // buffer.
            byte[] buf = new byte[8 * 1024];
            inputStream = new FileInputStream(srcFile);
            fileOutputStream = new FileOutputStream(dstName);
            gzipOutputStream = new GZIPOutputStream(fileOutputStream, buf.length);

            try {
                int readCount;
                while ((readCount = inputStream.read(buf)) > 0) {
                    gzipOutputStream.write(buf, 0, readCount);
                }
                // Closing the gzip stream writes the gzip trailer; each stream is nulled after
                // closing so that the finally block skips it.
                inputStream.close();
                inputStream = null;
                gzipOutputStream.close();
                gzipOutputStream = null;
                fileOutputStream.close();
                fileOutputStream = null;
            } catch (IOException e) {
                // The partial output is removed before rethrowing; the outer catch turns the
                // failure into false and leaves the source untouched.
                new File(dstName).delete();
                throw e;
            } finally {
                AppUtils.closeQuietly(inputStream);
                AppUtils.closeQuietly(gzipOutputStream);
                AppUtils.closeQuietly(fileOutputStream);
            }
        } catch (IOException e) {
            return false;
        }

        File dstFile = new File(dstName);
        String srcMetadataName = srcFile.getPath() + ".metadata";
        String dstMetadataName = dstFile.getPath() + ".metadata";
        // The metadata has to move along with the archive
        if (!new File(srcMetadataName).renameTo(new File(dstMetadataName))) {
            dstFile.delete();
            return false;
        }
        srcFile.delete();
        return true;
    }
}

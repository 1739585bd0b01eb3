/*
 * Serves saved web archives as read-only file descriptors from a single archive directory, handing
 * out plain archives directly and streaming gzip-compressed ones through a pipe that a background
 * task fills with decompressed bytes. openFile validates the URI and mode, then routes by file
 * name: compressed names go to openArchiveStream, and others go to openArchiveFile, which falls
 * back to the compressed twin when the plain file is gone. The name helpers are shared with
 * MigrationTaskService, which produces the compressed files this provider reads.
 */
package com.opera.android.browser.webview.webviewarchive;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.AsyncTasks;
import unnamed.FileNames;
import unnamed.GzipArchiver;
import unnamed.WebArchiveDirectory;

/**
 * Serves web archives from the archive directory, decompressing gzip-compressed ones on the fly.
 */
public class CompressedArchiveProvider extends ContentProvider {
    /**
     * Single shared instance that DecompressTask uses for every stream; MigrationTaskService also
     * references it.
     */
    public static final GzipArchiver archiver = new GzipArchiver();

    static final String mhtGzipSuffix = ".mht.gzip";
    static final String gzipArchiveSuffix = ".gzip.webarchivexml";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // A ".mht.gzip" path reports the type of its decompressed content, because openFile
        // streams it decompressed; ".gzip.webarchivexml" already ends with ".webarchivexml" and
        // falls to the next branch.
        if (path.endsWith(".mht")
                || path.endsWith(mhtGzipSuffix)) {
            return "multipart/related";
        } else if (path.endsWith(".webarchivexml")) {
            return "application/x-webarchive-xml";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The URI check runs before the mode check, so a file outside the archive directory is
        // rejected whatever mode is asked for.
        if (!CompressedArchiveProvider.isArchiveUri(uri)) {
            throw new SecurityException("Unsupported uri");
        }
        if (!"r".equals(mode)) {
            throw new SecurityException("Only read mode allowed");
        }

        File file = new File(uri.getPath());
        // Only the file name is tested here; isArchiveUri has already required the parent to be
        // the archive directory.
        if (CompressedArchiveProvider.isCompressedName(file.getName())) {
            return openArchiveStream(file);
        }
        return openArchiveFile(file);
    }

    private static ParcelFileDescriptor openArchiveFile(File file) throws FileNotFoundException {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            // Fallback to compressed archive
            String compressedName = getCompressedName(file.getPath());
            // getCompressedName gives null for names ending in neither ".mht" nor
            // ".webarchivexml", and the method then returns null instead of throwing.
            if (TextUtils.isEmpty(compressedName)) {
                return null;
            }
            return openArchiveStream(new File(compressedName));
        }
    }

    private static ParcelFileDescriptor openArchiveStream(File file) throws FileNotFoundException {
        if (!file.exists())
            throw new FileNotFoundException();

        ParcelFileDescriptor[] pipeDescriptors;
        try {
            // If the pipe cannot be created, the caller gets null rather than an exception.
            pipeDescriptors = ParcelFileDescriptor.createPipe();
        } catch (IOException e) {
            return null;
        }
        // Decompress into the write end of the pipe in the background; the reader gets the read end
        AsyncTasks.execute(new DecompressTask(pipeDescriptors, file), new Void[0]);
        // Index 0 is the read end, and it is returned before any data is written, so the reader
        // consumes bytes as the task produces them; index 1, the write end, belongs to
        // DecompressTask.
        return pipeDescriptors[0];
    }

    private static boolean isArchiveUri(Uri uri) {
        // Comparing canonical paths resolves ".." segments and symbolic links in the parent first,
        // so only a file directly inside the archive directory passes; an I/O error while
        // resolving rejects the URI.
        File targetFile = new File(uri.getPath());
        try {
            boolean fileNotInCacheIsForbidden =
                    !targetFile.getParentFile().getCanonicalPath()
                            .equals(new File(WebArchiveDirectory.getPath()).getCanonicalPath());
            if (fileNotInCacheIsForbidden)
                return false;
        } catch (IOException e) {
            return false;
        }
        String name = targetFile.getName();
        return isArchiveName(name) || isCompressedName(name);
    }

    public static boolean isArchiveName(String name) {
        // Also true for compressed ".gzip.webarchivexml" names, because they end with
        // ".webarchivexml", so callers that need uncompressed archives only must also test
        // isCompressedName.
        return name.endsWith(".mht")
                || name.endsWith(".webarchivexml");
    }

    public static boolean isCompressedName(String name) {
        return name.endsWith(mhtGzipSuffix)
                || name.endsWith(gzipArchiveSuffix);
    }

    public static String getCompressedName(String path) {
        // Example: "a.mht.gzip" ends in neither suffix and yields null, so an already compressed
        // name never gets a second ".gzip".
        if (path.endsWith(".mht")) {
            return FileNames.insertSuffix(path, ".gzip", false);
        } else if (path.endsWith(".webarchivexml")) {
            return FileNames.insertSuffix(path, ".gzip", true);
        }
        return null;
    }

    /**
     * Holds both pipe ends but writes only to the write end; the read end was already returned to
     * the caller of openArchiveStream.
     */
    private static final class DecompressTask extends AsyncTask<Void, Void, Void> {
        final ParcelFileDescriptor[] pipeDescriptors;
        final File file;

        DecompressTask(ParcelFileDescriptor[] pipeDescriptors, File file) {
            this.pipeDescriptors = pipeDescriptors;
            this.file = file;
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            // The write end is wrapped so that closing this stream also closes the descriptor.
            ParcelFileDescriptor.AutoCloseOutputStream out =
                    new ParcelFileDescriptor.AutoCloseOutputStream(pipeDescriptors[1]);
            try {
                CompressedArchiveProvider.archiver.decompress(file, out);
            } catch (IOException ignore) {
            }
            return null;
        }
    }
}

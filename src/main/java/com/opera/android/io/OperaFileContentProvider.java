/*
 * Exposes other content through a single content authority. buildFileUri packs a client URI into
 * query parameter o of a fixed base URI; query, getType and openFile unpack it with OperaFile and
 * delegate to it. Calls made from this app's own process get null. insert, delete and update
 * change nothing and report null or zero.
 */
package com.opera.android.io;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import unnamed.OperaFile;
import unnamed.UriQueryUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class OperaFileContentProvider extends ContentProvider {
    private static final Uri baseUri = Uri.parse("content://com.opera.mini.android.operafile/"); //NON-NLS

    public static Uri buildFileUri(Uri clientUri) {
        Uri.Builder builder = baseUri.buildUpon();
        // appendQueryParameter encodes the whole client URI string, so its own query and fragment
        // survive inside the value of o.
        builder.appendQueryParameter("o", clientUri.toString()); //NON-NLS
        return builder.build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        if (isInternalCall()) {
            return null;
        }

        String clientUriStr = UriQueryUtils.getQueryParameter(uri, "o"); //NON-NLS
        if (TextUtils.isEmpty(clientUriStr)) {
            return null;
        }

        OperaFile operaFile = OperaFile.fromUriString(clientUriStr);
        Cursor client = null;
        try {
            Uri providerUri = operaFile.getUri();
            // The query runs against the wrapped URI with the caller's projection, selection and
            // sort order unchanged.
            client = getContext().getContentResolver().query(providerUri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (RuntimeException ignored) {
            // If there are problem querying provider, return null
        }
        // Null here covers both a query that threw and a provider that itself returned null.
        return client;
    }

    @Override
    public String getType(Uri uri) {
        if (isInternalCall()) {
            return null;
        }

        String clientUriStr = UriQueryUtils.getQueryParameter(uri, "o"); //NON-NLS
        // Without a wrapped URI the type falls back to the wildcard type rather than null.
        return TextUtils.isEmpty(clientUriStr) ? "*/*" : OperaFile.fromUriString(clientUriStr).getMimeType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (isInternalCall()) {
            return null;
        }

        ParcelFileDescriptor result = null;
        String clientUriStr = UriQueryUtils.getQueryParameter(uri, "o"); //NON-NLS
        // A missing or empty o parameter yields null instead of throwing FileNotFoundException.
        if (!TextUtils.isEmpty(clientUriStr)) {
            result = OperaFile.fromUriString(clientUriStr)
                    .openFileDescriptor(mode);
        }
        return result;
    }

    private static boolean isInternalCall() {
        // Outside a Binder transaction getCallingPid returns this process's own pid, so direct
        // in-process calls match too, not only resolver calls from the same process.
        return Binder.getCallingPid() == android.os.Process.myPid();
    }
}

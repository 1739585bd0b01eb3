/*
 * Records which process the code runs in. The content provider's onCreate marks the process as the
 * browser; otherwise detectProcessName derives a name from /proc/self/cmdline. The provider serves
 * no data: every query, insert, update, delete and type call returns null or zero.
 */
package com.opera.android.utilities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppUtils;

/**
 * Provides process name to identify browser process
 */
public class ProcessInfoProvider extends ContentProvider {

    /**
     * Holds "unknown" until onCreate or detectProcessName sets it.
     */
    private static AtomicReference<String> processName = new AtomicReference<>("unknown");

    @Override
    public boolean onCreate() {
        processName.set("browser");
        return true;
    }

    public static boolean isBrowserProcess() {
        // Compares by reference, so it is true when the literal stored by onCreate is held; a name
        // read from cmdline is a different object.
        return processName.get() == "browser";
    }

    public static String getProcessName() {
        return processName.get();
    }

    public static void detectProcessName() {
        if (isBrowserProcess()) {
            return;
        }
        BufferedReader cmdlineReader = null;
        // Any read failure leaves the stored name unchanged.
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String cmdline = cmdlineReader.readLine();
            if (cmdline == null) return;
            // Keeps only letters, digits, underscores and colons, which also drops the NUL padding
            // cmdline carries. Text after the first colon then becomes the name, so
            // com.example:renderer turns into comexample:renderer and then renderer.
            cmdline = cmdline.replaceAll("[^:a-zA-Z0-9_]", "");

            int colonIndex = cmdline.indexOf(':');
            if (colonIndex >= 0) {
                cmdline = cmdline.substring(colonIndex + 1);
            }
            processName.set(cmdline);
        } catch (FileNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            AppUtils.closeQuietly(cmdlineReader);
        }
    }

    @Override public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return null;
    }

}

package com.opera.android.browser.webview.webviewarchive;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

final class CompressedArchiveProvider$1 extends AsyncTask<Void, Void, Void> {
    final ParcelFileDescriptor[] pipeDescriptors;
    final File file;

    CompressedArchiveProvider$1(ParcelFileDescriptor[] pipeDescriptors, File file) {
        this.pipeDescriptors = pipeDescriptors;
        this.file = file;
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        // Wrapping the write end ties its lifetime to this stream. The reader sees end of data
        // only once the write end is closed.
        ParcelFileDescriptor.AutoCloseOutputStream out =
                new ParcelFileDescriptor.AutoCloseOutputStream(pipeDescriptors[1]);
        try {
            // A failure only ends the stream early for the reader. Nothing is reported.
            CompressedArchiveProvider.archiver.decompress(file, out);
        } catch (IOException ignore) {
        }
        return null;
    }
}

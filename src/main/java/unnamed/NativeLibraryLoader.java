/*
 * Resolves a library name to a file in libsDirectory and loads it by absolute path, but only once
 * the shared instance's initialized flag is set, so that flag must be set after libsDirectory.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** Loads the app's native libraries from its libs directory. */
public class NativeLibraryLoader {
    private static final NativeLibraryLoader instance = new NativeLibraryLoader();
    public boolean isSystemApp;
    public File dataDirectory;
    public File libsDirectory;
    public final AtomicBoolean initialized = new AtomicBoolean();

    public static NativeLibraryLoader getInstance() {
        return instance;
    }

    public static void loadLibrary(String name) {
        if (!instance.initialized.get()) {
            throw new IllegalStateException("Library loader not initialized");
        }
        // System.mapLibraryName adds the platform prefix and suffix, so "foo" becomes "libfoo.so"
        // on Android.
        System.load(new File(instance.libsDirectory, System.mapLibraryName(name)).getAbsolutePath());
    }
}

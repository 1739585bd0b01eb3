package unnamed;

import android.os.Build;

/** Facts about the device that decide how the app runs on it. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * True on an x86 device: the native library is ARM code there and needs the x86 bridge to
     * run.
     */
    public static boolean needsX86Bridge() {
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }
}

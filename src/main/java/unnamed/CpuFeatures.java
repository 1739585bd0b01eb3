package unnamed;

import android.os.Build;

/**
 * The device's CPU features, as bits in the layout of the NDK's cpufeatures: 1 is ARMv7 (SSSE3 on
 * x86), the least the native library is built for; 2 is VFPv3 (POPCNT on x86); 4 is NEON. They
 * follow from the ABIs the device supports.
 */
public final class CpuFeatures {
    private CpuFeatures() {
    }

    public static boolean hasFeature(int feature) {
        int features = 0;
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.equals("arm64-v8a")) {
                features |= 7;
            } else if (abi.equals("armeabi-v7a") || abi.equals("x86_64")) {
                features |= 3;
            } else if (abi.equals("x86")) {
                features |= 1;
            }
        }
        return (features & feature) == feature;
    }
}

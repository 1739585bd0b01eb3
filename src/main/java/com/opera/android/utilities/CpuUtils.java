/*
 * Holds CPU details reported by native code as a process-wide singleton. getInstance asks native
 * code, through nativeFill, to call back into createGood or createBad, which store the instance.
 * While none is stored, getInstance hands out an uninitialized default without caching it, so
 * later calls try again.
 */
package com.opera.android.utilities;

import unnamed.CpuFeatures;
import unnamed.NativeAccess;
import unnamed.NativeMethod;

@NativeAccess
public class CpuUtils {
    private static CpuUtils instance;

    public final boolean initialized;
    public final String features;
    public final boolean hasSimd;
    public final int processorCount;

    /**
     * Defaults for unknown details: no features, no SIMD, one processor, initialized false.
     */
    private CpuUtils() {
        this.initialized = false;
        this.features = "";
        this.hasSimd = false;
        this.processorCount = 1;
    }

    private CpuUtils(String features, boolean hasSimd, int processorCount) {
        this.initialized = true;
        this.features = features;
        this.hasSimd = hasSimd;
        this.processorCount = processorCount;
    }

    public static synchronized CpuUtils getInstance() {
        if (instance == null) {
            // Native filling is tried only when CpuFeatures.hasFeature(1) is true.
            if (CpuFeatures.hasFeature(1))
                nativeFill();
            if (instance == null)
                return new CpuUtils();
        }
        return instance;
    }

    @NativeMethod
    private static void createGood(String features, boolean hasSimd, int processorCount) {
        instance = new CpuUtils(features, hasSimd, processorCount);
    }

    @NativeMethod
    private static void createBad() {
        instance = new CpuUtils();
    }

    private static native void nativeFill();
}

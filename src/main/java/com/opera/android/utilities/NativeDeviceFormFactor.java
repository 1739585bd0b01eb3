/*
 * Lets native code ask whether the device is a tablet; the context argument is unused and the
 * answer comes from DensityUtils.
 */
package com.opera.android.utilities;

import android.content.Context;

import unnamed.DensityUtils;
import unnamed.NativeAccess;
import unnamed.NativeMethod;

@NativeAccess
class NativeDeviceFormFactor
{
    @NativeMethod
    public static boolean isTablet(Context context) {
        return DensityUtils.isTablet();
    }
}

package com.opera.android.utilities;

import unnamed.UsedByNative;

/** A URL that the native library creates and reads; Java only hands it on. */
@UsedByNative
public class GURL {
}

/*
 * Converts an ASCII-encoded internationalized host name back to Unicode for native callers.
 */
package com.opera.android.fakeicu;

import java.net.IDN;

import unnamed.JniClass;
import unnamed.JniMethod;

@JniClass
public class IDNWrapper {

    @JniMethod
    public static String IDNToUnicode(String source) {
        return IDN.toUnicode(source);
    }
}

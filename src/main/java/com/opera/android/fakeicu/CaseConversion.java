/*
 * Upper- and lower-case conversion for native callers using the default locale's rules, so for
 * example Turkish i maps differently.
 */
package com.opera.android.fakeicu;

import java.util.Locale;

import unnamed.JniClass;
import unnamed.JniMethod;

@JniClass
public class CaseConversion {

    @JniMethod
    public static String toUpper(String source) {
        return source.toUpperCase(Locale.getDefault());
    }

    @JniMethod
    public static String toLower(String source) {
        return source.toLowerCase(Locale.getDefault());
    }
}

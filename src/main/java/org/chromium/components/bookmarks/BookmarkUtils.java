/*
 * Applies Unicode NFKC normalization for native callers, folding compatibility forms together,
 * e.g. the ligature ﬁ becomes fi.
 */
package org.chromium.components.bookmarks;

import java.text.Normalizer;

import unnamed.NativeAccess;
import unnamed.NativeMethod;

@NativeAccess
public class BookmarkUtils {
    @NativeMethod
    private static String normalize(String str) {
        return Normalizer.normalize(str, Normalizer.Form.NFKC);
    }
}

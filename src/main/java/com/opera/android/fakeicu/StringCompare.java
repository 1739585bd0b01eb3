package com.opera.android.fakeicu;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Locale;

import unnamed.JniClass;
import unnamed.JniMethod;

@JniClass
public class StringCompare {

    @JniMethod
    public static int compareStringsWithCollator(String aStr, String bStr) {
        // Compares with the default locale's collator: negative, zero or positive.
        return Collator.getInstance().compare(aStr, bStr);
    }

    @JniMethod
    public static StringCompare.SearchResult stringSearchIgnoringCaseAndAccents(String sub, String full) {
        // Both strings are stripped and lowercased so "e" matches "É".
        sub = stripAccents(sub).toLowerCase(Locale.getDefault());

        String strippedFull = stripAccents(full).toLowerCase(Locale.getDefault());
        int index = strippedFull.indexOf(sub);

        if (index < 0) {
            // No match gives null.
            return null;
        }

        String lowerFull = full.toLowerCase(Locale.getDefault());

        // index counts chars of the stripped string: step to the same place in the full one
        int start = 0;
        while (start < lowerFull.length()
                && stripAccents(lowerFull.substring(0, start + 1)).length() <= index) {
            start++;
        }
        index = start;

        final Collator collator = Collator.getInstance();

        final int END = lowerFull.length();

        boolean wasFound = false;
        // Stays 1 if no prefix matched.
        int lengthOffset = 1;

        // take the longest prefix from the match start whose accent-free form equals the searched string
        for (int length = 1; length <= END - index; length++) {
            String stripped = stripAccents(lowerFull.substring(index, index + length));
            // Equality by collator, not String.equals.
            if (collator.equals(sub, stripped)) {
                wasFound = true;
                lengthOffset = length;
            } else if (wasFound) {
                break;
            }
        }

        return new StringCompare.SearchResult(index, lengthOffset);
    }

    private static String stripAccents(String str) {
        // NFD splits accented letters into base letter plus combining marks, which are then
        // removed: "é" becomes "e".
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static class SearchResult {
        private final int matchIndex;
        private final int matchLength;

        public SearchResult(int matchIndex, int matchLength) {
            this.matchIndex = matchIndex;
            this.matchLength = matchLength;
        }

        /**
         * Index of the start of match in the full string
         */
        @JniMethod
        public int getMatchIndex() {
            return matchIndex;
        }

        /**
         * Length of the match in the full string, which may differ from the length of the
         * searched string.
         */
        @JniMethod
        public int getMatchLength() {
            return matchLength;
        }
    }

}

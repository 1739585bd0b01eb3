/*
 * Word breaking for native callers: getInstance hands out one reused instance per thread, loads
 * the text and resets to the first boundary. advance steps to the next boundary, after which prev
 * and pos bound the last segment and isWord tells whether it starts with a letter. returnInstance
 * drops the text reference. A second getInstance on the same thread resets the instance the first
 * call returned.
 */
package com.opera.android.fakeicu;

import unnamed.BreakMode;
import unnamed.JniClass;
import unnamed.JniMethod;

// Java implementation of the break iterator used from native code through JNI.
@JniClass
public class BreakIterator {
    private static final ThreadLocal<BreakIterator> POOL =
            new ThreadLocal<BreakIterator>() {
                @Override
                protected BreakIterator initialValue() {
                    return new BreakIterator();
                }
            };

    private final java.text.BreakIterator wordBreaker = java.text.BreakIterator.getWordInstance();

    private String text;
    private int previousPos;
    private int position;

    @JniMethod
    public static BreakIterator getInstance(String text, int breakMode) {
        BreakIterator instance = POOL.get();

        // breakMode is an ordinal of BreakMode; only word mode is handled and any other mode
        // throws.
        BreakMode mode = BreakMode.values()[breakMode];

        instance.text = text;

        switch (mode) {
            case BREAK_WORD:
                instance.wordBreaker.setText(instance.text);
                instance.position = instance.previousPos = instance.wordBreaker.first();
                break;
            default:
                throw new RuntimeException("BreakIterator mode " + mode.toString() + " not implemented!");
        }
        return instance;
    }

    @JniMethod
    public static void returnInstance(BreakIterator instance) {
        instance.text = null;
    }

    @JniMethod
    boolean advance() {
        previousPos = position;
        position = wordBreaker.next();

        // For "hi there" the segments are 0-2, 2-3 and 3-8, then DONE makes this return false.
        return position != java.text.BreakIterator.DONE;
    }

    @JniMethod
    boolean isWord() {
        if (position > previousPos) {
            // Only the segment's first char is checked, so a segment such as "42" is not a word.
            char c = text.charAt(previousPos);
            return Character.isLetter(c);
        } else {
            return false;
        }
    }

    @JniMethod
    int prev() {
        return previousPos;
    }

    @JniMethod
    int pos() {
        return position;
    }
}

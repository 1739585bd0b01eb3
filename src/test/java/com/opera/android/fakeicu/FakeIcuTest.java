/*
 * Checks the fakeicu replacements for word breaking, case conversion, IDN decoding, date
 * formatting and accent-insensitive search against fixed expected strings. The locale and time
 * zone are pinned before each test, because the date assertions depend on both.
 */
package com.opera.android.fakeicu;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FakeIcuTest {
    @Before
    public void pinLocale() {
        // US locale and UTC make epoch 0 format as 1/1/70 and one day later as Jan 2, 1970.
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @Test
    public void breaksWords() {
        BreakIterator it = BreakIterator.getInstance("ab 12", 0);
        StringBuilder seen = new StringBuilder();
        // Each advance moves pos to the next boundary while prev keeps the last one, so "ab 12"
        // gives 0-2, 2-3 and 3-5; only the letters are flagged as a word, and the space and the
        // digits are not.
        while (it.advance()) {
            seen.append(it.prev()).append('-').append(it.pos()).append(it.isWord() ? "w " : " ");
        }
        assertEquals("0-2w 2-3 3-5 ", seen.toString());
        BreakIterator.returnInstance(it);
        try {
            // Asking for mode 1 is expected to throw; reaching fail means it did not.
            BreakIterator.getInstance("ab", 1);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void convertsCaseIdnAndTime() {
        // Upper-casing ß expands it to two letters, so the result is one char longer than the
        // input.
        assertEquals("STRASSE", CaseConversion.toUpper("straße"));
        assertEquals("ábc", CaseConversion.toLower("ÁBC"));
        // The ACE label is decoded to Unicode, while the plain de label passes through unchanged.
        assertEquals("münchen.de", IDNWrapper.IDNToUnicode("xn--mnchen-3ya.de"));
        assertTrue(TimeFormat.timeFormatShortDateAndTime(0).startsWith("1/1/70"));
        assertTrue(TimeFormat.timeFormatFriendlyDateAndTime(86400000L).startsWith("Jan 2, 1970"));
    }

    @Test
    public void collatesAndSearchesIgnoringAccents() {
        assertTrue(StringCompare.compareStringsWithCollator("a", "B") < 0);
        assertNull(StringCompare.stringSearchIgnoringCaseAndAccents("x", "Café"));
        StringCompare.SearchResult result = StringCompare.stringSearchIgnoringCaseAndAccents("E", "Café");
        // The accented é at index 3 matches the plain E, with length 1.
        assertEquals(3, result.getMatchIndex());
        assertEquals(1, result.getMatchLength());
        // a decomposed accent takes two chars of the full string
        result = StringCompare.stringSearchIgnoringCaseAndAccents("ex", "cafe\u0301x");
        // The match starts at e (index 3) and covers e, the combining acute and x, hence length 3.
        assertEquals(3, result.getMatchIndex());
        assertEquals(3, result.getMatchLength());
        result = StringCompare.stringSearchIgnoringCaseAndAccents("x", "cafe\u0301x");
        // The x comes after the two-char accented e, so it sits at index 5.
        assertEquals(5, result.getMatchIndex());
        assertEquals(1, result.getMatchLength());
    }
}

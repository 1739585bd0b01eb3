/*
 * Tests that Suggestion's factory maps native type names, titles and scores and sorts by score,
 * and that NativeSuggestionProviderWrapper, given a bare pointer, answers queries with an empty
 * array and gives the pointer back once.
 */
package com.opera.android.autocomplete;

import static org.junit.Assert.*;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Makes suggestions as the native side does, by type name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SuggestionTest {
    @Test
    public void createsFromNativeValuesAndSortsByScore() {
        Suggestion search = Suggestion.create("SEARCH", null, "x", 40);
        // A null title comes back as an empty string.
        assertEquals("", search.getTitle());
        assertEquals("SEARCH", search.getTypeAsString());
        assertTrue(search.isSearch());
        assertTrue(Suggestion.create("TRENDING_SEARCH", "t", "t", 1).isSearch());
        assertFalse(Suggestion.create("HISTORY", "t", "t", 1).isSearch());

        Suggestion[] list = Suggestion.createArray(3);
        list[0] = search;
        list[1] = Suggestion.create("HISTORY", "b", "u", 90);
        list[2] = Suggestion.create("BOOKMARK", "a", "u", 90);
        // After sorting, the two score-90 entries come first, bookmark "a" ahead of history "b",
        // and the score-40 search comes last.
        Arrays.sort(list);
        assertEquals("a", list[0].getTitle());
        assertEquals("b", list[1].getTitle());
        assertSame(search, list[2]);

        try {
            // A type name that the factory does not know throws IllegalArgumentException.
            Suggestion.create("NO_SUCH_TYPE", "t", "t", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void wrappedNativeProviderAnswersEmptyAndHandsBackItsPointer() {
        NativeSuggestionProviderWrapper provider =
                (NativeSuggestionProviderWrapper) NativeSuggestionProviderWrapper.wrap(7);
        Suggestion[][] got = new Suggestion[1][];
        // The callback stores its array in a one-element holder, because a lambda cannot assign to
        // a local variable.
        provider.query("q", true, "tag", result -> got[0] = result);
        assertEquals(0, got[0].length);
        // The first release returns the wrapped value 7; after that, release returns 0.
        assertEquals(7, provider.release());
        assertEquals(0, provider.release());
    }
}

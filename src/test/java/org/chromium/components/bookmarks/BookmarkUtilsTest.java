/*
 * Calls the private static normalize method through reflection.
 */
package org.chromium.components.bookmarks;

import static org.junit.Assert.*;

import android.app.Application;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkUtilsTest {
    @Test
    public void normalizesCompatibilityForms() throws Exception {
        Method m = BookmarkUtils.class.getDeclaredMethod("normalize", String.class);
        m.setAccessible(true);
        // The ligature becomes two letters, the combining accent joins its e, and the superscript
        // two becomes a plain digit.
        assertEquals("fine café 2", m.invoke(null, "\ufb01ne cafe\u0301 \u00b2"));
    }
}

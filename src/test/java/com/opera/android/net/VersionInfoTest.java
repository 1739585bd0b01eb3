/*
 * Reads the Android release string through VersionInfo's private static getAndroidVersion, invoked
 * by reflection after the Build shadow sets it, and expects the value back unchanged.
 */
package com.opera.android.net;

import static org.junit.Assert.*;

import android.app.Application;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VersionInfoTest {
    @Test
    public void givesAndroidVersion() throws Exception {
        ShadowBuild.setVersionRelease("14.1");
        Method m = VersionInfo.class.getDeclaredMethod("getAndroidVersion");
        m.setAccessible(true);
        // invoke takes null as its target because the method is static.
        assertEquals("14.1", m.invoke(null));
    }
}

package com.opera.android.utilities;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CpuUtilsTest {
    @Test
    public void fallsBackWithoutArmv7() {
        // an ARMv5 device: the native library is not asked
        ShadowBuild.setSupportedAbis(new String[] {"armeabi"});
        CpuUtils cpu = CpuUtils.getInstance();
        assertFalse(cpu.initialized);
        assertEquals("", cpu.features);
        assertFalse(cpu.hasSimd);
        assertEquals(1, cpu.processorCount);
        assertNotSame(cpu, CpuUtils.getInstance());
    }
}

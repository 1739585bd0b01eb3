package com.opera.android.utilities;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Device queries that the native side makes, answered after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class DeviceQueriesTest {
    @Test
    public void cpuFallsBackWithoutArmv7() {
        // an ARMv5 device: the native library is not asked
        ShadowBuild.setSupportedAbis(new String[] {"armeabi"});
        CpuUtils cpu = CpuUtils.getInstance();
        assertFalse(cpu.initialized);
        assertEquals("", cpu.features);
        assertFalse(cpu.hasSimd);
        assertEquals(1, cpu.processorCount);
        assertNotSame(cpu, CpuUtils.getInstance());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void wideScreenIsTablet() {
        assertTrue(NativeDeviceFormFactor.isTablet(RuntimeEnvironment.getApplication()));
    }
}

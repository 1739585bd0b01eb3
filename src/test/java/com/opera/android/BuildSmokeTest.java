package com.opera.android;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class BuildSmokeTest {
    @Test public void runs() { assertNotNull(org.robolectric.RuntimeEnvironment.getApplication()); }
}

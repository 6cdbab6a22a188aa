package com.vellelor.iReader.ui.activity;

import static org.junit.Assert.assertNotNull;

import com.torbedor.iReader.app.IreaderApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStarts() {
        assertNotNull(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        assertNotNull(IreaderApplication.getInstance());
    }
}

package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    @Test
    public void launcherOpensHomeWithImageBanner() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());

        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, launch).setup();
        ShadowActivity shadow = shadowOf(intro.get());
        Backend.until(() -> intro.get().isFinishing());

        Intent banner = shadow.getNextStartedActivity();
        assertEquals(Banner2Activity.class.getName(), banner.getComponent().getClassName());
        assertTrue(banner.getStringExtra("json").contains("launch2.png"));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNotNull(context.getSharedPreferences("m2comm", 0).getString("registration_id", null));
    }
}

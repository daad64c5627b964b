package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Job 1: the launcher (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    /** Starts the launcher as a device does; returns what it started, most recent first. */
    static ShadowActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(), start.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        Backend.until(intro::isFinishing);
        return shadowOf(intro);
    }

    @Test
    public void launcherAsksPermissionsStoresTokenAndOpensHomeWithImageBanner() throws Exception {
        ShadowActivity intro = launch();

        assertTrue(Arrays.asList(intro.getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
        Intent banner = intro.getNextStartedActivity();
        assertEquals(Banner2Activity.class.getName(), banner.getComponent().getClassName());
        JSONArray json = new JSONArray(banner.getStringExtra("json"));
        assertEquals(2, json.length());
        assertEquals("launch2.png", json.getJSONObject(1).getString("userfile3"));
        assertEquals(MainActivity.class.getName(), intro.getNextStartedActivity().getComponent().getClassName());
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).getString("registration_id", "");
        assertFalse(token.isEmpty());
    }

    @Test
    public void noBannerOpensHomeOnly() throws Exception {
        Backend.write("banners.json", "{\"show\":\"none\"}");
        ShadowActivity intro = launch();

        assertEquals(MainActivity.class.getName(), intro.getNextStartedActivity().getComponent().getClassName());
        // Before it: only the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", intro.getNextStartedActivity().getAction());
        assertNull(intro.getNextStartedActivity());
    }
}

/*
 * Starts the app from its launcher screen against the test backend and follows the screens it
 * opens. These are the runtime permission request, the image banner when the backend offers one,
 * and home, which also opens when the server cannot be reached. It also checks that a push
 * registration token gets stored.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.veltanor.module.Global;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/** The launcher (README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    @Test
    public void launcherAsksPermissionsStoresTokenAndOpensHomeWithImageBanner() throws Exception {
        ShadowActivity intro = launch();

        // Every permission asked for must also be in the manifest's declared list, checked just
        // below.
        List<String> asked = Arrays.asList(intro.getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CALL_PHONE)));
        // A permission the manifest does not declare is refused without asking.
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Arrays.asList(context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).containsAll(asked));
        // getNextStartedActivity hands back the most recent start first, so the banner was started
        // after home.
        Intent banner = intro.getNextStartedActivity();
        is(Banner2Activity.class, banner);
        // The banner screen gets the backend's banner entries as one JSON string. Two are served,
        // and the second names launch2.png.
        JSONArray json = new JSONArray(banner.getStringExtra("json"));
        assertEquals(2, json.length());
        assertEquals("launch2.png", json.getJSONObject(1).getString("userfile3"));
        is(MainActivity.class, intro.getNextStartedActivity());
        // The empty default stands for no stored token.
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", Context.MODE_PRIVATE).getString("registration_id", "");
        assertFalse(token.isEmpty());
    }

    @Test
    public void noBannerOpensHomeOnly() throws Exception {
        // The backend's banner file is replaced so that it reports nothing to show.
        Backend.write("banners.json", "{\"show\":\"none\"}");
        ShadowActivity intro = launch();

        is(MainActivity.class, intro.getNextStartedActivity());
        // Before it: only the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", intro.getNextStartedActivity().getAction());
        assertNull(intro.getNextStartedActivity());
    }

    @Test
    public void offlineStillOpensHome() {
        String url = Global.URL;
        Global.URL = "https://localhost:1/weekly/app/"; // nothing listens there
        try {
            is(MainActivity.class, launch().getNextStartedActivity());
        } finally {
            // Global.URL is static, so it is put back even when the assertion fails; otherwise
            // later tests would reach the dead port.
            Global.URL = url;
        }
    }
}

/*
 * Tests the home screen as the launcher reaches it: launch() runs IntroActivity from the package's
 * launch intent, and its started Intents are taken off its shadow one at a time. launchedHome()
 * opens MainActivity from the intro's Intent. It waits until each horizontal row has more than one
 * child and the sponsor banner is visible. The tests check the row contents and the screens the
 * rows and buttons start, and the push token kept in alarms.json. They also cover the banner
 * turning on the main looper's clock and stopping after destroy. Two more cover the update dialog
 * that a newer stored version brings up, and a banner entry with no link.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.veltanor.module.HorizontalListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The home screen the launcher opens, and its version check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Two tests overwrite versions.json or sponsors.json, so each test first gets the stub's
        // starting data back; those writes happen before any screen opens.
        Backend.fresh();
    }

    /** The home screen as the launcher opens it, once its rows and sponsor banner are in. */
    private static MainActivity launchedHome() {
        // Each getNextStartedActivity call takes one queued Intent, so these three calls must
        // match the order in which the intro starts them, or the is() check gets the wrong Intent.
        ShadowActivity intro = launch();
        intro.getNextStartedActivity(); // the launch banner
        Intent intent = is(MainActivity.class, intro.getNextStartedActivity());
        intro.getNextStartedActivity(); // the permission request
        MainActivity main = open(MainActivity.class, intent);
        HorizontalListView newRow = main.findViewById(R.id.newcase_list);
        HorizontalListView oldRow = main.findViewById(R.id.oldcase_list);
        // More than one child is enough to know each row's adapter has filled; guerbet is the
        // sponsor banner view.
        Backend.until(() -> newRow.getChildCount() > 1 && oldRow.getChildCount() > 1
                && vis(main, R.id.guerbet) == View.VISIBLE);
        return main;
    }

    /**
     * A GlideDrawable in the row's image means Glide has finished putting a loaded image into it.
     */
    private static void shown(View row) {
        Backend.until(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void homeListsCasesOpensThemAndItsScreensShowsSponsorAndSendsToken() throws Exception {
        MainActivity main = launchedHome();
        HorizontalListView newRow = main.findViewById(R.id.newcase_list);
        HorizontalListView oldRow = main.findViewById(R.id.oldcase_list);

        // New cases: highest number first; old cases: the non-new ones.
        assertEquals(2, newRow.getChildCount());
        View first = newRow.getChildAt(0);
        assertEquals("1208", text(first, R.id.case_no));
        assertEquals("Hemoptysis", text(first, R.id.chief));
        shown(first);
        assertEquals(6, oldRow.getChildCount());
        assertEquals("Case No. 1206", text(oldRow.getChildAt(0), R.id.case_no));
        shown(oldRow.getChildAt(0));

        // The click goes through the row's item listener with position and id 1, and the started
        // Intent carries that position next to case_no.
        newRow.performItemClick(newRow.getChildAt(1), 1, 1);
        Intent open = started(main, NewCaseActivity.class);
        assertEquals("1207", open.getStringExtra("case_no"));
        assertEquals(1, open.getIntExtra("position", 0));
        NewCaseActivity newCase = open(NewCaseActivity.class, open);
        Backend.until(() -> text(newCase, R.id.case_no).equals("1207"));

        // The old row opens OldCaseActivity, and the test expects the new extra to be true even
        // here.
        oldRow.performItemClick(oldRow.getChildAt(2), 2, 2);
        open = started(main, OldCaseActivity.class);
        assertEquals("1204", open.getStringExtra("case_no"));
        assertEquals(2, open.getIntExtra("position", 0));
        assertTrue(open.getBooleanExtra("new", false));
        OldCaseActivity oldCase = open(OldCaseActivity.class, open);
        Backend.until(() -> text(oldCase, R.id.case_no).equals("1204"));

        main.findViewById(R.id.search).performClick();
        started(main, SearchMenuActivity.class);
        main.findViewById(R.id.side_menu).performClick();
        started(main, SideMenuActivity.class);

        // token.php registered the launcher's push token with the backend.
        String token = main.getSharedPreferences("m2comm", Context.MODE_PRIVATE).getString("registration_id", "");
        JSONObject alarms = new JSONObject(Backend.read("alarms.json"));
        assertTrue(alarms.has(token));

        // The sponsor banner turns every rolling_time (3 s) and a tap opens the one shown.
        View banner = main.findViewById(R.id.guerbet);
        String[] links = {"https://society.example/", "https://kstr.radiology.or.kr/"};
        // With two entries the cursor is 0 or 1, so 1 - at is always the other entry. For at = 0,
        // one 3 s idle moves it to 1 and a second one back to 0, whichever entry showed when the
        // wait ended.
        int at = main.mBannerCursor;
        banner.performClick();
        assertEquals(links[at], next(main).getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1 - at, main.mBannerCursor);
        banner.performClick();
        assertEquals(links[1 - at], next(main).getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(at, main.mBannerCursor);

        // The shipped version equals the installed one: no update prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionPromptsAndUpdateOpensTheStore() throws Exception {
        // The stored version must be read as newer than the installed one for the UPDATE dialog to
        // appear.
        Backend.write("versions.json", "{\"WCC\":46}");
        MainActivity main = launchedHome();
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("UPDATE", shadowOf(dialog).getTitle().toString());

        // The negative button is the one that starts the store's view Intent for this package and
        // finishes home; idle() runs the work the click posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.veltanor.wcc", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sponsorBannerStopsTurningOnceHomeIsClosed() {
        // Built straight from its class with no Intent, unlike launchedHome(), because only the
        // banner matters here.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Backend.until(() -> vis(main, R.id.guerbet) == View.VISIBLE);
        home.pause().stop().destroy();
        // The cursor is read after destroy, so an unchanged value after a full 3 s rolling_time
        // shows no turn ran once home was gone.
        int at = main.mBannerCursor;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(at, main.mBannerCursor);
    }

    @Test
    public void sponsorBannerWithoutLinkOpensNothing() throws Exception {
        // One sponsor entry with no link field, with rolling_time kept at 3.
        Backend.write("sponsors.json", "{\"rolling_time\":3,\"data\":[{\"sid\":1,\"android_img\":\"sponsor1_main.png\"}]}");
        // With checkActivities on, Robolectric only lets an Intent start if an activity resolves
        // it; the null from click() shows the tap started nothing at all.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity main = open(MainActivity.class, null);
        Backend.until(() -> vis(main, R.id.guerbet) == View.VISIBLE);
        assertNull(click(main, R.id.guerbet));
    }
}

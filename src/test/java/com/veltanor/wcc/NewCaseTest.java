/*
 * Exercises the new-case screen and its tab screen with drkim logged in. It covers the case
 * fields, figure and comment lists, stepping to the neighbouring case on home's list, and the
 * favourite toggle checked against the server's stored list. It also covers the sliding quick
 * panel with the intents its buttons send, and the rotating sponsor banner. The last tests cover a
 * case number the server lacks, timer threads left behind by a step, and banner data that arrives
 * after both screens are destroyed.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.veltanor.module.Global;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** New case (NewCaseActivity) and its tabs (NewCaseSubActivity), opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NewCaseTest {

    @Before
    public void setUp() {
        Backend.fresh();
        login("drkim");
    }

    @Test
    public void newCaseShowsCaseAndStepsThroughHomeList() {
        // Position 1 on home's list is case 1207, and the intent carries that case number to the
        // screen.
        Intent intent = fromHome(1);
        assertEquals("1207", intent.getStringExtra("case_no"));
        NewCaseActivity a = newCase(intent);

        assertEquals("1207", text(a.case_no));
        assertEquals("Cough and fever", text(a.chief));
        assertEquals("2026-12-20", text(a.deadline2));
        assertEquals(3, a.imageCaseAdapter.getCount());
        // A non-empty legend is shown with a ▲ prefix.
        assertEquals("▲ Chest radiograph", text(a.imageCaseAdapter.getView(0, null, a.list), R.id.text));
        // The third figure has an empty legend: no label is shown for it.
        assertEquals("", text(a.imageCaseAdapter.getView(2, null, a.list), R.id.text));
        assertEquals(2, a.commentAdapter.getCount());
        assertEquals("hlee", text(a.commentAdapter.getView(1, null, a.comment), R.id.idea));
        assertEquals(View.VISIBLE, vis(a, R.id.comment2));
        assertEquals(R.drawable.btn_fav_on, background(a.favor));
        // Home's list is 1208, 1207: the neighbour before is 1208, none after.
        assertEquals("Case 1208", text(a.next));
        assertEquals(View.VISIBLE, a.next2.getVisibility());
        assertEquals(View.GONE, a.pre2.getVisibility());

        // next1 steps to 1208, which has no further neighbour, so next2 hides and a pre link back
        // to 1207 appears.
        a.next1.performClick();
        Backend.until(() -> text(a.case_no).equals("1208"));
        assertEquals("Hemoptysis", text(a.chief));
        assertEquals(R.drawable.btn_fav_off, background(a.favor));
        assertEquals(View.GONE, a.next2.getVisibility());
        assertEquals("Case 1207", text(a.pre));
        assertEquals(View.VISIBLE, a.pre2.getVisibility());

        a.pre1.performClick();
        Backend.until(() -> text(a.case_no).equals("1207"));
        assertEquals(View.GONE, a.pre2.getVisibility());
    }

    @Test
    public void newCaseFavouriteQuickPanelAndLinks() throws Exception {
        NewCaseActivity a = newCase(fromHome(0));
        assertEquals("1208", a.Case.case_no);

        // Each toggle is checked twice: first the star drawable on screen, then drkim's favourites
        // on the server, where the case number is stored in quotes.
        a.favor.performClick();
        Backend.until(() -> background(a.favor) == R.drawable.btn_fav_on);
        assertTrue(favors("drkim", "case").contains("\"1208\""));
        a.favor.performClick();
        Backend.until(() -> background(a.favor) == R.drawable.btn_fav_off);
        assertFalse(favors("drkim", "case").contains("\"1208\""));

        a.arrow.performClick();
        // The test waits for isAnim and then idles the main looper, so queued steps run before
        // ischeck and the padding are read.
        Backend.until(() -> a.isAnim);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.ischeck);
        // The open panel's padding is 67 times scale; with a scale of 2.0, for example, that is
        // 134.
        assertEquals((int) (67 * a.scale), a.quicklayout.getPaddingLeft());
        for (int q = 1; q <= 3; q++) {
            // The array maps q = 1..3 to quick1..quick3. Each tap sends the tab number as a string
            // and closes the panel to padding 0, and performClick still fires on the next button
            // while the panel is shut.
            a.findViewById(new int[]{R.id.quick1, R.id.quick2, R.id.quick3}[q - 1]).performClick();
            Intent sub = started(a, NewCaseSubActivity.class);
            assertEquals("" + q, sub.getStringExtra("quick"));
            assertEquals("1208", sub.getStringExtra("case_no"));
            assertEquals(Arrays.asList("1208_1.png", "1208_2.png"), sub.getStringArrayListExtra("fileList"));
            assertEquals(0, a.quicklayout.getPaddingLeft());
        }

        a.findViewById(R.id.kstr).performClick();
        assertEquals("https://society.example/", next(a).getDataString());
        // The banner opens the link of the sponsor on screen; rolling_time 3 moves to the other one.
        String[] links = {"https://society.example/", "https://kstr.radiology.or.kr/"};
        Backend.until(() -> vis(a, R.id.guerbet) == View.VISIBLE);
        // mBannerCursor indexes links, so with two sponsors 1 - shown is the other one after the
        // roll.
        int shown = a.mBannerCursor;
        a.findViewById(R.id.guerbet).performClick();
        assertEquals(links[shown], next(a).getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.findViewById(R.id.guerbet).performClick();
        assertEquals(links[1 - shown], next(a).getDataString());
    }

    @Test
    public void newCaseTabsShowTabOpenFigureAndToggleThisCase() throws Exception {
        NewCaseActivity a = newCase(fromHome(1));
        // quick2 opens the tab screen on the figure panel, info2.
        a.quick2.performClick();
        NewCaseSubActivity s = open(NewCaseSubActivity.class, next(a));

        assertEquals(View.VISIBLE, s.info2.getVisibility());
        assertEquals(View.GONE, s.info1.getVisibility());
        assertEquals(R.drawable.btn_q_fig_on, background(s.quick2));
        assertEquals("1207", text(s.case_no));
        assertEquals(3, s.info2.getAdapter().getCount());
        s.quick3.performClick();
        assertEquals(View.VISIBLE, s.info3.getVisibility());
        assertEquals(View.GONE, s.info2.getVisibility());
        assertEquals(R.drawable.btn_q_fig_off, background(s.quick2));

        // Position 1 on the figure panel is 1207_2.png. The click also loads all three figures and
        // their legends into the static Global lists.
        s.info2.performItemClick(null, 1, 1);
        Intent viewer = started(s, ImageViewActivity.class);
        assertEquals("1207_2.png", viewer.getStringExtra("image"));
        assertEquals(1, viewer.getIntExtra("position", 0));
        assertEquals(Arrays.asList("1207_1.png", "1207_2.png", "1207_3.png"), Global.ImageList);
        assertEquals(Arrays.asList("Chest radiograph", "CT, axial", ""), Global.ImageLegendList);

        // drkim has 1207 among his favourites; the toggle takes it off on the server.
        assertEquals(R.drawable.btn_fav_on, background(s.favor));
        s.favor.performClick();
        Backend.until(() -> background(s.favor) == R.drawable.btn_fav_off);
        assertFalse(favors("drkim", "case").contains("\"1207\""));
    }

    @Test
    public void answerTappedWhileNoCaseIsShownOpensItsAnswerScreen() {
        // The server has no case 1299 (a notice for a withdrawn case, say): Case stays empty.
        NewCaseActivity a = open(NewCaseActivity.class, plain(NewCaseActivity.class).putExtra("case_no", "1299").putExtra("position", -1));
        assertNull(a.Case);
        // Answering needs only the case number from the intent, so it still opens.
        a.send_answer.performClick();
        assertEquals("1299", started(a, SendAnswerActivity.class).getStringExtra("case_no"));
        // The tabs need the whole case: without it they open nothing.
        a.quick1.performClick();
        assertNull(next(a));
    }

    @Test
    public void steppingToAnotherCaseLeavesNoTimerThread() {
        NewCaseActivity a = newCase(fromHome(1));
        // Threads alive before the step are recorded so that only new ones count. java.util.Timer
        // names its threads Timer-N by default.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        a.next1.performClick();
        Backend.until(() -> text(a.case_no).equals("1208"));
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
    }

    @Test
    public void bannerArrivingAfterTheScreensClosedStartsNoRotation() {
        Intent intent = fromHome(1);
        NewCaseActivity c = newCase(intent);
        c.quick2.performClick();
        // Both screens are created and destroyed at once, before their banner data can come back.
        ActivityController<NewCaseSubActivity> sub = Robolectric.buildActivity(NewCaseSubActivity.class, next(c)).create().destroy();
        ActivityController<NewCaseActivity> main = Robolectric.buildActivity(NewCaseActivity.class, intent).create().destroy();
        // For each screen, bannerStaysPut is given a test for when the banner list has arrived and
        // a way to read the cursor.
        bannerStaysPut(() -> sub.get().mBannerArr != null, () -> sub.get().mBannerCursor);
        bannerStaysPut(() -> main.get().mBannerArr != null, () -> main.get().mBannerCursor);
    }
}

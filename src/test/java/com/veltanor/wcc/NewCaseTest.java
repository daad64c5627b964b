package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltanor.module.Global;
import com.veltanor.stub.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** New case (NewCaseActivity) and its tabs (NewCaseSubActivity), opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class NewCaseTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    /** Logs in as id ("" logs out), opens home and taps the new case at position; returns its intent. */
    static Intent fromHome(String id, int position) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit().putString("id", id).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> main.newCaseAdapter.getCount() == 2);
        main.newcase_list.performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the new case and waits until weekly_case_info.php has filled it. */
    static NewCaseActivity open(Intent intent) {
        NewCaseActivity a = Robolectric.buildActivity(NewCaseActivity.class, intent).setup().get();
        Backend.until(() -> a.Case != null);
        return a;
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static boolean favourite(String id, String caseNo) throws Exception {
        String json = new String(Files.readAllBytes(new File(StubServer.dataDir(), "favors.json").toPath()), "UTF-8");
        JSONObject f = new JSONObject(json).optJSONObject(id);
        return f != null && f.getJSONArray("case").toString().contains("\"" + caseNo + "\"");
    }

    @Test
    public void newCaseShowsCaseAndStepsThroughHomeList() {
        Intent intent = fromHome("drkim", 1);
        assertEquals("1207", intent.getStringExtra("case_no"));
        NewCaseActivity a = open(intent);

        assertEquals("1207", a.case_no.getText().toString());
        assertEquals("Cough and fever", a.chief.getText().toString());
        assertEquals("2026-12-20", a.deadline2.getText().toString());
        assertEquals(3, a.imageCaseAdapter.getCount());
        TextView legend0 = a.imageCaseAdapter.getView(0, null, a.list).findViewById(R.id.text);
        assertEquals("▲ Chest radiograph", legend0.getText().toString());
        // The third figure has an empty legend: no label is shown for it.
        TextView legend2 = a.imageCaseAdapter.getView(2, null, a.list).findViewById(R.id.text);
        assertEquals("", legend2.getText().toString());
        assertEquals(2, a.commentAdapter.getCount());
        assertEquals("hlee", ((TextView) a.commentAdapter.getView(1, null, a.comment).findViewById(R.id.idea)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.comment2).getVisibility());
        assertEquals(R.drawable.btn_fav_on, background(a.favor));
        // Home's list is 1208, 1207: the neighbour before is 1208, none after.
        assertEquals("Case 1208", a.next.getText().toString());
        assertEquals(View.VISIBLE, a.next2.getVisibility());
        assertEquals(View.GONE, a.pre2.getVisibility());

        a.next1.performClick();
        Backend.until(() -> a.case_no.getText().toString().equals("1208"));
        assertEquals("Hemoptysis", a.chief.getText().toString());
        assertEquals(R.drawable.btn_fav_off, background(a.favor));
        assertEquals(View.GONE, a.next2.getVisibility());
        assertEquals("Case 1207", a.pre.getText().toString());
        assertEquals(View.VISIBLE, a.pre2.getVisibility());

        a.pre1.performClick();
        Backend.until(() -> a.case_no.getText().toString().equals("1207"));
        assertEquals(View.GONE, a.pre2.getVisibility());
    }

    @Test
    public void newCaseFavouriteQuickPanelAndLinks() throws Exception {
        NewCaseActivity a = open(fromHome("drkim", 0));
        assertEquals("1208", a.Case.case_no);

        a.favor.performClick();
        Backend.until(() -> background(a.favor) == R.drawable.btn_fav_on);
        assertTrue(favourite("drkim", "1208"));
        a.favor.performClick();
        Backend.until(() -> background(a.favor) == R.drawable.btn_fav_off);
        assertFalse(favourite("drkim", "1208"));

        a.arrow.performClick();
        Backend.until(() -> a.isAnim);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.ischeck);
        assertEquals((int) (67 * a.scale), a.quicklayout.getPaddingLeft());
        for (int q = 1; q <= 3; q++) {
            a.findViewById(new int[]{R.id.quick1, R.id.quick2, R.id.quick3}[q - 1]).performClick();
            Intent sub = shadowOf(a).getNextStartedActivity();
            assertEquals(NewCaseSubActivity.class.getName(), sub.getComponent().getClassName());
            assertEquals("" + q, sub.getStringExtra("quick"));
            assertEquals("1208", sub.getStringExtra("case_no"));
            assertEquals(Arrays.asList("1208_1.png", "1208_2.png"), sub.getStringArrayListExtra("fileList"));
            assertEquals(0, a.quicklayout.getPaddingLeft());
        }

        a.findViewById(R.id.kstr).performClick();
        assertEquals("https://society.example/", shadowOf(a).getNextStartedActivity().getDataString());
        // The banner opens the link of the sponsor on screen; rolling_time 3 moves to the other one.
        String[] links = {"https://society.example/", "https://kstr.radiology.or.kr/"};
        Backend.until(() -> a.findViewById(R.id.guerbet).getVisibility() == View.VISIBLE);
        int shown = a.mBannerCursor;
        a.findViewById(R.id.guerbet).performClick();
        assertEquals(links[shown], shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        a.findViewById(R.id.guerbet).performClick();
        assertEquals(links[1 - shown], shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void newCaseTabsShowTabOpenFigureAndToggleThisCase() throws Exception {
        NewCaseActivity a = open(fromHome("drkim", 1));
        a.quick2.performClick();
        NewCaseSubActivity s = Robolectric.buildActivity(NewCaseSubActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();

        assertEquals(View.VISIBLE, s.info2.getVisibility());
        assertEquals(View.GONE, s.info1.getVisibility());
        assertEquals(R.drawable.btn_q_fig_on, background(s.quick2));
        assertEquals("1207", s.case_no.getText().toString());
        assertEquals(3, s.info2.getAdapter().getCount());
        s.quick3.performClick();
        assertEquals(View.VISIBLE, s.info3.getVisibility());
        assertEquals(View.GONE, s.info2.getVisibility());
        assertEquals(R.drawable.btn_q_fig_off, background(s.quick2));

        s.info2.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(s).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1207_2.png", viewer.getStringExtra("image"));
        assertEquals(1, viewer.getIntExtra("position", 0));
        assertEquals(Arrays.asList("1207_1.png", "1207_2.png", "1207_3.png"), Global.ImageList);
        assertEquals(Arrays.asList("Chest radiograph", "CT, axial", ""), Global.ImageLegendList);

        // drkim has 1207 among his favourites; the toggle takes it off on the server.
        assertEquals(R.drawable.btn_fav_on, background(s.favor));
        s.favor.performClick();
        Backend.until(() -> background(s.favor) == R.drawable.btn_fav_off);
        assertFalse(favourite("drkim", "1207"));
    }
}

/*
 * Follows the COVID-19 screens against the stub backend while logged in as drkim. The list fills
 * Global.CaseList newest first, and a case screen steps through it with next and pre and toggles
 * the favourite star on the server. The case screen also opens the tabs screen and the image
 * viewer, which read Global.ImageList and ImageLegendList. Further tests destroy screens before
 * their replies arrive and check that the banner stays still, and check how discussion figures are
 * sized. The viewer tests cover paging, the colour matrix and downloads, including a figure the
 * server lacks.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.veltanor.module.Global;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** COVID-19 list, case, case tabs and image viewer, from the side menu on. */
@RunWith(RobolectricTestRunner.class)
public class CovidCasesTest {

    @Before
    public void setUp() {
        Backend.fresh();
        // Every test runs as drkim, whose favourites the star checks read and change.
        login("drkim");
    }

    @Test
    public void listShowsCasesAndOpensOne() {
        CovidListActivity list = covidList();
        assertEquals(3, list.caseAdapter.getCount());
        // Case numbers newest first; a row's index in this list is the position handed on.
        assertEquals(Arrays.asList("3", "2", "1"), Global.CaseList);
        View row = list.caseAdapter.getView(1, null, null);
        assertEquals("Case No. 2", text(row, R.id.case_no));
        assertEquals("Chief Complaint : Dyspnea", text(row, R.id.diagnosis));

        ((ListView) list.findViewById(R.id.case_list)).performItemClick(null, 1, 1);
        Intent open = started(list, CovidCaseActivity.class);
        assertEquals("2", open.getStringExtra("case_no"));
        // Row 1 opens case 2 with position 1.
        assertEquals(1, open.getIntExtra("position", -1));
    }

    @Test
    public void caseShowsItsFiguresStepsAndStars() {
        // covidCase(1) opens the second row, case 2.
        CovidCaseActivity c = covidCase(1);
        assertEquals("2", text(c, R.id.case_no));
        assertEquals("Dyspnea", text(c, R.id.chief));
        assertEquals("Infection / Pneumonia", text(c, R.id.category));
        assertEquals("Infection", text(c, R.id.group_info));
        assertEquals(2, c.imageCaseAdapter.getCount());
        assertEquals(1, c.commentAdapter.getCount());
        assertEquals("1", text(c, R.id.quick41));
        assertEquals("1/1 (100.0%)", text(c, R.id.count1));
        // The links name the neighbouring rows: case 3 before it in the list, case 1 after.
        assertEquals("Case 3", text(c, R.id.next));
        assertEquals("Case 1", text(c, R.id.pre));

        // a figure opens the viewer on it, with the case's figures and legends
        View fig = c.imageCaseAdapter.getView(1, null, c.list);
        assertEquals("\u25B2 CT, crazy paving", text(fig, R.id.text));
        fig.findViewById(R.id.image).performClick();
        Intent viewer = started(c, CovidImageViewActivity.class);
        // The viewer gets the clicked figure's file, and Global.ImageLegendList holds the legends
        // of all the case's figures.
        assertEquals("c2_2.png", viewer.getStringExtra("image"));
        assertEquals(Arrays.asList("Chest radiograph", "CT, crazy paving"), Global.ImageLegendList);

        // next walks to the list's previous row (case 3, the first), which has no next
        c.findViewById(R.id.next1).performClick();
        Backend.until(() -> text(c, R.id.case_no).equals("3"));
        // Case 3 is row 0, so it has no next link.
        assertEquals(View.GONE, vis(c, R.id.next2));
        assertEquals("Case 2", text(c, R.id.pre));
        assertEquals("0", text(c, R.id.quick41));

        // the star toggles on the server: case 3 is not drkim's favourite yet
        assertEquals(R.drawable.btn_fav_off, background(c, R.id.favor));
        c.findViewById(R.id.favor).performClick();
        // The background only changes once the server has answered, hence the wait in both
        // directions.
        Backend.until(() -> background(c, R.id.favor) == R.drawable.btn_fav_on);
        c.findViewById(R.id.favor).performClick();
        Backend.until(() -> background(c, R.id.favor) == R.drawable.btn_fav_off);

        // the quick menu opens the tabs screen on the chosen tab
        c.findViewById(R.id.quick41).performClick();
        Intent tabs = started(c, CovidCaseSubActivity.class);
        assertEquals("4", tabs.getStringExtra("quick"));
        assertEquals("3", tabs.getStringExtra("case_no"));

        // banner and logo open their links
        Backend.until(() -> c.mBannerArr != null);
        c.findViewById(R.id.guerbet).performClick();
        // The banner may have rolled on, so the expected link is read through the same
        // mBannerCursor the click uses.
        assertEquals(c.mBannerArr.get(c.mBannerCursor).getLink(), next(c).getDataString());
        c.findViewById(R.id.kstr).performClick();
        assertEquals("https://kstr.radiology.or.kr/", next(c).getDataString());
    }

    @Test
    public void tabsShowTheAskedTabAndStarThisCase() {
        CovidCaseActivity c = covidCase(2);
        c.findViewById(R.id.quick3).performClick();
        CovidCaseSubActivity s = open(CovidCaseSubActivity.class, next(c));
        assertEquals(View.VISIBLE, s.info3.getVisibility());
        assertEquals(View.GONE, s.info1.getVisibility());
        // quick3 shows the info3 tab with the radiologic findings and diagnosis of case 1.
        assertEquals("Bilateral peripheral ground-glass opacities.", text(s, R.id.radiologic));
        assertEquals("COVID-19 pneumonia", text(s, R.id.diagnosis));
        assertEquals(1, s.imageCaseAdapter.getCount());

        // a discussion figure opens the viewer on the discussion figures
        s.imageCaseAdapter.getView(0, null, s.list).findViewById(R.id.image).performClick();
        Intent viewer = next(s);
        assertEquals("c1_d1.png", viewer.getStringExtra("image"));
        assertEquals(Arrays.asList("Follow-up CT"), Global.ImageLegendList);

        // figures grid
        s.findViewById(R.id.quick2).performClick();
        assertEquals(View.VISIBLE, s.info2.getVisibility());
        assertEquals(View.GONE, s.info3.getVisibility());
        assertEquals(2, s.info2.getAdapter().getCount());
        // Item 1 of the figures grid opens the viewer at position 1, with the legends of the case
        // figures rather than the discussion ones.
        s.info2.performItemClick(null, 1, 1);
        viewer = started(s, CovidImageViewActivity.class);
        assertEquals("c1_2.png", viewer.getStringExtra("image"));
        assertEquals(1, viewer.getIntExtra("position", -1));
        assertEquals(Arrays.asList("Chest radiograph", "CT, peripheral GGO"), Global.ImageLegendList);

        // applicants
        s.findViewById(R.id.quick4).performClick();
        assertEquals(View.VISIBLE, s.info4.getVisibility());
        assertEquals("1/1 (100.0%)", text(s, R.id.count1));
        assertEquals(1, s.applicant_list1.getAdapter().getCount());

        // the star acts on this case (case 1 is drkim's favourite: the toggle takes it off)
        assertEquals(R.drawable.btn_fav_on, background(s, R.id.favor));
        s.findViewById(R.id.favor).performClick();
        Backend.until(() -> background(s, R.id.favor) == R.drawable.btn_fav_off);
        // drkim's case favourites as favors reads them from the stub data after case 1 was taken
        // off.
        assertEquals("[\"1207\",\"1205\"]", favors("drkim", "case"));
    }

    @Test
    public void viewerPagesAdjustsAndDownloadsTheFigureOnScreen() {
        CovidCaseActivity c = covidCase(0);
        c.imageCaseAdapter.getView(0, null, c.list).findViewById(R.id.image).performClick();
        CovidImageViewActivity v = open(CovidImageViewActivity.class, next(c));
        // The legend, then the one-based index over the figure count.
        assertEquals("CT angiography  1/2", text(v, R.id.info));
        // The left arrow is hidden on the first figure and the right arrow on the last.
        assertEquals(View.INVISIBLE, v.left.getVisibility());

        v.right.performClick();
        assertEquals("CT, lung window  2/2", text(v, R.id.info));
        assertEquals(View.INVISIBLE, v.right.getVisibility());
        assertEquals(View.VISIBLE, v.left.getVisibility());

        // brightness and contrast sliders show on the toggle and filter the picture
        v.btn.performClick();
        assertEquals(View.VISIBLE, v.layout1.getVisibility());
        assertEquals(View.GONE, v.layout2.getVisibility());
        // Waits for the decoded picture so the sliders have an image to filter.
        Backend.until(() -> v.imageView.getDrawable() != null);
        ((SeekBar) v.findViewById(R.id.seekb_bri)).setProgress(200);
        // In ColorMatrix's 4×5 array, index 0 is the red scale and index 4 the red row's offset;
        // brightness progress 200 sets that offset to 72.
        assertEquals(72f, v.mixedColorMatrix().getArray()[4], 0f);
        ((SeekBar) v.findViewById(R.id.seekb_con)).setProgress(200);
        // contrast 2 applied after brightness +72: 2 * 72 - 127.5
        assertEquals(2f, v.mixedColorMatrix().getArray()[0], 0f);
        assertEquals(16.5f, v.mixedColorMatrix().getArray()[4], 0f);

        // download saves the figure now on screen
        v.download.performClick();
        // The completion dialog appears once the save has run, so the file checks wait for it.
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The download is complete. You can check it in the gallery.", dialogMessage());
        File dir = new File(Environment.getExternalStorageDirectory(), "WCC");
        // Only the figure on screen, the second one after paging right, is written to the WCC
        // folder in external storage.
        assertTrue(new File(dir, "c3_2.png").isFile());
        assertFalse(new File(dir, "c3_1.png").exists());
    }

    @Test
    public void caseTappedOrClosedBeforeItsRepliesHoldsStill() {
        CovidListActivity list = covidList();
        ((ListView) list.findViewById(R.id.case_list)).performItemClick(null, 1, 1);
        // Only create runs, so the case and banner replies are still pending when the tap and the
        // destroy happen.
        ActivityController<CovidCaseActivity> early = Robolectric.buildActivity(CovidCaseActivity.class, next(list)).create();
        CovidCaseActivity c = early.get();
        // the applicant counter, tapped before the case has come, opens nothing yet
        c.findViewById(R.id.quick41).performClick();
        assertNull(next(c));

        // closed before the banner has come: the banner must not start rolling afterwards
        early.destroy();
        // Takes the condition that the banner data has come and the cursor to watch, so it can
        // check that nothing rolls after destroy.
        bannerStaysPut(() -> c.mBannerArr != null, () -> c.mBannerCursor);
    }

    @Test
    public void tabsClosedBeforeTheBannerHoldStill() {
        CovidCaseActivity c = covidCase(2);
        c.findViewById(R.id.quick3).performClick();
        // Created and destroyed straight away, before any reply reaches the tabs screen.
        CovidCaseSubActivity s = Robolectric.buildActivity(CovidCaseSubActivity.class, next(c)).create().destroy().get();
        bannerStaysPut(() -> s.mBannerArr != null, () -> s.mBannerCursor);
    }

    @Test
    public void discussionFiguresAreSizedByTheirOwnHeight() throws Exception {
        // hlee's semi-correct answer puts a row into the third applicant list of case 1
        Backend.write("answers.json", Backend.read("answers.json").replaceFirst("\\[", "[{\"id\":\"hlee\",\"case_no\":\"1\","
                + "\"answers1\":\"Pneumonia\",\"diagnosis\":\"Viral pneumonia\",\"point\":\"50\",\"result\":\"S\"},"));
        CovidCaseActivity c = covidCase(2);
        c.findViewById(R.id.quick3).performClick();
        CovidCaseSubActivity s = open(CovidCaseSubActivity.class, next(c));
        assertEquals(1, s.applicant_list3.getAdapter().getCount());
        // Measuring waits until s.check holds one entry.
        Backend.until(() -> s.check.size() == 1);
        int figure = ((ImageView) s.list.getChildAt(0).findViewById(R.id.image)).getDrawable().getIntrinsicHeight();
        // The list's height is the figure's intrinsic height plus 10.
        assertEquals(figure + 10, s.list.getLayoutParams().height);
    }

    @Test
    public void viewerOfAFigureMissingOnTheServerStaysUp() {
        // The viewer reads its figures from Global.ImageList, which here holds only c9_1.png, a
        // file the server doesn't have.
        Global.ImageList.clear();
        Global.ImageList.add("c9_1.png");
        Global.ImageLegendList.clear();
        Global.ImageLegendList.add("Chest radiograph");
        Intent intent = plain(CovidImageViewActivity.class);
        intent.putExtra("image", "c9_1.png");
        CovidImageViewActivity v = open(CovidImageViewActivity.class, intent);
        // the sliders move while there is no picture to filter
        v.btn.performClick();
        ((SeekBar) v.findViewById(R.id.seekb_bri)).setProgress(200);
        ((SeekBar) v.findViewById(R.id.seekb_con)).setProgress(200);

        v.download.performClick();
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the dialog, no file may exist for the figure that never loaded.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WCC/c9_1.png").exists());
    }
}

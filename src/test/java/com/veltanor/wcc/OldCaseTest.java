/*
 * Covers the old-case screen: its fields, figure and comment lists and answer counts, and stepping
 * to neighbouring cases from the case list, archive, home and favourites. It also covers the
 * sliding quick menu with the extras each tab intent carries, and the links from figures, banner,
 * logo and back. assertLinks pins both neighbour links, and loaded is given the case number
 * expected after each step. The last tests build the screen by hand, to tap the quick menu before
 * the case loads and to destroy the screen before banner data comes in.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.veltanor.module.Global;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One old case (OldCaseActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldCaseTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    private static void assertLinks(OldCaseActivity a, String next, String pre) {
        // A null label means that neighbour is absent: its row is GONE and its link has no click
        // listener. Otherwise the row shows, the link is clickable, and its text must match
        // exactly.
        assertEquals(next == null ? View.GONE : View.VISIBLE, a.next2.getVisibility());
        assertEquals(pre == null ? View.GONE : View.VISIBLE, a.pre2.getVisibility());
        assertEquals(next != null, a.next1.hasOnClickListeners());
        assertEquals(pre != null, a.pre1.hasOnClickListeners());
        if (next != null) assertEquals(next, text(a.next));
        if (pre != null) assertEquals(pre, text(a.pre));
    }

    @Test
    public void caseFromTheListShowsItsInfoAndStepsThroughTheList() throws Exception {
        login("drkim");
        // Position 1 on the case list is 1201, which links forward to 1205 and has no previous
        // case.
        OldCaseActivity a = oldCase(1, "1201");
        assertEquals("Infection", text(a.group_info));
        assertEquals("Chronic cough and weight loss", text(a.chief));
        assertEquals("45", text(a.age));
        assertEquals("Hanbit University Hospital", text(a.institution));
        assertEquals("Infection / Mycobacterial infection", text(a.category));
        assertEquals(2, a.imageCaseAdapter.getCount());
        assertEquals("▲ CT, lung window", text(a.imageCaseAdapter.getView(1, null, a.list).findViewById(R.id.text)));
        assertEquals(2, a.commentAdapter.getCount());
        assertEquals(View.VISIBLE, vis(a, R.id.comment2));
        assertEquals("2", text(a.quick41));
        // Counts read answers/total with a one-decimal share.
        assertEquals("1/2 (50.0%)", text(a.findViewById(R.id.count1)));
        assertEquals("1/2 (50.0%)", text(a.findViewById(R.id.count2)));
        assertEquals("0/2 (0.0%)", text(a.findViewById(R.id.count3)));
        assertEquals(R.drawable.btn_fav_off, background(a.favor));
        assertLinks(a, "Case 1205", null);

        // After the step below, the star shows 1205's own state, which is also on.
        a.favor.performClick();
        Backend.until(() -> background(a.favor) == R.drawable.btn_fav_on);

        a.next1.performClick();
        loaded(a, "1205");
        assertEquals(R.drawable.btn_fav_on, background(a.favor));
        assertLinks(a, null, "Case 1201");
        // A step replaces Case with the newly loaded case.
        assertEquals("Nontuberculous mycobacterial infection", a.Case.diagnosis);
        a.pre1.performClick();
        loaded(a, "1201");
        assertLinks(a, "Case 1205", null);
    }

    @Test
    public void archiveAndHomeStepByCaseNumber() {
        Archive_Old_Activity arch = archive();
        clickGroup(arch.menu_list, 0);
        View row = arch.categoryAdapter.getChildView(0, 0, true, null, arch.menu_list);
        row.findViewById(R.id.case2).performClick();
        // Opened from the archive, 1205 shows the year as its group, hides the category rows and
        // leaves the star INVISIBLE.
        OldCaseActivity a = loaded(open(OldCaseActivity.class, started(arch, OldCaseActivity.class)), "1205");
        assertEquals("2025", text(a.group_info));
        assertEquals(View.GONE, a.category.getVisibility());
        assertEquals(View.GONE, vis(a, R.id.category1));
        assertEquals(View.INVISIBLE, a.favor.getVisibility());
        // From the archive the neighbours are the numbers one above and one below, 1206 and 1204.
        // These labels carry no space before the number, while those after a step do, and each is
        // matched exactly.
        assertLinks(a, "Case1206", "Case1204");

        a.pre1.performClick();
        loaded(a, "1204");
        assertLinks(a, "Case 1205", "Case 1203");

        // Home's old row: 1207, the last new case, bounds the step up.
        MainActivity home = home();
        // Home's first old row opens 1206.
        home.oldcase_list.performItemClick(null, 0, 0);
        OldCaseActivity b = loaded(open(OldCaseActivity.class, started(home, OldCaseActivity.class)), "1206");
        assertLinks(b, null, "Case1205");
        b.pre1.performClick();
        loaded(b, "1205");
        assertLinks(b, "Case 1206", "Case 1204");
    }

    @Test
    public void caseFromFavouritesHasNoNeighbours() {
        login("drkim");
        FavorListActivity f = open(FavorListActivity.class, new Intent());
        Backend.until(() -> f.caseAdapter.getCount() == 2);
        f.caseAdapter.getView(0, null, f.list1).performClick();
        Intent i = started(f, OldCaseActivity.class);
        // From favourites the position is -1, which gives the screen no list to step through, so
        // both links are absent.
        assertEquals(-1, i.getIntExtra("position", 0));
        OldCaseActivity a = loaded(open(OldCaseActivity.class, i), "1205");
        assertLinks(a, null, null);
    }

    @Test
    public void quickMenuSlidesOutAndOpensTheTabs() {
        login("drkim");
        OldCaseActivity a = oldCase(1, "1201");
        // The open menu's padding is 67 times scale, the same as on the new-case screen.
        int open = (int) (67 * a.scale);
        a.arrow.performClick();
        assertEquals(R.drawable.btn_arrowleft, background(a.arrow));
        Backend.until(() -> a.quicklayout.getPaddingLeft() == open && a.isAnim);

        // Each row pairs a view id with the tab number its intent must carry: quick31 opens tab 3,
        // and quick41 and quick42 open tab 4.
        int[][] taps = {{R.id.quick1, 1}, {R.id.quick2, 2}, {R.id.quick3, 3}, {R.id.quick31, 3},
                {R.id.quick4, 4}, {R.id.quick41, 4}, {R.id.quick42, 4}};
        for (int[] t : taps) {
            a.findViewById(t[0]).performClick();
            // Every tap sends the whole case and closes the menu, back to padding 0 and the right
            // arrow. The case includes the figures, discussion legends, keywords, star as N, group
            // and applicants.
            Intent i = started(a, OldCaseSubActivity.class);
            assertEquals(String.valueOf(t[1]), i.getStringExtra("quick"));
            assertEquals("1201", i.getStringExtra("case_no"));
            assertEquals(Arrays.asList("1201_1.png", "1201_2.png"), i.getStringArrayListExtra("fileList"));
            assertEquals(Arrays.asList("CT after treatment", "CT, six months later"), i.getStringArrayListExtra("LegendList2"));
            assertEquals(3, i.getStringArrayListExtra("keyword").size());
            assertEquals("N", i.getStringExtra("favor"));
            assertEquals("Infection", i.getStringExtra("group_info"));
            assertTrue(i.getStringExtra("applicant").contains("\"C\""));
            assertEquals(0, a.quicklayout.getPaddingLeft());
            assertEquals(R.drawable.btn_arrowright, background(a.arrow));
        }
        // quick5 leaves for home.
        a.quick5.performClick();
        started(a, MainActivity.class);
    }

    @Test
    public void figureBannerAndLogoOpenTheirTargets() {
        OldCaseActivity a = oldCase(1, "1201");
        // Row 1's figure tap sends 1201_2.png at position 1 and loads both figures and their
        // legends into Global.
        a.imageCaseAdapter.getView(1, null, a.list).findViewById(R.id.image).performClick();
        Intent i = started(a, ImageViewActivity.class);
        assertEquals("1201_2.png", i.getStringExtra("image"));
        assertEquals(1, i.getIntExtra("position", 0));
        assertEquals(Arrays.asList("1201_1.png", "1201_2.png"), Global.ImageList);
        assertEquals(Arrays.asList("Chest radiograph, PA view", "CT, lung window"), Global.ImageLegendList);

        View banner = a.findViewById(R.id.guerbet);
        Backend.until(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        Intent b = next(a);
        assertEquals(Intent.ACTION_VIEW, b.getAction());
        // The banner link opened is the one under mBannerCursor at the moment of the tap.
        assertEquals(a.mBannerArr.get(a.mBannerCursor).getLink(), b.getDataString());
        assertTrue(b.getDataString().startsWith("https://"));
        a.findViewById(R.id.kstr).performClick();
        assertEquals("https://society.example/", next(a).getDataString());
        // Here back closes the screen rather than opening the side menu, as it does on the tab
        // screen.
        a.back.performClick();
        assertTrue(a.isFinishing());
    }

    /** Case 1201's intent from the case list, for a screen built by hand. */
    private static Intent fromList() {
        // Row 1 of the case list yields 1201's intent.
        CaseListActivity l = caseList();
        shadowOf(l.case_list).performItemClick(1);
        return started(l, OldCaseActivity.class);
    }

    @Test
    public void quickMenuTappedBeforeTheCaseArrivesWaitsForIt() {
        // Only create runs, so the case may not have arrived when quick1 is first tapped. That tap
        // starts nothing, and the same tap after loading opens the tabs.
        OldCaseActivity a = Robolectric.buildActivity(OldCaseActivity.class, fromList()).create().get();
        a.quick1.performClick();
        assertNull(next(a));
        loaded(a, "1201");
        a.quick1.performClick();
        started(a, OldCaseSubActivity.class);
    }

    @Test
    public void bannerAnsweringAfterTheScreenClosedDoesNotRotate() {
        // create and destroy run back to back, so any banner data comes in after the screen is
        // gone.
        OldCaseActivity a = Robolectric.buildActivity(OldCaseActivity.class, fromList()).create().destroy().get();
        bannerStaysPut(() -> a.mBannerArr != null, () -> a.mBannerCursor);
    }
}

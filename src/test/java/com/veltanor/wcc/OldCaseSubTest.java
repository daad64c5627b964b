/*
 * Checks the four panels of an old case's tab screen, opened from case 1201's quick menu with
 * drkim logged in. Only one panel shows at a time. Figure and discussion taps open the viewer with
 * the matching static Global lists, and the answer panel shows counts and applicant rows. The
 * favourite toggle is checked against the server. Other tests check the discussion list's height
 * and that a destroyed tab screen leaves its banner alone.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.veltanor.module.Global;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tabs of an old case (OldCaseSubActivity). */
@RunWith(RobolectricTestRunner.class)
public class OldCaseSubTest {

    @Before
    public void setUp() {
        Backend.fresh();
        login("drkim");
    }

    /** Case 1201 from the case list, its quick menu tab opened. */
    private static OldCaseSubActivity tab(int quick) {
        // Position 1 on the case list is 1201. The given quick id is tapped there, and the intent
        // it starts is opened.
        OldCaseActivity a = oldCase(1, "1201");
        a.findViewById(quick).performClick();
        return open(OldCaseSubActivity.class, started(a, OldCaseSubActivity.class));
    }

    private static void assertShown(OldCaseSubActivity s, View shown) {
        // Hidden panels must be GONE, not INVISIBLE, so they take no space.
        for (View p : new View[]{s.info1, s.info2, s.info3, s.info4}) {
            assertEquals(p == shown ? View.VISIBLE : View.GONE, p.getVisibility());
        }
    }

    @Test
    public void tabsShowTheCaseAndFiguresOpenTheViewer() {
        OldCaseSubActivity s = tab(R.id.quick2);
        assertShown(s, s.info2);
        assertEquals(R.drawable.btn_q_fig_on, background(s.quick2));
        assertEquals(2, s.info2.getAdapter().getCount());
        assertEquals("Figure 2", text(s.info2.getAdapter().getView(1, null, s.info2).findViewById(R.id.text)));
        // Tapping figure 2 fills Global with this case's figure legends.
        shadowOf(s.info2).performItemClick(1);
        Intent fig = started(s, ImageViewActivity.class);
        assertEquals("1201_2.png", fig.getStringExtra("image"));
        assertEquals(1, fig.getIntExtra("position", 0));
        assertEquals(Arrays.asList("Chest radiograph, PA view", "CT, lung window"), Global.ImageLegendList);

        s.quick1.performClick();
        assertShown(s, s.info1);
        assertEquals(R.drawable.btn_q_fig_off, background(s.quick2));
        assertEquals("1201", text(s.case_no));
        assertEquals("Infection / Mycobacterial infection", text(s.category));

        s.quick3.performClick();
        assertShown(s, s.info3);
        assertEquals(R.drawable.btn_q_dis_on, background(s.quick3));
        assertEquals("Reactivation tuberculosis", text(s.findViewById(R.id.diagnosis)));
        assertTrue(text(s.radiologic).startsWith("Cavitary consolidation"));
        assertEquals("Society case archive", text(s.reference));
        assertEquals("tuberculosis, cavity, tree-in-bud", text(s.keyword));
        assertEquals(2, s.imageCaseAdapter.getCount());
        // Row 1 is the second discussion figure, 1201_d2.png.
        View discussion = s.imageCaseAdapter.getView(1, null, s.list);
        // The watermark shows as it is here, and the figure under it must stay visible.
        Drawable water = ((ImageView) discussion.findViewById(R.id.water)).getDrawable();
        // An alpha below 255 means the watermark colour lets the figure through.
        assertTrue(Color.alpha(((GradientDrawable) water).getColor().getDefaultColor()) < 255);
        discussion.findViewById(R.id.image).performClick();
        fig = started(s, ImageViewActivity.class);
        assertEquals("1201_d2.png", fig.getStringExtra("image"));
        // The discussion tap replaces the lists set by the figure panel with the discussion
        // figures and their legends.
        assertEquals(Arrays.asList("1201_d1.png", "1201_d2.png"), Global.ImageList);
        assertEquals(Arrays.asList("CT after treatment", "CT, six months later"), Global.ImageLegendList);

        s.quick4.performClick();
        assertShown(s, s.info4);
        // Each count reads answers/total with the share to one decimal: 1 of 2 is 50.0% and 0 of 2
        // is 0.0%.
        assertEquals("1/2 (50.0%)", text(s.count1));
        assertEquals("1/2 (50.0%)", text(s.count2));
        assertEquals("0/2 (0.0%)", text(s.count3));
        // The applicant rows line up with the counts, and the third list is empty as count3 is 0.
        View c = s.applicantAdapter1.getView(0, null, s.applicant_list1);
        assertEquals("Minho Kim", text(c.findViewById(R.id.name)));
        assertTrue(text(c.findViewById(R.id.office)).startsWith("Hanbit University Hospital / "));
        assertEquals("John A Smith", s.applicantAdapter2.getItem(0).name);
        assertEquals(0, s.applicantAdapter3.getCount());

        // back opens the side menu here, while arrow closes the screen.
        s.back.performClick();
        started(s, SideMenuActivity.class);
        s.arrow.performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void favouriteTogglesThisCaseOnTheServer() throws Exception {
        OldCaseSubActivity s = tab(R.id.quick1);
        assertShown(s, s.info1);
        assertEquals(R.drawable.btn_fav_off, background(s.favor));
        // 1201 starts outside drkim's favourites. Both the star and the server list are checked
        // after each toggle.
        s.favor.performClick();
        Backend.until(() -> background(s.favor) == R.drawable.btn_fav_on);
        assertTrue(favors("drkim", "case").contains("\"1201\""));
        s.favor.performClick();
        Backend.until(() -> background(s.favor) == R.drawable.btn_fav_off);
        assertFalse(favors("drkim", "case").contains("\"1201\""));
    }

    @Test
    public void discussionFigureListIsAsTallAsItsFigures() {
        // Case 1205: one discussion figure, and a third applicant (S) row measured before it.
        OldCaseActivity a = oldCase(0, "1205");
        a.quick3.performClick();
        OldCaseSubActivity s = open(OldCaseSubActivity.class, started(a, OldCaseSubActivity.class));
        assertEquals(1, s.applicantAdapter3.getCount());
        // The height is read only once check holds one entry, matching the single discussion
        // figure.
        Backend.until(() -> s.check.size() == 1);
        int figure = ((ImageView) s.list.getChildAt(0).findViewById(R.id.image)).getDrawable().getIntrinsicHeight();
        // The list must be as tall as its figure plus 10: a 300-pixel figure gives 310.
        assertEquals(figure + 10, s.list.getLayoutParams().height);
    }

    @Test
    public void bannerAnsweringAfterTheScreenClosedDoesNotRotate() {
        OldCaseActivity a = oldCase(1, "1201");
        a.quick1.performClick();
        // The tab screen is created and destroyed straight away, before its banner data arrives.
        OldCaseSubActivity s = Robolectric.buildActivity(OldCaseSubActivity.class,
                started(a, OldCaseSubActivity.class)).create().destroy().get();
        bannerStaysPut(() -> s.mBannerArr != null, () -> s.mBannerCursor);
    }
}

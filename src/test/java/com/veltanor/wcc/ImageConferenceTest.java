/*
 * Tests the imaging-conference list reached from side menu row 4, the case screen it opens, and
 * the tabbed screen that the case's quick entries open. list() opens the second group and taps its
 * second case by flat list position. conferenceCase() opens the started Intent and waits until
 * imageConferenceClass has loaded. The tests check the extras and Global lists the screens fill.
 * They also cover the figure viewer and stars confirmed both on screen and in favors.json. The
 * remaining checks are walking between the group's cases, the quick-menu arrow, and banners that
 * stay on their first entry when a screen is destroyed before its replies.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.veltanor.module.Global;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Imaging-conference list, case and case tabs, from the side menu on. */
@RunWith(RobolectricTestRunner.class)
public class ImageConferenceTest {

    @Before
    public void setUp() {
        Backend.fresh();
        // drkim's stored image favourites don't include sid 4 at the start, so the first star tap
        // on case 202 turns it on.
        login("drkim");
    }

    /** The list from the side menu, with the second group opened and its second case tapped. */
    static ImageConferenceCasesActivity list() {
        // Waiting for groups is needed because performItemClick below works on flat positions that
        // only exist once the adapter has filled.
        ImageConferenceCasesActivity l = open(ImageConferenceCasesActivity.class, row(sideMenu(), 4));
        Backend.until(() -> l.categoryAdapter.getGroupCount() > 0);
        // With group 0 collapsed, flat position 1 is group 1's header; clicking it expands the
        // group so its children take flat positions 2 and 3, and 3 is child 1.
        l.menu_list.performItemClick(null, 1, 1);
        l.menu_list.performItemClick(null, 3, 3);
        return l;
    }

    static ImageConferenceViewActivity conferenceCase() {
        // next(list()) is the Intent that the child tap in list() started.
        ImageConferenceViewActivity c = open(ImageConferenceViewActivity.class, next(list()));
        Backend.until(() -> c.imageConferenceClass != null);
        return c;
    }

    @Test
    public void listFillsGroupsAndOpensACaseOnItsGroup() {
        ImageConferenceCasesActivity l = list();
        assertEquals(2, l.categoryAdapter.getGroupCount());
        assertEquals("Pulmonary Vascular Disease", text(l.categoryAdapter.getGroupView(1, false, null, l.menu_list), R.id.info));
        assertEquals("Septic pulmonary emboli", text(l.categoryAdapter.getRealChildView(1, 1, true, null, l.menu_list), R.id.info));

        Intent open = started(l, ImageConferenceViewActivity.class);
        assertEquals("Pulmonary Vascular Disease", open.getStringExtra("group_info"));
        // Case 202 is child 1 of its group, so position is 1; Global.CaseList and Global.SidList
        // hold the whole group in order, with index 1 being the tapped case.
        assertEquals(4, open.getIntExtra("sid", 0));
        assertEquals(1, open.getIntExtra("position", -1));
        assertEquals(Arrays.asList("201", "202"), Global.CaseList);
        assertEquals(Arrays.asList(3, 4), Global.SidList);
    }

    @Test
    public void caseShowsFiguresWalksItsGroupAndStars() {
        ImageConferenceViewActivity c = conferenceCase();
        assertEquals("202", text(c, R.id.case_no));
        assertEquals("Septic pulmonary emboli", text(c, R.id.case_title));
        assertEquals("Infection / Pneumonia", text(c, R.id.category));
        assertEquals(2, c.imageCaseAdapter.getCount());
        assertEquals(View.GONE, vis(c, R.id.pre2));
        assertEquals("Case 201", text(c, R.id.next));

        // a figure opens the viewer with the figures and legends
        c.imageCaseAdapter.getView(1, null, c.list).findViewById(R.id.image).performClick();
        // Figure 1 of the case opens the viewer with its own file, while Global.ImageLegendList
        // gets every figure's legend in order.
        Intent viewer = started(c, ImageViewActivity.class);
        assertEquals("ic4_2.png", viewer.getStringExtra("image"));
        assertEquals(Arrays.asList("Chest radiograph", "CT, nodules"), Global.ImageLegendList);

        // the star (gubun 2) toggles this item on the server (sid 4 is not drkim's yet)
        c.findViewById(R.id.favor).performClick();
        // The star button is checked twice: by its background here, and by the stored array
        // gaining "4" after drkim's existing "2" and "3".
        Backend.until(() -> background(c, R.id.favor) == R.drawable.btn_fav_on);
        assertEquals("[\"2\",\"3\",\"4\"]", favors("drkim", "image"));
        c.findViewById(R.id.favor).performClick();
        // A second tap switches the same item back off.
        Backend.until(() -> background(c, R.id.favor) == R.drawable.btn_fav_off);

        // next walks to the other case of the group; it has no category (null), which hides it
        c.findViewById(R.id.next1).performClick();
        // next1 loads case 201 from a reply, so the checks wait for case_no to change first.
        Backend.until(() -> text(c, R.id.case_no).equals("201"));
        assertEquals(View.GONE, vis(c, R.id.category));
        assertEquals("Case 202", text(c, R.id.pre));
        assertEquals(View.GONE, vis(c, R.id.next2));

        // the arrow opens the quick menu and closes it again, opening nothing
        c.findViewById(R.id.arrow).performClick();
        Backend.until(() -> c.isAnim);
        c.findViewById(R.id.arrow).performClick();
        Backend.until(() -> c.isAnim);
        // After two taps the arrow shows btn_arrowright again, and the quick menu started no
        // screen.
        assertEquals(R.drawable.btn_arrowright, background(c, R.id.arrow));
        assertNull(next(c));

        // a quick entry opens the tabs screen on its panel
        c.findViewById(R.id.quick3).performClick();
        // The case shown is now 201, so the tabs screen gets sid "3" as a string, plus the quick
        // number of the tapped entry.
        Intent tabs = started(c, ImageConferenceViewSubActivity.class);
        assertEquals("3", tabs.getStringExtra("quick"));
        assertEquals("3", tabs.getStringExtra("sid"));
        assertEquals("Chronic thromboembolic pulmonary hypertension", tabs.getStringExtra("definitive"));
    }

    @Test
    public void tabsShowPanelsFiguresWithLegendsAndStarThisItem() {
        ImageConferenceViewActivity c = conferenceCase();
        c.findViewById(R.id.quick2).performClick();
        ImageConferenceViewSubActivity s = open(ImageConferenceViewSubActivity.class, next(c));
        // quick2 opens the tabs screen on its figure grid: info2 is visible and holds the case's
        // two figures.
        assertEquals(View.VISIBLE, s.info2.getVisibility());
        assertEquals(View.GONE, s.info1.getVisibility());
        assertEquals(2, s.info2.getAdapter().getCount());

        // a grid figure opens the viewer with that figure's legend as caption
        s.info2.performItemClick(null, 1, 1);
        Intent viewer = next(s);
        assertEquals("ic4_2.png", viewer.getStringExtra("image"));
        assertEquals(Arrays.asList("Chest radiograph", "CT, nodules"), Global.ImageLegendList);
        ImageViewActivity v = open(ImageViewActivity.class, viewer);
        // The caption is the tapped figure's legend, then two spaces, then its place and the
        // count: item 1 of 2 shows as 2/2.
        assertEquals("CT, nodules  2/2", text(v, R.id.info));

        // case panel: text and the discussion figures
        s.findViewById(R.id.quick1).performClick();
        // quick1 switches panels inside the same screen, so the checks read s directly instead of
        // a started Intent.
        assertEquals(View.VISIBLE, s.info1.getVisibility());
        assertEquals(View.GONE, s.info2.getVisibility());
        assertEquals("Septic pulmonary emboli", text(s, R.id.case_title));
        assertEquals("Infection / Pneumonia", text(s, R.id.category));
        assertEquals("CRP 1.2 mg/dL", text(s, R.id.lab));
        assertEquals(1, s.imageCaseAdapter.getCount());
        s.imageCaseAdapter.getView(0, null, s.list).findViewById(R.id.image).performClick();
        // The case panel's single discussion figure replaces Global.ImageLegendList with its own
        // one legend.
        assertEquals("ic4_d1.png", next(s).getStringExtra("image"));
        assertEquals(Arrays.asList("Follow-up CT"), Global.ImageLegendList);

        s.findViewById(R.id.quick3).performClick();
        assertEquals(View.VISIBLE, s.info3.getVisibility());
        assertEquals("Answer: Septic pulmonary emboli", text(s, R.id.answer_title));

        // the star acts on this item (sid 4 is not drkim's yet)
        s.findViewById(R.id.favor).performClick();
        // The tabs screen stars the same item, sid 4, which drkim doesn't have starred in this
        // test's fresh data.
        Backend.until(() -> background(s, R.id.favor) == R.drawable.btn_fav_on);
    }

    @Test
    public void caseTappedOrClosedBeforeItsRepliesHoldsStill() {
        // Only create() runs, so the case reply hasn't been handled when quick1 is tapped.
        ActivityController<ImageConferenceViewActivity> early = Robolectric.buildActivity(ImageConferenceViewActivity.class, next(list())).create();
        ImageConferenceViewActivity c = early.get();
        // a quick entry, tapped before the case has come, opens nothing yet
        c.findViewById(R.id.quick1).performClick();
        assertNull(next(c));

        // closed before the banner has come: the banner must not start rolling afterwards
        early.destroy();
        // bannerStaysPut waits for the banner reply that comes after destroy, lets 4 s pass, and
        // expects the cursor still at 0.
        bannerStaysPut(() -> c.mBannerArr != null, () -> c.mBannerCursor);
    }

    @Test
    public void categoryShowsAgainOnTheCaseThatHasOne() {
        // Going next to 201 hides the category, and going back to 202 must show both category and
        // category1 again.
        ImageConferenceViewActivity c = conferenceCase();
        c.findViewById(R.id.next1).performClick();
        Backend.until(() -> text(c, R.id.case_no).equals("201"));
        assertEquals(View.GONE, vis(c, R.id.category));
        c.findViewById(R.id.pre1).performClick();
        Backend.until(() -> text(c, R.id.case_no).equals("202"));
        assertEquals(View.VISIBLE, vis(c, R.id.category));
        assertEquals(View.VISIBLE, vis(c, R.id.category1));
        assertEquals("Infection / Pneumonia", text(c, R.id.category));
    }

    @Test
    public void tabsClosedBeforeTheBannerHoldStill() {
        ImageConferenceViewActivity c = conferenceCase();
        c.findViewById(R.id.quick2).performClick();
        // The tabs screen is created and destroyed at once, before its banner reply, and then gets
        // the same check as the case screen.
        ImageConferenceViewSubActivity s = Robolectric.buildActivity(ImageConferenceViewSubActivity.class, next(c)).create().destroy().get();
        bannerStaysPut(() -> s.mBannerArr != null, () -> s.mBannerCursor);
    }
}

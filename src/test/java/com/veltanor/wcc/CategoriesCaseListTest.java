/*
 * Checks the category menu and the case list it leads to. It covers the group and subcategory
 * labels and the four extras a subcategory click passes to CaseListActivity. It also covers one
 * group open at a time with an animated collapse, the back key, and case rows that open
 * OldCaseActivity. The animation test pauses the Choreographer so frames advance only as the main
 * looper's clock is idled. That lets a row's height be measured partway through the collapse.
 */
package com.veltanor.wcc;

import static android.os.Looper.getMainLooper;
import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.Global;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Categories (side menu) and the case list of a subcategory. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesCaseListTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    @Test
    public void subcategoryOpensItsCaseListWithTheFourExtras() {
        SideCategoryMenuActivity a = categories();
        AnimatedExpandableListView l = a.menu_list;
        // Group 1 is Neoplasm; group 0, Infection, is the one expanded below.
        assertEquals("Neoplasm", text(a.categoryAdapter.getGroupView(1, false, null, l), R.id.info));
        assertTrue(clickGroup(l, 0));
        assertTrue(l.isGroupExpanded(0));
        assertEquals("Mycobacterial infection", text(a.categoryAdapter.getChildView(0, 1, true, null, l), R.id.info));

        // Child 1 of group 0 sends group_idx 1 and child_idx 12, so the extras carry values other
        // than the list positions 0 and 1.
        clickChild(l, 0, 1);
        Intent i = started(a, CaseListActivity.class);
        assertEquals(1, i.getIntExtra("group_idx", 0));
        assertEquals("Infection", i.getStringExtra("group_info"));
        assertEquals(12, i.getIntExtra("child_idx", 0));
        assertEquals("Mycobacterial infection", i.getStringExtra("child_info"));
    }

    @Test
    public void oneGroupIsOpenAtATimeAndClosesWithTheAnimation() {
        // Frames follow the clock, so the animation can be seen midway.
        ShadowChoreographer.setPaused(true);
        SideCategoryMenuActivity a = categories();
        AnimatedExpandableListView l = a.menu_list;
        clickGroup(l, 0);
        // More than three visible children means group 0's rows are laid out, so a row's full
        // height can be read.
        Backend.until(() -> l.getChildCount() > 3);
        int full = firstRowHeight(l, 0);

        clickGroup(l, 1);
        // Right after the click group 0 still counts as expanded: it shrinks first and closes when
        // the animation ends.
        assertTrue("group 0 shrinks before it closes", l.isGroupExpanded(0));
        assertTrue(l.isGroupExpanded(1));
        // Group 1 opening lays the list out anew; the rows it shows for group 0 shrink all the same.
        for (int frame = 0; frame < 9; frame++) {
            // Nine 16 ms steps, about 144 ms of clock, leave the collapse partway done.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(firstRowHeight(l, 0) < full);
        Backend.until(() -> !l.isGroupExpanded(0));

        clickGroup(l, 1);
        // Clicking the open group again closes it, leaving no group open.
        Backend.until(() -> !l.isGroupExpanded(1));
        assertFalse(l.isGroupExpanded(0));
    }

    private static int firstRowHeight(AnimatedExpandableListView l, int group) {
        // Turns group and child into a flat list position, then into an index among the views
        // currently on screen.
        int flat = l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return l.getChildAt(flat - l.getFirstVisiblePosition()).getHeight();
    }

    @Test
    public void onlyTheBackKeyGoesHome() {
        SideCategoryMenuActivity a = open(SideCategoryMenuActivity.class, plain(SideCategoryMenuActivity.class));
        int volume = KeyEvent.KEYCODE_VOLUME_UP;
        assertFalse(a.onKeyDown(volume, new KeyEvent(KeyEvent.ACTION_DOWN, volume)));
        assertNull(next(a));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back starts MainActivity with the clear-top flag, so the screens above it are dropped.
        assertTrue(clearTop(started(a, MainActivity.class)));
    }

    @Test
    public void caseListShowsTheSubcategoryAndARowOpensThatCase() {
        CaseListActivity a = caseList();
        assertEquals("Infection", text(a, R.id.info1));
        assertEquals("Mycobacterial infection", text(a, R.id.info2));
        View row = a.caseAdapter.getView(1, null, a.case_list);
        assertEquals("Case No. 1201", text(row, R.id.case_no));
        assertEquals("Reactivation tuberculosis", text(row, R.id.diagnosis));
        // The rows' case numbers, in row order, are left in Global.CaseList; the clicked row's
        // index goes out as position.
        assertEquals(Arrays.asList("1205", "1201"), Global.CaseList);

        shadowOf(a.case_list).performItemClick(1);
        Intent i = started(a, OldCaseActivity.class);
        assertEquals("1201", i.getStringExtra("case_no"));
        assertEquals(1, i.getIntExtra("position", -1));
        assertEquals("Infection", i.getStringExtra("group_info"));
        // A case opened from a category carries neither the archive nor the new flag.
        assertFalse(i.hasExtra("archive") || i.hasExtra("new"));
    }
}

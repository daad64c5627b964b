/*
 * Checks the old-case archive screen. Year groups are labelled with their case-number range, and
 * each group holds rows of up to four case tiles counting down. A tile starts OldCaseActivity with
 * the case number, year, archive flag and position. Only one group is open at a time, and the
 * search, side menu and back key each lead to their screens. Every test starts from freshly reset
 * stub data and the screen built by archive().
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.Global;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The archive of old cases by year (Archive_Old_Activity). */
@RunWith(RobolectricTestRunner.class)
public class ArchiveOldTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    @Test
    public void yearsListTilesCountingDownAndATileOpensThatCase() {
        Archive_Old_Activity a = archive();
        AnimatedExpandableListView l = a.menu_list;
        // Each label is the year with its lowest and highest case number: 2025 covers 1202 to
        // 1206, five cases, and 2024 only 1201.
        assertEquals("2025 (No.1202 ~ 1206)", text(a.categoryAdapter.getGroupView(0, false, null, l), R.id.info));
        assertEquals("2024 (No.1201 ~ 1201)", text(a.categoryAdapter.getGroupView(1, false, null, l), R.id.info));

        clickGroup(l, 0);
        assertTrue(l.isGroupExpanded(0));
        // Five cases at four tiles per row give two rows: 1206 down to 1203, then 1202 alone.
        assertEquals(2, a.categoryAdapter.getChildrenCount(0));
        View row = a.categoryAdapter.getChildView(0, 0, false, null, l);
        assertEquals("1206", text(row, R.id.case_no1));
        assertEquals("1203", text(row, R.id.case_no4));
        // case3 is the third tile of row 0, so case 1204 at index 2 of the year's list; the intent
        // carries that index as position.
        row.findViewById(R.id.case3).performClick();
        Intent i = started(a, OldCaseActivity.class);
        assertEquals("1204", i.getStringExtra("case_no"));
        assertEquals("2025", i.getStringExtra("group_info"));
        assertTrue(i.getBooleanExtra("archive", false));
        assertEquals(2, i.getIntExtra("position", -1));

        row = a.categoryAdapter.getChildView(0, 1, true, null, l);
        assertEquals("1202", text(row, R.id.case_no1));
        // The unused tiles of the last row are INVISIBLE rather than GONE, so they keep their
        // space in the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.case2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.case4).getVisibility());
        row.findViewById(R.id.case1).performClick();
        i = started(a, OldCaseActivity.class);
        assertEquals("1202", i.getStringExtra("case_no"));
        assertEquals(4, i.getIntExtra("position", -1));
        // Opening a tile also leaves the year's case numbers in Global.CaseList, newest first, in
        // the same order the positions count.
        assertEquals(Arrays.asList("1206", "1205", "1204", "1203", "1202"), Global.CaseList);

        clickGroup(l, 1);
        // Opening group 1 closes group 0. until is used because the collapse only completes as
        // looper time passes.
        Backend.until(() -> !l.isGroupExpanded(0) && l.isGroupExpanded(1));
    }

    @Test
    public void searchAndSideMenuOpen() {
        Archive_Old_Activity a = archive();
        a.findViewById(R.id.search).performClick();
        started(a, SearchMenuActivity.class);
        a.findViewById(R.id.side_menu).performClick();
        started(a, SideMenuActivity.class);
    }

    @Test
    public void onlyTheBackKeyGoesHome() {
        Archive_Old_Activity a = archive();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // Keys other than back are not consumed and start nothing; back starts MainActivity.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
        assertNull(next(a));
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        started(a, MainActivity.class);
    }
}

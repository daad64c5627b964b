/*
 * Drives the yearly answer list through Robolectric against the stub backend. Each test logs in as
 * drkim, opens the list and waits for the first devlog entry, which marks the end of the current
 * year's load. It then switches years with pick and checks the totals, the row views, and the case
 * screens that the row buttons start. pick changes the spinner and lets Backend.until pump the
 * main looper until the total field and the adapter's group count both equal the expected row
 * count. That way no assertion reads a half-loaded year.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** My answers (AnswersListActivity), from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AnswersListTest {

    @Before
    public void setUp() {
        // Puts the stub data back as shipped and drops Glide before every test, so answers changed
        // by one test don't reach the next.
        Backend.fresh();
    }

    /** Picks the year in the spinner (the current year is picked on opening) and waits for its rows. */
    static void pick(AnswersListActivity a, String year, int rows) {
        a.year.setSelection(a.yearlist.indexOf(year));
        // Both checks are needed because the total text and the adapter can be refilled at
        // different moments. For the 2010 year the loop waits for "0" and a group count of 0.
        Backend.until(() -> text(a.total).equals("" + rows) && a.answerAdapter.getGroupCount() == rows);
    }

    @Test
    public void myAnswersPerYearWithTotalsRowsAndCaseButtons() {
        login("drkim");
        SideMenuActivity menu = open(SideMenuActivity.class, null);
        menu.menu2.performClick();
        AnswersListActivity a = open(AnswersListActivity.class, next(menu));
        // Waiting here makes the opening load of the current year finish before pick changes the
        // selection, so the two loads are not raced.
        Backend.until(() -> !ShadowLog.getLogsForTag("devlog").isEmpty()); // the first load (the current year) is done

        // 1207 is still open: no point and no diagnosis yet ("null"), so the layout's "-" stays.
        pick(a, "2026", 1);
        assertEquals("0", text(a.score));
        // Row views are built straight from the adapter without expanding the group, so their
        // fields can be checked before any click.
        View r0 = a.answerAdapter.getRealChildView(0, 0, true, null, a.AnswerListView);
        assertEquals("-", text(r0, R.id.score));
        assertEquals("-", text(r0, R.id.diagnosis));
        assertEquals("2026-12-09", text(r0, R.id.answer_date));
        r0.findViewById(R.id.case_btn).performClick();
        Intent fresh = started(a, NewCaseActivity.class);
        assertEquals(-1, fresh.getIntExtra("position", 0));
        // Opened with position -1, the new case shows no neighbour links.
        NewCaseActivity c = newCase(fresh);
        assertEquals("1207", text(c.case_no));
        assertEquals(View.GONE, c.next2.getVisibility());
        assertEquals(View.GONE, c.pre2.getVisibility());

        pick(a, "2025", 2);
        assertEquals("50", text(a.score));
        assertEquals("0", text(a.correct));
        assertEquals("1", text(a.differ));
        assertEquals("1", text(a.semi));
        View g0 = a.answerAdapter.getGroupView(0, false, null, a.AnswerListView);
        assertEquals("Case No. 1206", text(g0, R.id.case2));
        View r1 = a.answerAdapter.getRealChildView(1, 0, true, null, a.AnswerListView);
        assertEquals("Neoplasm > Mediastinal tumor", text(r1, R.id.category));
        assertEquals("50 / 100", text(r1, R.id.score));
        assertEquals("Thymoma", text(r1, R.id.diagnosis));
        assertEquals("1 : Lymphoma\n2 : Thymoma", text(r1, R.id.answerlist));
        // The click goes through the list view so that its own group-click handling runs and
        // expands group 0.
        a.AnswerListView.performItemClick(g0, 0, 0);
        assertTrue(a.AnswerListView.isGroupExpanded(0));
        // The answered case 1204 opens the archived case screen with its group, while the
        // still-open 1207 above went to NewCaseActivity.
        r1.findViewById(R.id.case_btn).performClick();
        Intent old = started(a, OldCaseActivity.class);
        assertEquals("1204", old.getStringExtra("case_no"));
        assertEquals("Neoplasm", old.getStringExtra("group_info"));

        // A year with no answers gives zero rows and resets the score to "0".
        pick(a, "2010", 0);
        assertEquals("0", text(a.score));
    }

    @Test
    public void changingTheYearLeavesNoTimerThread() {
        login("drkim");
        AnswersListActivity a = open(AnswersListActivity.class, plain(AnswersListActivity.class));
        Backend.until(() -> !ShadowLog.getLogsForTag("devlog").isEmpty());
        // Snapshot of the live threads before the year change. Any new thread named with
        // java.util.Timer's default "Timer-" prefix afterwards would be left over from the switch.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        pick(a, "2025", 2);
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t) && t.getName().startsWith("Timer-")));
    }
}

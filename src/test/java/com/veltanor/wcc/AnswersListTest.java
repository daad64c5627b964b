package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My answers (AnswersListActivity), from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AnswersListTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Picks the year in the spinner (the current year is picked on opening) and waits for its rows. */
    static void pick(AnswersListActivity a, String year, int rows) {
        a.year.setSelection(a.yearlist.indexOf(year));
        Backend.until(() -> a.total.getText().toString().equals("" + rows) && a.answerAdapter.getGroupCount() == rows);
    }

    @Test
    public void myAnswersPerYearWithTotalsRowsAndCaseButtons() {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit().putString("id", "drkim").commit();
        SideMenuActivity menu = Robolectric.buildActivity(SideMenuActivity.class).setup().get();
        menu.menu2.performClick();
        AnswersListActivity a = Robolectric.buildActivity(AnswersListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();

        // 1207 is still open: no point and no diagnosis yet ("null"), so the layout's "-" stays.
        pick(a, "2026", 1);
        assertEquals("0", a.score.getText().toString());
        View r0 = a.answerAdapter.getRealChildView(0, 0, true, null, a.AnswerListView);
        assertEquals("-", text(r0, R.id.score));
        assertEquals("-", text(r0, R.id.diagnosis));
        assertEquals("2026-12-09", text(r0, R.id.answer_date));
        r0.findViewById(R.id.case_btn).performClick();
        Intent fresh = shadowOf(a).getNextStartedActivity();
        assertEquals(NewCaseActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(-1, fresh.getIntExtra("position", 0));
        // Opened with position -1, the new case shows no neighbour links.
        NewCaseActivity c = NewCaseTest.open(fresh);
        assertEquals("1207", c.case_no.getText().toString());
        assertEquals(View.GONE, c.next2.getVisibility());
        assertEquals(View.GONE, c.pre2.getVisibility());

        pick(a, "2025", 2);
        assertEquals("50", a.score.getText().toString());
        assertEquals("0", a.correct.getText().toString());
        assertEquals("1", a.differ.getText().toString());
        assertEquals("1", a.semi.getText().toString());
        View g0 = a.answerAdapter.getGroupView(0, false, null, a.AnswerListView);
        assertEquals("Case No. 1206", text(g0, R.id.case2));
        View r1 = a.answerAdapter.getRealChildView(1, 0, true, null, a.AnswerListView);
        assertEquals("Neoplasm > Mediastinal tumor", text(r1, R.id.category));
        assertEquals("50 / 100", text(r1, R.id.score));
        assertEquals("Thymoma", text(r1, R.id.diagnosis));
        assertEquals("1 : Lymphoma\n2 : Thymoma", text(r1, R.id.answerlist));
        a.AnswerListView.performItemClick(g0, 0, 0);
        assertTrue(a.AnswerListView.isGroupExpanded(0));
        r1.findViewById(R.id.case_btn).performClick();
        Intent old = shadowOf(a).getNextStartedActivity();
        assertEquals(OldCaseActivity.class.getName(), old.getComponent().getClassName());
        assertEquals("1204", old.getStringExtra("case_no"));
        assertEquals("Neoplasm", old.getStringExtra("group_info"));

        pick(a, "2010", 0);
        assertEquals("0", a.score.getText().toString());
    }
}

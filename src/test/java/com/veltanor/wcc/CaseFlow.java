package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.veltanor.module.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: walks the app's own starters to the case screens (issue 7). */
public class CaseFlow {

    static void login(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit().putString("id", id).commit();
    }

    /** The Intent that from started last, which must target to. */
    static Intent started(Activity from, Class<?> to) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** The home screen once its new and old rows have loaded. */
    static MainActivity home() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.until(() -> Global.newCaseList.size() == 2 && m.oldCaseAdapter.getCount() == 6);
        return m;
    }

    /** Home's side menu button, then the side menu's row. */
    static Intent sideMenuRow(int row) {
        MainActivity home = home();
        home.findViewById(R.id.side_menu).performClick();
        SideMenuActivity side = open(SideMenuActivity.class, started(home, SideMenuActivity.class));
        shadowOf((ListView) side.findViewById(R.id.list)).performItemClick(row);
        return shadowOf(side).getNextStartedActivity();
    }

    static SideCategoryMenuActivity categories() {
        Intent i = sideMenuRow(2);
        assertEquals(SideCategoryMenuActivity.class.getName(), i.getComponent().getClassName());
        SideCategoryMenuActivity a = open(SideCategoryMenuActivity.class, i);
        Backend.until(() -> a.categoryAdapter.getGroupCount() == 3);
        return a;
    }

    static Archive_Old_Activity archive() {
        Intent i = sideMenuRow(3);
        assertEquals(Archive_Old_Activity.class.getName(), i.getComponent().getClassName());
        Archive_Old_Activity a = open(Archive_Old_Activity.class, i);
        Backend.until(() -> a.categoryAdapter.getGroupCount() == 2);
        return a;
    }

    /** Categories: Infection / Mycobacterial infection (cases 1205 and 1201). */
    static CaseListActivity caseList() {
        SideCategoryMenuActivity c = categories();
        clickGroup(c.menu_list, 0);
        clickChild(c.menu_list, 0, 1);
        CaseListActivity a = open(CaseListActivity.class, started(c, CaseListActivity.class));
        Backend.until(() -> a.caseAdapter.getCount() == 2);
        return a;
    }

    /** The case list's row, opened and loaded. */
    static OldCaseActivity oldCase(int row, String caseNo) {
        CaseListActivity l = caseList();
        shadowOf(l.case_list).performItemClick(row);
        return loaded(open(OldCaseActivity.class, started(l, OldCaseActivity.class)), caseNo);
    }

    static OldCaseActivity loaded(OldCaseActivity a, String caseNo) {
        Backend.until(() -> caseNo.equals(a.case_no.getText().toString()) && a.Case != null
                && caseNo.equals(a.Case.case_no));
        return a;
    }

    static boolean clickGroup(ExpandableListView l, int g) {
        return l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
    }

    static void clickChild(ExpandableListView l, int g, int c) {
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
    }
}

package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.module.Global;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: reads and taps screens, and walks the app's own starters to them. */
public class Flow {

    static void login(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", Context.MODE_PRIVATE).edit().putString("id", id).commit();
    }

    /** Fills in the login form and taps login. */
    static void login(LoginActivity login, String id, String password) {
        type(login, R.id.idea, id);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent plain(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** What was started last (null if nothing). */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Checks the screen an intent opens; returns the intent. */
    static Intent is(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The Intent that from started last, which must target to. */
    static Intent started(Activity from, Class<?> to) {
        return is(to, next(from));
    }

    /** Taps a view; returns what the activity started (null if nothing). */
    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    static boolean clearTop(Intent intent) {
        return (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static int vis(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static int image(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    static int image(Activity activity, int id) {
        return image(activity.findViewById(id));
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static int background(Activity activity, int id) {
        return background(activity.findViewById(id));
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** The stub's stored favourites of one user and kind ("case" or "image"). */
    static String favors(String id, String kind) {
        try {
            return new JSONObject(Backend.read("favors.json")).getJSONObject(id).getJSONArray(kind).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher as a device does; returns what it started, most recent first. */
    static ShadowActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        IntroActivity intro = open(IntroActivity.class, is(IntroActivity.class, start));
        Backend.until(intro::isFinishing);
        return shadowOf(intro);
    }

    /** The home screen once its new and old rows have loaded. */
    static MainActivity home() {
        MainActivity m = open(MainActivity.class, null);
        Backend.until(() -> Global.newCaseList.size() == 2 && m.oldCaseAdapter.getCount() == 6);
        return m;
    }

    /** Home's new case at position tapped; returns what it started. */
    static Intent fromHome(int position) {
        MainActivity main = home();
        main.newcase_list.performItemClick(null, position, position);
        return next(main);
    }

    /** Opens the new case and waits until weekly_case_info.php has filled it. */
    static NewCaseActivity newCase(Intent intent) {
        NewCaseActivity a = open(NewCaseActivity.class, intent);
        Backend.until(() -> a.Case != null);
        return a;
    }

    /** Home, then its side menu (the home screen fills Global.newCaseList first). */
    static SideMenuActivity sideMenu() {
        return open(SideMenuActivity.class, is(SideMenuActivity.class, click(home(), R.id.side_menu)));
    }

    /** Taps a row of the side menu's list and returns what it started (null if nothing). */
    static Intent row(SideMenuActivity menu, int position) {
        ((ListView) menu.findViewById(R.id.list)).performItemClick(null, position, position);
        return next(menu);
    }

    static CovidListActivity covidList() {
        CovidListActivity list = open(CovidListActivity.class, row(sideMenu(), 1));
        Backend.until(() -> list.caseAdapter.getCount() > 0);
        return list;
    }

    static CovidCaseActivity covidCase(int row) {
        CovidListActivity list = covidList();
        ((ListView) list.findViewById(R.id.case_list)).performItemClick(null, row, row);
        CovidCaseActivity c = open(CovidCaseActivity.class, next(list));
        Backend.until(() -> c.Case != null);
        return c;
    }

    static SideCategoryMenuActivity categories() {
        SideCategoryMenuActivity a = open(SideCategoryMenuActivity.class,
                is(SideCategoryMenuActivity.class, row(sideMenu(), 2)));
        Backend.until(() -> a.categoryAdapter.getGroupCount() == 3);
        return a;
    }

    static Archive_Old_Activity archive() {
        Archive_Old_Activity a = open(Archive_Old_Activity.class, is(Archive_Old_Activity.class, row(sideMenu(), 3)));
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
        Backend.until(() -> caseNo.equals(text(a.case_no)) && a.Case != null && caseNo.equals(a.Case.case_no));
        return a;
    }

    static boolean clickGroup(ExpandableListView l, int g) {
        return l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
    }

    static void clickChild(ExpandableListView l, int g, int c) {
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
    }

    /**
     * For a screen closed before its banner reply: waits for the reply, lets a rotation's first step
     * come due, and checks that the banner stayed on its first entry.
     */
    static void bannerStaysPut(BooleanSupplier replied, IntSupplier cursor) {
        Backend.until(replied);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, cursor.getAsInt());
    }
}

/*
 * Robolectric tests that drive the login, settings and profile screens against Backend and check
 * toasts, dialogs, preferences and drawables. Each test begins with Backend.fresh() and reads the
 * same "m2comm" preferences file that login writes the user id and saved id to. Screens are opened
 * from the intents that menu and button clicks produce, then Backend.until runs until an
 * asynchronous reply has changed the screen or the stored data. settle waits a fixed time instead,
 * so tests that expect no request can check that nothing more arrived.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import com.veltanor.module.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, settings and profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The app's login writes to this file, so the tests read its values directly and also write
     * the id and push token that the settings and profile screens use.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Backend.fresh();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    /** Runs the looper for 1.5 s of real time, long enough for a stray request to come back. */
    static void settle() {
        // Uses wall-clock time rather than looper time because a network reply arrives on its own
        // schedule.
        long end = System.currentTimeMillis() + 1500;
        Backend.until(() -> System.currentTimeMillis() > end);
    }

    // ------------------------------------------------------------------ login

    @Test
    public void loginFromMenuStoresProfileAndSavedId() {
        // The side-menu click must start LoginActivity, and that intent is opened. The checkbox
        // tap turns on saving the ID, which check_on shows.
        Intent intent = is(LoginActivity.class, click(sideMenu(), R.id.login));
        LoginActivity login = open(LoginActivity.class, intent);
        login.findViewById(R.id.checkbox).performClick();
        assertEquals(R.drawable.check_on, image(login, R.id.checkbox));
        login(login, "drkim", "chest1234");
        // The screen finishes only after a successful reply; the wrong-password test below shows
        // it staying open otherwise.
        Backend.until(login::isFinishing);

        assertEquals("Login successful.", ShadowToast.getTextOfLatestToast());
        assertEquals("drkim", prefs.getString("id", null));
        assertEquals("drkim", prefs.getString("save_id", null));
        assertEquals("Minho", prefs.getString("f_name", null));
        // Only the ID and profile fields may be stored, not the password.
        assertFalse(prefs.contains("password"));
        assertNull(next(login));
        // The saved ID is filled in next time.
        assertEquals("drkim", text(open(LoginActivity.class, intent), R.id.idea));
    }

    @Test
    public void wrongPasswordShowsServerTextAndEmptyFieldsSendNothing() {
        LoginActivity login = open(LoginActivity.class, plain(LoginActivity.class));
        login(login, "drkim", "chest9999");
        Backend.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("The password is incorrect.", ShadowToast.getTextOfLatestToast());

        // These two cases give their toasts at once, without waiting, because the empty field is
        // caught before any request.
        login(login, "drkim", "");
        assertEquals("Please enter PASSWORD.", ShadowToast.getTextOfLatestToast());
        login(login, "", "chest1234");
        assertEquals("Please enter your ID.", ShadowToast.getTextOfLatestToast());
        settle();
        // A request sent anyway would have brought another toast.
        assertEquals(3, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        // Nothing is stored, since no login succeeded.
        assertFalse(prefs.contains("id"));
    }

    @Test
    public void loginForAnsweringGoesOnToTheAnswerForm() {
        NewCaseActivity newCase = newCase(fromHome(1));
        // The case number is read from Global.newCaseList at index 1, the same index passed to
        // fromHome, and it must reach the answer form unchanged by way of the login.
        String caseNo = Global.newCaseList.get(1);

        LoginActivity login = open(LoginActivity.class, is(LoginActivity.class, click(newCase, R.id.send_answer)));
        login(login, "jsmith", "lung5678");
        Backend.until(login::isFinishing);
        assertEquals("jsmith", prefs.getString("id", null));
        // With the checkbox left unticked, save_id is stored as an empty string rather than left
        // out.
        assertEquals("", prefs.getString("save_id", null));

        // A login started from the answer button must go on to SendAnswerActivity and pass along
        // case_no.
        Intent answer = started(login, SendAnswerActivity.class);
        assertEquals(caseNo, answer.getStringExtra("case_no"));
        assertEquals("Case No. " + caseNo, text(open(SendAnswerActivity.class, answer), R.id.case_no1));
    }

    // ------------------------------------------------------------------ settings

    static String stored(String token) {
        // Returns the JSON stored for a token as text, or the exception's text when the file or
        // token is missing, so a condition comparing it with equals keeps waiting instead of
        // throwing.
        try {
            return new JSONObject(Backend.read("alarms.json")).getJSONObject(token).toString();
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Test
    public void settingsShowAndStoreBothAlarms() {
        prefs.edit().putString("id", "drkim").putString("registration_id", "demo-token-1").commit();
        Intent intent = is(SettingActivity.class, click(sideMenu(), R.id.set));
        SettingActivity set = open(SettingActivity.class, intent);
        // demo-token-1 holds alram1 "Y" and alram2 "N"; the layout starts with both on.
        Backend.until(() -> image(set, R.id.on2) == R.drawable.btn_on1);
        // The image ending in 2 marks the chosen button of a pair: an alarm that is on shows
        // btn_on2 on its on button, and one that is off shows btn_on1 and btn_off2.
        assertEquals(R.drawable.btn_off2, image(set, R.id.off2));
        assertEquals(R.drawable.btn_on2, image(set, R.id.on1));
        assertEquals(View.VISIBLE, vis(set, R.id.logout));

        set.findViewById(R.id.off1).performClick();
        set.findViewById(R.id.on2).performClick();
        assertEquals(R.drawable.btn_on1, image(set, R.id.on1));
        assertEquals(R.drawable.btn_off2, image(set, R.id.off1));
        // The two taps must reach the server: the token's entry must end up with alarm 1 off and
        // alarm 2 on.
        Backend.until(() -> stored("demo-token-1").equals("{\"alram1\":\"N\",\"alram2\":\"Y\"}"));

        // A new screen has to load the changed values from the server, so this checks the stored
        // state, not the first screen's images.
        SettingActivity again = open(SettingActivity.class, intent);
        Backend.until(() -> image(again, R.id.on1) == R.drawable.btn_on1);
        assertEquals(R.drawable.btn_on2, image(again, R.id.on2));
    }

    @Test
    public void onlyCapitalYIsOnAndLogoutReturnsHome() {
        // demo-token-3 holds alram1 "Y" and a lower-case alram2 "y", which counts as off.
        prefs.edit().putString("id", "hlee").putString("registration_id", "demo-token-3").commit();
        SettingActivity set = open(SettingActivity.class, plain(SettingActivity.class));
        Backend.until(() -> image(set, R.id.on2) == R.drawable.btn_on1);
        assertEquals(R.drawable.btn_on2, image(set, R.id.on1));

        // Logout must start MainActivity with an intent that passes clearTop, set the stored id to
        // an empty string and finish settings. Reopened without an id, settings hides logout.
        assertTrue(clearTop(is(MainActivity.class, click(set, R.id.logout))));
        assertEquals("", prefs.getString("id", null));
        assertTrue(set.isFinishing());
        assertEquals(View.GONE, vis(open(SettingActivity.class, plain(SettingActivity.class)), R.id.logout));
    }

    // ------------------------------------------------------------------ profile

    static InformationActivity profile(Intent intent) {
        // Both spinners get adapters only once the country and affiliation lists arrive, so
        // selections are read only after that.
        InformationActivity info = open(InformationActivity.class, intent);
        Spinner country = info.findViewById(R.id.country), affiliation = info.findViewById(R.id.affiliation);
        Backend.until(() -> country.getAdapter() != null && affiliation.getAdapter() != null);
        return info;
    }

    static String selected(Activity activity, int id) {
        return (String) ((Spinner) activity.findViewById(id)).getSelectedItem();
    }

    /** Taps modify and waits for the server's reply in a dialog. */
    static void modify(InformationActivity info, String reply) {
        info.findViewById(R.id.modify).performClick();
        // A null message fails the equals test, so the wait goes on until the dialog shows this
        // reply.
        Backend.until(() -> reply.equals(dialogMessage()));
    }

    @Test
    public void profileLoadsAndModifyIsThereOnReopening() {
        login("drkim");
        Intent intent = is(InformationActivity.class, click(sideMenu(), R.id.menu1));
        InformationActivity info = profile(intent);
        assertEquals("drkim", text(info, R.id.idea));
        assertEquals("010-1234-5678", text(info, R.id.tel));
        // The saved title shows as the one title row whose background is btn_radio_on.
        assertEquals(R.drawable.btn_radio_on, background(info, R.id.title1));
        assertEquals(R.drawable.check_on, image(info, R.id.email_agree));
        assertEquals("Korea", selected(info, R.id.country));
        assertEquals(View.VISIBLE, vis(info, R.id.affiliation));
        assertEquals("Hanbit University Hospital", selected(info, R.id.affiliation));
        assertEquals(View.GONE, vis(info, R.id.affiliation2));

        type(info, R.id.password1, "chest1234");
        type(info, R.id.password2, "abcdefgh123456");
        type(info, R.id.password3, "abcdefgh123456");
        type(info, R.id.tel, "010-5555-0000");
        info.findViewById(R.id.title3_1).performClick();
        // As on a device: the spinner reports the choice on its next layout, with the row's view.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) info.findViewById(R.id.affiliation)).setSelection(2);
        // Cleared at once, so later spinners behave as Robolectric's default again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        modify(info, "Your information has been modified.");

        // Reopening loads every field again, so the checks below confirm that the modify request
        // stored each change.
        InformationActivity again = profile(intent);
        assertEquals("010-5555-0000", text(again, R.id.tel));
        assertEquals(R.drawable.btn_radio_on, background(again, R.id.title3));
        assertEquals("Namsan Medical Center", selected(again, R.id.affiliation));
        // The old password no longer works; the new one does.
        type(again, R.id.password1, "chest1234");
        modify(again, "The current password is incorrect.");
        type(again, R.id.password1, "abcdefgh123456");
        modify(again, "Your information has been modified.");
    }

    @Test
    public void modifyBeforeTheListsArriveSendsNothing() {
        login("drkim");
        // An array holds the crash so the lambda can write to it. Any uncaught exception during
        // the tap or the wait lands here instead of ending the run, and the old handler comes back
        // in finally.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            InformationActivity info = open(InformationActivity.class, plain(InformationActivity.class));
            type(info, R.id.password1, "chest1234");
            info.findViewById(R.id.modify).performClick();
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        // A modify tapped before the spinners have adapters must neither crash nor show a dialog.
        assertNull(crash[0]);
        assertNull(dialogMessage());
    }

    @Test
    public void newPasswordMustMatchAndHave8To14Characters() {
        login("drkim");
        InformationActivity info = profile(plain(InformationActivity.class));
        type(info, R.id.password1, "chest1234");
        // Three pairs that must fail: different values, 7 characters, and 15 characters, just
        // outside the allowed 8 to 14.
        String[][] bad = {{"abcd1234", "abcd1235"}, {"abc1234", "abc1234"}, {"abcdefgh1234567", "abcdefgh1234567"}};
        for (String[] p : bad) {
            // Reset so a dialog left from the previous pair cannot pass this pair's check; p[0]
            // names the failing pair in the message.
            ShadowAlertDialog.reset();
            type(info, R.id.password2, p[0]);
            type(info, R.id.password3, p[1]);
            info.findViewById(R.id.modify).performClick();
            assertEquals(p[0], "Please check your password again.", dialogMessage());
        }
        settle();
        // A request sent anyway would have shown the server's reply instead.
        assertEquals("Please check your password again.", dialogMessage());
    }

    @Test
    public void affiliationFieldFollowsCountryAndOther() {
        // jsmith: country 226 types the affiliation in.
        login("jsmith");
        InformationActivity info = profile(plain(InformationActivity.class));
        assertEquals("United States", selected(info, R.id.country));
        assertEquals(View.GONE, vis(info, R.id.affiliation));
        assertEquals(View.VISIBLE, vis(info, R.id.affiliation2));
        assertEquals("Riverside General Hospital", text(info, R.id.affiliation2));
        type(info, R.id.password1, "lung5678");
        // The typed affiliation must survive modify and come back on a fresh profile load.
        type(info, R.id.affiliation2, "Lakeside Clinic");
        modify(info, "Your information has been modified.");
        assertEquals("Lakeside Clinic", text(profile(plain(InformationActivity.class)), R.id.affiliation2));

        // hlee: country 115 with "Other" shows the typed name under the spinner.
        login("hlee");
        info = profile(plain(InformationActivity.class));
        assertEquals(View.VISIBLE, vis(info, R.id.affiliation));
        assertEquals("Other", selected(info, R.id.affiliation));
        assertEquals(View.VISIBLE, vis(info, R.id.affiliation2));
        assertEquals("Seaside Chest Clinic", text(info, R.id.affiliation2));

        // ypark: title "Dr" is no title code, so no title row is marked.
        login("ypark");
        info = profile(plain(InformationActivity.class));
        // Each of the four title rows must stay off.
        for (int id : new int[]{R.id.title1, R.id.title2, R.id.title3, R.id.title4}) {
            assertEquals(R.drawable.btn_radio_off, background(info, id));
        }
        assertEquals("Namsan Medical Center", selected(info, R.id.affiliation));
        assertEquals(View.GONE, vis(info, R.id.affiliation2));
    }
}

/*
 * Robolectric tests of answering a new case in SendAnswerActivity. A logged-out user is routed
 * through LoginActivity and then to the form. A submitted set of answers must come back when the
 * form reopens. An empty first answer is refused on screen, and a reply that lands after the user
 * pressed back must show no dialog. answers.json, read through Backend.read, shows what the
 * backend holds.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Send answer (SendAnswerActivity), from a new case's send button. */
@RunWith(RobolectricTestRunner.class)
public class SendAnswerTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    @Test
    public void loggedOutSendGoesThroughLoginThenSubmitsAndReopens() throws Exception {
        // An empty id is the logged-out state here: the favourite button is hidden and send starts
        // LoginActivity instead of the form.
        login("");
        NewCaseActivity c = newCase(fromHome(1));
        assertEquals(View.INVISIBLE, c.favor.getVisibility());
        c.send_answer.performClick();
        Intent toLogin = started(c, LoginActivity.class);

        LoginActivity login = open(LoginActivity.class, toLogin);
        // After a successful login the activity must finish and start SendAnswerActivity itself,
        // so the case reaches the form without going back to the case screen.
        login(login, "jsmith", "lung5678");
        Backend.until(login::isFinishing);
        Intent toSend = started(login, SendAnswerActivity.class);

        SendAnswerActivity a = open(SendAnswerActivity.class, toSend);
        // The case opened from the home screen above is 1207, and the form's heading depends on
        // that.
        assertEquals("Case No. 1207", text(a.case_no1));
        // The six values fill answers1 to answers5 and the diagnosis. The empty fourth one checks
        // that a blank middle answer is kept as blank and does not shift the later answers when
        // they are shown again.
        String[] typed = {"Viral pneumonia", "Mycoplasma", "Aspiration", "", "Edema", "Viral pneumonia"};
        EditText[] fields = {a.answers1, a.answers2, a.answers3, a.answers4, a.answers5, a.diagnosis};
        for (int i = 0; i < 6; i++) fields[i].setText(typed[i]);
        a.submit.performClick();
        // The dialog appears only once the backend's reply has arrived, so the test waits for it
        // before reading the message.
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your answers have been submitted.", dialogMessage());
        // jsmith had no answer to 1207, so the heading was never changed.
        assertEquals("Send Answers", text(a, R.id.case_no3));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the OK click run before the test checks
        // that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // Reopening with the same intent loads the stored answers again. The heading switching to
        // "Modify Answers" shows that the form now knows an answer exists.
        SendAnswerActivity again = open(SendAnswerActivity.class, toSend);
        Backend.until(() -> text(again, R.id.case_no3).equals("Modify Answers"));
        EditText[] shown = {again.answers1, again.answers2, again.answers3, again.answers4, again.answers5, again.diagnosis};
        for (int i = 0; i < 6; i++) assertEquals(typed[i], text(shown[i]));
    }

    @Test
    public void emptyFirstAnswerIsRefusedAndNothingSent() throws Exception {
        login("drkim");
        NewCaseActivity c = newCase(fromHome(0));
        c.send_answer.performClick();
        Intent toSend = started(c, SendAnswerActivity.class);
        SendAnswerActivity a = open(SendAnswerActivity.class, toSend);
        // A snapshot of the stored answers, compared after the refused send to check that nothing
        // was written.
        String before = Backend.read("answers.json");
        a.answers2.setText("Lung cancer");
        a.submit2.performClick();
        // The message is read at once, with no wait for a reply from the backend.
        assertEquals("You must have at least one answer.", dialogMessage());
        Backend.until(() -> true); // time for any request to land
        assertEquals(before, Backend.read("answers.json"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void replyArrivingAfterBackShowsNoDialog() throws Exception {
        login("drkim");
        // The form is opened straight from an intent carrying case 1208, without going through the
        // case screen.
        SendAnswerActivity a = open(SendAnswerActivity.class, plain(SendAnswerActivity.class).putExtra("case_no", "1208"));
        a.answers1.setText("Hamartoma");
        a.submit.performClick();
        // Back is pressed before any reply can arrive, so the reply lands on a screen that is
        // already closing.
        a.back.performClick();
        // Waiting until the answer is stored shows that the request still went out after back was
        // pressed.
        Backend.until(() -> {
            try {
                return Backend.read("answers.json").contains("Hamartoma");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The reply is posted to the main looper from a network thread. Sleeping and then idling
        // gives that delivery time to run before the test checks that it built no dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

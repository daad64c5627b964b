package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltanor.stub.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Send answer (SendAnswerActivity), from a new case's send button. */
@RunWith(RobolectricTestRunner.class)
public class SendAnswerTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    static String answers() throws Exception {
        return new String(Files.readAllBytes(new File(StubServer.dataDir(), "answers.json").toPath()), "UTF-8");
    }

    static String text(SendAnswerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutSendGoesThroughLoginThenSubmitsAndReopens() throws Exception {
        NewCaseActivity c = NewCaseTest.open(NewCaseTest.fromHome("", 1));
        assertEquals(View.INVISIBLE, c.favor.getVisibility());
        c.send_answer.performClick();
        Intent toLogin = shadowOf(c).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.idea.setText("jsmith");
        login.password.setText("lung5678");
        login.findViewById(R.id.login).performClick();
        Backend.until(login::isFinishing);
        Intent toSend = shadowOf(login).getNextStartedActivity();
        assertEquals(SendAnswerActivity.class.getName(), toSend.getComponent().getClassName());

        SendAnswerActivity a = Robolectric.buildActivity(SendAnswerActivity.class, toSend).setup().get();
        assertEquals("Case No. 1207", a.case_no1.getText().toString());
        String[] typed = {"Viral pneumonia", "Mycoplasma", "Aspiration", "", "Edema", "Viral pneumonia"};
        EditText[] fields = {a.answers1, a.answers2, a.answers3, a.answers4, a.answers5, a.diagnosis};
        for (int i = 0; i < 6; i++) fields[i].setText(typed[i]);
        a.submit.performClick();
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your answers have been submitted.", shadowOf(done).getMessage().toString());
        // jsmith had no answer to 1207, so the heading was never changed.
        assertEquals("Send Answers", text(a, R.id.case_no3));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        SendAnswerActivity again = Robolectric.buildActivity(SendAnswerActivity.class, toSend).setup().get();
        Backend.until(() -> text(again, R.id.case_no3).equals("Modify Answers"));
        EditText[] shown = {again.answers1, again.answers2, again.answers3, again.answers4, again.answers5, again.diagnosis};
        for (int i = 0; i < 6; i++) assertEquals(typed[i], shown[i].getText().toString());
    }

    @Test
    public void emptyFirstAnswerIsRefusedAndNothingSent() throws Exception {
        NewCaseActivity c = NewCaseTest.open(NewCaseTest.fromHome("drkim", 0));
        c.send_answer.performClick();
        Intent toSend = shadowOf(c).getNextStartedActivity();
        assertEquals(SendAnswerActivity.class.getName(), toSend.getComponent().getClassName());
        SendAnswerActivity a = Robolectric.buildActivity(SendAnswerActivity.class, toSend).setup().get();
        String before = answers();
        a.answers2.setText("Lung cancer");
        a.submit2.performClick();
        assertEquals("You must have at least one answer.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Backend.until(() -> true); // time for any request to land
        assertEquals(before, answers());
        assertFalse(a.isFinishing());
    }
}

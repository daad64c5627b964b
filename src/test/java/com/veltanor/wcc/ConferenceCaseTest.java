package com.veltanor.wcc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.veltanor.module.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ConferenceCaseActivity, OldCaseActivity's older twin: nothing starts it, so it is built directly. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCaseTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    @Test
    public void nextLoadsTheNeighbourCaseLikePre() {
        Global.CaseList.clear();
        Global.CaseList.add("1205");
        Global.CaseList.add("1201");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConferenceCaseActivity.class);
        intent.putExtra("case_no", "1201");
        intent.putExtra("position", 1);
        ConferenceCaseActivity a = Robolectric.buildActivity(ConferenceCaseActivity.class, intent).setup().get();
        Backend.until(() -> a.case_no.getText().toString().endsWith("1201"));

        a.next.performClick();
        Backend.until(() -> a.case_no.getText().toString().endsWith("1205"));
        assertEquals("Chronic productive cough", a.chief.getText().toString());
        a.pre.performClick();
        Backend.until(() -> a.case_no.getText().toString().endsWith("1201"));
    }
}

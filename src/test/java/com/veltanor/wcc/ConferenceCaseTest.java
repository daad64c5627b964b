/*
 * Builds ConferenceCaseActivity directly, with a hand-filled Global.CaseList and case_no and
 * position extras. One test checks that next and pre load the neighbouring case numbers. The other
 * checks that a quick entry starts nothing until the case has loaded.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.veltanor.module.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Intent intent = plain(ConferenceCaseActivity.class);
        intent.putExtra("case_no", "1201");
        intent.putExtra("position", 1);
        ConferenceCaseActivity a = open(ConferenceCaseActivity.class, intent);
        // The case_no text ends with the number, so endsWith tolerates whatever precedes it.
        Backend.until(() -> text(a.case_no).endsWith("1201"));

        // From position 1 (1201), next moves to position 0 (1205) and pre goes back to 1201.
        a.next.performClick();
        Backend.until(() -> text(a.case_no).endsWith("1205"));
        assertEquals("Chronic productive cough", text(a.chief));
        a.pre.performClick();
        Backend.until(() -> text(a.case_no).endsWith("1201"));
    }

    @Test
    public void quickEntriesWaitForTheCase() {
        Global.CaseList.clear();
        Global.CaseList.add("1201");
        Intent intent = plain(ConferenceCaseActivity.class);
        intent.putExtra("case_no", "1201");
        // Only create runs, so the quick entry below is tapped while the case is still loading.
        ConferenceCaseActivity a = Robolectric.buildActivity(ConferenceCaseActivity.class, intent).create().get();
        a.quick41.performClick();
        // Before Case is set the tap starts no activity; after the load it opens
        // OldCaseSubActivity on tab "4".
        assertNull(next(a));

        Backend.until(() -> a.Case != null);
        a.quick41.performClick();
        assertEquals("4", started(a, OldCaseSubActivity.class).getStringExtra("quick"));
    }
}

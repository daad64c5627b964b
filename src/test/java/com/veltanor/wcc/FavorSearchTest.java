/*
 * Tests the favourites screen reached from the side menu and the search screen reached from the
 * home screen's search button. The helpers favourites() and search() walk the app's own taps
 * through Flow. They then wait until the adapters that fill from server replies hold rows. find()
 * types up to three keywords, hides the second result panel and taps search. It takes that panel's
 * return as the sign that this search's reply has come. The tests read adapter counts and build
 * rows with getView to check their text. They click rows to check the Intent extras and the Global
 * lists the screens fill.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;

import com.veltanor.module.Global;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Favourites (side menu) and search (home screen's search button). */
@RunWith(RobolectricTestRunner.class)
public class FavorSearchTest {

    @Before
    public void setUp() {
        // Every count asserted below assumes the stub's starting data, and
        // favouritesFollowStarsSetElsewhere changes stored stars, so each test begins from
        // Backend.fresh().
        Backend.fresh();
    }

    /**
     * Goes from home to the side menu to the menu3 entry, passing the Intent that click() returns
     * straight to open().
     */
    static FavorListActivity favourites() {
        FavorListActivity f = open(FavorListActivity.class, click(sideMenu(), R.id.menu3));
        // The sum lets the wait pass for a user who has only images or only old cases starred.
        Backend.until(() -> f.caseAdapter.getCount() + f.imageAdapter.getCount() > 0);
        return f;
    }

    @Test
    public void favouritesListSectionsAndOpenRows() {
        // This login only writes the id to the "m2comm" preferences, so it must run before
        // favourites() opens any screen.
        login("drkim");
        FavorListActivity f = favourites();
        assertEquals(1, f.newCaseAdapter.getCount());
        assertEquals(2, f.caseAdapter.getCount());
        assertEquals(2, f.imageAdapter.getCount());
        assertEquals(View.VISIBLE, f.newcase.getVisibility());

        // getView with a null convertView inflates a new row bound to position 0, so its text and
        // click handler can be checked without a laid-out list.
        View fresh = f.newCaseAdapter.getView(0, null, f.list0);
        assertEquals("Cough and fever", text(fresh, R.id.diagnosis));
        fresh.performClick();
        Intent i = started(f, NewCaseActivity.class);
        assertEquals("1207", i.getStringExtra("case_no"));
        assertTrue(i.getBooleanExtra("new", false));

        View old = f.caseAdapter.getView(0, null, f.list1);
        assertEquals("Nontuberculous mycobacterial infection", text(old, R.id.diagnosis));
        assertEquals("Case No. 1205", text(old, R.id.case_no));
        old.performClick();
        i = started(f, OldCaseActivity.class);
        assertEquals("1205", i.getStringExtra("case_no"));
        assertEquals("Infection", i.getStringExtra("group_info"));

        // The 0 default of getIntExtra means the expected -1 can only come from a position extra
        // that was really written.
        View image = f.imageAdapter.getView(1, null, f.list2);
        assertEquals("Chronic thromboembolic pulmonary hypertension", text(image, R.id.info));
        image.performClick();
        i = started(f, ImageConferenceViewActivity.class);
        assertEquals(3, i.getIntExtra("sid", 0));
        assertEquals(-1, i.getIntExtra("position", 0));
    }

    @Test
    public void favouritesFollowStarsSetElsewhere() {
        // The same screens as the first test, but jsmith's starting favourites have no new case
        // and two images.
        login("jsmith");
        FavorListActivity f = favourites();
        // jsmith has no new case: that header is hidden
        assertEquals(View.GONE, f.newcase.getVisibility());
        assertEquals(View.VISIBLE, f.cases.getVisibility());
        assertEquals(2, f.imageAdapter.getCount());

        // unstar image 1 from its screen, opened from this list
        f.imageAdapter.getView(0, null, f.list2).performClick();
        // The image row's click only started an Intent, and next(f) picks it up, so the star tap
        // below acts on the first listed image.
        ImageConferenceViewActivity ic = open(ImageConferenceViewActivity.class, next(f));
        Backend.until(() -> ic.imageConferenceClass != null);
        ic.findViewById(R.id.favor).performClick();
        // The unstar is confirmed in the stub's stored favors.json, by waiting until jsmith's
        // image array text no longer contains "1".
        Backend.until(() -> !favors("jsmith", "image").contains("1"));

        // star COVID-19 case 3 from its screen
        CovidCaseActivity c = covidCase(0);
        c.findViewById(R.id.favor).performClick();
        // The star tap is confirmed on screen, by the button's background turning into btn_fav_on.
        Backend.until(() -> background(c, R.id.favor) == R.drawable.btn_fav_on);

        // A second favourites screen shows both changes: cases go from 2 to 3 with case 3 last at
        // position 2, and images go from 2 to 1.
        FavorListActivity again = favourites();
        assertEquals(3, again.caseAdapter.getCount());
        assertEquals("Case No. 3", text(again.caseAdapter.getView(2, null, again.list1), R.id.case_no));
        assertEquals(1, again.imageAdapter.getCount());
        assertEquals("Septic pulmonary emboli", text(again.imageAdapter.getView(0, null, again.list2), R.id.info));
    }

    static SearchMenuActivity search() {
        // MainActivity opens with a null Intent, and the Intent its search button starts opens the
        // search screen.
        SearchMenuActivity s = open(SearchMenuActivity.class, click(open(MainActivity.class, null), R.id.search));
        Backend.until(() -> s.category.getAdapter() != null && s.adapter.getCount() > 0);
        return s;
    }

    /**
     * Leaving out the second or third word writes "" into that field, which clears words left over
     * from an earlier find(); words[0] must exist.
     */
    static void find(SearchMenuActivity s, String... words) {
        s.keyword1.setText(words[0]);
        s.keyword2.setText(words.length > 1 ? words[1] : "");
        s.keyword3.setText(words.length > 2 ? words[2] : "");
        // Without hiding search2 first, the wait below would pass at once on a panel still visible
        // from the last search.
        s.search2.setVisibility(View.GONE);
        s.findViewById(R.id.search).performClick();
        Backend.until(() -> s.search2.getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchFindsCasesAndImagesAndOpensThem() {
        SearchMenuActivity s = search();
        Spinner cat = s.category;
        // Position 1 ("Infection") is the category that is selected later to narrow a search.
        assertEquals(4, cat.getAdapter().getCount());
        assertEquals("ALL", cat.getAdapter().getItem(0));
        assertEquals("Infection", cat.getAdapter().getItem(1));
        assertTrue(s.adapter.getPosition("tuberculosis") >= 0);

        find(s, "pneumonia");
        assertEquals(3, s.caseAdapter.getCount());
        assertEquals(2, s.imageAdapter.getCount());

        // a case opens on the result list; an image opens on the image results
        View caseRow = s.caseAdapter.getView(2, null, s.list);
        assertEquals("Case No. 1", text(caseRow, R.id.case_no));
        caseRow.performClick();
        Intent i = started(s, OldCaseActivity.class);
        assertEquals("1", i.getStringExtra("case_no"));
        assertEquals(2, i.getIntExtra("position", -1));
        assertEquals(Arrays.asList("1203", "2", "1"), Global.CaseList);
        s.imageAdapter.getView(1, null, s.list2).performClick();
        i = started(s, ImageConferenceViewActivity.class);
        assertEquals(2, i.getIntExtra("sid", 0));
        assertEquals(Arrays.asList(1, 2), Global.SidList);

        // AND of two keywords (done from the keyboard), then OR
        s.keyword1.setText("pneumonia");
        s.keyword2.setText("organizing");
        s.search2.setVisibility(View.GONE);
        // IME_ACTION_DONE on the second keyword field starts the search the way the button does;
        // search2 was hidden just before, as in find().
        s.keyword2.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.until(() -> s.search2.getVisibility() == View.VISIBLE);
        // With both keywords, the cases drop from 3 (pneumonia alone) to 2, and no image matches.
        assertEquals(2, s.caseAdapter.getCount());
        assertEquals(0, s.imageAdapter.getCount());
        // With or2 tapped before the next find(), the three keywords return three cases.
        s.findViewById(R.id.or2).performClick();
        find(s, "thymoma", "emphysema", "embolism");
        assertEquals(3, s.caseAdapter.getCount());

        // a category narrows the search
        s.findViewById(R.id.and1).performClick();
        // The wait makes sure the spinner's selection has set categorySid to "1" before searching.
        cat.setSelection(1);
        Backend.until(() -> "1".equals(s.categorySid));
        // Inside that category, "emboli" gives a single case, case 3, and one image.
        find(s, "emboli");
        assertEquals(1, s.caseAdapter.getCount());
        assertEquals("Case No. 3", text(s.caseAdapter.getView(0, null, s.list), R.id.case_no));
        assertEquals(1, s.imageAdapter.getCount());
    }

    @Test
    public void searchWithoutMatchOrKeyword() {
        SearchMenuActivity s = search();
        // The "No search results." toast checked below belongs to this empty reply.
        find(s, "zzz");
        assertEquals(0, s.caseAdapter.getCount());
        assertEquals(0, s.imageAdapter.getCount());
        assertEquals("No search results.", ShadowToast.getTextOfLatestToast());

        // The missing-keyword toast is checked right after the tap with no wait, and it shows that
        // close1 left keyword1 empty.
        s.findViewById(R.id.close1).performClick();
        s.findViewById(R.id.search).performClick();
        assertEquals("Please enter your search keyword.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of SideMenuActivity and the screens its rows and buttons start. They cover the
 * eight list rows and the shortcut buttons, the lock row that logs out and then opens login, and
 * WebActivity's titles, in-page history and links passed to other apps. They also cover
 * RankingActivity's top three and its check box, which stores a time in the "m2comm" preferences.
 * Most checks look at the intent a click or row produces rather than opening the target screen.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.veltanor.module.Global;
import com.veltanor.module.M2WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/** Side menu and the screens its rows open straight away: web pages and ranking. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * The app's own preference file, read to see the cleared login id and the stored ranking time.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Backend.fresh();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    @Test
    public void rowsAndShortcutsOpenTheirScreens() {
        login("drkim");
        SideMenuActivity menu = sideMenu();
        // While logged in, layout1 is shown, layout2 is hidden and the settings button is visible.
        assertEquals(View.VISIBLE, vis(menu, R.id.layout1));
        assertEquals(View.GONE, vis(menu, R.id.layout2));
        assertEquals(View.VISIBLE, vis(menu, R.id.set));

        ListView list = menu.findViewById(R.id.list);
        // New Cases, COVID-19 Cases, Cases by Disease Category, Archive of Old Cases, Imaging
        // Conference Cases, Winners, Information, Annual Ranking.
        Class<?>[] targets = {NewCaseActivity.class, CovidListActivity.class, SideCategoryMenuActivity.class,
                Archive_Old_Activity.class, ImageConferenceCasesActivity.class, WebActivity.class,
                WebActivity.class, RankingActivity.class};
        // The adapter must hold exactly these eight rows in this order, because targets is indexed
        // by row position.
        assertEquals(8, list.getAdapter().getCount());
        Intent[] started = new Intent[8];
        for (int p = 0; p < 8; p++) {
            started[p] = is(targets[p], row(menu, p));
            // Every row's intent is checked for clear-top, not only its target class.
            assertTrue(clearTop(started[p]));
        }
        // Only the first two rows, new cases and COVID-19 cases, are checked for new=true.
        assertTrue(started[0].getBooleanExtra("new", false));
        assertTrue(started[1].getBooleanExtra("new", false));
        assertEquals("https://cases.example/weekly/mobile/html/winners/index.html", started[5].getStringExtra("url"));
        // The Winners title must match the row's label as the adapter draws it, so the row text
        // and the title extra cannot drift apart.
        assertEquals(text(list.getAdapter().getView(5, null, list)), started[5].getStringExtra("title"));
        // The Information URL ends with the device's ANDROID_ID.
        assertEquals("https://cases.example/weekly/mobile/html/information/index.php?id="
                + Settings.Secure.getString(menu.getContentResolver(), Settings.Secure.ANDROID_ID),
                started[6].getStringExtra("url"));
        assertEquals("Information", started[6].getStringExtra("title"));

        // Clear-top is checked for the favourites, settings and home shortcuts, but not for the
        // information, answers list or login shortcuts.
        is(InformationActivity.class, click(menu, R.id.menu1));
        is(AnswersListActivity.class, click(menu, R.id.menu2));
        assertTrue(clearTop(is(FavorListActivity.class, click(menu, R.id.menu3))));
        assertTrue(clearTop(is(SettingActivity.class, click(menu, R.id.set))));
        assertTrue(clearTop(is(MainActivity.class, click(menu, R.id.home))));
        is(LoginActivity.class, click(menu, R.id.login));
        menu.findViewById(R.id.back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void lockRowLogsOutThenOpensLogin() {
        login("drkim");
        SideMenuActivity menu = sideMenu();
        // While logged in, the lock button shows the logout icon.
        assertEquals(R.drawable.ic_logout, background(menu, R.id.rock));

        // The first press starts nothing. It blanks the stored id and swaps both the layouts and
        // the icon to the logged-out state.
        assertNull(click(menu, R.id.rock));
        assertEquals("", prefs.getString("id", null));
        assertEquals(View.GONE, vis(menu, R.id.layout1));
        assertEquals(View.VISIBLE, vis(menu, R.id.layout2));
        assertEquals(R.drawable.ic_login, background(menu, R.id.rock));

        // Pressed again, now logged out, the same button starts LoginActivity with clear-top.
        assertTrue(clearTop(is(LoginActivity.class, click(menu, R.id.rock))));
    }

    @Test
    public void pushedPageBackOpensMenuWhoseCaseRowsWaitForTheCaseList() {
        // A push opens a page with no title and no home screen behind it, so no case list is loaded.
        Global.newCaseList = new ArrayList<>();
        Intent push = plain(WebActivity.class);
        push.putExtra("url", "https://cases.example/new_weekly/mobile/html/bbs/view.php?sid=3&id=x");
        WebActivity web = open(WebActivity.class, push);
        // The push intent carries no title extra, so the title view is empty.
        assertEquals("", text(web, R.id.title));
        SideMenuActivity menu = open(SideMenuActivity.class, is(SideMenuActivity.class, click(web, R.id.back)));
        assertTrue(web.isFinishing());
        assertEquals(View.GONE, vis(menu, R.id.layout1));
        // With an empty new-case list, the new-case and COVID rows start nothing, while the
        // category row at position 2 still opens its screen.
        assertNull(row(menu, 0));
        assertNull(row(menu, 1));
        is(SideCategoryMenuActivity.class, row(menu, 2));
    }

    @Test
    public void webPagesTitlesHistoryAndLinksForOtherApps() {
        SideMenuActivity menu = sideMenu();
        Intent winners = row(menu, 5);
        WebActivity web = open(WebActivity.class, winners);
        M2WebView view = web.findViewById(R.id.web);
        ShadowWebView page = shadowOf(view);
        assertEquals(winners.getStringExtra("url"), page.getLastLoadedUrl());
        // Robolectric's WebView does not call its client on its own, so onPageFinished is called
        // by hand to apply the title rules.
        page.getWebViewClient().onPageFinished(view, page.getLastLoadedUrl());
        // No title rule matches the winners page: the title from the menu stays.
        assertEquals(winners.getStringExtra("title"), text(web, R.id.title));
        // On the first page, with no history, the back button shows the menu icon.
        assertEquals(R.drawable.btn_menu2, background(web, R.id.back));

        web = open(WebActivity.class, row(menu, 6));
        view = web.findViewById(R.id.web);
        page = shadowOf(view);
        assertTrue(page.getLastLoadedUrl().contains("/information/index.php?id="));
        assertEquals("Information", text(web, R.id.title));

        // A link on the page loads inside (the WebView keeps the history); the title follows the address.
        WebViewClient client = page.getWebViewClient();
        String board = "https://cases.example/weekly/mobile/html/information/board.html";
        // Returning false lets the WebView load the link itself, so it stays inside the page and
        // goes into the history.
        assertFalse(client.shouldOverrideUrlLoading(view, board));
        // The shadow keeps no history of its own, so the two entries are pushed by hand to give
        // canGoBack something to go back to.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory(board);
        client.onPageFinished(view, board);
        assertEquals("Editorial Board", text(web, R.id.title));
        // Once there is history, the back button shows the back icon.
        assertEquals(R.drawable.btn_back, background(web, R.id.back));
        client.onPageFinished(view, "https://cases.example/weekly/mobile/html/information/copyright.html");
        assertEquals("Capyright & Permission", text(web, R.id.title));

        // tel:, sms:, mailto: and .pdf go to other apps.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:0212345678"));
        // next(web) is checked for the intent started by each link: a call for tel: and a send-to
        // for sms:.
        assertEquals(Intent.ACTION_CALL, next(web).getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "sms:0212345678"));
        assertEquals(Intent.ACTION_SENDTO, next(web).getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:office@cases.example"));
        assertEquals("mailto:office@cases.example", next(web).getDataString());
        // The return value for the PDF link is not checked, only that the started intent has the
        // PDF MIME type.
        client.shouldOverrideUrlLoading(view, "https://cases.example/weekly/files/guide.pdf");
        assertEquals("application/pdf", next(web).getType());

        // Back goes back in the page, then, with no history left, opens the menu.
        assertNull(click(web, R.id.back));
        assertEquals(1, page.getGoBackInvocations());
        is(SideMenuActivity.class, click(web, R.id.back));
        assertTrue(web.isFinishing());
    }

    @Test
    public void smsAndMailLinksWithoutTheirAppsDoNothing() {
        // With checkActivities on, an intent that no activity can handle throws
        // ActivityNotFoundException. Nothing handles sms: or mailto: here, so the client must
        // catch that and still report the link as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebActivity web = open(WebActivity.class, row(sideMenu(), 6));
        M2WebView view = web.findViewById(R.id.web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "sms:0212345678"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:office@cases.example"));
        assertNull(next(web));
    }

    @Test
    public void rankingShowsTopThreeAndTheSevenDayBox() {
        Intent intent = is(RankingActivity.class, row(sideMenu(), 7));
        RankingActivity ranking = open(RankingActivity.class, intent);
        // Third place starts as "-" and changes only once the ranking data has arrived.
        Backend.until(() -> !text(ranking, R.id.rank3_1).equals("-"));
        int[] ids = {R.id.rank1_1, R.id.rank1_2, R.id.rank1_3, R.id.rank2_1, R.id.rank2_2, R.id.rank2_3,
                R.id.rank3_1, R.id.rank3_2, R.id.rank3_3};
        // Points summed from the graded answers; an empty middle name leaves two spaces.
        String[] shown = {"300", "John A Smith", "United States", "250", "Minho  Kim", "Korea",
                "100", "Hana  Lee", "Korea"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(ranking, ids[i]));
        }

        // Back with the box ticked and unticked again stores nothing.
        ranking.findViewById(R.id.checkbox).performClick();
        ranking.findViewById(R.id.checkbox).performClick();
        assertEquals(R.drawable.check_off, image(ranking, R.id.checkbox));
        // The back key is handled, returning true, and closes the screen. Because the box ended
        // unticked, rankingTime is never written.
        assertTrue(ranking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(ranking.isFinishing());
        assertFalse(prefs.contains("rankingTime"));

        RankingActivity again = open(RankingActivity.class, intent);
        again.findViewById(R.id.checkbox).performClick();
        assertEquals(R.drawable.check_on, image(again, R.id.checkbox));
        // With the box ticked, close stores a time about seven days from now. week is 7 × 24 × 60
        // × 60 × 1000 = 604,800,000 ms, and the check allows 60,000 ms, one minute, either side of
        // before + week.
        long before = System.currentTimeMillis();
        again.findViewById(R.id.close).performClick();
        assertTrue(again.isFinishing());
        long week = 7L * 24 * 60 * 60 * 1000, stored = prefs.getLong("rankingTime", 0);
        assertTrue(stored - before >= week - 60000 && stored - before <= week + 60000);
    }
}

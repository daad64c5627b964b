/*
 * Exercises the launch banners against the stub backend's banners.json. Its show field makes the
 * launcher start either the video banner (BannerActivity) or the image banner (Banner2Activity).
 * The tests check downloading, playback from the saved copy, error toasts, pages, dots, links and
 * closing. Some tests rewrite banners.json or delete served files before launching, and
 * Backend.fresh in setUp restores them. Native graphics mode is set so that shown() only passes
 * when an image file was really decoded into a bitmap.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.veltanor.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The launch banners that IntroActivity opens over the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: a missing cache file gives no bitmap
public class BannerTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    /** The banner screen the launcher opens (it starts MainActivity first, then the banner). */
    private static Intent launchBanner() {
        return launch().getNextStartedActivity();
    }

    private static boolean playing(BannerActivity banner, String name) {
        ShadowVideoView video = shadowOf((VideoView) banner.findViewById(R.id.video));
        // Counts as playing only when the video view has been started and its path ends in the
        // app's banner folder with that name, so a stream straight from the server would not
        // match.
        return video.getCurrentVideoState() == ShadowVideoView.START && video.getVideoPath().endsWith("/banner/" + name);
    }

    @Test
    public void videoBannerDownloadsPlaysAndSkips() throws Exception {
        // Turning show from image to video in the shipped banners.json makes the launcher pick the
        // video banner.
        Backend.write("banners.json", Backend.read("banners.json").replace("\"show\":\"image\"", "\"show\":\"video\""));
        Intent intent = launchBanner();
        is(BannerActivity.class, intent);
        assertEquals("intro.mp4", intent.getStringExtra("url"));

        BannerActivity banner = open(BannerActivity.class, intent);
        View skip = banner.findViewById(R.id.skip);
        Backend.until(() -> playing(banner, "intro.mp4"));
        File saved = new File(banner.getApplicationInfo().dataDir, "banner/intro.mp4");
        // The copy saved under the app's data folder must equal the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "files/banner/intro.mp4").toPath()),
                Files.readAllBytes(saved.toPath()));
        // Skip starts hidden while a download succeeds; the next until runs delayed messages until
        // it appears.
        assertEquals(View.GONE, skip.getVisibility());

        Backend.until(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void videoBannerPlaysItsCopyLaterAndReportsAMissingFile() throws Exception {
        // A hand-built intent with an empty link, so the banner can be opened without the
        // launcher.
        Intent intent = new Intent().putExtra("url", "intro.mp4").putExtra("link", "");
        BannerActivity first = open(BannerActivity.class, intent);
        Backend.until(() -> playing(first, "intro.mp4"));

        // Downloaded once: the next start plays the saved copy though the server lost the file.
        assertTrue(new File(StubServer.dataDir(), "files/banner/intro.mp4").delete());
        BannerActivity second = open(BannerActivity.class, intent);
        Backend.until(() -> playing(second, "intro.mp4"));
        // No toast appears even though the server copy is gone, because the saved file is played.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        intent.putExtra("url", "gone.mp4");
        open(BannerActivity.class, intent);
        Backend.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // A file that is neither saved nor served ends in this toast text.
        assertEquals("Can not find Abstract.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoBannerThatFailsToLoadCanBeSkipped() {
        BannerActivity banner = open(BannerActivity.class, new Intent().putExtra("url", "gone.mp4").putExtra("link", ""));
        Backend.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // Once loading has failed, skip is already visible and closes the screen.
        assertEquals(View.VISIBLE, banner.findViewById(R.id.skip).getVisibility());
        banner.findViewById(R.id.skip).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void imageBannerShowsPagesDotsLinksAndCloses() {
        Intent intent = launchBanner();
        is(Banner2Activity.class, intent);
        Banner2Activity banner = open(Banner2Activity.class, intent);
        ViewPager pager = banner.findViewById(R.id.pager);
        LinearLayout rolling = banner.findViewById(R.id.rolling);
        // The shipped banners.json has two image entries, hence two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Page images load asynchronously; the wait ends when both pager children hold a decoded
        // bitmap.
        Backend.until(() -> pager.getChildCount() == 2 && shown(pager.getChildAt(0)) && shown(pager.getChildAt(1)));

        Set<String> links = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // Each page click fires an ACTION_VIEW intent with its entry's link. A set is compared
            // because the pager's child order need not match the page order.
            pager.getChildAt(i).performClick();
            Intent view = next(banner);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            links.add(view.getDataString());
        }
        assertEquals(new HashSet<>(Arrays.asList("https://society.example/", "https://cases.example/")), links);
        // The images are stored in the files folder under their userfile3 names.
        assertTrue(new File(banner.getFilesDir(), "launch1.png").isFile());
        assertTrue(new File(banner.getFilesDir(), "launch2.png").isFile());

        // One dot (plus a spacer) per page; the dot of the page shown is on.
        assertEquals(4, rolling.getChildCount());
        assertEquals(R.drawable.ic_dot_on, dot(rolling, 0));
        // Children alternate dot and spacer, so child 2 is page 1's dot, and clicking it moves the
        // pager there.
        rolling.getChildAt(2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.ic_dot, dot(rolling, 0));
        assertEquals(R.drawable.ic_dot_on, dot(rolling, 1));

        banner.findViewById(R.id.close).performClick();
        assertTrue(banner.isFinishing());
    }

    private static boolean shown(View page) {
        Drawable d = ((ImageView) page).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static int dot(LinearLayout rolling, int page) {
        // Dots sit at even child indexes (page times two), spacers at the odd ones.
        return image(rolling.getChildAt(page * 2));
    }

    @Test
    public void imageBannerDropsEntriesWithoutImageAndLinksOnlyRealLinks() throws Exception {
        // Entry 1 has a link but a null image; entry 2 has an image but an empty link.
        Backend.write("banners.json", "{\"show\":\"image\",\"image\":["
                + "{\"sid\":\"1\",\"videofile\":null,\"link\":\"https://society.example/\",\"userfile3\":null},"
                + "{\"sid\":\"2\",\"videofile\":null,\"link\":\"\",\"userfile3\":\"launch2.png\"}]}");
        Banner2Activity banner = open(Banner2Activity.class, launchBanner());
        ViewPager pager = banner.findViewById(R.id.pager);

        // Only the entry with an image becomes a page, giving one page and one dot plus its
        // spacer.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) banner.findViewById(R.id.rolling)).getChildCount());
        Backend.until(() -> pager.getChildCount() == 1 && shown(pager.getChildAt(0)));
        // An empty link leaves the page without a click listener.
        assertFalse(pager.getChildAt(0).hasOnClickListeners());
    }

    @Test
    public void imageBannerKeepsThePagesBeforeAnIncompleteEntryAndOneWithoutLink() throws Exception {
        // Entry 1 has an image but no link key; entry 2 has a link but no userfile3 key at all.
        Backend.write("banners.json", "{\"show\":\"image\",\"image\":["
                + "{\"sid\":\"1\",\"videofile\":null,\"userfile3\":\"launch1.png\"},"
                + "{\"sid\":\"2\",\"videofile\":null,\"link\":\"https://cases.example/\"}]}");
        Banner2Activity banner = open(Banner2Activity.class, launchBanner());
        ViewPager pager = banner.findViewById(R.id.pager);

        // Only entry 1's page is kept, and lacking a link it gets no click listener.
        assertEquals(1, pager.getAdapter().getCount());
        Backend.until(() -> pager.getChildCount() == 1 && shown(pager.getChildAt(0)));
        assertFalse(pager.getChildAt(0).hasOnClickListeners());
    }
}

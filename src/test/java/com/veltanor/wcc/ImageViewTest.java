/*
 * Drives the figure viewer against the test backend. The main test opens it from a new case's
 * figure list, pages through the figures, adjusts brightness and contrast, and saves the figure on
 * screen to external storage. The colour matrix is read out of the displayed drawable by
 * reflection, so each adjustment can be checked as numbers. The other two tests give the viewer a
 * one-entry list by hand and check what the save reports: a failure message for a figure the
 * backend lacks, and no dialog at all when the screen is left before the save ends.
 */
package com.veltanor.wcc;

import static com.veltanor.wcc.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.veltanor.module.Global;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Image viewer (ImageViewActivity), from a figure of a new case. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewTest {

    @Before
    public void setUp() {
        Backend.fresh();
    }

    /** The colour matrix on the picture (Glide 3's drawable keeps its paint in its state). */
    static float[] filter(Drawable d) throws Exception {
        // getDeclaredField looks only at the drawable's own class, so a class that does not itself
        // declare state throws NoSuchFieldException. A paint with no filter ends in a
        // NullPointerException, and any other filter type ends in a ClassCastException.
        Field state = d.getClass().getDeclaredField("state");
        state.setAccessible(true);
        Object s = state.get(d);
        Field paint = s.getClass().getDeclaredField("paint");
        paint.setAccessible(true);
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) ((Paint) paint.get(s)).getColorFilter()).getColorMatrix(m);
        // The 20 entries run row by row, 4 rows of 5. Index 0 is the red scale and index 4 is the
        // red offset, the two values the test reads.
        return m.getArray();
    }

    @Test
    public void viewerPagesAdjustsAndSavesFigureOnScreen() throws Exception {
        login("drkim");
        NewCaseActivity c = newCase(fromHome(1));
        // Tapping the second figure (index 1) opens the viewer on page 2 of 3.
        c.imageCaseAdapter.getView(1, null, c.list).findViewById(R.id.image).performClick();
        ImageViewActivity a = open(ImageViewActivity.class, next(c));

        assertEquals("CT, axial  2/3", text(a.info));
        assertEquals(View.VISIBLE, a.left.getVisibility());
        assertEquals(View.VISIBLE, a.right.getVisibility());
        a.left.performClick();
        assertEquals("Chest radiograph  1/3", text(a.info));
        assertEquals(View.INVISIBLE, a.left.getVisibility());
        a.right.performClick();
        a.right.performClick();
        // The third figure's legend is empty, so only the spaced counter is left. At either end
        // the arrow toward it turns INVISIBLE and keeps its space.
        assertEquals("  3/3", text(a.info));
        assertEquals(View.INVISIBLE, a.right.getVisibility());
        assertEquals(View.VISIBLE, a.left.getVisibility());

        // The matrix sits on the loaded drawable, so the seek bars are moved only once the picture
        // is in.
        Backend.until(() -> a.imageView.getDrawable() != null);
        a.btn.performClick();
        assertEquals(View.VISIBLE, a.layout1.getVisibility());
        a.mSeekBri.setProgress(200);
        assertEquals(72f, filter(a.imageView.getDrawable())[4], 0.01f);
        // Contrast 150 sets the scale to 1.5 and also multiplies the brightness offset already
        // there: 72 × 1.5 = 108, less 63.75, gives 44.25.
        a.mSeekCon.setProgress(150);
        float[] m = filter(a.imageView.getDrawable());
        assertEquals(1.5f, m[0], 0.01f);
        assertEquals(72f * 1.5f - 63.75f, m[4], 0.01f);

        // The viewer is now on the third page, so only 1207_3.png may be written, not 1207_2.png,
        // the page it was opened on.
        File saved = new File(Environment.getExternalStorageDirectory(), "WCC/1207_3.png");
        a.findViewById(R.id.download).performClick();
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The download is complete. You can check it in the gallery.", dialogMessage());
        assertTrue(saved.length() > 0);
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "WCC/1207_2.png").exists());
    }

    @Test
    public void figureMissingOnTheServerIsNotSavedAndTheFailureShown() {
        // The case screens fill these static lists before they open the viewer, so here they are
        // refilled by hand with one figure that the backend has no file for.
        Global.ImageList.clear();
        Global.ImageLegendList.clear();
        Global.ImageList.add("1207_9.png");
        Global.ImageLegendList.add("");
        ImageViewActivity a = open(ImageViewActivity.class, plain(ImageViewActivity.class).putExtra("image", "1207_9.png"));
        a.download.performClick();
        Backend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The download failed.", dialogMessage());
        // A failed save must leave no partial file behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "WCC/1207_9.png").exists());
    }

    @Test
    public void downloadEndingAfterBackShowsNoDialog() throws Exception {
        Global.ImageList.clear();
        Global.ImageLegendList.clear();
        Global.ImageList.add("1207_1.png");
        Global.ImageLegendList.add("");
        ImageViewActivity a = open(ImageViewActivity.class, plain(ImageViewActivity.class).putExtra("image", "1207_1.png"));
        File saved = new File(Environment.getExternalStorageDirectory(), "WCC/1207_1.png");
        a.download.performClick();
        // Back is tapped while the save is still running.
        a.findViewById(R.id.back).performClick();
        Backend.until(() -> saved.length() > 0);
        // The pause and the main-looper idle let any result the finished save posts to the main
        // thread run before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

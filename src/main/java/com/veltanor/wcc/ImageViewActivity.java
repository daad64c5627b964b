/*
 * Shows one image from the shared Global.ImageList in a zoomable view, with left and right arrows
 * that step through the list and a caption built from the legend at the same index. Two seek bars
 * build a brightness matrix and a contrast matrix, and each change rebuilds the combined filter
 * from both, so moving one bar keeps the other's effect. A download button starts an AsyncTask
 * that fetches the current image again, writes it as PNG under the WCC folder on external storage
 * and reports the outcome through a handler that shows a dialog. The list and legends must be
 * filled, and the intent must carry an in-range position, before this screen starts.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.module.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;

public class ImageViewActivity extends Activity {
    /**
     * Scratch matrix that both seek bar listeners write into before copying the result to cmBri or
     * cmCon; it holds no lasting state of its own.
     */
    ColorMatrix cmFiltered;
    /**
     * Brightness part of the filter. It starts as the identity, so contrast alone applies until
     * the brightness bar moves.
     */
    ColorMatrix cmBri;
    SeekBar mSeekBri;

    ColorMatrix cmCon;
    SeekBar mSeekCon;

    ImageView left;
    ImageView right;

    LinearLayout download;
    LinearLayout btn;
    LinearLayout layout1;
    LinearLayout layout2;
    /**
     * Flipped by the btn click: true means the last click showed layout1 and hid layout2.
     */
    boolean check=false;
    /**
     * File name of the image on screen, relative to Global.FILES_URL. The arrows update it so that
     * the download saves the image being shown.
     */
    String imageurl;
    /**
     * Bounds of the brightness offset; the bar's progress of 0 to 255 maps onto VALUE_MIN to
     * VALUE_MAX.
     */
    final int VALUE_MAX=127;
    final int VALUE_MIN=-128;
    final int VALUE_STEP=1;

    /**
     * The contrast bar's progress of 0 to 200 maps onto a value from CTRST_MIN to CTRST_MAX, with
     * CTRST_STEP as the divisor.
     */
    final int CTRST_MAX = 1;
    final int CTRST_MIN = -1;
    final int CTRST_STEP = 200;
    PhotoView imageView;
    TextView info;
    /**
     * Index into both Global.ImageList and Global.ImageLegendList of the image on screen.
     */
    int position=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        imageView = findViewById(R.id.imageView);
        imageView.setMaximumScale(100);
        // Shown first and replaced when the Glide load completes.
        imageView.setImageResource(R.drawable.test);
        ((ImageView) findViewById(R.id.water)).getDrawable().setAlpha(60);
        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        info = (TextView) findViewById(R.id.info);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back only when not at the first image. Exceptions from the Glide call are
                // swallowed, so the caption still updates.
                if (position != 0) {
                    position--;
                    imageurl = Global.ImageList.get(position);
                    try {
                        Glide.with(ImageViewActivity.this)
                                .load(Global.FILES_URL + Global.ImageList.get(position))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    } catch (Exception e) {

                    }
                    info.setText(Global.ImageLegendList.get(position) + "  " + (position + 1) + "/" + Global.ImageList.size());
                }
                // Arrow visibility is refreshed on every click, even when position did not change.
                if (position == 0)
                    left.setVisibility(View.INVISIBLE);
                right.setVisibility(View.VISIBLE);
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only while a later image exists. For example, with 5 images, position 4
                // is the last, and a click there only refreshes the arrows.
                if (position < Global.ImageList.size() - 1) {
                    position++;
                    imageurl = Global.ImageList.get(position);
                    try {
                        Glide.with(ImageViewActivity.this)
                                .load(Global.FILES_URL + Global.ImageList.get(position))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(imageView);
                    } catch (Exception e) {

                    }
                    info.setText(Global.ImageLegendList.get(position) + "  " + (position + 1) + "/" + Global.ImageList.size());
                }
                if (position == Global.ImageList.size() - 1)
                    right.setVisibility(View.INVISIBLE);
                left.setVisibility(View.VISIBLE);
            }
        });
        ((LinearLayout) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout1=(LinearLayout)findViewById(R.id.layout1);
        layout2=(LinearLayout)findViewById(R.id.layout2);

        btn=(LinearLayout)findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps which of the two layouts is visible and changes the button background to
                // match.
                if(check){
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);
                    btn.setBackgroundResource(R.drawable.btn_edito);
                    check=false;
                }else{
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    btn.setBackgroundResource(R.drawable.btn_editc);
                    check=true;
                }
            }
        });

        download=(LinearLayout)findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes sure the WCC folder exists before the task writes into it. mkdirs creates
                // any missing parents, and its result is not checked.
                String path = Environment.getExternalStorageDirectory() + "/WCC";

                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // A new task is made for each click, since an AsyncTask instance can be executed
                // only once.
                new OpenHttpConnection().execute();
            }
        });

        Intent intent = getIntent();
        // image names the file for the first load and position its index. Both should refer to the
        // same list entry, since the arrows work from position.
        imageurl=intent.getStringExtra("image");
        position = intent.getIntExtra("position", 0);
        // Hides the arrow at either end; with a single image both arrows are hidden.
        if (position == 0)
            left.setVisibility(View.INVISIBLE);
        if (position == Global.ImageList.size() - 1)
            right.setVisibility(View.INVISIBLE);
        info.setText(Global.ImageLegendList.get(position) + "  " + (position + 1) + "/" + Global.ImageList.size());
        try {
            Glide.with(this)
                    .load(Global.FILES_URL + imageurl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        } catch (Exception e) {

        }

        cmFiltered = new ColorMatrix();
        cmBri = new ColorMatrix();
        mSeekBri = (SeekBar) findViewById(R.id.seekb_bri);
        // The division binds first: 127 - (-128 / 1) = 255, so progress runs from 0 to 255.
        mSeekBri.setMax(VALUE_MAX - VALUE_MIN / VALUE_STEP);
        // Set before the listener is attached, so no filter is applied until the bar moves. If
        // applied, progress 127 would give an offset of 127 - 128 = -1.
        mSeekBri.setProgress(127);
        mSeekBri.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Shifts progress into an offset added to each RGB channel: progress 0 gives
                    // -128 and 255 gives +127, in 0 to 255 color units.
                    setBrightness(cmFiltered, progress+VALUE_MIN);
                    // Copied out of the shared scratch matrix, because the contrast listener
                    // overwrites cmFiltered.
                    cmBri.set(cmFiltered);

                    // The filter goes on the drawable currently in the view, built fresh from both
                    // stored matrices.
                    imageView.getDrawable().setColorFilter(
                            new ColorMatrixColorFilter(mixedColorMatrix())
                    );
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            }
        );
        cmCon = new ColorMatrix();
        cmCon.reset();//Reset the ColorMatrix to the identity matrix

        mSeekCon = (SeekBar) findViewById(R.id.seekb_con);
        mSeekCon.setMax(200);
        // Progress 100 is the midpoint, which maps to contrast 0, the identity matrix.
        mSeekCon.setProgress(100);//set the progress

        mSeekCon.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps progress to the range -1 to 1 as (progress * 2 - 200) / 200, so 0 gives
                    // -1, 100 gives 0 and 150 gives 0.5.
                    setContrast(cmFiltered, (float)((progress * 2) - (CTRST_MAX * CTRST_STEP)) / (CTRST_MAX * CTRST_STEP));
                    cmCon.set(cmFiltered);

                    imageView.getDrawable().setColorFilter(
                            new ColorMatrixColorFilter(mixedColorMatrix())
                    );
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            }
        );
    }



    /**
     * Brightness applies first and contrast after it, since postConcat places cmCon after the copy
     * of cmBri. The copy leaves both stored matrices unchanged.
     */
    public ColorMatrix mixedColorMatrix() {
        ColorMatrix cm = new ColorMatrix(cmBri);
        cm.postConcat(cmCon);
        return cm;
    }


    /**
     * Keeps each RGB scale at 1 and puts brightness in the offset column of each color row; the
     * alpha row is untouched. ColorMatrix clamps results to 0 to 255.
     */
    public void setBrightness(ColorMatrix cm, int brightness)
    {
        cm.set(new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0 });
    }

    /**
     * Scales each color channel by val + 1 around mid gray: offset = (1 - scale) * 127.5, so 127.5
     * maps to itself. val 0 gives the identity, val 0.5 gives scale 1.5 with offset -63.75, and
     * val -1 gives scale 0, turning every channel into flat gray.
     */
    public void setContrast(ColorMatrix cm, float val)
    {
        val += 1;
        float offset = (-0.5f * val + 0.5f) * 255.0f;
        cm.set(new float[] {
            val, 0.0f, 0.0f, 0.0f, offset,
            0.0f, val, 0.0f, 0.0f, offset,
            0.0f, 0.0f, val, 0.0f, offset,
            0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
    }

    /**
     * Downloads the image named by imageurl and saves it. The bitmap is returned to onPostExecute,
     * which only calls the superclass, so the outcome reaches the user through handle instead.
     */
    public class OpenHttpConnection extends AsyncTask<Object, Void, Bitmap> {

        protected Bitmap doInBackground(Object... objects) {
            // Reads imageurl when the task runs, so the file saved is whatever image is current at
            // that moment.
            String url = Global.FILES_URL + imageurl;
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = new URL(url).openStream();
                // On any failure bitmap stays null; then no file is written and the failure is
                // shown.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Save the image
            File folder = new File(Environment.getExternalStorageDirectory()+"/WCC");
            // imageurl also serves as the file name inside WCC. A name with path parts could point
            // outside the folder, and the canonical check below rejects that case.
            File file = new File(folder, imageurl);

            OutputStream out = null;
            boolean saved = false;
            try {
                if (bitmap == null) {
                    throw new IOException("No image at " + url);
                }
                // Canonical paths resolve .. segments and links. The separator suffix stops a
                // sibling folder such as WCC2 from passing the prefix test. A rejected path raises
                // FileNotFoundException, so saved stays false.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    throw new FileNotFoundException(file.getPath());
                }
                out = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect. saved becomes
                // true only if compress reports success.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // doInBackground is not on the UI thread, so the dialog is requested through the
            // handler: what 2 for a saved file, 1 for a failure.
            Message msg=Message.obtain();
            msg.what=saved ? 2 : 1;
            handle.sendMessage(msg);

            return bitmap;
        }
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }

        /**
         * The handler binds to the thread that creates the task, which is the UI thread in the
         * download click. No dialog is shown once the screen is closing.
         */
        public final Handler handle=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing() || isDestroyed()) return;
                // The message depends on msg.what: 2 reports completion and any other value
                // reports failure. The ok button only closes the dialog.
                new AlertDialog
                        .Builder(ImageViewActivity.this)
                        .setTitle("Weekly Chest Cases")
                        .setMessage(msg.what == 2 ? "The download is complete. You can check it in the gallery." : "The download failed.")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        };
    }
}

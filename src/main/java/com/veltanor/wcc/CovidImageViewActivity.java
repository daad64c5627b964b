/*
 * Shows one picture from the shared Global.ImageList in a zoomable view and steps through the list
 * with left and right arrows. The user can tint it with brightness and contrast bars or save it as
 * a PNG file. position and imageurl are the shared state: the arrows move position, reload the
 * picture from Global.COVID_FILES_URL plus the file name, and set imageurl, which the download
 * task later reads. Brightness and contrast each keep their own ColorMatrix, and the two are
 * combined into one filter on every change. Global.ImageLegendList is read with the same index, so
 * it needs at least as many entries as ImageList.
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
import java.net.URL;

import uk.co.senab.photoview.PhotoView;

public class CovidImageViewActivity extends Activity {
    PhotoView imageView;
    ImageView left, right;
    String imageurl;
    TextView info;
    /**
     * Index into Global.ImageList of the picture on screen; it starts from the "position" extra.
     */
    int position = 0;

    /**
     * Flips on each click of btn, and is true after an odd number of clicks, when layout1 shows
     * and layout2 is gone.
     */
    boolean check = false;
    LinearLayout layout1;
    LinearLayout layout2;

    LinearLayout download;
    LinearLayout btn;
    SeekBar mSeekBri, mSeekCon;
    /**
     * Scratch matrix that both seek bar listeners write into before copying the result into cmBri
     * or cmCon.
     */
    ColorMatrix cmFiltered;
    ColorMatrix cmBri, cmCon;

    /**
     * Brightness offsets run from VALUE_MIN to VALUE_MAX, and the bar's 0..255 progress is shifted
     * by VALUE_MIN to reach them.
     */
    final int VALUE_MAX = 127;
    final int VALUE_MIN = -128;
    final int VALUE_STEP = 1;

    final int CTRST_MAX = 1;
    final int CTRST_MIN = -1;
    /**
     * CTRST_STEP is the contrast bar's maximum progress and also the divisor that scales it to
     * -1..1.
     */
    final int CTRST_STEP = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        imageView = (PhotoView) findViewById(R.id.imageView);
        imageView.setMaximumScale(100);
        imageView.setImageResource(R.drawable.test);

        ImageView water = (ImageView) findViewById(R.id.water);
        water.getDrawable().setAlpha(60);

        left = (ImageView) findViewById(R.id.left);
        right = (ImageView) findViewById(R.id.right);
        info = (TextView) findViewById(R.id.info);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first picture nothing changes, and the left arrow stays hidden.
                if (position != 0) {
                    position--;
                    imageurl = Global.ImageList.get(position);
                    try {
                        Glide.with(CovidImageViewActivity.this)
                                .load(Global.COVID_FILES_URL + Global.ImageList.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                    } catch (Exception e) {

                    }
                    // Example: index 2 of 5 pictures shows the legend followed by "3/5".
                    info.setText(Global.ImageLegendList.get(position) + "  " + (position + 1) + "/" + Global.ImageList.size());
                }
                if (position == 0) {
                    left.setVisibility(View.INVISIBLE);
                }
                right.setVisibility(View.VISIBLE);
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last index is size - 1. Once it is reached the right arrow hides, and
                // further clicks only show the left arrow again.
                if (position < Global.ImageList.size() - 1) {
                    position++;
                    imageurl = Global.ImageList.get(position);
                    try {
                        Glide.with(CovidImageViewActivity.this)
                                .load(Global.COVID_FILES_URL + Global.ImageList.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                    } catch (Exception e) {

                    }
                    info.setText(Global.ImageLegendList.get(position) + "  " + (position + 1) + "/" + Global.ImageList.size());
                }
                if (position == Global.ImageList.size() - 1) {
                    right.setVisibility(View.INVISIBLE);
                }
                left.setVisibility(View.VISIBLE);
            }
        });

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);

        btn = (LinearLayout) findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (check) {
                    layout1.setVisibility(View.GONE);
                    layout2.setVisibility(View.VISIBLE);
                    btn.setBackgroundResource(R.drawable.btn_edito);
                    check = false;
                } else {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.GONE);
                    btn.setBackgroundResource(R.drawable.btn_editc);
                    check = true;
                }
            }
        });

        download = (LinearLayout) findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same folder the download task writes into; it must exist before the task opens a
                // file there.
                String root = Environment.getExternalStorageDirectory() + "/WCC";
                File file = new File(root);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The task saves imageurl, the image on screen: left and right keep it in step.
                new OpenHttpConnection().execute();
            }
        });


        Intent myIntent = getIntent();
        imageurl = myIntent.getStringExtra("image");
        // The "position" extra defaults to 0 and must be a valid index into both Global lists,
        // since the legend lookup below reads it directly.
        position = myIntent.getIntExtra("position", 0);

        if (position == 0) {
            left.setVisibility(View.INVISIBLE);
        }
        // With a single picture, position 0 is also the last index, so both arrows start hidden.
        if (position == Global.ImageList.size() - 1) {
            right.setVisibility(View.INVISIBLE);
        }
        info.setText(Global.ImageLegendList.get(position) + "  " + (position + 1) + "/" + Global.ImageList.size());

        try {
            // The first picture comes from the "image" extra, while the arrows index
            // Global.ImageList from the "position" extra. DiskCacheStrategy.SOURCE caches the
            // original downloaded data.
            Glide.with(this)
                    .load(Global.COVID_FILES_URL + imageurl).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        } catch (Exception e) {

        }

        cmFiltered = new ColorMatrix();
        cmBri = new ColorMatrix();
        mSeekBri = (SeekBar) findViewById(R.id.seekb_bri);
        // Progress 0..255 maps to value + VALUE_MIN, so 0 gives -128 and 255 gives 127. The
        // starting progress of 127 gives -1.
        mSeekBri.setMax(VALUE_MAX - VALUE_MIN);
        mSeekBri.setProgress(VALUE_MAX);
        // The listener is attached after setProgress, so the starting progress applies no filter;
        // the first filter comes with the first move.
        mSeekBri.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar v, int value,
                                          boolean fromUser) {
                // The new brightness passes through cmFiltered into cmBri. cmCon keeps the last
                // contrast, so both effects stay combined.
                setBrightness(cmFiltered, value + VALUE_MIN);
                cmBri.set(cmFiltered);
                // Until the picture has loaded there is no drawable to filter yet.
                if (imageView.getDrawable() != null) imageView.getDrawable().setColorFilter(
                        new ColorMatrixColorFilter(mixedColorMatrix()));
            }
        });
        cmCon = new ColorMatrix();
        cmCon.reset();
        mSeekCon = (SeekBar) findViewById(R.id.seekb_con);
        // Progress runs 0..200 and starts at 100, which scales to contrast 0, the identity matrix.
        mSeekCon.setMax(CTRST_STEP);
        mSeekCon.setProgress(CTRST_STEP / 2);
        mSeekCon.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            public void onStartTrackingTouch(SeekBar arg0) {
            }

            public void onProgressChanged(SeekBar v, int value,
                                          boolean fromUser) {
                // Example: progress 150 gives 300 - 200 = 100, and 100 / 200 = 0.5. Progress 0
                // gives -1 and 200 gives 1.
                int valueScaled = (value * 2) - CTRST_STEP;
                float fv = 0;
                fv = ((float) valueScaled) / CTRST_STEP;
                setContrast(cmFiltered, fv);
                cmCon.set(cmFiltered);
                if (imageView.getDrawable() != null) imageView.getDrawable().setColorFilter(
                        new ColorMatrixColorFilter(mixedColorMatrix()));
            }
        });
    }

    /**
     * Copies cmBri and post-concatenates cmCon, so each pixel gets brightness first and contrast
     * second. Neither stored matrix is changed.
     */
    public ColorMatrix mixedColorMatrix() {
        ColorMatrix ret = new ColorMatrix(cmBri);
        ret.postConcat(cmCon);
        return ret;
    }

    /**
     * Writes a 4x5 matrix that keeps each channel and adds brightness to red, green and blue in
     * 0..255 units, leaving alpha as it is.
     */
    public void setBrightness(ColorMatrix cm, int brightness) {
        cm.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0,
                0, 1, 0, brightness, 0, 0, 0, 1, 0});
    }

    /**
     * c = contrast + 1 scales each color channel and o = (0.5 - 0.5c) * 255 re-centres it, giving
     * c * (x - 127.5) + 127.5, so mid grey stays fixed. Example: contrast 0.5 gives c 1.5 and o
     * -63.75, and contrast -1 gives c 0 and o 127.5, a flat grey. Alpha is kept.
     */
    public void setContrast(ColorMatrix cm, float contrast) {

        float c = contrast + 1;
        float o = (-0.5f * c + 0.5f) * 255;

        cm.set(new float[]{c, 0, 0, 0, o, 0, c, 0, 0, o, 0, 0, c, 0, o, 0, 0,
                0, 1, 0});
    }

    /**
     * Downloads the picture named by imageurl on a background thread, saves it as a PNG under the
     * WCC folder, and reports the outcome through its own Handler.
     */
    public class OpenHttpConnection extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... params) {

            // imageurl is read here on the worker thread, not when the task is created.
            String bitmapURL = Global.COVID_FILES_URL + imageurl;
            Bitmap bitmap = null;
            try {
                URL url = new URL(bitmapURL);
                InputStream in = url.openStream();
                // Any exception while opening or decoding leaves bitmap null. decodeStream also
                // returns null for data it cannot decode, and either case skips the write below.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            File dir = new File(Environment.getExternalStorageDirectory() + "/WCC");
            // If imageurl names a subfolder that does not exist, FileOutputStream throws
            // FileNotFoundException, which is caught and reported as a failure.
            File file = new File(dir, imageurl);
            boolean saved = false;
            try {
                // Writes only a picture that was fetched and decoded, and only when the resolved
                // path lies strictly inside the WCC folder. A name whose canonical path leaves that
                // folder is not written.
                if (bitmap != null && file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the encoder ignores the quality argument of 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    saved = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The message is sent whether or not the download and save succeeded: what 2 when the
            // file was saved, 3 when not.
            Message msg = Message.obtain();
            msg.what = saved ? 2 : 3;
            handle.sendMessage(msg);

            // The returned bitmap reaches onPostExecute, which only calls super; the dialog comes
            // from the Handler message instead.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }

        /**
         * The task is created from a click on the UI thread, so this Handler binds to the main
         * looper and the dialog appears there. msg.what picks the message.
         */
        public final Handler handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CovidImageViewActivity.this);
                builder.setTitle("Weekly Chest Cases");
                builder.setMessage(msg.what == 2 ? "The download is complete. You can check it in the gallery." : "The download failed.");
                // The "ok" listener is empty; pressing the button just dismisses the dialog, as
                // AlertDialog buttons do by default.
                builder.setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.show();
            }
        };
    }
}

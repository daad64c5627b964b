/*
 * Shows a swipeable set of banner images from a JSON array passed in the "json" extra, with a row
 * of dot indicators and a close button. onCreate turns each usable entry into a pagerInfo, adds it
 * to PagerAdapterClass, and adds a matching dot plus spacer to the rolling row. When the pager
 * asks for a page, the adapter decodes the image from the app files directory. If no file is
 * there, it hands the entry to an OpenHttpConnection task, which fetches the image from
 * Global.BANNER_URL, saves it under the same name and posts the bitmap back through a Handler to
 * that page's ImageView.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltanor.module.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banner2Activity  extends Activity {

    private ViewPager mPager;
    LinearLayout close;
    PagerAdapterClass mPagerAdapter;
    LinearLayout rolling;
    SharedPreferences prefs;
    Thread mThread;
    String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner2);
        // Passing 0 turns off the window's open and close animations for this screen.
        getWindow().setWindowAnimations(0);

        rolling = (LinearLayout) findViewById(R.id.rolling);

        close = (LinearLayout) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);
        // Up to ten pages on each side of the current one stay alive, so swiping back does not
        // reinflate a page or start another download while an image is still being fetched.
        mPager.setOffscreenPageLimit(10);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Worked example: with three pages the row holds dot, spacer, dot, spacer, dot,
            // spacer, so selecting page 2 lights child 4.
            @Override
            public void onPageSelected(int position) {
                // Dot indicators alternate with spacer layouts, so step by two
                for(int i=0;rolling.getChildCount()>i; i+=2){
                    ((ImageView)rolling.getChildAt(i)).setImageResource(R.drawable.ic_dot);
                }
                ((ImageView)rolling.getChildAt(position*2)).setImageResource(R.drawable.ic_dot_on);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerAdapter  = new PagerAdapterClass(this);
        mPager.setAdapter(mPagerAdapter);

        json = getIntent().getStringExtra("json");

        Log.d("appdev", "json : "+json);

        try {
            JSONArray array = new JSONArray(json);

            for(int i=0; array.length()>i; i++){
                // A missing key throws JSONException, which jumps to the catch and drops this
                // entry and all later ones; the pager is told of the entries added before it.
                if(array.getJSONObject(i).getString("sid") != null) {
                    // An entry whose "userfile3" holds the text "null" gets neither a page nor a
                    // dot.
                    if(!array.getJSONObject(i).getString("userfile3").equals("null")) {
                        pagerInfo pi = new pagerInfo();
                        pi.set(array.getJSONObject(i));
                        mPagerAdapter.add(pi);

                        LinearLayout ll = new LinearLayout(getApplicationContext());
                        ll.setPadding(0, 0, 0, 0);

                        ImageView iv = new ImageView(getApplicationContext());
                        if(i==0){
                            iv.setImageResource(R.drawable.ic_dot_on);
                        } else {
                            iv.setImageResource(R.drawable.ic_dot);
                        }
                        // Tapping a dot moves the pager to the page whose number equals the dot's
                        // id, and the id is set here to the JSON index.
                        iv.setId(i);
                        iv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                mPager.setCurrentItem(v.getId());
                            }
                        });
                        rolling.addView(iv);
                        rolling.addView(ll);
                        // Layout params only exist once the view has been added, so the 30-pixel
                        // height can only be set after addView; the width keeps the container's
                        // default.
                        iv.getLayoutParams().height = 30;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Items were added after setAdapter, so the pager must be told before it will create pages
        // for them.
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Checks whether file lies under dir once both are made canonical, so ".." steps are resolved
     * before comparing. Adding the separator stops a sibling such as /data/files2/a.png from
     * matching dir /data/files. Example: dir /data/files and name ../x.png resolve to /data/x.png,
     * which does not start with /data/files/, so the result is false. Any IOException also gives
     * false.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Serves one inflated page for each pagerInfo in mItems, in the order added; add does not
     * notify the pager by itself.
     */
    private class PagerAdapterClass extends PagerAdapter {
        Context context;
        ArrayList<pagerInfo> mItems = new ArrayList<pagerInfo>();

        String fileDir;


        public PagerAdapterClass(Context c){
            context = c;
            fileDir= context.getFilesDir().getPath() + "/";
        }

        public void add(pagerInfo pi)
        {
            mItems.add(pi);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * Builds the page for position and shows the cached file if it decodes. Otherwise it
         * leaves the ImageView blank and starts a download that fills it in later. The page is
         * inserted into the pager and returned as the key object for this position.
         */
        @Override
        public Object instantiateItem(View pager, int position) {
            LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.inflate_one,null);
            final pagerInfo vi = mItems.get(position);


            Log.d("appdev", "imgURL : "+vi.imgURL);
            if(vi != null)
            {
                ImageView iv = (ImageView)v.findViewById(R.id.image);
                // decodeFile yields null when the file is missing or is not an image, and either
                // case falls through to the download.
                Bitmap myBitmap = BitmapFactory.decodeFile(fileDir + vi.imgURL);

                if(myBitmap!=null){
                    iv.setImageBitmap(myBitmap);
                } else {
                    vi.imageview = iv;
                    OpenHttpConnection task = new OpenHttpConnection();
                    // The arguments are positional: the entry, the directory to save into, and the
                    // file name inside it.
                    task.execute(vi, fileDir, vi.imgURL);

                }

                // An empty link from optString fails this length test, so such a banner gets no
                // tap action.
                if(vi.linkURL.length()>3) {
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(vi.linkURL));
                            startActivity(i);
                        }
                    });
                }
            }

            ((ViewPager) pager).addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * One banner entry. set copies "userfile3", "link" and "sid" in that order. A missing "link"
     * reads as "", which counts as no link. If "userfile3" is missing, the fields after it stay
     * null, because the exception is caught after the earlier assignments.
     */
    public class pagerInfo implements Serializable{
        public String imgURL;
        public String linkURL;
        public String sortNum;
        /**
         * Holds the downloaded bitmap, or null after a failed fetch, until the handler applies it.
         */
        public Bitmap bm;
        /**
         * Set by instantiateItem just before a download, so the handler knows which page to
         * update.
         */
        public ImageView imageview;

        public void set(JSONObject j)
        {
            if(j!=null) {
                try {
                    this.imgURL = j.getString("userfile3");
                    this.linkURL = j.optString("link");
                    this.sortNum = j.getString("sid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }





    /**
     * Downloads one banner image off the main thread, saves it as a PNG in the files directory,
     * and passes the result to the UI thread through handle.
     */
    public class OpenHttpConnection extends AsyncTask<Object, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap bm = null;
            InputStream in = null;

            pagerInfo vi = (pagerInfo) params[0];
            String url = Global.BANNER_URL + vi.imgURL;

            try {
                URL reqURL = new URL(url);
                in = reqURL.openStream();
                // decodeStream returns null for a body that is not an image, and a thrown error
                // also leaves bm null, which skips the save below.
                bm = BitmapFactory.decodeStream(in);
                in.close();


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            File file = new File((String)params[1], (String)params[2]);
            // A file is written only for a decoded bitmap whose name stays inside the files
            // directory. PNG is lossless, so the quality value of 100 has no effect.
            if (bm != null && isInsideDir((String)params[1], file)) {
                try {
                    OutputStream outStream = null;
                    outStream = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The message is sent even when bm is null, so the page is set to an empty image
            // rather than left waiting.
            vi.bm = bm;
            Message msg = Message.obtain();
            msg.obj = vi;
            msg.what = 2;
            handle.sendMessage(msg);


            return bm;
        }

        /**
         * The task is built in instantiateItem on the main thread, so this Handler is bound to the
         * main looper and may change the ImageView.
         */
        public final Handler handle = new Handler(){
            @Override
            public void handleMessage(Message msg){
                pagerInfo vi = (pagerInfo)msg.obj;
                vi.imageview.setImageBitmap(vi.bm);
            }
        };

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
        }
    }


}

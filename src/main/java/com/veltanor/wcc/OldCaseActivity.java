/*
 * Shows one case: a worker thread posts the case number and stored user id to the case-info
 * endpoint, and the main-thread Handler handle parses the JSON reply into the header text views,
 * the image and comment list adapters and a CaseClass kept in Case. The same Handler applies
 * favorite-toggle replies and each step of the sliding quick menu's padding, so the worker threads
 * started here reach views only through its message codes 1, 2 and 3. The previous/next buttons
 * either walk an index in a shared case list or step the case number arithmetically, then refetch
 * along the same path. A separately downloaded banner list rotates in an ImageView on a timer that
 * onDestroy cancels. The case-detail quick buttons hand the loaded Case to OldCaseSubActivity and
 * do nothing until a reply has set it.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.data.MainBannerDTO;
import com.veltanor.module.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tap on this screen goes through onClick, keyed by view id. The activity is the listener
 * for the quick buttons, the arrow, back and favorite, and for pre1/next1 only while a
 * neighbouring case exists.
 */
public class OldCaseActivity extends Activity implements OnClickListener {

    TextView case_no, chief, age, sex, name, institution, category, group_info;
    ScrollView scroll;
    ListView list, comment;
    SharedPreferences prefs;
    ImageCaseAdapter imageCaseAdapter;
    CommentAdapter commentAdapter;
    /**
     * Stays null until the first case reply has been handled. It is then replaced on every later
     * reply, so the quick buttons always forward the most recently loaded case.
     */
    CaseClass Case;
    LinearLayout quick, quick1, quick2, quick3, quick4, quick5, quick31, arrow, favor, quicklayout, pre1, pre2, next1, next2, back;
    TextView quick41, next, pre;
    /**
     * Image-list positions whose loaded image height has already been added to totalHeight. It is
     * cleared for each new case so every image is counted once per case.
     */
    ArrayList<Integer> check;
    /**
     * True while the quick menu is slid open. It decides which direction the next arrow tap
     * animates.
     */
    boolean ischeck = false;
    ArrayList<String> case_list;
    String case_id;
    /**
     * Index of the current case in case_list, used only in list mode (neither archive nor new). A
     * value of -1 disables list navigation entirely.
     */
    int case_pos = 0;
    /**
     * Shared scratch sum. The comment-list measurement uses it first and then zeroes it, and the
     * image adapter's load callback then accumulates the image-list height into it.
     */
    int totalHeight = 0;
    /**
     * False while a slide animation thread is running. Arrow taps during that time are ignored, so
     * two animations never feed padding at once.
     */
    boolean isAnim = true;
    /**
     * Replaced in onCreate by the display density. It converts dp-like step counts into pixels for
     * the menu slide and the per-image height allowance.
     */
    float scale = (float) 3.0;
    boolean newYN;
    boolean archive;
    private Handler handler;
    private Runnable runnable;
    /**
     * Milliseconds between banner rotations. The banner reply overwrites it with its rolling_time
     * in seconds times 1000.
     */
    int delayTime = 2500;
    ArrayList<MainBannerDTO> mBannerArr;
    /**
     * Index into mBannerArr of the banner currently shown. The banner click handler uses it to
     * choose the link to open.
     */
    int mBannerCursor = 0;
    private ImageView guerbet;

    String groupinfo;
    /**
     * Created during field initialisation on the main thread, so its messages run on the UI
     * thread. what 1 carries a case JSON body, what 2 a favorite reply string, and what 3 a left
     * padding in pixels.
     */
    final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // If the body is not valid JSON or lacks resultList, the outer catch is
                    // reached before anything is cleared, so the adapters keep showing the
                    // previous case.
                    JSONObject jobj = new JSONObject((String) msg.obj);
                    JSONArray jlist = jobj.getJSONArray("resultList");

                    // Both lists are emptied first so a new case replaces the old rows instead of
                    // appending to them.
                    imageCaseAdapter.delete();
                    commentAdapter.delete();
                    scroll.scrollTo(0, 0);
                    check.clear();

                    // Every entry of resultList adds its images and comments to the adapters, but
                    // the text views, Case and the favorite icon end up describing the last entry.
                    for (int i = 0; i < jlist.length(); i++) {
                        JSONArray jfile = jlist.getJSONObject(i).getJSONArray("file");

                        ArrayList<String> ImageList = new ArrayList<String>();
                        ArrayList<String> LegendList = new ArrayList<String>();

                        // A file object missing filename or legend is logged, and the loop
                        // continues with the next file.
                        for (int j = 0; j < jfile.length(); j++) {

                            try {
                                ImageList.add(jfile.getJSONObject(j).getString("filename"));
                                LegendList.add(jfile.getJSONObject(j).getString("legend"));
                                imageCaseAdapter.add(jfile.getJSONObject(j).getString("filename"),
                                        jfile.getJSONObject(j).getString("legend"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // file2 is optional: if the array is absent, the catch below leaves both
                        // second lists empty and Case still receives them.
                        ArrayList<String> ImageList2 = new ArrayList<String>();
                        ArrayList<String> LegendList2 = new ArrayList<String>();
                        try {
                            JSONArray jfile2 = jlist.getJSONObject(i).getJSONArray("file2");

                            for (int l = 0; l < jfile2.length(); l++) {

                                try {
                                    ImageList2.add(jfile2.getJSONObject(l).getString("filename"));
                                    LegendList2.add(jfile2.getJSONObject(l).getString("legend"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // keyword is optional and each item contributes its "key" string. An
                        // absent array leaves Keyword empty.
                        ArrayList<String> Keyword = new ArrayList<String>();
                        try {
                            JSONArray jkeyword = jlist.getJSONObject(i).getJSONArray("keyword");

                            for (int j = 0; j < jkeyword.length(); j++) {

                                try {
                                    Keyword.add(jkeyword.getJSONObject(j).getString("key"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // commentlist is optional. Each comment row is added with its id and text,
                        // and a malformed row is skipped.
                        try {
                            JSONArray jcomment = jlist.getJSONObject(i).getJSONArray("commentlist");
                            for (int k = 0; k < jcomment.length(); k++) {
                                try {
                                    commentAdapter.add(jcomment.getJSONObject(k).getString("id"),
                                            jcomment.getJSONObject(k).getString("comment"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These fields are required. A missing one throws to the outer catch,
                        // which ends the loop for this and later entries before Case or the
                        // favorite state is set from them.
                        group_info.setText(jlist.getJSONObject(i).getString("cartA"));
                        case_no.setText(jlist.getJSONObject(i).getString("case_no"));
                        chief.setText(jlist.getJSONObject(i).getString("chief"));
                        age.setText(jlist.getJSONObject(i).getString("age"));
                        sex.setText(jlist.getJSONObject(i).getString("sex"));
                        name.setText(jlist.getJSONObject(i).getString("name"));
                        institution.setText(jlist.getJSONObject(i).getString("institution"));
                        category.setText(jlist.getJSONObject(i).getString("cartA") + " / " +
                                jlist.getJSONObject(i).getString("cartB"));
                        // In archive mode the group label shows only the first four characters of
                        // dates, so dates must be at least four characters long here.
                        if (archive) {
                            group_info.setText(jlist.getJSONObject(i).getString("dates").substring(0, 4));
                        }
                        // A fresh CaseClass is built for each entry from its scalar fields and the
                        // first-file list. The second files, legends and keywords are attached
                        // right after.
                        Case = new CaseClass(jlist.getJSONObject(i).getString("sid"), jlist.getJSONObject(i).getString("case_no"),
                                jlist.getJSONObject(i).getString("age"), jlist.getJSONObject(i).getString("sex"),
                                jlist.getJSONObject(i).getString("dates"), jlist.getJSONObject(i).getString("chief"),
                                jlist.getJSONObject(i).getString("deadline"), ImageList, jlist.getJSONObject(i).getString("diagnosis"),
                                jlist.getJSONObject(i).getString("name"), jlist.getJSONObject(i).getString("institution"),
                                jlist.getJSONObject(i).getString("hit"), jlist.getJSONObject(i).getString("cartA"), jlist.getJSONObject(i).getString("cartB"));
                        Case.addInfo(ImageList2, jlist.getJSONObject(i).getString("radiologic"), jlist.getJSONObject(i).getString("brief"),
                                jlist.getJSONObject(i).getString("reference"));
                        Case.fileLegendList = LegendList;
                        Case.fileLegendList2 = LegendList2;
                        Case.keyword = Keyword;
                        TextView count1 = (TextView) findViewById(R.id.count1);
                        TextView count2 = (TextView) findViewById(R.id.count2);
                        TextView count3 = (TextView) findViewById(R.id.count3);

                        // All four counters are reset to "0" first, so they read zero when the
                        // applicants array is missing or malformed.
                        quick41.setText("0");
                        count1.setText("0");
                        count2.setText("0");
                        count3.setText("0");

                        try {
                            JSONArray japplicant = jlist.getJSONObject(i).getJSONArray("applicants");
                            // After addApplicant the code reads applicantSize and the three
                            // applicant lists from Case to fill the counters.
                            Case.addApplicant(japplicant);

                            quick41.setText(Case.applicantSize + "");
                            // Each counter reads as count/total with a one-decimal percentage. For
                            // example, 3 of 12 applicants shows "3/12 (25.0%)". An empty
                            // list divides by 1, so it shows "0/0 (0.0%)".
                            count1.setText(Case.applicantList1.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList1.size() / Math.max(Case.applicantSize, 1) * 100) + "%)");
                            count2.setText(Case.applicantList2.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList2.size() / Math.max(Case.applicantSize, 1) * 100) + "%)");
                            count3.setText(Case.applicantList3.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList3.size() / Math.max(Case.applicantSize, 1) * 100) + "%)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the exact string "Y" turns the favorite icon on. Any other value
                        // shows it off.
                        Case.addfavor(jlist.getJSONObject(i).getString("favor"));
                        if (Case.favor.equals("Y")) {
                            favor.setBackgroundResource(R.drawable.btn_fav_on);
                        } else {
                            favor.setBackgroundResource(R.drawable.btn_fav_off);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapters are refreshed even when parsing stopped early, so rows added before
                // an exception still appear.
                commentAdapter.notifyDataSetChanged();
                imageCaseAdapter.notifyDataSetChanged();
                // The comment heading is shown only when at least one comment row exists.
                if (commentAdapter.getCount() == 0) {
                    ((TextView) OldCaseActivity.this.findViewById(R.id.comment2)).setVisibility(View.GONE);
                } else {
                    ((TextView) OldCaseActivity.this.findViewById(R.id.comment2)).setVisibility(View.VISIBLE);
                }
                // The comment ListView sits inside a ScrollView, so its height is set to the sum
                // of all rows. Each row is built and measured with unspecified size.
                totalHeight = 0;
                for (int k = 0; k < commentAdapter.getCount(); k++) {
                    View listItem = commentAdapter.getView(k, null, list);
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }

                ViewGroup.LayoutParams params = comment.getLayoutParams();
                // Example: three rows of 50 px and a 2 px divider give 150 + 2*2 + 10 = 164 px.
                // With no rows the result is 10 minus one divider height.
                params.height = totalHeight
                        + (comment.getDividerHeight() * (comment.getCount() - 1)) + 10;
                comment.setLayoutParams(params);
                comment.requestLayout();
                // Zeroed again so the image adapter's load callbacks start their running
                // image-list height from nothing.
                totalHeight = 0;

                // A second scroll to the top runs 200 ms later on the main thread, after the new
                // list heights have been laid out and could have moved the scroll position.
                postDelayed(new Runnable() {
                    public void run() {
                        scroll.scrollTo(0, 0);
                    }
                }, 200);
            } else if (msg.what == 2) {
                // The favorite endpoint's reply is expected to be the new state. "Y" shows the
                // icon on, anything else off.
                if (((String) msg.obj).equals("Y")) {
                    favor.setBackgroundResource(R.drawable.btn_fav_on);
                } else {
                    favor.setBackgroundResource(R.drawable.btn_fav_off);
                }
            } else if (msg.what == 3) {
                // One frame of the quick-menu slide. Setting the left padding of quicklayout
                // shifts its content sideways.
                quicklayout.setPadding((Integer) msg.obj, 0, 0, 0);
            }
        }
    };

    /**
     * The banner runnable re-posts itself, so it is removed here. Otherwise it would keep loading
     * images after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        // handler is created in onCreate before anything posts to it. runnable always holds the
        // pending banner step, because imageSet assigns it right before posting.
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();

    }

    /**
     * Fetches the banner list once. If the list is non-empty, it shows the first banner and starts
     * the timed rotation through imageSet.
     */
    private void bannerDownload(){
        Log.d("dbg", "banner download start!");

        AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("dbg", "bannerResponse" + response.toString() + "_");
                    try {
                        // Example: a rolling_time of 4 gives a 4000 ms rotation delay. A missing
                        // rolling_time throws before mBannerArr is built, so no banner is shown.
                        delayTime = response.getInt("rolling_time") * 1000;
                        JSONArray dataArr = response.getJSONArray("data");
                        mBannerArr = new ArrayList<>();
                        for(int i=0; i<dataArr.length(); i++){
                            JSONObject data = (JSONObject) dataArr.get(i);
                            // Banner fields are read with defaults (-1 or empty string), so a
                            // partial entry still yields a MainBannerDTO rather than an exception.
                            int sid = data.optInt("sid", -1);
                            String link = data.optString("link", "");
                            int link_target = data.optInt("link_target", -1);
                            String img = data.optString("sub_android_img", "");
                            mBannerArr.add(new MainBannerDTO(sid,link,link_target,img));
                        }

                        // Rotation starts only when there is at least one banner, so the runnable
                        // never indexes an empty list, and not once the screen is destroyed.
                        if(mBannerArr.size() > 0 && !isDestroyed()){
                            Log.d("dbg", "배너 갯수: " + mBannerArr.size());
                            guerbet.setVisibility(View.VISIBLE);

                            // mBannerCursor is 0 on the first download, so the first banner in the
                            // list is shown first.
                            Glide.with(getApplicationContext())
                                .load(mBannerArr.get(mBannerCursor).getImg())
                                .into(guerbet);
                            imageSet(delayTime);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError error) {
                    Log.d("dbg", error.getErrorDetail());
                }
            });
    }

    /**
     * Schedules one rotation step after delay ms. Each step advances the cursor, loads that banner
     * and calls imageSet again, which forms an endless chain until onDestroy removes the pending
     * runnable.
     */
    private void imageSet(int delay){
        runnable = new Runnable(){

            @Override
            public void run() {
                // The cursor wraps to the start. With three banners it goes 0, 1, 2, 0, 1, and so
                // on.
                if( (mBannerCursor + 1) < mBannerArr.size() ) {
                    mBannerCursor++;
                }else{
                    mBannerCursor = 0;
                }

                Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);
                // The next step uses the current delayTime rather than the delay passed in.
                imageSet(delayTime);
            }
        };
        // handler is bound to the main looper, so each step's Glide load and view update run on
        // the UI thread.
        handler.postDelayed(runnable, delay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_case);
        getWindow().setWindowAnimations(0);
        // The stored "id" preference identifies the user in every request. An empty value hides
        // the favorite button further down.
        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
        check = new ArrayList<Integer>();
        quick = (LinearLayout) findViewById(R.id.quick);
        // Example: a density of 2.0 makes the fully open quick menu 67 * 2 = 134 px of padding.
        scale = getResources().getDisplayMetrics().density;
        quick1 = (LinearLayout) findViewById(R.id.quick1);
        quick1.setOnClickListener(this);
        quick2 = (LinearLayout) findViewById(R.id.quick2);
        quick2.setOnClickListener(this);
        quick3 = (LinearLayout) findViewById(R.id.quick3);
        quick3.setOnClickListener(this);
        quick4 = (LinearLayout) findViewById(R.id.quick4);
        quick4.setOnClickListener(this);
        quick5 = (LinearLayout) findViewById(R.id.quick5);
        quick5.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.quick42)).setOnClickListener(this);
        quick31 = (LinearLayout) findViewById(R.id.quick31);
        quick31.setOnClickListener(this);
        quick41 = (TextView) findViewById(R.id.quick41);
        quick41.setOnClickListener(this);

        guerbet = (ImageView) findViewById(R.id.guerbet);
        // The handler must exist before bannerDownload, because a successful reply calls imageSet,
        // which posts to it.
        handler = new Handler(getMainLooper());
        bannerDownload();

        guerbet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the link of the banner currently on screen, chosen by mBannerCursor at tap
                // time, in whatever app handles ACTION_VIEW for that URI.
                Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });

        ImageView kstr = (ImageView) findViewById(R.id.kstr);
        kstr.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://society.example/");
                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });
        quicklayout = (LinearLayout) findViewById(R.id.quicklayout);
        arrow = (LinearLayout) findViewById(R.id.arrow);
        arrow.setOnClickListener(this);
        next1 = (LinearLayout) findViewById(R.id.next1);
        pre1 = (LinearLayout) findViewById(R.id.pre1);
        next2 = (LinearLayout) findViewById(R.id.next2);
        pre2 = (LinearLayout) findViewById(R.id.pre2);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        favor = (LinearLayout) findViewById(R.id.favor);
        favor.setOnClickListener(this);
        next = (TextView) findViewById(R.id.next);
        pre = (TextView) findViewById(R.id.pre);


        // The caller supplies the group label, case number, list position, archive flag and new
        // flag. The new flag picks which shared list to navigate.
        Intent intent = getIntent();
        group_info = (TextView) findViewById(R.id.group_info);
        groupinfo = intent.getStringExtra("group_info");
        group_info.setText(intent.getStringExtra("group_info"));
        case_id = intent.getStringExtra("case_no");
        case_pos = intent.getIntExtra("position", 0);
        archive = intent.getBooleanExtra("archive", false);
        case_list = new ArrayList<String>();
        newYN = intent.getBooleanExtra("new", false);

        // case_list refers to the shared global list itself rather than a copy, so list-mode
        // navigation reads whatever that list holds.
        if (intent.getBooleanExtra("new", false)) {
            case_list = Global.TopCaseList;
        } else {
            case_list = Global.CaseList;
        }

        // List mode: next1 shows the entry at case_pos - 1 and pre1 the entry at case_pos + 1.
        // Example: a list [a, b, c] with case_pos 0 hides next and labels pre with b.
        if (!archive && !newYN) {
            if (case_pos != -1) {
                if (case_pos != 0) {
                    next.setText("Case " + case_list.get(case_pos - 1));
                    next1.setBackgroundColor(Color.parseColor("#557f99"));
                    next1.setOnClickListener(this);
                    next2.setVisibility(View.VISIBLE);
                }
                if (case_pos + 1 != case_list.size()) {
                    pre.setText("Case " + case_list.get(case_pos + 1));
                    pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                    pre1.setOnClickListener(this);
                    pre2.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // Archive/new mode steps the number itself. pre is hidden only for case 1, and a
            // previous number of 1168 is shown as 1167, so case 1169 labels its pre button
            // Case1167.
            if (!case_id.equals("1")) {
                int preNo = (Integer.parseInt(case_id) - 1);
                if (preNo == 1168) {
                    preNo = preNo - 1;
                }

                pre.setText("Case" + preNo);
                pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                pre1.setOnClickListener(this);
                pre2.setVisibility(View.VISIBLE);
            }

            // next is hidden when case_id + 1 equals the last entry of Global.newCaseList as a
            // string. Example: a last entry "50" and case_id "49" give no next button.
            String CN = "" + (Integer.parseInt(case_id) + 1);
            if (!CN.equals(Global.newCaseList.get(Global.newCaseList.size() - 1))) {
                int nextNo = (Integer.parseInt(case_id) + 1);
                // A next number of 1168 is shown as 1169. Example: case 1167 labels its next
                // button Case1169.
                if (nextNo == 1168) {
                    nextNo = nextNo + 1;
                }
                next.setText("Case" + nextNo);
                next1.setBackgroundColor(Color.parseColor("#557f99"));
                next1.setOnClickListener(this);
                next2.setVisibility(View.VISIBLE);
            }

        }

        scroll = (ScrollView) findViewById(R.id.scroll);

        case_no = (TextView) findViewById(R.id.case_no);

        chief = (TextView) findViewById(R.id.chief);
        age = (TextView) findViewById(R.id.age);
        sex = (TextView) findViewById(R.id.sex);
        name = (TextView) findViewById(R.id.name);
        institution = (TextView) findViewById(R.id.institution);
        category = (TextView) findViewById(R.id.category);

        // 2. make instance of custom adapter
        imageCaseAdapter = new ImageCaseAdapter(this, R.layout.case_image_item);

        // 3. get listview from xml by it's id
        list = (ListView) findViewById(R.id.image_list);

        // 4. listview set custom adapter
        list.setAdapter(imageCaseAdapter);

        // 2. make instance of custom adapter
        commentAdapter = new CommentAdapter(this, R.layout.comment_item);

        // 3. get listview from xml by it's id
        comment = (ListView) findViewById(R.id.comment);

        // 4. listview set custom adapter
        comment.setAdapter(commentAdapter);

        // Without a stored id the favorite button is made invisible but still occupies its layout
        // space.
        if (prefs.getString("id", "").equals("")) {
            favor.setVisibility(View.INVISIBLE);
        }

        // Archive mode hides both the category value and its label. The group label shows the year
        // taken from dates instead.
        if (archive) {
            category.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.category1)).setVisibility(View.GONE);
        }
        // The first case fetch runs off the main thread, because the HTTP call blocks. Its body
        // reaches the views only through message code 1.
        new Thread() {
            @Override
            public void run() {
                try {

                    HttpPost request = new HttpPost(Global.URL + "weekly_case_info.php");

                    HttpClient client = new DefaultHttpClient();
                    Vector<BasicNameValuePair> nameValuePairs = new Vector<>();
                    nameValuePairs.add(new BasicNameValuePair("case_no", case_id));
                    // When no id is stored, an empty id is posted, and the case is still
                    // requested.
                    nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = client.execute(request);
                    HttpEntity resEntity = response.getEntity();

                    // A reply without an entity sends no message, so the screen keeps its empty
                    // views. An IOException is only logged.
                    if (resEntity != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                        handle.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The four quick entries open the same sub-screen with every case field and a
            // different "quick" value. They need Case, which is assigned only once a case response
            // has been handled; until then a tap does nothing. The menu is collapsed afterwards.
            case R.id.quick1:
                if (Case == null) break;
                intent = new Intent(this, OldCaseSubActivity.class);
                intent.putExtra("age", Case.age);
                intent.putExtra("case_no", Case.case_no);
                intent.putExtra("chief", Case.chief);
                intent.putExtra("dates", Case.dates);
                intent.putExtra("deadline", Case.deadline);
                intent.putExtra("fileList", Case.fileList);
                intent.putExtra("hit", Case.hit);
                intent.putExtra("institution", Case.institution);
                intent.putExtra("name", Case.name);
                intent.putExtra("sex", Case.sex);
                intent.putExtra("sid", Case.sid);
                intent.putExtra("diagnosis", Case.diagnosis);
                intent.putExtra("quick", "1");
                intent.putExtra("fileList2", Case.fileList2);
                intent.putExtra("radiologic", Case.radiologic);
                intent.putExtra("brief", Case.brief);
                intent.putExtra("reference", Case.reference);
                intent.putExtra("applicant", Case.applicant);
                intent.putExtra("cartA", Case.cartA);
                intent.putExtra("cartB", Case.cartB);
                intent.putExtra("group_info", groupinfo);
                intent.putExtra("archive", archive);
                intent.putExtra("favor", Case.favor);
                intent.putExtra("keyword", Case.keyword);
                intent.putExtra("LegendList", Case.fileLegendList);
                intent.putExtra("LegendList2", Case.fileLegendList2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Collapsing after navigation sets the padding directly instead of animating it,
                // and resets the arrow icon and ischeck to match.
                quicklayout.setPadding(0, 0, 0, 0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            case R.id.quick2:
                if (Case == null) break;
                intent = new Intent(this, OldCaseSubActivity.class);
                intent.putExtra("age", Case.age);
                intent.putExtra("case_no", Case.case_no);
                intent.putExtra("chief", Case.chief);
                intent.putExtra("dates", Case.dates);
                intent.putExtra("deadline", Case.deadline);
                intent.putExtra("fileList", Case.fileList);
                intent.putExtra("hit", Case.hit);
                intent.putExtra("institution", Case.institution);
                intent.putExtra("name", Case.name);
                intent.putExtra("sex", Case.sex);
                intent.putExtra("sid", Case.sid);
                intent.putExtra("diagnosis", Case.diagnosis);
                intent.putExtra("quick", "2");
                intent.putExtra("fileList2", Case.fileList2);
                intent.putExtra("radiologic", Case.radiologic);
                intent.putExtra("brief", Case.brief);
                intent.putExtra("reference", Case.reference);
                intent.putExtra("applicant", Case.applicant);
                intent.putExtra("cartA", Case.cartA);
                intent.putExtra("cartB", Case.cartB);
                intent.putExtra("group_info", groupinfo);
                intent.putExtra("archive", archive);
                intent.putExtra("favor", Case.favor);
                intent.putExtra("keyword", Case.keyword);
                intent.putExtra("LegendList", Case.fileLegendList);
                intent.putExtra("LegendList2", Case.fileLegendList2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                quicklayout.setPadding(0, 0, 0, 0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            case R.id.quick3:
            case R.id.quick31:
                if (Case == null) break;
                intent = new Intent(this, OldCaseSubActivity.class);
                intent.putExtra("age", Case.age);
                intent.putExtra("case_no", Case.case_no);
                intent.putExtra("chief", Case.chief);
                intent.putExtra("dates", Case.dates);
                intent.putExtra("deadline", Case.deadline);
                intent.putExtra("fileList", Case.fileList);
                intent.putExtra("hit", Case.hit);
                intent.putExtra("institution", Case.institution);
                intent.putExtra("name", Case.name);
                intent.putExtra("sex", Case.sex);
                intent.putExtra("sid", Case.sid);
                intent.putExtra("diagnosis", Case.diagnosis);
                intent.putExtra("quick", "3");
                intent.putExtra("fileList2", Case.fileList2);
                intent.putExtra("radiologic", Case.radiologic);
                intent.putExtra("brief", Case.brief);
                intent.putExtra("reference", Case.reference);
                intent.putExtra("applicant", Case.applicant);
                intent.putExtra("cartA", Case.cartA);
                intent.putExtra("cartB", Case.cartB);
                intent.putExtra("group_info", groupinfo);
                intent.putExtra("archive", archive);
                intent.putExtra("favor", Case.favor);
                intent.putExtra("keyword", Case.keyword);
                intent.putExtra("LegendList", Case.fileLegendList);
                intent.putExtra("LegendList2", Case.fileLegendList2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                quicklayout.setPadding(0, 0, 0, 0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            case R.id.quick4:
            case R.id.quick41:
            case R.id.quick42:
                if (Case == null) break;
                intent = new Intent(this, OldCaseSubActivity.class);
                intent.putExtra("age", Case.age);
                intent.putExtra("case_no", Case.case_no);
                intent.putExtra("chief", Case.chief);
                intent.putExtra("dates", Case.dates);
                intent.putExtra("deadline", Case.deadline);
                intent.putExtra("fileList", Case.fileList);
                intent.putExtra("hit", Case.hit);
                intent.putExtra("institution", Case.institution);
                intent.putExtra("name", Case.name);
                intent.putExtra("sex", Case.sex);
                intent.putExtra("sid", Case.sid);
                intent.putExtra("diagnosis", Case.diagnosis);
                intent.putExtra("quick", "4");
                intent.putExtra("fileList2", Case.fileList2);
                intent.putExtra("radiologic", Case.radiologic);
                intent.putExtra("brief", Case.brief);
                intent.putExtra("reference", Case.reference);
                intent.putExtra("applicant", Case.applicant);
                intent.putExtra("cartA", Case.cartA);
                intent.putExtra("cartB", Case.cartB);
                intent.putExtra("group_info", groupinfo);
                intent.putExtra("archive", archive);
                intent.putExtra("favor", Case.favor);
                intent.putExtra("keyword", Case.keyword);
                intent.putExtra("LegendList", Case.fileLegendList);
                intent.putExtra("LegendList2", Case.fileLegendList2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                quicklayout.setPadding(0, 0, 0, 0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            // Returns to MainActivity with CLEAR_TOP. It does not need a loaded case.
            case R.id.quick5:
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            // Toggling the favorite state posts gubun "1" with the case number and stored id. The
            // reply string goes back as message code 2 to set the icon.
            case R.id.favor:
                new Thread() {
                    @Override
                    public void run() {
                        try {

                            HttpPost request = new HttpPost(Global.URL + "favor.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<BasicNameValuePair> nameValuePairs = new Vector<>();
                            nameValuePairs.add(new BasicNameValuePair("gubun", "1"));
                            nameValuePairs.add(new BasicNameValuePair("case", case_id));
                            nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            HttpResponse response = client.execute(request);
                            HttpEntity resEntity = response.getEntity();

                            if (resEntity != null) {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(msg);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                break;
            case R.id.arrow:
                // Each tap toggles the menu. It is ignored while isAnim is false, that is, while
                // an earlier slide is still running.
                if (ischeck) {
                    if (isAnim) {
                        isAnim = false;
                        new Thread() {
                            @Override
                            public void run() {
                                // The collapse sends 68 padding steps from 67*scale down to 0,
                                // about 5 ms apart. Example: at density 2 the padding goes from
                                // 134 px to 0.
                                for (int i = 67; i >= 0; i--) {
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    msg.obj = (int) (i * scale);
                                    handle.sendMessage(msg);
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                // Set from the worker thread once the last step has been queued,
                                // which allows the next arrow tap.
                                isAnim = true;
                            }
                        }.start();
                        // The icon and ischeck change at once when the slide starts, not when it
                        // ends.
                        arrow.setBackgroundResource(R.drawable.btn_arrowright);
                        ischeck = false;
                    }


                } else {
                    if (isAnim) {
                        isAnim = false;
                        new Thread() {
                            @Override
                            public void run() {
                                // The expand sends 68 padding steps from 0 up to 67*scale, the
                                // reverse of the collapse.
                                for (int i = 0; i < 68; i++) {
                                    Message msg = Message.obtain();
                                    msg.what = 3;
                                    msg.obj = (int) (i * scale);
                                    handle.sendMessage(msg);
                                    try {
                                        Thread.sleep(5);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                isAnim = true;
                            }
                        }.start();
                        arrow.setBackgroundResource(R.drawable.btn_arrowleft);
                        ischeck = true;
                    }

                }
                break;
            // Closes only this screen.
            case R.id.back:
                finish();
                break;
            // Both buttons are greyed, blanked and detached first. Each is re-enabled below only
            // if a neighbour exists, so a button at either end stays inert.
            case R.id.pre1:
                next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                next.setText("");
                pre.setText("");
                next2.setVisibility(View.GONE);
                pre2.setVisibility(View.GONE);
                next1.setOnClickListener(null);
                pre1.setOnClickListener(null);

                // List mode moves to the following index (case_pos + 1) and recomputes both labels
                // exactly as onCreate does.
                if (!archive && !newYN) {
                    case_id = case_list.get(case_pos + 1);
                    case_pos = case_pos + 1;

                    if (case_pos != 0) {
                        next.setText("Case " + case_list.get(case_pos - 1));
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }
                    if (case_pos + 1 != case_list.size()) {
                        pre.setText("Case " + case_list.get(case_pos + 1));
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }


                } else {
                    // In archive/new mode case_id is stepped numerically and must parse as an
                    // integer. The label here steps past 1168, and past 1167 when case_id is 1168
                    // (which becomes 1167 below).
                    case_id = (Integer.parseInt(case_id) - 1) + "";
                    if (!case_id.equals("1")) {
                        int preNo = (Integer.parseInt(case_id) - 1);
                        if (preNo == 1168) {
                            preNo = preNo - 1;
                        } else if (preNo == 1167) {
                            preNo = preNo - 1;
                        }
                        pre.setText("Case " + preNo);
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }

                    // The next button is hidden once case_id + 1 equals the last entry of
                    // Global.newCaseList, the same rule as in onCreate.
                    String CN = "" + (Integer.parseInt(case_id) + 1);
                    if (!CN.equals(Global.newCaseList.get(Global.newCaseList.size() - 1))) {
                        int nextNo = (Integer.parseInt(case_id) + 1);
                        if (nextNo == 1168) {
                            nextNo = nextNo + 1;
                        }
                        next.setText("Case " + nextNo);
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }

                }
                // The request never asks for 1168. Example: from 1169, case_id becomes 1168, pre
                // is labelled Case 1166 and next Case 1169, and 1167 is fetched.
                if (case_id.equals("1168")) {
                    case_id = "1167";
                }
                // This thread runs the same fetch as onCreate, and the reply is handled by message
                // code 1. case_id is read when the thread runs, after the adjustment above.
                new Thread() {
                    @Override
                    public void run() {
                        try {

                            HttpPost request = new HttpPost(Global.URL + "weekly_case_info.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<BasicNameValuePair> nameValuePairs = new Vector<>();
                            nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            nameValuePairs.add(new BasicNameValuePair("case_no", case_id));
                            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                            HttpResponse response = client.execute(request);
                            HttpEntity resEntity = response.getEntity();
                            if (resEntity != null) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(msg);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                break;
            // Mirror of pre1: both buttons are disabled first, then in list mode it moves to
            // case_pos - 1 and relabels.
            case R.id.next1:
                next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                next.setText("");
                pre.setText("");
                next2.setVisibility(View.GONE);
                pre2.setVisibility(View.GONE);
                next1.setOnClickListener(null);
                pre1.setOnClickListener(null);

                if (!archive && !newYN) {
                    case_id = case_list.get(case_pos - 1);
                    case_pos = case_pos - 1;

                    if (case_pos != 0) {
                        next.setText("Case " + case_list.get(case_pos - 1));
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }

                    if (case_pos + 1 != case_list.size()) {
                        pre.setText("Case " + case_list.get(case_pos + 1));
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // In archive/new mode the number goes up by one. A next number of 1168 or 1169
                    // is shown as one higher.
                    case_id = (Integer.parseInt(case_id) + 1) + "";
                    if (!case_id.equals("1")) {
                        int preNo = (Integer.parseInt(case_id) - 1);
                        if (preNo == 1168) {
                            preNo = preNo - 1;
                        }
                        pre.setText("Case " + preNo);
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }

                    String CN = "" + (Integer.parseInt(case_id) + 1);
                    if (!CN.equals(Global.newCaseList.get(Global.newCaseList.size() - 1))) {
                        int nextNo = (Integer.parseInt(case_id) + 1);
                        if (nextNo == 1168) {
                            nextNo = nextNo + 1;
                        } else if (nextNo == 1169) {
                            nextNo = nextNo + 1;
                        }
                        next.setText("Case " + nextNo);
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }
                }
                // Moving forward onto 1168 fetches 1169 instead. Example: from 1167, case_id
                // becomes 1168 and is then set to 1169 for the request.
                if (case_id.equals("1168")) {
                    case_id = "1169";
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {

                            HttpPost request = new HttpPost(Global.URL + "weekly_case_info.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<BasicNameValuePair> nameValuePairs = new Vector<>();
                            nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            nameValuePairs.add(new BasicNameValuePair("case_no", case_id));
                            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                            HttpResponse response = client.execute(request);
                            HttpEntity resEntity = response.getEntity();
                            if (resEntity != null) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                msg.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(msg);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                break;
        }
    }


    /**
     * Backs the image ListView with two parallel lists, one of file names and one of legends. add
     * and delete keep them the same length, and getCount follows the file names.
     */
    public class ImageCaseAdapter extends ArrayAdapter {
        Context context;
        ArrayList<String> image_url;
        ArrayList<String> legendList;

        public ImageCaseAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
            image_url = new ArrayList<String>();
            legendList = new ArrayList<String>();
        }

        /**
         * Called before each new case is parsed. The adapter is refreshed later by the Handler.
         */
        public void delete() {
            image_url.clear();
            legendList.clear();
        }

        public void add(String url, String legend) {
            image_url.add(url);
            legendList.add(legend);
        }

        @Override
        public int getCount() {
            return image_url.size();
        }

        @Override
        public String getItem(int position) {
            return image_url.get(position);
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new row is inflated for every call rather than reusing convertView. The Handler's
            // measuring of comment rows works the same way.
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View oneList = inflater.inflate(R.layout.case_image_item, parent,
                    false);

            ImageView water = (ImageView) oneList.findViewById(R.id.water);

            // The watermark drawable is drawn at alpha 60 out of 255.
            water.getDrawable().setAlpha(60);

            TextView text = (TextView) oneList.findViewById(R.id.text);

            // Legends that are null or empty leave the caption blank. Others are prefixed with "▲
            // ".
            if (legendList.get(position) != null && legendList.get(position).length() > 0) {
                text.setText("▲ " + legendList.get(position));
            }


            ImageView image = (ImageView) oneList.findViewById(R.id.image);

            // Tapping an image copies every file name and legend into the global lists, then opens
            // ImageViewActivity at the tapped position.
            image.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View v) {
                    Global.ImageList.clear();
                    Global.ImageLegendList.clear();
                    for (int i = 0; i < image_url.size(); i++) {
                        Global.ImageList.add(image_url.get(i));
                        Global.ImageLegendList.add(legendList.get(i));
                    }
                    Intent i = new Intent(OldCaseActivity.this, ImageViewActivity.class);
                    i.putExtra("image", image_url.get(position));
                    i.putExtra("position", position);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            });

            try {
                // Each image is loaded from Global.FILES_URL plus its file name, with source-level
                // disk caching. Any exception while setting up the load is ignored and the row is
                // returned without an image.
                Glide.with(OldCaseActivity.this).load(Global.FILES_URL + image_url.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle the failure itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                                   String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                                   boolean isFirstResource) {
                        // A position is counted once per case. Later reloads of the same row, such
                        // as after scrolling, do not grow the list again.
                        for (int i = 0; i < check.size(); i++) {
                            if (check.get(i) == position) {
                                return false;
                            }
                        }
                        check.add(position);
                        // Each image adds its intrinsic height plus 44 scaled units. Example: a
                        // 600 px image at density 2 adds 600 + 88 = 688 px to the list height.
                        OldCaseActivity.this.totalHeight += resource.getIntrinsicHeight()
                                + scale * 44;
                        ViewGroup.LayoutParams params = list
                                .getLayoutParams();
                        params.height = totalHeight;
                        list.setLayoutParams(params);
                        list.requestLayout();
                        // Returning false lets Glide still place the drawable into the ImageView
                        // after the height update.
                        return false;
                    }
                }).into(image);
            } catch (Exception e) {
            }

            // 5. return adapterIndex View
            return oneList;
        }
    }
}

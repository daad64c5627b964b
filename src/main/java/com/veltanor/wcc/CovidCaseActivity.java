/*
 * Shows one case loaded from the server and lets the user step to neighbouring cases, mark the
 * case as a favourite and open detail screens for it. onCreate wires the views, starts a rotating
 * banner download, sets up the previous and next buttons from intent extras, and posts the case
 * number on a background thread. That thread sends the response text to handle as a message with
 * what 1, which fills both adapters, builds Case and resizes the two lists. The favourite request
 * and the slide-out menu thread also report through handle, with what 2 and what 3. The quick
 * buttons that open CovidCaseSubActivity copy Case's fields into extras, so they do nothing until
 * the first case response has set Case.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles the back, arrow, navigation, favourite and quick-menu taps for every
 * view registered with this; the banner and logo images use their own anonymous listeners instead.
 */
public class CovidCaseActivity extends Activity implements View.OnClickListener {

    /**
     * Case number sent as case_no in each info request. In archive or new mode it is also parsed
     * as a decimal integer and shifted by one on each step, so it must hold digits only there.
     */
    String case_id;
    /**
     * The group_info extra as received; it is passed on to the sub screen unchanged, even after
     * the group_info view has been overwritten from the response.
     */
    String groupinfo;
    /**
     * The "id" string stored here is sent with every request; when it is empty the favourite
     * button is hidden.
     */
    SharedPreferences prefs;

    /**
     * next1 and pre1 are the tappable navigation bars; next2 and pre2 are shown only when that
     * direction has a case, and next and pre hold the "Case N" labels.
     */
    LinearLayout next1;
    LinearLayout pre1;
    LinearLayout next2;
    LinearLayout pre2;
    LinearLayout back;
    LinearLayout favor;
    TextView next;
    TextView pre;

    TextView case_no;
    TextView chief;
    TextView age;
    TextView sex;
    TextView name;
    TextView institution;
    TextView category;

    LinearLayout quick;
    LinearLayout quick1;
    LinearLayout quick2;
    LinearLayout quick3;
    LinearLayout quick4;
    LinearLayout quick5;
    LinearLayout quick31;
    /**
     * quicklayout's left padding is what moves the quick menu in and out; arrow toggles it.
     */
    LinearLayout quicklayout;
    LinearLayout arrow;

    TextView group_info;
    ListView list;
    /**
     * Holds the image URLs and legends of the current case; refilled on each case response.
     */
    ImageCaseAdapter imageCaseAdapter;
    ListView comment;
    /**
     * Holds comment author ids and texts; its rows are measured after each response to size the
     * comment list.
     */
    CommentAdapter commentAdapter;

    /**
     * Null until the first case response arrives; each later response replaces it with a new
     * object built from that response.
     */
    CaseClass Case;
    ScrollView scroll;
    /**
     * Ordered case numbers used in list mode, indexed by case_pos; "next" moves to the lower index
     * and "previous" to the higher one.
     */
    ArrayList<String> case_list;

    /**
     * archive or newYN switches navigation to numeric stepping of case_id instead of walking
     * case_list.
     */
    boolean archive;
    boolean newYN;
    /**
     * True while the quick menu is open (padded out), false when closed.
     */
    boolean ischeck = false;
    /**
     * Positions of images whose height has already been added to the image list height; cleared
     * for each new case so each image counts once.
     */
    ArrayList<Integer> check;
    LinearLayout quick31Parent;

    /**
     * A value of -1 from the intent leaves both navigation buttons inactive in list mode.
     */
    int case_pos = 0;   //현재 케이스 위치

    /**
     * Running pixel total shared by two jobs: the comment list sizing in handle, and the image
     * list growth in onResourceReady. handle resets it to zero after sizing comments so image
     * loads start from zero.
     */
    int totalHeight = 0;

    /**
     * True when no slide thread is running; a tap on arrow while it is false is ignored, so two
     * animations never overlap.
     */
    boolean isAnim = true;
    /**
     * Display density used to turn dp into pixels for the menu slide and the image row height; the
     * 3 is replaced in onCreate before any use.
     */
    float scale = 3;

    private ImageView guerbet;
    ArrayList<MainBannerDTO> mBannerArr;
    /**
     * Milliseconds between banner changes; 2500 until a banner response replaces it with
     * rolling_time seconds times 1000, so 4 becomes 4000.
     */
    int delayTime = 2500;
    /**
     * Index of the banner on screen; the banner click handler reads it to pick the link to open.
     */
    int mBannerCursor = 0;

    /**
     * Shows the applicant count of the current case and, when tapped, opens the sub screen with
     * quick "4".
     */
    TextView quick41;

    @Override
    protected void onDestroy() {
        // Each run of the banner runnable stores and posts a fresh one through imageSet, so at
        // most one is pending; removing the current one stops the rotation before the screen goes.
        if(handler != null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Fetches the banner list with AndroidNetworking at low priority, rebuilds mBannerArr from its
     * data array, shows the first banner and starts the rotation. On a network error it only logs,
     * and the banner keeps its layout state.
     */
    private void bannerDownload(){
        Log.d("dev","banner download start!");
        AndroidNetworking.get("https://kstr.radiology.or.kr/weekly/app/get_banner.php")
                .setPriority(Priority.LOW).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    public void onResponse(JSONObject response) {
                        Log.d("dev","bannerResponse" + response.toString() + "_");

                        try {
                            // getInt throws when rolling_time is missing, which jumps to the catch
                            // below and skips the whole banner list, not just the delay.
                            delayTime = response.getInt("rolling_time") * 1000;

                            // A missing data array also ends in the catch; mBannerArr is only
                            // replaced once data has been read.
                            JSONArray array = response.getJSONArray("data");

                            mBannerArr = new ArrayList<MainBannerDTO>();
                            for(int i = 0 ; i < array.length() ; i ++){
                                JSONObject data = (JSONObject) array.get(i);
                                // The opt getters fill -1 or an empty string for missing fields,
                                // so a banner with gaps is still added rather than ending the
                                // loop.
                                int sid = data.optInt("sid", -1);
                                String link = data.optString("link", "");
                                int link_target = data.optInt("link_target", -1);
                                String img = data.optString("sub_android_img", "");
                                mBannerArr.add( new MainBannerDTO(sid, link, link_target, img) );
                            }


                            // Rotation starts only when at least one banner arrived and the
                            // screen is still there. After an empty list or an error, the banner
                            // keeps its layout visibility and nothing is scheduled.
                            if(mBannerArr.size() > 0 && !isDestroyed()){
                                Log.d("dev", "배너 갯수: " + mBannerArr.size());
                                guerbet.setVisibility(View.VISIBLE);
                                // On the first download mBannerCursor is 0, so the first banner in
                                // the array is shown right away.
                                Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);
                                // The first change happens after delayTime; later changes are
                                // scheduled by the runnable itself.
                                imageSet(delayTime);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("dev", error.getErrorDetail());
                    }
                });
    }
    /**
     * Posts a runnable on handler that waits delayTime, moves mBannerCursor forward with
     * wrap-around, loads that banner and schedules the next step. With three banners the cursor
     * goes 0, 1, 2, 0 and so on. The parameter shadows the field, so only the first wait uses the
     * passed value.
     */
    private void imageSet(int delayTime){

        runnable = new Runnable() {
            public void run() {

                // Wraps to the first banner after the last one; with a single banner the cursor
                // stays 0 and the same image is reloaded each time.
                if(mBannerCursor + 1 < mBannerArr.size()){
                    mBannerCursor ++;
                }else{
                    mBannerCursor = 0;
                }

                Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);
                // Reads the field, not the parameter, so a later change to delayTime takes effect
                // from the next step.
                imageSet(CovidCaseActivity.this.delayTime);
            }
        };
        // handler runs on the main looper, so the Glide call inside the runnable happens on the UI
        // thread.
        handler.postDelayed(runnable, delayTime);
    }
    /**
     * The most recently posted banner step; onDestroy removes it.
     */
    private Runnable runnable;

    /**
     * Main-looper handler for the banner rotation only; network results go through handle instead.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_case);
        // Window animations are turned off for this screen.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);

        check = new ArrayList<Integer>();

        quick = findViewById(R.id.quick);

        // Density in pixels per dp, for example 3 on a high-density screen.
        scale = getResources().getDisplayMetrics().density;

        quick1 = findViewById(R.id.quick1);
        quick1.setOnClickListener(this);
        quick2 = findViewById(R.id.quick2);
        quick2.setOnClickListener(this);
        quick3 = findViewById(R.id.quick3);
        quick3.setOnClickListener(this);
        quick4 = findViewById(R.id.quick4);
        quick4.setOnClickListener(this);
        // quick4, quick42 and quick43 are hidden here; quick4 and quick42 keep their click wiring
        // and share the quick "4" case below.
        quick4.setVisibility(View.GONE);
        quick5 = findViewById(R.id.quick5);
        quick5.setOnClickListener(this);

        LinearLayout quick42 = findViewById(R.id.quick42);
        quick42.setOnClickListener(this);
        quick42.setVisibility(View.GONE);
        LinearLayout quick43 = findViewById(R.id.quick43);
        quick43.setVisibility(View.GONE);

        quick31 = findViewById(R.id.quick31);
        quick31.setOnClickListener(this);
        quick41 = findViewById(R.id.quick41);
        quick41.setOnClickListener(this);

        guerbet = findViewById(R.id.guerbet);

        // Must exist before bannerDownload, because the banner response calls imageSet, which
        // posts on it.
        handler = new Handler(getMainLooper());

        bannerDownload();

        guerbet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the link of whichever banner is on screen at tap time, through any app
                // that can view that URI.
                Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ImageView kstr = findViewById(R.id.kstr);

        // The logo opens a fixed site in a browser through ACTION_VIEW.
        kstr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Uri uri = Uri.parse("https://kstr.radiology.or.kr/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        quicklayout = findViewById(R.id.quicklayout);
        arrow = findViewById(R.id.arrow);
        arrow.setOnClickListener(this);
        next1 = findViewById(R.id.next1);
        pre1 = findViewById(R.id.pre1);
        next2 = findViewById(R.id.next2);
        pre2 = findViewById(R.id.pre2);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        favor = findViewById(R.id.favor);
        favor.setOnClickListener(this);
        next = findViewById(R.id.next);
        pre = findViewById(R.id.pre);
        quick31Parent = findViewById(R.id.quick31Parent);
        // This parent is hidden, so quick31 inside it is not reachable from this screen until
        // something shows it.
        quick31Parent.setVisibility(View.GONE);

        Intent intent = getIntent();
        group_info = findViewById(R.id.group_info);
        groupinfo = intent.getStringExtra("group_info");
        // Shows the group text from the intent until the case response overwrites it with cartA
        // or, in archive mode, with part of dates.
        group_info.setText(intent.getStringExtra("group_info"));
        case_id = intent.getStringExtra("case_no");

        // With no position extra the index defaults to 0, the first entry of case_list.
        case_pos = intent.getIntExtra("position",0);

        archive = intent.getBooleanExtra("archive",false);
        case_list = new ArrayList<String>();

        newYN = intent.getBooleanExtra("new",false);
        // The empty list assigned above is replaced right away; newYN picks Global.TopCaseList,
        // otherwise Global.CaseList is used.
        if(intent.getBooleanExtra("new",false)) {
            case_list = Global.TopCaseList;
        }else{
            case_list = Global.CaseList;
        }

        // Numeric mode: "previous" is case_id minus one unless case_id is "1", and "next" is
        // case_id plus one unless that number equals the last entry of Global.newCaseList as text.
        // For case_id "5" the labels read "Case 4" and "Case 6", and next is hidden if that last
        // entry is "6". Global.newCaseList must not be empty here.
        if(archive || newYN){
            if(!case_id.equals("1")) {
                pre.setText("Case " + (Integer.parseInt(case_id)-1));
                pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                pre1.setOnClickListener(this);
                pre2.setVisibility(View.VISIBLE);
            }
            if(!(""+(Integer.parseInt(case_id)+1)).equals(Global.newCaseList.get(Global.newCaseList.size()-1))) {
                next.setText("Case " + (Integer.parseInt(case_id)+1));
                next1.setBackgroundColor(Color.parseColor("#557f99"));
                next1.setOnClickListener(this);
                next2.setVisibility(View.VISIBLE);
            }
        }else{
            // List mode: next is the entry before case_pos and previous the entry after it. With
            // case_pos 0 in a list of three, only previous is active, labelled with
            // case_list.get(1).
            if (case_pos != -1)
            {
                if (case_pos != 0) {
                    next.setText("Case " + case_list.get(case_pos - 1));
                    next1.setBackgroundColor(Color.parseColor("#557f99"));
                    next1.setOnClickListener(this);
                    next2.setVisibility(View.VISIBLE);
                }
                // When case_pos is the last index there is no higher entry, so previous stays
                // inactive.
                if (case_pos + 1 != case_list.size()){
                    pre.setText("Case "+ case_list.get(case_pos + 1));
                    pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                    pre1.setOnClickListener(this);
                    pre2.setVisibility(View.VISIBLE);
                }
            }
        }

        scroll = findViewById(R.id.scroll);
        case_no = findViewById(R.id.case_no);
        chief = findViewById(R.id.chief);
        age = findViewById(R.id.age);
        sex = findViewById(R.id.sex);
        name = findViewById(R.id.name);
        institution = findViewById(R.id.institution);
        category = findViewById(R.id.category);

        // The row layout id passed here only reaches ArrayAdapter; getView inflates its own layout
        // for each row.
        imageCaseAdapter = new ImageCaseAdapter(this, R.layout.case_image_item);
        list = findViewById(R.id.image_list);
        list.setAdapter(imageCaseAdapter);

        commentAdapter = new CommentAdapter(this, R.layout.comment_item);
        comment = findViewById(R.id.comment);
        comment.setAdapter(commentAdapter);

        // INVISIBLE rather than GONE keeps the favourite button's space in the toolbar while
        // hiding it for users with no stored id.
        if(prefs.getString("id","").equals(""))
        {
            favor.setVisibility(View.INVISIBLE);
        }

        // Archive cases hide the category value and its label; the response handler still sets the
        // hidden text.
        if(archive)
        {
            category.setVisibility(View.GONE);
            TextView category1 = findViewById(R.id.category1);
            category1.setVisibility(View.GONE);
        }

        // Sends case_no and id as a UTF-8 form post on a background thread and passes the body to
        // handle as what 1. On IOException or a response with no body nothing is sent, and the
        // screen keeps its empty views.
        new Thread(){
            public void run(){
                try {
                    HttpPost request = new HttpPost(Global.URL + "weekly_covid_19_info.php");

                    HttpClient client = new DefaultHttpClient();
                    Vector<NameValuePair> nameValue = new Vector<>();
                    nameValue.add(new BasicNameValuePair("case_no", case_id));
                    nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                    UrlEncodedFormEntity result = new UrlEncodedFormEntity(nameValue, HTTP.UTF_8);

                    request.setEntity(result);

                    HttpResponse response = client.execute(request);
                    HttpEntity resEntity = response.getEntity();

                    if (resEntity != null) {
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                        handle.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Built while the activity object is constructed on the main thread, so its messages are
     * handled there and may touch views. what 1 carries case JSON, what 2 the favourite state and
     * what 3 a menu padding in pixels.
     */
    final Handler handle = new Handler(){
        public void handleMessage(Message message){
            if(message.what == 1)
            {
                JSONObject jsonValue;
                JSONArray result;
                try {
                    // Malformed JSON or a missing resultList skips to the outer catch; the
                    // adapters are still notified and the lists resized below.
                    jsonValue = new JSONObject((String) message.obj);
                    result = jsonValue.getJSONArray("resultList");
                    // Both adapters and check are cleared before the loop so a newly loaded case
                    // replaces the old rows and image heights are counted afresh.
                    imageCaseAdapter.delete();
                    commentAdapter.delete();

                    scroll.scrollTo(0,0);
                    check.clear();

                    // Every entry in resultList writes the same views and replaces Case, so with
                    // more than one entry the last one's values stay on screen.
                    for(int i = 0; i < result.length(); i++){
                        // "file" is read outside any inner try, so a missing file array ends
                        // processing of the whole response; file2, keyword and commentlist are
                        // optional.
                        JSONArray case_file_image_list = result.getJSONObject(i).getJSONArray("file");
                        ArrayList<String> image_url = new ArrayList<String>();
                        ArrayList<String> image_legend = new ArrayList<String>();
                        // An item that fails to read is logged and skipped while the loop goes on
                        // to the next file.
                        for(int j = 0; j < case_file_image_list.length(); j++) {
                            try {
                                image_url.add(case_file_image_list.getJSONObject(j).getString("filename"));
                                image_legend.add(case_file_image_list.getJSONObject(j).getString("legend"));
                                imageCaseAdapter.add(case_file_image_list.getJSONObject(j).getString("filename"),case_file_image_list.getJSONObject(j).getString("legend"));
                            }catch(JSONException e){e.printStackTrace();}
                        }
                        ArrayList<String> image_url2 = new ArrayList<String>();
                        ArrayList<String> image_legend2 = new ArrayList<String>();
                        try {
                            // The file2 images go only into Case for the sub screen; they are not
                            // shown in this screen's image list.
                            JSONArray case_file_image_list2 = result.getJSONObject(i).getJSONArray("file2");
                            for(int j = 0; j < case_file_image_list2.length(); j++) {
                                try {
                                    image_url2.add(case_file_image_list2.getJSONObject(j).getString("filename"));
                                    image_legend2.add(case_file_image_list2.getJSONObject(j).getString("legend"));
                                }catch(JSONException e){e.printStackTrace();}
                            }
                        }catch(JSONException e){e.printStackTrace();}

                        ArrayList<String> keyword = new ArrayList<String>();
                        try {
                            JSONArray keywordlist = result.getJSONObject(i).getJSONArray("keyword");
                            for(int j = 0; j < keywordlist.length(); j++) {
                                try {
                                    // Each keyword object contributes its "key" string, in array
                                    // order.
                                    keyword.add(keywordlist.getJSONObject(j).getString("key"));
                                }catch(JSONException e){e.printStackTrace();}
                            }
                        }catch(JSONException e){e.printStackTrace();}

                        try {
                            JSONArray comment_list = result.getJSONObject(i).getJSONArray("commentlist");
                            for (int j = 0; j < comment_list.length(); j++) {
                                try {
                                    // Each comment adds the author id and text as one row.
                                    commentAdapter.add(comment_list.getJSONObject(j).getString("id"), comment_list.getJSONObject(j).getString("comment"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // These fields are required: a missing one stops processing at that point,
                        // and views set before it keep their new values.
                        group_info.setText(result.getJSONObject(i).getString("cartA"));
                        case_no.setText(result.getJSONObject(i).getString("case_no"));
                        chief.setText(result.getJSONObject(i).getString("chief"));
                        age.setText(result.getJSONObject(i).getString("age"));
                        sex.setText(result.getJSONObject(i).getString("sex"));
                        name.setText(result.getJSONObject(i).getString("name"));
                        institution.setText(result.getJSONObject(i).getString("institution"));
                        // Shows both categories joined by a slash, so cartA "A" and cartB "B" give
                        // "A / B".
                        category.setText(result.getJSONObject(i).getString("cartA")+" / "+result.getJSONObject(i).getString("cartB"));
                        if(archive)
                        {
                            // In archive mode the group label shows the first four characters of
                            // dates, so dates must have at least four characters here.
                            group_info.setText(result.getJSONObject(i).getString("dates").substring(0,4));
                        }
                        // Case gets the first file list here; addInfo below adds the second list
                        // and the radiologic, brief and reference texts.
                        Case = new CaseClass(result.getJSONObject(i).getString("sid"),
                                result.getJSONObject(i).getString("case_no"),
                                result.getJSONObject(i).getString("age"),
                                result.getJSONObject(i).getString("sex"),
                                result.getJSONObject(i).getString("dates"),
                                result.getJSONObject(i).getString("chief"),
                                result.getJSONObject(i).getString("deadline"),
                                image_url,
                                result.getJSONObject(i).getString("diagnosis"),
                                result.getJSONObject(i).getString("name"),
                                result.getJSONObject(i).getString("institution"),
                                result.getJSONObject(i).getString("hit"),
                                result.getJSONObject(i).getString("cartA"),
                                result.getJSONObject(i).getString("cartB"));
                        Case.addInfo(image_url2,result.getJSONObject(i).getString("radiologic"),result.getJSONObject(i).getString("brief"),result.getJSONObject(i).getString("reference"));

                        // Legends and keywords are stored as the same lists built above, in the
                        // same order as their file names.
                        Case.fileLegendList = image_legend;
                        Case.fileLegendList2 = image_legend2;
                        Case.keyword = keyword;

                        final TextView text = findViewById(R.id.count1);
                        final TextView text1 = findViewById(R.id.count2);
                        final TextView text2 = findViewById(R.id.count3);
                        // All four counters are reset to "0" first, so they still read 0 if the
                        // applicants array is missing.
                        quick41.setText("0");
                        text.setText("0");
                        text1.setText("0");
                        text2.setText("0");

                        try {
                            JSONArray applicant = result.getJSONObject(i).getJSONArray("applicants");


                            // The counts shown below are read from Case after addApplicant has
                            // processed this array.
                            Case.addApplicant(applicant);
                            quick41.setText("" + Case.applicantSize);
                            // Shows each list's share of applicants to one decimal place, so 3 of
                            // 12 shows "3/12 (25.0%)". An empty array divides by 1, so it shows
                            // "0/0 (0.0%)".
                            text.setText("" + Case.applicantList1.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList1.size() / (float) Math.max(Case.applicantSize, 1) * 100) + "%)");
                            text1.setText("" + Case.applicantList2.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList2.size() / (float) Math.max(Case.applicantSize, 1) * 100) + "%)");
                            text2.setText("" + Case.applicantList3.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList3.size() / (float) Math.max(Case.applicantSize, 1) * 100) + "%)");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the exact value "Y" shows the filled favourite icon; any other
                        // value shows the empty one.
                        Case.addfavor(result.getJSONObject(i).getString("favor"));
                        if(Case.favor.equals("Y")) {
                            favor.setBackgroundResource(R.drawable.btn_fav_on);
                        }else{
                            favor.setBackgroundResource(R.drawable.btn_fav_off);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Notified after the loop, also after a parse failure, so the lists show whatever
                // rows were added before it.
                commentAdapter.notifyDataSetChanged();
                imageCaseAdapter.notifyDataSetChanged();

                // The comment header is hidden when the case has no comments.
                if(commentAdapter.getCount() == 0)
                {
                    TextView comment2 = findViewById(R.id.comment2);
                    comment2.setVisibility(View.GONE);
                }
                else
                {
                    TextView comment2 = findViewById(R.id.comment2);
                    comment2.setVisibility(View.VISIBLE);
                }

                // The comment list sits inside a ScrollView, so its height is set to the sum of
                // its rows. Each row is measured without constraints, then dividers and 10 px are
                // added; three 100 px rows with a 2 px divider give 300 + 4 + 10 = 314.
                totalHeight = 0;
                for (int ii = 0; ii < commentAdapter.getCount(); ii++) {
                    View mView = commentAdapter.getView(ii, null, list);

                    mView.measure(
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    totalHeight += mView.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = comment.getLayoutParams();
                params.height = totalHeight + (comment.getDividerHeight() * (comment.getCount() - 1)) + 10;
                comment.setLayoutParams(params);
                comment.requestLayout();
                // Reset so that image loads for this case add their heights to the image list from
                // zero.
                totalHeight = 0;

                // Scrolls to the top once more, 200 ms later on the UI thread, after the list
                // heights above have been changed. The earlier scrollTo ran before the sizes
                // changed.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(0,0);
                    }
                }, 200);
            }else if(message.what == 2)
            {
                // favor.php answers with the new state; only the exact body "Y" shows the filled
                // icon.
                if(((String) message.obj).equals("Y")) {
                    favor.setBackgroundResource(R.drawable.btn_fav_on);
                }
                else
                {
                    favor.setBackgroundResource(R.drawable.btn_fav_off);
                }
            }else if(message.what == 3)
            {
                // The slide thread sends pixel values; each message moves the menu by setting its
                // left padding.
                quicklayout.setPadding((Integer)message.obj,0,0,0);
            }
        }
    };

    /**
     * Keeps its own parallel lists of URLs and legends instead of ArrayAdapter's storage; getCount
     * and getItem read image_url, so notifyDataSetChanged is needed after add or delete.
     */
    public class ImageCaseAdapter extends ArrayAdapter {
        Context context;

        ArrayList<String> image_url;
        ArrayList<String> legendList;

        public ImageCaseAdapter(Context context, int rsid) {
            super(context, rsid);
            this.context = context;
            image_url = new ArrayList<String>();
            legendList = new ArrayList<String>();
        }

        public void delete() {
            image_url.clear();
            legendList.clear();
        }

        /**
         * Both lists grow together, so index i of legendList belongs to image i.
         */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.case_image_item, parent, false);
            ImageView water = mView.findViewById(R.id.water);
            // The watermark drawable is drawn at alpha 60 out of 255.
            water.getDrawable().setAlpha(60);
            TextView text = mView.findViewById(R.id.text);
            // The legend is shown with a triangle prefix only when it is non-empty; otherwise the
            // text keeps its layout default.
            if(legendList.get(position) != null && legendList.get(position).length() > 0) {
                text.setText("\u25B2 "+legendList.get(position));
            }
            final ImageView image = (ImageView) mView.findViewById(R.id.image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies every URL and legend of this case into the shared Global lists for
                    // the viewer, then passes the tapped file name and its index.
                    Global.ImageList.clear();
                    Global.ImageLegendList.clear();
                    for(int i = 0; i < image_url.size(); i++)
                    {
                        Global.ImageList.add(image_url.get(i));
                        Global.ImageLegendList.add(legendList.get(i));
                    }
                    Intent intent = new Intent(CovidCaseActivity.this, CovidImageViewActivity.class);
                    intent.putExtra("image", image_url.get(position));
                    intent.putExtra("position",position);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    startActivity(intent);
                }
            });


            try {
                // Loads the file from Global.COVID_FILES_URL plus its name and caches the source
                // data on disk. Both listener methods return false, so Glide still shows the image
                // or its error state itself.
                Glide.with(CovidCaseActivity.this) .load(Global.COVID_FILES_URL + image_url.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // getView can run several times for the same row, and each load reports
                        // again, so check makes sure each position adds its height only once.
                        boolean already = false;
                        for(int i = 0; i < check.size(); i++){
                            if(check.get(i) == position) {
                                already = true;
                                return false;
                            }

                        }
                        if(already == false) {
                            check.add(position);

                            // Each image adds its intrinsic height plus 44 dp; at density 3 a 600
                            // px image adds 600 + 132 = 732 px.
                            totalHeight += (glideDrawable.getIntrinsicHeight() + (44 * scale));

                            // The image list is resized to the running total so the list shows
                            // every row inside the ScrollView.
                            ViewGroup.LayoutParams params = list.getLayoutParams();
                            params.height = totalHeight;
                            list.setLayoutParams(params);
                            list.requestLayout();
                        }
                        return false;
                    }

                }).into(image);

            }catch (Exception e){

            }
            return mView;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.arrow:

                // Open menu: padding steps from 67 dp down to 0; closed menu: from 0 up to 67 dp.
                // There are 68 messages 5 ms apart, about 340 ms, and at density 3 the open
                // padding is 201 px. isAnim blocks a second tap until the thread ends.
                if(ischeck == true)
                {
                    if(isAnim == true) {
                        isAnim = false;

                        Thread t = new Thread() {
                            public void run() {
                                for(int i = 67; i >= 0; i--)
                                {
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    message.obj = (int)(i*scale);
                                    handle.sendMessage(message);
                                    try{
                                        Thread.sleep(5);
                                    }catch(InterruptedException e){
                                        // An interrupted sleep only moves on to the next step, so
                                        // the slide always ends at its target padding.
                                        continue;
                                    }
                                }
                                isAnim = true;
                            }
                        };
                        t.start();
                        // The arrow icon and ischeck change right away, before the slide thread
                        // finishes.
                        arrow.setBackgroundResource(R.drawable.btn_arrowright);
                        ischeck = false;
                    }
                }
                else
                {
                    if(isAnim == true) {
                        isAnim = false;

                        Thread t = new Thread() {
                            public void run() {
                                for(int i = 0; i < 68; i++)
                                {
                                    Message message = Message.obtain();
                                    message.what = 3;
                                    message.obj = (int)(i*scale);
                                    handle.sendMessage(message);
                                    try{
                                        Thread.sleep(5);
                                    }catch(InterruptedException e){
                                        continue;
                                    }
                                }
                                isAnim = true;
                            }
                        };
                        t.start();
                        arrow.setBackgroundResource(R.drawable.btn_arrowleft);
                        ischeck = true;
                    }
                }
                break;
            // Both buttons go grey and lose their labels and listeners first, so no second step
            // can start from a half-updated state; the branches below then turn on whichever
            // directions exist for the new case.
            case R.id.next1:
                next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                next.setText("");
                pre.setText("");
                next2.setVisibility(View.GONE);
                pre2.setVisibility(View.GONE);
                next1.setOnClickListener(null);
                pre1.setOnClickListener(null);

                if(archive || newYN)
                {
                    // Numeric step forward: "5" becomes "6", then the labels are rebuilt with the
                    // same rules as in onCreate.
                    case_id = "" + (Integer.parseInt(case_id) + 1);
                    if (!case_id.equals("1")) {
                        pre.setText("Case " + (Integer.parseInt(case_id) - 1));
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }
                    if (!(""+(Integer.parseInt(case_id)+1)).equals(Global.newCaseList.get(Global.newCaseList.size()-1))) {
                        next.setText("Case " + (Integer.parseInt(case_id) + 1));
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // List mode moves to the lower index; next was only active when case_pos was
                    // above 0, so the index stays in range.
                    case_id = case_list.get(case_pos-1);
                    case_pos--;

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

                // case_id was updated above before start, so the request asks for the new case;
                // the response goes through handle as what 1, which clears the old rows and
                // scrolls to the top.
                Thread thread1 = new Thread() {
                    public void run() {
                        try {
                            HttpPost request = new HttpPost(Global.URL + "weekly_covid_19_info.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValue = new Vector<>();
                            nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            nameValue.add(new BasicNameValuePair("case_no", case_id));

                            UrlEncodedFormEntity result = new UrlEncodedFormEntity(nameValue, HTTP.UTF_8);

                            request.setEntity(result);
                            HttpResponse response = client.execute(request);
                            HttpEntity resEntity = response.getEntity();

                            if (resEntity != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(message);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread1.start();
                break;
            // Mirror of next1: numeric mode subtracts one from case_id, and list mode moves to the
            // higher index.
            case R.id.pre1:
                next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
                next.setText("");
                pre.setText("");
                next2.setVisibility(View.GONE);
                pre2.setVisibility(View.GONE);
                next1.setOnClickListener(null);
                pre1.setOnClickListener(null);

                if(archive || newYN)
                {
                    // Numeric step back: "6" becomes "5"; reaching "1" leaves previous inactive.
                    case_id = "" + (Integer.parseInt(case_id) - 1);
                    if (!case_id.equals("1")){
                        pre.setText("Case " + (Integer.parseInt(case_id) - 1));
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }
                    if (!(""+(Integer.parseInt(case_id)+1)).equals(Global.newCaseList.get(Global.newCaseList.size()-1))) {
                        next.setText("Case " + (Integer.parseInt(case_id) + 1));
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // previous was only active when a higher entry existed, so case_pos + 1 is a
                    // valid index here.
                    case_id = case_list.get(case_pos+1);
                    case_pos++;

                    if(case_pos != 0)
                    {
                        next.setText("Case "+case_list.get(case_pos-1));
                        next1.setBackgroundColor(Color.parseColor("#557f99"));
                        next1.setOnClickListener(this);
                        next2.setVisibility(View.VISIBLE);
                    }

                    if(case_pos+1 != case_list.size())
                    {
                        pre.setText("Case "+case_list.get(case_pos+1));
                        pre1.setBackgroundColor(Color.parseColor("#ea5743"));
                        pre1.setOnClickListener(this);
                        pre2.setVisibility(View.VISIBLE);
                    }
                }

                Thread thread3 = new Thread() {
                    public void run() {
                        try {
                            HttpPost request = new HttpPost(Global.URL + "weekly_covid_19_info.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValue = new Vector<>();
                            nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            nameValue.add(new BasicNameValuePair("case_no", case_id));

                            UrlEncodedFormEntity result = new UrlEncodedFormEntity(nameValue, HTTP.UTF_8);

                            request.setEntity(result);
                            HttpResponse response = client.execute(request);
                            HttpEntity resEntity = response.getEntity();

                            if (resEntity != null) {
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(message);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread3.start();
                break;
            // Posts gubun "1", the case number and the user id to favor.php. The icon is set from
            // the server's reply, sent as what 2, rather than toggled locally.
            case R.id.favor:
                Thread thread2 = new Thread() {
                    public void run() {
                        try {
                            HttpPost request = new HttpPost(Global.URL + "favor.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValue = new Vector<>();

                            nameValue.add(new BasicNameValuePair("gubun","1"));
                            nameValue.add(new BasicNameValuePair("case",case_id)); //case
                            nameValue.add(new BasicNameValuePair("id",prefs.getString("id","")));

                            UrlEncodedFormEntity result = new UrlEncodedFormEntity(nameValue, HTTP.UTF_8);
                            request.setEntity(result);

                            HttpResponse response = client.execute(request);
                            HttpEntity resEntity = response.getEntity();

                            if (resEntity != null) {
                                Message message = Message.obtain();
                                message.what = 2;
                                message.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(message);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread2.start();

                break;
            case R.id.quick1:
                // quick1 to quick4 all open CovidCaseSubActivity with the same copy of Case; only
                // the "quick" extra ("1" to "4") differs. Afterwards the menu snaps shut without
                // the slide. Before the first case response there is no Case, and a tap does
                // nothing.
                if(Case == null) break;
                Intent intent = new Intent(CovidCaseActivity.this, CovidCaseSubActivity.class);
                intent.putExtra("age",Case.age);
                intent.putExtra("case_no",Case.case_no);
                intent.putExtra("chief",Case.chief);
                intent.putExtra("dates",Case.dates);
                intent.putExtra("deadline",Case.deadline);
                intent.putExtra("fileList",Case.fileList);
                intent.putExtra("hit",Case.hit);
                intent.putExtra("institution",Case.institution);
                intent.putExtra("name",Case.name);
                intent.putExtra("sex",Case.sex);
                intent.putExtra("sid",Case.sid);
                intent.putExtra("diagnosis",Case.diagnosis);
                intent.putExtra("quick","1");
                intent.putExtra("fileList2",Case.fileList2);
                intent.putExtra("radiologic",Case.radiologic);
                intent.putExtra("brief",Case.brief);
                intent.putExtra("reference",Case.reference);
                intent.putExtra("applicant",Case.applicant);
                intent.putExtra("cartA",Case.cartA);
                intent.putExtra("cartB",Case.cartB);
                intent.putExtra("group_info",groupinfo);
                intent.putExtra("archive",archive);
                intent.putExtra("favor",Case.favor);
                intent.putExtra("keyword",Case.keyword);
                intent.putExtra("LegendList",Case.fileLegendList);
                intent.putExtra("LegendList2",Case.fileLegendList2);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                quicklayout.setPadding(0,0,0,0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            case R.id.quick2:
                if(Case == null) break;
                Intent intent1 = new Intent(CovidCaseActivity.this, CovidCaseSubActivity.class);
                intent1.putExtra("age",Case.age);
                intent1.putExtra("case_no",Case.case_no);
                intent1.putExtra("chief",Case.chief);
                intent1.putExtra("dates",Case.dates);
                intent1.putExtra("deadline",Case.deadline);
                intent1.putExtra("fileList",Case.fileList);
                intent1.putExtra("hit",Case.hit);
                intent1.putExtra("institution",Case.institution);
                intent1.putExtra("name",Case.name);
                intent1.putExtra("sex",Case.sex);
                intent1.putExtra("sid",Case.sid);
                intent1.putExtra("diagnosis",Case.diagnosis);
                intent1.putExtra("quick","2");
                intent1.putExtra("fileList2",Case.fileList2);
                intent1.putExtra("radiologic",Case.radiologic);
                intent1.putExtra("brief",Case.brief);
                intent1.putExtra("reference",Case.reference);
                intent1.putExtra("applicant",Case.applicant);
                intent1.putExtra("cartA",Case.cartA);
                intent1.putExtra("cartB",Case.cartB);
                intent1.putExtra("group_info",groupinfo);
                intent1.putExtra("archive",archive);
                intent1.putExtra("favor",Case.favor);
                intent1.putExtra("keyword",Case.keyword);
                intent1.putExtra("LegendList",Case.fileLegendList);
                intent1.putExtra("LegendList2",Case.fileLegendList2);

                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent1);
                quicklayout.setPadding(0,0,0,0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            // quick31 shares this case with quick3; its parent is hidden in onCreate.
            case R.id.quick31:
            case R.id.quick3:
                if(Case == null) break;
                Intent intent2 = new Intent(CovidCaseActivity.this, CovidCaseSubActivity.class);
                intent2.putExtra("age",Case.age);
                intent2.putExtra("case_no",Case.case_no);
                intent2.putExtra("chief",Case.chief);
                intent2.putExtra("dates",Case.dates);
                intent2.putExtra("deadline",Case.deadline);
                intent2.putExtra("fileList",Case.fileList);
                intent2.putExtra("hit",Case.hit);
                intent2.putExtra("institution",Case.institution);
                intent2.putExtra("name",Case.name);
                intent2.putExtra("sex",Case.sex);
                intent2.putExtra("sid",Case.sid);
                intent2.putExtra("diagnosis",Case.diagnosis);
                intent2.putExtra("quick","3");
                intent2.putExtra("fileList2",Case.fileList2);
                intent2.putExtra("radiologic",Case.radiologic);
                intent2.putExtra("brief",Case.brief);
                intent2.putExtra("reference",Case.reference);
                intent2.putExtra("applicant",Case.applicant);
                intent2.putExtra("cartA",Case.cartA);
                intent2.putExtra("cartB",Case.cartB);
                intent2.putExtra("group_info",groupinfo);
                intent2.putExtra("archive",archive);
                intent2.putExtra("favor",Case.favor);
                intent2.putExtra("keyword",Case.keyword);
                intent2.putExtra("LegendList",Case.fileLegendList);
                intent2.putExtra("LegendList2",Case.fileLegendList2);

                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent2);
                quicklayout.setPadding(0,0,0,0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            case R.id.quick4:
            // Tapping the applicant count in quick41 opens the same quick "4" screen as quick4.
            case R.id.quick41:
            case R.id.quick42:
                if(Case == null) break;
                Intent intent3 = new Intent(CovidCaseActivity.this, CovidCaseSubActivity.class);
                intent3.putExtra("age",Case.age);
                intent3.putExtra("case_no",Case.case_no);
                intent3.putExtra("chief",Case.chief);
                intent3.putExtra("dates",Case.dates);
                intent3.putExtra("deadline",Case.deadline);
                intent3.putExtra("fileList",Case.fileList);
                intent3.putExtra("hit",Case.hit);
                intent3.putExtra("institution",Case.institution);
                intent3.putExtra("name",Case.name);
                intent3.putExtra("sex",Case.sex);
                intent3.putExtra("sid",Case.sid);
                intent3.putExtra("diagnosis",Case.diagnosis);
                intent3.putExtra("quick","4");
                intent3.putExtra("fileList2",Case.fileList2);
                intent3.putExtra("radiologic",Case.radiologic);
                intent3.putExtra("brief",Case.brief);
                intent3.putExtra("reference",Case.reference);
                intent3.putExtra("applicant",Case.applicant);
                intent3.putExtra("cartA",Case.cartA);
                intent3.putExtra("cartB",Case.cartB);
                intent3.putExtra("group_info",groupinfo);
                intent3.putExtra("archive",archive);
                intent3.putExtra("favor",Case.favor);
                intent3.putExtra("keyword",Case.keyword);
                intent3.putExtra("LegendList",Case.fileLegendList);
                intent3.putExtra("LegendList2",Case.fileLegendList2);

                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent3);
                quicklayout.setPadding(0,0,0,0);
                arrow.setBackgroundResource(R.drawable.btn_arrowright);
                ischeck = false;
                break;
            // Goes back to MainActivity with CLEAR_TOP; unlike the other quick buttons it does not
            // need Case.
            case R.id.quick5:
                Intent intent4 = new Intent(CovidCaseActivity.this, MainActivity.class);

                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent4);
                break;
        }
    }
}

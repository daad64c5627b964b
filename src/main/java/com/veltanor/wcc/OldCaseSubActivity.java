/*
 * Shows one case that arrives as Intent extras: case text, joined keywords, favorite state, three
 * applicant lists with counts, a figure grid and an image list, split over four panels that the
 * quick buttons switch. A banner list is fetched once and rotated on a main-looper Handler, and
 * onDestroy removes the pending callback. The favorite button posts a request on a worker thread,
 * and the reply comes back through the handle Handler to set the button image. The image list's
 * height grows as each Glide load finishes, using the shared totalHeight field and the check list
 * of positions already counted.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
 * One onClick method serves every view registered with this, and dispatches on the view id.
 */
public class OldCaseSubActivity extends Activity implements View.OnClickListener {

    /**
     * Built from Intent extras in onCreate. The grid adapter and the grid's click listener read
     * its fileList and fileLegendList later.
     */
    CaseClass Case;
    LinearLayout back, quick, quick1, quick2, quick3, quick4, quick5, arrow;
    TextView case_no, chief, age, sex, name, institution, category, radiologic, brief, reference, keyword;
    TextView count1, count2, count3;
    SharedPreferences prefs;
    /**
     * Taken from the "case_no" extra and sent as the "case" field of the favorite request.
     */
    String case_id;

    TextView case_no1;

    /**
     * Created only when the "applicant" extra is present and is not the text "null", so they stay
     * null otherwise.
     */
    ApplicantAdapter applicantAdapter1, applicantAdapter2, applicantAdapter3;
    ListView applicant_list1, applicant_list2, applicant_list3;

    ImageCaseAdapter imageCaseAdapter;

    ListView list;

    LinearLayout favor;
    boolean ischeck = false;

    private ImageView guerbet;

    /**
     * Bound to the main looper. runnable always holds the rotation step posted most recently, so
     * onDestroy can remove it.
     */
    private Handler handler;

    private Runnable runnable;

    /**
     * A running pixel sum shared by the applicant list sizing in onCreate and the image list's
     * load listener.
     */
    int totalHeight = 0;

    ScrollView info1, info3, info4;
    GridView info2;

    /**
     * Milliseconds between banner changes. It stays 2500 until a response supplies rolling_time.
     */
    int delayTime = 2500;
    /**
     * Index into mBannerArr of the banner now on screen. The rotation and the banner click both
     * read it.
     */
    int mBannerCursor = 0;

    ArrayList<MainBannerDTO> mBannerArr;

    /**
     * Positions of the image list whose loaded height has already been added to totalHeight.
     */
    ArrayList<Integer> check;

    @Override
    protected void onDestroy() {
        // Each rotation step posts a new Runnable and stores it in runnable, so removing that one
        // pending callback ends the whole chain. Without this, Glide loads would keep being
        // scheduled after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Fetches the banner list once, with low network priority. A failed request is only logged,
     * and the banner view stays as the layout left it.
     */
    private void bannerDownload() {
        Log.d("BannerLog", "banner download start!");

        AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("BannerLog", "bannerResponse" + response.toString()+"_");
                        try {
                            // rolling_time is read in seconds: a value of 3 gives 3000 ms. If it
                            // or "data" is missing, getInt or getJSONArray throws, and the catch
                            // leaves the banner unshown.
                            delayTime = response.getInt("rolling_time")*1000;
                            JSONArray arr = response.getJSONArray("data");
                            // A fresh list replaces any earlier one. Missing entry fields fall
                            // back to -1 for numbers and an empty string for text.
                            mBannerArr = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject json = (JSONObject) arr.get(i);
                                int sid = json.optInt("sid", -1);
                                String link = json.optString("link", "");
                                int link_target = json.optInt("link_target", -1);
                                String img = json.optString("sub_android_img", "");
                                mBannerArr.add(new MainBannerDTO(sid, link, link_target, img));
                            }
                            // The banner is shown and the rotation started only when at least one
                            // entry exists and the screen is not destroyed. With an empty data
                            // array, nothing is scheduled.
                            if (mBannerArr.size() > 0 && !isDestroyed()) {
                                Log.d("BannerLog", "배너 갯수: " + mBannerArr.size());
                                guerbet.setVisibility(View.VISIBLE);
                                // mBannerCursor is still 0 here, so the first entry is shown
                                // before any rotation step runs.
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
                    public void onError(ANError anError) {
                        Log.d("BannerLog", anError.getErrorDetail());
                    }
                });
    }

    // 배너 이미지를 일정 시간마다 순환
    private void imageSet(int time){
        // Each step moves the cursor forward and wraps to the start: with 3 banners it goes 0, 1,
        // 2, 0. With a single banner it stays at 0, and the same image is reloaded each time.
        runnable = new Runnable() {
            @Override
            public void run() {
                if(mBannerCursor+1 < mBannerArr.size()){
                    mBannerCursor++;
                }else{
                    mBannerCursor = 0;
                }
                Glide.with(getApplicationContext())
                        .load(mBannerArr.get(mBannerCursor).getImg())
                        .into(guerbet);
                // The step reschedules itself with the latest delayTime, not the time argument
                // that started the chain.
                imageSet(delayTime);
            }
        };
        // Posting through the main-looper handler makes the Glide load into the view run on the UI
        // thread.
        handler.postDelayed(runnable, time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_case_sub);
        // Passing 0 sets no window animation style for this window.
        getWindow().setWindowAnimations(0);

        // The "id" stored here decides whether the favor button is visible, and it is sent with
        // each favorite request.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        check = new ArrayList<Integer>();

        quick = (LinearLayout) findViewById(R.id.quick);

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

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        guerbet = findViewById(R.id.guerbet);

        // The handler must exist before bannerDownload, because a successful response calls
        // imageSet, which posts to it.
        handler = new Handler(getMainLooper());
        bannerDownload();

        guerbet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the link of whichever banner is showing at the moment of the tap, through
                // an ACTION_VIEW intent.
                Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        ImageView kstr = findViewById(R.id.kstr);
        kstr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://society.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        applicant_list1 = (ListView) findViewById(R.id.applicant_list1);
        applicant_list2 = (ListView) findViewById(R.id.applicant_list2);
        applicant_list3 = (ListView) findViewById(R.id.applicant_list3);

        count1 = (TextView) findViewById(R.id.count1);
        count1.setOnClickListener(this);
        count2 = (TextView) findViewById(R.id.count2);
        count2.setOnClickListener(this);
        count3 = (TextView) findViewById(R.id.count3);
        count3.setOnClickListener(this);

        arrow = (LinearLayout) findViewById(R.id.arrow);
        arrow.setOnClickListener(this);

        keyword = (TextView) findViewById(R.id.keyword);

        favor = (LinearLayout) findViewById(R.id.favor);
        favor.setOnClickListener(this); // 즐겨찾기 온,오프 이미지 변경

        //Intent로 데이터 가져오기
        Intent intent = getIntent();
        case_id = intent.getStringExtra("case_no");
        boolean isArchive = intent.getBooleanExtra("archive", false);
        // The extras are passed in the order of CaseClass's constructor parameters, so a
        // reordering there must be matched here.
        Case = new CaseClass(
                intent.getStringExtra("sid"),
                intent.getStringExtra("case_no"),
                intent.getStringExtra("age"),
                intent.getStringExtra("sex"),
                intent.getStringExtra("dates"),
                intent.getStringExtra("chief"),
                intent.getStringExtra("deadline"),
                intent.getStringArrayListExtra("fileList"),
                intent.getStringExtra("diagnosis"),
                intent.getStringExtra("name"),
                intent.getStringExtra("institution"),
                intent.getStringExtra("hit"),
                intent.getStringExtra("cartA"),
                intent.getStringExtra("cartB")
        );

        Case.addInfo(intent.getStringArrayListExtra("fileList2"), intent.getStringExtra("radiologic"), intent.getStringExtra("brief"), intent.getStringExtra("reference"));
        Case.fileLegendList = intent.getStringArrayListExtra("LegendList");
        Case.fileLegendList2 = intent.getStringArrayListExtra("LegendList2");
        Case.keyword = intent.getStringArrayListExtra("keyword");
        String key = "";

        // Joins the keywords with ", ", so ["a", "b", "c"] gives "a, b, c". An empty list leaves
        // the field empty.
        for (int i = 0; i < Case.keyword.size(); i++){
            if(i >0)
                key = key + ", ";
            key = key + Case.keyword.get(i);
        }
        keyword.setText(key);

        Case.addfavor(intent.getStringExtra("favor"));
        // Only the exact value "Y" shows the on image. Any other value shows off.
        if (Case.favor.equals("Y"))
            favor.setBackgroundResource(R.drawable.btn_fav_on);
        else {
            favor.setBackgroundResource(R.drawable.btn_fav_off);
        }
        if (prefs.getString("id", "").equals("")) {
            // INVISIBLE hides the button but keeps its space in the layout.
            favor.setVisibility(View.INVISIBLE);
        }

        // These zeros stay on screen when no applicant data is passed.
        count1.setText("0");
        count2.setText("0");
        count3.setText("0");

        TextView group_info = (TextView) findViewById(R.id.group_info);
        group_info.setText(intent.getStringExtra("group_info"));

        // The extra can be absent or the literal text "null", and both skip the applicant section.
        // If the JSON does not parse, the error is printed and the adapters are still built over
        // whatever lists Case holds.
        if (intent.getStringExtra("applicant") != null && !intent.getStringExtra("applicant").equals("null")) {
            try {
                Case.addApplicant(new JSONArray(intent.getStringExtra("applicant")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            applicantAdapter1 = new ApplicantAdapter(this, R.layout.case_applicant_item, Case.applicantList1);
            applicantAdapter2 = new ApplicantAdapter(this, R.layout.case_applicant_item, Case.applicantList2);
            applicantAdapter3 = new ApplicantAdapter(this, R.layout.case_applicant_item, Case.applicantList3);

            applicant_list1.setAdapter(applicantAdapter1);
            applicant_list2.setAdapter(applicantAdapter2);
            applicant_list3.setAdapter(applicantAdapter3);

            // Shows count, total and share. For example, 2 of 8 applicants gives "2/8 (25.0%)".
            // An empty list divides by 1, so it shows "0/0 (0.0%)".
            count1.setText(Case.applicantList1.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList1.size() / Math.max(Case.applicantSize, 1) * 100) + "%)");
            count2.setText(Case.applicantList2.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList2.size() / Math.max(Case.applicantSize, 1) * 100) + "%)");
            count3.setText(Case.applicantList3.size() + "/" + Case.applicantSize + " (" + String.format("%.1f", (float) Case.applicantList3.size() / Math.max(Case.applicantSize, 1) * 100) + "%)");
        }

        info1 = (ScrollView) findViewById(R.id.info1);
        info2 = (GridView) findViewById(R.id.info2);
        info3 = (ScrollView) findViewById(R.id.info3);
        info4 = (ScrollView) findViewById(R.id.info4);

        // The "quick" extra picks the panel shown first. A value other than "1" to "4" switches no
        // panel or button on here.
        if (intent.getStringExtra("quick").equals("1")) {
            info1.setVisibility(View.VISIBLE);
            quick1.setBackgroundResource(R.drawable.btn_q_info_on);
        } else if (intent.getStringExtra("quick").equals("2")) {
            info2.setVisibility(View.VISIBLE);
            quick2.setBackgroundResource(R.drawable.btn_q_fig_on);
        } else if (intent.getStringExtra("quick").equals("3")) {
            info3.setVisibility(View.VISIBLE);
            quick3.setBackgroundResource(R.drawable.btn_q_dis_on);
        } else if (intent.getStringExtra("quick").equals("4")) {
            info4.setVisibility(View.VISIBLE);
            quick4.setBackgroundResource(R.drawable.btn_q_app_on);
        }

        case_no = (TextView) findViewById(R.id.case_no);
        chief = (TextView) findViewById(R.id.chief);
        age = (TextView) findViewById(R.id.age);
        sex = (TextView) findViewById(R.id.sex);
        name = (TextView) findViewById(R.id.name);
        institution = (TextView) findViewById(R.id.institution);
        category = (TextView) findViewById(R.id.category);
        radiologic = (TextView) findViewById(R.id.radiologic);
        brief = (TextView) findViewById(R.id.brief);
        reference = (TextView) findViewById(R.id.reference);

        imageCaseAdapter = new ImageCaseAdapter(this, R.layout.case_image_item);
        list = (ListView) findViewById(R.id.image_list);
        list.setAdapter(imageCaseAdapter);
        // Empties both parallel lists before they are filled, so the adapter holds only this
        // case's files.
        imageCaseAdapter.delete();

        // fileList2 and LegendList2 are read by the same index, so the i-th legend is paired with
        // the i-th file, and the legend list needs at least as many entries.
        for (int i = 0; i < intent.getStringArrayListExtra("fileList2").size(); i++) {
            Log.d("LegendLog", "Legend : " + intent.getStringArrayListExtra("LegendList2").get(i));
            imageCaseAdapter.add(intent.getStringArrayListExtra("fileList2").get(i),  intent.getStringArrayListExtra("LegendList2").get(i));
        }
        imageCaseAdapter.notifyDataSetChanged();

        case_no.setText(Case.case_no);
        chief.setText(Case.chief);
        age.setText(Case.age);
        sex.setText(Case.sex);
        name.setText(Case.name);
        category.setText(Case.deadline);

        TextView diagnosis = (TextView) findViewById(R.id.diagnosis);
        diagnosis.setText(Case.diagnosis);

        // Shows the two category parts as "cartA / cartB".
        category.setText(Case.cartA + " / " + Case.cartB);

        institution.setText(Case.institution);
        radiologic.setText(Case.radiologic);
        brief.setText(Case.brief);

        // Newlines become <br> before HTML parsing, because HTML treats a bare newline as
        // whitespace. Links take the text's own color.
        reference.setText(Html.fromHtml(Case.reference.replace("\n","<br>")));
        reference.setLinkTextColor(reference.getCurrentTextColor());
        reference.setLinksClickable(false);
        reference.setMovementMethod(LinkMovementMethod.getInstance());

        // The grid lists Case.fileList, the first file list, while the image list above uses
        // fileList2.
        MyAdapter m_adapter = new MyAdapter(getApplicationContext(), R.layout.new_case_image_item, Case);
        info2 = (GridView) findViewById(R.id.info2);
        info2.setAdapter(m_adapter);

        info2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The global lists are rebuilt with the whole figure set, in grid order, so the
                // position passed along indexes the same entry in them.
                Global.ImageList.clear();
                Global.ImageLegendList.clear();
                for (int i = 0; i < Case.fileList.size(); i++)
                {
                    Global.ImageList.add(Case.fileList.get(i));
                    Global.ImageLegendList.add(Case.fileLegendList.get(i));
                }
                Intent intent = new Intent(OldCaseSubActivity.this, ImageViewActivity.class);
                intent.putExtra("image", Case.fileList.get(position));
                intent.putExtra("position", position);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Repeats the earlier check, so the three adapters used here are known to exist.
        if (intent.getStringExtra("applicant") != null && !intent.getStringExtra("applicant").equals("null")) {
            applicantAdapter1.notifyDataSetChanged();
            applicantAdapter2.notifyDataSetChanged();
            applicantAdapter3.notifyDataSetChanged();

            // 리스트 높이를 항목 높이의 합으로 맞춤
            totalHeight = 0;
            // getView is called without a recycled view and measured with 0, the UNSPECIFIED spec,
            // for each row's natural height. For example, 3 rows of 60 px with a 2 px divider give
            // 180 + 2 × 2 + 10 = 194 px.
            for (int i = 0; i < applicantAdapter1.getCount(); i++) {
                View mView = applicantAdapter1.getView(i, null, applicant_list1);
                mView.measure(0, 0);
                totalHeight += mView.getMeasuredHeight();

            }
            ViewGroup.LayoutParams params = applicant_list1.getLayoutParams();
            params.height = totalHeight + (applicant_list1.getDividerHeight() * (applicant_list1.getCount() - 1)) + 10;
            applicant_list1.setLayoutParams(params);
            applicant_list1.requestLayout();

            totalHeight = 0;
            for (int i = 0; i < applicantAdapter2.getCount(); i++) {
                View mView = applicantAdapter2.getView(i, null, applicant_list2);
                mView.measure(0, 0);
                totalHeight += mView.getMeasuredHeight();

            }
            ViewGroup.LayoutParams params2 = applicant_list2.getLayoutParams();
            params2.height = totalHeight + (applicant_list2.getDividerHeight() * (applicant_list2.getCount() - 1)) + 10;
            applicant_list2.setLayoutParams(params2);
            applicant_list2.requestLayout();

            totalHeight = 0;
            for (int i = 0; i < applicantAdapter3.getCount(); i++) {
                View mView = applicantAdapter3.getView(i, null, applicant_list3);
                mView.measure(0, 0);
                totalHeight += mView.getMeasuredHeight();

            }
            ViewGroup.LayoutParams params3 = applicant_list3.getLayoutParams();
            params3.height = totalHeight + (applicant_list3.getDividerHeight() * (applicant_list3.getCount() - 1)) + 10;
            applicant_list3.setLayoutParams(params3);
            applicant_list3.requestLayout();
            // The image list's load listener adds to this same field, so it starts from zero.
            totalHeight = 0;
        }

        // Archived cases hide the category value and its label, category1.
        if (isArchive) {
            category.setVisibility(View.GONE);
            TextView category1 = (TextView) findViewById(R.id.category1);
            category1.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all four panels and turns every tab button off, then switches on only the chosen one.
     * A number outside 1 to 4 leaves every panel hidden. quick5 is never changed here.
     */
    public void showTab(int tab) {

        info1.setVisibility(View.GONE);
        info2.setVisibility(View.GONE);
        info3.setVisibility(View.GONE);
        info4.setVisibility(View.GONE);

        quick1.setBackgroundResource(R.drawable.btn_q_info_off);
        quick2.setBackgroundResource(R.drawable.btn_q_fig_off);
        quick3.setBackgroundResource(R.drawable.btn_q_dis_off);
        quick4.setBackgroundResource(R.drawable.btn_q_app_off);

        switch (tab) {
            case 1:

                info1.setVisibility(View.VISIBLE);
                quick1.setBackgroundResource(R.drawable.btn_q_info_on);

                break;
            case 2:

                info2.setVisibility(View.VISIBLE);
                quick2.setBackgroundResource(R.drawable.btn_q_fig_on);

                break;
            case 3:

                info3.setVisibility(View.VISIBLE);
                quick3.setBackgroundResource(R.drawable.btn_q_dis_on);

                break;
            case 4:

                info4.setVisibility(View.VISIBLE);
                quick4.setBackgroundResource(R.drawable.btn_q_app_on);

                break;
        }
    }

    /**
     * back opens SideMenuActivity with a slide and does not finish this screen. arrow finishes it.
     * The count labels are registered but do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.back:
                i = new Intent(this, SideMenuActivity.class);

                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.arrow:
                finish();
                break;
            case R.id.count1:
                break;
            case R.id.count2:
                break;
            case R.id.count3:
                break;
            case R.id.quick1:
                showTab(1);
                break;
            case R.id.quick2:
                showTab(2);
                break;
            case R.id.quick3:
                showTab(3);
                break;
            case R.id.quick4:
                showTab(4);
                break;

            case R.id.quick5: {
                // With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
                // activities above it, this one included, are finished.
                Intent intent = new Intent(OldCaseSubActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                break;
            }

            case R.id.favor:
                // The request runs off the main thread, because Android does not allow network
                // calls there. It posts gubun=1, the case id and the stored user id as a UTF-8
                // form.
                new Thread() {
                    //서버에 즐겨찾기 변경 요청 후 결과(Y/N)를 핸들러로 전달
                    @Override
                    public void run() {
                        try {
                            HttpPost post = new HttpPost(Global.URL + "favor.php");
                            HttpClient client = new DefaultHttpClient();
                            Vector nameValuePairs = new Vector<>();
                            nameValuePairs.add(new BasicNameValuePair("gubun", "1"));
                            nameValuePairs.add(new BasicNameValuePair("case", case_id));
                            nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                            HttpResponse response = client.execute(post);
                            HttpEntity resEntity = response.getEntity();
                            if (resEntity != null) {
                                Message mg = Message.obtain();
                                mg.what = 2;
                                // The body is decoded as UTF-8 and sent as message 2 to handle. An
                                // IOException is only printed, and the button keeps its current
                                // image.
                                mg.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                                handle.sendMessage(mg);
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
     * Created with the activity, so its messages are handled on the thread that created the
     * activity, where views may be changed.
     */
    final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The reply must equal "Y" exactly. Any other text, even "Y" followed by a
                    // newline, shows the off image.
                    if (((String) msg.obj).equals("Y")) {
                        favor.setBackgroundResource(R.drawable.btn_fav_on);
                    } else {
                        favor.setBackgroundResource(R.drawable.btn_fav_off);
                    }

                    break;
            }
        }
    };

    /**
     * Grid adapter over a case's figure files. Each cell is labeled with a 1-based number:
     * position 0 shows "Figure 1".
     */
    class MyAdapter extends BaseAdapter {
        Context context;
        int layout;
        CaseClass newCase;
        LayoutInflater inf;

        public MyAdapter(Context context, int layout, CaseClass newCase) {
            this.context = context;
            this.layout = layout;
            this.newCase = newCase;
            // Built with the application context passed in from onCreate.
            inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return newCase.fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return newCase.fileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given, and inflates a new one otherwise.
            if (convertView == null) {
                convertView = inf.inflate(layout, null);
            }
            final TextView text = convertView.findViewById(R.id.text);
            text.setText("Figure " + (position + 1));

            ImageView img = convertView.findViewById(R.id.image);

            // The stored file name is joined to Global.FILES_URL. DiskCacheStrategy.SOURCE caches
            // the downloaded original, and centerCrop fills the cell.
            Glide.with(OldCaseSubActivity.this).load(Global.FILES_URL +Case.fileList.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(img);
            return convertView;
        }
    }

    /**
     * The base ArrayAdapter gets no list. getCount and getItem read the list passed in, kept by
     * reference, so changes to that list appear after notifyDataSetChanged.
     */
    public class ApplicantAdapter extends ArrayAdapter<CaseClass.ApplicantClass> {
        Context context;
        ArrayList<CaseClass.ApplicantClass> applicantList;

        public ApplicantAdapter(Context context, int resId, ArrayList<CaseClass.ApplicantClass> applicantList) {
            super(context, resId);

            this.context = context;
            this.applicantList = applicantList;
        }

        @Override
        public int getCount() {
            return this.applicantList.size();
        }

        @Override
        public CaseClass.ApplicantClass getItem(int position) {
            return this.applicantList.get(position);
        }

        /**
         * Inflates a new row on every call and ignores convertView. The sizing loop in onCreate
         * calls this with null and measures each result.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View mView = mInflater.inflate(R.layout.case_applicant_item, parent, false);

            TextView name = mView.findViewById(R.id.name);
            name.setText(applicantList.get(position).name);

            TextView office = mView.findViewById(R.id.office);
            // Shows affiliation and country as "affiliation / country_name".
            office.setText(applicantList.get(position).affiliation +" / "+applicantList.get(position).country_name );

            return mView;
        }
    }


    /**
     * Keeps image_url and legendList in step. add is the only way entries go in, so both always
     * have the same length and index i pairs a file with its legend.
     */
    public class ImageCaseAdapter extends ArrayAdapter<String> {
        Context context;
        ArrayList<String> image_url;
        ArrayList<String> legendList;

        public ImageCaseAdapter(Context context, int resId) {
            super(context, resId);

            this.context = context;
            image_url = new ArrayList<String>();
            legendList = new ArrayList<String>();
        }

        /**
         * Clears both lists together so they stay the same length.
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
            return this.image_url.size();
        }

        @Override
        public String getItem(int position) {
            return this.image_url.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is built each time. Its caption text is hidden, so only the image shows.
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View mView = mInflater.inflate(R.layout.case_image_item, parent, false);

            TextView text = mView.findViewById(R.id.text);
            text.setVisibility(View.GONE);

            ImageView img = mView.findViewById(R.id.image);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies every file and legend into the global lists in adapter order, then
                    // opens the viewer with this row's file and position.
                    Global.ImageList.clear();
                    Global.ImageLegendList.clear();
                    for (int i = 0; i < image_url.size(); i++)
                    {
                        Global.ImageList.add(image_url.get(i));
                        Log.d("LegendLog", "Legend2 : " + legendList.get(i));
                        Global.ImageLegendList.add(legendList.get(i));
                    }
                    Intent intent = new Intent(OldCaseSubActivity.this, ImageViewActivity.class);
                    intent.putExtra("image", image_url.get(position));
                    intent.putExtra("position", position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // Loads Global.FILES_URL plus the file name. The listener reacts when the load
            // finishes.
            Glide.with(OldCaseSubActivity.this)
                    .load(Global.FILES_URL + image_url.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false lets Glide carry on with its normal failure handling,
                        // and the row adds nothing to the list height.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Returning false lets Glide still put the drawable into img. A rebound
                        // row loads again, so without the check list its height would be counted
                        // twice.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // 이미 높이에 반영된 위치는 건너뜀
                            for (int i=0; i<check.size(); i++){
                                if (check.get(i) == position)
                                    return false;
                            }

                            check.add(position);

                            // totalHeight is the same field the applicant lists use in onCreate,
                            // which sets it back to zero after them. Intrinsic heights are in
                            // pixels, the same unit as the divider height.
                            totalHeight += resource.getIntrinsicHeight();

                            ViewGroup.LayoutParams params = list.getLayoutParams();
                            // The same formula as the applicant lists, using image heights: two
                            // images of 400 and 300 px with a 1 px divider and 2 rows give 700 + 1
                            // + 10 = 711 px.
                            params.height = totalHeight + (list.getDividerHeight() * (list.getCount() - 1)) + 10;
                            list.setLayoutParams(params);
                            list.requestLayout();

                            return false;
                        }
                    })
                    .into(img);

            return mView;
        }
    }
}

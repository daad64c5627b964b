/*
 * Main screen that loads its content from a server and lets the user open cases, search and the
 * side menu. In onCreate it starts several asynchronous jobs: a version check that may offer a
 * store update, a banner download that then rotates images on `handler`, a case-list fetch on a
 * worker thread, and a device-token upload. The case-list thread sends the raw JSON to `handle`,
 * which parses it on the main thread into the two adapters and into the shared Global lists that
 * onCreate has just reset. mBannerArr, mBannerCursor and delayTime are shared by the banner
 * download, the rotation runnable and the banner click listener.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.data.MainBannerDTO;
import com.veltanor.module.Global;
import com.veltanor.module.HorizontalListView;
import com.veltanor.module.MyFirebaseMessagingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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
 * Implements View.OnClickListener so that the search and side-menu rows can use this activity as
 * their listener (see onClick).
 */
public class MainActivity extends Activity implements View.OnClickListener {
    ArrayList<String> newcase;
    Set<String> newcaseList;

    /**
     * The new-case adapter is bound to newcase_list only inside `handle`, after the data has
     * arrived. The old-case adapter is bound in onCreate.
     */
    NewCaseAdapter newCaseAdapter;
    HorizontalListView newcase_list;
    OldCaseAdapter oldCaseAdapter;
    HorizontalListView oldcase_list;
    LinearLayout search, side_menu;
    /**
     * The "m2comm" preferences hold "registration_id", the token that the token thread sends to
     * the server.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    int mVersionCode = 0;
    /**
     * Banner rotation interval in milliseconds. It starts at 2500 and is replaced by rolling_time
     * * 1000 from the banner response, so a rolling_time of 3 gives 3000.
     */
    int delayTime = 2500;
    /**
     * Index of the banner now on screen. imageSet advances it and wraps it back to 0.
     */
    int mBannerCursor = 0;

    private ImageView guerbet;
    /**
     * Runs the banner rotation runnables. It is created in onCreate on the main thread and emptied
     * in onDestroy.
     */
    private Handler handler;
    /**
     * Stays null until the banner response is parsed in bannerDownload.
     */
    ArrayList<MainBannerDTO> mBannerArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        checkVersion(getString(R.string.app_name)); // 버전 제대로 올라갔는지 확인하기

        // Passing 0 turns off window animations for this screen.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        // Fresh Global lists are created each time this screen is created. `handle` later clears
        // and refills newCaseList and TopCaseList, so they must exist before the case-list thread
        // delivers its message.
        Global.newCaseList = new ArrayList<>();
        Global.CaseList = new ArrayList<>();
        Global.TopCaseList = new ArrayList<>();
        Global.SidList = new ArrayList<>();
        Global.ImageList = new ArrayList<>();
        Global.ImageLegendList = new ArrayList<>();
        // Handler() attaches to the looper of the current thread, which is the main thread here,
        // so the banner runnables can touch views.
        handler = new Handler();

        guerbet = (ImageView) findViewById(R.id.guerbet);
        // The request is asynchronous, so mBannerArr and the banner image are set only later, when
        // onResponse runs.
        bannerDownload();

        guerbet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link of the banner currently on screen, following the rotation through
                // mBannerCursor. A banner without a link opens nothing.
                if (mBannerArr.get(mBannerCursor).getLink().isEmpty()) return;
                Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(linkIntent);

            }
        });

        // Opens a fixed external page in whichever app handles ACTION_VIEW for that URL.
        ImageView kstr_btn = (ImageView) findViewById(R.id.kstr);
        kstr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://society.example/");
                Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(linkIntent);
            }
        });

        // Both rows route their clicks to this activity's onClick, which switches on the view id.
        search = (LinearLayout) findViewById(R.id.search);
        search.setOnClickListener(this);
        side_menu = (LinearLayout) findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        // The layout id is passed to ArrayAdapter, but each getView inflates its own row layout
        // directly.
        newCaseAdapter = new NewCaseAdapter(this, R.layout.new_case_item);
        oldCaseAdapter = new OldCaseAdapter(this, R.layout.old_case_item);

        oldcase_list = (HorizontalListView) findViewById(R.id.oldcase_list);
        oldcase_list.setAdapter(oldCaseAdapter);
        // Opens OldCaseActivity for the tapped case and passes its case_no, its cartA value as
        // "group_info", and the list position.
        oldcase_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(MainActivity.this, OldCaseActivity.class);
                intent.putExtra("new", true);
                intent.putExtra("case_no", oldCaseAdapter.getItem(position).case_no);
                intent.putExtra("group_info", oldCaseAdapter.getItem(position).cartA);
                intent.putExtra("position", position);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished and that instance is brought to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // No adapter is set on this list here; `handle` binds newCaseAdapter once the case data
        // arrives.
        newcase_list = (HorizontalListView) findViewById(R.id.newcase_list);
        newCaseAdapter.notifyDataSetChanged();
        newcase_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Opens NewCaseActivity with the tapped case's case_no and position. Unlike the
                // old-case path, it sends no group_info.
                Intent intent = new Intent(MainActivity.this, NewCaseActivity.class);
                intent.putExtra("new", true);
                intent.putExtra("case_no", newCaseAdapter.getItem(position).case_no);

                intent.putExtra("position", position);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MainActivity.this.startActivity(intent);
            }

        });

        // Posts an empty form to new_case_list.php off the main thread. The UTF-8 decoded body
        // goes to `handle` as message what=1, so parsing and adapter changes happen on the main
        // thread. On an IOException the trace is printed and no message is sent, which leaves both
        // lists empty.
        new Thread() {
            public void run() {
                try {
                    HttpPost httpPost = new HttpPost(Global.URL + "new_case_list.php");

                    HttpClient client = new DefaultHttpClient();
                    Vector<NameValuePair> nameValue = new Vector<NameValuePair>();

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
                    HttpResponse response = client.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String result = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = result;
                        handle.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Sends the device type, the ANDROID_ID and the stored registration_id to token.php. The
        // token is an empty string when none is stored. The response is only logged.
        new Thread() {
            public void run() {

                try {

                    // Logs only whether a token is stored, not the token itself.
                    Log.d("jdoe", "token set : " + !prefs.getString("registration_id", "").isEmpty());
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    HttpPost httpPost = new HttpPost(Global.URL + "token.php");

                    HttpClient client = new DefaultHttpClient();
                    Vector<NameValuePair> nameValue = new Vector<NameValuePair>();

                    nameValue.add(new BasicNameValuePair("device", "android"));
                    nameValue.add(new BasicNameValuePair("deviceid", android_id + ""));
                    nameValue.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
                    HttpResponse response = client.execute(httpPost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        String result = new String(EntityUtils.toByteArray(resEntity), "UTF-8");

                        Log.d("jdoe", "a : " + result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Cancels the notification posted under MyFirebaseMessagingService.NOTIFICATION_ID, so
        // opening the main screen dismisses it.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID);
    }

    /**
     * Created during construction on the main thread, so handleMessage runs there. Only what=1,
     * the case-list JSON, is acted on; other messages are ignored.
     */
    final Handler handle = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    Global.newCaseList.clear();
                    newCaseAdapter.clear();
                    oldCaseAdapter.clear();
                    // Expects an object with "new" and "old" arrays. Each entry needs every field
                    // read below. A missing key throws JSONException and stops parsing, but the
                    // entries added before the failure stay in the adapters.
                    JSONObject caseData = new JSONObject((String) msg.obj);

                    JSONArray newlist = caseData.getJSONArray("new");
                    for (int i = 0; i < newlist.length(); i++) {

                        JSONArray filelist = newlist.getJSONObject(i).getJSONArray("file");
                        ArrayList<String> filename = new ArrayList<String>();

                        // A file entry without "filename" is skipped while the case's other files
                        // are kept, so fileList may be shorter than the "file" array or empty.
                        for (int j = 0; j < filelist.length(); j++) {
                            try {
                                filename.add(filelist.getJSONObject(j).getString("filename"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        newCaseAdapter.add(new CaseClass(newlist.getJSONObject(i).getString("sid"), newlist.getJSONObject(i).getString("case_no"), newlist.getJSONObject(i).getString("age"), newlist.getJSONObject(i).getString("sex"), newlist.getJSONObject(i).getString("dates"), newlist.getJSONObject(i).getString("chief"), newlist.getJSONObject(i).getString("deadline"), filename, newlist.getJSONObject(i).getString("diagnosis"), newlist.getJSONObject(i).getString("name"), newlist.getJSONObject(i).getString("institution"), newlist.getJSONObject(i).getString("hit"), newlist.getJSONObject(i).getString("cartA"), newlist.getJSONObject(i).getString("cartB")));
                        // Case numbers are added in the same order as the adapter items, so index
                        // i here matches list position i.
                        Global.newCaseList.add(newlist.getJSONObject(i).getString("case_no"));
                    }

                    JSONArray oldlist = caseData.getJSONArray("old");
                    // Cleared only after the whole "new" array has parsed; if that parse throws,
                    // TopCaseList keeps its earlier contents.
                    Global.TopCaseList.clear();
                    for (int i = 0; i < oldlist.length(); i++) {

                        JSONArray filelist = oldlist.getJSONObject(i).getJSONArray("file");
                        ArrayList<String> filename = new ArrayList<String>();

                        for (int j = 0; j < filelist.length(); j++) {
                            try {
                                filename.add(filelist.getJSONObject(j).getString("filename"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        oldCaseAdapter.add(new CaseClass(oldlist.getJSONObject(i).getString("sid"), oldlist.getJSONObject(i).getString("case_no"), oldlist.getJSONObject(i).getString("age"), oldlist.getJSONObject(i).getString("sex"), oldlist.getJSONObject(i).getString("dates"), oldlist.getJSONObject(i).getString("chief"), oldlist.getJSONObject(i).getString("deadline"), filename, oldlist.getJSONObject(i).getString("diagnosis"), oldlist.getJSONObject(i).getString("name"), oldlist.getJSONObject(i).getString("institution"), oldlist.getJSONObject(i).getString("hit"), oldlist.getJSONObject(i).getString("cartA"), oldlist.getJSONObject(i).getString("cartB")));
                        Global.TopCaseList.add(oldlist.getJSONObject(i).getString("case_no"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs even after a JSONException, so the lists show whatever was parsed
                // before the error.
                newcase_list.setAdapter(newCaseAdapter);
                oldCaseAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each navigation starts its activity and then sets its own enter and exit animation pair.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                startActivity(new Intent(MainActivity.this, SearchMenuActivity.class));
                overridePendingTransition(R.anim.anim_top, R.anim.slide_out_top);
                break;
            case R.id.side_menu:
                startActivity(new Intent(MainActivity.this, SideMenuActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Fetches the banner config: a required "rolling_time" in seconds and a required "data" array.
     * Missing either throws JSONException, so no banner is shown. Within each banner, sid and
     * link_target default to -1 and link and android_img default to "".
     */
    private void bannerDownload() {
        Log.d("asmith", "banner download start!");

        AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("asmith", "bannerResponse" + response.toString() + "_");

                        try {
                            int rollingTime = response.getInt("rolling_time");
                            delayTime = rollingTime * 1000;
                            JSONArray data = response.getJSONArray("data");
                            // A new list replaces any earlier one, and mBannerCursor is not reset
                            // here.
                            mBannerArr = new ArrayList<MainBannerDTO>();
                            for (int i=0; i < data.length(); i++){
                                JSONObject banner = (JSONObject) data.get(i);
                                int sid = banner.optInt("sid", -1);
                                String link = banner.optString("link", "");
                                int link_target = banner.optInt("link_target", -1);
                                String img = banner.optString("android_img", "");
                                mBannerArr.add(new MainBannerDTO(sid, link, link_target, img));
                            }
                            // With an empty data array, or once the screen is gone, the banner
                            // stays hidden and no rotation is scheduled.
                            if(mBannerArr.size() > 0 && !isDestroyed()) {
                                Log.d("asmith","배너 갯수: " + mBannerArr.size());
                                guerbet.setVisibility(View.VISIBLE);
                                // Loads with the application context, so the request is not tied
                                // to this activity's lifecycle.
                                Glide.with(getApplicationContext())
                                        .load(mBannerArr.get(mBannerCursor).getImg())
                                        .into(guerbet);

                                // Starts the rotation chain, using the interval just read from the
                                // response.
                                imageSet(delayTime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On failure only the error detail is logged; the banner is not made
                        // visible and no rotation is scheduled.
                        Log.d("asmith", error.getErrorDetail());
                    }
                });
    }

    /**
     * Advances the banner after delayTime ms, then reschedules itself with the current delayTime
     * field, so a later change to the field applies from the next step. onDestroy ends the chain.
     */
    private void imageSet(int delayTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Wraps at the end of the list. With 3 banners, cursor 0 goes to 1, 1 goes to 2,
                // and 2 goes back to 0. With 1 banner it stays at 0.
                if(mBannerCursor+1 < mBannerArr.size()){
                    mBannerCursor++;
                }else{
                    mBannerCursor = 0;
                }
                Glide.with(getApplicationContext())
                        .load(mBannerArr.get(mBannerCursor).getImg())
                        .into(guerbet);
                // Reads the field, not the parameter, so the next delay follows any later change
                // to delayTime.
                imageSet(MainActivity.this.delayTime);
            }
        }, delayTime);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable and message on `handler`, which ends the
        // banner chain. Messages queued on `handle` are not removed here.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Keeps its own caseList and overrides add, getCount and getItem to use it, so the list views
     * read caseList rather than ArrayAdapter's internal storage.
     */
    public class NewCaseAdapter extends ArrayAdapter {
        Context context;
        ArrayList<CaseClass> caseList;

        public NewCaseAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.caseList = new ArrayList<CaseClass>();
        }

        /**
         * Adds without notifying; `handle` rebinds or calls notifyDataSetChanged after it has
         * filled the adapter.
         */
        public void add(CaseClass cl) {
            this.caseList.add(cl);
        }

        public int getCount() {
            return this.caseList.size();
        }

        public CaseClass getItem(int index) {
            return this.caseList.get(index);
        }

        /**
         * Inflates a fresh row on every call; the recycled childView is not reused.
         */
        public View getView(int position, View childView, ViewGroup parent) {
            Log.d("jdoe", "NewCaseAdapter : " + position);

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.new_case_item, parent, false);

            ((TextView) rowView.findViewById(R.id.age)).setText(caseList.get(position).age);
            ((TextView) rowView.findViewById(R.id.sex)).setText(caseList.get(position).sex);
            ((TextView) rowView.findViewById(R.id.chief)).setText(caseList.get(position).chief);
            ((TextView) rowView.findViewById(R.id.deadline)).setText(caseList.get(position).deadline);
            ((TextView) rowView.findViewById(R.id.case_no)).setText(caseList.get(position).case_no);

            ImageView image = (ImageView) rowView.findViewById(R.id.image);
            // Shows only the case's first file, prefixed with Global.FILES_URL. If fileList is
            // empty, get(0) throws, the exception is swallowed and the image stays blank. SOURCE
            // caches the original downloaded data on disk.
            try {
                Glide.with(MainActivity.this).load(Global.FILES_URL + caseList.get(position).fileList.get(0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(image);
            } catch (Exception e) {
            }

            return rowView;
        }

    }

    /**
     * Same storage pattern as NewCaseAdapter. Its rows show only "Case No. " plus the case number
     * and the first image.
     */
    public class OldCaseAdapter extends ArrayAdapter {
        Context context;
        ArrayList<CaseClass> caseList;

        public OldCaseAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            this.caseList = new ArrayList<CaseClass>();
        }

        public void add(CaseClass cl) {
            this.caseList.add(cl);
        }

        public int getCount() {
            return this.caseList.size();
        }

        public CaseClass getItem(int index) {
            return this.caseList.get(index);
        }

        public View getView(int position, View childView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.old_case_item, parent, false);

            TextView diagnosis = (TextView) rowView.findViewById(R.id.diagnosis);
            diagnosis.setText(caseList.get(position).diagnosis);
            // The diagnosis text is filled in but the view is removed from layout, so it takes no
            // space.
            diagnosis.setVisibility(View.GONE);
            ((TextView) rowView.findViewById(R.id.case_no)).setText("Case No. " + caseList.get(position).case_no);
            ImageView image = (ImageView) rowView.findViewById(R.id.image);
            try {
                Glide.with(MainActivity.this).load(Global.FILES_URL + caseList.get(position).fileList.get(0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(image);
            } catch (Exception e) {
            }
            return rowView;
        }

    }

    /**
     * Compares this build's versionCode with the latest code the server reports for appName. If
     * the server's code is higher, it shows a dialog that cannot be dismissed and that offers the
     * store page.
     */
    public void checkVersion(String appName) {
        PackageManager pm = getPackageManager();

        int mversionCode = 0;
        try {
            // If the package lookup fails, the local code stays 0.
            mversionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d("asmith", "AppVerisonCode : " + mversionCode);

        // A final copy is needed so that the anonymous listener can capture the value.
        final int finalVersionCode = mversionCode;

        AndroidNetworking.get("http://version.example/app/android_version_check.php?code="+appName)
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String result) {
                        int serverVersionCode = 0;
                        Log.d("asmith", "version in version_check.php: " + result);

                        try {
                            // The body should be a plain integer. Non-numeric text leaves
                            // serverVersionCode at 0, which is never greater than a local code of
                            // 0 or more, so no dialog appears. For example, local 12 and server
                            // "13" shows the dialog, while "abc" does not.
                            serverVersionCode = Integer.parseInt(result);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // A screen already destroyed can show no dialog.
                        if (finalVersionCode < serverVersionCode && !isDestroyed()) {
                            // Newer version on the server: offer to open the store page
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("UPDATE");
                            // Because the dialog is not cancelable, only its buttons close it. The
                            // positive button just dismisses it; the negative button opens the
                            // store.
                            builder.setMessage("A new version of the app has been released.")
                                    .setCancelable(false)
                                    .setPositiveButton("Cancle", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setNegativeButton("Update", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veltanor.wcc"));
                                            startActivity(intent);
                                            // After sending the user to the store, the main screen
                                            // is closed.
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                    }
                });
    }
}

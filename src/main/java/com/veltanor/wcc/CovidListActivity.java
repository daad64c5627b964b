/*
 * Fetches the weekly case list from the server on a worker thread, parses it on the main thread,
 * and shows one row per case. Tapping a row opens CovidCaseActivity for that case. The worker
 * posts the raw response to handle, which refills caseAdapter and Global.CaseList in the same
 * order, so a row's position also indexes Global.CaseList. The side menu button closes the
 * activity.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CovidListActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;
    CaseAdapter caseAdapter;
    ListView case_list;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.side_menu) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_list);
        // Resource 0 turns off the window's enter and exit animations.
        getWindow().setWindowAnimations(0);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        getIntent();
        caseAdapter = new CaseAdapter(this, R.layout.case_item);

        case_list = (ListView) findViewById(R.id.case_list);
        case_list.setAdapter(caseAdapter);
        case_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's case number and its position. With FLAG_ACTIVITY_CLEAR_TOP, if
                // a CovidCaseActivity is already in the task, the activities above it are closed
                // and the intent goes to that one.
                Intent i = new Intent(CovidListActivity.this, CovidCaseActivity.class);
                i.putExtra("case_no", caseAdapter.getItem(position).case_no);
                i.putExtra("position", position);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });

        LinearLayout side_menu = (LinearLayout) findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        LinearLayout search = (LinearLayout) findViewById(R.id.search);
        search.setOnClickListener(this);


        // The network call runs off the main thread, and the result comes back through handle as
        // what 1.
        Thread connectThread = new Thread() {
            @Override
            public void run() {
                try {
                    HttpPost httppost = new HttpPost(Global.URL + "weekly_covid_19_list.php");
                    HttpClient httpclient = new DefaultHttpClient();
                    // The form body is empty, so the list request carries no parameters.
                    Vector<NameValuePair> postData = new Vector<NameValuePair>();
                    httppost.setEntity(new UrlEncodedFormEntity(postData, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity resEntity = response.getEntity();
                    if (resEntity != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // The whole response body is read and decoded as UTF-8. A null entity or
                        // an IOException sends no message and leaves the list as it was.
                        msg.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                        handle.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        connectThread.start();

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can update the adapter.
     */
    final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject((String) msg.obj);
                    JSONArray jsonArray = jsonObject.getJSONArray("resultList");
                    Log.d("hgkim", "resultList : " + jsonArray);
                    // Both lists are cleared before refilling, so each holds only this response
                    // and their indexes stay aligned.
                    caseAdapter.delete();
                    Global.CaseList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Collects each case's "file" entries as file names. An entry without
                        // "filename" is skipped with its trace printed, and the rest are kept.
                        JSONArray images = jsonArray.getJSONObject(i).getJSONArray("file");
                        ArrayList<String> list = new ArrayList<>();
                        for (int j = 0; j < images.length(); j++) {
                            try {
                                list.add(images.getJSONObject(j).getString("filename"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A missing field in a case throws JSONException, which ends the loop.
                        // Cases added before it stay, and this case and the rest are dropped from
                        // both lists.
                        caseAdapter.add(new CaseClass(jsonArray.getJSONObject(i).getString("sid"), jsonArray.getJSONObject(i).getString("case_no"),
                                jsonArray.getJSONObject(i).getString("age"), jsonArray.getJSONObject(i).getString("sex"), jsonArray.getJSONObject(i).getString("dates"),
                                jsonArray.getJSONObject(i).getString("chief"), jsonArray.getJSONObject(i).getString("deadline"), list,
                                jsonArray.getJSONObject(i).getString("diagnosis"), jsonArray.getJSONObject(i).getString("name"),
                                jsonArray.getJSONObject(i).getString("institution"), jsonArray.getJSONObject(i).getString("hit"),
                                jsonArray.getJSONObject(i).getString("cartA"), jsonArray.getJSONObject(i).getString("cartB")));

                        Global.CaseList.add(jsonArray.getJSONObject(i).getString("case_no"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse error, so the rows added before the error are shown.
                caseAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Keeps its own CaseClass list and never fills ArrayAdapter's storage. add and delete do not
     * notify, so callers call notifyDataSetChanged, as handle does.
     */
    public class CaseAdapter extends ArrayAdapter {

        Context context;
        ArrayList<CaseClass> caseList;

        public CaseAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            this.context = context;
            caseList = new ArrayList<>();
        }

        public void delete() {
            caseList.clear();
        }

        public void add(CaseClass cl) {
            this.caseList.add(cl);
        }

        @Override
        public int getCount() {
            return this.caseList.size();

        }

        @Override
        public CaseClass getItem(int position) {
            return this.caseList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(R.layout.case_item, parent, false);
            TextView diagnosis = (TextView) row.findViewById(R.id.diagnosis);
            // The view with id diagnosis shows the trimmed chief complaint, not the diagnosis
            // field.
            diagnosis.setText("Chief Complaint : " + caseList.get(position).chief.trim());

            TextView no = (TextView) row.findViewById(R.id.case_no);
            no.setText("Case No. " + caseList.get(position).case_no);

            return row;
        }

    }
}

/*
 * Lists the cases of one category. The intent supplies the group and child indices and labels, and
 * the labels go into the two header texts. A background thread posts category=child_idx to
 * weekly_case_list.php. The response text returns as message 1 on handle, which parses
 * "resultList", rebuilds CaseAdapter and Global.CaseList in the same order, and refreshes the
 * list. Tapping a row opens OldCaseActivity with that case's number, its position and the group
 * label.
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseListActivity extends Activity implements View.OnClickListener {

    ListView case_list;
    CaseAdapter caseAdapter;
    SharedPreferences prefs;

    int group_idx;
    String group_info;
    int child_idx;
    String child_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_list);
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        Intent i = getIntent();
        // Both indices default to 0 when the extra is absent, so a missing child_idx requests
        // category 0.
        group_idx = i.getIntExtra("group_idx",0);
        group_info = i.getStringExtra("group_info");
        child_idx = i.getIntExtra("child_idx", 0);
        child_info = i.getStringExtra("child_info");

        caseAdapter = new CaseAdapter(this, R.layout.case_item);
        case_list = (ListView) findViewById(R.id.case_list);
        case_list.setAdapter(caseAdapter);

        TextView info1 = (TextView) findViewById(R.id.info1);
        TextView info2 = (TextView) findViewById(R.id.info2);

        info1.setText(group_info);
        info2.setText(child_info);

        case_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CaseListActivity.this, OldCaseActivity.class);
                intent.putExtra("case_no", caseAdapter.getItem(i).case_no);
                // position indexes the same order as Global.CaseList, which the handler fills in
                // step with the adapter.
                intent.putExtra("position", i);
                intent.putExtra("group_info", group_info);

                // If an OldCaseActivity is already in the task, everything above it is cleared
                // rather than another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        LinearLayout side_menu = (LinearLayout) findViewById(R.id.side_menu);
        side_menu.setOnClickListener(this);

        LinearLayout search = (LinearLayout) findViewById(R.id.search);
        search.setOnClickListener(this);

        // Network I/O cannot run on the main thread, so the request runs here and passes only the
        // raw text to the handler.
        new Thread(){
            @Override
            public void run() {
                try {
                    HttpPost httpPost = new HttpPost(Global.URL+"weekly_case_list.php");
                    HttpClient client = new DefaultHttpClient();

                    Vector<NameValuePair> postValue = new Vector<NameValuePair>();
                    postValue.add(new BasicNameValuePair("category", child_idx+""));

                    Log.d("appdev", "category : " + child_idx);

                    httpPost.setEntity(new UrlEncodedFormEntity(postValue, "UTF-8"));

                    HttpResponse response = client.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    // If there is no body, no message is sent and the list stays empty.
                    if(entity != null){
                        Message msg= Message.obtain();
                        msg.what = 1;
                        // The body is decoded as UTF-8 here, so the handler receives a String.
                        msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
                        handle.sendMessage(msg);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Keeps its own caseList and overrides getCount and getItem, so the rows shown come only from
     * caseList. add and delete change caseList without notifying the list, which is left to the
     * caller.
     */
    public class CaseAdapter extends ArrayAdapter {

        Context context;
        ArrayList<CaseClass> caseList;

        public CaseAdapter(Context context, int resource) {
            super(context, resource);
            this.context = context;
            caseList = new ArrayList<CaseClass>();

        }

        public void delete(){
            caseList.clear();
        }

        public void add(CaseClass _case){
            caseList.add(_case);
        }

        @Override
        public int getCount() {
            return caseList.size();
        }

        @Override
        public CaseClass getItem(int i) {
            return caseList.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and each row shows the diagnosis and "Case No.
            // " followed by the number.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.case_item, viewGroup, false);

            TextView diagnosis = (TextView)v.findViewById(R.id.diagnosis);
            diagnosis.setText(caseList.get(i).diagnosis);

            TextView case_no = (TextView)v.findViewById(R.id.case_no);
            case_no.setText("Case No. " + caseList.get(i).case_no);

            return v;
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.side_menu:
                finish();
                break;

            case R.id.search:
                break;
        }
    }


    /**
     * Created with the activity on the main thread, so the parsing and the adapter changes happen
     * there.
     */
    final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    try {
                        JSONObject json = new JSONObject((String)msg.obj);

                        JSONArray resultList = json.getJSONArray("resultList");

                        Log.d("appdev" , "resultList : " + resultList);

                        // Both lists are emptied first, so each reply replaces the previous one
                        // rather than adding to it.
                        caseAdapter.delete();
                        Global.CaseList.clear();

                        for(int i=0; resultList.length()>i; i++){

                            JSONArray file = resultList.getJSONObject(i).getJSONArray("file");
                            ArrayList<String> fileList = new ArrayList<String>();

                            for(int k=0; file.length()>k; k++){

                                // A file entry without "filename" is skipped on its own, and the
                                // case keeps its other files.
                                try {
                                    fileList.add(file.getJSONObject(k).getString("filename"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Every case key is read before either list is appended, so a missing
                            // key throws with neither list changed. The loop stops there, earlier
                            // cases stay, and the two lists remain the same length.
                            caseAdapter.add(new CaseClass(resultList.getJSONObject(i).getString("sid")
                                    ,resultList.getJSONObject(i).getString("case_no")
                                    ,resultList.getJSONObject(i).getString("age")
                                    ,resultList.getJSONObject(i).getString("sex")
                                    ,resultList.getJSONObject(i).getString("dates")
                                    ,resultList.getJSONObject(i).getString("chief")
                                    ,resultList.getJSONObject(i).getString("deadline")
                                    ,fileList
                                    ,resultList.getJSONObject(i).getString("diagnosis")
                                    ,resultList.getJSONObject(i).getString("name")
                                    ,resultList.getJSONObject(i).getString("institution")
                                    ,resultList.getJSONObject(i).getString("hit")
                                    ,resultList.getJSONObject(i).getString("cartA")
                                    ,resultList.getJSONObject(i).getString("cartB")));

                            Global.CaseList.add(resultList.getJSONObject(i).getString("case_no"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try, so any cases parsed before an error are still shown.
                    caseAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };


}

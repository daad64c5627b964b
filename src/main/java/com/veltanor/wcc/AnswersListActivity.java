/*
 * Shows a user's case answers and scores for one year, chosen from a spinner that lists the
 * current year down to 2007. Picking a year starts a background thread that posts the year and the
 * stored id to answer_list.php and hands the reply text to the main-thread handler, tagged with
 * the picked position. The handler fills the summary counts and the AnswerAdapter, then sets the
 * list's height by hand from measured row heights, because the list sits inside a ScrollView. Each
 * group row opens to one detail child whose button starts NewCaseActivity or OldCaseActivity. The
 * group click listener keeps totalHeight in step as groups open and close, so that height stays
 * right.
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.Global;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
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

public class AnswersListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    TextView score, total, correct, differ, semi;
    Spinner year;
    /**
     * lastClickedPosition starts at 0 and holds the group clicked most recently, so the next click
     * can collapse it.
     */
    int intyear, lastClickedPosition;
    AnswerAdapter answerAdapter;
    AnimatedExpandableListView AnswerListView;
    SharedPreferences prefs;
    ArrayList<String> yearlist;
    ScrollView scroll;
    /**
     * Running sum of measured row heights; the list's layout height is set from it plus dividers.
     */
    int totalHeight=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answerlist);
        // The stored id in these preferences goes into every answer_list request.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);

        answerAdapter = new AnswerAdapter(this, R.layout.activity_answerlist);
        AnswerListView = (AnimatedExpandableListView) findViewById(R.id.answer_list);
        AnswerListView.setAdapter(answerAdapter);


        score = (TextView) findViewById(R.id.score);
        total = (TextView) findViewById(R.id.total);
        correct = (TextView) findViewById(R.id.correct);
        differ = (TextView) findViewById(R.id.differ);
        semi = (TextView) findViewById(R.id.semi);
        year = (Spinner) findViewById(R.id.year);
        scroll = (ScrollView) findViewById(R.id.scroll);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        yearlist = new ArrayList<String>();

        long mNow = System.currentTimeMillis();
        Date mReDate = new Date(mNow);
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy", Locale.KOREA);
        // The current year, formatted as four digits, is the upper end of the spinner list.
        intyear = Integer.parseInt(mFormat.format(mReDate));

        // If the current year is Y, the list holds Y, Y-1 and so on down to 2007, so Y-2006
        // entries with the current year at index 0.
        for (int i = intyear; i > 2006; i--) {
            yearlist.add("" + i);
        }

        ArrayAdapter<String> spin_adpater = new ArrayAdapter<String>(AnswersListActivity.this, android.R.layout.simple_spinner_dropdown_item, yearlist);
        year.setPrompt("연도");
        year.setAdapter(spin_adpater);
        // A Spinner reports its initial selection once it is laid out, so the listener set next
        // triggers the first load for the current year.
        year.setSelection(0);
        year.setOnItemSelectedListener(this);

        AnswerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView expandableListView, View view,
                                        int i, long l) {
                // Taken before the collapse below, because when the same group is clicked again
                // that collapse would change the answer; a second click on an open group therefore
                // just closes it.
                Boolean shouldExpand = (!AnswerListView.isGroupExpanded(i));

                // collapse the previously opened group and drop its child height
                if(AnswerListView.isGroupExpanded(lastClickedPosition)){
                    AnswerListView.collapseGroupWithAnimation(lastClickedPosition);
                    // A fresh child view is measured with unspecified size to get the height it
                    // adds, and that height is taken off the sum, matching what was added when the
                    // group opened.
                    View v = answerAdapter.getRealChildView(lastClickedPosition, 0, true, null, AnswerListView);
                    v.measure(0,0);
                    totalHeight = totalHeight - v.getMeasuredHeight();
                }
                // Only one group stays open at a time: the previous one is closed before the
                // clicked one may open.
                AnswerListView.setSelection(i);
                if(shouldExpand){
                    AnswerListView.expandGroupWithAnimation(i);
                    View v = answerAdapter.getRealChildView(i, 0, true, null, AnswerListView);
                    v.measure(0,0);
                    totalHeight = totalHeight +v.getMeasuredHeight();
                }
                lastClickedPosition = i;

                ViewGroup.LayoutParams params = AnswerListView.getLayoutParams();
                // Height is the row sum plus one divider between each pair of visible rows, as
                // counted by getCount.
                params.height = totalHeight + (AnswerListView.getDividerHeight() * (AnswerListView.getCount() - 1));
                AnswerListView.setLayoutParams(params);
                AnswerListView.requestLayout();
                // Returning true consumes the click, so the list does not also run its own expand
                // or collapse on top of the animated one.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The network call runs off the main thread; results reach the UI only through handle.
        Thread th = new Thread() {
            public void run() {
                try {
                    HttpPost request = new HttpPost(Global.URL + "answer_list.php");
                    HttpClient client = new DefaultHttpClient();

                    List<NameValuePair> nameValuePairs = new Vector<NameValuePair>();
                    // position is the spinner index, so the year string is read from yearlist
                    // rather than from the view.
                    nameValuePairs.add(new BasicNameValuePair("year", yearlist.get(position)));
                    nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                    request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();

                    // With no response body no message is sent, and an IOException is only
                    // printed, so the screen keeps whatever it showed before.
                    if (entity != null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // arg1 carries the requested position so the handler can drop replies for
                        // a year that is no longer picked.
                        msg.arg1 = position;
                        msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
                        handle.sendMessage(msg);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread
     * where views may be changed.
     */
    final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            // A reply for a year that is no longer picked is dropped.
            if (msg.what == 1 && msg.arg1 == year.getSelectedItemPosition()) {
                try {
                    Log.d("devlog", msg.obj + "");
                    // The reply must be a JSON object holding total_point, c, d, s and a
                    // resultList array; a missing key throws JSONException and ends the filling
                    // early.
                    JSONObject dataObj = new JSONObject((String) msg.obj);

                    // ScrollView clamps the offset, so the negative values move the view to the
                    // top.
                    scroll.scrollTo(-1000, -1000);
                    score.setText(dataObj.getString("total_point"));
                    correct.setText(dataObj.getString("c"));
                    differ.setText(dataObj.getString("d"));
                    semi.setText(dataObj.getString("s"));
                    // total shows 0 and the adapter is emptied before parsing, so if resultList is
                    // missing or malformed the list ends up empty instead of showing the previous
                    // year.
                    total.setText("0");
                    answerAdapter.reset();
                    answerAdapter.notifyDataSetChanged();
                    scroll.scrollTo(-1000, -1000);

                    JSONArray jArray = dataObj.getJSONArray("resultList");
                    // total is the number of cases returned for the year.
                    total.setText("" + jArray.length());
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONArray ansArray = jArray.getJSONObject(i).getJSONArray("answerlist");
                        ArrayList<String> answerList = new ArrayList<String>();
                        for (int j = 0; j < ansArray.length(); j++) {
                            try {
                                // An answer entry without an answers string is skipped, so the
                                // numbers shown later close up over the gap.
                                answerList.add(ansArray.getJSONObject(j).getString("answers"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Argument order must match the AnswerClass constructor: answerList comes
                        // before diagnosis and newYN.
                        answerAdapter.add(new AnswerClass(jArray.getJSONObject(i).getString("case_no"),
                                jArray.getJSONObject(i).getString("age"),
                                jArray.getJSONObject(i).getString("sex"),
                                jArray.getJSONObject(i).getString("case_date"),
                                jArray.getJSONObject(i).getString("answer_date"),
                                jArray.getJSONObject(i).getString("cartA"),
                                jArray.getJSONObject(i).getString("cartB"),
                                jArray.getJSONObject(i).getString("point"),
                                answerList,
                                jArray.getJSONObject(i).getString("diagnosis"),
                                jArray.getJSONObject(i).getString("newYN")
                        ));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing even when a JSONException cut it short, so the list shows
                // whatever entries were added.
                answerAdapter.notifyDataSetChanged();
                // The height is rebuilt from collapsed group rows only, starting from zero. For
                // example three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
                totalHeight = 0;
                for(int i=0;i<answerAdapter.getGroupCount();i++){
                    View v = answerAdapter.getGroupView(i, false,null, AnswerListView);
                    v.measure(0,0);
                    totalHeight = totalHeight + v.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = AnswerListView.getLayoutParams();
                params.height = totalHeight + (AnswerListView.getDividerHeight() * (AnswerListView.getCount() - 1));
                AnswerListView.setLayoutParams(params);
                AnswerListView.requestLayout();
                // The delay lets the layout pass with the new list height finish before scrolling
                // back to the top.
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scroll.scrollTo(0, 0);
                    }
                }, 200);
            }
        }
    };

    /**
     * Each group is one AnswerClass and has exactly one child, the detail view; the child object
     * returned is the group's own entry.
     */
    public class AnswerAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
        public ArrayList<AnswerClass> AnswerList;
        private LayoutInflater inflater = null;
        Context context;

        public AnswerAdapter(Context context, int resource) {
            this.AnswerList = new ArrayList<AnswerClass>();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void add(AnswerClass r) {
            AnswerList.add(r);
        }

        public int getGroupCount() {
            return AnswerList.size();
        }

        public AnswerClass getGroup(int groupPosition) {
            return AnswerList.get(groupPosition);
        }

        public void reset() {
            AnswerList.clear();
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final AnswerClass tempItem = AnswerList.get(groupPosition);
            // A new row is inflated on every call and convertView is not reused.
            View toret = inflater.inflate(R.layout.answer_item, parent, false);
            TextView case_no = (TextView) toret.findViewById(R.id.case2);
            case_no.setText("Case No. " + tempItem.case_no);
            LinearLayout case3 = (LinearLayout) toret.findViewById(R.id.case3);
            // The background switches between btn_caseclo when open and btn_caseopen when closed.
            if (isExpanded) {
                case3.setBackgroundResource(R.drawable.btn_caseclo);
            } else {
                case3.setBackgroundResource(R.drawable.btn_caseopen);
            }
            return toret;
        }

        public AnswerClass getChild(int groupPosition, int childposition) {
            return AnswerList.get(groupPosition);
        }

        /**
         * Builds the detail view for one group, also used by the click listener just to measure
         * its height.
         */
        public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parents) {

            final View v = inflater.inflate(R.layout.answer_sub_item, null);

            TextView case_date = (TextView) v.findViewById(R.id.case_date);
            case_date.setText(AnswerList.get(groupPosition).case_date);

            TextView answer_date = (TextView) v.findViewById(R.id.answer_date);
            // org.json's getString turns a JSON null into the text "null", so such fields leave
            // the layout's default text in place.
            if (!AnswerList.get(groupPosition).answer_date.equals("null")) {
                answer_date.setText(AnswerList.get(groupPosition).answer_date);
            }

            TextView category = (TextView) v.findViewById(R.id.category);
            if (!AnswerList.get(groupPosition).cartA.equals("null")) {
                category.setText(AnswerList.get(groupPosition).cartA + " > " + AnswerList.get(groupPosition).cartB);
            }

            TextView age_sex = (TextView) v.findViewById(R.id.age_sex);
            age_sex.setText(AnswerList.get(groupPosition).age + " / " + AnswerList.get(groupPosition).sex);

            TextView score = (TextView) v.findViewById(R.id.score);
            if (!AnswerList.get(groupPosition).point.equals("null")) {
                score.setText(AnswerList.get(groupPosition).point + " / 100");
            }

            TextView answer_list = (TextView) v.findViewById(R.id.answerlist);
            String result = "";
            // Answers are numbered from 1 and joined by newlines with no trailing one, so ["a",
            // "b"] becomes "1 : a" and "2 : b" on two lines.
            for (int i = 0; i < AnswerList.get(groupPosition).answerList.size(); i++) {
                result += (i + 1) + " : " + AnswerList.get(groupPosition).answerList.get(i);
                if (i + 1 < AnswerList.get(groupPosition).answerList.size()) {
                    result += "\n";
                }
            }
            TextView case_btn = (TextView) v.findViewById(R.id.case_btn);
            // newYN equal to "Y" opens the case in NewCaseActivity; any other value opens
            // OldCaseActivity with cartA as group_info. Both clear activities above the target on
            // the stack.
            if (AnswerList.get(groupPosition).newYN.equals("Y")) {
                case_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(AnswersListActivity.this, NewCaseActivity.class);
                        intent.putExtra("new", true);
                        intent.putExtra("case_no", AnswerList.get(groupPosition).case_no);
                        intent.putExtra("position", -1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            } else {
                case_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.d("devlog", "old");
                        Intent intent = new Intent(AnswersListActivity.this, OldCaseActivity.class);
                        intent.putExtra("case_no", AnswerList.get(groupPosition).case_no);
                        intent.putExtra("group_info", AnswerList.get(groupPosition).cartA);
                        intent.putExtra("position", -1);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
            }
            answer_list.setText(result);

            TextView diagnosis = (TextView) v.findViewById(R.id.diagnosis);
            if (!AnswerList.get(groupPosition).diagnosis.equals("null")) {
                diagnosis.setText(AnswerList.get(groupPosition).diagnosis);
            }
            return v;
        }

        /**
         * Ids are plain positions.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // One detail child per group, so the group click logic always works with child index
            // 0.
            return 1;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * Holds one resultList entry as the server's strings, together with its list of answers.
     */
    public class AnswerClass {
        public String case_no, age, sex, case_date, answer_date, cartA, cartB, point, diagnosis, newYN;
        public ArrayList<String> answerList;

        public AnswerClass(String case_no, String age, String sex, String case_date, String answer_date, String cartA, String cartB, String point, ArrayList<String> answerList, String diagnosis, String newYN) {
            this.case_no = case_no;
            this.age = age;
            this.sex = sex;
            this.case_date = case_date;
            this.answer_date = answer_date;
            this.cartA = cartA;
            this.cartB = cartB;
            this.point = point;
            this.answerList = answerList;
            this.diagnosis = diagnosis;
            this.newYN = newYN;
        }
    }


}

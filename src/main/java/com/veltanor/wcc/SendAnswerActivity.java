/*
 * Lets a user enter up to five answers and a diagnosis for one case, named by the "case_no" intent
 * extra, and post them to the server. onCreate wires the views and gives every text field the same
 * input filter. It then starts a background thread that asks load_answer.php for answers this user
 * already saved for the case. Both background threads hand the reply text to the shared handler on
 * the main thread: what 2 carries saved answers and what 1 carries the reply to a submit. The user
 * is identified by the "id" key of the "m2comm" preferences.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.Global;
import com.veltanor.module.StringFilter;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SendAnswerActivity extends Activity implements View.OnClickListener {

    LinearLayout back, submit, submit2;
    SharedPreferences prefs;
    TextView case_no1, case_no2;
    /**
     * Read once in onCreate and sent as the "case" form field by both the load and the submit
     * request.
     */
    String case_no;

    InputMethodManager imm;
    /**
     * Submitted in this order as form fields answers1 to answers5 and diagnosis, the same keys the
     * load reply is read with.
     */
    EditText answers1, answers2, answers3, answers4, answers5, diagnosis;

    /**
     * Created in a field initializer, so it binds to the main thread's looper and its callbacks
     * may touch views. Message values other than 1 and 2 are ignored.
     */
    final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String ret = (String) msg.obj;

                AlertDialog.Builder alert = new AlertDialog.Builder(SendAnswerActivity.this);
                alert.setTitle("Weekly Chest Cases");
                // The server reply is shown as received, and pressing ok also closes this screen.
                // A reply that arrives after the screen was closed shows nothing.
                alert.setMessage(ret);
                alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Showing a dialog on a finishing or destroyed activity would raise a window token
                // error, so the check also keeps a late reply from crashing the app.
                if (!isFinishing() && !isDestroyed()) alert.show();
                return;
            } else if (msg.what == 2) {
                String ret = (String) msg.obj;

                Log.d("appdebug", ret);

                // "N" means no answers have been stored yet
                if (!ret.equals("N")) {
                    JSONObject json_data;
                    try {
                        ((TextView) findViewById(R.id.case_no3)).setText("Modify Answers");
                        // Each getString throws if its key is missing, and fields are filled in
                        // order. For example, a reply without "answers3" fills answers1 and
                        // answers2 and leaves the remaining four fields as they were.
                        json_data = new JSONObject(ret);
                        answers1.setText(json_data.getString("answers1"));
                        answers2.setText(json_data.getString("answers2"));
                        answers3.setText(json_data.getString("answers3"));
                        answers4.setText(json_data.getString("answers4"));
                        answers5.setText(json_data.getString("answers5"));
                        diagnosis.setText(json_data.getString("diagnosis"));
                    } catch (JSONException e) {
                        Log.d("appdebug", "1");
                        e.printStackTrace();
                    }
                }

                return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.send_answer);

        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);

        getWindow().setWindowAnimations(0);

        Intent intent = getIntent();
        case_no = intent.getStringExtra("case_no");

        case_no1 = (TextView) findViewById(R.id.case_no1);
        case_no1.setText("Case No. " + case_no);

        case_no2 = (TextView) findViewById(R.id.case_no2);
        case_no2.setText("(Case No. " + case_no + ")");

        answers1 = (EditText) findViewById(R.id.answer1);
        answers2 = (EditText) findViewById(R.id.answer2);
        answers3 = (EditText) findViewById(R.id.answer3);
        answers4 = (EditText) findViewById(R.id.answer4);
        answers5 = (EditText) findViewById(R.id.answer5);
        diagnosis = (EditText) findViewById(R.id.diagnosis);

        // One filter array is shared by all six fields. setFilters replaces whatever filters a
        // field had, so this is the only filter each field keeps.
        InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new StringFilter(this).allowAlphanumeric2;
        answers1.setFilters(inputFilter);
        answers2.setFilters(inputFilter);
        answers3.setFilters(inputFilter);
        answers4.setFilters(inputFilter);
        answers5.setFilters(inputFilter);
        diagnosis.setFilters(inputFilter);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);
        // Taps on the background go to onClick, which hides the soft keyboard.
        findViewById(R.id.background).setOnClickListener(this);

        submit = (LinearLayout) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        submit2 = (LinearLayout) findViewById(R.id.submit2);
        submit2.setOnClickListener(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The request runs off the main thread because Android forbids network calls there. Its
        // result comes back only through the handler.
        Thread thr = new Thread() {
            public void run() {
                try {
                    HttpPost post = new HttpPost(Global.URL + "load_answer.php");

                    HttpClient client = new DefaultHttpClient();
                    Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                    // When no id is stored, the default "" is sent.
                    nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                    nameValuePairs.add(new BasicNameValuePair("case", case_no));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = client.execute(post);
                    HttpEntity resultEntity = response.getEntity();

                    // With no entity, or on an IOException, nothing is sent to the handler and the
                    // fields stay blank.
                    if (resultEntity != null) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        // The body is decoded as UTF-8 whatever charset the server declares.
                        msg.obj = new String(EntityUtils.toByteArray(resultEntity), HTTP.UTF_8);
                        handle.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        thr.start();
    }

    /**
     * Handles back, both submit buttons and background taps. All are registered in onCreate.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.submit:
            case R.id.submit2:
                // Only the first answer is required. For example, answers1 "a" with the rest empty
                // is posted with five empty strings, while an empty answers1 is rejected even when
                // answers2 is filled.
                if (!answers1.getText().toString().equals("")) {
                    // Each tap starts a new thread, so two quick taps post the answers twice and
                    // can show two dialogs.
                    Thread thr = new Thread() {
                        public void run() {
                            try {
                                HttpPost post = new HttpPost(Global.URL + "send_answer.php");

                                HttpClient client = new DefaultHttpClient();
                                Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                                nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                                nameValuePairs.add(new BasicNameValuePair("case", case_no));
                                nameValuePairs.add(new BasicNameValuePair("answers1", answers1.getText().toString()));
                                nameValuePairs.add(new BasicNameValuePair("answers2", answers2.getText().toString()));
                                nameValuePairs.add(new BasicNameValuePair("answers3", answers3.getText().toString()));
                                nameValuePairs.add(new BasicNameValuePair("answers4", answers4.getText().toString()));
                                nameValuePairs.add(new BasicNameValuePair("answers5", answers5.getText().toString()));
                                nameValuePairs.add(new BasicNameValuePair("diagnosis", diagnosis.getText().toString()));

                                post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                                HttpResponse response = client.execute(post);
                                HttpEntity resultEntity = response.getEntity();

                                if (resultEntity != null) {
                                    Message msg = Message.obtain();
                                    // what 1 makes the handler show the reply in a dialog whose ok
                                    // button closes this screen.
                                    msg.what = 1;
                                    msg.obj = new String(EntityUtils.toByteArray(resultEntity), HTTP.UTF_8);
                                    handle.sendMessage(msg);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    thr.start();
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(SendAnswerActivity.this);
                    alert.setTitle("Weekly Chest Cases");
                    alert.setMessage("You must have at least one answer.");
                    // The listener does nothing, so ok only dismisses the dialog and the user
                    // stays on the form.
                    alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }
                break;
            case R.id.background:
                // answers1's window token stands for the whole window, since all fields share it.
                // Control then falls into default.
                imm.hideSoftInputFromWindow(answers1.getWindowToken(), 0);
            default:
                break;
        }
    }
}

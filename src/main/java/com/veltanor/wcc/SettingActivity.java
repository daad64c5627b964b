/*
 * Shows and changes two on/off notification switches, alram1 and alram2, each drawn as a pair of
 * images, and offers logout. onCreate asks get_alram.php for the current state, using the stored
 * "registration_id" as token, and the handler applies the reply. A switch tap sets the flag and
 * images at once on the main thread, then posts "Y" or "N" to set_alram.php on a new thread
 * without waiting for a reply. Logout clears the stored "id" and is offered only while an id is
 * stored.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.Global;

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

public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * Start as true and stay so until the server reply or a tap sets them.
     */
    boolean alram1 = true, alram2 = true;

    /**
     * btn_on2 with btn_off1 marks a switch as on, and btn_on1 with btn_off2 marks it as off. The
     * same pairing is used in the handler and in onClick.
     */
    ImageView on1, off1, on2, off2;
    TextView logout;

    SharedPreferences prefs;

    /**
     * Built in a field initializer on the main thread, so it may update the images. Only what 1 is
     * handled.
     */
    final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject json_data = new JSONObject((String) msg.obj);

                    // Any value other than "Y", such as "N" or "", counts as off. If the "alram1"
                    // key is missing, the exception skips alram2 as well and both switches keep
                    // their layout images.
                    if (json_data.getString("alram1").equals("Y")) {
                        alram1 = true;
                        on1.setImageResource(R.drawable.btn_on2);
                        off1.setImageResource(R.drawable.btn_off1);
                    } else {
                        alram1 = false;
                        on1.setImageResource(R.drawable.btn_on1);
                        off1.setImageResource(R.drawable.btn_off2);
                    }

                    // Same rule as alram1, applied only after alram1 parsed without error.
                    if (json_data.getString("alram2").equals("Y")) {
                        alram2 = true;
                        on2.setImageResource(R.drawable.btn_on2);
                        off2.setImageResource(R.drawable.btn_off1);
                    } else {
                        alram2 = false;
                        on2.setImageResource(R.drawable.btn_on1);
                        off2.setImageResource(R.drawable.btn_off2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);

        LinearLayout back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(this);

        on1 = (ImageView) findViewById(R.id.on1);
        on1.setOnClickListener(this);

        on2 = (ImageView) findViewById(R.id.on2);
        on2.setOnClickListener(this);

        off1 = (ImageView) findViewById(R.id.off1);
        off1.setOnClickListener(this);

        off2 = (ImageView) findViewById(R.id.off2);
        off2.setOnClickListener(this);

        logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(this);

        // With no stored id, or an empty one, there is nothing to log out of, so the link is
        // hidden.
        if (prefs.getString("id", "").equals(""))
            logout.setVisibility(View.GONE);

        // The network call runs off the main thread, and only the handler touches the views with
        // its result.
        Thread thr = new Thread() {
            public void run() {
                try {
                    HttpPost post = null;
                    post = new HttpPost(Global.URL + "get_alram.php");

                    HttpClient client = new DefaultHttpClient();
                    Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                    // The switches are keyed by the stored registration id rather than the user
                    // id, so they load even when logged out. A missing id sends "".
                    nameValuePairs.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    HttpResponse response = client.execute(post);
                    HttpEntity resultEntity = response.getEntity();

                    // With no entity, or on an IOException, no message is sent and the switches
                    // keep their initial images.
                    if (resultEntity != null) {
                        Message msg = Message.obtain();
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
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.logout:
                // commit writes synchronously, so the id is already cleared when MainActivity
                // starts and reads the preferences.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("id", "");
                editor.commit();

                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity in the task forward and closes the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            // Logout has no break and falls through here, so this screen also closes after
            // MainActivity is started.
            case R.id.back:
                finish();
                break;

            case R.id.on1:
                // The flag and images change before the request is made. If the post fails, the
                // screen still shows the new state until it is reopened.
                alram1 = true;
                on1.setImageResource(R.drawable.btn_on2);
                off1.setImageResource(R.drawable.btn_off1);

                Thread t1 = new Thread() {
                    public void run() {
                        try {
                            HttpPost post = null;
                            post = new HttpPost(Global.URL + "set_alram.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                            nameValuePairs.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));
                            // "alram" names which switch changes and "result" carries "Y" for on
                            // or "N" for off. The other three cases send the other combinations.
                            nameValuePairs.add(new BasicNameValuePair("alram", "alram1"));
                            nameValuePairs.add(new BasicNameValuePair("result", "Y"));

                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                            // The reply is not passed to the handler, so nothing on screen depends
                            // on whether the server stored the change.
                            HttpResponse response = client.execute(post);
                            HttpEntity resultEntity = response.getEntity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                t1.start();
                break;

            // Mirror of the on1 case: alram1 is turned off and "N" is posted.
            case R.id.off1:
                alram1 = false;
                on1.setImageResource(R.drawable.btn_on1);
                off1.setImageResource(R.drawable.btn_off2);

                Thread t2 = new Thread() {
                    public void run() {
                        try {
                            HttpPost post = null;
                            post = new HttpPost(Global.URL + "set_alram.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                            nameValuePairs.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));
                            nameValuePairs.add(new BasicNameValuePair("alram", "alram1"));
                            nameValuePairs.add(new BasicNameValuePair("result", "N"));

                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                            HttpResponse response = client.execute(post);
                            HttpEntity resultEntity = response.getEntity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                t2.start();
                break;

            // Same pattern for the second switch, posting "Y" under the "alram2" key.
            case R.id.on2:
                alram2 = true;
                on2.setImageResource(R.drawable.btn_on2);
                off2.setImageResource(R.drawable.btn_off1);

                Thread t3 = new Thread() {
                    public void run() {
                        try {
                            HttpPost post = null;
                            post = new HttpPost(Global.URL + "set_alram.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                            nameValuePairs.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));
                            nameValuePairs.add(new BasicNameValuePair("alram", "alram2"));
                            nameValuePairs.add(new BasicNameValuePair("result", "Y"));

                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                            HttpResponse response = client.execute(post);
                            HttpEntity resultEntity = response.getEntity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                t3.start();
                break;

            // Turns the second switch off and posts "N" under "alram2".
            case R.id.off2:
                alram2 = false;
                on2.setImageResource(R.drawable.btn_on1);
                off2.setImageResource(R.drawable.btn_off2);

                Thread t4 = new Thread() {
                    public void run() {
                        try {
                            HttpPost post = null;
                            post = new HttpPost(Global.URL + "set_alram.php");

                            HttpClient client = new DefaultHttpClient();
                            Vector<NameValuePair> nameValuePairs = new Vector<NameValuePair>();

                            nameValuePairs.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));
                            nameValuePairs.add(new BasicNameValuePair("alram", "alram2"));
                            nameValuePairs.add(new BasicNameValuePair("result", "N"));

                            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                            HttpResponse response = client.execute(post);
                            HttpEntity resultEntity = response.getEntity();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                t4.start();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

}

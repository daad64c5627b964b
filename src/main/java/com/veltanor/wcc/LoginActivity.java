/*
 * Collects an ID and password, posts them with device details as a UTF-8 form to the server's
 * login endpoint on a worker thread, and passes the response body to a main-thread Handler as a
 * message with what set to 1. The handler reads the "resultList" JSON object, stores the profile
 * fields and ID in shared preferences, and decides from the checkbox flag whether to remember the
 * ID. It then closes the screen, first opening SendAnswerActivity when the launching intent asked
 * for it. The preferences opened in onCreate are used by both the request thread and the handler.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class LoginActivity extends Activity implements View.OnClickListener{

    /**
     * Remember-ID flag. It is read only when a response is handled, so toggling it after the
     * request is sent still counts.
     */
    boolean checkYN = false;
    EditText idea, password;
    ImageView checkbox;
    SharedPreferences prefs;
    InputMethodManager imm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This store supplies the saved ID and the push registration token, and receives the
        // profile data after a successful login.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

        ((LinearLayout)findViewById(R.id.back)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.background)).setOnClickListener(this);
        ((TextView)findViewById(R.id.login)).setOnClickListener(this);
        checkbox = (ImageView)findViewById(R.id.checkbox);
        checkbox.setOnClickListener(this);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        idea = (EditText)findViewById(R.id.idea);
        password = (EditText)findViewById(R.id.password);

        // Prefills the ID kept by an earlier login with remembering on; otherwise the stored value
        // or default is an empty string.
        idea.setText(prefs.getString("save_id", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                this.finish();
                break;

            case R.id.background:
                // The ID field's window token identifies the whole window, so the keyboard closes
                // whichever field has focus.
                imm.hideSoftInputFromWindow(idea.getWindowToken(), 0);
                break;

            case R.id.checkbox:
                // The flag and the icon change together, so the icon shows whether the handler
                // will keep the ID.
                if(checkYN){
                    checkYN = false;
                    checkbox.setImageResource(R.drawable.check_off);
                }else{
                    checkYN = true;
                    checkbox.setImageResource(R.drawable.check_on);
                }
                break;

            case R.id.login:
                // The ID is checked before the password, so at most one toast is shown per tap.
                if(idea.getText().length() < 1){
                    Toast.makeText(this, "Please enter your ID.", Toast.LENGTH_SHORT).show();
                }else if(password.getText().length() < 1){
                    Toast.makeText(this, "Please enter PASSWORD.", Toast.LENGTH_SHORT).show();
                }else{
                    // Login request runs off the UI thread; the result is posted to handle
                    new Thread(){
                        public void run(){
                            try {
                                // The "+\"\"" below turns a null ANDROID_ID into the text "null"
                                // rather than failing.
                                String android_id = Settings.Secure.getString(getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                                HttpPost request = new HttpPost(Global.URL + "login.php");
                                HttpClient httpClient = new DefaultHttpClient();
                                Vector<NameValuePair> parameter = new Vector<NameValuePair>();

                                parameter.add(new BasicNameValuePair("device", "android"));
                                parameter.add(new BasicNameValuePair("deviceid", android_id+""));
                                // Sends an empty token when no registration id has been stored.
                                parameter.add(new BasicNameValuePair("token", prefs.getString("registration_id", "")));
                                parameter.add(new BasicNameValuePair("id", idea.getText().toString()));
                                parameter.add(new BasicNameValuePair("passwd", password.getText().toString()));

                                request.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));
                                HttpResponse response = httpClient.execute(request);
                                HttpEntity entity = response.getEntity();
                                // A message is sent only when the response has a body; a missing
                                // body or an IOException produces no message and no toast.
                                if(entity != null){
                                    Message message = Message.obtain();
                                    message.what = 1;
                                    message.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
                                    handle.sendMessage(message);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there and may
     * show toasts and start activities.
     */
    final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                try {
                    // A response without "resultList", or without any of the string keys read
                    // below, throws JSONException and takes the failure path.
                    JSONObject json = new JSONObject((String)msg.obj).getJSONObject("resultList");
                    Editor editor = prefs.edit();
                    editor.putString("f_name", json.getString("first_name"));
                    editor.putString("m_name", json.getString("middle_name"));
                    editor.putString("l_name", json.getString("last_name"));
                    editor.putString("title", json.getString("title"));
                    editor.putString("country", json.getString("country"));
                    editor.putString("phone", json.getString("phone"));
                    editor.putString("affiliation", json.getString("affiliation"));
                    editor.putString("email", json.getString("email"));
                    editor.putString("id", idea.getText().toString());
                    // Any stored password is dropped, so only the ID persists.
                    editor.remove("password");
                    // When remembering is off, save_id is set to an empty string rather than
                    // removed, which makes onCreate prefill an empty field.
                    if(checkYN)
                        editor.putString("save_id", idea.getText().toString());
                    else
                        editor.putString("save_id", "");
                    // commit writes synchronously, so the data is stored before the next activity
                    // reads it.
                    editor.commit();

                    Toast.makeText(LoginActivity.this, "Login successful.", Toast.LENGTH_SHORT).show();

                    Intent intent = getIntent();
                    // A launching intent with answers=true forwards its case_no to
                    // SendAnswerActivity before this screen finishes.
                    if(intent.getBooleanExtra("answers", false)) {
                        Intent i = new Intent(LoginActivity.this, SendAnswerActivity.class);
                        i.putExtra("case_no", intent.getStringExtra("case_no"));
                        startActivity(i);
                    }

                    finish();
                } catch (JSONException e) {
                    // On failure, the raw response text is shown as the toast message.
                    Toast.makeText(LoginActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    Log.d("devtag", "로그인 실패");
                    e.printStackTrace();
                }
            }
        }
    };
}

/*
 * Shows a splash while banner data is fetched, then opens the home screen and, when the reply
 * lists a banner, a banner screen on top, and finally closes itself. The request thread posts the
 * reply to the Handler as message 1, delayed 800 ms, while a failed request posts an empty list at
 * once. Meanwhile the permission check runs and the Firebase instance token is stored in the
 * m2comm preferences under registration_id.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.veltanor.module.Check;
import com.veltanor.module.Global;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class IntroActivity extends Activity{
	SharedPreferences prefs;
	Thread mThread;
	String password, user, regid, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

		Check ch = new Check(IntroActivity.this);
		new Thread(){
			public void run(){
				try {
					DefaultHttpClient client = new DefaultHttpClient();

					HttpGet get = new HttpGet(Global.URL+"banner.php");

					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();

					if(entity!=null){
						Message msg = Message.obtain();
						msg.obj = new String(EntityUtils.toByteArray(entity), HTTP.UTF_8);
						msg.what=1;

						// The 800 ms delay keeps the splash visible at least that long after the
						// reply. No message is sent if the request returns no entity.
						handle.sendMessageDelayed(msg, 800);
					}
				} catch(IOException e) {
					e.printStackTrace();
					// Without a reply there is no banner, but home still opens.
					handle.sendMessage(Message.obtain(handle, 1, "[]"));
				}
			}
		}.start();

		//권한체크
		ch.PermissionCheck();

		// Passing the activity ties the listener to it, so the listener is dropped if the activity
		// stops before the token arrives; commit then writes the token synchronously.
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(this,  new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						regid = instanceIdResult.getToken();
						Log.d("yjh", "token: " + regid);

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("registration_id", regid);
						editor.commit();
					}
				});
	}

	final Handler handle = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				// Home opens before the reply is parsed, so a bad body or missing key still leads
				// there.
				Intent intent = new Intent(IntroActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(0, 0);

				try {
					JSONArray order = new JSONArray(msg.obj+"");
					Log.d("hgkim", "order : " + order);
					// getString returns a JSON null as the text "null", so that text means no
					// video. A first entry with a video opens BannerActivity with its link and
					// file. Otherwise a non-empty list goes whole to Banner2Activity, and an empty
					// one opens no banner.
					if(order.length()>0&&order.getJSONObject(0).getString("videofile")!=null&&!order.getJSONObject(0).getString("videofile").equals("null")){
						Log.d("hgkim", "BannerActivity : ");
						Intent bannerIntent = new Intent(IntroActivity.this, BannerActivity.class);
						bannerIntent.putExtra("link", order.getJSONObject(0).getString("link"));
						bannerIntent.putExtra("url", order.getJSONObject(0).getString("videofile"));
						startActivity(bannerIntent);
					} else if(order.length()>0) {
						Log.d("hgkim", "Banner2Activity : ");
						Intent bannerIntent = new Intent(IntroActivity.this, Banner2Activity.class);
						bannerIntent.putExtra("json", order+"");
						startActivity(bannerIntent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// finish runs for every message, closing the splash after the screens above have
			// started.
			finish();
		}
	};

	/**
	 * Returns the token stored by the listener above, or "" when none has been saved yet.
	 */
	private String getRegistrationId() {
		String registrationId = prefs.getString("registration_id", "");
		Log.d("hgkim", "registrationId : "+registrationId);
		if (registrationId.isEmpty()) {
			return "";
		}
		return registrationId;
	}
}

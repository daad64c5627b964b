/*
 * Shows the top three entries of the server's point list in three fixed rows of point, name and
 * country. onCreate binds the views and starts a worker thread that posts an empty form; the reply
 * string is handed to handle, which parses it on the UI thread. A checkbox toggles the check flag,
 * and closing by the close button or the back key, when check is set, stores a time seven days
 * ahead under "rankingTime" before finishing.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.Global;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingActivity extends Activity {
	
	TextView rank1_1,rank1_2,rank1_3,rank2_1,rank2_2,rank2_3,rank3_1,rank3_2,rank3_3;
	
	SharedPreferences prefs;
	ImageView checkbox;
	
	/**
	 * Mirrors the checkbox image; it starts false, matching the off state.
	 */
	boolean check = false;
	
	/**
	 * Created on the main thread, so the reply is parsed where the text views can be set. Only
	 * entries 0–2 fill rows, and later ones are built but not shown; with fewer than three, the
	 * remaining rows keep their layout text. The name joins first, middle and last with single
	 * spaces, so an empty middle name gives "Ann  Lee". A missing key throws JSONException, which
	 * ends the loop with earlier rows already filled.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONObject response = new JSONObject((String)msg.obj);
					JSONArray resultList = response.getJSONArray("resultList");
					Log.d("hgkim", "resultList : " + resultList);
					
					for(int i=0; i<resultList.length(); i++) {
						UserInfo rank = new UserInfo(
								resultList.getJSONObject(i).getString("first_name") + " " +
								resultList.getJSONObject(i).getString("middle_name") + " " +
								resultList.getJSONObject(i).getString("last_name"),
								resultList.getJSONObject(i).getString("id"),
								resultList.getJSONObject(i).getString("country_name"),
								resultList.getJSONObject(i).getString("total_point")
						);
						
						if (i == 0) {
							rank1_1.setText(rank.point);
							rank1_2.setText(rank.name);
							rank1_3.setText(rank.country);
						} else if (i == 1) {
							rank2_1.setText(rank.point);
							rank2_2.setText(rank.name);
							rank2_3.setText(rank.country);
						} else if (i == 2) {
							rank3_1.setText(rank.point);
							rank3_2.setText(rank.name);
							rank3_3.setText(rank.country);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		getWindow().setWindowAnimations(0);
		
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		

		rank1_1 = (TextView)findViewById(R.id.rank1_1);
		rank1_2 = (TextView)findViewById(R.id.rank1_2);
		rank1_3 = (TextView)findViewById(R.id.rank1_3);
		
		rank2_1 = (TextView)findViewById(R.id.rank2_1);
		rank2_2 = (TextView)findViewById(R.id.rank2_2);
		rank2_3 = (TextView)findViewById(R.id.rank2_3);
		
		rank3_1 = (TextView)findViewById(R.id.rank3_1);
		rank3_2 = (TextView)findViewById(R.id.rank3_2);
		rank3_3 = (TextView)findViewById(R.id.rank3_3);

		checkbox = (ImageView)findViewById(R.id.checkbox);
		checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check) {
					check = false;
					checkbox.setImageResource(R.drawable.check_off);
				} else {
					check = true;
					checkbox.setImageResource(R.drawable.check_on);
				}
			}
		});
		
		LinearLayout close = (LinearLayout)findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check) {
					// setTime resets the calendar to the current moment, and adding 7 days rolls
					// over month ends, so the 28th of a 31-day month becomes the 4th of the next
					// month.
					Calendar c = Calendar.getInstance();
					Log.d("hgkim", "now : " + c.getTimeInMillis());
					c.setTime(new Date());
					c.add(Calendar.DAY_OF_MONTH, 7);
					SharedPreferences.Editor editor = prefs.edit();
					Log.d("hgkim", "time : " + c.getTimeInMillis());
					editor.putLong("rankingTime",  c.getTimeInMillis());
					// commit writes the epoch-millisecond value synchronously before finish runs.
					editor.commit();
				}
				finish();
			}
		});
		
		new Thread() {
			public void run() {
				try {
					// The form has no fields; the request body is empty.
					HttpPost httppost = new HttpPost(Global.URL + "point_list.php");
					HttpClient httpclient = new DefaultHttpClient();
					Vector<NameValuePair> nameValue = new Vector();
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
					HttpResponse res = httpclient.execute(httppost);
					HttpEntity entity = res.getEntity();
					// A null entity or an IOException sends no message, so the rows keep their
					// layout text.
					if (entity != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
						handle.sendMessage(msg);
					}
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled exactly like the close button, including saving the timestamp, and
		// returns true so the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (check) {
				Calendar c = Calendar.getInstance();
				Log.d("hgkim", "now : " + c.getTimeInMillis());
				c.setTime(new Date());
				c.add(Calendar.DAY_OF_MONTH, 7);
				SharedPreferences.Editor editor = prefs.edit();
				Log.d("hgkim", "time : " + c.getTimeInMillis());
				editor.putLong("rankingTime",  c.getTimeInMillis());
				editor.commit();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds one ranking row's fields as the strings received; point is shown as text, not parsed
	 * as a number.
	 */
	class UserInfo {
		public String name;
		public String id;
		public String country;
		public String point;
		
		UserInfo(String name, String id, String country, String point) {
			this.name = name;
			this.id = id;
			this.country = country;
			this.point = point;
		}
	}

}

/*
 * Loads the signed-in user's profile from the server, shows it in an editable form, and posts the
 * edited values back. Each request runs on its own thread and passes the reply text to the shared
 * Handler, tagged by what: 0 for the profile, 1 for the country list, 2 for the affiliation list
 * and 3 for the save reply. The two list requests start only after the profile parses, because
 * choosing the saved entries needs savedCountry and savedAffiliation. The title radios, the email
 * opt-in flag and both spinners keep their choices in fields, and the save thread reads those
 * fields when the form is sent.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.module.Global;
import com.veltanor.module.StringFilter;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens both for clicks and for the selections of both spinners, so one onClick and
 * one onItemSelected dispatch by view id.
 */
public class InformationActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{

	ImageView email_agree;
	TextView title1_1, title2_1, title3_1, title4_1;
	EditText f_name, m_name, l_name, email, phone;
	SharedPreferences prefs;
	TextView cancel, modify;
	LinearLayout back; Spinner country, affiliation;
	LinearLayout title1, title2, title3, title4;
	EditText password1, password2, password3, affiliation2; TextView idea;
	/**
	 * countryList, countryNames and affiliationList stay null until replies 1 and 2 arrive. title
	 * holds "1" to "4", taken from the profile or from the last radio tapped. The saved* fields
	 * keep the profile's values so the matching list entries can be selected.
	 */
	ArrayList<String> countryList, countryNames, affiliationList; String title="", affiliationEtc, savedCountry, savedAffiliation;

	/**
	 * Mirrors the check image on email_agree; the save sends Y when it is true and N otherwise.
	 */
	boolean check_email=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		// The id stored in the m2comm preferences fills the shown label and identifies the user in
		// the profile request.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		idea = (TextView)findViewById(R.id.idea);
		idea.setText(prefs.getString("id", ""));
		title1_1 = (TextView)findViewById(R.id.title1_1);
		title2_1 = (TextView)findViewById(R.id.title2_1);
		title3_1 = (TextView)findViewById(R.id.title3_1);
		title4_1 = (TextView)findViewById(R.id.title4_1);
		email_agree = (ImageView)findViewById(R.id.email_agree);
		cancel = (TextView)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		modify = (TextView)findViewById(R.id.modify);
		modify.setOnClickListener(this);
		title1 = (LinearLayout)findViewById(R.id.title1);
		title2 = (LinearLayout)findViewById(R.id.title2);
		title3 = (LinearLayout)findViewById(R.id.title3);
		title4 = (LinearLayout)findViewById(R.id.title4);
		title1_1.setOnClickListener(this);
		title2_1.setOnClickListener(this);
		title3_1.setOnClickListener(this);
		title4_1.setOnClickListener(this);
		title1.setOnClickListener(this);
		title2.setOnClickListener(this);
		title3.setOnClickListener(this);
		title4.setOnClickListener(this);
		email_agree.setOnClickListener(this);
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		password1 = (EditText)findViewById(R.id.password1);
		affiliation2 = (EditText)findViewById(R.id.affiliation2);
		password2 = (EditText)findViewById(R.id.password2);
		password3 = (EditText)findViewById(R.id.password3);

		// allowAlphanumeric limits the two new-password boxes, and allowAlphanumeric2 limits the
		// name, email and phone boxes. password1 and affiliation2 get no filter.
		StringFilter sFilter = new StringFilter(this); InputFilter[] filter = {sFilter.allowAlphanumeric};
		InputFilter[] filter2 = {sFilter.allowAlphanumeric2};
		password2.setFilters(filter);
		password3.setFilters(filter);

		f_name = (EditText)findViewById(R.id.f_name);
		f_name.setFilters(filter2);
		m_name = (EditText)findViewById(R.id.m_name);
		m_name.setFilters(filter2);
		l_name = (EditText)findViewById(R.id.l_name);
		l_name.setFilters(filter2);
		email = (EditText)findViewById(R.id.email);
		email.setFilters(filter2);
		phone = (EditText)findViewById(R.id.tel);
		phone.setFilters(filter2);
		country = (Spinner)findViewById(R.id.country);
		affiliation = (Spinner)findViewById(R.id.affiliation);
		// The profile request runs off the UI thread and returns the body as message 0. On
		// IOException nothing is sent, so the form stays empty and the lists are never requested.
		new Thread(){
			public void run(){
				try{
					HttpPost request = new HttpPost(Global.URL+"user_info.php");
					HttpClient client = new DefaultHttpClient();
					Vector<NameValuePair> vc = new Vector<NameValuePair>();
					vc.add(new BasicNameValuePair("id", prefs.getString("id", "")));
					request.setEntity(new UrlEncodedFormEntity(vc, HTTP.UTF_8));
					HttpResponse response = client.execute(request);
					HttpEntity entity = response.getEntity();
					if(entity!=null){
						Message msg = Message.obtain();
						msg.what=0; msg.obj = new String(EntityUtils.toByteArray(entity), HTTP.UTF_8);
						handle.sendMessage(msg);
					}
				} catch (IOException e){
					e.printStackTrace();
				}

			}
		}.start();

	}
	/**
	 * The handler is created with the activity, so its messages run on the UI thread, where each
	 * branch can safely touch views.
	 */
	final Handler handle = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==0){
				try {
					JSONObject result = new JSONObject(msg.obj.toString());
					// The profile is a single object under resultList. The loop below runs once
					// per key in that object, but every pass reads the same keys, so the outcome
					// equals one pass.
					result = result.getJSONObject("resultList");
					for(int i=0; i< result.length(); i++) {
						f_name.setText(result.getString("first_name"));
						m_name.setText(result.getString("middle_name"));
						l_name.setText(result.getString("last_name"));
						title = result.getString("title");
						savedCountry = result.getString("country");
						phone.setText(result.getString("phone"));
						savedAffiliation = result.getString("affiliation");
						email.setText(result.getString("email"));
						affiliationEtc = result.getString("affiliation_etc");
						// Only the exact value Y turns the check on. Any other value leaves
						// check_email false and the image as the layout set it.
						if(result.getString("email_agree").equals("Y")){
							email_agree.setImageResource(R.drawable.check_on);
							check_email=true;}
						// At most one of the four branches matches. A title outside "1" to "4"
						// leaves every radio background as it was.
						if(title.equals("1")) { title1.setBackgroundResource(R.drawable.btn_radio_on);
							title2.setBackgroundResource(R.drawable.btn_radio_off);
							title3.setBackgroundResource(R.drawable.btn_radio_off);
							title4.setBackgroundResource(R.drawable.btn_radio_off); }
						if(title.equals("2")) { title1.setBackgroundResource(R.drawable.btn_radio_off);
							title2.setBackgroundResource(R.drawable.btn_radio_on);
							title3.setBackgroundResource(R.drawable.btn_radio_off);
							title4.setBackgroundResource(R.drawable.btn_radio_off); }
						if(title.equals("3")) { title1.setBackgroundResource(R.drawable.btn_radio_off);
							title2.setBackgroundResource(R.drawable.btn_radio_off);
							title3.setBackgroundResource(R.drawable.btn_radio_on);
							title4.setBackgroundResource(R.drawable.btn_radio_off); }
						if(title.equals("4")) { title1.setBackgroundResource(R.drawable.btn_radio_off);
							title2.setBackgroundResource(R.drawable.btn_radio_off);
							title3.setBackgroundResource(R.drawable.btn_radio_off);
							title4.setBackgroundResource(R.drawable.btn_radio_on); }
					}
				} catch (JSONException e) {
					// A missing key or a bad body ends here, before the list requests start.
					// countryList and affiliationList then stay null, and modify sends nothing.
					Log.d("hgkim", "로그인 실패");
					e.printStackTrace();
					return;
				}


				// The country and affiliation lists are fetched on separate threads and may arrive
				// in either order. Both branches depend only on savedCountry and savedAffiliation,
				// which are set by this point.
				new Thread(){
					public void run(){
						try{
							HttpPost request = new HttpPost(Global.URL+"country_list.php");
							HttpClient client = new DefaultHttpClient();
							Vector<NameValuePair> vc = new Vector<NameValuePair>();
							request.setEntity(new UrlEncodedFormEntity(vc, HTTP.UTF_8));
							HttpResponse response = client.execute(request);
							HttpEntity entity = response.getEntity();
							if(entity!=null){
								Message msg = Message.obtain();
								msg.what=1; msg.obj = new String(EntityUtils.toByteArray(entity), HTTP.UTF_8);
								handle.sendMessage(msg);
							}

						} catch (IOException e){
							e.printStackTrace();
						}
					}
				}.start();

				new Thread(){
					public void run(){
						try{
							HttpPost request = new HttpPost(Global.URL+"affiliation_list.php");
							HttpClient client = new DefaultHttpClient();
							Vector<NameValuePair> vc = new Vector<NameValuePair>();
							request.setEntity(new UrlEncodedFormEntity(vc, HTTP.UTF_8));
							HttpResponse response = client.execute(request);
							HttpEntity entity = response.getEntity();
							if(entity!=null){
								Message msg = Message.obtain();
								msg.what=2; msg.obj = new String(EntityUtils.toByteArray(entity), HTTP.UTF_8);
								handle.sendMessage(msg);
							}
						} catch (IOException e){
							e.printStackTrace();
						}
					}
				}.start();


			} else if(msg.what==1){

				// Index 0 of both lists is a placeholder, so a spinner position is also a
				// countryList index. countryList holds the sid sent to the server, and
				// countryNames holds the name shown.
				countryList = new ArrayList<String>();
				countryNames = new ArrayList<String>();
				countryList.add("");
				countryNames.add("Select");
				JSONObject result;
				int countryPosition = -1;
				try {
					result = new JSONObject(msg.obj.toString());
					JSONArray resultList = result.getJSONArray("resultList");
					for(int i=0; i< resultList.length(); i++) {
						countryList.add(resultList.getJSONObject(i).getString("sid"));
						countryNames.add(resultList.getJSONObject(i).getString("country"));
						if(resultList.getJSONObject(i).getString("sid").equals(savedCountry)){
							// i counts from the first server entry, so the matching spinner
							// position is i + 1; it stays -1 when no sid matches.
							countryPosition = i;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(InformationActivity.this, android.R.layout.simple_spinner_dropdown_item, countryNames);
				country.setPrompt("구분");
				country.setAdapter(adapter);
				// For example, a saved sid that matches the third entry gives i = 2 and selection
				// 3. No match gives -1 + 1 = 0, the Select placeholder.
				country.setSelection(countryPosition+1);
				country.setOnItemSelectedListener(InformationActivity.this);

				// Only sid 115 uses the affiliation spinner; any other country shows the free-text
				// box affiliation2 instead.
				if(savedCountry.equals("115")){
					affiliation.setVisibility(View.VISIBLE);
				} else {
					affiliation.setVisibility(View.GONE);
					affiliation2.setVisibility(View.VISIBLE);
				}
			} else if(msg.what==2){
				// Index 0 is an empty placeholder, so a spinner position can be used directly as
				// an index into affiliationList.
				affiliationList = new ArrayList<String>();
				affiliationList.add("");
				JSONObject result;
				int affiliationPosition = -1;
				try {
					result = new JSONObject(msg.obj.toString());
					JSONArray resultList = result.getJSONArray("resultList");
					for(int i=0; i< resultList.length(); i++) {
						affiliationList.add(resultList.getJSONObject(i).getString("office"));
						if(resultList.getJSONObject(i).getString("office").equals(savedAffiliation)){
							affiliationPosition = i;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Not found in the list: fall back to the last entry
				if(affiliationPosition==-1){affiliationPosition = affiliationList.size()-2;}
				// The saved text goes into the free-text box first; it is replaced by
				// affiliation_etc below when the chosen entry is Other.
				affiliation2.setText(savedAffiliation);
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(InformationActivity.this, android.R.layout.simple_spinner_dropdown_item, affiliationList);
				affiliation.setPrompt("구분");
				affiliation.setAdapter(adapter);
				// For example, a placeholder plus 5 offices gives size 6; a missing match gives 6
				// - 2 = 4, and selection 4 + 1 = 5 is the last office. With no offices the size is
				// 1, giving -1 and selection 0.
				affiliation.setSelection(affiliationPosition+1);
				affiliation.setOnItemSelectedListener(InformationActivity.this);

				// For Other, the box shows the stored detail. For sid 115 with any other office,
				// the box is hidden. Other countries keep the box visible as their affiliation
				// input.
				if(affiliationList.get(affiliationPosition+1).equals("Other")){
					affiliation2.setVisibility(View.VISIBLE);
					affiliation2.setText(affiliationEtc);
				} else if(savedCountry.equals("115")){
					affiliation2.setVisibility(View.GONE);
				} else {
					affiliation2.setVisibility(View.VISIBLE);
				}

			}else if(msg.what==3){
				Log.d("hgkim", ""+msg.obj);
				AlertDialog.Builder builder = new AlertDialog.Builder(InformationActivity.this);
				builder.setTitle("Weekly Chest Cases")
						.setMessage(msg.obj+"")
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.email_agree:
				// Flips the flag and swaps the image to match it.
				if(check_email){ check_email=false;  email_agree.setImageResource(R.drawable.check_off); }
				else {  check_email=true; email_agree.setImageResource(R.drawable.check_on); }
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.modify:
				// An empty new password skips this check. Otherwise it must match the confirm box
				// and be 8 to 14 characters long, or a dialog shows and break leaves without
				// saving. For example, 8 characters pass (8 > 7), while 15 fail (15 < 15 is
				// false).
				if(password2.getText().length()==0){} else {
					if(password2.getText().toString().equals(password3.getText().toString())&&password2.getText().length()>7&&password2.getText().length()<15){ } else {
						AlertDialog.Builder builder = new AlertDialog.Builder(InformationActivity.this);
						builder.setTitle("Weekly Chest Cases")
								.setMessage("Please check your password again.")
								.setPositiveButton("ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
						break;
					}
				}
				// Until replies 1 and 2 have filled both lists there is nothing to send.
				if(countryList==null||affiliationList==null) break;
				// The save runs off the UI thread, reading the form views from there. Its reply
				// comes back as message 3.
				new Thread(){
					public void run(){
						try{
							String affiliationResult;

							// For sid 115 the affiliation is the selected spinner entry; for other
							// countries it is the free text.
							if(countryList.get(country.getSelectedItemPosition()).equals("115")){ affiliationResult = affiliationList.get(affiliation.getSelectedItemPosition()); }
							else { affiliationResult = affiliation2.getText().toString(); };

							HttpPost request = new HttpPost(Global.URL+"user_update.php");
							HttpClient client = new DefaultHttpClient();
							Vector<NameValuePair> vc = new Vector<NameValuePair>();
							// This entity is built from the still-empty vector and is later
							// replaced by one that holds every pair.
							request.setEntity(new UrlEncodedFormEntity(vc, HTTP.UTF_8));
							vc.add(new BasicNameValuePair("id", idea.getText().toString()));
							vc.add(new BasicNameValuePair("passwd", password1.getText().toString()));
							// A new password goes as newpasswd. With none, the current password is
							// sent as newpasswd, so the field is present either way.
							if(password2.getText().length()==0){} else { vc.add(new BasicNameValuePair("newpasswd",password2.getText().toString())); }
							if(password2.getText().length()==0){ vc.add(new BasicNameValuePair("newpasswd",password1.getText().toString())); }

							if(check_email){ vc.add(new BasicNameValuePair("email_agree","Y")); }
							else { vc.add(new BasicNameValuePair("email_agree", "N")); }

							vc.add(new BasicNameValuePair("first_name",f_name.getText().toString()));
							vc.add(new BasicNameValuePair("middle_name",m_name.getText().toString()));
							vc.add(new BasicNameValuePair("last_name",l_name.getText().toString()));
							vc.add(new BasicNameValuePair("email",email.getText().toString()));

							// title holds the profile's value unless a radio was tapped since the
							// form loaded.
							vc.add(new BasicNameValuePair("title", title));

							// The spinner position maps straight into countryList because index 0
							// of both lists is the placeholder; choosing Select sends an empty
							// sid.
							vc.add(new BasicNameValuePair("country", countryList.get(country.getSelectedItemPosition())));
							vc.add(new BasicNameValuePair("phone", phone.getText().toString()));

							vc.add(new BasicNameValuePair("affiliation", affiliationResult));

							// affiliation_etc is sent only for sid 115, taken from the free-text
							// box whether or not that box is visible.
							if(countryList.get(country.getSelectedItemPosition()).equals("115")){
								vc.add(new BasicNameValuePair("affiliation_etc",affiliation2.getText().toString()));
							}

							// This entity carries every pair added above and replaces the one set
							// earlier.
							request.setEntity(new UrlEncodedFormEntity(vc, HTTP.UTF_8));
							HttpResponse response = client.execute(request);
							HttpEntity entity = response.getEntity();
							if(entity!=null){
								Message msg = Message.obtain();
								msg.what=3; msg.obj = new String(EntityUtils.toByteArray(entity), HTTP.UTF_8);
								handle.sendMessage(msg);
							}
						} catch (IOException e){
							e.printStackTrace();
						}
					}
				}.start();
				break;
			// Each title has two tappable views, its label and its layout. Each pair of cases
			// lights the same radio and sets the same title value.
			case R.id.title1_1:
				title1.setBackgroundResource(R.drawable.btn_radio_on);
				title2.setBackgroundResource(R.drawable.btn_radio_off);
				title3.setBackgroundResource(R.drawable.btn_radio_off);
				title4.setBackgroundResource(R.drawable.btn_radio_off);
				title="1";
				break;
			case R.id.title1:
				title1.setBackgroundResource(R.drawable.btn_radio_on);
				title2.setBackgroundResource(R.drawable.btn_radio_off);
				title3.setBackgroundResource(R.drawable.btn_radio_off);
				title4.setBackgroundResource(R.drawable.btn_radio_off);
				title="1";
				break;
			case R.id.title2_1:
				title1.setBackgroundResource(R.drawable.btn_radio_off);
				title2.setBackgroundResource(R.drawable.btn_radio_on);
				title3.setBackgroundResource(R.drawable.btn_radio_off);
				title4.setBackgroundResource(R.drawable.btn_radio_off);
				title="2";
				break;
			case R.id.title2:
				title1.setBackgroundResource(R.drawable.btn_radio_off);
				title2.setBackgroundResource(R.drawable.btn_radio_on);
				title3.setBackgroundResource(R.drawable.btn_radio_off);
				title4.setBackgroundResource(R.drawable.btn_radio_off);
				title="2";
				break;
			case R.id.title3_1:
				title1.setBackgroundResource(R.drawable.btn_radio_off);
				title2.setBackgroundResource(R.drawable.btn_radio_off);
				title3.setBackgroundResource(R.drawable.btn_radio_on);
				title4.setBackgroundResource(R.drawable.btn_radio_off);
				title="3";
				break;
			case R.id.title3:
				title1.setBackgroundResource(R.drawable.btn_radio_off);
				title2.setBackgroundResource(R.drawable.btn_radio_off);
				title3.setBackgroundResource(R.drawable.btn_radio_on);
				title4.setBackgroundResource(R.drawable.btn_radio_off);
				title="3";
				break;
			case R.id.title4_1:
				title1.setBackgroundResource(R.drawable.btn_radio_off);
				title2.setBackgroundResource(R.drawable.btn_radio_off);
				title3.setBackgroundResource(R.drawable.btn_radio_off);
				title4.setBackgroundResource(R.drawable.btn_radio_on);
				title="4";
				break;
			case R.id.title4:
				title1.setBackgroundResource(R.drawable.btn_radio_off);
				title2.setBackgroundResource(R.drawable.btn_radio_off);
				title3.setBackgroundResource(R.drawable.btn_radio_off);
				title4.setBackgroundResource(R.drawable.btn_radio_on);
				title="4";
				break;
			case R.id.back:
				// Opens the side menu with a slide-from-left animation. This activity is not
				// finished and stays beneath it.
				Intent intent = new Intent(InformationActivity.this, SideMenuActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Log.d("hgkim", "position :"+position);
		Log.d("hgkim", "(view.getId()) : "+(view.getId()));
		// The position indexes the list each adapter was built from, with 0 as the placeholder.
		switch (parent.getId())
		{
			case R.id.country:
				Log.d("hgkim", "country");
				// Same rule as when the country list loads: sid 115 shows the spinner and hides
				// the free text, and any other country does the reverse.
				if(countryList.get(position).equals("115")){
					affiliation2.setVisibility(View.GONE);
					affiliation.setVisibility(View.VISIBLE);
				} else {
					affiliation.setVisibility(View.GONE);
					affiliation2.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.affiliation:
				Log.d("hgkim", "affiliation");
				// The free text shows only for the Other entry; any other office, including the
				// placeholder, hides it.
				if(affiliationList.get(position).equals("Other")){
					affiliation2.setVisibility(View.VISIBLE);
				} else {
					affiliation2.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Nothing is reset when the selection clears.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

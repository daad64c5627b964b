/*
 * Shows favourites in three stacked lists: new cases, other cases and image conference items.
 * onCreate wires each ListView to its adapter. A background thread then posts the saved user id to
 * the favourites endpoint and hands the UTF-8 response text to the handler as a what=1 message.
 * The handler runs on the UI thread: it parses the JSON "case" and "image" arrays into the
 * adapters, hides the heading of any empty section, and sets each ListView's height to the sum of
 * its row heights. Tapping a row opens the matching case or image screen.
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

public class FavorListActivity extends Activity implements View.OnClickListener {

	/**
	 * list0 holds new cases, list1 the other cases and list2 image items; the handler sets each
	 * one's height in code.
	 */
	ListView list0, list1, list2;
	/**
	 * Private "m2comm" preferences; only the "id" entry is read here, to send with the favourites
	 * request.
	 */
	SharedPreferences prefs;

	int group_idx;
	int child_idx;
	String group_info;
	String child_info;

	CaseAdapter caseAdapter;
	CaseAdapter newCaseAdapter;
	ImageAdapter imageAdapter;

	TextView cases, Imaging, newcase;
	
	/**
	 * Created as a field on the UI thread, so its messages are handled there, where views and
	 * adapters may be touched; only what == 1 is acted on.
	 */
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					JSONObject jsonResult = new JSONObject((String) msg.obj);
					JSONArray caseArray = jsonResult.getJSONArray("case");

					Log.d("hgkim", "resultList : " + caseArray);
					// Both case adapters are emptied before refilling, so a repeated message
					// replaces the lists rather than appending. These adapters don't notify on
					// their own; the calls after the catch do that.
					caseAdapter.delete();
					newCaseAdapter.delete();
					// JSON 파일에서 데이터를 추출하는 부분

					for (int i = 0; i < caseArray.length(); i++) {
						// Every field is read with getString, so a case missing any key throws.
						// That ends the whole loop and skips the image array, while cases added
						// before it stay and are still shown.
						CaseClass c = new CaseClass(caseArray.getJSONObject(i)
								.getString("sid"), caseArray.getJSONObject(i)
								.getString("case_no"), caseArray.getJSONObject(i)
								.getString("age"), caseArray.getJSONObject(i)
								.getString("sex"), caseArray.getJSONObject(i)
								.getString("dates"), caseArray.getJSONObject(i)
								.getString("chief"), caseArray.getJSONObject(i)
								.getString("deadline"), null, caseArray
								.getJSONObject(i).getString("diagnosis"),
								caseArray.getJSONObject(i).getString("name"),
								caseArray.getJSONObject(i).getString("institution"),
								caseArray.getJSONObject(i).getString("hit"),
								caseArray.getJSONObject(i).getString("cartA"),
								caseArray.getJSONObject(i).getString("cartB"));

						c.newYN = (caseArray.getJSONObject(i).getString("new"));

						// Only the exact string "Y" marks a new case; any other value, including
						// "y" or an empty string, goes to the regular list.
						if(c.newYN.equals("Y"))
							newCaseAdapter.add(c);
						else
							caseAdapter.add(c);
							
					}
					
					JSONArray imageArray = jsonResult.getJSONArray("image");

					Log.d("hgkim", "resultList : " + imageArray);
					imageAdapter.delete();
					// JSON 파일에서 데이터를 추출하는 부분

					for (int i = 0; i < imageArray.length(); i++) {
						// Image rows keep the numeric "sid" (read with getInt, so a non-numeric
						// value throws), the case number, and the title as info.
						imageAdapter.add(new ImageClass(imageArray.getJSONObject(i).getInt(
								"sid"), imageArray.getJSONObject(i).getString("case_no"),
								imageArray.getJSONObject(i).getString("title")));
					}
					// Headings are only hidden here and never shown again, so they reflect this
					// single load.
					if (newCaseAdapter.getCount() == 0) {
						newcase.setVisibility(View.GONE);
					}
					if (caseAdapter.getCount() == 0) {
						cases.setVisibility(View.GONE);
					}
					
					if (imageAdapter.getCount() == 0) {
						Imaging.setVisibility(View.GONE);
					}
					
					
				} catch (JSONException e) {

					e.printStackTrace();

				}
				// Runs after the catch, so whatever was parsed before a JSONException is still
				// displayed.
				caseAdapter.notifyDataSetChanged();
				newCaseAdapter.notifyDataSetChanged();
				imageAdapter.notifyDataSetChanged();
				
				Log.d("hgkim", "caseAdapter.getCount() : " + caseAdapter.getCount());
				Log.d("hgkim", "imageAdapter.getCount() : " + imageAdapter.getCount());

				// Each row is inflated and measured with no size limit, and the heights are
				// summed. The list height becomes that sum, plus one divider between each pair of
				// rows, plus 10 px. For example, three rows of 120 px with a 2 px divider give 360
				// + 2 × 2 + 10 = 374. With no rows the divider term is negative: 0 + 2 × (−1) + 10
				// = 8.
				int totalHeight = 0;
				View view = null;
				for (int i = 0; i < caseAdapter.getCount(); i++) {
					view = caseAdapter.getView(i, null, list1);
					view.measure(0, 0);

					totalHeight += view.getMeasuredHeight();
				}

				ViewGroup.LayoutParams layoutParams = list1.getLayoutParams();
				layoutParams.height = totalHeight + list1.getDividerHeight()
						* (list1.getCount() - 1) + 10;
				list1.setLayoutParams(layoutParams);
				list1.requestLayout();

				
				// Same sizing for the new-case list, measured against list0.
				totalHeight = 0;
				view = null;
				for (int i = 0; i < newCaseAdapter.getCount(); i++) {
					view = newCaseAdapter.getView(i, null, list0);
					view.measure(0, 0);

					totalHeight += view.getMeasuredHeight();
				}

				layoutParams = list0.getLayoutParams();
				layoutParams.height = totalHeight + list0.getDividerHeight()
						* (list0.getCount() - 1) + 10;
				list0.setLayoutParams(layoutParams);
				list0.requestLayout();
				
				
				// Same sizing for the image list, measured against list2.
				totalHeight = 0;
				view = null;
				for (int i = 0; i < imageAdapter.getCount(); i++) {
					view = imageAdapter.getView(i, null, list2);
					view.measure(0, 0);

					totalHeight += view.getMeasuredHeight();
				}

				layoutParams = list2.getLayoutParams();
				layoutParams.height = totalHeight + list2.getDividerHeight()
						* (list2.getCount() - 1) + 10;
				list2.setLayoutParams(layoutParams);
				list2.requestLayout();
				
				
				
				
			}

		}
	};

	/**
	 * Tapping the side menu closes this screen; no other id is handled.
	 */
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.side_menu:
			finish();
			break;

		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favor);
		// Passing 0 gives the window no enter or exit animation.
		getWindow().setWindowAnimations(0);
		
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

		caseAdapter = new CaseAdapter(this, R.layout.case_item);
		list1 = (ListView) findViewById(R.id.list1);
		list1.setAdapter(caseAdapter);

		newCaseAdapter = new CaseAdapter(this, R.layout.case_item);
		list0 = (ListView) findViewById(R.id.list0);
		list0.setAdapter(newCaseAdapter);

		imageAdapter = new ImageAdapter(this, R.layout.sub_conference_item);
		list2 = (ListView) findViewById(R.id.list2);
		list2.setAdapter(imageAdapter);

		newcase = (TextView) findViewById(R.id.newcase);
		cases = (TextView) findViewById(R.id.cases);
		Imaging = (TextView) findViewById(R.id.Imaging);

		LinearLayout side_menu = (LinearLayout) findViewById(R.id.side_menu);
		side_menu.setOnClickListener(this);

		LinearLayout search = (LinearLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		
		// The request runs off the UI thread because Android forbids network calls on the main
		// thread; results come back only through handle. If the response has no entity or an
		// IOException occurs, no message is sent and the lists stay empty.
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(Global.URL +"favor_list.php");

					HttpClient client = new DefaultHttpClient();
					Vector<BasicNameValuePair> nameValue = new Vector<BasicNameValuePair>();

					// Sends the stored id as the form field "id", or an empty string when none is
					// saved.
					nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));

					post.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8));
					HttpResponse response = client.execute(post);

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = new String(EntityUtils.toByteArray(entity),
								"UTF-8");
						handle.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Keeps its own caseList instead of ArrayAdapter's storage, and getCount and getItem read that
	 * list. Items must therefore go through add and delete here, followed by notifyDataSetChanged.
	 */
	public class CaseAdapter extends ArrayAdapter {

		Context context;

		ArrayList<CaseClass> caseList;

		public CaseAdapter(Context context, int textViewResourceId) {

			super(context, textViewResourceId);

			this.context = context;

			this.caseList = new ArrayList<CaseClass>();

		}

		public void delete() {
			caseList.clear();
		}

		public void add(CaseClass object) {

			caseList.add(object);

		}

		public int getCount() {

			return caseList.size();

		}

		public CaseClass getItem(int position) {

			return caseList.get(position);

		}

		/**
		 * A new row is inflated on every call and convertView is ignored.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			// 레이아웃 XML을 읽어들이기 위해 LayoutInflater 객체를 얻기
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.case_item, parent, false); // case_item
																				// 레이아웃을
																				// 전개시킨다

			// 리스트 안의 각 위젯 객체에 set 한다

			TextView name = (TextView) convertView.findViewById(R.id.diagnosis);
			// New cases show the chief field in the diagnosis view and open NewCaseActivity with
			// new=true. CLEAR_TOP closes any activities above an existing instance of the target.
			if (caseList.get(position).newYN.equals("Y")) {
				name.setText(caseList.get(position).chief);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = (new Intent(FavorListActivity.this,
								NewCaseActivity.class));
						intent.putExtra("new", true);
						intent.putExtra("case_no", caseList.get(position).case_no);
						intent.putExtra("position", -1);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			} else {
				// Other cases show the diagnosis and open OldCaseActivity, passing cartA as
				// group_info; both branches pass position -1.
				name.setText(caseList.get(position).diagnosis);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = (new Intent(FavorListActivity.this,
								OldCaseActivity.class));
						intent.putExtra("case_no", caseList.get(position).case_no);
						intent.putExtra("group_info", caseList.get(position).cartA);
						intent.putExtra("position", -1);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}

			TextView case_no = (TextView) convertView.findViewById(R.id.case_no);
			case_no.setText("Case No. " + caseList.get(position).case_no);
			return convertView;

		}

	}

	/**
	 * One favourite image item: idx holds the server's sid and info holds its title.
	 */
	public class ImageClass {

		public int idx;
		public String info;
		public String case_no;

		public ImageClass(int idx, String case_no, String info) {

			this.idx = idx;
			this.info = info;
			this.case_no = case_no;
		}

	}

	
	/**
	 * Same pattern as CaseAdapter, backed by imageList and filled only through add and delete.
	 */
	public class ImageAdapter extends ArrayAdapter {

		Context context;

		ArrayList<ImageClass> imageList;

		public ImageAdapter(Context context, int textViewResourceId) {

			super(context, textViewResourceId);

			this.context = context;

			this.imageList = new ArrayList<ImageClass>();

		}

		public void delete() {
			imageList.clear();
		}

		public void add(ImageClass object) {
			imageList.add(object);
		}

		public int getCount() {
			return imageList.size();

		}

		@Override
		public ImageClass getItem(int index) {
			return imageList.get(index);
		}

		/**
		 * Inflates conference2_item for each row and shows the title. A tap opens
		 * ImageConferenceViewActivity with the title as group_info, the sid, and position -1.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 레이아웃 XML을 읽어들이기 위해 LayoutInflater 객체를 얻기
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.conference2_item, parent, false);

			TextView text = (TextView) convertView.findViewById(R.id.info);
			text.setText(imageList.get(position).info);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FavorListActivity.this,
							ImageConferenceViewActivity.class);
					intent.putExtra("group_info", imageList.get(position).info);
					intent.putExtra("sid", imageList.get(position).idx);
					intent.putExtra("position", -1);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
}

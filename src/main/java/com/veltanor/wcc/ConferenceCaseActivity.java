/*
 * Shows one case fetched from the server, with its images in a list and buttons to reach detail
 * pages and neighbouring cases. onCreate reads the case id, list position and list choice from the
 * launching Intent, then a background thread posts the id to weekly_case_info.php and passes the
 * UTF-8 reply to the main-thread Handler `handle` as a what 1 message. The handler parses the JSON
 * into the text views, the image adapter and the CaseClass held in Case, then sizes the ListView
 * to fit every row. Clicks toggle the quick panel, open the detail screen, send a favorite request
 * (answered as what 2), or step through case_list and refetch. Each image that finishes loading
 * adds its height to totalHeight once per row, tracked through check.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

public class ConferenceCaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Row positions whose loaded image height has already been added to totalHeight; the what 1
	 * handler clears it so a newly shown case is counted afresh.
	 */
	ArrayList<Integer> check;
	ImageCaseAdapter imageCaseAdapter;
	LinearLayout quick, quick1, quick2, quick3, quick4, quick31, back, arrow,
			favor;
	TextView quick41;
	TextView case_no, chief, age, sex, name, institution, category,
			next, pre;
	ListView list;
	/**
	 * True while the quick panel is visible; only the arrow click flips it.
	 */
	boolean ischeck = false;
	/**
	 * Case number sent to the server; next and pre overwrite it before starting the thread that
	 * reads it.
	 */
	String case_id;
	String groupinfo;
	/**
	 * Stays null until a what 1 reply has been parsed without error up to its construction; every
	 * quick click is ignored while it is null.
	 */
	CaseClass Case;
	ArrayList<String> case_list;
	/**
	 * case_pos indexes case_list; totalHeight is the pixel sum used for the list height, built
	 * from measured rows and then grown by loaded images.
	 */
	int case_pos = 0, totalHeight = 0;
	boolean archive;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_case);
		getWindow().setWindowAnimations(0);
		// The "id" stored here is sent with each favorite request.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		check = new ArrayList<Integer>();

		quick = (LinearLayout) findViewById(R.id.quick);
		quick1 = (LinearLayout) findViewById(R.id.quick1);
		quick1.setOnClickListener(this);
		quick2 = (LinearLayout) findViewById(R.id.quick2);
		quick2.setOnClickListener(this);
		quick3 = (LinearLayout) findViewById(R.id.quick3);
		quick3.setOnClickListener(this);
		quick4 = (LinearLayout) findViewById(R.id.quick4);
		quick4.setOnClickListener(this);
		quick31 = (LinearLayout) findViewById(R.id.quick31);
		quick31.setOnClickListener(this);
		quick41 = (TextView) findViewById(R.id.quick41);
		quick41.setOnClickListener(this);

		arrow = (LinearLayout) findViewById(R.id.arrow);
		arrow.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		favor = (LinearLayout) findViewById(R.id.favor);
		favor.setOnClickListener(this);

		next = (TextView) findViewById(R.id.next);
		pre = (TextView) findViewById(R.id.pre);
		Intent intent = getIntent();
		TextView info = (TextView) findViewById(R.id.group_info);
		// Kept so the detail screen opened from the quick buttons can show the same group text.
		groupinfo = intent.getStringExtra("group_info");
		info.setText(intent.getStringExtra("group_info"));
		case_id = intent.getStringExtra("case_no");
		Log.d("devlog", "case_id : " + case_id);
		// A missing "position" extra means index 0, so the next button starts idle.
		case_pos = intent.getIntExtra("position", 0);
		archive = intent.getBooleanExtra("archive", false);

		case_list = new ArrayList<String>();
		// The "new" extra chooses Global.TopCaseList over Global.CaseList; the field then refers
		// to that same list object, not a copy.
		if (intent.getBooleanExtra("new", false))
			case_list = Global.TopCaseList;
		else
			case_list = Global.CaseList;

		// `next` points to the entry before case_pos and `pre` to the one after, and each gets a
		// listener only when that neighbour exists, which is why the click cases can index without
		// bounds checks. With three cases and case_pos 0, only pre is enabled, labelled with
		// case_list.get(1); at case_pos 2 only next is enabled.
		if (case_pos != 0) {
			next.setText("<   Case " + case_list.get(case_pos - 1));
			next.setBackgroundColor(Color.parseColor("#ea5743"));
			next.setOnClickListener(this);
		}

		if (case_pos + 1 != case_list.size()) {
			pre.setText("Case " + case_list.get(case_pos + 1) + "   >");
			pre.setBackgroundColor(Color.parseColor("#ea5743"));
			pre.setOnClickListener(this);
		}

		case_no = (TextView) findViewById(R.id.case_no);
		chief = (TextView) findViewById(R.id.chief);
		age = (TextView) findViewById(R.id.age);
		sex = (TextView) findViewById(R.id.sex);
		name = (TextView) findViewById(R.id.name);
		institution = (TextView) findViewById(R.id.institution);
		category = (TextView) findViewById(R.id.category);
		imageCaseAdapter = new ImageCaseAdapter(ConferenceCaseActivity.this,
				R.layout.case_image_item);
		list = (ListView) findViewById(R.id.image_list);
		// The adapter starts empty; rows appear only after the first what 1 reply.
		list.setAdapter(imageCaseAdapter);

		// Archived cases hide the category value and its label.
		if (archive) {
			category.setVisibility(View.GONE);
			TextView category1 = (TextView) findViewById(R.id.category1);
			category1.setVisibility(View.GONE);
		}

		// The request runs off the main thread because Android forbids network calls there; the
		// reply is passed through handle so views are only touched on the main thread.
		Thread th = new Thread() {
			public void run() {
				try {
					HttpPost request = new HttpPost(Global.URL
							+ "weekly_case_info.php");
					HttpClient client = new DefaultHttpClient();
					Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
					nameValue.add(new BasicNameValuePair("case_no", case_id));
					request.setEntity(new UrlEncodedFormEntity(nameValue,
							"UTF-8"));
					HttpResponse response = client.execute(request);
					HttpEntity resEntity = response.getEntity();
					// With no entity nothing is posted, so the screen stays empty and Case stays
					// null.
					if (resEntity != null) {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = new String(
								EntityUtils.toByteArray(resEntity), "UTF-8");
						handle.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		};

		th.start();

	}

	/**
	 * Built during field initialisation on the main thread, so its messages are handled on the
	 * main looper where views may be changed.
	 */
	final Handler handle = new Handler() {

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// what 1 carries case JSON from the initial, next or pre fetch.
			if (msg.what == 1) {
				try {
					JSONObject jsonObj = new JSONObject((String) msg.obj);
					JSONArray resultArray = jsonObj.getJSONArray("resultList");
					// Emptying the adapter and check first stops images of a previously shown case
					// from piling up when the user steps between cases.
					imageCaseAdapter.delete();
					check.clear();
					// Each result overwrites the same text views and Case, so if several come back
					// the last one is shown, while the images of all of them go into the adapter.
					for (int i = 0; i < resultArray.length(); i++) {
						JSONArray fileArray = resultArray.getJSONObject(i)
								.getJSONArray("file");
						ArrayList<String> file = new ArrayList<String>();
						for (int j = 0; j < fileArray.length(); j++) {
							// A single malformed file entry is skipped without stopping the
							// remaining ones.
							try {
								file.add(fileArray.getJSONObject(j).getString(
										"filename"));
								imageCaseAdapter.add(fileArray.getJSONObject(j)
										.getString("filename"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						ArrayList<String> file2 = new ArrayList<String>();
						// The "file2" array is optional: if it is missing, file2 stays an empty
						// list and parsing continues.
						try {
							JSONArray file2Array = resultArray
									.getJSONObject(i).getJSONArray("file2");
							for (int j = 0; j < file2Array.length(); j++) {
								try {
									file2.add(file2Array.getJSONObject(j)
											.getString("filename"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// From here on, a missing key makes getString throw and jumps to the outer
						// catch, so the remaining fields and Case are left as they were for this
						// result.
						case_no.setText("New Case NO. "
								+ resultArray.getJSONObject(i).getString(
										"case_no"));
						chief.setText(resultArray.getJSONObject(i).getString(
								"chief"));
						age.setText(resultArray.getJSONObject(i).getString(
								"age"));
						sex.setText(resultArray.getJSONObject(i).getString(
								"sex"));
						name.setText(resultArray.getJSONObject(i).getString(
								"name"));
						TextView diagnosis = (TextView) findViewById(R.id.diagnosis);
						diagnosis.setText(resultArray.getJSONObject(i)
								.getString("diagnosis"));
						institution.setText(resultArray.getJSONObject(i)
								.getString("institution"));
						category.setText(resultArray.getJSONObject(i)
								.getString("cartA")
								+ " / "
								+ resultArray.getJSONObject(i).getString(
										"cartB"));

						// Arguments follow the CaseClass constructor order; file holds the same
						// filenames just added to the adapter.
						Case = new CaseClass(resultArray.getJSONObject(i)
								.getString("sid"), resultArray.getJSONObject(i)
								.getString("case_no"), resultArray
								.getJSONObject(i).getString("age"),
								resultArray.getJSONObject(i).getString("sex"),
								resultArray.getJSONObject(i).getString("dates"),
								resultArray.getJSONObject(i).getString("chief"),
								resultArray.getJSONObject(i).getString(
										"deadline"), file, resultArray
										.getJSONObject(i).getString("diagnosis"),
								resultArray.getJSONObject(i).getString("name"),
								resultArray.getJSONObject(i).getString(
										"institution"), resultArray
										.getJSONObject(i).getString("hit"),
								resultArray.getJSONObject(i).getString("cartA"),
								resultArray.getJSONObject(i).getString("cartB"));

						Case.addInfo(file2, resultArray.getJSONObject(i)
								.getString("radiologic"), resultArray
								.getJSONObject(i).getString("brief"),
								resultArray.getJSONObject(i).getString(
										"reference"));
						JSONArray applicantArray = resultArray.getJSONObject(i)
								.getJSONArray("applicants");

						// The applicant array is handed to CaseClass, which fills applicantList1
						// to applicantList3; their sizes are summed for the label below.
						Case.addApplicant(applicantArray);

						int applicant = (Case.applicantList1.size()
								+ Case.applicantList2.size() + Case.applicantList3
									.size());
						quick41.setText("No. of Applicants : " + applicant
								+ "                 +");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSON error, so any rows added before the failure are still
				// shown.
				imageCaseAdapter.notifyDataSetChanged();
				// Expand the list to the full height of its rows
				totalHeight = 0;
				// Each row is inflated and measured with unspecified size, before any image has
				// loaded, so this total covers only the row chrome; image heights are added later
				// by the Glide listener.
				for (int n = 0; n < imageCaseAdapter.getCount(); n++) {
					View view = imageCaseAdapter.getView(n, null, list);
					view.measure(0, 0);
					totalHeight += view.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = list.getLayoutParams();
				// For three rows measuring 200 px each and a 2 px divider: 600 + 2 × 2 + 10 = 614
				// px.
				params.height = totalHeight + list.getDividerHeight()
						* (list.getCount() - 1) + 10;
				list.setLayoutParams(params);
				list.requestLayout();

			} else if (msg.what == 2) {
				// Only the exact body "Y" turns the favorite icon on; any other reply shows it
				// off.
				if (((String) msg.obj).equals("Y")) {
					favor.setBackgroundResource(R.drawable.btn_fav_on);
				} else {
					favor.setBackgroundResource(R.drawable.btn_fav_off);
				}
			}
		}
	};

	/**
	 * Keeps filenames in its own image_url list, and getCount and getItem read that list rather
	 * than the ArrayAdapter's storage.
	 */
	public class ImageCaseAdapter extends ArrayAdapter {
		Context context;
		ArrayList<String> image_url;

		@SuppressWarnings("unchecked")
		public ImageCaseAdapter(Context tcontext, int textViewResourceId) {
			super(tcontext, textViewResourceId);
			context = tcontext;
			image_url = new ArrayList<String>();
		}

		/**
		 * Does not notify the list; the caller calls notifyDataSetChanged after refilling.
		 */
		public void delete() {
			image_url.clear();
		}

		public void add(String name) {
			image_url.add(name);
		}

		@Override
		public int getCount() {
			return image_url.size();
		}

		@Override
		public String getItem(int position) {
			return image_url.get(position);
		}

		/**
		 * A new row is inflated on every call, ignoring convertview, and its label counts from
		 * one, so position 0 shows "#POD1".
		 */
		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertview = inflater.inflate(R.layout.case_image_item, parent, false);
			TextView text = (TextView) convertview.findViewById(R.id.text);
			ImageView image = (ImageView) convertview.findViewById(R.id.image);
			text.setText("#POD" + (position + 1));

			// Tapping an image opens the full viewer with that row's filename.
			image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConferenceCaseActivity.this,
							ImageViewActivity.class);
					intent.putExtra("image", image_url.get(position));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			// DiskCacheStrategy.SOURCE caches the original downloaded data; the listener below
			// grows the list as each image arrives.
			Glide.with(ConferenceCaseActivity.this)
					.load(Global.FILES_URL + image_url.get(position))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onResourceReady(GlideDrawable resource,
								String model, Target<GlideDrawable> target,
								boolean isFromMemoryCache,
								boolean isFirstResource) {
							// check holds Integer values, so this comparison with the int position
							// unboxes and compares numbers. Because the height loop in the handler
							// also calls getView, a position can load more than once, and this
							// scan keeps its height from being added twice.
							boolean counted = false;
							for (int i = 0; i < check.size(); i++) {
								if (check.get(i) == position) {
									counted = true;
									break;
								}
							}
							if (!counted) {
								check.add(position);
								// With totalHeight at 600 and an image 800 px tall: 1400 + 2 × 2 +
								// 10 = 1414 px for three rows.
								totalHeight += resource.getIntrinsicHeight();
								ViewGroup.LayoutParams params = list.getLayoutParams();
								params.height = totalHeight
										+ list.getDividerHeight()
										* (list.getCount() - 1) + 10;
								list.setLayoutParams(params);
								list.requestLayout();
							}
							// Returning false lets Glide put the drawable into the ImageView
							// itself.
							return false;
						}

						@Override
						public boolean onException(Exception e, String model,
								Target<GlideDrawable> target,
								boolean isFirstResource) {
							// Returning false leaves failure handling to Glide; a failed image
							// adds no height.
							return false;
						}
					}).into(image);
			return convertview;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.arrow:
			if (ischeck) {
				quick.setVisibility(View.GONE);
				arrow.setBackgroundResource(R.drawable.btn_arrowright);
				ischeck = false;
			} else {
				quick.setVisibility(View.VISIBLE);
				arrow.setBackgroundResource(R.drawable.btn_arrowleft);
				ischeck = true;
			}
			break;
		case R.id.quick1:
			// Until a what 1 message has built `Case` there is nothing to open.
			if (Case == null) break;
			// The four quick cases build the same Intent from Case and group_info, and differ only
			// in the "quick" value "1" to "4".
			intent = new Intent(this, OldCaseSubActivity.class);
			intent.putExtra("age", Case.age);
			intent.putExtra("case_no", Case.case_no);
			intent.putExtra("chief", Case.chief);
			intent.putExtra("dates", Case.dates);
			intent.putExtra("deadline", Case.deadline);
			intent.putExtra("fileList", Case.fileList);
			intent.putExtra("hit", Case.hit);
			intent.putExtra("institution", Case.institution);
			intent.putExtra("name", Case.name);
			intent.putExtra("sex", Case.sex);
			intent.putExtra("sid", Case.sid);
			intent.putExtra("diagnosis", Case.diagnosis);
			intent.putExtra("quick", "1");
			intent.putExtra("fileList2", Case.fileList2);
			intent.putExtra("radiologic", Case.radiologic);
			intent.putExtra("brief", Case.brief);
			intent.putExtra("reference", Case.reference);
			intent.putExtra("applicant", Case.applicant);
			intent.putExtra("cartA", Case.cartA);
			intent.putExtra("cartB", Case.cartB);
			intent.putExtra("group_info", groupinfo);
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an OldCaseSubActivity
			// already in the task instead of adding another on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.quick2:
			if (Case == null) break;
			intent = new Intent(this, OldCaseSubActivity.class);
			intent.putExtra("age", Case.age);
			intent.putExtra("case_no", Case.case_no);
			intent.putExtra("chief", Case.chief);
			intent.putExtra("dates", Case.dates);
			intent.putExtra("deadline", Case.deadline);
			intent.putExtra("fileList", Case.fileList);
			intent.putExtra("hit", Case.hit);
			intent.putExtra("institution", Case.institution);
			intent.putExtra("name", Case.name);
			intent.putExtra("sex", Case.sex);
			intent.putExtra("sid", Case.sid);
			intent.putExtra("diagnosis", Case.diagnosis);
			intent.putExtra("quick", "2");
			intent.putExtra("fileList2", Case.fileList2);
			intent.putExtra("radiologic", Case.radiologic);
			intent.putExtra("brief", Case.brief);
			intent.putExtra("reference", Case.reference);
			intent.putExtra("applicant", Case.applicant);
			intent.putExtra("cartA", Case.cartA);
			intent.putExtra("cartB", Case.cartB);
			intent.putExtra("group_info", groupinfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		// The quick3 and quick31 views both open the detail screen with quick "3".
		case R.id.quick31:
		case R.id.quick3:
			if (Case == null) break;
			intent = new Intent(this, OldCaseSubActivity.class);
			intent.putExtra("age", Case.age);
			intent.putExtra("case_no", Case.case_no);
			intent.putExtra("chief", Case.chief);
			intent.putExtra("dates", Case.dates);
			intent.putExtra("deadline", Case.deadline);
			intent.putExtra("fileList", Case.fileList);
			intent.putExtra("hit", Case.hit);
			intent.putExtra("institution", Case.institution);
			intent.putExtra("name", Case.name);
			intent.putExtra("sex", Case.sex);
			intent.putExtra("sid", Case.sid);
			intent.putExtra("diagnosis", Case.diagnosis);
			intent.putExtra("quick", "3");
			intent.putExtra("fileList2", Case.fileList2);
			intent.putExtra("radiologic", Case.radiologic);
			intent.putExtra("brief", Case.brief);
			intent.putExtra("reference", Case.reference);
			intent.putExtra("applicant", Case.applicant);
			intent.putExtra("cartA", Case.cartA);
			intent.putExtra("cartB", Case.cartB);
			intent.putExtra("group_info", groupinfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		// The applicant count label quick41 opens the same detail screen as quick4.
		case R.id.quick4:
		case R.id.quick41:
			if (Case == null) break;
			intent = new Intent(this, OldCaseSubActivity.class);
			intent.putExtra("age", Case.age);
			intent.putExtra("case_no", Case.case_no);
			intent.putExtra("chief", Case.chief);
			intent.putExtra("dates", Case.dates);
			intent.putExtra("deadline", Case.deadline);
			intent.putExtra("fileList", Case.fileList);
			intent.putExtra("hit", Case.hit);
			intent.putExtra("institution", Case.institution);
			intent.putExtra("name", Case.name);
			intent.putExtra("sex", Case.sex);
			intent.putExtra("sid", Case.sid);
			intent.putExtra("diagnosis", Case.diagnosis);
			intent.putExtra("quick", "4");
			intent.putExtra("fileList2", Case.fileList2);
			intent.putExtra("radiologic", Case.radiologic);
			intent.putExtra("brief", Case.brief);
			intent.putExtra("reference", Case.reference);
			intent.putExtra("applicant", Case.applicant);
			intent.putExtra("cartA", Case.cartA);
			intent.putExtra("cartB", Case.cartB);
			intent.putExtra("group_info", groupinfo);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.back:
			finish();
			break;

		// Sends the case id and the stored "id" (an empty string if none is saved); the reply
		// comes back as a what 2 message that sets the icon.
		case R.id.favor:
			Thread favorit = new Thread() {
				public void run() {
					try {
						HttpPost request = new HttpPost(
								Global.URL
										+ "favor.php");
						HttpClient client = new DefaultHttpClient();
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						nameValue.add(new BasicNameValuePair("case", case_id));
						nameValue.add(new BasicNameValuePair("id", prefs
								.getString("id", "")));
						request.setEntity(new UrlEncodedFormEntity(nameValue,
								"UTF-8"));
						HttpResponse response = client.execute(request);
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							Message message = Message.obtain();
							message.what = 2;
							message.obj = new String(
									EntityUtils.toByteArray(resEntity), "UTF-8");
							handle.sendMessage(message);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			favorit.start();
			break;

		// Moves to the previous index; this listener is only attached when case_pos is not 0, so
		// case_pos - 1 is never negative. Both buttons are reset to grey with no listener, then
		// re-enabled for the new position: with three cases, stepping from index 1 to 0 leaves
		// next idle and labels pre with case_list.get(1).
		case R.id.next:
			case_id = case_list.get(case_pos - 1);
			case_pos--;
			next.setBackgroundColor(Color.parseColor("#b4b6ba"));
			pre.setBackgroundColor(Color.parseColor("#b4b6ba"));
			next.setText("");
			pre.setText("");
			next.setOnClickListener(null);
			pre.setOnClickListener(null);
			if (case_pos != 0) {
				next.setText("<   Case " + case_list.get(case_pos - 1));
				next.setBackgroundColor(Color.parseColor("#ea5743"));
				next.setOnClickListener(this);
			}

			if (case_pos + 1 != case_list.size()) {
				pre.setText("Case " + case_list.get(case_pos + 1) + "   >");
				pre.setBackgroundColor(Color.parseColor("#ea5743"));
				pre.setOnClickListener(this);
			}

			// Reads the case_id set above; its what 1 reply clears the adapter, check and
			// totalHeight before showing the new case.
			Thread th2 = new Thread() {
				public void run() {
					try {
						HttpPost request = new HttpPost(Global.URL
								+ "weekly_case_info.php");
						HttpClient client = new DefaultHttpClient();
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						nameValue.add(new BasicNameValuePair("case_no", case_id));
						request.setEntity(new UrlEncodedFormEntity(nameValue,
								"UTF-8"));
						HttpResponse response = client.execute(request);
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = new String(
									EntityUtils.toByteArray(resEntity), "UTF-8");
							handle.sendMessage(message);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			};

			th2.start();

			break;

		// Mirrors next, moving one index forward; with three cases, stepping from index 1 to 2
		// leaves pre idle because 3 equals the size, and labels next with case_list.get(1).
		case R.id.pre:
			case_id = case_list.get(case_pos + 1);
			case_pos++;
			next.setBackgroundColor(Color.parseColor("#b4b6ba"));
			pre.setBackgroundColor(Color.parseColor("#b4b6ba"));
			next.setText("");
			pre.setText("");
			next.setOnClickListener(null);
			pre.setOnClickListener(null);
			if (case_pos != 0) {
				next.setText("<   Case " + case_list.get(case_pos - 1));
				next.setBackgroundColor(Color.parseColor("#ea5743"));
				next.setOnClickListener(this);
			}

			if (case_pos + 1 != case_list.size()) {
				pre.setText("Case " + case_list.get(case_pos + 1) + "   >");
				pre.setBackgroundColor(Color.parseColor("#ea5743"));
				pre.setOnClickListener(this);
			}

			// Same fetch as the initial load and next, posting the updated case_id and handing the
			// reply to handle as what 1.
			Thread th3 = new Thread() {
				public void run() {
					try {
						HttpPost request = new HttpPost(Global.URL
								+ "weekly_case_info.php");
						HttpClient client = new DefaultHttpClient();
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						nameValue.add(new BasicNameValuePair("case_no", case_id));
						request.setEntity(new UrlEncodedFormEntity(nameValue,
								"UTF-8"));
						HttpResponse response = client.execute(request);
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = new String(
									EntityUtils.toByteArray(resEntity), "UTF-8");
							handle.sendMessage(message);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			};

			th3.start();

			break;
		default:
			break;
		}
	}

}

/*
 * Shows one case in detail, built from intent extras: case fields, keywords, favourite state,
 * three applicant lists with counts, a figure grid, an image list and a rotating banner fetched
 * from a server. onCreate copies the extras into a CaseClass, and the adapters render its lists.
 * The grid and the image list both copy their whole image set into the Global lists before opening
 * the image viewer at the tapped position. The favourite button posts from a background thread and
 * passes the reply to handle, which updates the button on the main thread. totalHeight and check
 * are shared between onCreate and the image-load callbacks that resize the image list.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.veltanor.data.MainBannerDTO;
import com.veltanor.module.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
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

public class CovidCaseSubActivity extends Activity implements View.OnClickListener {



	boolean ischeck = false;


	/**
	 * Running pixel sum used to give lists a fixed height. It is reused for each applicant list,
	 * reset to 0, and then grown by the image-load callbacks.
	 */
	int totalHeight = 0;
	/**
	 * Positions of image rows whose loaded height has already been added to totalHeight, so a row
	 * that loads again is not counted twice.
	 */
	ArrayList<Integer> check;
	/**
	 * Posts the banner rotation on the main looper. runnable holds the most recently scheduled
	 * rotation, so onDestroy can cancel it.
	 */
	private Handler handler;
	private Runnable runnable;
	/**
	 * Milliseconds between banner changes. The server's rolling_time replaces it once the banner
	 * list arrives.
	 */
	int delayTime= 2500;
	/**
	 * Index of the banner on screen. The banner click handler reads it too, so a tap opens the
	 * link of the banner being shown.
	 */
	int mBannerCursor=0;

	// 종료
	@Override
	protected void onDestroy() {
		// The rotation reposts itself forever, so it has to be removed here or it keeps loading
		// images after the screen is gone.
		if(handler!=null) handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	LinearLayout quick,quick1, quick2, quick3, quick4, quick5;
	ScrollView info1, info3, info4;

	GridView info2;
	LinearLayout back;
	LinearLayout arrow;
	TextView case_no, case_no1, chief, age, sex, name, category;
	TextView institution, radiologic, brief, reference;
	String case_id;
	SharedPreferences prefs;

	CaseClass Case;
	ListView list, applicant_list1, applicant_list2, applicant_list3;
	ApplicantAdapter applicantAdapter1, applicantAdapter2, applicantAdapter3;

	LinearLayout favor;
	LinearLayout keywordParent;
	LinearLayout references_parent;
	TextView keyword;
	TextView count1, count2, count3;

	ImageCaseAdapter imageCaseAdapter;

	// 배너
	ArrayList<MainBannerDTO> mBannerArr;
	private ImageView guerbet;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_old_case_sub);
		getWindow().setWindowAnimations(0);

		// The stored "id" is the login id. An empty value hides the favourite button, and the same
		// value is sent with each favourite request.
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
		quick5 = (LinearLayout) findViewById(R.id.quick5);
		quick5.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);


		// 배너
		guerbet = (ImageView) findViewById(R.id.guerbet);
		// Bound to the main looper so the banner runnable can change the ImageView directly.
		handler = new Handler(this.getMainLooper());
		// Asynchronous. The banner view is made visible only after at least one banner has been
		// parsed, so mBannerArr is filled before it can be tapped.
		bannerDownload();
		guerbet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		ImageView kstr = findViewById(R.id.kstr);
		kstr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://society.example/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		applicant_list1 = (ListView) findViewById(R.id.applicant_list1);
		applicant_list2 = (ListView) findViewById(R.id.applicant_list2);
		applicant_list3 = (ListView) findViewById(R.id.applicant_list3);
		count1 = (TextView) findViewById(R.id.count1);
		count1.setOnClickListener(this);
		count2 = (TextView) findViewById(R.id.count2);
		count2.setOnClickListener(this);
		count3 = (TextView) findViewById(R.id.count3);
		count3.setOnClickListener(this);
		arrow = (LinearLayout) findViewById(R.id.arrow);
		arrow.setOnClickListener(this);
		keyword = (TextView) findViewById(R.id.keyword);
		favor = (LinearLayout) findViewById(R.id.favor);
		favor.setOnClickListener(this);


		keywordParent = (LinearLayout) findViewById(R.id.keywordParent);
		references_parent = (LinearLayout) findViewById(R.id.references_parent);


		Intent intent = getIntent();
		// The case number; it is sent as the "case" parameter of the favourite request.
		case_id = intent.getStringExtra("case_no");
		intent.getBooleanExtra("archive", false);

		Case = new CaseClass(intent.getStringExtra("sid"),
				intent.getStringExtra("case_no"),intent.getStringExtra("age"), intent.getStringExtra("sex"), intent.getStringExtra("dates"),
				intent.getStringExtra("chief"),
				intent.getStringExtra("deadline"),
				intent.getStringArrayListExtra("fileList"),
				intent.getStringExtra("diagnosis"),
				intent.getStringExtra("name"),
				intent.getStringExtra("institution"),
				intent.getStringExtra("hit"),
				intent.getStringExtra("cartA"),
					intent.getStringExtra("cartB")

		);
		Case.addInfo(intent.getStringArrayListExtra("fileList2"),
				intent.getStringExtra("radiologic"),
				intent.getStringExtra("brief"),

				intent.getStringExtra("reference"));
		Case.fileLegendList = intent.getStringArrayListExtra("LegendList");
		Case.fileLegendList2 = intent.getStringArrayListExtra("LegendList2");
		Case.keyword = intent.getStringArrayListExtra("keyword");

		// Joins the keywords with commas, e.g. ["lung", "CT"] gives "lung, CT". The "keyword"
		// extra has to be present, because size() is called on it.
		String str = "";
		for (int i = 0; i < Case.keyword.size(); i++) {
			if (i > 0)
				str += ", ";
			str += Case.keyword.get(i);
		}
		keyword.setText(str);

		// Only the exact string "Y" means favourited; any other value shows the off state. handle
		// applies the same rule to the server reply.
		Case.addfavor(intent.getStringExtra("favor"));
		if (Case.favor.equals("Y")) {
			favor.setBackgroundResource(R.drawable.btn_fav_on);
		} else {
			favor.setBackgroundResource(R.drawable.btn_fav_off);
		}
		// INVISIBLE rather than GONE, so the hidden button still keeps its place in the layout.
		if (prefs.getString("id", "").equals("")) {
			favor.setVisibility(View.INVISIBLE);
		}

		// The counts stay "0" when the applicant extra is absent or is the literal text "null",
		// because the block below is then skipped.
		count1.setText("0");
		count2.setText("0");
		count3.setText("0");
		TextView group_info = (TextView) findViewById(R.id.group_info);
		group_info.setText(intent.getStringExtra("group_info"));
		// The extra can hold the word "null" as text, which is not a JSON array, so it is treated
		// the same as a missing extra.
		if(intent.getStringExtra("applicant")!=null&& !intent.getStringExtra("applicant").equals("null")) {
			try {
				JSONArray applicant = new JSONArray(
						intent.getStringExtra("applicant"));

				// addApplicant fills the three applicant lists from the array. On JSONException
				// only the stack trace is printed, and the adapters are still built over whatever
				// lists Case holds.
				Case.addApplicant(applicant);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			applicantAdapter1 = new ApplicantAdapter(this,
					R.layout.case_applicant_item, Case.applicantList1);
			applicantAdapter2 = new ApplicantAdapter(this,
					R.layout.case_applicant_item, Case.applicantList2);
			applicantAdapter3 = new ApplicantAdapter(this,
					R.layout.case_applicant_item, Case.applicantList3);
			applicant_list1.setAdapter(applicantAdapter1);
			applicant_list2.setAdapter(applicantAdapter2);
			applicant_list3.setAdapter(applicantAdapter3);

			// Shows shown/total and a percentage with one decimal. For 3 of 8 applicants the text
			// is "3/8 (37.5%)", and an empty array "0/0 (0.0%)". String.format uses the default
			// locale, so the decimal mark may be a comma.
			count1.setText(Case.applicantList1.size() + "/"
					+ Case.applicantSize
					+ " ("
					+ String.format(
					"%.1f",
					(float) Case.applicantList1.size()
							/ (float) Math.max(Case.applicantSize, 1) * 100f)
					+ "%)");
			count2.setText(Case.applicantList2.size() + "/"
					+ Case.applicantSize
					+ " ("
					+ String.format(
					"%.1f",
					(float) Case.applicantList2.size()
							/ (float) Math.max(Case.applicantSize, 1) * 100f)
					+ "%)");
			count3.setText(Case.applicantList3.size() + "/"
					+ Case.applicantSize
					+ " ("
					+ String.format(
					"%.1f",
					(float) Case.applicantList3.size()
							/ (float) Math.max(Case.applicantSize, 1) * 100f)
					+ "%)");
		}
		// case info
		info1 = (ScrollView) findViewById(R.id.info1);
		info2 = (GridView) findViewById(R.id.info2);
		info3 = (ScrollView) findViewById(R.id.info3);
		info4 = (ScrollView) findViewById(R.id.info4);

		// Picks the first visible panel and lit button: "1" to "4" select a tab. Any other value
		// leaves the panels as the layout defines them. The "quick" extra is required, because
		// equals is called on it.
		if (intent.getStringExtra("quick").equals("1")) {
			info1.setVisibility(View.VISIBLE);
			quick1.setBackgroundResource(R.drawable.btn_q_info_on);
		} else if (intent.getStringExtra("quick").equals("2")) {
			info2.setVisibility(View.VISIBLE);
			quick2.setBackgroundResource(R.drawable.btn_q_fig_on);
		} else if (intent.getStringExtra("quick").equals("3")) {
			info3.setVisibility(View.VISIBLE);
			quick3.setBackgroundResource(R.drawable.btn_q_dis_on);
		} else if (intent.getStringExtra("quick").equals("4")) {
			info4.setVisibility(View.VISIBLE);
			quick4.setBackgroundResource(R.drawable.btn_q_app_on);
		}

		case_no = (TextView) findViewById(R.id.case_no);
		chief = (TextView) findViewById(R.id.chief);
		age = (TextView) findViewById(R.id.age);
		sex = (TextView) findViewById(R.id.sex);
		name = (TextView) findViewById(R.id.name);
		institution = (TextView) findViewById(R.id.institution);
		category = (TextView) findViewById(R.id.category);
		radiologic = (TextView) findViewById(R.id.radiologic);
		brief = (TextView) findViewById(R.id.brief);
		reference = (TextView) findViewById(R.id.reference);

		imageCaseAdapter = new ImageCaseAdapter(this,
				R.layout.case_image_item);
		list = (ListView) findViewById(R.id.image_list);
		list.setAdapter(imageCaseAdapter);
		// Cleared first so the adapter holds exactly the fileList2 entries. The loop pairs
		// fileList2[i] with LegendList2[i], so LegendList2 must be at least as long.
		imageCaseAdapter.delete();
		for(int i=0;i<intent.getStringArrayListExtra("fileList2").size();i++) {
			Log.d("LegendLog","Legend : "+intent.getStringArrayListExtra("LegendList2").get(i));
			imageCaseAdapter.add(intent.getStringArrayListExtra("fileList2").get(i),intent.getStringArrayListExtra("LegendList2").get(i));
		}
		imageCaseAdapter.notifyDataSetChanged();

		case_no.setText(Case.case_no);
		chief.setText(Case.chief);
		age.setText(Case.age);
		sex.setText(Case.sex);
		name.setText(Case.name);
		// Overwritten below with "cartA / cartB", and category is hidden at the end of onCreate
		// anyway.
		category.setText(Case.deadline);

		TextView diagnosis = (TextView)findViewById(R.id.diagnosis);
		diagnosis.setText(Case.diagnosis);

		category.setText(Case.cartA + " / " + Case.cartB);
		institution.setText(Case.institution);

		radiologic.setText(Case.radiologic);
		brief.setText(Case.brief);

		// The reference text is rendered as HTML. Raw newlines would collapse, so they become <br>
		// first: "a\nb" shows on two lines. Links take the body text colour, and
		// LinkMovementMethod lets anchors respond to taps.
		reference.setText(Html.fromHtml((Case.reference.replace("\n","<br>"))));
		reference.setLinkTextColor(reference.getCurrentTextColor());
		reference.setLinksClickable(false);
		reference.setMovementMethod(LinkMovementMethod.getInstance());

		// The grid shows Case.fileList, while the image list above shows fileList2.
		MyAdapter adapter = new MyAdapter(getApplicationContext(),
				R.layout.new_case_image_item, Case);
		info2 = (GridView) findViewById(R.id.info2);
		info2.setAdapter(adapter);
		info2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The viewer reads the full set from Global, so both lists are rebuilt with every
				// figure, and "position" tells it where to start. fileLegendList must be at least
				// as long as fileList.
				Global.ImageList.clear();
				Global.ImageLegendList.clear();
				for (int i=0; i<Case.fileList.size(); i++) {
					Global.ImageList.add(Case.fileList.get(i));
					Global.ImageLegendList.add(Case.fileLegendList.get(i));
				}

				Intent intent = new Intent(CovidCaseSubActivity.this,
						CovidImageViewActivity.class);
				intent.putExtra("image", Case.fileList.get(position));
				intent.putExtra("position", position);
				// With CLEAR_TOP, if a viewer already sits in the task, the activities above it
				// are finished instead of stacking a second copy.
				intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});



		// Same test as when the adapters were created, so here the adapters are known to be
		// non-null.
		if(intent.getStringExtra("applicant")!=null&& !intent.getStringExtra("applicant").equals("null")) {
			applicantAdapter1.notifyDataSetChanged();
			applicantAdapter2.notifyDataSetChanged();
			applicantAdapter3.notifyDataSetChanged();
			totalHeight = 0;
			// Measures each row unconstrained and fixes the list height to hold every row: height
			// = sum + divider × (count − 1) + 10. Three 60 px rows with a 2 px divider give 180 +
			// 4 + 10 = 194. An empty list gives 0 − 2 + 10 = 8.
			for (int i = 0; i < applicantAdapter1.getCount(); i++) {
				View view = applicantAdapter1.getView(i, null, applicant_list1);
				view.measure(0, 0);
				totalHeight += view.getMeasuredHeight();

			}
			ViewGroup.LayoutParams params = applicant_list1.getLayoutParams();
			params.height = totalHeight
					+ (applicant_list1.getDividerHeight() * (applicant_list1
					.getCount() - 1)) + 10;
			applicant_list1.setLayoutParams(params);
			applicant_list1.requestLayout();

			totalHeight = 0;
			for (int i = 0; i < applicantAdapter2.getCount(); i++) {
				View view = applicantAdapter2.getView(i, null, applicant_list2);
				view.measure(0, 0);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params2 = applicant_list2.getLayoutParams();
			params2.height = totalHeight
					+ (applicant_list2.getDividerHeight() * (applicant_list2.getCount() - 1)) + 10;
			applicant_list2.setLayoutParams(params2);
			applicant_list2.requestLayout();

			totalHeight = 0;
			for (int i = 0; i < applicantAdapter3.getCount(); i++) {
				View view = applicantAdapter3.getView(i, null, applicant_list3);
				view.measure(0, 0);
				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params3 = applicant_list3.getLayoutParams();
			params3.height = totalHeight
					+ (applicant_list3.getDividerHeight() * (applicant_list3.getCount() - 1)) + 10;
			applicant_list3.setLayoutParams(params3);
			applicant_list3.requestLayout();
			// The figure callbacks add to totalHeight later, so it must not keep this list's sum.
			totalHeight = 0;
		}

		// These views were filled above but are hidden unconditionally, so their data is set and
		// never displayed.
		TextView category1 = (TextView) findViewById(R.id.category1);
		category1.setVisibility(View.GONE);
		category.setVisibility(View.GONE);

		quick4.setVisibility(View.GONE);
		keywordParent.setVisibility(View.GONE);
		references_parent.setVisibility(View.GONE);
	}

	/**
	 * Turns every panel and button off, then switches one on. A tab outside 1–4 leaves all four
	 * panels hidden.
	 */
	public void showTab(int tab) {
		info1.setVisibility(View.GONE);
		info2.setVisibility(View.GONE);
		info3.setVisibility(View.GONE);
		info4.setVisibility(View.GONE);
		quick1.setBackgroundResource(R.drawable.btn_q_info_off);
		quick2.setBackgroundResource(R.drawable.btn_q_fig_off);
		quick3.setBackgroundResource(R.drawable.btn_q_dis_off);
		quick4.setBackgroundResource(R.drawable.btn_q_app_off);
		switch (tab) {
			case 1:// case info
				info1.setVisibility(View.VISIBLE);
				quick1.setBackgroundResource(R.drawable.btn_q_info_on);
				break;
			case 2:// Figures
				info2.setVisibility(View.VISIBLE);
				quick2.setBackgroundResource(R.drawable.btn_q_fig_on);
				break;
			case 3:// Discussion
				info3.setVisibility(View.VISIBLE);
				quick3.setBackgroundResource(R.drawable.btn_q_dis_on);
				break;
			case 4:// Applicant
				info4.setVisibility(View.VISIBLE);
				quick4.setBackgroundResource(R.drawable.btn_q_app_on);
				break;
		}
	}

	/**
	 * Built while the activity is constructed, so it uses the main thread's looper; the favourite
	 * thread sends its reply here. what == 2 marks a favourite reply, and obj is the response
	 * body. Only a body equal to "Y" shows the on state.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				if (((String) msg.obj).equals("Y")) {
					favor.setBackgroundResource(R.drawable.btn_fav_on);
				} else {
					favor.setBackgroundResource(R.drawable.btn_fav_off);
				}
			}
		}
	};

	/**
	 * Reads Case's applicant list directly instead of handing it to super, so getCount reflects
	 * the current list after notifyDataSetChanged. A fresh row is inflated on every call, which
	 * the height measuring in onCreate relies on when it passes a null convertView.
	 */
	public class ApplicantAdapter extends ArrayAdapter {
		ArrayList<CaseClass.ApplicantClass> applicantList;
		Context context;

		public ApplicantAdapter(Context context, int textViewResourceId,
								ArrayList<CaseClass.ApplicantClass> objects) {
			super(context, textViewResourceId);
			this.context = context;
			this.applicantList = objects;
		}

		public int getCount() {
			return applicantList.size();
		}

		public CaseClass.ApplicantClass getItem(int position) {
			return applicantList.get(position);
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View row = convertView;
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.case_applicant_item, parent, false);
			TextView name = (TextView) row.findViewById(R.id.name);
			name.setText(applicantList.get(position).name);

			TextView office = (TextView) row.findViewById(R.id.office);
			// Shown as "affiliation / country", e.g. "Hospital / Korea".
			office.setText(applicantList.get(position).affiliation + " / " + applicantList.get(position).country_name);

			return row;
		}
	}

	/**
	 * Keeps URLs and legends in two parallel lists; add appends to both so index i always pairs an
	 * image with its legend.
	 */
	public class ImageCaseAdapter extends ArrayAdapter {
		ArrayList<String> image_url;
		ArrayList<String> legendList;
		Context context;

		public ImageCaseAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.context = context;
			image_url = new ArrayList<String>();
			legendList = new ArrayList<String>();
		}

		public void delete() {
			image_url.clear();
			legendList.clear();
		}

		public void add(String url, String legend) {
			image_url.add(url);
			legendList.add(legend);
		}

		public int getCount() {
			return image_url.size();
		}

		public String getItem(int position) {
			return image_url.get(position);
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View row = convertView;
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.case_image_item, parent, false);
			TextView text = (TextView) row.findViewById(R.id.text);
			// The caption view is hidden, so rows in this list show only the image.
			text.setVisibility(View.GONE);

			ImageView image = (ImageView) row.findViewById(R.id.image);
			// A tap copies this adapter's whole set into Global and opens the viewer at this row's
			// position.
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Global.ImageList.clear();
					Global.ImageLegendList.clear();
					for (int i=0; i<image_url.size(); i++) {
						Global.ImageList.add(image_url.get(i));
						Log.d("LegendLog","Legend2 : "+legendList.get(i));
						Global.ImageLegendList.add(legendList.get(i));
					}

					Intent intent = new Intent(CovidCaseSubActivity.this,
							CovidImageViewActivity.class);
					intent.putExtra("image", image_url.get(position));
					intent.putExtra("position", position);
					intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			// The stored paths are relative and get COVID_FILES_URL as a prefix. SOURCE caches the
			// original download on disk.
			Glide.with(CovidCaseSubActivity.this)
					.load(Global.COVID_FILES_URL + image_url.get(position))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onResourceReady(GlideDrawable resource,
													   String model,
													   Target<GlideDrawable> target, boolean isFromMemoryCache,
													   boolean isFirstResource) {

							// each image contributes to the list height only once
							for (int i = 0; i < check.size(); i++) {
								if (check.get(i) == position) {
									return false;
								}
							}
							// Adds the drawable's intrinsic pixel height and resizes the list, so
							// it grows as each image arrives. Images 400 and 300 px high with a 1
							// px divider give 700 + 1 + 10 = 711. Returning false lets Glide still
							// set the image.
							check.add(position);
							totalHeight += resource.getIntrinsicHeight();

							ViewGroup.LayoutParams params = list
									.getLayoutParams();
							params.height = totalHeight
									+ (list.getDividerHeight() * (list
									.getCount() - 1))
									+ 10;
							list.setLayoutParams(params);
							list.requestLayout();

							return false;
						}

						@Override
						public boolean onException(Exception e, String model,
												   Target<GlideDrawable> target, boolean isFirstResource) {
							// A failed image adds nothing to totalHeight. Returning false leaves
							// the error handling to Glide.
							return false;
						}

					}).into(image);

			return row;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			// Opens the side menu with a slide animation. This screen is not finished, so it stays
			// in the back stack.
			intent = new Intent(this, SideMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.quick1:
			showTab(1);
			break;

		case R.id.quick2:
			showTab(2);
			break;

		case R.id.quick3:

				showTab(3);

			break;

		case R.id.quick4:
			showTab(4);
			break;

		case R.id.quick5:
			// CLEAR_TOP returns to an existing MainActivity in the task, finishing the screens
			// above it, this one included.
			intent=new Intent(this, MainActivity.class);
			intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		case R.id.arrow:
			finish();
			break;

		case R.id.favor:
			// The network call runs off the main thread, and the result goes back through handle.
			// gubun=1, the case number and the login id are form-encoded as UTF-8. On IOException,
			// or if the response has no entity, no message is sent and the button keeps its state.
			new Thread() {
				public void run() {
					try {
						HttpPost httppost;
						httppost = new HttpPost(Global.URL + "favor.php");
						HttpClient client = new DefaultHttpClient();
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						nameValue.add(new BasicNameValuePair("gubun", "1"));
						nameValue.add(new BasicNameValuePair("case", case_id));
						nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
						httppost.setEntity(new UrlEncodedFormEntity(nameValue,"UTF-8"));
						HttpEntity entity = client.execute(httppost).getEntity();
						if (entity != null) {
							Message msg = Message.obtain();
							msg.what = 2;
							msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
							handle.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		}
	}

	/**
	 * The grid adapter over the case's figure list. Rows are recycled through convertView, and
	 * each one is labelled with a one-based number, e.g. position 0 shows "Figure 1".
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return newCase.fileList.size();

		}

		@Override
		public Object getItem(int position) {
			return newCase.fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		Context context;
		LayoutInflater inf;
		CaseClass newCase;
		int layout;

		public MyAdapter(Context context, int layout, CaseClass caseClass) {
			this.context = context;
			this.layout = layout;
			this.newCase = caseClass;
			inf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inf.inflate(layout, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText("Figure " + (position + 1));
			ImageView image = (ImageView) convertView.findViewById(R.id.image);

			// Loads from the activity's Case field. This is the same object that newCase holds,
			// because onCreate passes Case in.
			Glide.with(CovidCaseSubActivity.this)
					.load(Global.COVID_FILES_URL
							+ Case.fileList.get(position)
					)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.centerCrop()
					.into(image);

			return convertView;
		}
	}

	private void bannerDownload(){
		Log.d("BannerLog","banner download start!");
		// Expects JSON with rolling_time in seconds and a data array of banners. Missing fields
		// inside an entry fall back to -1 or "".
		AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
				.setPriority(Priority.LOW)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {

						Log.d("BannerLog","bannerResponse"+response.toString()+"_");
						try {
							// rolling_time 3 becomes 3000 ms. A missing rolling_time or data key
							// throws JSONException, and then no banner is shown.
							delayTime=(response.getInt("rolling_time"))*1000;
							JSONArray arr = response.getJSONArray("data");
							mBannerArr = new ArrayList<>();

							for (int i = 0; i < arr.length(); i++) {
								JSONObject tmp = (JSONObject) arr.get(i);
								int sid = tmp.optInt("sid", -1);
								String link = tmp.optString("link", "");
								int link_target = tmp.optInt("link_target", -1);
								String img = tmp.optString("sub_android_img", "");

								mBannerArr.add(new MainBannerDTO(sid, link, link_target, img));
							}

							// With an empty data array, or once the screen is destroyed, nothing is
							// shown, no rotation is scheduled and runnable stays null.
							if (mBannerArr.size() > 0 && !isDestroyed()) {
								Log.d("BannerLog","배너 갯수: "+mBannerArr.size());
								guerbet.setVisibility(View.VISIBLE);
								// Shows the banner at mBannerCursor, which is 0 on the first load.
								// The application context is used so the request does not depend
								// on this activity's lifecycle.
								Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);

								imageSet(delayTime);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(ANError error) {

						// On a failed request only the error is logged; the banner stays hidden
						// and no rotation starts.
						Log.d("BannerLog",error.getErrorDetail());

					}
				});
	}
	// 배너 넣기
	private void imageSet(int delayTime){

		// Each run moves the cursor forward and wraps around, so three banners cycle 0, 1, 2, 0.
		// It then loads that image and schedules a fresh runnable. Rescheduling uses the delayTime
		// field, because the parameter shadows it; only the first wait uses the argument.
		// Replacing the runnable field each time lets onDestroy cancel the latest post.
		runnable = new Runnable() {
			@Override
			public void run() {

				if(mBannerCursor+1 < mBannerArr.size()){
					mBannerCursor++;
				}else{
					mBannerCursor=0;
				}

				Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);

				imageSet(CovidCaseSubActivity.this.delayTime);


			}
		};
		handler.postDelayed(runnable,delayTime);
	}

}

/*
 * Shows one imaging-conference case whose data arrives entirely through Intent extras. onCreate
 * copies the extras into an ImageConferenceClass, fills the text fields and hides empty sections,
 * and fills a ListView and a GridView with images that Glide loads from Global.FILES_URL. Three
 * tab buttons switch panels through showTab. Tapping any image copies the whole image and legend
 * lists into Global.ImageList and Global.ImageLegendList before ImageViewActivity starts, so that
 * activity gets only the start image and index as extras. A banner list fetched asynchronously
 * rotates on a main-looper Handler until onDestroy removes the pending runnable, and the favorite
 * button posts on a background thread whose reply is applied through the handle Handler.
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
import com.androidnetworking.common.ANRequest;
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
import java.util.List;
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
 * Implements OnClickListener so the back, arrow, favor and quick buttons registered in onCreate
 * all route through the single onClick switch at the end of the class.
 */
public class ImageConferenceViewSubActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Built in onCreate from the extras and read afterwards by both image adapters, the grid click
	 * listener and the favorite request, which sends its sid.
	 */
	ImageConferenceClass imageConferenceClass;
	String case_id;
	
	SharedPreferences prefs;
	ScrollView info1, info3, info4;
	GridView info2;

	ApplicantAdapter applicantAdapter1, applicantAdapter2, applicantAdapter3;
	
	ImageCaseAdapter imageCaseAdapter;

	boolean ischeck = false;
	
	/**
	 * Positions whose image height has already been added to totalHeight; getView can run several
	 * times for one position, and each run starts a new Glide load.
	 */
	ArrayList<Integer> check;
	ListView list;
	/**
	 * Running sum of the intrinsic heights of the loaded list images, used to size the ListView so
	 * every image fits.
	 */
	int totalHeight = 0;

	LinearLayout quick, quick1, quick2, quick3, quick4;
	LinearLayout back, arrow, favor;
	TextView case_no, category, chief, age, sex, name, institution;


	private ImageView guerbet;
	/**
	 * Built on the main looper in onCreate so posted banner steps run on the UI thread and may
	 * touch guerbet.
	 */
	private Handler handler;
	/**
	 * Always the most recently posted banner step, because imageSet replaces it on every call;
	 * that is what lets onDestroy remove the pending step.
	 */
	private Runnable runnable;
	ArrayList<MainBannerDTO> mBannerArr;
	/**
	 * delayTime is 2500 ms until a banner response replaces it; mBannerCursor is the index of the
	 * shown banner, shared by the rotation and the banner click listener.
	 */
	int delayTime = 2500, mBannerCursor = 0;

	@Override
	protected void onDestroy() {
		if(handler != null) handler.removeCallbacks(runnable); // 액티비티 종료 시 핸들러 종료

		super.onDestroy();

	}

	/**
	 * Starts an asynchronous GET; the listener runs later, so the parsing below happens after
	 * onCreate has returned. A missing sid, link, link_target or image field falls back to -1 or
	 * an empty string, but a missing rolling_time or data makes get throw, and the JSONException
	 * handler only logs it, so no banner appears.
	 */
	private void bannerDownload(){
		Log.d("dev", "banner download start!");
		ANRequest anRequest = AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
				.setPriority(Priority.LOW)
				.build();

		anRequest.getAsJSONObject(new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("dev", "bannerResponse"+ response.toString()+"_");
				try {
					// rolling_time is read as seconds and turned into milliseconds, e.g. 3 becomes
					// 3000.
					delayTime = response.getInt("rolling_time") * 1000;
					JSONArray bArr = response.getJSONArray("data");

					// A fresh list replaces any earlier one, and its order is the rotation order.
					mBannerArr = new ArrayList<>();
					for (int i = 0; i < bArr.length(); i++) {
						JSONObject bannerObj = (JSONObject) bArr.get(i);
						int sid = bannerObj.optInt("sid", -1);
						String link = bannerObj.optString("link", "");
						int link_target = bannerObj.optInt("link_target", -1);
						String img = bannerObj.optString("sub_android_img", "");
						mBannerArr.add(new MainBannerDTO(sid, link, link_target, img));
					}

					// The banner view is made visible and rotation is started only when at least
					// one entry came back and the screen is still there. With no entries, no
					// runnable is ever posted.
					if (mBannerArr.size() > 0 && !isDestroyed()) {
						Log.d("dev", "배너 갯수: "+ mBannerArr.size());
						guerbet.setVisibility(View.VISIBLE);
						// mBannerCursor is still 0 at this point on a first response, so the first
						// entry is shown straight away.
						Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);
						// Schedules the first switch one delayTime after the first image is shown.
						imageSet(delayTime);
					}
				} catch(JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ANError anError) {
				Log.d("dev", anError.getErrorDetail());
			}
		});
	}

	/**
	 * Each run moves the cursor forward with wrap-around and then posts a new runnable, so
	 * rotation continues until the callback is removed. With three banners the cursor goes 0, 1,
	 * 2, 0; with one banner it stays at 0 and the same image is loaded again each time.
	 */
	private void imageSet(int delay) {
		runnable = new Runnable() {
			@Override
			public void run() {
				if (mBannerCursor + 1 < mBannerArr.size()) {
					mBannerCursor++;
				} else {
					mBannerCursor = 0;
				}
				Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);

				// Reposts using the delayTime field, not the delay argument, so each later step
				// uses the latest rolling interval.
				imageSet(delayTime);
			}
		};

		this.handler.postDelayed(runnable, delay);
	}
	
    /**
     * Order matters here: handler is created before bannerDownload, because the response callback
     * posts rotation steps to it.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_conference_case_sub);
		getWindow().setWindowAnimations(0);
		prefs = getSharedPreferences("m2comm",Activity.MODE_PRIVATE);
		check = new ArrayList<Integer>();

		quick1 = (LinearLayout)findViewById(R.id.quick1);
		quick1.setOnClickListener(this);
		quick2 = (LinearLayout)findViewById(R.id.quick2);
		quick2.setOnClickListener(this);
		quick3 = (LinearLayout)findViewById(R.id.quick3);
		quick3.setOnClickListener(this);
		
   		quick4 = (LinearLayout)findViewById(R.id.quick4);
   		quick4.setOnClickListener(this);
  		back = (LinearLayout)findViewById(R.id.back);
   		back.setOnClickListener(this);
   		arrow = (LinearLayout)findViewById(R.id.arrow);
   		arrow.setOnClickListener(this);

		favor = (LinearLayout)findViewById(R.id.favor);
   		favor.setOnClickListener(this);

		guerbet = (ImageView) findViewById(R.id.guerbet);
		// Bound to the main looper explicitly, so the rotation runs on the UI thread.
		handler = new Handler(getMainLooper());
		bannerDownload();
		guerbet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the link of whichever banner the rotation is showing at the moment of the
				// tap.
				Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
				Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});

		ImageView kstr = findViewById(R.id.kstr);
		kstr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("https://society.example/");
				Intent it  = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it);
			}
		});

		// With no id stored in prefs, the favorite button is made invisible, so a favorite request
		// is only started when an id is stored.
		if(prefs.getString("id", "").equals(""))  favor.setVisibility(View.INVISIBLE);
		
		Intent intent = getIntent();

		// The four core fields go to the constructor and the remaining text fields and both file
		// lists go through addInfo.
		imageConferenceClass = new ImageConferenceClass(intent.getStringExtra("sid"), intent.getStringExtra("psid"), 
				intent.getStringExtra("case_no"), intent.getStringExtra("answer_title"));
		imageConferenceClass.addInfo(
				intent.getStringExtra("age"), intent.getStringExtra("sex"), intent.getStringExtra("cartA"), intent.getStringExtra("cartB"), 
				intent.getStringExtra("case_title"),  intent.getStringArrayListExtra("fileList"), intent.getStringArrayListExtra("fileList2"),
				intent.getStringExtra("name"), intent.getStringExtra("institution"), 
				intent.getStringExtra("history"), intent.getStringExtra("chief"),
				intent.getStringExtra("lab"), intent.getStringExtra("definitive"), intent.getStringExtra("differential"), 
				intent.getStringExtra("review"), intent.getStringExtra("discussion"), intent.getStringExtra("reference"));
		
		// Legends are assigned directly and are paired with fileList and fileList2 by index.
		imageConferenceClass.fileLegendList = intent.getStringArrayListExtra("LegendList");
		imageConferenceClass.fileLegendList2 = intent.getStringArrayListExtra("LegendList2");
	   	
	   	TextView textView = (TextView)findViewById(R.id.group_info);
	    textView.setText("Imaging Conference Cases");

		info1 = (ScrollView)findViewById(R.id.info1);
		info2 = (GridView)findViewById(R.id.info2);
		info3 = (ScrollView)findViewById(R.id.info3);
		// The quick extra picks the starting panel: "1", "2" or "3". For any other value no branch
		// matches, and the panels keep the visibility set in the layout.
		if(intent.getStringExtra("quick").equals("1")) {
			info1.setVisibility(View.VISIBLE);
			quick1.setBackgroundResource(R.drawable.btn_q_info_on);
		} else {
			if(intent.getStringExtra("quick").equals("2")) {
				info2.setVisibility(View.VISIBLE);
				quick2.setBackgroundResource(R.drawable.btn_q_fig_on);
			} else {
				if(intent.getStringExtra("quick").equals("3")) {
					info3.setVisibility(View.VISIBLE);
					quick3.setBackgroundResource(R.drawable.btn_q_dis_on);
				}
			}
		}
		
	   	case_no = (TextView)findViewById(R.id.case_no);
	   	TextView answer_title = (TextView)findViewById(R.id.answer_title);
	   	TextView case_title = (TextView)findViewById(R.id.case_title);
	   	TextView history = (TextView)findViewById(R.id.history);
	   	category = (TextView)findViewById(R.id.category);
	   	chief = (TextView)findViewById(R.id.chief);
		age = (TextView)findViewById(R.id.age);
		sex = (TextView)findViewById(R.id.sex);
	   	name = (TextView)findViewById(R.id.name);

		// This list shows fileList2 with LegendList2, paired by index, so LegendList2 must have at
		// least as many entries as fileList2.
		imageCaseAdapter = new ImageCaseAdapter(this, R.layout.case_image_item);
		list = (ListView)findViewById(R.id.image_list);
		list.setAdapter(imageCaseAdapter);
		// Clears the adapter's own lists before filling them, so each entry is added once.
		imageCaseAdapter.delete();
	   	// The extras are read again on every pass, and each pair is added with the same index from
	   	// both lists.
	   	for (int i=0;i<intent.getStringArrayListExtra("fileList2").size();i++) {
	   		imageCaseAdapter.add(intent.getStringArrayListExtra("fileList2").get(i), intent.getStringArrayListExtra("LegendList2").get(i));
	   	}
		imageCaseAdapter.notifyDataSetChanged();
	   	case_no.setText(imageConferenceClass.case_no);
	   	answer_title.setText(imageConferenceClass.answer_title);
	   	case_title.setText(imageConferenceClass.case_title);
	   	history.setText(imageConferenceClass.history);
		// Each optional section follows this pattern: an empty value hides both the label view
		// (the id ending in 1) and the value view, otherwise the value is shown.
		if(imageConferenceClass.chief.equals("")){
			TextView sub = (TextView)findViewById(R.id.chief1);
			sub.setVisibility(View.GONE);
			chief.setVisibility(View.GONE);
		}else{
			chief.setText(imageConferenceClass.chief);
		}
	   	age.setText(imageConferenceClass.age);
		sex.setText(imageConferenceClass.sex);
	   	// The courtesy label is hidden only when name and institution are both empty; each of
	   	// those two fields is then hidden on its own if it is empty.
	   	if(imageConferenceClass.name.equals("")&&imageConferenceClass.institution.equals("")){
			TextView courtesy = (TextView)findViewById(R.id.courtesy);
			courtesy.setVisibility(View.GONE);
		}
		TextView ins = (TextView)findViewById(R.id.institution);
		if(imageConferenceClass.name.equals("")){
			name.setVisibility(View.GONE);
		}else{
			name.setText(imageConferenceClass.name);
		}
		if(imageConferenceClass.institution.equals("")){
			ins.setVisibility(View.GONE);
		}else{
			ins.setText(imageConferenceClass.institution);
		}
		
		TextView lab = (TextView)findViewById(R.id.lab);
		if(imageConferenceClass.lab.equals("")){
			TextView sub = (TextView)findViewById(R.id.lab1);
			sub.setVisibility(View.GONE);
			lab.setVisibility(View.GONE);
		}else{
			lab.setText(imageConferenceClass.lab);
		}
		
		TextView definitive = (TextView)findViewById(R.id.definitive);
		if(imageConferenceClass.definitive.equals("")){
			TextView sub = (TextView)findViewById(R.id.definitive1);
			sub.setVisibility(View.GONE);
			definitive.setVisibility(View.GONE);
		}else{
			definitive.setText(imageConferenceClass.definitive);
		}
		
		TextView differential = (TextView)findViewById(R.id.differential);
		if(imageConferenceClass.differential.equals("")){
			TextView sub = (TextView)findViewById(R.id.differential1);
			sub.setVisibility(View.GONE);
			differential.setVisibility(View.GONE);
		}else{
			differential.setText(imageConferenceClass.differential);
		}
		
		TextView review = (TextView)findViewById(R.id.review);
		if(imageConferenceClass.review.equals("")){
			TextView sub = (TextView)findViewById(R.id.review1);
			sub.setVisibility(View.GONE);
			review.setVisibility(View.GONE);
		}else{
			review.setText(imageConferenceClass.review);
		}
		
		TextView discussion = (TextView)findViewById(R.id.discussion);
		if(imageConferenceClass.discussion.equals("")){
			TextView sub = (TextView)findViewById(R.id.discussion1);
			sub.setVisibility(View.GONE);
			discussion.setVisibility(View.GONE);
		}else{
			discussion.setText(imageConferenceClass.discussion);
		}
		
		TextView reference = (TextView)findViewById(R.id.reference);
		if(imageConferenceClass.reference.equals("")){
			TextView sub = (TextView)findViewById(R.id.reference1);
			sub.setVisibility(View.GONE);
			reference.setVisibility(View.GONE);
		}else{
			reference.setText(imageConferenceClass.reference);
		}

		// category: cartA / cartB
	   	if((imageConferenceClass.cartA==null||imageConferenceClass.cartA.equals("null")) 
	   			&& (imageConferenceClass.cartB==null||imageConferenceClass.cartB.equals("null")) ) {
			TextView category1 = (TextView)findViewById(R.id.category1);
	   		category.setVisibility(View.GONE);
	   		category1.setVisibility(View.GONE);
	   	} else {
		   	category.setText(imageConferenceClass.cartA + " / " + imageConferenceClass.cartB);
	   	}
	   	
		// grid view
   		MyAdapter myadapter = new MyAdapter(getApplicationContext(), R.layout.new_case_image_item, imageConferenceClass);
   		// Looks up the same GridView already stored in info2, then gives it the figure adapter.
   		info2 = (GridView)findViewById(R.id.info2);
   		info2.setAdapter(myadapter);
   		// A grid tap copies all of fileList with fileLegendList into the globals, which requires
   		// fileLegendList to be at least as long as fileList, then opens the viewer at the tapped
   		// index.
   		info2.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) 
			{
				Global.ImageList.clear();
				Global.ImageLegendList.clear();
				for(int i=0; i<imageConferenceClass.fileList.size(); i++){
					Global.ImageList.add(imageConferenceClass.fileList.get(i));
					Global.ImageLegendList.add(imageConferenceClass.fileLegendList.get(i));
				}
				Intent intent = new Intent(ImageConferenceViewSubActivity.this, ImageViewActivity.class);
				intent.putExtra("image", imageConferenceClass.fileList.get(index));
				intent.putExtra("position", index);
				// FILG_ACTIVITY_CLEAR_TOP is set so that an ImageViewActivity already in the back
				// stack is reused, with the activities above it removed, instead of a second copy
				// being pushed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	/**
	 * Hides all three panels and turns all three buttons off before enabling the requested one, so
	 * exactly one panel shows for 1, 2 or 3 and none for any other value.
	 */
	public void showTab(int tab) {
		info1.setVisibility(View.GONE);
		info2.setVisibility(View.GONE);
		info3.setVisibility(View.GONE);
		quick1.setBackgroundResource(R.drawable.btn_q_info_off);
		quick2.setBackgroundResource(R.drawable.btn_q_fig_off);
		quick3.setBackgroundResource(R.drawable.btn_q_dis_off);
		switch (tab) {
			case 1:
				info1.setVisibility(View.VISIBLE);
				quick1.setBackgroundResource(R.drawable.btn_q_info_on);
				break;
			case 2:
				info2.setVisibility(View.VISIBLE);
				quick2.setBackgroundResource(R.drawable.btn_q_fig_on);
				break;
			case 3:
				info3.setVisibility(View.VISIBLE);
				quick3.setBackgroundResource(R.drawable.btn_q_dis_on);
				break;
		}
	}
	
	/**
	 * Keeps its own index-aligned URL and legend lists; getCount and getItem are overridden to
	 * read image_url, so rows must be added through the two-argument add, not through
	 * ArrayAdapter's own add.
	 */
	public class ImageCaseAdapter extends ArrayAdapter {
		Context context;
		ArrayList<String> image_url;
		ArrayList<String> legendList;

		public ImageCaseAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			image_url = new ArrayList<String>();
			legendList = new ArrayList<String>();
		}

		/**
		 * Clears both lists together so they stay the same length.
		 */
		public void delete() {
			image_url.clear();
			legendList.clear();
		}

		public void add(String Url, String legend) {
			image_url.add(Url);
			legendList.add(legend);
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
		 * Inflates a fresh row on every call instead of reusing convertView, hides the caption,
		 * and makes each image open the viewer at its own position with the full list copied into
		 * the globals.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.case_image_item, parent, false);

			TextView text = (TextView) view.findViewById(R.id.text);
			text.setVisibility(View.GONE);

			ImageView image = (ImageView) view.findViewById(R.id.image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Global.ImageList.clear();
					Global.ImageLegendList.clear();
					for (int i = 0; i < image_url.size(); i++) {
						Global.ImageList.add(image_url.get(i));
						Global.ImageLegendList.add(legendList.get(i));
					}
					Intent intent = new Intent(ImageConferenceViewSubActivity.this, ImageViewActivity.class);
					intent.putExtra("image", image_url.get(position));
					intent.putExtra("position", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});


			// DiskCacheStrategy.SOURCE keeps the original downloaded data on disk, so rebuilding a
			// row after a scroll doesn't download the image again.
			Glide.with(ImageConferenceViewSubActivity.this)
					.load(Global.FILES_URL + image_url.get(position))
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.listener(new RequestListener<String, GlideDrawable>() {
						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							// Returning false leaves failure handling to Glide's default
							// behaviour.
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
							// grow the list height once per loaded image so all images fit
							for (int i = 0; i < check.size(); i++) {
								if (check.get(i) == position) return false;
							}
							check.add(position);

							totalHeight += resource.getIntrinsicHeight();
							ViewGroup.LayoutParams params = list.getLayoutParams();
							params.height = totalHeight + (list.getDividerHeight() * (list.getCount() - 1)) + 10;
							list.setLayoutParams(params);
							list.requestLayout();
							return false;
						}
					})
					.into(image);

			return view;
		}
	}
	
    /**
     * Grid adapter over fileList that reuses convertView and captions each cell as a 1-based
     * figure number.
     */
    class MyAdapter extends BaseAdapter {
    	Context context;
    	int layout;
    	ImageConferenceClass newCase;
    	LayoutInflater inf;
    	  
    	public MyAdapter(Context context, int layout, ImageConferenceClass newCase) {
    		this.context = context;
    		this.layout=layout;
    		this.newCase=newCase;
    		inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	  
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
    	  
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		// A cell is inflated only when there is no view to recycle, so the text and image
    		// lookups below must also work on a reused cell.
    		if (convertView==null) convertView=inf.inflate(layout, null);
    		
    		TextView textView=(TextView)convertView.findViewById(R.id.text);
    		// Position 0 is captioned "Figure 1", position 1 "Figure 2", and so on.
    		textView.setText("Figure "+(position+1));

    		ImageView imageView=(ImageView)convertView.findViewById(R.id.image);
    		// Loads through the outer imageConferenceClass, which is the same object passed in as
    		// newCase in onCreate. centerCrop fills the cell by cropping the image.
    		Glide.with(ImageConferenceViewSubActivity.this)
    				.load(Global.FILES_URL + imageConferenceClass.fileList.get(position))
    				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
    				.centerCrop()
    				.into(imageView);
    		
			return convertView;
		}
    }

	  /**
	   * Shows one row per applicant, with the name and then the affiliation and country name
	   * joined by " / ".
	   */
	  public class ApplicantAdapter extends ArrayAdapter 
	    {
	    	Context context;
	    	ArrayList<CaseClass.ApplicantClass> applicantList;
	    	
	    	public ApplicantAdapter(Context context, int resource, ArrayList<CaseClass.ApplicantClass> applicantList) {
	    		super(context, resource);
	    		this.context = context;
	    		this.applicantList = applicantList;
	    	}
	    	
	    	@Override
	        public int getCount() {
	            return applicantList.size();
	        }

	        @Override
	        public CaseClass.ApplicantClass getItem(int position) {
	            return applicantList.get(position);
	        }

	        @SuppressWarnings("deprecation")
			@Override
	        public View getView(int position, View convertView, ViewGroup parent) {

	        	LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View view = inflater.inflate(R.layout.case_applicant_item, parent, false);
	            
	            TextView name = (TextView)view.findViewById(R.id.name);
	            name.setText(applicantList.get(position).name);
	            
	            TextView office = (TextView)view.findViewById(R.id.office);
	            office.setText(applicantList.get(position).affiliation+" / "+applicantList.get(position).country_name);
	            
	            return view;
	        }
	    }

	  /**
	   * Created during construction on the main thread, so handleMessage runs there and may change
	   * views. It handles only what 2, the favorite reply: "Y" turns the button on, any other text
	   * turns it off.
	   */
	  final Handler handle = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 2 :
	    				if(((String)msg.obj).equals("Y")) {
	    					favor.setBackgroundResource(R.drawable.btn_fav_on);
	    				} else {
	    					favor.setBackgroundResource(R.drawable.btn_fav_off);
	    				}
	            	break;

	            }
	        }
	    };
	  
	  /**
	   * back and arrow fall through to the same case and open the side menu with a left slide;
	   * quick4 returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
	   */
	  @Override
	  public void onClick(View v) {
		  switch(v.getId()){
		  	case (R.id.back) :
		  	case (R.id.arrow) : 
		  		startActivity(new Intent(this, SideMenuActivity.class));
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		  		break;
		  	case (R.id.favor) :
		  		// The request runs on a new thread because Android forbids network calls on the
		  		// main thread, and the reply goes to handle because views may only be changed on
		  		// the UI thread.
		  		new Thread() { 
                    public void run() {
                  	  try {
                  		  
                            HttpPost post = new HttpPost(Global.URL+"favor.php");
                            HttpClient client = new DefaultHttpClient();
                            List<NameValuePair> nameValuePairs = new Vector<>();
                            
                            // The form fields are gubun set to 2, case set to the case sid, and
                            // the id stored in prefs.
                            nameValuePairs.add(new BasicNameValuePair("gubun", "2"));
                            nameValuePairs.add(new BasicNameValuePair("case", ""+imageConferenceClass.sid));
                            nameValuePairs.add(new BasicNameValuePair("id", prefs.getString("id", "")));
                            
                            UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                            post.setEntity(entityRequest);

                            HttpResponse response = client.execute(post);
                            HttpEntity entityResponse = response.getEntity();
                            
                            // With no response body, no message is sent and the button keeps its
                            // state; an IOException is only printed.
                            if (entityResponse != null) {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                // The body is decoded as UTF-8 and compared as a whole string to
                                // "Y" in handle.
                                msg.obj = new String(EntityUtils.toByteArray(entityResponse), HTTP.UTF_8);
                                handle.sendMessage(msg);
                            }
                        } catch (IOException e) {e.printStackTrace();}
                    }
                }.start();
		  		break;
		  		
		  	case (R.id.quick1) : showTab(1); break;
		  	case (R.id.quick2) : showTab(2); break;
		  	case (R.id.quick3) : showTab(3); break;   
		  	case (R.id.quick4) : 
       	   		Intent intent = new Intent(this, MainActivity.class);
		  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       	   		startActivity(intent);
		  		break;
		  }
		}
}

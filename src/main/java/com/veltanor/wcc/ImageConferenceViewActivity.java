/*
 * Shows one imaging-conference case and lets the user step to neighbouring cases, mark it as a
 * favourite and open detail pages. Background threads POST to the server and hand results to the
 * main-thread handler `handle`. Message code 1 rebuilds the header and image list, 2 sets the
 * favourite icon and 3 moves the quick menu. Case navigation reads the shared `Global.CaseList`
 * and `Global.SidList` by `case_pos`. Separately, a banner list is fetched and rotated on the
 * `handler`/`runnable` pair until `onDestroy` removes the pending callback.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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

public class ImageConferenceViewActivity extends Activity implements View.OnClickListener{
	/**
	 * `next1`/`pre1` are the clickable bars, `next`/`pre` their labels, and `next2`/`pre2` are
	 * shown only when that direction has a case.
	 */
	LinearLayout next1,pre1;
	LinearLayout next2,pre2;
	TextView next,pre;
	LinearLayout back;
	LinearLayout favor;

	/**
	 * Its left padding is animated through message code 3 to slide the quick menu out and back in.
	 */
	LinearLayout quicklayout;
	LinearLayout quick;
	LinearLayout quick1;
	LinearLayout quick2;
	LinearLayout quick3;
	LinearLayout quick4;
	LinearLayout arrow;
	ScrollView scroll;
	String groupinfo;
	SharedPreferences prefs;
	TextView case_no;
	TextView case_title;
	TextView age;
	TextView sex;
	TextView category;
	/**
	 * Positions whose image height has already been added to `totalHeight`, so a row that is bound
	 * again is not counted twice.
	 */
	ArrayList<Integer> check;
	/**
	 * True while the quick menu is open; the arrow handler uses it to pick the direction of the
	 * animation.
	 */
	boolean ischeck=false;
	/**
	 * Index of the current case in `Global.CaseList`/`Global.SidList`; -1 when the launching
	 * intent gave no position, which leaves both navigation bars inactive.
	 */
	int case_pos=0;
	/**
	 * Running sum of loaded image heights plus the per-row allowance, used to size the list so it
	 * can sit inside the scroll view.
	 */
	int totalHeight = 0;

	/**
	 * Server id of the case on screen; it is sent as the form field "sid" when the case is fetched
	 * and as "case" when the favourite is toggled.
	 */
	int sid;
	ListView list;
	ImageCaseAdapter imageCaseAdapter;
	ImageConferenceClass imageConferenceClass;
	/**
	 * Cleared while an animation thread runs so that a second tap on the arrow cannot start an
	 * overlapping animation.
	 */
	boolean isAnim = true;
	/**
	 * Replaced in `onCreate` by the display density, which turns dp-like counts into pixels for
	 * padding and row heights.
	 */
	float scale=3.0f;
	//광고용
	int delayTime = 2500;
	/**
	 * Main-looper handler that only runs the banner rotation.
	 */
	private Handler handler;
	/**
	 * Always holds the most recently posted rotation task, so `onDestroy` removes the one that is
	 * still pending.
	 */
	private Runnable runnable;
	ArrayList<MainBannerDTO> mBannerArr;
	/**
	 * Index of the banner on screen, which is also the banner whose link a tap opens.
	 */
	int mBannerCursor = 0;
	private ImageView guerbet;
	//광고끝
	@Override
	protected void onDestroy() {
		// Stops the banner loop, because each run posts the next one and it would otherwise keep
		// going after the screen is gone.
		if(handler!=null){
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}
	//광고용 메소드
	private void bannerDownload() {

		Log.d("yjh","banner download start!");

		// Low-priority GET for the banner list; on failure only the error detail is logged and the
		// banner view keeps its layout state.
		AndroidNetworking.get("https://kstr.radiology.or.kr/weekly/app/get_banner.php").setPriority(Priority.LOW).build().getAsJSONObject(new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("yjh","bannerResponse" + response.toString() + "_");
				try {

					// The server gives the interval in seconds, so 3 becomes 3000 ms; until a
					// response arrives the field keeps 2500. A missing "rolling_time" throws and
					// skips the whole banner setup.
					delayTime = response.getInt("rolling_time") * 1000;
					JSONArray jsonArray = response.getJSONArray("data");
					mBannerArr = new ArrayList<>();

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jsonObject = (JSONObject) jsonArray.get(i);

						// Missing fields fall back to -1 or "" instead of throwing, so one
						// incomplete entry still yields a banner.
						int banner_sid = jsonObject.optInt("sid", -1);
						String banner_link = jsonObject.optString("link","");
						int banner_target = jsonObject.optInt("link_target", -1);
						String banner_img = jsonObject.optString("sub_android_img", "");

						mBannerArr.add(new MainBannerDTO(banner_sid, banner_link, banner_target, banner_img));
					}

					// The banner view is shown and rotation starts only when at least one banner
					// came back and the screen is still there. An empty list leaves it as it was.
					if (mBannerArr.size() > 0 && !isDestroyed()) {
						Log.d("yjh", "배너 갯수: " + mBannerArr.size());

						guerbet.setVisibility(View.VISIBLE);
						Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);
						imageSet(delayTime);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onError(ANError anError) {

				Log.d("yjh", anError.getErrorDetail());
			}
		});
	}
	/**
	 * Schedules one rotation step after `delayTime` ms; each step schedules the next one, forming
	 * an endless loop on `handler`.
	 */
	private void imageSet(int delayTime){
		runnable = new Runnable() {
			@Override
			public void run() {
				// Advances with wrap-around: with three banners the cursor goes 0, 1, 2, 0.
				if(mBannerCursor+1<mBannerArr.size()){
					mBannerCursor++;
				}else{
					mBannerCursor = 0;
				}
				Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);

				// Reads the field rather than the parameter, which shadows it, so later steps use
				// the interval from the latest response.
				imageSet(ImageConferenceViewActivity.this.delayTime);


			}
		};
		// The first step uses the delay passed in; `runnable` was just replaced, so removal in
		// `onDestroy` targets this posting.
		handler.postDelayed(runnable,delayTime);
	}
	//광고끝
	@Override
	protected void onCreate(Bundle sis) {
		super.onCreate(sis);
		setContentView(R.layout.activity_image_conference_case);
		getWindow().setWindowAnimations(0);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		// Density in pixels per dp, for example 2.0 on a screen where 44 dp spans 88 px.
		scale = getResources().getDisplayMetrics().density;
		check=new ArrayList<Integer>();
		quick=(LinearLayout)findViewById(R.id.quick);
		quick1=(LinearLayout)findViewById(R.id.quick1);
		quick1.setOnClickListener(this);
		quick2=(LinearLayout)findViewById(R.id.quick2);
		quick2.setOnClickListener(this);
		quick3=(LinearLayout)findViewById(R.id.quick3);
		quick3.setOnClickListener(this);
		quick4=(LinearLayout)findViewById(R.id.quick4);
		quick4.setOnClickListener(this);
		next1=(LinearLayout)findViewById(R.id.next1);
		pre1=(LinearLayout)findViewById(R.id.pre1);
		next2=(LinearLayout)findViewById(R.id.next2);
		pre2=(LinearLayout)findViewById(R.id.pre2);
		next=(TextView)findViewById(R.id.next);
		pre=(TextView)findViewById(R.id.pre);
		arrow=(LinearLayout)findViewById(R.id.arrow);
		arrow.setOnClickListener(this);
		scroll=(ScrollView)findViewById(R.id.scroll);
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		favor=(LinearLayout)findViewById(R.id.favor);
		favor.setOnClickListener(this);
		// An empty stored "id" means no user is signed in, so the favourite button is hidden but
		// its click listener stays attached.
		if(prefs.getString("id", "").equals("")){
			favor.setVisibility(View.INVISIBLE);
		}

		quicklayout=(LinearLayout)findViewById(R.id.quicklayout);
		Intent intent = getIntent();
		TextView group_info=(TextView)findViewById(R.id.group_info);
		groupinfo=intent.getStringExtra("group_info");
		// The incoming "group_info" is not displayed; it is kept only to be forwarded to the
		// detail screens.
		group_info.setText("Imaging Conference Cases");


		//광고용
		guerbet = (ImageView) findViewById(R.id.guerbet);
		// Bound to the main looper so that rotation steps can touch `guerbet` directly.
		handler = new Handler(getMainLooper());
		bannerDownload();

		guerbet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the link of whichever banner is currently shown, since `mBannerCursor`
				// tracks the rotation.
				Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		ImageView kstr = (ImageView) findViewById(R.id.kstr);
		kstr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri uri = Uri.parse("https://kstr.radiology.or.kr/");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		//광고끝
		sid=intent.getIntExtra("sid", 0);
		Log.d("hgkim", "sid : " + sid);
		// Example with five cases and position 0: the `next` side stays inactive and `pre` shows
		// `CaseList.get(1)`. At position 4, 4+1 equals the size, so `pre` stays inactive.
		case_pos=intent.getIntExtra("position", -1);
		if(case_pos!=-1){
			if(case_pos!=0){
				next.setText("Case "+Global.CaseList.get(case_pos-1));
				next1.setBackgroundColor(Color.parseColor("#557f99"));
				next1.setOnClickListener(this);
				next2.setVisibility(View.VISIBLE);
			}

			if(case_pos+1!=Global.CaseList.size()){
				pre.setText("Case "+Global.CaseList.get(case_pos+1));
				pre1.setBackgroundColor(Color.parseColor("#ea5743"));
				pre1.setOnClickListener(this);
				pre2.setVisibility(View.VISIBLE);
			}
		}
		case_no=(TextView)findViewById(R.id.case_no);
		case_title=(TextView)findViewById(R.id.case_title);
		age=(TextView)findViewById(R.id.age);
		sex=(TextView)findViewById(R.id.sex);
		category=(TextView)findViewById(R.id.category);
		imageCaseAdapter=new ImageCaseAdapter(this, R.layout.case_image_item);
		list=(ListView)findViewById(R.id.image_list);

		list.setAdapter(imageCaseAdapter);
		// Network work runs off the main thread. Only the decoded UTF-8 body crosses back, inside
		// a code-1 message, and only `IOException` is caught.
		new Thread() { // 게시판 컨텐츠 요청
			public void run() {
				HttpPost post = new HttpPost(Global.URL+"image_conference_info.php");
				HttpClient client = new DefaultHttpClient();

				try {
					Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
					nameValue.add(new BasicNameValuePair("sid",sid+""));
					nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
					post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
					HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					// Without a response body no message is sent, so the screen keeps whatever it
					// showed before.
					if (entity != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
						handle.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		}.start();

	}
	/**
	 * Runs on the thread that created the activity, so every view update from the worker threads
	 * goes through here.
	 */
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				try {
					Log.d("hgkim", "msg.obj : "+msg.obj);
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					JSONArray resultList = jsonObject.getJSONArray("resultList");
					Log.d("hgkim", "resultList : "+resultList);

					// Old rows, scroll position and counted heights are reset before new rows are
					// added, so heights from the previous case do not carry over.
					imageCaseAdapter.delete();
					scroll.scrollTo(0, 0);
					check.clear();
					// Every result overwrites the header views and imageConferenceClass, so when
					// there are several results the last one wins.
					for (int i = 0; i < resultList.length(); i++) {
						JSONArray image = resultList.getJSONObject(i).getJSONArray("file");
						ArrayList<String> image_url=new ArrayList<>();
						ArrayList<String> LegendList = new ArrayList<>();

						for (int j = 0; j < image.length(); j++) {
							try{
							// Every filename is also added to the adapter; a file entry whose read
							// throws is logged and the loop moves on to the next entry.
							image_url.add(image.getJSONObject(j).getString("filename"));
								LegendList.add(image.getJSONObject(j).getString("legend"));
							imageCaseAdapter.add(image.getJSONObject(j).getString("filename"), image.getJSONObject(j).getString("legend"));}
							catch (JSONException e) {
								e.printStackTrace();
							}
						}

						ArrayList<String> fileList2=new ArrayList<String>();
						ArrayList<String> fileLegendList2=new ArrayList<String>();
						// "file2" is optional: if it is missing, the inner catch leaves both
						// second-file lists empty, and the case is still built with them.
						try{
						JSONArray file2=resultList.getJSONObject(i).getJSONArray("file2");
						Log.d("hgkim","file2 : "+file2);
						for(int j=0;j<file2.length();j++){
							try{
							fileList2.add(file2.getJSONObject(j).getString("filename"));
							fileLegendList2.add(file2.getJSONObject(j).getString("legend"));}
							catch(JSONException e){
								e.printStackTrace();
							}
						}
						}catch(JSONException e){
							e.printStackTrace();
						}
						Log.d("hgkim","file2.length() : "+fileList2.size());
						// These plain `getString` calls throw when a field is missing, which jumps
						// to the outer catch and leaves later results unread.
						case_no.setText(resultList.getJSONObject(i).getString("case_no"));
						case_title.setText(resultList.getJSONObject(i).getString("case_title"));
						age.setText(resultList.getJSONObject(i).getString("age"));
						sex.setText(resultList.getJSONObject(i).getString("sex"));
						Log.d("hgkim", "carta : "+resultList.getJSONObject(i).getString("cartA"));
						// A JSON null read with getString comes back as the text "null", which is
						// why that literal is compared. Category is shown if either field is set,
						// joined as "A / B"; an earlier case may have hidden it.
						category.setVisibility(View.VISIBLE);
						findViewById(R.id.category1).setVisibility(View.VISIBLE);
						if((resultList.getJSONObject(i).getString("cartA")!=null&&!resultList.getJSONObject(i).getString("cartA").equals("null"))||(resultList.getJSONObject(i).getString("cartB")!=null&&!resultList.getJSONObject(i).getString("cartB").equals("null")))
						category.setText(resultList.getJSONObject(i).getString("cartA")+" / "+resultList.getJSONObject(i).getString("cartB"));
						else{
							TextView category1 = (TextView) findViewById(R.id.category1);
							category.setVisibility(View.GONE);
							category1.setVisibility(View.GONE);
						}

						// The object that the quick-menu entries forward; it is rebuilt for each
						// result, and its `fileList` is the same filename list the adapter shows.
						imageConferenceClass = new ImageConferenceClass(resultList.getJSONObject(i).getString("sid"), resultList.getJSONObject(i).getString("psid"), resultList.getJSONObject(i).getString("case_no"), resultList.getJSONObject(i).getString("answer_title"));
						imageConferenceClass.addInfo(resultList.getJSONObject(i).getString("age"), resultList.getJSONObject(i).getString("sex"), resultList.getJSONObject(i).getString("cartA"), resultList.getJSONObject(i).getString("cartB"), resultList.getJSONObject(i).getString("case_title"), image_url, fileList2, resultList.getJSONObject(i).getString("name"), resultList.getJSONObject(i).getString("institution"), resultList.getJSONObject(i).getString("history"), resultList.getJSONObject(i).getString("chief"), resultList.getJSONObject(i).getString("lab"), resultList.getJSONObject(i).getString("definitive"), resultList.getJSONObject(i).getString("differential"), resultList.getJSONObject(i).getString("review"), resultList.getJSONObject(i).getString("discussion"), resultList.getJSONObject(i).getString("reference"));
						imageConferenceClass.fileLegendList2 = fileLegendList2;
						imageConferenceClass.fileLegendList = LegendList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the catch, so rows added before a parse failure are still displayed;
				// `totalHeight` restarts at 0 for the heights of the new images.
				imageCaseAdapter.notifyDataSetChanged();
				totalHeight=0;
			}else if(msg.what==2){
				// The favourite endpoint's reply text "Y" means the case is now a favourite; any
				// other reply shows the off icon.
				if(((String)msg.obj).equals("Y"))
					favor.setBackgroundResource(R.drawable.btn_fav_on);
				else
					favor.setBackgroundResource(R.drawable.btn_fav_off);
			}else if(msg.what==3){
				// `msg.obj` carries the padding already converted to pixels by the animation
				// thread.
				quicklayout.setPadding((Integer)msg.obj, 0, 0, 0);
			}
		}
	};
	/**
	 * Keeps filenames and legends in two lists whose indexes correspond; the base `ArrayAdapter`
	 * storage is not used, since `getCount` and `getItem` read the URL list.
	 */
	public class ImageCaseAdapter extends ArrayAdapter{
		ArrayList<String> image_url;
		ArrayList<String> legendList;
		Context context;
		public ImageCaseAdapter(Context context, int layoutid){
			super(context, layoutid);
			this.context=context;
			image_url=new ArrayList<String>();
			legendList = new ArrayList<String>();
		}
		/**
		 * Does not notify the list; the caller calls `notifyDataSetChanged` once after refilling.
		 */
		public void delete(){
			image_url.clear();
			legendList.clear();
		}
		public void add(String url, String legend){
			image_url.add(url);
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and `convertView` is ignored, so each bind
			// starts a fresh image load and its ready callback.
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = layoutInflater.inflate(R.layout.case_image_item, parent, false);

			TextView legendTv = (TextView) row.findViewById(R.id.text);

			// Null or empty legends leave the caption at its layout default.
			if(legendList.get(position) != null && legendList.get(position).length() > 0) {
				legendTv.setText("▲ " + legendList.get(position));
			}

			ImageView water=(ImageView)row.findViewById(R.id.water);
			// Sets the overlay drawable to alpha 60 out of 255, so it is drawn faint over the
			// image.
			water.getDrawable().setAlpha(60);
			ImageView imageView=(ImageView)row.findViewById(R.id.image);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies every URL and legend of the case into the shared lists before
					// launching, so the viewer can page through all the images and start at the
					// tapped position.
					Global.ImageList.clear();
					Global.ImageLegendList.clear();
					for(int i=0; i < image_url.size(); i++) {
						Global.ImageList.add(image_url.get(i));
						Global.ImageLegendList.add(legendList.get(i));
					}
					Intent intent = new Intent(ImageConferenceViewActivity.this, ImageViewActivity.class);
					intent.putExtra("image", image_url.get(position));
					intent.putExtra("position", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			try{
				// Images are requested from `Global.FILES_URL` plus the stored filename, with the
				// source file kept in the disk cache; an exception thrown while setting up the
				// load is swallowed, leaving the row without its image.
				Glide.with(ImageConferenceViewActivity.this).load(Global.FILES_URL+image_url.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>(){

				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					// A row that is bound again fires this callback again, so a position already
					// in `check` returns without adding its height a second time.
					for(int i=0;i<check.size();i++){
					if(check.get(i)==position){
						return false;
					}
					}
					check.add(position);
					// Each image adds its own height plus 44*scale px for its caption. With two
					// 300 px images, scale 2 and a 1 px divider: 388 and then 776, so the list
					// height becomes 776 + 1*1 + 10 = 787.
					totalHeight+=(resource.getIntrinsicHeight()+44*scale);
					ViewGroup.LayoutParams params = list.getLayoutParams();
					params.height = totalHeight
							+ (list.getDividerHeight() * (list.getCount() - 1)+10);
					list.setLayoutParams(params);
					list.requestLayout();
					return false;
				}
			}).into(imageView);

			}
			catch(Exception e){
			}
			return row;
		}

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Moves to `case_pos`-1, taking its sid from `Global.SidList` before the index changes.
		case R.id.next1:
			sid=Global.SidList.get(case_pos-1);
			case_pos=case_pos-1;
			// Both bars are first greyed and unhooked, then re-enabled only where a neighbouring
			// case exists, using the same tests as `onCreate`.
			next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
			pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
			next.setText("");
			pre.setText("");
			next1.setOnClickListener(null);
			pre1.setOnClickListener(null);
			next2.setVisibility(View.GONE);
			pre2.setVisibility(View.GONE);
			if(case_pos!=0){
				next.setText("Case "+Global.CaseList.get(case_pos-1));
				next1.setBackgroundColor(Color.parseColor("#557f99"));
				next1.setOnClickListener(this);
				next2.setVisibility(View.VISIBLE);
			}

			if(case_pos+1!=Global.CaseList.size()){
				pre.setText("Case "+Global.CaseList.get(case_pos+1));
				pre1.setBackgroundColor(Color.parseColor("#ea5743"));
				pre1.setOnClickListener(this);
				pre2.setVisibility(View.VISIBLE);
			}
			// Fetches the new case with the updated `sid`; the code-1 message rebuilds the screen.
			new Thread() { // 게시판 컨텐츠 요청
				public void run() {
					HttpPost post = new HttpPost(Global.URL+"image_conference_info.php");
					HttpClient client = new DefaultHttpClient();

					try {
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						nameValue.add(new BasicNameValuePair("sid",sid+""));
						nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
						post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
						HttpResponse response = client.execute(post);
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
							handle.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();

					}
				}
			}.start();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.favor:
			// Posts the favourite request; the reply, read as a code-2 message, sets the icon.
			new Thread() { // 게시판 컨텐츠 요청
				public void run() {
					HttpPost post = new HttpPost(Global.URL+"favor.php");
					HttpClient client = new DefaultHttpClient();

					try {
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						// "gubun" is sent with the fixed value "2" and "case" carries the current
						// case sid.
						nameValue.add(new BasicNameValuePair("gubun","2"));
						nameValue.add(new BasicNameValuePair("case",sid+""));
						nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
						post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
						HttpResponse response = client.execute(post);
						HttpEntity entity = response.getEntity();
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
		// Mirrors `next1` in the other direction, moving to `case_pos`+1.
		case R.id.pre1:
			sid=Global.SidList.get(case_pos+1);
			case_pos=case_pos+1;
			next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
			pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
			next.setText("");
			pre.setText("");
			next1.setOnClickListener(null);
			pre1.setOnClickListener(null);
			next2.setVisibility(View.GONE);
			pre2.setVisibility(View.GONE);
			if(case_pos!=0){
				next.setText("Case "+Global.CaseList.get(case_pos-1));
				next1.setBackgroundColor(Color.parseColor("#557f99"));
				next1.setOnClickListener(this);
				next2.setVisibility(View.VISIBLE);
			}

			if(case_pos+1!=Global.SidList.size()){
				pre.setText("Case "+Global.CaseList.get(case_pos+1));
				pre1.setBackgroundColor(Color.parseColor("#ea5743"));
				pre1.setOnClickListener(this);
				pre2.setVisibility(View.VISIBLE);
			}
			new Thread() { // 게시판 컨텐츠 요청
				public void run() {
					HttpPost post = new HttpPost(Global.URL+"image_conference_info.php");
					HttpClient client = new DefaultHttpClient();

					try {
						Vector<NameValuePair> nameValue = new Vector<NameValuePair>();
						nameValue.add(new BasicNameValuePair("sid",sid+""));
						nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
						post.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
						HttpResponse response = client.execute(post);
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
							handle.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();

					}
				}
			}.start();
			break;
		// Taps are ignored while `isAnim` is false; `ischeck` and the arrow icon switch at once,
		// while the padding follows over the next steps.
		case R.id.arrow:
			if(ischeck){
				if(isAnim){
					isAnim=false;
					new Thread() {	// 클릭시 퀵메뉴 닫히는 모션
						public void run() {

							// 68 steps from 67*scale down to 0 px, each followed by a 5 ms sleep,
							// so the slide takes at least about 340 ms.
							for (int i = 67; i >= 0; i--) {
								Message msg = Message.obtain();
								msg.what = 3;
								msg.obj = (int) (i*scale);

								handle.sendMessage(msg);
								try {
									Thread.sleep(5);
								} catch (InterruptedException e) {
								}
							}
							// Set from the worker thread once the last message has been queued,
							// allowing the next tap.
							isAnim=true;
						}
					}.start();
					arrow.setBackgroundResource(R.drawable.btn_arrowright);
					ischeck=false;
				}
			}else{
				if(isAnim){
					isAnim=false;
				new Thread() {	// 클릭시 퀵메뉴 나오는 모션
					public void run() {

						// Counts 0 through 67, the reverse of the closing loop, so both directions
						// cover the same 68 padding steps.
						for (int i = 0; i < 68; i++) {
							Message msg = Message.obtain();
							msg.what = 3;
							msg.obj = (int) (i*scale);

							handle.sendMessage(msg);
							try {
								Thread.sleep(5);
							} catch (InterruptedException e) {
							}
						}
						isAnim=true;
					}
				}.start();
				arrow.setBackgroundResource(R.drawable.btn_arrowleft);
				ischeck=true;

				}
			}
			break;
		case R.id.quick1:
			// The entries do nothing until a case response has built `imageConferenceClass`.
			if(imageConferenceClass==null) break;
			Intent quick1Intent = new Intent(ImageConferenceViewActivity.this, ImageConferenceViewSubActivity.class);
			// This reads the imageConferenceClass built from the last case response, so it depends
			// on that response having arrived (before that, the entries do nothing).
			quick1Intent.putExtra("sid", imageConferenceClass.sid);
			quick1Intent.putExtra("psid", imageConferenceClass.psid);
			quick1Intent.putExtra("case_no", imageConferenceClass.case_no);
			quick1Intent.putExtra("answer_title", imageConferenceClass.answer_title);
			quick1Intent.putExtra("age", imageConferenceClass.age);
			quick1Intent.putExtra("sex", imageConferenceClass.sex);
			quick1Intent.putExtra("cartA", imageConferenceClass.cartA);
			quick1Intent.putExtra("cartB", imageConferenceClass.cartB);
			quick1Intent.putExtra("case_title", imageConferenceClass.case_title);
			quick1Intent.putExtra("name", imageConferenceClass.name);
			quick1Intent.putExtra("institution", imageConferenceClass.institution);
			quick1Intent.putExtra("history", imageConferenceClass.history);
			quick1Intent.putExtra("chief", imageConferenceClass.chief);
			quick1Intent.putExtra("fileList", imageConferenceClass.fileList);
			quick1Intent.putExtra("fileList2", imageConferenceClass.fileList2);
			Log.d("hgkim", "size : " + imageConferenceClass.fileList2.size());
			quick1Intent.putExtra("lab", imageConferenceClass.lab);
			quick1Intent.putExtra("definitive", imageConferenceClass.definitive);
			quick1Intent.putExtra("differential", imageConferenceClass.differential);
			quick1Intent.putExtra("review", imageConferenceClass.review);
			quick1Intent.putExtra("discussion", imageConferenceClass.discussion);
			quick1Intent.putExtra("reference", imageConferenceClass.reference);
			quick1Intent.putExtra("LegendList", imageConferenceClass.fileLegendList);
			quick1Intent.putExtra("LegendList2", imageConferenceClass.fileLegendList2);
			quick1Intent.putExtra("quick", "1");
			quick1Intent.putExtra("group_info", groupinfo);
			quick1Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(quick1Intent);
			// After launching, the menu is reset at once without animation, so that `ischeck` and
			// the arrow match the closed state.
			quicklayout.setPadding(0, 0, 0, 0);
			arrow.setBackgroundResource(R.drawable.btn_arrowright);
			ischeck=false;
			break;
		case R.id.quick2:
			if(imageConferenceClass==null) break;
			Intent quick2Intent = new Intent(ImageConferenceViewActivity.this, ImageConferenceViewSubActivity.class);
			quick2Intent.putExtra("sid", imageConferenceClass.sid);
			quick2Intent.putExtra("psid", imageConferenceClass.psid);
			quick2Intent.putExtra("case_no", imageConferenceClass.case_no);
			quick2Intent.putExtra("answer_title", imageConferenceClass.answer_title);
			quick2Intent.putExtra("age", imageConferenceClass.age);
			quick2Intent.putExtra("sex", imageConferenceClass.sex);
			quick2Intent.putExtra("cartA", imageConferenceClass.cartA);
			quick2Intent.putExtra("cartB", imageConferenceClass.cartB);
			quick2Intent.putExtra("case_title", imageConferenceClass.case_title);
			quick2Intent.putExtra("name", imageConferenceClass.name);
			quick2Intent.putExtra("institution", imageConferenceClass.institution);
			quick2Intent.putExtra("history", imageConferenceClass.history);
			quick2Intent.putExtra("chief", imageConferenceClass.chief);
			quick2Intent.putExtra("fileList", imageConferenceClass.fileList);
			quick2Intent.putExtra("fileList2", imageConferenceClass.fileList2);
			quick2Intent.putExtra("lab", imageConferenceClass.lab);
			quick2Intent.putExtra("definitive", imageConferenceClass.definitive);
			quick2Intent.putExtra("differential", imageConferenceClass.differential);
			quick2Intent.putExtra("review", imageConferenceClass.review);
			quick2Intent.putExtra("discussion", imageConferenceClass.discussion);
			quick2Intent.putExtra("reference", imageConferenceClass.reference);
			quick2Intent.putExtra("LegendList", imageConferenceClass.fileLegendList);
			quick2Intent.putExtra("LegendList2", imageConferenceClass.fileLegendList2);
			// The three detail entries build the same extras and differ only in this "quick"
			// value.
			quick2Intent.putExtra("quick", "2");
			quick2Intent.putExtra("group_info", groupinfo);
			quick2Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(quick2Intent);
			quicklayout.setPadding(0, 0, 0, 0);
			arrow.setBackgroundResource(R.drawable.btn_arrowright);
			ischeck=false;
			break;
		case R.id.quick3:
			if(imageConferenceClass==null) break;
			Intent quick3Intent = new Intent(ImageConferenceViewActivity.this, ImageConferenceViewSubActivity.class);
			quick3Intent.putExtra("sid", imageConferenceClass.sid);
			quick3Intent.putExtra("psid", imageConferenceClass.psid);
			quick3Intent.putExtra("case_no", imageConferenceClass.case_no);
			quick3Intent.putExtra("answer_title", imageConferenceClass.answer_title);
			quick3Intent.putExtra("age", imageConferenceClass.age);
			quick3Intent.putExtra("sex", imageConferenceClass.sex);
			quick3Intent.putExtra("cartA", imageConferenceClass.cartA);
			quick3Intent.putExtra("cartB", imageConferenceClass.cartB);
			quick3Intent.putExtra("case_title", imageConferenceClass.case_title);
			quick3Intent.putExtra("name", imageConferenceClass.name);
			quick3Intent.putExtra("institution", imageConferenceClass.institution);
			quick3Intent.putExtra("history", imageConferenceClass.history);
			quick3Intent.putExtra("chief", imageConferenceClass.chief);
			quick3Intent.putExtra("fileList", imageConferenceClass.fileList);
			quick3Intent.putExtra("fileList2", imageConferenceClass.fileList2);
			quick3Intent.putExtra("lab", imageConferenceClass.lab);
			quick3Intent.putExtra("definitive", imageConferenceClass.definitive);
			quick3Intent.putExtra("differential", imageConferenceClass.differential);
			quick3Intent.putExtra("review", imageConferenceClass.review);
			quick3Intent.putExtra("discussion", imageConferenceClass.discussion);
			quick3Intent.putExtra("reference", imageConferenceClass.reference);
			quick3Intent.putExtra("LegendList", imageConferenceClass.fileLegendList);
			quick3Intent.putExtra("LegendList2", imageConferenceClass.fileLegendList2);
			quick3Intent.putExtra("quick", "3");
			quick3Intent.putExtra("group_info", groupinfo);
			quick3Intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(quick3Intent);
			quicklayout.setPadding(0, 0, 0, 0);
			arrow.setBackgroundResource(R.drawable.btn_arrowright);
			ischeck=false;
			break;
		// Returns to `MainActivity` with `FLAG_ACTIVITY_CLEAR_TOP` and does not need a loaded
		// case.
		case R.id.quick4:
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}
}

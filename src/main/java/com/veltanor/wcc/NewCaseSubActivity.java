/*
 * Shows one case whose details arrive as intent extras, with three switchable panels (info, figure
 * grid, answer), a rotating banner and a favourite toggle. onCreate copies the extras into a
 * CaseClass, fills the text views, opens the panel named by the "quick" extra and attaches the
 * figure adapter. bannerDownload fetches banner entries and starts imageSet, which keeps
 * re-posting itself on a main-looper handler until onDestroy removes the pending runnable. A
 * favourite tap posts to the server on a worker thread, and the reply comes back through the
 * handle handler so the icon is changed on the UI thread.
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

public class NewCaseSubActivity extends Activity implements View.OnClickListener {
	
	LinearLayout quick,quick1,quick2,quick3,quick4,arrow,back,favor;
	TextView send_answer,deadline2;
	ScrollView info1,info3,info4;
	GridView info2;
	ListView list;
	
	String case_id;
	TextView case_no,deadline,chief,age,sex,name,institution;
	TextView case_no1;
	
	SharedPreferences prefs;
	CaseClass Case;
	
	private Handler handler;
	private Runnable runnable;
	private ImageView guerbet;

	ArrayList<Integer> check;
	boolean ischeck = false;
    ArrayList<MainBannerDTO> mBannerArr;	// 배너 이미지, 링크를 모아놓은 배열
    int totalHeight = 0;
	/**
	 * Milliseconds between banner swaps; the default of 2500 is replaced by the server's
	 * rolling_time times 1000, so a rolling_time of 4 gives 4000.
	 */
	int delayTime = 2500;
	/**
	 * Index into mBannerArr of the banner on screen; the rotation advances it and the banner click
	 * listener reads it to choose the link.
	 */
	int mBannerCursor = 0;
	
	/**
	 * A Handler built with no looper binds to the thread that constructs the activity, so
	 * worker-thread replies are handled where views may be touched. Message 2 carries the favour
	 * reply: exactly "Y" shows the on icon, and any other text, including an empty body, shows the
	 * off icon.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				String result = (String)msg.obj;
				if (result.equals("Y")) {
					favor.setBackgroundResource(R.drawable.btn_fav_on);
				} else {
					favor.setBackgroundResource(R.drawable.btn_fav_off);
				}
				break;
			}
		};
	};
	
	@Override
    protected void onDestroy() {
		// Removing the pending runnable ends the self-re-posting banner chain; without it swaps
		// would keep loading into this finished screen's view.
		if (handler != null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }
	
	/**
	 * 서버에서 이미지 리스트를 가져온다.
	 */
	private void bannerDownload() {
		Log.d("yjh", "banner download start!");
		AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
		.setPriority(Priority.LOW)
		.build()
		.getAsJSONObject(new JSONObjectRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("yjh", "bannerResponse" + response.toString() + "_");
				try {
					// rolling_time is read in seconds; if it or "data" is missing, JSONException
					// skips the rest, so no banner is shown.
					delayTime = 1000 * response.getInt("rolling_time");
					JSONArray jArr = response.getJSONArray("data");
					// Each response builds a fresh list, and optInt/optString give -1 or "" for
					// absent fields instead of throwing.
					mBannerArr = new ArrayList<MainBannerDTO>();
					for(int i=0;i<jArr.length();i++) {
						JSONObject jobj = (JSONObject) jArr.get(i);
						int sid = jobj.optInt("sid", -1);
						String link = jobj.optString("link", "");
						int linkTarget = jobj.optInt("link_target", -1);
						String subImg = jobj.optString("sub_android_img", "");
						mBannerArr.add(new MainBannerDTO(sid,link,linkTarget,subImg));
					}
					// The banner is shown and rotation is scheduled only when at least one entry
					// arrived and the screen is not destroyed. An empty data array leaves the view
					// as the layout sets it.
					if(mBannerArr.size() > 0 && !isDestroyed()){
						Log.d("yjh", "배너 갯수: " + mBannerArr.size());
						guerbet.setVisibility(View.VISIBLE);
						// The first image uses the current cursor, which is 0 on the first load.
						Glide.with(getApplicationContext())
						.load(mBannerArr.get(mBannerCursor).getImg())
						.into(guerbet);
						imageSet(delayTime);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(ANError error) {
				Log.d("yjh", error.getErrorDetail());
			}
		});
	}

	/**
	 * 이미지 교체를 시작한다.
	 */
	private void imageSet(int delay) {
		// Each call makes a new runnable and posts it once; run advances the cursor, wrapping to 0
		// after the last entry (with 3 banners: 0→1→2→0), reloads the image and calls imageSet
		// again. The field always holds the latest runnable, which is the one onDestroy removes.
		runnable = new Runnable() {
			@Override
			public void run() {
				if (mBannerCursor + 1 < mBannerArr.size()){
					mBannerCursor++;
				} else {
					mBannerCursor = 0;
				}
				Glide.with(getApplicationContext())
						.load(mBannerArr.get(mBannerCursor).getImg())
						.into(guerbet);
				imageSet(delayTime);
			}
		};
		// handler runs on the main looper, so the Glide call inside run executes on the UI thread.
		handler.postDelayed(runnable, delay);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_case_sub);
		// A value of 0 turns off the window's transition animation.
		getWindow().setWindowAnimations(0);
		
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		
		check = new ArrayList();
		
		quick = (LinearLayout)findViewById(R.id.quick);
		quick1 = (LinearLayout)findViewById(R.id.quick1);
		quick1.setOnClickListener(this);
		quick2 = (LinearLayout)findViewById(R.id.quick2);
		quick2.setOnClickListener(this);
		quick3 = (LinearLayout)findViewById(R.id.quick3);
		quick3.setOnClickListener(this);
		quick4 = (LinearLayout)findViewById(R.id.quick4);
		quick4.setOnClickListener(this);
		arrow = (LinearLayout)findViewById(R.id.arrow);
		arrow.setOnClickListener(this);
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		guerbet = (ImageView)findViewById(R.id.guerbet);
		// The handler must exist before bannerDownload, because its success path calls imageSet,
		// which posts to it.
		handler = new Handler(this.getMainLooper());
		bannerDownload();
		guerbet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the link of whichever banner is showing at tap time, through any app that
				// handles ACTION_VIEW.
				Uri uri = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		
		ImageView kstr = (ImageView)findViewById(R.id.kstr);
		kstr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://society.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
		});
		
		favor = (LinearLayout)findViewById(R.id.favor);
		favor.setOnClickListener(this);
		
		Intent intent = getIntent();
		// The case number is kept separately for the favourite request body.
		case_id = intent.getStringExtra("case_no");
		
		send_answer = (TextView)findViewById(R.id.send_answer);
		send_answer.setOnClickListener(this);
		
		Case = new CaseClass(intent.getStringExtra("sid"), intent.getStringExtra("case_no"), intent.getStringExtra("age"),
				intent.getStringExtra("sex"), intent.getStringExtra("dates"), intent.getStringExtra("chief"),
				intent.getStringExtra("deadline"), intent.getStringArrayListExtra("fileList"), intent.getStringExtra("diagnosis"),
				intent.getStringExtra("name"), intent.getStringExtra("institution"), intent.getStringExtra("hit"),
				intent.getStringExtra("cartA"), intent.getStringExtra("cartB"));
		Case.fileLegendList = intent.getStringArrayListExtra("LegendList");
		// The favourite state arrives as an extra; "Y" means on, as in the handle handler.
		Case.addfavor(intent.getStringExtra("favor"));
		Case.answer = intent.getStringExtra("answer");
		
		if (Case.favor.equals("Y")) {
			favor.setBackgroundResource(R.drawable.btn_fav_on);
		} else {
			favor.setBackgroundResource(R.drawable.btn_fav_off);
		}
		
		// An empty stored "id" is treated as not logged in, so the favourite button is hidden.
		if (prefs.getString("id", "").equals("")) {
			favor.setVisibility(View.INVISIBLE);
		}
		
		info1 = (ScrollView)findViewById(R.id.info1);
		
		info2 = (GridView)findViewById(R.id.info2);
		
		info3 = (ScrollView)findViewById(R.id.info3);
		
		// The launching intent is expected to carry "quick"; "1", "2" and "3" open the matching
		// panel and highlight its button, and any other value leaves the panels as the layout sets
		// them.
		if (intent.getStringExtra("quick").equals("1")) {
			info1.setVisibility(View.VISIBLE);
			quick1.setBackgroundResource(R.drawable.btn_q_info_on);
		} else if (intent.getStringExtra("quick").equals("2")) {
			info2.setVisibility(View.VISIBLE);
			quick2.setBackgroundResource(R.drawable.btn_q_fig_on);
		} else if (intent.getStringExtra("quick").equals("3")) {
			info3.setVisibility(View.VISIBLE);
			quick3.setBackgroundResource(R.drawable.btn_q_send_on);
		}
		
		case_no = (TextView)findViewById(R.id.case_no);
		chief = (TextView)findViewById(R.id.chief);
		age = (TextView)findViewById(R.id.age);
		
		sex = (TextView)findViewById(R.id.sex);
		name = (TextView)findViewById(R.id.name);
		institution = (TextView)findViewById(R.id.institution);
		deadline = (TextView)findViewById(R.id.deadline);
		deadline2 = (TextView)findViewById(R.id.deadline2);
		
		case_no.setText(Case.case_no);
		
		chief.setText(Case.chief);
		age.setText(Case.age);
		
		sex.setText(Case.sex);
		name.setText(Case.name);
		institution.setText(Case.institution);
		deadline.setText(Case.deadline);
		// The same deadline text fills both deadline views.
		deadline2.setText(Case.deadline);
		
		MyAdapter adapter = new MyAdapter(getApplicationContext(), R.layout.new_case_image_item, Case);
		info2 = (GridView)findViewById(R.id.info2);
		info2.setAdapter(adapter);
		info2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos,long id) {
				// The global lists are cleared and refilled with every figure and its legend, so
				// the image screen can page across all of them. fileLegendList is read by the same
				// index, so it must be at least as long as fileList.
				Global.ImageList.clear();
				Global.ImageLegendList.clear();

				for(int i=0; i<Case.fileList.size(); i++) {
					Global.ImageList.add(Case.fileList.get(i));
					Global.ImageLegendList.add(Case.fileLegendList.get(i));
				}
				
				Intent intent = new Intent(NewCaseSubActivity.this, ImageViewActivity.class);
				// The tapped file name and its index tell the image screen where to start.
				intent.putExtra("image", Case.fileList.get(pos));
				intent.putExtra("position", pos);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Hides all three panels and resets the three buttons to off, then shows only the requested
	 * one; a tab other than 1–3 leaves every panel hidden.
	 */
	public void showTab(int tab) {
		info1.setVisibility(View.GONE);
		info2.setVisibility(View.GONE);
		info3.setVisibility(View.GONE);
		
		quick1.setBackgroundResource(R.drawable.btn_q_info_off);
		quick2.setBackgroundResource(R.drawable.btn_q_fig_off);
		quick3.setBackgroundResource(R.drawable.btn_q_send_off);
		
		switch(tab) {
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
			quick3.setBackgroundResource(R.drawable.btn_q_send_on);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
			Intent intent = new Intent(NewCaseSubActivity.this, MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities stacked above MainActivity if it is
			// already in the task.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.send_answer:
			// Without a stored id, the login screen is opened with answers=true and the case
			// number instead of the answer screen.
			if (prefs.getString("id", "").equals("")) {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("answers", true);
				intent.putExtra("case_no", Case.case_no);
				startActivity(intent);
			} else {
				intent = new Intent(this, SendAnswerActivity.class);
				intent.putExtra("case_no", Case.case_no);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.arrow:
			finish();
			break;
		case R.id.back:
			// The back button opens the side menu with left-slide animations rather than closing
			// this screen; the arrow button is what calls finish.
			startActivity(new Intent(NewCaseSubActivity.this, SideMenuActivity.class));
			overridePendingTransition(
					android.R.anim.slide_in_left,  
					android.R.anim.slide_out_right
					);
			break;
		case R.id.favor:
			// The request runs on a new thread because Android does not allow network calls on the
			// main thread; its reply reaches the UI only through handle.
			new Thread() {
				public void run() {
					try {
						HttpPost httppost = new HttpPost(Global.URL + "favor.php");
						HttpClient httpclient = new DefaultHttpClient();
						Vector<NameValuePair> nameValue = new Vector();
						nameValue.add(new BasicNameValuePair("gubun", "1"));
						nameValue.add(new BasicNameValuePair("case", case_id));
						nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
						
						// The fields are sent as a UTF-8 form body.
						httppost.setEntity(new UrlEncodedFormEntity(nameValue, "UTF-8"));
						HttpResponse res = httpclient.execute(httppost);
						HttpEntity entity = res.getEntity();
						if (entity != null) {
							Message msg = Message.obtain();
							msg.what = 2;
							// The body is decoded as UTF-8 and compared with "Y" in handle; a null
							// entity or an IOException sends no message, so the icon stays as it
							// was.
							msg.obj = new String(EntityUtils.toByteArray(entity), "UTF-8");
							handle.sendMessage(msg);
						}
					} catch(IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		}
	}
	
	/**
	 * Backs the figure grid with one cell per entry of the case's fileList.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		int layout;
		CaseClass newCase;
		LayoutInflater inf;
		
		public MyAdapter(Context context, int layout, CaseClass newCase) {
			this.context = context;
			this.layout = layout;
			this.newCase = newCase;
			inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		//getCount()는 총 몇개의 데이터가 있는지 반환하는 메소드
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
			
			// A recycled cell is reused, and only its label and image are reset.
			if (convertView == null)  
				convertView = inf.inflate(layout, null);
			
			TextView text = (TextView) convertView.findViewById(R.id.text);
			// Labels are 1-based, so position 0 reads "Figure 1".
			text.setText("Figure " + (position+1));

			ImageView image = (ImageView)convertView.findViewById(R.id.image);
			// Glide is tied to this activity so loads follow its lifecycle; the URL is
			// Global.FILES_URL followed by the file name, SOURCE caches the downloaded original on
			// disk, and centerCrop fills the cell.
			Glide.with(NewCaseSubActivity.this)
				.load(Global.FILES_URL + newCase.fileList.get(position))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.centerCrop()
				.into(image);
			
			return convertView;
		}
	}
}

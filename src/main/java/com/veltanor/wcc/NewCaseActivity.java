/*
 * Shows one case from a shared list of case numbers: on every resume and on each previous/next tap
 * a worker thread posts to the server and hands the JSON reply to the main-thread `handle`, which
 * fills the header, the image list and the comment list. Background threads talk to `handle`
 * through `what` codes: 1 for case data, 2 for the favourite state and 3 for each padding step of
 * the quick-panel slide. A separate banner strip is loaded with AndroidNetworking and rotated on a
 * second Handler until onDestroy removes its pending callback. The image list's height grows as
 * Glide reports each picture loaded, using `totalHeight` and `check`, which the handler resets for
 * each new case.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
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

public class NewCaseActivity extends Activity implements OnClickListener{
	/**
	 * Set only by a what==1 message, so it stays null until the first case reply arrives; quick1
	 * to quick3 test for that.
	 */
	CaseClass Case;
	String case_id;
	/**
	 * Positions of image rows whose loaded height has already been added to totalHeight, so each
	 * row counts once per case; cleared when a new case reply arrives.
	 */
	ArrayList<Integer> check;
	// 기본
	TextView case_no;
	TextView chief;
	TextView age;
	TextView sex;
	TextView name;
	TextView institution;
	TextView deadline;
	TextView deadline2;

	LinearLayout quick;
	LinearLayout arrow;
	LinearLayout back;
	LinearLayout quick1;
	LinearLayout quick2;
	LinearLayout quick3;
	LinearLayout quick4;
	LinearLayout pre1;
	LinearLayout next1;
	LinearLayout favor;
	/**
	 * True while the quick panel is open (padding slid out, left arrow shown); flipped at the
	 * moment of the tap, not when the slide ends.
	 */
	boolean ischeck = false;

	LinearLayout quicklayout;
	TextView pre;
	TextView next;
	LinearLayout pre2;
	LinearLayout next2;
	TextView send_answer;
	/**
	 * Index of case_id inside case_list; next1 moves to the lower index and pre1 to the higher
	 * one. A value of -1 from the intent skips the neighbour labels in onCreate.
	 */
	int case_pos = 0;
	ArrayList<String> case_list;
	ImageCaseAdapter imageCaseAdapter;
	CommentAdapter commentAdapter;
	ListView list;
	ListView comment;
	ScrollView scroll;
	SharedPreferences prefs;
	/**
	 * Used twice per case reply: first to sum the comment row heights, then reset and added to by
	 * each image row as its picture loads.
	 */
	int totalHeight = 0;

	/**
	 * Blocks a second slide thread from starting while one is still running; the thread sets it
	 * back to true when it finishes.
	 */
	boolean isAnim = true;
	/**
	 * Replaced by the screen density in onCreate, so 3.0 only applies before that.
	 */
	float scale = 3.0F;

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on that
	 * thread's looper; worker threads only touch views by sending messages here.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// Replaces all shown content with the entries of resultList; images and comments of
			// every entry are appended, while the header text and Case are overwritten, so with
			// several entries the last one wins.
			if (msg.what == 1) {
				try {
					// If this parse fails, the adapters keep the previous case's rows, but the
					// notify and height steps below still run.
					JSONArray jsonArray = new JSONObject((String) msg.obj).getJSONArray("resultList");
					imageCaseAdapter.delete();
					commentAdapter.delete();
					check.clear();
					scroll.scrollTo(0, 0);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONArray fileArray = jsonArray.getJSONObject(i).getJSONArray("file");
						ArrayList<String> fileList = new ArrayList<String>();
						ArrayList<String> legendList = new ArrayList<String>();
						for (int j = 0; j < fileArray.length(); j++) {
							// An entry whose legend is missing still leaves its filename in
							// fileList, while the adapter gets neither value.
							try {
								fileList.add(fileArray.getJSONObject(j).getString("filename"));
								legendList.add(fileArray.getJSONObject(j).getString("legend"));
								imageCaseAdapter
										.add(fileArray.getJSONObject(j).getString("filename"),
												fileArray.getJSONObject(j).getString("legend"));
							} catch (JSONException jsonException) {
								jsonException.printStackTrace();
							}
						}
						// A missing commentlist only skips the comments; the header and Case are
						// still filled.
						try {
							JSONArray commentArray = jsonArray.getJSONObject(i).getJSONArray("commentlist");
							for (int j = 0; j < commentArray.length(); j++) {
								try {
									commentAdapter
											.add(commentArray.getJSONObject(j).getString("id"),
													commentArray.getJSONObject(j).getString("comment"));
								} catch (JSONException jsonException) {
									jsonException.printStackTrace();
								}
							}
						} catch (JSONException jsonException) {
							jsonException.printStackTrace();
						}
						// These use getString, so a missing key throws to the outer catch and
						// leaves the rest of this entry and all later entries unprocessed.
						case_no.setText(jsonArray.getJSONObject(i).getString("case_no"));
						chief.setText(jsonArray.getJSONObject(i).getString("chief"));
						age.setText(jsonArray.getJSONObject(i).getString("age"));
						sex.setText(jsonArray.getJSONObject(i).getString("sex"));
						name.setText(jsonArray.getJSONObject(i).getString("name"));
						institution.setText(jsonArray.getJSONObject(i).getString("institution"));
						deadline.setText(jsonArray.getJSONObject(i).getString("deadline"));
						deadline2.setText(jsonArray.getJSONObject(i).getString("deadline"));
						Case = new CaseClass(jsonArray.getJSONObject(i).getString("sid"),
								jsonArray.getJSONObject(i).getString("case_no"),
								jsonArray.getJSONObject(i).getString("age"),
								jsonArray.getJSONObject(i).getString("sex"),
								jsonArray.getJSONObject(i).getString("dates"),
								jsonArray.getJSONObject(i).getString("chief"),
								jsonArray.getJSONObject(i).getString("deadline"),
								fileList,
								jsonArray.getJSONObject(i).getString("diagnosis"),
								jsonArray.getJSONObject(i).getString("name"),
								jsonArray.getJSONObject(i).getString("institution"),
								jsonArray.getJSONObject(i).getString("hit"),
								jsonArray.getJSONObject(i).getString("cartA"),
								jsonArray.getJSONObject(i).getString("cartB"));
						// The constructor takes only the file names, so legends and the fields
						// below are set afterwards.
						Case.fileLegendList = legendList;
						Case.addfavor(jsonArray.getJSONObject(i).getString("favor"));
						Case.answer = jsonArray.getJSONObject(i).getString("answer");
						// Only the exact value "Y" shows the active favourite icon; any other
						// value shows the inactive one.
						if (jsonArray.getJSONObject(i).getString("favor").equals("Y"))
							favor.setBackgroundResource(R.drawable.btn_fav_on);
						else
							favor.setBackgroundResource(R.drawable.btn_fav_off);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a parse error, so the lists redraw with whatever was added
				// before the failure.
				commentAdapter.notifyDataSetChanged();
				imageCaseAdapter.notifyDataSetChanged();
				// The comment heading is hidden when the case has no comments.
				if (commentAdapter.getCount() == 0)
					((TextView)findViewById(R.id.comment2)).setVisibility(View.GONE);
				else
					((TextView)findViewById(R.id.comment2)).setVisibility(View.VISIBLE);

				// 여기서 스크롤을 지정해준다.
				totalHeight = 0;
				// Each comment row is measured unconstrained and the heights are summed, so the
				// list can be given a fixed height that shows every row inside the ScrollView.
				for (int i = 0; i < commentAdapter.getCount(); i++) {
					View mView = commentAdapter.getView(i, null, list);
					mView.measure(
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					totalHeight += mView.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = comment.getLayoutParams();
				// Example: 3 rows of 80 px with a 2 px divider gives 240 + 2*2 + 10 = 254. With no
				// comments, count - 1 is -1, so the height is 10 minus one divider.
				params.height = totalHeight + (comment.getDividerHeight() * (comment.getCount() - 1)) + 10;
				comment.setLayoutParams(params);
				comment.requestLayout();
				// totalHeight and the image list's height are reset here because the image rows add
				// their own heights to it as their pictures finish loading.
				totalHeight = 0;
				// Starts at wrap-content; the Glide listener in ImageCaseAdapter replaces it with
				// the summed image heights as pictures arrive.
				list.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				scroll.scrollTo(0, 0);
				// Scrolls to the top once more after 200 ms, because the list heights set above
				// change the layout after the first scrollTo.
				handle.postDelayed(new Runnable() {
					public void run() {
						scroll.scrollTo(0, 0);
					}
				}, 200);
			} else if (msg.what == 2) {
				// The whole reply body is compared, so anything other than exactly "Y", including
				// "Y" with surrounding whitespace, shows the inactive favourite icon.
				if(((String) msg.obj).equals("Y"))
					favor.setBackgroundResource(R.drawable.btn_fav_on);
				else
					favor.setBackgroundResource(R.drawable.btn_fav_off);
			} else if (msg.what == 3)
				quicklayout.setPadding((Integer)msg.obj, 0, 0, 0);
		}
	};// handle

	// 배너 광고용 값들
	ArrayList<MainBannerDTO> mBannerArr;
	/**
	 * In milliseconds; replaced by rolling_time seconds times 1000, so a value of 3 gives 3000.
	 */
	int delayTime = 2500;
	/**
	 * Index of the banner now shown; wraps back to 0 after the last banner.
	 */
	int mBannerCursor = 0;
	private Handler handler;
	private Runnable runnable;
	private ImageView guerbet;

	@Override
	protected void onDestroy() {
		// Each imageSet call stores the runnable it posts, so this removes the one pending step
		// and the rotation stops.
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();
	}

	/**
	 * Loads the banner list. The banner view is shown, and rotation starts, only when at least one
	 * banner arrives before the screen is destroyed.
	 */
	private void bannerDownload() {
		Log.d("banner", "banner download start!");
		AndroidNetworking.get("https://society.example/weekly/app/get_banner.php")
				.setPriority(Priority.LOW)
				.build()
				.getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("banner", "bannerResponse" + response.toString() + "_");

						// 응답값이 있으면 배너 setting 시작
						// delay 시간 초마다 돌아가면서 이미지 변경
						try {
							// 변경 딜레이 시간 용
							delayTime = response.getInt("rolling_time") * 1000;
							JSONArray bannerArr = response.getJSONArray("data");
							mBannerArr = new ArrayList();
							for(int i = 0; i<bannerArr.length(); i++){
								JSONObject mBanner = (JSONObject) bannerArr.get(i);

								// Missing banner fields fall back to -1 or an empty string instead
								// of failing the whole list.
								int sid = mBanner.optInt("sid", -1);
								String link = mBanner.optString("link", "");
								int linkTarget = mBanner.optInt("link_target", -1);
								String img = mBanner.optString("sub_android_img", "");
								mBannerArr.add(new MainBannerDTO(sid, link, linkTarget, img));
							}
							// The response arrives asynchronously, so this check keeps a finished
							// screen from showing the banner or scheduling rotation.
							if(mBannerArr.size()>0 && !isDestroyed()){

								Log.d("banner", "배너 갯수: "+ mBannerArr.size());
								// 처음에는 일단 첫번째 배너를 보여준다.
								// 배너가 있으면 영역도 등장한다.
								guerbet.setVisibility(View.VISIBLE);
								// The banner at mBannerCursor (0 on first load) is shown at once;
								// the first change comes after delayTime.
								Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);

								imageSet(delayTime);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(ANError anError) {
						Log.d("banner", anError.getErrorDetail());
					}
				});
	}

	/**
	 * Posts one rotation step; each step schedules the next, so the banners keep cycling until
	 * onDestroy removes the pending runnable. The runnable field always holds the last posted
	 * step.
	 */
	private void imageSet(int delaytime) {
		runnable = new Runnable() {
			@Override
			public void run() {
				// Example with 3 banners: the cursor goes 0, 1, 2, 0, and so on.
				if (mBannerCursor + 1 < mBannerArr.size())
					mBannerCursor++;
				else
					mBannerCursor = 0;

				Glide.with(getApplicationContext()).load(mBannerArr.get(mBannerCursor).getImg()).into(guerbet);
				// Uses the field delayTime, which holds the same value the first call received.
				imageSet(delayTime);
			}
		};

		handler.postDelayed(runnable, delaytime);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_new_case);
		getWindow().setWindowAnimations(0);
		// An empty "id" in these preferences is treated as not logged in, here and in onClick.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		check = new ArrayList<Integer>();
		quick = (LinearLayout) findViewById(R.id.quick);
		// Converts the slide's step units into pixels; with density 3.0 the full slide is 67 * 3 =
		// 201 px.
		scale = getResources().getDisplayMetrics().density;
		quick1 = (LinearLayout) findViewById(R.id.quick1);
		quick1.setOnClickListener(this);
		quick2 = (LinearLayout) findViewById(R.id.quick2);
		quick2.setOnClickListener(this);
		quick3 = (LinearLayout) findViewById(R.id.quick3);
		quick3.setOnClickListener(this);
		quick4 = (LinearLayout) findViewById(R.id.quick4);
		quick4.setOnClickListener(this);
		next1 = (LinearLayout) findViewById(R.id.next1);
		next1.setOnClickListener(this);
		pre1 = (LinearLayout) findViewById(R.id.pre1);
		pre1.setOnClickListener(this);
		next2 = (LinearLayout) findViewById(R.id.next2);
		pre2 = (LinearLayout) findViewById(R.id.pre2);

		arrow = (LinearLayout) findViewById(R.id.arrow);
		arrow.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);

		// 배너 설정 시작
		guerbet = (ImageView) findViewById(R.id.guerbet);
		// Bound to the main looper so the rotation steps can update the banner view.
		handler = new Handler(this.getMainLooper());
		bannerDownload();
		// Opens the link of the banner shown at that moment.
		guerbet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri webpage = Uri.parse(mBannerArr.get(mBannerCursor).getLink());
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(intent);
			}
		});

		ImageView kstr = (ImageView) findViewById(R.id.kstr);
		kstr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Uri webpage = Uri.parse("https://society.example/");
				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(intent);
			}
		});


		favor = (LinearLayout) findViewById(R.id.favor);
		favor.setOnClickListener(this);
		// Users who are not logged in cannot mark favourites, so the button is hidden but keeps
		// its space.
		if (prefs.getString("id", "").equals(""))
			favor.setVisibility(View.INVISIBLE);
		next = (TextView) findViewById(R.id.next);
		pre = (TextView) findViewById(R.id.pre);
		send_answer = (TextView) findViewById(R.id.send_answer);
		send_answer.setOnClickListener(this);
		quicklayout = (LinearLayout) findViewById(R.id.quicklayout);
		Intent intent = getIntent();
		// Without a case number extra, the first entry of the shared list is shown.
		case_id = intent.getStringExtra("case_no");
		case_pos = intent.getIntExtra("position", 0);
		// case_list refers to the shared Global.newCaseList itself.
		case_list = Global.newCaseList;
		if (case_id == null || case_id.equals(""))
			case_id = case_list.get(0);
		// Example: case_pos 2 in a list of 5 labels next as case_list[1] and pre as case_list[3];
		// at either end that side keeps its default look. The listeners stay set regardless, and
		// the click handlers check the bounds.
		if (case_pos != -1) {

			if (case_pos != 0) {
				next.setText("Case " + case_list.get(case_pos - 1));
				next1.setBackgroundColor(Color.parseColor("#557f99"));
				next2.setVisibility(View.VISIBLE);
			}
			if (case_pos + 1 != case_list.size()) {
				pre.setText("Case " + case_list.get(case_pos + 1));
				pre1.setBackgroundColor(Color.parseColor("#ea5743"));
				pre2.setVisibility(View.VISIBLE);
			}
		}
		scroll = (ScrollView) findViewById(R.id.scroll);
		case_no = (TextView) findViewById(R.id.case_no);
		chief = (TextView) findViewById(R.id.chief);
		age = (TextView) findViewById(R.id.age);
		sex = (TextView) findViewById(R.id.sex);
		name = (TextView) findViewById(R.id.name);
		institution = (TextView) findViewById(R.id.institution);
		deadline = (TextView) findViewById(R.id.deadline);
		deadline2 = (TextView) findViewById(R.id.deadline2);

		// Both adapters are created here but stay empty until the onResume fetch returns.
		imageCaseAdapter = new ImageCaseAdapter(this, R.layout.case_image_item);
		list = (ListView) findViewById(R.id.image_list);
		list.setAdapter(imageCaseAdapter);

		commentAdapter = new CommentAdapter(this, R.layout.comment_item);
		comment = (ListView) findViewById(R.id.comment);
		comment.setAdapter(commentAdapter);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Intent intent;
		switch (id) {

			// Without a login, the user is sent to LoginActivity with the case number and an
			// answers flag; otherwise straight to SendAnswerActivity.
			case R.id.send_answer:
				if (prefs.getString("id", "").equals("")) {
					intent = new Intent(this, LoginActivity.class);
					intent.putExtra("answers", true);
					intent.putExtra("case_no", case_id);
					startActivity(intent);
				} else {
					intent = new Intent(this, SendAnswerActivity.class);
					intent.putExtra("case_no", case_id);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			// quick1 to quick3 close the quick panel and open NewCaseSubActivity with the current
			// case. They differ only in the "quick" extra. They do nothing until Case has been
			// filled by a case response.
			case R.id.quick1:
				if (Case == null) break;
				// Padding 0 closes the panel at once, without the slide animation.
				quicklayout.setPadding(0, 0, 0, 0);
				arrow.setBackgroundResource(R.drawable.btn_arrowright);
				ischeck = false;
				intent = new Intent(this, NewCaseSubActivity.class);
				intent.putExtra("age", Case.age);
				intent.putExtra("case_no", Case.case_no);
				intent.putExtra("chief", Case.chief);
				intent.putExtra("dates", Case.dates);
				intent.putExtra("deadline", Case.deadline);
				intent.putExtra("fileList", Case.fileList);
				intent.putExtra("LegendList", Case.fileLegendList);
				intent.putExtra("hit", Case.hit);
				intent.putExtra("institution", Case.institution);
				intent.putExtra("name", Case.name);
				intent.putExtra("sex", Case.sex);
				intent.putExtra("sid", Case.sid);
				intent.putExtra("diagnosis", Case.diagnosis);
				intent.putExtra("quick", "1");
				intent.putExtra("cartA", Case.cartA);
				intent.putExtra("cartB", Case.cartB);
				intent.putExtra("favor", Case.favor);
				intent.putExtra("answer", Case.answer);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.quick2:
				if (Case == null) break;
				quicklayout.setPadding(0, 0, 0, 0);
				arrow.setBackgroundResource(R.drawable.btn_arrowright);
				ischeck = false;
				intent = new Intent(this, NewCaseSubActivity.class);
				intent.putExtra("age", Case.age);
				intent.putExtra("case_no", Case.case_no);
				intent.putExtra("chief", Case.chief);
				intent.putExtra("dates", Case.dates);
				intent.putExtra("deadline", Case.deadline);
				intent.putExtra("fileList", Case.fileList);
				intent.putExtra("LegendList", Case.fileLegendList);
				intent.putExtra("hit", Case.hit);
				intent.putExtra("institution", Case.institution);
				intent.putExtra("name", Case.name);
				intent.putExtra("sex", Case.sex);
				intent.putExtra("sid", Case.sid);
				intent.putExtra("diagnosis", Case.diagnosis);
				intent.putExtra("quick", "2");
				intent.putExtra("cartA", Case.cartA);
				intent.putExtra("cartB", Case.cartB);
				intent.putExtra("favor", Case.favor);
				intent.putExtra("answer", Case.answer);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.quick3:
				if (Case == null) break;
				quicklayout.setPadding(0, 0, 0, 0);
				arrow.setBackgroundResource(R.drawable.btn_arrowright);
				ischeck = false;
				intent = new Intent(this, NewCaseSubActivity.class);
				intent.putExtra("age", Case.age);
				intent.putExtra("case_no", Case.case_no);
				intent.putExtra("chief", Case.chief);
				intent.putExtra("dates", Case.dates);
				intent.putExtra("deadline", Case.deadline);
				intent.putExtra("fileList", Case.fileList);
				intent.putExtra("LegendList", Case.fileLegendList);
				intent.putExtra("hit", Case.hit);
				intent.putExtra("institution", Case.institution);
				intent.putExtra("name", Case.name);
				intent.putExtra("sex", Case.sex);
				intent.putExtra("sid", Case.sid);
				intent.putExtra("diagnosis", Case.diagnosis);
				intent.putExtra("quick", "3");
				intent.putExtra("cartA", Case.cartA);
				intent.putExtra("cartB", Case.cartB);
				intent.putExtra("favor", Case.favor);
				intent.putExtra("answer", Case.answer);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.quick4:
				intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.arrow:
				// Closing slide: padding goes from 67*scale down to 0 in 68 steps, each 5 ms
				// apart, about 340 ms in all.
				if (ischeck) {
					if (isAnim) {
						isAnim = false;
						new Thread() {
							public void run() {
								for (int i = 67; i >= 0; i--) {
									Message message = Message.obtain();
									message.what = 3;
									message.obj = (int) (i * scale);
									handle.sendMessage(message);
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
									}
								}
								isAnim = true;
							}
						}.start();
						// The arrow and ischeck change right away, while the slide thread is still
						// running.
						arrow.setBackgroundResource(R.drawable.btn_arrowright);
						ischeck = false;
					}
				} else {
					if (isAnim) {
						isAnim = false;
						new Thread() {
							public void run() {
								// Opening slide: padding goes from 0 up to 67*scale in 68 steps,
								// each 5 ms apart.
								for (int i = 0; i < 68; i++) {
									Message message = Message.obtain();
									message.what = 3;
									message.obj = (int) (i * scale);
									handle.sendMessage(message);
									try {
										Thread.sleep(5);
									} catch (InterruptedException e) {
									}
								}
								isAnim = true;
							}
						}.start();
						arrow.setBackgroundResource(R.drawable.btn_arrowleft);
						ischeck = true;
					}
				}
				break;
			case R.id.favor:
				// Network calls cannot run on the Android main thread, so the post runs on a
				// worker thread and the reply body is sent to handle as what 2.
				new Thread() {
					public void run() {
						try {
							HttpPost request = new HttpPost(Global.URL + "favor.php");
							HttpClient client = new DefaultHttpClient();
							Vector nameValue = new Vector();
							nameValue.add(new BasicNameValuePair("gubun", "1"));
							nameValue.add(new BasicNameValuePair("case", case_id));
							nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
							request.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8));
							HttpResponse response = client.execute(request);
							HttpEntity resEntity = response.getEntity();
							if (resEntity != null) {
								Message message = Message.obtain();
								message.what = 2;
								message.obj = new String(EntityUtils.toByteArray(resEntity), HTTP.UTF_8);
								handle.sendMessage(message);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			case R.id.back:
				startActivity(new Intent(this, SideMenuActivity.class));
				break;
			// Moves to the lower index. Both buttons are first greyed out and detached, then only
			// the sides that still have a neighbour are restored; e.g. moving from 1 to 0 leaves
			// next grey and unclickable.
			case R.id.next1:
				// 이전 케이스가 없으면 무시
				if (case_pos <= 0)
					break;
				case_id = case_list.get(case_pos - 1);
				case_pos = case_pos - 1;
				next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
				pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
				next.setText("");
				pre.setText("");
				next1.setOnClickListener(null);
				pre1.setOnClickListener(null);
				next2.setVisibility(View.GONE);
				pre2.setVisibility(View.GONE);
				if (case_pos != 0) {
					next.setText("Case " + case_list.get(case_pos - 1));
					next1.setBackgroundColor(Color.parseColor("#557f99"));
					next1.setOnClickListener(this);
					next2.setVisibility(View.VISIBLE);
				}
				if (case_pos + 1 != case_list.size()) {
					pre.setText("Case " + case_list.get(case_pos + 1));
					pre1.setBackgroundColor(Color.parseColor("#ea5743"));
					pre1.setOnClickListener(this);
					pre2.setVisibility(View.VISIBLE);
				}
				// Reads case_id when the thread runs, after it was updated above, and delivers the
				// reply to handle as what 1.
				new Thread() {
					public void run() {
						try {
							HttpPost request = new HttpPost(Global.URL + "weekly_case_info.php");
							HttpClient client = new DefaultHttpClient();
							Vector nameValue = new Vector();
							nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
							nameValue.add(new BasicNameValuePair("case_no", case_id));
							request.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8));
							HttpResponse response = client.execute(request);
							HttpEntity resEntity = response.getEntity();
							if (resEntity != null) {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = new String(EntityUtils.toByteArray(resEntity), HTTP.UTF_8);
								handle.sendMessage(message);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				break;
			// Mirror of next1, moving to the higher index; at the last entry pre stays grey and
			// unclickable.
			case R.id.pre1:
				// 다음 케이스가 없으면 무시
				if (case_pos + 1 >= case_list.size())
					break;
				case_id = case_list.get(case_pos + 1);
				case_pos = case_pos + 1;
				next1.setBackgroundColor(Color.parseColor("#b4b6ba"));
				pre1.setBackgroundColor(Color.parseColor("#b4b6ba"));
				next.setText("");
				pre.setText("");
				next1.setOnClickListener(null);
				pre1.setOnClickListener(null);
				next2.setVisibility(View.GONE);
				pre2.setVisibility(View.GONE);
				if (case_pos != 0) {
					next.setText("Case " + case_list.get(case_pos - 1));
					next1.setBackgroundColor(Color.parseColor("#557f99"));
					next1.setOnClickListener(this);
					next2.setVisibility(View.VISIBLE);
				}
				if (case_pos + 1 != case_list.size()) {
					pre.setText("Case " + case_list.get(case_pos + 1));
					pre1.setBackgroundColor(Color.parseColor("#ea5743"));
					pre1.setOnClickListener(this);
					pre2.setVisibility(View.VISIBLE);
				}
				new Thread() {
					public void run() {
						try {
							HttpPost request = new HttpPost(Global.URL + "weekly_case_info.php");
							HttpClient client = new DefaultHttpClient();
							Vector nameValue = new Vector();
							nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
							nameValue.add(new BasicNameValuePair("case_no", case_id));
							request.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8));
							HttpResponse response = client.execute(request);
							HttpEntity resEntity = response.getEntity();
							if (resEntity != null) {
								Message message = Message.obtain();
								message.what = 1;
								message.obj = new String(EntityUtils.toByteArray(resEntity), HTTP.UTF_8);
								handle.sendMessage(message);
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
	 * Runs on the first show and on every return to this screen, so the case, favourite state and
	 * comments are reloaded each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new Thread() {
			public void run() {
				try {
					HttpPost request = new HttpPost(Global.URL + "weekly_case_info.php");
					HttpClient client = new DefaultHttpClient();
					Vector nameValue = new Vector();
					nameValue.add(new BasicNameValuePair("id", prefs.getString("id", "")));
					nameValue.add(new BasicNameValuePair("case_no", case_id));
					request.setEntity(new UrlEncodedFormEntity(nameValue, HTTP.UTF_8));
					HttpResponse response = client.execute(request);
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = new String(EntityUtils.toByteArray(resEntity), HTTP.UTF_8);
						handle.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Every key press, not only back, opens MainActivity and finishes this screen; returning true
	 * consumes the event.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		return true;
	}

	/**
	 * Keeps its own parallel URL and legend lists and overrides getCount and getItem, so the
	 * ArrayAdapter's built-in storage is not used. add and delete do not notify; the caller must
	 * call notifyDataSetChanged.
	 */
	public class ImageCaseAdapter extends ArrayAdapter {
		Context context;
		ArrayList<String> image_url;
		ArrayList<String> legendList;

		public ImageCaseAdapter(Context context, int textviewid) {
			super(context, textviewid);
			this.context = context;
			image_url = new ArrayList();
			legendList = new ArrayList();
		}

		public void delete() {
			image_url.clear();
			legendList.clear();
		}

		public void add(String url, String legend) {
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
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = inflater.inflate(R.layout.case_image_item, parent, false);
			TextView legend = (TextView) item.findViewById(R.id.text);
			// The legend text, with a triangle prefix, is set only when the legend is not empty.
			if (legendList.get(position) != null && legendList.get(position).length() > 0)
				legend.setText("▲ " + legendList.get(position));
			ImageView imageBackground = (ImageView) item.findViewById(R.id.water);
			// Draws the watermark image at an alpha of 60 out of 255.
			imageBackground.getDrawable().setAlpha(60);
			ImageView imageView = (ImageView) item.findViewById(R.id.image);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Copies every URL and legend into the shared Global lists, which
					// ImageViewActivity reads together with the tapped position.
					Global.ImageList.clear();
					Global.ImageLegendList.clear();
					for (int i = 0; i < image_url.size(); i++) {
						Global.ImageList.add(image_url.get(i));
						Global.ImageLegendList.add(legendList.get(i));
					}
					Intent intent = new Intent(NewCaseActivity.this, ImageViewActivity.class);
					intent.putExtra("image", image_url.get(position));
					intent.putExtra("position", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			try{
			Glide.with(NewCaseActivity.this).load(Global.FILES_URL + image_url.get(position)).diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<String, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
					// Returning false lets Glide handle the failure itself.
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					// A row can be bound and loaded more than once, so a position already in check
					// adds nothing.
					for (int i = 0; i < NewCaseActivity.this.check.size(); i++) {
						if (check.get(i).intValue() == position)
							return false;
					}
					check.add(position);
					// Adds the picture's height plus 44 density units per row; e.g. a 600 px
					// picture at density 3.0 adds 600 + 132 = 732 px.
					totalHeight = (int) (totalHeight + (resource.getIntrinsicHeight() + 44 * scale));
					ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
					layoutParams.height = totalHeight;
					list.setLayoutParams(layoutParams);
					list.requestLayout();
					// Returning false lets Glide still place the picture into the view.
					return false;
				}
			}).into(imageView);
			}catch (Exception e){}
			return item;
		}
	}
}

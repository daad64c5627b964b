/*
 * Lists image conference categories in an animated expandable list, with each group holding its
 * cases. onCreate sets up the adapter and click listeners. A background thread then posts an empty
 * form to the image conference endpoint and hands the UTF-8 response to the handler as a what=1
 * message. The handler parses "resultList" into CategoryClass groups with SubCategoryClass
 * children and refreshes the list. Group taps keep at most one group open through
 * lastClickedPosition, and child taps fill Global.SidList and Global.CaseList with the whole group
 * before opening the viewer at the tapped child.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.module.AnimatedExpandableListView;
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

public class ImageConferenceCasesActivity extends Activity implements
		View.OnClickListener {

	AnimatedExpandableListView menu_list;
	CategoryAdapter categoryAdapter;

	SharedPreferences prefs;

	/**
	 * The group most recently expanded by a tap; it starts at 0 and is collapsed before any group
	 * is opened.
	 */
	int lastClickedPosition;

	/**
	 * Created on the UI thread, so parsed results are applied to the adapter there.
	 */
	final Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {// 핸들러를 정의한다

			// 아래 변수들은 일반 지역변수들입니다
			ArrayList<SubCategoryClass> subcategoryList;

			if (msg.what == 1) {
				JSONArray subArray;

				try {

					JSONObject jsonResult = new JSONObject((String) msg.obj);
					JSONArray resultArray = jsonResult.getJSONArray("resultList");

					Log.d("hgkim", "resultList : " + resultArray);

					// JSON 파일에서 데이터를 추출하는 부분
					for (int i = 0; i < resultArray.length(); i++) {

						// A fresh list per category, so groups never share children.
						subcategoryList = new ArrayList<SubCategoryClass>();

						// 하위 목록을 읽지 못해도 카테고리는 추가한다
						try {
							// A missing or non-array "sub" leaves the list empty; a single bad
							// entry is skipped and the rest are kept.
							subArray = resultArray.getJSONObject(i).getJSONArray("sub");

							for (int j = 0; j < subArray.length(); j++) {
								try {
									subcategoryList.add(new SubCategoryClass(subArray
											.getJSONObject(j).getInt("sid"), subArray
											.getJSONObject(j).getString("case_no"),
											subArray.getJSONObject(j).getString("title")));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A category missing "sid" or "name" throws to the outer catch, which ends
						// the loop before the refresh below runs.
						categoryAdapter
								.add(new CategoryClass(resultArray.getJSONObject(i)
										.getInt("sid"), resultArray.getJSONObject(i)
										.getString("name"), subcategoryList));
					}
					categoryAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					Log.d("hgkim", "error : " + e);
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Applies the slide_out_left animation to the transition out of this screen.
	 */
	public void finish() {

		super.finish();
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_left);
	}
	

	// 화면 : 버튼 클릭시 기능처리
	public void onClick(View v) {
		// Search opens SearchMenuActivity with a top slide, and the side menu opens
		// SideMenuActivity sliding in from the left; this screen stays on the stack in both cases.
		switch (v.getId()) {
		case R.id.search:
			startActivity(new Intent(this, SearchMenuActivity.class));
			overridePendingTransition(R.anim.anim_top, R.anim.slide_out_top);
			break;

		case R.id.side_menu:
			startActivity(new Intent(this, SideMenuActivity.class));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}

	// 화면 : 뒤로 키 입력 시 메인 화면으로 이동
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to MainActivity; other keys keep their default handling. CLEAR_TOP removes
		// activities above it, and returning true stops the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}

	// 화면 : 화면 playout 초기화, 버튼 이벤트 할당, DB 로딩 처리
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_conference_menu);
		getWindow().setWindowAnimations(0);

		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);

		categoryAdapter = new CategoryAdapter(this, R.layout.category_item);
		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		menu_list.setAdapter(categoryAdapter);

		LinearLayout side_menu = (LinearLayout) findViewById(R.id.side_menu);
		side_menu.setOnClickListener(this);

		LinearLayout search = (LinearLayout) findViewById(R.id.search);
		search.setOnClickListener(this);

		menu_list
		.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Log.d("hgkim", "groupPosition : " + groupPosition);
				// wasCollapsed is read before the previous group is collapsed, so tapping the open
				// group collapses it and leaves it closed. Example: with group 2 open, tapping 5
				// collapses 2, expands 5 and sets lastClickedPosition to 5. Tapping 5 again
				// collapses it, and since wasCollapsed is false nothing reopens.
				Boolean wasCollapsed = !menu_list.isGroupExpanded(groupPosition);

				if (menu_list.isGroupExpanded(lastClickedPosition))
					menu_list.collapseGroupWithAnimation(lastClickedPosition);
				menu_list.setSelection(groupPosition);

				// A group without children is never expanded and does not become
				// lastClickedPosition.
				if (categoryAdapter.CategoryList.get(groupPosition).SubCategoryList
						.size() == 0)
					return true;

				if (wasCollapsed)
					menu_list.expandGroupWithAnimation(groupPosition);

				lastClickedPosition = groupPosition;
				menu_list.setSelection(groupPosition);
				// Returning true consumes the tap, so the list's own toggle does not act on top of
				// the animated expand or collapse.
				return true;

			}
		});

		menu_list
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				// Both global lists are rebuilt in child order for the tapped group, so index
				// childPosition in them is the tapped case. The sid and position extras point at
				// that same entry.
				Global.CaseList.clear();
				Global.SidList.clear();

				for (int i = 0; i < categoryAdapter.getGroup(groupPosition).SubCategoryList
						.size(); i++) {
					Global.SidList
					.add(categoryAdapter.getGroup(groupPosition).SubCategoryList
							.get(i).idx);
					Global.CaseList
					.add(categoryAdapter.getGroup(groupPosition).SubCategoryList
							.get(i).case_no);
				}

				Intent intent = new Intent(ImageConferenceCasesActivity.this,
						ImageConferenceViewActivity.class);
				intent.putExtra("group_info",
						categoryAdapter.getGroup(groupPosition).info);
				intent
						.putExtra(
								"sid",
								categoryAdapter.getGroup(groupPosition).SubCategoryList
								.get(childPosition).idx);
				intent.putExtra("position", childPosition);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return false;
			}

		});

		// Runs off the UI thread since Android forbids network calls on the main thread. No
		// message is sent when the entity is null or an IOException occurs, which leaves the list
		// empty.
		new Thread() {

			public void run() {
				try {
					HttpPost post = new HttpPost(Global.URL +"image_conference_list.php");
					HttpClient client = new DefaultHttpClient();
					Vector<BasicNameValuePair> nameValue = new Vector<BasicNameValuePair>();
					// The form is empty, so the endpoint receives no parameters.
					post.setEntity(new UrlEncodedFormEntity(nameValue,
							HTTP.UTF_8));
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

	// 화면 : 자료 리스트를 위한 저장 구조체
	public class CategoryClass {

		public int idx;
		public String info;

		/**
		 * The initial empty list is replaced by the constructor's argument, so the group holds the
		 * caller's list object itself.
		 */
		ArrayList<SubCategoryClass> SubCategoryList = new ArrayList<SubCategoryClass>();

		public CategoryClass(int idx, String info,
				ArrayList<SubCategoryClass> subcategoryList) {
			this.idx = idx;
			this.info = info;

			this.SubCategoryList = subcategoryList;
		}
	}

	public class SubCategoryClass {

		public int idx;
		public String info;
		public String case_no;

		public SubCategoryClass(int idx, String case_no, String info) {

			this.idx = idx;
			this.info = info;
			this.case_no = case_no;
		}
	}

	/**
	 * Group and child ids are their positions, and hasStableIds reports true.
	 */
	public class CategoryAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

		private LayoutInflater inflater = null; // inflater
		private ViewHolder viewHolder = null; // viewholder

		public ArrayList<CategoryClass> CategoryList;
		Context context;

		public CategoryAdapter(Context context, int textViewResourceId) {
			super();

			this.context = context;

			this.CategoryList = new ArrayList<CategoryClass>();

			inflater = LayoutInflater.from(context);

		}

		public void add(CategoryClass object) {

			CategoryList.add(object);
		}

		@Override
		public CategoryClass getGroup(int i) {

			return CategoryList.get(i);

		}

		public int getGroupCount() {

			return CategoryList.size();
		}

		public void reset() {

			CategoryList.clear();

		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		/**
		 * Inflates conference_item afresh for each group and shows the category name; convertView
		 * is not reused.
		 */
		@Override
		public View getGroupView(int i, boolean isExpanded, View convertView,
				ViewGroup parent) {

			CategoryClass category = CategoryList.get(i);

			// 레이아웃 리소스를 읽어들입니다
			convertView = inflater.inflate(R.layout.conference_item,
					parent, false);

			TextView info = (TextView) convertView.findViewById(R.id.info);
			info.setText(category.info);

			return convertView;
		}

		@Override
		public SubCategoryClass getChild(int groupPosition, int childPosition) {
			return CategoryList.get(groupPosition).SubCategoryList.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Builds each child row from sub_conference_item showing the case title; a new ViewHolder
		 * and view are made on every call.
		 */
		public View getRealChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// holder
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.sub_conference_item, null);

			viewHolder.info = (TextView) convertView.findViewById(R.id.info);
			viewHolder.info
			.setText(CategoryList.get(groupPosition).SubCategoryList
					.get(childPosition).info);

			return convertView;
		}

		class ViewHolder {

			public TextView info;

		}

		/**
		 * The child count comes straight from the group's SubCategoryList, so an empty "sub" gives
		 * a group with no rows.
		 */
		public int getRealChildrenCount(int i) {
			return CategoryList.get(i).SubCategoryList.size();
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}
}

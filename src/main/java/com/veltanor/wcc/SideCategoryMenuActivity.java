/*
 * Shows a two-level list of case categories fetched from the server, and opens the case list for a
 * tapped subcategory. onCreate wires the list and buttons, then starts a background thread that
 * posts to categoryList.php and hands the response body to the handle Handler as a message with
 * what set to 1. The handler parses the JSON into CategoryClass and SubCategoryClass objects, adds
 * them to categoryAdapter and refreshes the list. The group click listener and lastClickedPosition
 * together keep at most one group expanded.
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SideCategoryMenuActivity extends Activity implements View.OnClickListener {
	AnimatedExpandableListView menu_list;
	CategoryAdapter categoryAdapter;
	SharedPreferences prefs;
	/**
	 * Position of the last group with subcategories that was tapped. It starts at 0, and the group
	 * click listener collapses it before handling a new tap.
	 */
	int lastClickedPosition;

	/**
	 * Back does not simply finish. It returns to MainActivity with CLEAR_TOP, so if MainActivity
	 * is already in the task, every activity above it, this one included, is closed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Intent intent2 = new Intent(this, SearchMenuActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.anim_top, R.anim.slide_out_top);
			break;
		case R.id.side_menu:
			Intent intent = new Intent(this, SideMenuActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_category_menu);
		getWindow().setWindowAnimations(0);

		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		
		categoryAdapter = new CategoryAdapter(this, R.layout.category_item);

		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		menu_list.setAdapter(categoryAdapter);
		
		LinearLayout side_menu = (LinearLayout) findViewById(R.id.side_menu);
		side_menu.setOnClickListener(this);
		
		LinearLayout search = (LinearLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		
		menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
				Log.d("devuser", "groupPosition : " + groupPosition);
				// This is read before the collapse below, so tapping the open group leaves it
				// closed. For example, with group 2 open, tapping 2 collapses 2 and expands
				// nothing. Tapping 5 instead collapses 2, expands 5 and sets lastClickedPosition
				// to 5.
				Boolean shouldExpand = !(menu_list.isGroupExpanded(groupPosition));
				if (menu_list.isGroupExpanded(lastClickedPosition)) {
					menu_list.collapseGroupWithAnimation(lastClickedPosition);
				}
				menu_list.setSelection(groupPosition);
				// A group without subcategories has nothing to expand. Returning true consumes the
				// click, and lastClickedPosition keeps pointing at the previous group, which was
				// already collapsed above.
				if (categoryAdapter.CategoryList.get(groupPosition).SubCategoryList.size() == 0) {
					return true;
				} else {			
					if (shouldExpand) {
						menu_list.expandGroupWithAnimation(groupPosition);
					}
					lastClickedPosition = groupPosition;
					menu_list.setSelection(groupPosition);
					// True in both branches, so the list's own expand and collapse never run; only
					// the animated calls above change the state.
					return true;
				}
			}
		});
		
		menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group_idx, int child_idx, long l) {
		   		// Passes the server ids and labels of both the group and the subcategory.
		   		// CLEAR_TOP closes any activities above an existing CaseListActivity in the task.
		   		Intent intent = new Intent(SideCategoryMenuActivity.this, CaseListActivity.class);
		   		intent.putExtra("group_idx", categoryAdapter.getGroup(group_idx).idx);
		   		intent.putExtra("group_info", categoryAdapter.getGroup(group_idx).info);
		   		intent.putExtra("child_idx", categoryAdapter.getGroup(group_idx).SubCategoryList.get(child_idx).idx);
		   		intent.putExtra("child_info", categoryAdapter.getGroup(group_idx).SubCategoryList.get(child_idx).info);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
                return false;
			}
		});
		
		// The network call runs off the main thread. Its result reaches the adapter only through
		// handle.
		Thread thread = new Thread() {
			public void run() {
				
				try {
					HttpPost request = new HttpPost(Global.URL + "categoryList.php");
					HttpClient client = new DefaultHttpClient();
					
					Vector<NameValuePair> vps = new Vector<NameValuePair>();
					// The list of pairs is empty, so the request carries no form parameters.
					request.setEntity(new UrlEncodedFormEntity(vps, HTTP.UTF_8));
					
					HttpResponse response = client.execute(request);
					HttpEntity resEntity = response.getEntity();
					
					// With no response body no message is sent, and an IOException is only
					// printed. In both cases the list stays empty.
					if (resEntity != null) {
						Message message = Message.obtain();
						message.what = 1;
						message.obj = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
						
						handle.sendMessage(message);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Groups live in CategoryList, and each group's SubCategoryList supplies its children, so
	 * group and child positions index straight into these lists.
	 */
	public class CategoryAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		private ViewHolder viewHolder = null;
		
		private LayoutInflater inflater = null;
		Context context;
		public ArrayList<CategoryClass> CategoryList = new ArrayList<CategoryClass>();
		
		/**
		 * textViewResourceId is not stored; rows are inflated from category_item and
		 * sub_category_item.
		 */
		public CategoryAdapter(Context c, int textViewResourceId) {
			context = c;
			inflater = LayoutInflater.from(c);
		}
		
		public void add(CategoryClass object) {
			CategoryList.add(object);
		}
		
		@Override
		public int getGroupCount() {
			return CategoryList.size();
		}
		
		public void reset() {
			CategoryList.clear();
		}
		
		@Override
		public CategoryClass getGroup(int position) {
			return CategoryList.get(position);
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView info;
			
			CategoryClass c = CategoryList.get(groupPosition);
			
			// A new row is inflated on every call, and convertView is not reused.
			convertView = inflater.inflate(R.layout.category_item, parent, false);
			info = (TextView) convertView.findViewById(R.id.info);
			info.setText(c.info);
			
			return convertView;
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public SubCategoryClass getChild(int groupPosition, int childPosition) {
			return CategoryList.get(groupPosition).SubCategoryList.get(childPosition);
		}
		
		@Override
	    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// viewHolder is refilled for each row and read only inside this call.
			viewHolder = new ViewHolder();

			convertView = inflater.inflate(R.layout.sub_category_item, null);

			viewHolder.info = (TextView)convertView.findViewById(R.id.info);
			viewHolder.info.setText(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info);

			return convertView;
		}
		
		@Override
		public int getRealChildrenCount(int groupPosition) {
			return CategoryList.get(groupPosition).SubCategoryList.size();
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }

		class ViewHolder {
			public TextView info;
		}
	}
	
	public class CategoryClass {
		public int idx;
		public String info;
		
		ArrayList<SubCategoryClass> SubCategoryList = new ArrayList<SubCategoryClass>();
		
		public CategoryClass(int idx, String info, ArrayList<SubCategoryClass> SubCategoryList) {
			this.idx = idx;
			this.info = info;
			this.SubCategoryList = SubCategoryList;
		}
	}
	
	public class SubCategoryClass {
		public int idx;
		public String info;
		
		public SubCategoryClass(int idx, String info) {
			this.idx = idx;
			this.info = info;
		}
	}
	
	/**
	 * Built by the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's Looper, and handleMessage runs there.
	 */
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				try {
	
					// Expects an object with "resultList", an array of groups that each carry sid,
					// name and a "cartB" array of children with sid and name.
					JSONObject json = new JSONObject((String) msg.obj);
					JSONArray resultList = json.getJSONArray("resultList");
					
					for (int i = 0; i < resultList.length(); i++) {
						JSONArray subList = resultList.getJSONObject(i).getJSONArray("cartB");
						ArrayList<SubCategoryClass> subCategoryList = new ArrayList<SubCategoryClass>();

						for (int j = 0; j < subList.length(); j++) {
							// A malformed child is printed and skipped, and the rest of its group
							// still loads.
							try {
								subCategoryList.add(new SubCategoryClass(subList.getJSONObject(j).getInt("sid"), subList.getJSONObject(j).getString("name")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Groups are appended without reset(). A JSONException in a group stops
						// the loop: groups added before it stay and are shown.
						categoryAdapter.add(new CategoryClass(resultList.getJSONObject(i).getInt("sid"), resultList.getJSONObject(i).getString("name"), subCategoryList));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				categoryAdapter.notifyDataSetChanged();
			}
		}
	};
}

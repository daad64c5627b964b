/*
 * Shows archived cases as an animated expandable list. A background thread posts an empty form to
 * the server's yearList.php and passes the reply string through the Handler to the UI thread.
 * There, each resultList entry becomes one group holding rows of up to four case numbers, counting
 * down from max to min. Tapping a case fills the shared Global.CaseList with that group's numbers
 * and opens OldCaseActivity with the chosen number and its index in that list. The adapter, header
 * views and row views all read one in-memory model, CategoryClass groups holding SubCategoryClass
 * rows, which stays empty until the network reply has been parsed.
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
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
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

public class Archive_Old_Activity extends Activity implements View.OnClickListener{

	AnimatedExpandableListView menu_list;
	CategoryAdapter categoryAdapter;
	SharedPreferences prefs;
	/**
	 * Group expanded by the last tap. It starts at 0, so the first tap checks group 0 even though
	 * nothing was clicked before.
	 */
	int lastClickedPosition;
	
	@Override
	public void finish() {
		super.finish();
		// Applies the slide_out_left animation to both the entering and the leaving screen
		// whenever this activity closes.
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_left);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.search:
			startActivity(new Intent(Archive_Old_Activity.this, SearchMenuActivity.class));
			overridePendingTransition(R.anim.anim_top, R.anim.slide_out_top);
			break;
		case R.id.side_menu:
			startActivity(new Intent(this, SideMenuActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Back does not pop this screen by default. It brings MainActivity forward with CLEAR_TOP
		// and returns true so the default back handling never runs.
		if(keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archive_old_case);
		getWindow().setWindowAnimations(0);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		
		categoryAdapter = new CategoryAdapter(Archive_Old_Activity.this, R.layout.category_item);
		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		
		menu_list.setAdapter(categoryAdapter);
		
		((LinearLayout)findViewById(R.id.side_menu)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.search)).setOnClickListener(this);
		
		menu_list.setOnGroupClickListener(new OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Log.d("hgkim", "groupPosition : " + groupPosition);
				// Computed before the previous group is collapsed. Tapping the open group
				// therefore yields false, which closes it without reopening it.
				Boolean isExpand = !menu_list.isGroupExpanded(groupPosition);
				
				if(menu_list.isGroupExpanded(lastClickedPosition)) {	
					menu_list.collapseGroupWithAnimation(lastClickedPosition);
				}
				
				// Scrolls the tapped header into view. It is called again after expanding so the
				// header stays in place once the children are inserted.
				menu_list.setSelection(groupPosition);
				
				// A group with no rows stops here. The earlier group is already collapsed, nothing
				// expands, and lastClickedPosition keeps its old value.
				if(categoryAdapter.CategoryList.get(groupPosition).SubCategoryList.size() == 0) return true;
				
				if(isExpand) {
					menu_list.expandGroupWithAnimation(groupPosition);
				}
				lastClickedPosition = groupPosition;
				menu_list.setSelection(groupPosition);
	
				// Returning true consumes the click, so the list's own instant expand and collapse
				// doesn't run on top of the animated calls.
				return true;
			}});
		
		menu_list.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				
				// Here CaseList gets only each row's first (highest) number. The per-slot
				// listeners in getRealChildView fill it with every number in the group instead.
				Global.CaseList.clear();
				
				for(int i=0;i<categoryAdapter.getGroup(groupPosition).SubCategoryList.size();i++) {
					Global.CaseList.add(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(i).info);
				}
				
				Intent intent = new Intent(Archive_Old_Activity.this, OldCaseActivity.class);		
				intent.putExtra("group_info", categoryAdapter.getGroup(groupPosition).info);
				intent.putExtra("case_no", categoryAdapter.getGroup(groupPosition).SubCategoryList.get(childPosition).info);
				intent.putExtra("position", childPosition);
				intent.putExtra("archive", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				return false;
			}});
		
		// The request runs off the UI thread because client.execute blocks. If the entity is null
		// or an IOException occurs, no message is sent and the list stays empty.
		new Thread() {
			public void run() {
				try {
					HttpPost post = new HttpPost(Global.URL+"yearList.php");
					HttpClient client = new DefaultHttpClient();
					Vector<NameValuePair> param = new Vector<NameValuePair>();
					
					post.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
					HttpResponse response = client.execute(post);
				
					HttpEntity entity = response.getEntity();
					
					if(entity != null) {
						Message msg = Message.obtain();
						msg.what = 1;
						// The whole body is read and decoded as UTF-8 here, so the Handler only
						// ever receives a String.
						msg.obj = new String(EntityUtils.toByteArray(entity),HTTP.UTF_8);
						
						handle.sendMessage(msg);
					}		
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Created while the activity is constructed, so it is bound to the main looper. All adapter
	 * changes in handleMessage therefore happen on the UI thread.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
					
			switch(msg.what) {
			case 1: 
				
				try {
					Log.d("hgkim", msg.obj+"");
					JSONObject result = new JSONObject((String)msg.obj);
					
					JSONArray resultList = result.getJSONArray("resultList");
					
					// Each entry must carry integer min, max and cnt plus a year string. A missing
					// key throws JSONException, which abandons the remaining entries, although
					// groups added before it stay in the adapter.
					for(int i=0;i<resultList.length();i++) {
						ArrayList<SubCategoryClass> mScList = new ArrayList<SubCategoryClass>();
						
						// one entry per row of four case numbers, counting down from max
						for(int j=resultList.getJSONObject(i).getInt("max");j>resultList.getJSONObject(i).getInt("min")-1;j-=4) {
							// When the countdown lands exactly on 1168 it is lowered by one. That
							// row and every later row in the same year then start one number
							// lower.
							if(j == 1168) {
								j--;
							}
							// Each row stores the group's min as idx and its own top number as
							// info. For example, min 1 and max 10 give rows with info 10, 6 and 2,
							// because the loop runs while j >= min.
							mScList.add(new SubCategoryClass(resultList.getJSONObject(i).getInt("min"), j+""));
						}
						
						// The server's cnt becomes the group's idx. min and max are kept as
						// strings because they are only used in the header label.
						categoryAdapter.add(new CategoryClass(resultList.getJSONObject(i).getInt("cnt"),
								resultList.getJSONObject(i).getString("year"), 
								resultList.getJSONObject(i).getString("min"), 
								resultList.getJSONObject(i).getString("max"), 
								mScList));
					}

					// Without this call the list would not redraw after the groups are added.
					categoryAdapter.notifyDataSetChanged();		
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				break;
				
			}
		}
	};
	
	/**
	 * Adapts the CategoryList model to the animated list. Groups are the entries from the server,
	 * and each child is one row of four case slots.
	 */
	public class CategoryAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
		Context context;
		private LayoutInflater inflater = null;
	    public ArrayList<CategoryClass> CategoryList = new ArrayList<CategoryClass>();	  
	    
	    public CategoryAdapter(Context context, int textCategoryViewResourceId) {
	    	this.context = context;
	        inflater = LayoutInflater.from(this.context);
	    }
	    
	    public void add(CategoryClass item) {
	    	CategoryList.add(item);
	    }
	    
	    public CategoryClass getGroup(int groupPosition) {
	    	return CategoryList.get(groupPosition);
	    }

	    public int getGroupCount() {
	    	return CategoryList.size();
	    }

	    public long getGroupId(int groupPosition) {
	    	return groupPosition;
	    }

	    public void reset() {
	    	CategoryList.clear();
	    }
	    
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

	    	CategoryClass item = CategoryList.get(groupPosition);
	        // Inflates a fresh view on every call and ignores convertView. The header reads as
	        // info followed by " (No.min ~ max)", e.g. "(No.1 ~ 10)".
	        convertView = inflater.inflate(R.layout.category_item, parent, false);
	        ((TextView) convertView.findViewById(R.id.info)).setText(item.info + " (No." + item.min + " ~ " + item.max + ")");
	        return convertView;
	    }
	    
	    public SubCategoryClass getChild(int groupPosition, int childPosition) {
	    	return CategoryList.get(groupPosition).SubCategoryList.get(childPosition);
	    }

	    public long getChildId(int groupPosition, int childPosition) {
	    	return childPosition;
	    }
	    
	    @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
	    
	    @Override
		public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
	    	// Lays out one row. Slot k (0–3) shows info−k, and slot k≥1 is filled only while idx <
	    	// info−(k−1), i.e. while info−k is still at least min. Row info 2 with min 1 shows 2
	    	// and 1 and hides slots 3 and 4.
	    	convertView = inflater.inflate(R.layout.case_year_item, null);
	    	
	        ((TextView)convertView.findViewById(R.id.case_no1)).setText(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info);
	        
	        LinearLayout case1 = (LinearLayout) convertView.findViewById(R.id.case1);
	        case1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Global.CaseList.clear();
					
					// Rebuilds CaseList from the group's first row (the max) down to min, so
					// number n sits at index max−n. With max 10 and rows 10, 6, 2, the third row's
					// first slot has position 2*4 = 8, and CaseList[8] is "2".
					for(int i=Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).info);i>=categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).idx;i--) {
						Global.CaseList.add(i+"");
					}
					
					Intent intent = new Intent(Archive_Old_Activity.this, OldCaseActivity.class);
					intent.putExtra("group_info", categoryAdapter.getGroup(groupPosition).info);
					intent.putExtra("case_no", categoryAdapter.getGroup(groupPosition).SubCategoryList.get(childPosition).info+"");
					// The index is derived as row×4 plus slot offset, which matches the CaseList
					// built above as long as rows step by exactly four.
					intent.putExtra("position", childPosition*4);
					intent.putExtra("archive", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});	
	        
	        LinearLayout case2 = (LinearLayout) convertView.findViewById(R.id.case2);
	        LinearLayout case3 = (LinearLayout) convertView.findViewById(R.id.case3);
	        LinearLayout case4 = (LinearLayout) convertView.findViewById(R.id.case4);
	        
	        Log.d("idxxx1=", CategoryList.get(groupPosition).SubCategoryList.get(childPosition).idx+ "_");
	        Log.d("child=", Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)+ "_");
	        // Slot 2 holds info−1, so it is shown only if that number is still at least min.
	        if(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).idx < 
					Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)) {
	        	
	        	((TextView)convertView.findViewById(R.id.case_no2)).setText((Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-1)+"");
	        
		        case2.setOnClickListener(new View.OnClickListener() {
					
					@Override			
					public void onClick(View v) {
						Global.CaseList.clear();
						
						for(int i=Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).info);i>=categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).idx;i--) {
							Global.CaseList.add(i+"");
						}
									
						Intent intent = new Intent(Archive_Old_Activity.this, OldCaseActivity.class);
						intent.putExtra("group_info", categoryAdapter.getGroup(groupPosition).info);
						intent.putExtra("case_no", Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(childPosition).info)-1+"");
						intent.putExtra("position", childPosition*4+1);
						intent.putExtra("archive", true);
						Log.d("hgkim", Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(childPosition).info)-1+"");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
	        } else {
	        	// INVISIBLE rather than GONE keeps the slot's space, so the remaining slots stay
	        	// in their columns. The hidden slot also gets no click listener.
	        	case2.setVisibility(View.INVISIBLE);
	        }
	        
	        Log.d("idxxx1=", CategoryList.get(groupPosition).SubCategoryList.get(childPosition).idx+ "_");
	        Log.d("child=", Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-1+ "_");
	        if(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).idx < 
					Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-1) {
		        
		        ((TextView)convertView.findViewById(R.id.case_no3)).setText((Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-2)+"");
		        
		        case3.setOnClickListener(new View.OnClickListener() {
					
					@Override			
					public void onClick(View v) {
						Global.CaseList.clear();
						
						for(int i=Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).info);i>=categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).idx;i--) {
							Global.CaseList.add(i+"");
						}
									
						Intent intent = new Intent(Archive_Old_Activity.this, OldCaseActivity.class);
						intent.putExtra("group_info", categoryAdapter.getGroup(groupPosition).info);
						intent.putExtra("case_no", Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(childPosition).info)-2+"");
						intent.putExtra("position", childPosition*4+2);
						intent.putExtra("archive", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
	        } else {
	        	case3.setVisibility(View.INVISIBLE);
	        }
	        
	        Log.d("idxxx1=", CategoryList.get(groupPosition).SubCategoryList.get(childPosition).idx+ "_");
	        Log.d("child=", Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-2+ "_");
	        if(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).idx < 
					Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-2) {
	        	
		        ((TextView)convertView.findViewById(R.id.case_no4)).setText((Integer.parseInt(CategoryList.get(groupPosition).SubCategoryList.get(childPosition).info)-3)+"");
		        
		        case4.setOnClickListener(new View.OnClickListener() {
					
					@Override			
					public void onClick(View v) {
						Global.CaseList.clear();
						
						for(int i=Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).info);i>=categoryAdapter.getGroup(groupPosition).SubCategoryList.get(0).idx;i--) {
							Global.CaseList.add(i+"");
						}
									
						Intent intent = new Intent(Archive_Old_Activity.this, OldCaseActivity.class);
						intent.putExtra("group_info", categoryAdapter.getGroup(groupPosition).info);
						intent.putExtra("case_no", Integer.parseInt(categoryAdapter.getGroup(groupPosition).SubCategoryList.get(childPosition).info)-3+"");
						intent.putExtra("position", childPosition*4+3);
						intent.putExtra("archive", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
	        } else {
	        	case4.setVisibility(View.INVISIBLE);
	        }

	        // Adds 30 px of top padding to the first row of a group.
	        if(childPosition == 0) {
	        	((LinearLayout)convertView.findViewById(R.id.ll)).setPadding(0, 30, 0, 0);
	        }
	        
	        // Adds 30 px of bottom padding to the last row. In a one-row group this call replaces
	        // the top padding set just above, leaving only bottom padding.
	        if(childPosition == CategoryList.get(groupPosition).SubCategoryList.size()-1) {
	        	((LinearLayout)convertView.findViewById(R.id.ll)).setPadding(0, 0, 0, 30);
	        }

	        return convertView;
		}

		@Override
		public int getRealChildrenCount(int groupPosition) {
	        // Each child is a row, so the count is rows, not case numbers.
	        return CategoryList.get(groupPosition).SubCategoryList.size();
		}

		 @Override
		public boolean hasStableIds() {
	        // Ids are plain positions from getGroupId and getChildId.
	        return true;
		}
	}
	
	/**
	 * One year group as parsed from a resultList entry. idx holds the server's cnt, and min and
	 * max are kept as strings for the header label.
	 */
	public class CategoryClass {
		public int idx;
		public String info; // 연도
		public String min;
		public String max;
		/**
		 * Rows of this group in descending order. The constructor replaces this list with the one
		 * built in handleMessage.
		 */
		ArrayList<SubCategoryClass> SubCategoryList = new ArrayList<SubCategoryClass>();
		
		public CategoryClass(int idx, String info, String min, String max, ArrayList<SubCategoryClass> SubCategoryList) {
			this.idx = idx;
			this.info = info;
			this.min = min;
			this.max = max;
			this.SubCategoryList = SubCategoryList;
		}
	}
	
	/**
	 * One row of up to four case numbers. idx is the group's minimum, used to decide which slots
	 * are shown, and info is the row's top number as a decimal string parsed with
	 * Integer.parseInt.
	 */
	public class SubCategoryClass {
		public int idx;
		public String info;
		public SubCategoryClass(int idx, String info) {
			this.idx = idx;
			this.info = info;
		}
	}
}

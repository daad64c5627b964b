/*
 * Runs a search screen for cases and images. On creation it starts two background HTTP posts, one
 * for the category list and one for keyword suggestions. Each posts its response text to handle,
 * which fills the category spinner and the shared autocomplete adapter on the main thread. The
 * search button or the keyboard's done action posts the selected category sid, three keywords and
 * the and/or mode, and the what 2 reply rebuilds both result lists. The request threads read
 * categorySid and gubun, which the spinner and radio clicks set. Tapping a result row copies the
 * whole list into Global lists before opening a detail screen at that position.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.module.Global;
import com.veltanor.module.StringFilter;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, spinner selection and editor action listeners itself, so onCreate and
 * handle register the activity directly on each widget.
 */
public class SearchMenuActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener{
	Spinner category;
	/**
	 * Filled from categoryList by onItemSelected and sent as the "category" form field of every
	 * search.
	 */
	String categorySid;
	ArrayList<String> categoryList;
	ArrayList<String> categoryNames;
	LinearLayout search;
	ArrayAdapter<String> adapter;
	SharedPreferences prefs;
	AutoCompleteTextView keyword1, keyword2, keyword3;
	LinearLayout back;
	LinearLayout linear1;
	ScrollView search2;
	CaseAdapter caseAdapter;
	ListView list;
	ImageAdapter imageAdapter;
	ListView list2;
	ImageView up_down, close1, close2, close3;
	ImageView and1, or1;
	TextView or2, and2;
	/**
	 * Holds "and" or "or" and is sent as the "gubun" form field; only onClick changes it, and the
	 * default matches the and-option shown first.
	 */
	String gubun = "and";
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		// The radio images and their text labels share a case, so tapping a label acts like
		// tapping its radio; only the images and1 and or1 change their drawable.
		switch (v.getId()) {
		case R.id.back:
			finish(); break;
		case R.id.and1:
		case R.id.and2:
			and1.setImageResource(R.drawable.btn_radio_check);
			or1.setImageResource(R.drawable.btn_radio);
			gubun="and";
			break;
		case R.id.or1:
		case R.id.or2:
			or1.setImageResource(R.drawable.btn_radio_check);
			and1.setImageResource(R.drawable.btn_radio);
			gubun="or";
			break;
		case R.id.search:
			// Only keyword1 is required; keyword2 and keyword3 are sent even when empty.
			if (keyword1.getText().length() > 0) {
				// Hides the soft keyboard before the request so the results area is not covered.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword1.getWindowToken(), 0);
				
				// The request runs off the main thread, and the reply reaches the UI only through
				// handle; on IOException nothing is posted and the lists keep their previous rows.
				new Thread() {
					@Override
					public void run() {
						try {
							String urlWeb = Global.URL + "weekly_case_search.php";
							HttpPost httpPost = new HttpPost(urlWeb);
							HttpClient httpClient = new DefaultHttpClient();
							Vector <NameValuePair> nameValues = new Vector<NameValuePair>();
							
							nameValues.add(new BasicNameValuePair("category", categorySid));
							nameValues.add(new BasicNameValuePair("search1", keyword1.getText().toString()));
							nameValues.add(new BasicNameValuePair("search2", keyword2.getText().toString()));
							nameValues.add(new BasicNameValuePair("search3", keyword3.getText().toString()));
							nameValues.add(new BasicNameValuePair("gubun", gubun));
							
							httpPost.setEntity(new UrlEncodedFormEntity(nameValues,HTTP.UTF_8));
							
							HttpResponse httpResponse = httpClient.execute(httpPost);
							HttpEntity httpEntity = httpResponse.getEntity();
							// With no entity no message is sent, so the screen does not change.
							if(httpEntity != null) {
								Message message = Message.obtain();
								message.what = 2;					
								// The whole body is read and decoded as UTF-8 before it is handed
								// to handle as a String.
								String respStr = new String(EntityUtils.toByteArray(httpEntity),HTTP.UTF_8);
								message.obj = respStr;
								handle.sendMessage(message);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else
				Toast.makeText(this, "Please enter your search keyword.", Toast.LENGTH_LONG).show();
			
			break;
		case R.id.updown:
			// Toggles linear1 between shown and gone and swaps the arrow icon to match.
			if (linear1.getVisibility() == View.GONE) {
				linear1.setVisibility(View.VISIBLE);
				up_down.setImageResource(R.drawable.btn_sclosed);
			}
			else {
				linear1.setVisibility(View.GONE);
				up_down.setImageResource(R.drawable.btn_sopen);
			}
			break;
		// Each close icon clears only its own keyword field.
		case R.id.close1:
			keyword1.setText(""); break;
		case R.id.close2:
			keyword2.setText(""); break;
		case R.id.close3:
			keyword3.setText(""); break;
		}
	}

	// what: 1 = category list, 2 = search results, 3 = keyword suggestions
	final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Every what 1 message builds fresh lists, so a repeated reply replaces the
				// spinner contents instead of appending.
				categoryList = new ArrayList<String>();
				categoryNames = new ArrayList<String>();
				
				// Position 0 pairs an empty sid with the label "ALL". Both lists grow together, so
				// a spinner position in categoryNames indexes the same entry in categoryList.
				categoryList.add("");
				categoryNames.add("ALL");
				
				JSONObject o;
				try {
					o = new JSONObject((String)msg.obj);
					
					JSONArray a = o.getJSONArray("resultList");
					
					// If an entry fails to parse, the loop stops, the entries added before it
					// stay, and the spinner is still built from them.
					for (int i = 0; i < a.length(); i++) {
						categoryList.add(a.getJSONObject(i).getString("sid"));
						categoryNames.add(a.getJSONObject(i).getString("name"));
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				@SuppressWarnings({ "rawtypes", "unchecked" })
				ArrayAdapter spinAdapter = new ArrayAdapter(SearchMenuActivity.this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
				category.setPrompt("구분");
				category.setAdapter(spinAdapter);
				category.setSelection(0);
				// The listener is attached only here, after categoryList is filled, so
				// onItemSelected never indexes an empty list.
				category.setOnItemSelectedListener(SearchMenuActivity.this);
			}
			else if (msg.what == 2) {
				try {
					Log.d("hgkim", "(String) msg.obj : "+msg.obj);
	        		// If the top-level parse fails, the clears below are skipped and the old rows
	        		// remain, though the list is still shown and notified.
	        		JSONObject result = new JSONObject((String) msg.obj);
	        		// Both adapters are emptied first so a new search replaces the old results
	        		// rather than adding to them.
	        		caseAdapter.delete();
	        		imageAdapter.delete();
	        		
	        		try {
		        		// The "case" and "image" arrays are parsed in separate try blocks, so a
		        		// missing or bad "case" array does not stop the image rows from loading.
		        		JSONArray cases = result.getJSONArray("case");
		        		for (int i = 0; i < cases.length(); i++) {
							caseAdapter.add(new CaseClass(cases.getJSONObject(i).getString("sid"), 
									cases.getJSONObject(i).getString("case_no"),
									cases.getJSONObject(i).getString("age"), 
									cases.getJSONObject(i).getString("sex"),
									cases.getJSONObject(i).getString("dates"), 
									cases.getJSONObject(i).getString("chief"),
									cases.getJSONObject(i).getString("deadline"),
									null, 
									cases.getJSONObject(i).getString("diagnosis"),
									cases.getJSONObject(i).getString("name"),
									cases.getJSONObject(i).getString("institution"),
									cases.getJSONObject(i).getString("hit"),
									cases.getJSONObject(i).getString("cartA"),
									cases.getJSONObject(i).getString("cartB")
									));
						}
	        		} catch (JSONException e) {
	        			e.printStackTrace();
	        		}
					try {
						JSONArray images = result.getJSONArray("image");
		        		for (int i = 0; i < images.length(); i++) {
							imageAdapter.add(new ImageClass(images.getJSONObject(i).getInt("sid"), 
									images.getJSONObject(i).getString("case_no"),
									images.getJSONObject(i).getString("title")));
		        		}
					} catch (JSONException e) {
						e.printStackTrace();
					}
	        		
				} catch (JSONException e) {
					e.printStackTrace();
				}
				search2.setVisibility(View.VISIBLE);
				caseAdapter.notifyDataSetChanged();
				imageAdapter.notifyDataSetChanged();
				
				// The toast appears only when both lists are empty after the reply.
				if (caseAdapter.getCount()==0 && imageAdapter.getCount()==0) {
					Toast.makeText(SearchMenuActivity.this, "No search results.", Toast.LENGTH_LONG).show();
				}
				
				// The list sits inside a ScrollView, so its height is set to the sum of all row
				// heights to show every row. With three 120 px rows and a 2 px divider the height
				// is 360 + 2 × 2 + 10 = 374. With no rows the divider term is negative, giving 0 −
				// 2 + 10 = 8.
				int totalHeight = 0;
			    for (int i = 0; i < caseAdapter.getCount(); i++) {
			        // Passing null makes getView inflate a fresh row, and measure(0, 0) uses
			        // unspecified specs so each row reports its natural height.
			        View listItem = caseAdapter.getView(i, null, list);
			        listItem.measure(0, 0);
			        totalHeight += listItem.getMeasuredHeight();
			    }

			    ViewGroup.LayoutParams params = list.getLayoutParams();
			    params.height = totalHeight+(list.getDividerHeight() * (list.getCount()-1)) + 10;
			    list.setLayoutParams(params);
			    list.requestLayout();
			    
			    
				// Same sizing for the image list, from the rows of imageAdapter.
				int totalHeight2 = 0;
			    for (int i = 0; i < imageAdapter.getCount(); i++) {
			        View listItem = imageAdapter.getView(i, null, list2);
			        listItem.measure(0, 0);
			        totalHeight2 += listItem.getMeasuredHeight();
			    }

			    ViewGroup.LayoutParams params2 = list2.getLayoutParams();
			    params2.height = totalHeight2+(list2.getDividerHeight() * (list2.getCount()-1)) + 10;
			    list2.setLayoutParams(params2);
			    list2.requestLayout();
			}
			else if (msg.what == 3) {
				try {
					// The adapter is shared by all three keyword fields, so clearing and refilling
					// it changes the suggestions in each of them.
					adapter.clear();
					
					JSONObject o = new JSONObject((String) msg.obj);
					
					JSONArray a = o.getJSONArray("resultList");
					
					for (int i = 0; i < a.length(); i++) {
						adapter.add(a.getJSONObject(i).getString("keyword"));
					}
					
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_menu);
		// Setting the animation resource to 0 opens and closes this window without an animation
		// style.
		getWindow().setWindowAnimations(0);
		
		// One adapter serves all three keyword fields and stays empty until the what 3 reply fills
		// it.
		adapter = new ArrayAdapter<String>(this, R.layout.search_item);
		
		keyword1 = (AutoCompleteTextView) findViewById(R.id.keyword1);
		keyword2 = (AutoCompleteTextView) findViewById(R.id.keyword2);
		keyword3 = (AutoCompleteTextView) findViewById(R.id.keyword3);
		keyword1.setOnEditorActionListener(this);
		keyword2.setOnEditorActionListener(this);
		keyword3.setOnEditorActionListener(this);
		keyword1.setAdapter(adapter);
		keyword2.setAdapter(adapter);
		keyword3.setAdapter(adapter);
		
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		up_down = (ImageView) findViewById(R.id.updown);
		up_down.setOnClickListener(this);
		close1 = (ImageView) findViewById(R.id.close1);
		close1.setOnClickListener(this);
		close2 = (ImageView) findViewById(R.id.close2);
		close2.setOnClickListener(this);
		close3 = (ImageView) findViewById(R.id.close3);
		close3.setOnClickListener(this);
		
		// The same single-element filter array, holding StringFilter's allowAlphanumeric2, is set
		// on all three keyword fields.
		InputFilter[] filterArray=new InputFilter[1];
		filterArray[0] = new StringFilter(this).allowAlphanumeric2;
		keyword1.setFilters(filterArray);
		keyword2.setFilters(filterArray);
		keyword3.setFilters(filterArray);
		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		search = (LinearLayout) findViewById(R.id.search);
		search.setOnClickListener(this);
		search2 = (ScrollView) findViewById(R.id.search2);
		
		category = (Spinner) findViewById(R.id.category);
		list = (ListView) findViewById(R.id.list);

		and1 = (ImageView) findViewById(R.id.and1);
		or1 = (ImageView) findViewById(R.id.or1);
		
		or2 = (TextView) findViewById(R.id.or2);
		and2 = (TextView) findViewById(R.id.and2);
		
		and1.setOnClickListener(this);
		and2.setOnClickListener(this);
		or1.setOnClickListener(this);
		or2.setOnClickListener(this);
		
		// Both result adapters keep rows in their own lists and are filled through their add and
		// delete methods by handle.
		caseAdapter = new CaseAdapter(this, R.layout.case_item);
		list.setAdapter(caseAdapter);
		
		list2 = (ListView) findViewById(R.id.list2);
		
		imageAdapter = new ImageAdapter(this, R.layout.sub_conference_item);
		list2.setAdapter(imageAdapter);

		
		// The category and keyword requests run at the same time in any order; each tags its reply
		// with its own what code, so arrival order does not matter.
		new Thread() {
			@Override
			public void run() {
				try {
					String urlWeb = Global.URL + "categoryList.php";
					HttpPost httpPost = new HttpPost(urlWeb);
					HttpClient httpClient = new DefaultHttpClient();
					// No parameters are added, so the post carries an empty form body.
					Vector <NameValuePair> nameValues = new Vector<NameValuePair>();

					
					httpPost.setEntity(new UrlEncodedFormEntity(nameValues,HTTP.UTF_8));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					if(httpEntity != null) {
						Message message = Message.obtain();
						message.what = 1;					
						String respStr = new String(EntityUtils.toByteArray(httpEntity),HTTP.UTF_8);
						message.obj = respStr;
						handle.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
		new Thread() {
			@Override
			public void run() {
				try {
					String urlWeb = Global.URL + "keyword.php";
					HttpPost httpPost = new HttpPost(urlWeb);
					HttpClient httpClient = new DefaultHttpClient();
					// Also an empty form body; the reply is tagged what 3 for the suggestion list.
					Vector <NameValuePair> nameValues = new Vector<NameValuePair>();

					
					httpPost.setEntity(new UrlEncodedFormEntity(nameValues,HTTP.UTF_8));
					
					HttpResponse httpResponse = httpClient.execute(httpPost);
					HttpEntity httpEntity = httpResponse.getEntity();
					if(httpEntity != null) {
						Message message = Message.obtain();
						message.what = 3;					
						String respStr = new String(EntityUtils.toByteArray(httpEntity),HTTP.UTF_8);
						message.obj = respStr;
						handle.sendMessage(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the selected spinner label back to its sid. categorySid stays null until the first
		// selection arrives.
		categorySid = categoryList.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) { }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (keyword1.getText().length() > 0) {
				new Thread() {
					@Override
					public void run() {
						try {
							String urlWeb = Global.URL + "weekly_case_search.php";
							HttpPost httpPost = new HttpPost(urlWeb);
							HttpClient httpClient = new DefaultHttpClient();
							Vector <NameValuePair> nameValues = new Vector<NameValuePair>();
							
							nameValues.add(new BasicNameValuePair("category", categorySid));
							nameValues.add(new BasicNameValuePair("search1", keyword1.getText().toString()));
							nameValues.add(new BasicNameValuePair("search2", keyword2.getText().toString()));
							nameValues.add(new BasicNameValuePair("search3", keyword3.getText().toString()));
							nameValues.add(new BasicNameValuePair("gubun", gubun));
							
							httpPost.setEntity(new UrlEncodedFormEntity(nameValues,HTTP.UTF_8));
							
							HttpResponse httpResponse = httpClient.execute(httpPost);
							HttpEntity httpEntity = httpResponse.getEntity();
							if(httpEntity != null) {
								Message message = Message.obtain();
								message.what = 2;					
								String respStr = new String(EntityUtils.toByteArray(httpEntity),HTTP.UTF_8);
								message.obj = respStr;
								handle.sendMessage(message);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else
				Toast.makeText(this, "Please enter your search keyword.", Toast.LENGTH_LONG).show();
		}
		return true;
	}
	
	@SuppressWarnings("rawtypes")
	public class CaseAdapter extends ArrayAdapter {
		Context context;		
		ArrayList<CaseClass> caseList;

		public CaseAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			caseList = new ArrayList<CaseClass>();
		}
		
		public void delete() {
			caseList.clear();
		}

		public void add(CaseClass cc) {
			caseList.add(cc);
		}
		
		@Override
		public int getCount() {
			return caseList.size();
		}

		@Override
		public CaseClass getItem(int i) {
			return caseList.get(i);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view v is ignored.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.case_item, parent, false);
			
			TextView diagnosis = (TextView) rowView.findViewById(R.id.diagnosis);
			diagnosis.setText(caseList.get(position).diagnosis);
			
			TextView case_no = (TextView) rowView.findViewById(R.id.case_no);
			case_no.setText("Case No. "+caseList.get(position).case_no);
			
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies every row's case_no, in list order, into Global.CaseList so the
					// position extra indexes that list. Tapping the third row sends position 2,
					// and Global.CaseList.get(2) holds that row's case_no.
					Global.CaseList.clear();
					for (int i = 0; i < caseList.size(); i++) {
						Global.CaseList.add(caseList.get(i).case_no);
					}
					
					Intent intent = new Intent(SearchMenuActivity.this, OldCaseActivity.class);
					intent.putExtra("case_no", caseList.get(position).case_no);
					// The cartA value of the tapped case is sent as "group_info".
					intent.putExtra("group_info", caseList.get(position).cartA);
					intent.putExtra("position", position);
					// FLAG_ACTIVITY_CLEAR_TOP means that if OldCaseActivity is already in the
					// task, the activities above it are cleared instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			return rowView;
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	public class ImageAdapter extends ArrayAdapter {
		Context context;		
		ArrayList<ImageClass> imageList;

		public ImageAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			imageList = new ArrayList<ImageClass>();
		}
		
		public void delete() {
			imageList.clear();
		}

		public void add(ImageClass ic) {
			imageList.add(ic);
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public ImageClass getItem(int i) {
			return imageList.get(i);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.conference2_item, parent, false);
			
			TextView info = (TextView) rowView.findViewById(R.id.info);
			info.setText(imageList.get(position).info);
			
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Global.CaseList and Global.SidList are refilled together, so index i in both
					// refers to the same image row and matches the position extra.
					Global.CaseList.clear();
					Global.SidList.clear();
					
					for (int i = 0; i < imageList.size(); i++) {
						Global.CaseList.add(imageList.get(i).case_no+"");
						Global.SidList.add(imageList.get(i).idx);
					}
					
					Intent intent = new Intent(SearchMenuActivity.this, ImageConferenceViewActivity.class);
					// The row's title, stored in info, is sent as "group_info", and its numeric
					// sid is sent as "sid".
					intent.putExtra("group_info", imageList.get(position).info);
					intent.putExtra("sid", imageList.get(position).idx);
					intent.putExtra("position", position);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			return rowView;
		}
	}
	
	/**
	 * Holds one image result built from an entry of the "image" array: idx from the integer "sid",
	 * plus case_no and the "title" text kept in info.
	 */
	public class ImageClass {
		public String info;
		public int idx;
		public String case_no;
		
		/**
		 * The parameter order is idx, case_no, info, which callers must follow because case_no and
		 * info are both Strings.
		 */
		public ImageClass(int idx, String case_no, String info) {
			this.idx = idx;
			this.info = info;
			this.case_no = case_no;
		}
	}
}

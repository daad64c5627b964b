/*
 * Side navigation menu with a fixed list of eight sections plus buttons for home, login, settings,
 * sign-out and three further menu entries. The signed-in state is the "id" string in shared
 * preferences, and an empty value means signed out. onResume reads that value to choose between
 * layout1 and layout2 and to pick the rock icon. A rock click while signed in clears the value and
 * updates the views in place. List taps map positions to activities by the order in which items
 * are added in onCreate.
 */
package com.veltanor.wcc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.module.Global;

import java.util.ArrayList;

public class SideMenuActivity extends Activity implements View.OnClickListener {
	ListView list;
	SideMenuAdapter sidemenuadapter;
	SharedPreferences prefs;

	LinearLayout layout1, layout2;
	LinearLayout set;
	LinearLayout menu1, menu2, menu3;
	LinearLayout rock;
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_out_left, R.anim.slide_out_left);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.login:
			Intent intent1 = new Intent(this, LoginActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;

		case R.id.set:
			Intent intent2 = new Intent(this, SettingActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			break;
		// When signed out, this opens login. When signed in, it clears "id" and switches the views
		// to the signed-out state directly, because onResume does not run again while this screen
		// stays in front.
		case R.id.rock:
			if (prefs.getString("id", "").equals("")) {
				Intent intent3 = new Intent(this, LoginActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent3);
			} else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("id", "");
				// commit writes synchronously, so the cleared id is already stored when other
				// screens read it.
				editor.commit();

				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				
				rock.setBackgroundResource(R.drawable.ic_login);
			}
			break;
		case R.id.back:
			finish();
			break;
		// The highlight color marks the tapped entry until onResume clears it on return. Unlike
		// menu3, no CLEAR_TOP is set here, so activities above an existing target are not closed.
		case R.id.menu1:
			menu1.setBackgroundColor(Color.parseColor("#C55743"));
			Intent i = new Intent(this, InformationActivity.class);
			startActivity(i);
			break;
		case R.id.menu2:
			menu2.setBackgroundColor(Color.parseColor("#C55743"));
			Intent i2 = new Intent(this, AnswersListActivity.class);
			startActivity(i2);
			break;
		case R.id.menu3:
			menu3.setBackgroundColor(Color.parseColor("#C55743"));
			Intent i3 = new Intent(this, FavorListActivity.class);
			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_side_menu);
		getWindow().setWindowAnimations(0);
		
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		
		TextView home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(this);
		TextView login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(this);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);

		menu1 = (LinearLayout) findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (LinearLayout) findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		set = (LinearLayout) findViewById(R.id.set);
		set.setOnClickListener(this);
		menu3 = (LinearLayout) findViewById(R.id.menu3);
		menu3.setOnClickListener(this);
		
		back.setOnClickListener(this);
		rock = (LinearLayout) findViewById(R.id.rock);
		rock.setOnClickListener(this);
		
		list = (ListView) findViewById(R.id.list);

		sidemenuadapter = new SideMenuAdapter(this, R.layout.side_menu_item);
		list.setAdapter(sidemenuadapter);
		
		// The order of these adds fixes the positions used by the item click switch below.
		// Reordering the labels needs the same change in that switch.
		sidemenuadapter.add(new SideMenuClass("New Cases"));
		sidemenuadapter.add(new SideMenuClass("COVID-19 Cases"));
		sidemenuadapter.add(new SideMenuClass("Cases by Disease Category"));
		sidemenuadapter.add(new SideMenuClass("Archive of Old Cases"));
		sidemenuadapter.add(new SideMenuClass("Imaging Conference Cases"));
		sidemenuadapter.add(new SideMenuClass("Winners of Weekly Chest Cases"));
		sidemenuadapter.add(new SideMenuClass("Information"));
		sidemenuadapter.add(new SideMenuClass("Annual Ranking"));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					// Opens only when Global.newCaseList has entries; otherwise the tap does
					// nothing.
					if (Global.newCaseList.size() != 0) {
						Intent intent = new Intent(SideMenuActivity.this, NewCaseActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("new", true);
						startActivity(intent);
					}
					break;
				case 1:
					// Uses the same newCaseList check as position 0.
					if (Global.newCaseList.size() != 0) {
						Intent intent = new Intent(SideMenuActivity.this, CovidListActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("new", true);
						startActivity(intent);
					}
					break;
				case 2:
					Intent intent = new Intent(SideMenuActivity.this, SideCategoryMenuActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case 3:
					Intent intent2 = new Intent(SideMenuActivity.this, Archive_Old_Activity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent2);
					break;
				case 4:
					Intent intent5 = new Intent(SideMenuActivity.this, ImageConferenceCasesActivity.class);
					intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent5);
					break;
				case 5:
					Intent intent6 = new Intent(SideMenuActivity.this, WebActivity.class);
					intent6.putExtra("url", "https://cases.example/weekly/mobile/html/winners/index.html");
					intent6.putExtra("title", "Winners of Weekly Chest Cases");
					intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent6);
					break;
				case 6:
					Intent intent7 = new Intent(SideMenuActivity.this, WebActivity.class);
					// Appends the device's ANDROID_ID as the id query parameter.
					intent7.putExtra("url", "https://cases.example/weekly/mobile/html/information/index.php?id=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
					intent7.putExtra("title", "Information");
					intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent7);
					break;
				case 7:
					Intent intent8 = new Intent(SideMenuActivity.this, RankingActivity.class);
					intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent8);
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// "#00ffffff" has alpha 0, so this makes the entries transparent again and undoes the
		// highlight set in onClick.
		menu1.setBackgroundColor(Color.parseColor("#00ffffff"));
		menu2.setBackgroundColor(Color.parseColor("#00ffffff"));
		menu3.setBackgroundColor(Color.parseColor("#00ffffff"));
		if (prefs.getString("id", "").equals("")) {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			rock.setBackgroundResource(R.drawable.ic_login);
		} else {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			
			rock.setBackgroundResource(R.drawable.ic_logout);
		}
		set.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Keeps its own sideList beside the ArrayAdapter's internal list. add writes to both, while
	 * getCount, getItem and getView read only sideList.
	 */
	public class SideMenuAdapter extends ArrayAdapter {
		Context context;
		ArrayList<SideMenuClass> sideList = new ArrayList<SideMenuClass>();

		public SideMenuAdapter(Context c, int textViewResourceId) {
			super(c, textViewResourceId);
			context = c;
		}

		public void add(SideMenuClass object) {
			sideList.add(object);
			super.add(object);
		}

		/**
		 * Clears only sideList; the items passed to super.add stay in the ArrayAdapter.
		 */
		public void reset() {
			sideList.clear();
		}

		@Override
		public int getCount() {
			return sideList.size();
		}

		@Override
		public SideMenuClass getItem(int position) {
			return sideList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView info;
			View row;

			SideMenuClass s = getItem(position);

			// Inflates a fresh row for each position and ignores convertView.
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.side_menu_item, parent, false);

			info = (TextView) row.findViewById(R.id.info);
			info.setText(s.name);

			return row;
		}
	}

	public class SideMenuClass {
		public String name;

		public SideMenuClass(String name) {
			this.name = name;
		}
	}
}

/*
 * Shows a tab strip over a pager that holds one CategorySubFragment per subcategory, built from
 * the JSON array in the "subarray" argument. setupPager parses that array, opens the page given by
 * "position", and takes tab titles from each element's name field. Each page's arguments are the
 * element's fields as strings plus the sort key. A result with code 333 stores adult
 * authorization, refreshes every page and schedules an alarm.
 */
package com.mirenia.tbroad.fragment.category;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.AlarmRecevier;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.PrefUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTabFragment extends ProgressFragment{
	
	PagerSlidingTabStrip tabStrip;
	ViewPager viewPager;
	CategorySubAdapter adapter;
	JSONArray categories = new JSONArray();
	JSONObject currentCategory;
	View rootView;
	
	Bundle arguments;
	String sortKey = DEFAULT_SORT;
	/**
	 * Overwritten in onCreateView by the "sort" argument, even when that argument is absent and
	 * gives null.
	 */
	static final String DEFAULT_SORT = "pop_day";
	int startPosition = 0;
	
	
	void setupPager(){
		try{
			// A missing or unparsable "subarray" leaves an empty array, so the pager has no tabs.
			categories = new JSONArray(getArguments().getString("subarray"));
		}catch(Exception e){
			categories = new JSONArray();
			CustomLog.e(e);
		}
		if(getArguments().containsKey("position")){
			startPosition = getArguments().getInt("position");
		}
		CustomLog.e(categories.toString());
		adapter = new CategorySubAdapter(getChildFragmentManager(),categories);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);		
		tabStrip.setViewPager(viewPager);
		// ViewPager does not accept a limit below 1: it logs a warning and keeps one page on each
		// side.
		viewPager.setOffscreenPageLimit(0);
		// Opens the tab given by the "position" argument, or the first tab when it is absent.
		viewPager.setCurrentItem(startPosition);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(rootView);
		setContentShown(true);
		setupPager();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("activiti Reslut !! CAll ??");
		if(requestCode == 333 && resultCode == Activity. RESULT_OK){
			new PrefUtil(getActivity()).setPrefDataBool("auth_adult_movie", true);
			// Because getItemPosition returns POSITION_NONE, this makes the pager remove and
			// re-instantiate every page, so the pages pick up the new auth flag.
			adapter.notifyDataSetChanged();
			scheduleAlarm(Integer.parseInt(new PrefUtil(getActivity()).getPrefDataString("auth_adult_time", "180"))*1000);
		}
	}
	
	private void scheduleAlarm(long pTime) {
		AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(getActivity(), AlarmRecevier.class);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// schedule alarm
		alarmMgr.set(AlarmManager.RTC,   System.currentTimeMillis() + pTime, alarmPendingIntent);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tab_category, null);	
		
		
		arguments = getArguments();
		sortKey = arguments.getString("sort");
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public class CategorySubAdapter extends FragmentPagerAdapter {
		
		/**
		 * setupPager passes categories here, so getCount and getPageTitle read the same array that
		 * getItem reads.
		 */
		private JSONArray subArray;
		public CategorySubAdapter(FragmentManager fm,JSONArray subArray) {
			super(fm);
			this.subArray = subArray;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			JSONObject subJson = new JSONObject();
			String name = "";
			try {
				subJson = subArray.getJSONObject(position);
				name = subJson.getString(TbroadDB.CATEGORY_name);
			} catch (Exception e) {
				;
			}
			// An element without a name field gets an empty title.
			return name;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment currentFragment = new CategorySubFragment();
			try {
				// currentCategory is overwritten on every call and ends up holding the element
				// most recently turned into a page.
				currentCategory = categories.getJSONObject(position);
				Iterator<String> iter = currentCategory.keys();
				Bundle bundle = new Bundle();
				while (iter.hasNext()) {
					String k = iter.next();
					String val = currentCategory.getString(k);
					bundle.putString(k, val);
				}
				// Added after the copied fields, so the tab's sort key replaces any "sort" field
				// in the element.
				bundle.putString("sort" , sortKey);
				currentFragment.setArguments(bundle);
			} catch (Exception e) {
				CustomLog.e(e);
			}

			return currentFragment;
		}

		@Override
		public int getCount() {
			return subArray.length();
		}
		
		 @Override
         public int getItemPosition(Object object) {
             // POSITION_NONE marks every page as changed, so notifyDataSetChanged tears down and
             // re-instantiates them all.
             return PagerAdapter.POSITION_NONE;
         }

	}


	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	

	
}

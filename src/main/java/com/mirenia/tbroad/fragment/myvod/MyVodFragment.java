/*
 * Shows a tabbed pager of VOD list pages, one sub-fragment per tab, with an extra adult tab unless
 * the "adult" preference is "N". The layout is inflated in onCreateView, then handed to the
 * progress container and wired to the pager in onActivityCreated. onLimitPwdCheck starts a
 * password-check screen with request code 200. A successful result marks adult access as
 * authorised, schedules a broadcast alarm, and rebuilds every page.
 */
package com.mirenia.tbroad.fragment.myvod;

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
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.mirenia.tbroad.ChannelActivity;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.AlarmRecevier;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.PrefUtil;

public class MyVodFragment extends ProgressFragment
{
	ViewPager pager;
	MyVodAdapter adapter;
	private PagerSlidingTabStrip tabStrip;
	View rootView;
	PrefUtil prefUtil;
	
	/**
	 * Builds one page per title, and the same title is also used as the page's content selector.
	 */
	public class MyVodAdapter extends FragmentPagerAdapter
	{
		private String[] titles;

		public MyVodAdapter(FragmentManager fm, String[] items)
		{
			super(fm);
			this.titles = items;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			// A new sub-fragment is created on each call, and its "type" argument is the tab title
			// string.
			MyVodSubFragment myVodSubFragment = new MyVodSubFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", titles[position]);
			myVodSubFragment.setArguments(bundle);
			return myVodSubFragment;
		}
		
		@Override
		public int getItemPosition(Object object)
		{
			// Returning POSITION_NONE makes notifyDataSetChanged discard and recreate every page,
			// so the pages reload after adult authentication.
			return POSITION_NONE;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent and kept for setContentView in onActivityCreated, which runs
		// setupPager and needs rootView already set.
		rootView = inflater.inflate(R.layout.fragment_myvod, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	void setupPager()
	{
		prefUtil = new PrefUtil(getActivity());
		String[] typeArr = null;
		// Any value other than "N", in any case, adds the adult tab at index 3 and moves the last
		// tab to index 4.
		if(prefUtil.getPrefDataString("adult", "N").equalsIgnoreCase("N"))
			typeArr = new String[]{ "평생소장", "일반VOD", "월정액", "찜목록"};
		else typeArr = new String[]{ "평생소장", "일반VOD", "월정액", "성인", "찜목록"};
		
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
	    adapter = new MyVodAdapter(getChildFragmentManager(), typeArr);
	    pager = (ViewPager) rootView.findViewById(R.id.pager);
	    pager.setAdapter(adapter);
	    // ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
	    pager.setOffscreenPageLimit(0);
	    tabStrip.setViewPager(pager);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		setContentView(rootView);
		setContentShown(true);
		setupPager();
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onLimitPwdCheck()
	{
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra("page", "PAGE_TYPE_LIMIT_PWD_CHECK");
		intent.putExtra("type", "myvod");
		// Request code 200 is the one onActivityResult checks for.
		startActivityForResult(intent, 200);
	}
	
	private void scheduleAlarm(long delay)
	{
		CustomLog.e("Alarm Time = > " + delay);
		
		Intent intent = new Intent(getActivity().getApplicationContext(), AlarmRecevier.class);
		// The fixed request code 0 and FLAG_UPDATE_CURRENT reuse one PendingIntent, so a new alarm
		// replaces any pending one.
		PendingIntent pendIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, pendIntent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("onActivityResult => " + requestCode);
		CustomLog.e("onActivityResult => " + resultCode);
		if(requestCode == 200 && resultCode == Activity.RESULT_OK)
		{
			prefUtil = new PrefUtil(getActivity());
			prefUtil.setPrefDataBool("auth_adult_movie", true);
			
			// The stored value is in seconds, so the default "180" gives 180000 ms. A non-numeric
			// value throws NumberFormatException.
			int time = Integer.parseInt(prefUtil.getPrefDataString("auth_adult_time", "180")) * 1000;
			scheduleAlarm(time);
			
			try
			{
				adapter.notifyDataSetChanged();
			}
			catch(Exception e)
			{
				CustomLog.e(e);
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The navigation title is reapplied on every resume, for either host activity type.
		if(getActivity() instanceof SubActivity)
		{
			SubActivity subActivity = (SubActivity) getActivity();
			subActivity.settingNaviView("마이 VOD");
		}
		else if (getActivity() instanceof ChannelActivity) {
			((ChannelActivity) getActivity()).settingNaviView("마이 VOD");
		}
	}
}

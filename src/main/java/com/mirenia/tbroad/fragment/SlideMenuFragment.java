/*
 * Builds the slide-out navigation menu. On activity creation it reads the push token preference to
 * decide the logged-in state, loads main categories from the local database for that state, then
 * inflates a user info header, three main items and two nested sub-lists into the layout. Category
 * and My Menu taps open SubActivity pages or DetailActivity login and check pages, and most of
 * them then close the drawer through showContent on the hosting MenuRootActivity. An adult
 * category tapped without prior adult auth is stored in pendingCategory and sent for a password
 * check. onActivityResult then records the auth, schedules an alarm to AlarmRecevier and opens the
 * stored category.
 */
package com.mirenia.tbroad.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.TbroadActivity;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.MenuRootActivity;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.AlarmRecevier;
import com.mirenia.utils.ConvertUtils;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideMenuFragment extends ProgressFragment
{
	private static final boolean DEBUG = false;
	
	View rootView;
	LayoutInflater inflater;
	PrefUtil prefUtil;
	/**
	 * Set true only in buildMenu when a push token is stored; category clicks use it to decide
	 * whether adult categories may be opened.
	 */
	Boolean loggedIn = false;
	
	
	/**
	 * Shared by every main item but acts only on the HOME tag. Inside TbroadActivity it calls
	 * showContent when the content view is shown; from any other activity it returns to
	 * TbroadActivity with CLEAR_TOP | SINGLE_TOP and finishes the current activity.
	 */
	View.OnClickListener homeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (((String)v.getTag()).equals("HOME"))
			{
				if (getActivity() instanceof TbroadActivity)
				{
					if (((TbroadActivity)getActivity()).viewActionsContentView.isShown())
					{
						((TbroadActivity)getActivity()).viewActionsContentView.showContent();
					}
				}
				else
				{
					Intent intent = new Intent(getActivity(), TbroadActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					getActivity().finish();
				}
			}
		}
	};
	
	/**
	 * This order fixes the order of main items in buildMenu, which attaches sub-lists after the
	 * CATEGORY and MYMENU entries by matching these keys.
	 */
	ArrayList<String> menuKeys = new ArrayList<String>();
	{
		menuKeys.add("HOME");
		menuKeys.add("CATEGORY");
		menuKeys.add("MYMENU");
	}
	
	JSONArray categories = new JSONArray();
	
	/**
	 * Positions matter: createSubItem picks each row's action by index 0, 1 or 2, not by title.
	 */
	ArrayList<String> subMenuTitles = new ArrayList<String>();
	{
		subMenuTitles.add("마이 VOD");
		subMenuTitles.add("마이페이지");
		subMenuTitles.add("설정");
	}
	
	/**
	 * Sets a one-shot RTC alarm time milliseconds from now that broadcasts to AlarmRecevier. With
	 * request code 0 and FLAG_UPDATE_CURRENT, a later call replaces the pending alarm rather than
	 * adding another. For example, the default auth_adult_time of 180 gives a 180000 ms delay.
	 */
	private void scheduleAlarm(long time)
	{
		// 알람 시간이 되었을때 AlarmReceiver.class로 이동하기 위한 인텐트 설정
		
		AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		
		Intent alramIntent = new Intent(getActivity(), AlarmRecevier.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alramIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// 알람 예약
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time, pendingIntent);
	}
	
	/**
	 * Inflates one row from categories[index] and shows the rating label when the adult field is
	 * y, ignoring case. On a JSON error it logs and still returns the inflated row, possibly
	 * without a click handler.
	 */
	View createCategoryItem(int index)
	{
		View subView = inflater.inflate(R.layout.view_menu_sub_item, null);
		try
		{
			final JSONObject category = categories.getJSONObject(index);
			TextView tvName = (TextView)subView.findViewById(R.id.lbl_sub_name);
			tvName.setText(category.getString(TbroadDB.CATEGORY_name));
			if (category.getString(TbroadDB.CATEGORY_adult).equalsIgnoreCase("y"))
			{
				subView.findViewById(R.id.lbl_sub_rating).setVisibility(View.VISIBLE);
				tvName.setCompoundDrawablePadding(ConvertUtils.dipToInt(2.0F, getActivity()));
			}
			else
			{
				subView.findViewById(R.id.lbl_sub_rating).setVisibility(View.GONE);
			}
			subView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Clicks act only while the drawer's actions panel is shown.
						if (((MenuRootActivity)getActivity()).viewActionsContentView.isActionsShown())
						{
							Boolean adult_movie = category.getString(TbroadDB.CATEGORY_adult).equalsIgnoreCase("y");
							// Logged-in or logged-out non-adult categories open directly. A
							// logged-in adult category needs auth_adult_movie set, otherwise it
							// goes through the password check. A logged-out adult category only
							// shows a login-required alert.
							if (loggedIn)
							{
								if (adult_movie)
								{
									if (prefUtil.getPrefDataBool("auth_adult_movie", false))
									{
										Intent intent = new Intent(getActivity(), SubActivity.class);
										intent.putExtra("page", "PAGE_TPYE_CATEGORY");
										Bundle bundle = new Bundle();
										
										// Copies every category field into the extras as a string,
										// skipping JSON nulls and the literal text null. page is
										// put after the loop, so a category field named page
										// cannot override it.
										Iterator<String> keys = category.keys();
										while (keys.hasNext())
										{
											String key = keys.next();
											if (!category.isNull(key) && !category.getString(key).equalsIgnoreCase("null"))
											{
												bundle.putString(key, category.getString(key));
											}
										}
										bundle.putString("page", "PAGE_TPYE_CATEGORY");
										intent.putExtras(bundle);
										startActivity(intent);
										((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
									}
									else
									{
										// Remembered so onActivityResult can open this category
										// once the password check returns with request code 200.
										pendingCategory = category;
										Intent intent = new Intent(getActivity(), DetailActivity.class);
										intent.putExtra("page", "PAGE_TYPE_LIMIT_PWD_CHECK");
										intent.putExtra("type", "category");
										SlideMenuFragment.this.startActivityForResult(intent, 200);
									}
								}
								else
								{
									Intent intent = new Intent(getActivity(), SubActivity.class);
									intent.putExtra("page", "PAGE_TPYE_CATEGORY");
									Bundle bundle = new Bundle();
									
									Iterator<String> keys = category.keys();
									while (keys.hasNext())
									{
										String key = keys.next();
										if (!category.isNull(key) && !category.getString(key).equalsIgnoreCase("null"))
										{
											bundle.putString(key, category.getString(key));
										}
									}
									bundle.putString("page", "PAGE_TPYE_CATEGORY");
									intent.putExtras(bundle);
									startActivity(intent);
									((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
								}
							}
							else // 비로그인
							{
								if (adult_movie)
								{
									AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
								}
								else
								{
									Intent intent = new Intent(getActivity(), SubActivity.class);
									intent.putExtra("page", "PAGE_TPYE_CATEGORY");
									Bundle bundle = new Bundle();
									
									Iterator<String> keys = category.keys();
									while (keys.hasNext())
									{
										String key = keys.next();
										if (!category.isNull(key) && !category.getString(key).equalsIgnoreCase("null"))
										{
											bundle.putString(key, category.getString(key));
										}
									}
									bundle.putString("page", "PAGE_TPYE_CATEGORY");
									intent.putExtras(bundle);
									startActivity(intent);
									((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			CustomLog.e(e);
		}
		
		return subView;
	}
	
	/**
	 * Builds a 1dp horizontal line. When full, it spans the whole width; otherwise a 40dp left
	 * inset is applied, as used between rows inside a sub-list.
	 */
	View createDivider(Boolean full)
	{
		View line = new ImageView(getActivity());
		ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dipToInt(1.0F, getActivity()));
		line.setBackgroundColor(getResources().getColor(R.color.view_menu_lien_color));
		
		if (!full) layoutParams.setMargins(ConvertUtils.dipToInt(40.0F, getActivity()), 0, 0, 0);
		
		line.setLayoutParams(layoutParams);
		
		return line;
	}
	
	/**
	 * Inflates a main row with an icon and label chosen by key; other keys keep the layout's
	 * default text. The key is stored as the tag that homeClickListener reads.
	 */
	View createMainItem(String key)
	{
		View item = inflater.inflate(R.layout.view_menu_main_item, null);
		final TextView lblMenu = (TextView)item.findViewById(R.id.lbl_menu_icon);
		item.setTag(key);
		if (key.equalsIgnoreCase("HOME"))
		{
			lblMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_home, 0, 0, 0);
			lblMenu.setText("Home");
		}
		else if (key.equalsIgnoreCase("CATEGORY"))
		{
			lblMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_category, 0, 0, 0);
			lblMenu.setText("Category");
		}
		else if (key.equalsIgnoreCase("MYMENU"))
		{
			lblMenu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_mymenu, 0, 0, 0);
			lblMenu.setText("My Menu");
		}
		item.setOnClickListener(homeClickListener);
		
		return item;
	}
	
	/**
	 * Index 0 and 1 require a stored push token and otherwise show a login alert whose button
	 * opens the login page. Index 2 opens settings with no login check and no drawer-state check.
	 */
	View createSubItem(int i)
	{
		View subView = inflater.inflate(R.layout.view_menu_sub_item, null);
		((TextView)subView.findViewById(R.id.lbl_sub_name)).setText(subMenuTitles.get(i));
		final int index = i;
		subView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (index == 0)
				{
					if (((MenuRootActivity)getActivity()).viewActionsContentView.isActionsShown())
					{
						if (prefUtil.getPrefDataString("push_token", null) != null)
						{
							Intent intent = new Intent(getActivity(), SubActivity.class);
							intent.putExtra("page", "PAGE_TYPE_MYVOD");
							startActivity(intent);
							((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
						}
						else
						{
							AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									
									Intent intent = new Intent(getActivity(), DetailActivity.class);
									intent.putExtra("page", "PAGE_TYPE_LOGIN");
									startActivity(intent);
									dialog.dismiss();
								}
							});
						}
					}
				}
				else if (index == 1)
				{
					if (((MenuRootActivity)getActivity()).viewActionsContentView.isActionsShown())
					{
						if (prefUtil.getPrefDataString("push_token", null) != null)
						{
							Intent intent = new Intent(getActivity(), SubActivity.class);
							intent.putExtra("page", "PAGE_TPYE_MYPAGE");
							startActivity(intent);
							((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
						}
						else

						{
							AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(getActivity(), DetailActivity.class);
									intent.putExtra("page", "PAGE_TYPE_LOGIN");
									startActivity(intent);
									dialog.dismiss();
								}
							});
						}
					}
				}
				else if (index == 2)
				{
					Intent intent = new Intent(getActivity(), SubActivity.class);
					intent.putExtra("page", "PAGE_TYPE_SETTING");
					startActivity(intent);
					((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
				}
			}
		});
		
		return subView;
	}
	
	/**
	 * Needs rootView and inflater from onCreateView and prefUtil from onActivityCreated. Each call
	 * appends to the container, so a second call would add a second copy of the menu.
	 */
	void buildMenu()
	{
		LinearLayout container = (LinearLayout)rootView.findViewById(R.id.view_menu);
		
		TbroadDB db = new TbroadDB(getActivity());
		// A missing push token means logged out, and mainCategory(false) or mainCategory(true)
		// picks the category set for that state. The database is closed once the array is loaded.
		if (prefUtil.getPrefDataString("push_token", null) == null)
			categories = db.mainCategory(false);
		else
		{
			loggedIn = true;
			categories = db.mainCategory(true);
		}
		db.close();
		
		
		PrefUtil prefUtil = new PrefUtil(getActivity());
		View userInfoView = inflater.inflate(R.layout.view_menu_user_info, null);
		setupUserInfo(userInfoView);
		container.addView(userInfoView);
		
		// full stays true. !full gives the inset divider between rows; full gives the edge-to-edge
		// divider after each main item and after the last row of a sub-list. For example, three
		// categories get inset, inset, full.
		Boolean full = true;
		for (String key : menuKeys)
		{
			container.addView(createMainItem(key));
			container.addView(createDivider(full));
			if (key.equalsIgnoreCase("CATEGORY"))
			{
				LinearLayout subContainer = new LinearLayout(getActivity());
				subContainer.setOrientation(LinearLayout.VERTICAL);
				subContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				for (int i = 0; i < categories.length(); i++)
				{
					View subItem = createCategoryItem(i);
					if (subItem != null)
					{
						subContainer.addView(subItem);
						if (i <categories.length() - 1)
						{
							subContainer.addView(createDivider(!full));
						}
						else
						{
							subContainer.addView(createDivider(full));
						}
					}
				}
				container.addView(subContainer);
			}
			else if (key.equalsIgnoreCase("MYMENU"))
			{
				LinearLayout subContainer = new LinearLayout(getActivity());
				subContainer.setOrientation(LinearLayout.VERTICAL);
				subContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				for (int i = 0; i < subMenuTitles.size(); i++)
				{
					subContainer.addView(createSubItem(i));
					if (i <subMenuTitles.size() - 1)
					{
						subContainer.addView(createDivider(!full));
					}
					else
					{
						subContainer.addView(createDivider(full));
					}
				}
				container.addView(subContainer);
			}
		}
		
		// Replaces the progress state set in onActivityCreated with the built menu.
		setContentShown(true);
	}
	
	/**
	 * When logged in, shows the user name and a membership badge, pink for otp_authorized Y and
	 * gray otherwise. When logged out, shows the login view, whose button opens the login page.
	 */
	void setupUserInfo(View userInfoView)
	{
		
		
		View viewLogout = userInfoView.findViewById(R.id.view_logout);
		View viewLogin = userInfoView.findViewById(R.id.view_login);
		final String push = prefUtil.getPrefDataString("push_token", null);
		if (push != null)
		{
			TextView lblUserName = (TextView)userInfoView.findViewById(R.id.lbl_username);
			lblUserName.setText(prefUtil.getPrefDataString("name", ""));
			viewLogout.setVisibility(View.GONE);
			viewLogin.setVisibility(View.VISIBLE);
			
			TextView lblStatus = (TextView)userInfoView.findViewById(R.id.lbl_status);
			Boolean authorized = prefUtil.getPrefDataString("otp_authorized", "N").equalsIgnoreCase("Y");
			if (authorized)
			{
				lblStatus.setBackgroundResource(R.drawable.bg_pink_rect_radius);
				lblStatus.setText("B tv cable 회원");
			}
			else
			{
				lblStatus.setBackgroundResource(R.drawable.bg_gray_rect_radius);
				lblStatus.setText("온라인 전용회원");
			}
			lblStatus.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Re-reads otp_authorized at tap time, so a change since the menu was built
					// takes effect. Authorized users go to My Page; others go to the cable check
					// page with request code 220.
					Boolean authorized = prefUtil.getPrefDataString("otp_authorized", "N").equalsIgnoreCase("Y");
					if (authorized)
					{
						Intent intent = new Intent(getActivity(), SubActivity.class);
						intent.putExtra("page", "PAGE_TPYE_MYPAGE");
						startActivity(intent);
						((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
					}
					else
					{
						if (prefUtil.getPrefDataString("push_token", null) != null)
						{
							Intent intent = new Intent(getActivity(), DetailActivity.class);
							intent.putExtra("page", "PAGE_TYPE_TBROAD_CHECK");
							intent.putExtra("type", "mypage");
							startActivityForResult(intent, 220);
							((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
						}
						else
						{
							AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(getActivity(), DetailActivity.class);
									intent.putExtra("page", "PAGE_TYPE_LOGIN");
									startActivity(intent);
									dialog.dismiss();
								}
							});
						}
					}
				}
			});
		}
		else
		{
			Button btnLogin = (Button)userInfoView.findViewById(R.id.btn_login);
			viewLogout.setVisibility(View.VISIBLE);
			viewLogin.setVisibility(View.GONE);
			
			btnLogin.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("page", "PAGE_TYPE_LOGIN");
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Order matters: prefUtil must exist before buildMenu, and the content stays hidden behind the
	 * progress state until buildMenu finishes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		prefUtil = new PrefUtil(getActivity());
		setContentView(rootView);
		setContentShown(false);
		buildMenu();
	}
	
	/**
	 * Keeps the inflater for the create helpers and inflates the menu layout, but returns
	 * ProgressFragment's own view; onActivityCreated then places rootView into it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_menu, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Holds the adult category waiting on the password check; set on click and read when request
	 * 200 returns.
	 */
	JSONObject pendingCategory = null;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("onActivityResult => " + requestCode);
		CustomLog.e("onActivityResult => " + resultCode);
		// Acts only on request 200 with RESULT_OK. It marks adult auth as granted and schedules
		// the alarm after auth_adult_time seconds (a string preference, default 180, times 1000
		// ms). It then opens pendingCategory with the same extras as a direct click.
		if (requestCode == 200)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				prefUtil.setPrefDataBool("auth_adult_movie", true);
				scheduleAlarm(Integer.parseInt(prefUtil.getPrefDataString("auth_adult_time", "180")) * 1000);
				try
				{
					Iterator<String> keys = pendingCategory.keys();
					
					Intent intent = new Intent(getActivity(), SubActivity.class);
					
					intent.putExtra("page", "PAGE_TPYE_CATEGORY");
					Bundle bundle = new Bundle();
					
					while (keys.hasNext())
					{
						String key = keys.next();
						if (!pendingCategory.isNull(key) && !pendingCategory.getString(key).equalsIgnoreCase("null"))
						{
							bundle.putString(key, pendingCategory.getString(key));
						}
					}
					bundle.putString("page", "PAGE_TPYE_CATEGORY");
					intent.putExtras(bundle);
					
					startActivity(intent);
					// Unlike the click path, the drawer is closed only if its actions panel is
					// still shown.
					if (((MenuRootActivity)getActivity()).viewActionsContentView.isActionsShown())
						((MenuRootActivity)getActivity()).viewActionsContentView.showContent();
				}
				catch (Exception e)
				{
					CustomLog.e(e);
				}
			}
		}
	}
}

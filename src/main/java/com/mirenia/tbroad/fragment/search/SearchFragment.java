/*
 * Runs a content search against the server, groups the results by the order the response gives,
 * and shows them in an expandable list whose groups are always kept open. Results land in two
 * maps: allContents keeps every item, and visibleContents holds what is shown, which leaves out
 * adult items until an adult-auth preference is set. titles and visibleContents are handed to the
 * adapter once at setup, and later methods change them in place before calling
 * notifyDataSetChanged. When items were hidden, a lock view appears; its button starts a password
 * check, and a successful result turns the preference on, schedules a re-auth alarm and restores
 * the full results from allContents and orderedTitles.
 */
package com.mirenia.tbroad.fragment.search;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.ArrayExpandableAdapter;
import com.mirenia.tbroad.adapter.TabletArrayExpandableAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.AlarmRecevier;
import com.mirenia.utils.ConvertUtils;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends ProgressFragment {
	LayoutInflater inflater;
	View rootView;
	HttpConnect httpConnect;
	LinearLayout emptyView;
	BaseExpandableListAdapter adapter;
	ExpandableListView listView;
	/**
	 * The layout code here reads titles, orderedTitles and the two maps below; this list is not
	 * read anywhere in this code.
	 */
	ArrayList<Object> items = new ArrayList<Object>();
	SQLiteDatabase database;

	PrefUtil prefUtil;

	Button limitPwdButton;
	LinearLayout adultLimitView;

	/**
	 * Never assigned in this code; onConnectSearch takes its keyword as a parameter that shadows
	 * this field.
	 */
	String keyword = "";
	/**
	 * Group headers in display order, limited to groups that have at least one visible item;
	 * filtering can remove entries, and the adapters index it by groupPosition.
	 */
	ArrayList<String> titles = new ArrayList<String>();
	/**
	 * A copy of the full server group order, taken before filtering, so onActivityResult can
	 * restore groups that filtering removed from titles.
	 */
	ArrayList<String> orderedTitles = new ArrayList<String>();
	/**
	 * Group title to the items the list draws; the adapters look up each child here by title and
	 * index.
	 */
	HashMap<String, JSONArray> visibleContents = new HashMap<String, JSONArray>();
	/**
	 * Group title to every item the server returned, adult items included; onActivityResult copies
	 * it back into visibleContents after adult auth passes.
	 */
	HashMap<String, JSONArray> allContents = new HashMap<String, JSONArray>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflated here and returned through super; onActivityCreated later hands rootView to
		// setContentView and looks up every child view in it, so this must run first.
		rootView = inflater.inflate(R.layout.fragment_search, null);
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Caches the header label so a recycled group view can be filled without another findViewById.
	 */
	class TitleHolder {
		TextView titleText;

		View inflateTitle(Activity activity) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(R.layout.view_search_title_item, null);
			titleText = (TextView) view.findViewById(R.id.lbl_search_title);
			return view;
		}
	}

	/**
	 * Holds the views of one phone result row, so a recycled row only needs rebinding.
	 */
	class SearchItemHolder {
		TextView titleText, ratingText, likeText;
		ImageView posterImage, starImage;
		LinearLayout windowLayout;

		View inflateItem(Activity activity) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(
					R.layout.view_search_content_item, null);
			titleText = (TextView) view.findViewById(R.id.lbl_search_title);
			ratingText = (TextView) view.findViewById(R.id.lbl_detail_rating);
			starImage = (ImageView) view.findViewById(R.id.img_star);
			posterImage = (ImageView) view.findViewById(R.id.img_search_post);
			likeText = (TextView) view.findViewById(R.id.lbl_search_like);
			windowLayout = (LinearLayout) view.findViewById(R.id.view_window);
			return view;
		}
	}

	/**
	 * Holds the views of one tablet row that shows two results side by side; the first cell uses
	 * the same ids as the phone row and the second cell uses the "2" ids.
	 */
	class TabletItemHolder {
		TextView titleText1, ratingText1, likeText1, titleText2, ratingText2,
				likeText2;
		ImageView posterImage1, starImage1, posterImage2, starImage2;
		LinearLayout windowLayout1, windowLayout2;
		RelativeLayout item1Layout, item2Layout;

		View inflateItem(Activity activity) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View view = inflater.inflate(
					R.layout.view_search_content_item, null);
			titleText1 = (TextView) view.findViewById(R.id.lbl_search_title);
			ratingText1 = (TextView) view.findViewById(R.id.lbl_detail_rating);
			posterImage1 = (ImageView) view.findViewById(R.id.img_search_post);
			likeText1 = (TextView) view.findViewById(R.id.lbl_search_like);
			windowLayout1 = (LinearLayout) view.findViewById(R.id.view_window);
			starImage1 = (ImageView) view.findViewById(R.id.img_star1);

			titleText2 = (TextView) view.findViewById(R.id.lbl_search_title2);
			ratingText2 = (TextView) view
					.findViewById(R.id.lbl_detail_rating2);
			posterImage2 = (ImageView) view
					.findViewById(R.id.img_search_post2);
			likeText2 = (TextView) view.findViewById(R.id.lbl_search_like2);
			windowLayout2 = (LinearLayout) view
					.findViewById(R.id.view_window2);
			starImage2 = (ImageView) view.findViewById(R.id.img_star2);

			item1Layout = (RelativeLayout) view.findViewById(R.id.view_item1);
			item2Layout = (RelativeLayout) view.findViewById(R.id.view_item2);
			return view;
		}
	}

	/**
	 * Phone layout: one result per child row, read from visibleContents under
	 * titles.get(groupPosition) at childPosition.
	 */
	private void setupListAdapter() {
		ArrayExpandableAdapter listAdapter = new ArrayExpandableAdapter(
				getActivity(), titles, visibleContents) {

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				CustomLog.e("groupPosition %d childPosition %d ",
						groupPosition, childPosition);

				SearchItemHolder holder = null;
				View view = convertView;
				try {

					// The item is read before any view is inflated, so when the lookup throws with
					// no convertView, the outer catch returns the null view unchanged.
					JSONObject item = visibleContents.get(
							titles.get(groupPosition)).getJSONObject(
							childPosition);

					// A recycled row already carries its holder as a tag; a new row is inflated
					// and tagged so later calls can reuse it.
					if (view != null) {
						holder = (SearchItemHolder) view.getTag();
					} else {
						holder = new SearchItemHolder();
						view = holder.inflateItem(getActivity());
						view.setTag(holder);
					}

					try {
						// A rating of "19" or "18" gets a red badge, "00" shows "전체" on a gray
						// badge, and any other value is shown as-is on gray; a missing rating
						// throws and hides the badge.
						String rating = item.getString("rating");
						holder.ratingText.setText(rating);
						holder.ratingText.setVisibility(View.VISIBLE);
						if (rating.equalsIgnoreCase("19")
								|| rating.equalsIgnoreCase("18")) {
							holder.ratingText
									.setBackgroundResource(R.drawable.icon_red);
							holder.ratingText.setTextColor(getResources()
									.getColor(R.color.font_color_basic));
						} else {
							holder.ratingText.setTextColor(getResources()
									.getColor(R.color.white));
							if (rating.equalsIgnoreCase("00")) {
								holder.ratingText.setText("전체");
							}
							holder.ratingText
									.setBackgroundResource(R.drawable.icon_gray);
						}
					} catch (Exception e) {
						CustomLog.e(e);
						holder.ratingText.setVisibility(View.GONE);
					}

					// Padding is set on every bind, so a recycled row always ends up with 5dp top
					// and bottom.
					view.setPadding(0, ConvertUtils.dipToInt(5, getActivity()),
							0, ConvertUtils.dipToInt(5, getActivity()));
					holder.titleText.setText(item.getString("display_name"));

					// Failures in the like display are caught here, so they do not stop the poster
					// and window flags from being bound.
					try {
						FormatUtil.likeCheck(item.getString("content_type"),
								item.getString("like_hit"), holder.starImage,
								holder.likeText);
					} catch (Exception e) {
						e.printStackTrace();
					}

					holder.posterImage.setBackgroundColor(getResources()
							.getColor(R.color.view_gary_backgorund));
					ImageLoad.imageLoadMain(getActivity(),
							item.getString("thumbnail_path"),
							holder.posterImage);

					/****** 초기 조회_ 작품창 선택에 따른 창 변화 ******/

					// 다시보기 체크(TV용)
					Boolean tvView = false;
					// isNull is true for both a missing key and a JSON null, so each flag becomes
					// true only when the field is present and equals "y" in any case.
					if (!item.isNull("window_tv")) {
						if (item.getString("window_tv")
								.equalsIgnoreCase("y")) {
							tvView = true;
						}
					}

					// 다시보기 체크(PC용)
					Boolean pcView = false;
					if (!item.isNull("window_pc")) {
						if (item.getString("window_pc")
								.equalsIgnoreCase("y")) {
							pcView = true;
						}
					}

					// 다시보기 체크(모바일/HTML5용)
					Boolean mobileView = false;
					if (!item.isNull("window_mobile")) {
						if (item.getString("window_mobile")
								.equalsIgnoreCase("y")) {
							mobileView = true;
						}
					}
					FormatUtil.setDetailWindowType(holder.windowLayout, tvView,
							mobileView, pcView);

					// The listener closes over this bind's item and is replaced on each rebind, so
					// a recycled row always opens the item it currently shows.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent intent = new Intent(getActivity(),
										DetailActivity.class);
								@SuppressWarnings("unchecked")
								Iterator<String> iterator = item.keys();
								// 데이터 만들기
								Bundle args = new Bundle();
								// Every key of the item goes into the extras as a string read with
								// getString, so DetailActivity gets the whole search record, not
								// only an id.
								while (iterator.hasNext()) {
									String key = iterator.next();
									String data = item.getString(key);
									args.putString(key, data);
								}
								CustomLog.e("productionData = > "+item);
								// Added after the copy loop, so it overwrites any "page" key that
								// came from the item.
								args.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
								intent.putExtras(args);
								startActivity(intent);
							} catch (Exception e) {
								CustomLog.e(e);
							}
						}
					});
				} catch (Exception e) {
					CustomLog.e(e);
				}
				return view;
			}

			// Shared with the tablet adapter: binds the header text, then expands the group on
			// every draw, so no group stays collapsed.
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				View view = convertView;
				TitleHolder holder = null;
				try {
					final String title = titles.get(groupPosition);

					if (view != null) {
						holder = (TitleHolder) view.getTag();
					} else {
						holder = new TitleHolder();
						view = holder.inflateTitle(getActivity());
						view.setTag(holder);
					}

					holder.titleText.setText(title);

				} catch (Exception e) {
					CustomLog.e(e);
				}
				// Runs even when binding failed, so the group is expanded regardless of the header
				// state.
				listView.expandGroup(groupPosition);
				return view;
			}
		};

		adapter = listAdapter;
		listView.setAdapter(listAdapter);
	}

	/**
	 * Tablet layout: child row childPosition shows items childPosition*2 and childPosition*2+1 of
	 * the group; for example row 2 shows items 4 and 5.
	 */
	private void setupTabletAdapter() {
		TabletArrayExpandableAdapter tabletArrayAdapter = new TabletArrayExpandableAdapter(
				getActivity(), titles, visibleContents) {

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				CustomLog.e("groupPosition %d childPosition %d ",
						groupPosition, childPosition);
				TabletItemHolder holder = null;
				View view = convertView;
				// 1열 등록
				try {
					if (view != null) {
						holder = (TabletItemHolder) view.getTag();
					} else {
						holder = new TabletItemHolder();
						view = holder.inflateItem(getActivity());
						view.setTag(holder);
					}
					// The holder is set up before this lookup, so the catch below can still hide
					// the first cell when the index is past the end.
					JSONObject item = visibleContents
							.get(titles.get(groupPosition)).getJSONObject(
									childPosition * 2);
					// Cells are made visible again on each bind, because a recycled row may still
					// have one hidden from an earlier, shorter group.
					holder.item1Layout.setVisibility(View.VISIBLE);

					try {
						String rating = item.getString("rating");
						holder.ratingText1.setText(rating);
						holder.ratingText1.setVisibility(View.VISIBLE);
						if (rating.equalsIgnoreCase("19")
								|| rating.equalsIgnoreCase("18")) {
							holder.ratingText1
									.setBackgroundResource(R.drawable.icon_red);
							holder.ratingText1.setTextColor(getResources()
									.getColor(R.color.font_color_basic));
						} else {
							holder.ratingText1.setTextColor(getResources()
									.getColor(R.color.white));
							if (rating.equalsIgnoreCase("00")) {
								holder.ratingText1.setText("전체");
							}
							holder.ratingText1
									.setBackgroundResource(R.drawable.icon_gray);
						}
					} catch (Exception e) {
						CustomLog.e(e);
						holder.ratingText1.setVisibility(View.GONE);
					}

					view.setPadding(0,
							ConvertUtils.dipToInt(5, getActivity()), 0,
							ConvertUtils.dipToInt(5, getActivity()));

					holder.titleText1.setText(item.getString("display_name"));
					try {
						FormatUtil.likeCheck(item.getString("content_type"),
								item.getString("like_hit"), holder.starImage1,
								holder.likeText1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.posterImage1.setBackgroundColor(getResources()
							.getColor(R.color.view_gary_backgorund));
					ImageLoad.imageLoadMain(getActivity(),
							item.getString("thumbnail_path"),
							holder.posterImage1);

					// 다시보기 체크(TV용)
					Boolean tvView = false;
					if (!item.isNull("window_tv")) {
						if (item.getString("window_tv")
								.equalsIgnoreCase("y")) {
							tvView = true;
						}
					}

					// 다시보기 체크(PC용)
					Boolean pcView = false;
					if (!item.isNull("window_pc")) {
						if (item.getString("window_pc")
								.equalsIgnoreCase("y")) {
							pcView = true;
						}
					}

					// 다시보기 체크(모바일/HTML5용)
					Boolean mobileView = false;
					if (!item.isNull("window_mobile")) {
						if (item.getString("window_mobile")
								.equalsIgnoreCase("y")) {
							mobileView = true;
						}
					}
					FormatUtil.setDetailWindowType(holder.windowLayout1, tvView,
							mobileView, pcView);

					// The click goes on the cell layout, not the whole row, so each half of the
					// row opens its own item.
					holder.item1Layout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(
												getActivity(),
												DetailActivity.class);
										@SuppressWarnings("unchecked")
										Iterator<String> iterator = item
												.keys();
										// 데이터 만들기
										Bundle args = new Bundle();
										while (iterator.hasNext()) {
											String key = iterator.next();
											String data = item.getString(key);
											args.putString(key, data);
										}
										CustomLog.e("productionData = > "+item);
										args.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
										intent.putExtras(args);
										startActivity(intent);
									} catch (Exception e) {
										CustomLog.e(e);
									}
								}
							});
				} catch (Exception e) {
					// Hiding the first cell with INVISIBLE keeps its space, so the second cell
					// stays in its column.
					holder.item1Layout.setVisibility(View.INVISIBLE);
					CustomLog.e(e);
				}
				// 2열 등록
				try {
					// In a group with an odd item count, the last row's index here is one past the
					// end; for example with 5 items, row 2 asks for index 5, which throws, and the
					// catch hides the second cell.
					JSONObject item = visibleContents
							.get(titles.get(groupPosition)).getJSONObject(
									childPosition * 2 + 1);
					// view is already set by the first cell, which inflates it before its lookup.
					if (view != null) {
						holder = (TabletItemHolder) view.getTag();
					} else {
						holder = new TabletItemHolder();
						view = holder.inflateItem(getActivity());
						view.setTag(holder);
					}
					holder.item2Layout.setVisibility(View.VISIBLE);

					try {
						String rating = item.getString("rating");
						holder.ratingText2.setText(rating);
						holder.ratingText2.setVisibility(View.VISIBLE);
						if (rating.equalsIgnoreCase("19")
								|| rating.equalsIgnoreCase("18")) {
							holder.ratingText2
									.setBackgroundResource(R.drawable.icon_red);
							holder.ratingText2.setTextColor(getResources()
									.getColor(R.color.font_color_basic));
						} else {
							holder.ratingText2.setTextColor(getResources()
									.getColor(R.color.white));
							if (rating.equalsIgnoreCase("00")) {
								holder.ratingText2.setText("전체");
							}
							holder.ratingText2
									.setBackgroundResource(R.drawable.icon_gray);
						}
					} catch (Exception e) {
						CustomLog.e(e);
						holder.ratingText2.setVisibility(View.GONE);
					}

					view.setPadding(0,
							ConvertUtils.dipToInt(5, getActivity()), 0,
							ConvertUtils.dipToInt(5, getActivity()));
					holder.titleText2.setText(item.getString("display_name"));

					try {
						FormatUtil.likeCheck(item.getString("content_type"),
								item.getString("like_hit"), holder.starImage2,
								holder.likeText2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.posterImage2.setBackgroundColor(getResources()
							.getColor(R.color.view_gary_backgorund));
					ImageLoad.imageLoadMain(getActivity(),
							item.getString("thumbnail_path"),
							holder.posterImage2);

					// 다시보기 체크(TV용)
					Boolean tvView = false;
					if (!item.isNull("window_tv")) {
						if (item.getString("window_tv")
								.equalsIgnoreCase("y")) {
							tvView = true;
						}
					}

					// 다시보기 체크(PC용)
					Boolean pcView = false;
					if (!item.isNull("window_pc")) {
						if (item.getString("window_pc")
								.equalsIgnoreCase("y")) {
							pcView = true;
						}
					}

					// 다시보기 체크(모바일/HTML5용)
					Boolean mobileView = false;
					if (!item.isNull("window_mobile")) {
						if (item.getString("window_mobile")
								.equalsIgnoreCase("y")) {
							mobileView = true;
						}
					}
					FormatUtil.setDetailWindowType(holder.windowLayout2, tvView,
							mobileView, pcView);

					holder.item2Layout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(
												getActivity(),
												DetailActivity.class);
										@SuppressWarnings("unchecked")
										Iterator<String> iterator = item
												.keys();
										// 데이터 만들기
										Bundle args = new Bundle();
										while (iterator.hasNext()) {
											String key = iterator.next();
											String data = item.getString(key);
											args.putString(key, data);
										}
										CustomLog.e("productionData = > "+item);
										args.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
										intent.putExtras(args);
										startActivity(intent);
									} catch (Exception e) {
										CustomLog.e(e);
									}
								}
							});
				} catch (Exception e) {
					// Only the second cell is hidden, so a row with one remaining item still shows
					// it on the left.
					holder.item2Layout.setVisibility(View.INVISIBLE);
					CustomLog.e(e);
				}

				return view;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				View view = convertView;
				TitleHolder holder = null;
				try {
					final String title = titles.get(groupPosition);

					if (view != null) {
						holder = (TitleHolder) view.getTag();
					} else {
						holder = new TitleHolder();
						view = holder.inflateTitle(getActivity());
						view.setTag(holder);
					}
					holder.titleText.setText(title);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				listView.expandGroup(groupPosition);
				return view;
			}
		};
		adapter = tabletArrayAdapter;
		listView.setAdapter(tabletArrayAdapter);
	}

	/**
	 * Sets a one-shot wall-clock alarm delayMs from now that broadcasts to AlarmRecevier. RTC does
	 * not wake the device, so it fires at the next wake after that time.
	 */
	private void scheduleAdultReauth(long delayMs) {
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		Intent reAuthIntent = new Intent(getActivity(), AlarmRecevier.class);
		// The fixed request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on
		// each call, so setting it again replaces the earlier alarm instead of adding one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, reAuthIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pendingIntent);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Attaches the layout inflated in onCreateView to the progress container and shows it at
		// once, since nothing loads before a search.
		setContentView(rootView);
		setContentShown(true);
		// 빈 메시지 시작
		emptyView = (LinearLayout) rootView.findViewById(R.id.lbl_empty_view);
		TextView emptyText = (TextView) rootView
				.findViewById(R.id.lbl_empty_txt);
		// The empty message stays hidden until a search returns nothing and there are no hidden
		// adult items.
		emptyText.setText("검색결과가 없습니다.");
		emptyView.setVisibility(View.GONE);
		prefUtil = new PrefUtil(getActivity());
		// 성인 체크
		limitPwdButton = (Button) rootView.findViewById(R.id.btn_limit_pwd);
		adultLimitView = (LinearLayout) rootView
				.findViewById(R.id.view_limit_pwd);
		limitPwdButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored push_token is taken as a sign of login: with one, the password check
				// opens for result code 200, and without one, an alert leads to the login page.
				String token = prefUtil.getPrefDataString("push_token", null);
				if (token != null) {
					Intent intent = new Intent(getActivity(),
							DetailActivity.class);
					intent.putExtra("page", "PAGE_TYPE_LIMIT_PWD_CHECK");
					intent.putExtra("type", "myvod");
					// Request code 200 is what onActivityResult checks before it unlocks the adult
					// results.
					startActivityForResult(intent, 200);
				} else {
					AlertUtile.showAlertMeg(getActivity(),
							AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(getActivity(),
											DetailActivity.class);
									intent.putExtra("page", "PAGE_TYPE_LOGIN");
									startActivity(intent);
									dialog.dismiss();
								}
							});
				}
			}
		});
		httpConnect = new HttpConnect(getActivity());
		listView = (ExpandableListView) rootView
				.findViewById(R.id.pull_refresh_list);
		// Builds the adapter that fits the device, and stores it in adapter so the search and auth
		// code can refresh it without knowing which layout is in use.
		if (PhoneInfo.isTablet(getActivity())) {
			setupTabletAdapter();
		} else {
			setupListAdapter();
		}
	}

	public void onSearch(String keyword) {
	}

	/**
	 * Old results are cleared before the request and the adapter is notified at once, so a failed
	 * or empty search leaves the list on no stale counts.
	 */
	public void onConnectSearch(String keyword) {
		// The lock view is hidden at the start of each search and shown again only if this
		// search's filtering removes adult items.
		adultLimitView.setVisibility(View.GONE);
		RequestParams params = new RequestParams();
		params.put("search", keyword);
		// All three collections are emptied in place, not replaced, because the adapter was built
		// with titles and visibleContents.
		allContents.clear();
		visibleContents.clear();
		titles.clear();
		adapter.notifyDataSetChanged();
		httpConnect.onConnect("/api/content/searchresult", params, true,
				new OnConnectHttp() {

					@Override
					public void onConnectOk(JSONObject result) {
						try {
							// Expects data.order to list the group titles and data to hold one
							// array per title under that same key.
							JSONObject json = result.getJSONObject("data");
							JSONArray orderJson = json.getJSONArray("order");
							int length = orderJson.length();
							if (length > 0) {
								for (int i = 0; i < length; i++) {
									titles.add(orderJson.getString(i));
								}
							}


							// The full order is saved before filtering can remove titles, for the
							// restore in onActivityResult.
							orderedTitles.clear();
							orderedTitles.addAll(titles);

							// Unless the auth preference is true, adult items are removed from
							// each group and showLock records whether any were found.
							Boolean adultAuthorized = prefUtil.getPrefDataBool("auth_adult_movie", false);
							boolean showLock = false;
							// Loops over a copy because titles.remove below would otherwise change
							// the list during the iteration.
							ArrayList<String> tempTitles = new ArrayList<String>(titles);
							for (String title : tempTitles) {
								CustomLog.e("title = > " + title);
								JSONArray data = json.getJSONArray(title);
								CustomLog.e("json = > " + data);
								allContents.put(title, data);
								// 성인 인증 전이면 성인 콘텐츠 제외
								if (!adultAuthorized) {
									ArrayList<Integer> removeIndex = new ArrayList<Integer>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject item = data.getJSONObject(i);
										// Reading "adult" throws if an item has no such field,
										// which ends this loop and sends control to the catch at
										// the bottom.
										Boolean isAdult = item.getString("adult").equalsIgnoreCase("y");
										if (isAdult) {
											removeIndex.add(i);
											if (!showLock) {
												showLock = isAdult;
											}
										}
									}
									// Indexes are removed from highest to lowest, so each removal
									// leaves the lower ones pointing at the same items; adult
									// items at 1 and 3 are removed as 3, then 1.
									Collections.reverse(removeIndex);
									for (Integer index : removeIndex) {
										data = ConvertUtils.remove(index, data);
									}
									// A group left with no items loses its header and gets no
									// visibleContents entry; for example a group of only adult
									// items vanishes from the list.
									if (data.length() == 0) {
										titles.remove(title);
									} else {
										visibleContents.put(title, data);
									}
								} else {
									visibleContents.put(title, data);
								}
							}
							// The lock view shows only when auth is off and something was hidden.
							// When auth is off and nothing was adult, every array is unchanged, so
							// copying allContents back also adds entries for groups that came back
							// empty, while their titles stay removed.
							if (adultAuthorized || showLock) {
								if (!adultAuthorized && showLock) {
									adultLimitView.setVisibility(View.VISIBLE);
								}
							} else {
								visibleContents.putAll(allContents);
							}

							CustomLog.e(visibleContents.size()
									+ " < = content List Size ");
							// With hidden adult items and nothing else, the list stays visible so
							// the lock view can offer the password check instead of the empty
							// message.
							if (visibleContents.size() == 0 && !showLock) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
							CustomLog.e("contentList = > "
									+ visibleContents);
							CustomLog.e("contentList size()= > "
									+ visibleContents.size());
							adapter.notifyDataSetChanged();
							CustomLog.e("title Array = > "
									+ titles.toString());
						} catch (Exception e) {
							CustomLog.e(e);
							// Groups not read before the failure have no items, so their headers go too.
							titles.retainAll(visibleContents.keySet());
							adapter.notifyDataSetChanged();
							if (visibleContents.size() == 0) {
								emptyView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								emptyView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onConnectFinesh() {
					}

					@Override
					public void onConnectFail(JSONObject result) {

					}
				});
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("onActivityResult => " + requestCode);
		CustomLog.e("onActivityResult => " + resultCode);
		// Fires only for the password check started with code 200 and a RESULT_OK answer; other
		// results leave the filtered list as it is.
		if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
			adultLimitView.setVisibility(View.GONE);
			prefUtil.setPrefDataBool("auth_adult_movie", true);

			// The stored auth time is read as seconds, defaulting to "180", and scaled to
			// milliseconds; for example 180 gives 180000 ms, so the re-auth alarm fires about
			// three minutes later.
			long expireMs = ((Integer.parseInt(prefUtil.getPrefDataString("auth_adult_time", "180"))) * 1000);
			scheduleAdultReauth(expireMs);
			try {
				// The same maps and list are refilled in place from the unfiltered copies, so the
				// adapter shows every group in server order, adult items included, without a new
				// request.
				visibleContents.clear();
				titles.clear();
				// orderedTitles brings back the groups that were dropped because all their items
				// were adult.
				titles.addAll(orderedTitles);
				visibleContents.putAll(allContents);

				CustomLog.e("contentList = > " + visibleContents);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				CustomLog.e(e);
			}
		}
	}
}

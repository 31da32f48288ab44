/*
 * Shows one category's products as a paged grid loaded from "/api/content/product-list", with
 * pull-to-refresh and more pages loaded when the list end comes into view. onCreateView reads
 * pc_no and sort from the arguments; onActivityCreated wraps rootView and calls setupGrid, which
 * builds the adapter and sends the first requestData. The items list, pageNumber, totalCount,
 * loading and requestCount are shared by the adapter, the listeners and the HTTP callbacks, and
 * each reply appends one page to items. When a reply flags adult content, the grid stays hidden
 * until a result with code 333 records adult authorization and schedules an alarm.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshHeaderGridView;
import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.tbroad.view.GridViewWithHeaderAndFooter;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.AlarmRecevier;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PrefUtil;
import com.mirenia.utils.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySubFragment extends ProgressFragment {
View rootView ;
	
	ObjectListAdapter adapter;
	private PullToRefreshHeaderGridView gridView;
	private GridViewWithHeaderAndFooter grid;
	
	/**
	 * Each request asks for 32 rows. pageNumber is the next page to fetch: it starts at 1 and goes
	 * up by one after each parsed reply.
	 */
	int pageSize = 32;
	int pageNumber = 1;
	String sortOrder = "";
	Bundle arguments;
	/**
	 * Holds the JSONObjects of all pages received so far, in order. The adapter reads this same
	 * list, and it is cleared whenever page 1 is requested.
	 */
	ArrayList<Object>items = new ArrayList<Object>();
	HttpConnect httpConnect;
	LayoutInflater inflater;
	/**
	 * Holds the "count" field of the latest reply and is 0 before the first one; the load-more
	 * check compares against it.
	 */
	int totalCount = 0;
	
	String pcNo = "";
	private List<WeakReference<View>> recycledViews = new ArrayList<WeakReference<View>>();
	/**
	 * Caches a cell's child views in the cell's tag, so recycled cells skip findViewById. Its
	 * rating view's tag also carries the item index that the click listener reads.
	 */
	class ViewHolder { 
        void bindViews(View view) { 
        	
            star = (ImageView)view.findViewById(R.id.img_star);
            
        	thumbnail = (AutoSizeImageView)view.findViewById(R.id.img_category_sub); 
            title = (TextView)view.findViewById(R.id.lbl_sub_category_title); 
            rating = (TextView)view.findViewById(R.id.lbl_detail_rating);
            like = (TextView)view.findViewById(R.id.lbl_detail_like);
        } 
       
        
        AutoSizeImageView thumbnail;
        ImageView star;
        TextView title; 
        TextView rating;
        TextView like;
}
	
	private void setupGrid(){
		httpConnect = new HttpConnect(getActivity());
		gridView = (PullToRefreshHeaderGridView) rootView.findViewById(R.id.pull_refresh_grid);
		// Only pulling down from the top is handled here; further pages are requested by the
		// last-item-visible listener instead.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>(){

			@Override
			public void onRefresh(
					PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
				// A pull restarts from page 1 with the current sort order.
				setRefreshConnect(sortOrder);
			}
			
		});
	
				
		gridView.setEmptyView(inflater.inflate(R.layout.item_empty, null));
		grid = gridView.getRefreshableView();

		
		adapter = new ObjectListAdapter(getActivity(),items, new ObjectListAdapter.onCreateAdapterItem() {
			@Override
			public View createAdapterItem(int pos, View convertView,
					ViewGroup parent) {
				// A recycled cell keeps its ViewHolder in its tag; only a new cell is inflated and
				// bound.
				View view = convertView;
				ViewHolder holder;
				if (view == null) {
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					view = inflater.inflate(R.layout.view_category_sub_item, null);
					holder = new ViewHolder(); 
			        holder.bindViews(view); 
			        view.setTag(holder); 
				} else {
					holder = (ViewHolder)view.getTag(); 
				}
				JSONObject productionData;
				try {
					productionData = (JSONObject)items.get(pos);
					
					holder.title.setText(productionData.getString("display_name"));
					try{
						// The badge shows only when "rating" parses to 19 or more. For example,
						// "19" shows it, "15" hides it, and a non-numeric value falls into the
						// catch and hides it.
						int rating = Integer.parseInt(productionData.getString("rating"));
						if(rating >= 19){
							holder.rating.setVisibility(View.VISIBLE);
						} else {
							holder.rating.setVisibility(View.GONE);
						}
					}catch(Exception e){
						CustomLog.e(e);
						holder.rating.setVisibility(View.GONE);
					}
					
					// Like info is set only when both "content_type" and "like_hit" are present
					// and non-null; otherwise the recycled cell keeps whatever star and like state
					// it had.
					if(!productionData.isNull("content_type") && !productionData.isNull("like_hit")){
						FormatUtil.likeCheck(productionData.getString("content_type"), productionData.getString("like_hit"),holder.star ,holder.like);	
					}
					
					holder.thumbnail.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
					ImageLoad.imageLoadMain(getActivity(), productionData.getString("thumbnail_path"), holder.thumbnail);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				// Set even when binding threw, so a click on this cell still resolves to its index
				// in items.
				holder.rating.setTag(pos);
				return view;
			}
		});
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ViewHolder holder;
				// The index comes from the tag written when the cell was bound, not from the
				// position argument. Views without a ViewHolder tag, such as header views, throw
				// here and the click is ignored.
				int itemIndex = -1;
				try {
					holder = (ViewHolder)view.getTag();
					itemIndex = (Integer)holder.rating.getTag();
				}catch(Exception e){
					return;
				}
				Intent intent = new Intent(getActivity(), DetailActivity.class);	
				
				JSONObject productionData;
				try {
					productionData = (JSONObject)items.get(itemIndex);
					// Every field is copied into the extras as a string, then "page" is added and
					// overrides any field of that name.
					Iterator<String> iter = productionData.keys();
					Bundle bundle = new Bundle();
					while (iter.hasNext()) {
					    String k = iter.next();
					    String val = productionData.getString(k);
					    bundle.putString(k, val);		    
					}
					CustomLog.e("productionData = > " +productionData);
					bundle.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}
			
		});
		
		gridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				CustomLog.e("last ITEM VISIBLE");
				
				// Loads more while (pageNumber - 1) * 32 <= totalCount. With a count of 70: after
				// two pages pageNumber is 3 and 64 <= 70, so page 3 is requested; after that, 96 >
				// 70, so requests stop.
				if((pageNumber - 1) * pageSize <= totalCount){
					CustomLog.e("통신 실행!  ");
					requestData(false);
				}else{
					CustomLog.e("통신 필요없음 ");
				}
				
			}

			
		});

		// Passing false hides the content behind the progress view; onConnectFinesh shows it
		// again.
		requestData(false);
	}
	Boolean loading = false;
	/** Counts the requests sent, so the reply to one that setRefreshConnect replaced is dropped. */
	int requestCount = 0;
	private void requestData(Boolean contentShown){
		gridView.setVisibility(View.VISIBLE);
		setContentShown(contentShown);
		// Page 1 means a fresh list, so rows from an earlier sort or refresh are dropped before
		// the reply appends new ones.
		if(pageNumber == 1){
			items.clear();
		}
		RequestParams params = new RequestParams();
		params.put("pagesize", pageSize);
		params.put("page", pageNumber);
		params.put("pc_no", pcNo);
		params.put("sort", sortOrder);
		
		// While a request is in flight, later calls only rebuild params and do nothing more, so a
		// repeated last-item event cannot fetch the same page twice.
		if(!loading){
			// Reset only in onConnectFinesh or by setRefreshConnect, so at most one request runs
			// through this path at a time, and only the latest one's reply is used.
			loading = true;
			// Each request captures its own number; the callbacks below compare it with
			// requestCount so that replies to replaced requests are ignored.
			final int request = ++requestCount;
			httpConnect.onConnectPager("/api/content/product-list", params, false, new OnConnectHttp() {

				@Override
				public void onConnectOk(JSONObject datas) {
					if (request != requestCount) return;
					try {
						
						JSONObject listObject = datas.getJSONObject("data");
						JSONArray gridResultArr = listObject.getJSONArray("list");

						totalCount = listObject.getInt("count");
						for (int i = 0; i < gridResultArr.length(); i++) {
							JSONObject productionData =gridResultArr.getJSONObject(i);
							items.add(productionData);
						}
						// Advanced only after the rows were parsed and appended; if parsing throws
						// first, the same page is asked for again next time.
						pageNumber += 1;
						
						// True only on the first parsed reply, because the setAdapter call below
						// makes the adapter non-null; the monthly header is therefore added once.
						if (grid.getAdapter() == null) {

							try {
								final JSONObject month = listObject.getJSONObject("month");
								AutoSizeImageView adimageview = new AutoSizeImageView(getActivity());
								// Sizes the header for a 750 by 400 image, shown scaled with
								// FIT_CENTER.
								adimageview.setIMAGE_HEIGHT(400);
								adimageview.setIMAGE_WIDTH(750);
								adimageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
								// The header is added only when "month" has an image_path. A
								// missing "month" object throws into the empty catch, and the
								// adapter is still attached after it.
								if(!month.isNull("image_path")){
									ImageLoad.imageLoadMain(getActivity(), month.getString("image_path"), adimageview);
									GridViewWithHeaderAndFooter gridview = gridView.getRefreshableView();
									gridview.addHeaderView(adimageview);
									
									// With a count of 0 or less, the empty-list layout is added as
									// a second header under the monthly image.
									if(totalCount <= 0){
										gridview.addHeaderView(inflater.inflate(R.layout.item_empty, null));
									}
									adimageview.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											try{
												String adultCheck = (new PrefUtil(getActivity()).getPrefDataString("otp_authorized",null));
												// Only an "otp_authorized" value of "y", in any
												// case, counts as authorized; a missing value shows
												// the alert instead.
												Boolean adultLock = adultCheck != null ? adultCheck.equalsIgnoreCase("y") : false;
												
												if(!adultLock ){
													AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "월정액 가입은 B tv cable 회원 연동을 하셔야 가능합니다.");
												}else{
													CustomLog.e("setOnClickListener MONTH");
													 
													Intent intent = new Intent(getActivity(), DetailActivity.class);	
													Iterator<String> iter = month.keys();
													Bundle bundle = new Bundle();
													while (iter.hasNext()) {
													    String k = iter.next();
													    String val = month.getString(k);
													    bundle.putString(k, val);		    
													}
													CustomLog.e("productionData = > " + String.valueOf(month));   ;
													bundle.putString("page", "PAGE_TYPE_MONTH_PAYMENT");
													intent.putExtras(bundle);
													startActivity(intent);
												}
											} catch(Exception e){
												CustomLog.e(e);
											}
										}
										
									});
									
									
									
								}
							} catch (Exception e) {
							}
						
							gridView.getRefreshableView().setAdapter(adapter);
						}

						// Runs after every page, including the first, so the grid picks up the
						// rows just appended to items.
						adapter.notifyDataSetChanged();
						
						//NOTE CHECK ADULT INFORMATION
						if(!datas.getJSONObject("data").isNull("adult")){
							if(datas.getJSONObject("data").getString("adult").equalsIgnoreCase("y")){
								Boolean isAuth = new PrefUtil(getActivity()).getPrefDataBool("auth_adult_movie", false);
								if(isAuth){
									rootView.findViewById(R.id.view_category_helper).setVisibility(View.GONE);
									rootView.findViewById(R.id.pull_refresh_grid).setVisibility(View.VISIBLE);
									rootView.findViewById(R.id.view_category_adult).setVisibility(View.GONE);
								} else {
									rootView.findViewById(R.id.view_category_helper).setVisibility(View.GONE);
									rootView.findViewById(R.id.pull_refresh_grid).setVisibility(View.GONE);
									rootView.findViewById(R.id.view_category_adult).setVisibility(View.VISIBLE);
									
									rootView.findViewById(R.id.btn_myvod_adult).setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											PrefUtil pref = new PrefUtil(getActivity());
											String push = pref.getPrefDataString("push_token",null);
											// A stored push token is taken as the signed-in check
											// before the age check activity is opened.
											if (push != null) {
												onLimitPwdCheck();
											} else {
												AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
											}
										}
										
									});
								}
							} else {
								rootView.findViewById(R.id.view_category_helper).setVisibility(View.GONE);
								rootView.findViewById(R.id.pull_refresh_grid).setVisibility(View.VISIBLE);
								rootView.findViewById(R.id.view_category_adult).setVisibility(View.GONE);
							}
						} else {
							// With no "adult" field, only the helper view is hidden; the grid
							// stays visible as requestData left it.
							rootView.findViewById(R.id.view_category_helper).setVisibility(View.GONE);
						}
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onConnectFinesh() {
					// A replaced request must not clear the loading flag, which now belongs to the
					// newest request.
					if (request != requestCount) return;
					try{
						loading = false;
						setContentShown(true);
						if(gridView.isRefreshing()){
							gridView.stopRefreshing();
						}
					}catch(Exception e){
						if(CustomLog.isDebug){
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onConnectFail(JSONObject jObj) {
					// The grid is swapped for the helper view. Its retry button calls requestData
					// again with the unchanged pageNumber, so the same page is fetched.
					if (request != requestCount) return;
					gridView.setVisibility(View.GONE);
					rootView.findViewById(R.id.view_category_helper).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.btn_category_helper).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							requestData(false);
						}
						
					});
				}
			});
		} 
	}

	/**
	 * Sets a one-shot RTC alarm pTime milliseconds from now. Request code 0 with
	 * FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent, so a new alarm replaces
	 * any earlier one.
	 */
	private void scheduleAlarm(long pTime) {
		AlarmManager alarmMgr = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);

		Intent alarmIntent = new Intent(getActivity(), AlarmRecevier.class);
		PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + pTime, alarmPendingIntent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setContentView(rootView);
		setContentShown(false);
		setupGrid();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("CATEGORY SUB FRAGMENT onActivityResult => " + requestCode);
		CustomLog.e("CATEGORY SUB FRAGMENT onActivityResult => " + resultCode);
		// Code 333 is the one onLimitPwdCheck starts with. Success stores the auth flag, shows the
		// grid, and schedules the alarm after "auth_adult_time" seconds; the default "180" gives
		// 180000 ms.
		if(requestCode == 333 && resultCode == Activity. RESULT_OK){
			new PrefUtil(getActivity()).setPrefDataBool("auth_adult_movie", true);
			rootView.findViewById(R.id.view_category_helper).setVisibility(View.GONE);
			rootView.findViewById(R.id.pull_refresh_grid).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_category_adult).setVisibility(View.GONE);
			scheduleAlarm(Integer.parseInt(new PrefUtil(getActivity()).getPrefDataString("auth_adult_time", "180"))*1000);
			try {
				adapter.notifyDataSetChanged();
			}catch(Exception e){
				CustomLog.e(e);
			}
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for setupGrid and for the header views that requestData inflates later.
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_sub_category, null);
		arguments = getArguments();
		// Arguments must be present and carry pc_no and sort as strings, as CategoryTabFragment's
		// adapter supplies them; a missing bundle throws here.
		pcNo = arguments.getString("pc_no");
		sortOrder = arguments.getString("sort");
		// The view returned is the superclass's container; rootView is put into it later by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}



	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		RecycleUtils.recursiveRecycle(recycledViews);  
		super.onDestroy();
	}
	
	
	// 청소년 관람불가 인증 Activity를 호출합니다.
	public void onLimitPwdCheck() {
		Intent intent = new Intent(getActivity(), DetailActivity.class);	
		intent.putExtra("page", "PAGE_TYPE_LIMIT_PWD_CHECK");
		intent.putExtra("type", "category");
		CustomLog.e("call CATOGORYSUB FRAGMNET START ACTIVITY FOR RESULT");
		// When nested, the parent fragment starts the activity, so CategoryTabFragment's
		// onActivityResult gets code 333.
		if(getParentFragment() != null){
			getParentFragment().startActivityForResult(intent, 333);
		}else{
			startActivityForResult(intent, 333);
		}
	}
	
	public void setSort(String pSortOrder){
		// Compared without case. A null current sort never matches, so the refresh still runs.
		if(!pSortOrder.equalsIgnoreCase(sortOrder)){
			sortOrder = pSortOrder;
			// Before setupGrid has run, the new order is only stored, and the first request uses
			// it.
			if(gridView!= null){
				setRefreshConnect(sortOrder);
			}
		}
	}
	
	public void setRefreshConnect(String pSortOrder){
		// The flag is cleared so a refresh starts even while an older request is still in flight;
		// that request's reply is then dropped. It is then passed as false to requestData, which
		// shows the progress view.
		loading = false;
		pageNumber = 1;
		items.clear();
		sortOrder = pSortOrder;
		
		requestData(loading);
	}
}

/*
 * Shows one tab of the user's purchased-VOD list, picking the tab's kind from the "type" argument
 * and mapping it to an API value held in listType. The lifecycle sets things up in order:
 * onCreateView inflates rootView, onActivityCreated runs initList to build prefUtil, httpConnect
 * and the adapter, and onResume calls setRefreshConnect, which needs those objects. loadList
 * fetches pages from /api/mypage/myvod into the shared items list, which the adapter renders row
 * by row using listType. Tapping a row opens a detail screen, opens a dialog, or asks the server
 * for a validity check, depending on the tab and the item's state. Deleting a row goes through
 * showDeleteVideo and hideVideo, then reloads from page one.
 */
package com.mirenia.tbroad.fragment.myvod;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.ObjectListAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.MyVodDialog;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.BuyDialogInterface;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.DateController;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PrefUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVodSubFragment extends ProgressFragment {
	
	LayoutInflater inflater;
	View rootView;
	PrefUtil prefUtil;
	
	ObjectListAdapter adapter;
	HttpConnect httpConnect;
	
	private PullToRefreshListView pullRefreshListView;
	private ListView listView;
	
	/**
	 * Number of rows requested per page; it is also used to decide whether another page exists.
	 */
	int pageSize =32;
	/**
	 * Next page to request: it starts at 1, is reset by setRefreshConnect, and is incremented
	 * after each successful response.
	 */
	int page = 1;
	/**
	 * Total row count reported by the server in data.count, compared against page and pageSize
	 * when the list scrolls to its end.
	 */
	int totalCount = 0;
	
	/**
	 * Set in loadList from the "type" argument, and read later by the adapter and click handlers,
	 * so rows are drawn for the last mapped type.
	 */
	String listType = "";
	
	/**
	 * Holds the JSONObject rows; the adapter is built over this same list, so changes show after
	 * notifyDataSetChanged.
	 */
	ArrayList<Object> items = new ArrayList<Object>();
		
	Bundle args;
	
	String label = "";
	/**
	 * True while a list request is in flight, so a new loadList call does not start a second
	 * request.
	 */
	Boolean loading = false;
	
	/**
	 * Last MyVodDialog shown from a row click; showDeleteVideo's confirm handler dismisses it and
	 * does nothing if it is null.
	 */
	MyVodDialog dialog;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView is handed to the base fragment here rather than returned from onCreateView. The
		// content stays hidden until the first request finishes.
		setContentView(rootView);
        setContentShown(false);
        initList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent because it is attached later through setContentView.
		rootView = inflater.inflate(R.layout.fragment_sub_myvod, null);
		args = getArguments();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads from page one, so returning from a detail screen or dialog shows
		// fresh data.
		setRefreshConnect();
	}
	
	/**
	 * 갱신 요청시 리스트 초기화
	 */
	public void setRefreshConnect(){
		// Clears the in-flight flag first; otherwise a reload requested while a request is marked
		// running would be skipped.
		loading = false;
		page = 1;
		items.clear();
		loadList(false);
	}
	
	/**
	 * 각 하위 fragment에 실행 리스트 데이타 설정.
	 */
	private void loadList(Boolean is_contentShown){
		// The adult tab shows its list only when auth_adult_movie is stored as true. Otherwise it
		// shows a gate whose button asks the parent, which must be a MyVodFragment, to run its
		// password check. The request below is still sent in both cases.
		if(getArguments().getString("type").equalsIgnoreCase("성인")){
			if(prefUtil.getPrefDataBool("auth_adult_movie", false)){
				rootView.findViewById(R.id.pull_refresh_list).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.view_myvoid_adult).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_myvoid_helper).setVisibility(View.GONE);
			}else{
				rootView.findViewById(R.id.view_myvoid_adult).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.pull_refresh_list).setVisibility(View.GONE);
				rootView.findViewById(R.id.view_myvoid_helper).setVisibility(View.GONE);
				
				rootView.findViewById(R.id.btn_myvod_adult).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MyVodFragment)getParentFragment()).onLimitPwdCheck();
					}
				});
			}
		}else{
			rootView.findViewById(R.id.pull_refresh_list).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.view_myvoid_adult).setVisibility(View.GONE);
			rootView.findViewById(R.id.view_myvoid_helper).setVisibility(View.GONE);
		}
		
		setContentShown(is_contentShown);
		// Clears again here because the retry button on the failure view calls loadList directly
		// without going through setRefreshConnect.
		if(page == 1)items.clear();
		RequestParams params = new RequestParams();
		params.put("pagesize", pageSize);
		params.put("page", page);
		
		// Maps the tab label to the API type value. A label not listed here leaves listType at its
		// previous value, or "" at first.
		if(getArguments().getString("type").equalsIgnoreCase("평생소장")){
			listType = "life";
		}else if(getArguments().getString("type").equalsIgnoreCase("일반VOD")){
			listType = "base";
		}else if(getArguments().getString("type").equalsIgnoreCase("월정액")){
			listType = "month";
		}else if(getArguments().getString("type").equalsIgnoreCase("성인")){
			listType = "adult";
		}else if(getArguments().getString("type").equalsIgnoreCase("찜목록")){
			listType = "zzim";
		}
		params.put("type", listType);
		
		if(!loading){
			loading = true;
			
			httpConnect.onConnectPager("/api/mypage/myvod", params, false, new OnConnectHttp() {
				
				@Override
				public void onConnectOk(JSONObject result) {
					try {
						JSONObject data 		=	result.getJSONObject("data");
						JSONArray dataList		= 	data.getJSONArray("list");
						
						// Server-reported total, used by the last-item listener to stop paging.
						totalCount				= 	data.getInt("count");
						
						// Appends rows, so later pages add to earlier ones.
						for(int i=0; i<dataList.length();i++){
							JSONObject item = dataList.getJSONObject(i);
							items.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Runs even if parsing threw, so the next request asks for the following page
					// and keeps any rows added before the error.
					page ++;
					
					adapter.notifyDataSetChanged();
				}
				
				@Override
				public void onConnectFinesh() {
					// Clears the in-flight flag and shows the content once the request ends; any
					// exception here is printed only in debug builds.
					try {
						loading = false;
						setContentShown(true);
					} catch (Exception e1) {
						if (CustomLog.isDebug) {
							e1.printStackTrace();
						}
					}
				}
				
				@Override
				public void onConnectFail(JSONObject result) {
					// On failure, only the helper view is shown. Its retry button calls loadList
					// with the same page value, so the same page is requested again.
					rootView.findViewById(R.id.pull_refresh_list).setVisibility(View.GONE);
					rootView.findViewById(R.id.view_myvoid_adult).setVisibility(View.GONE);
					rootView.findViewById(R.id.view_myvoid_helper).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.btn_myvod_helper).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadList(false);
						}
					});
				}
			});
		}
	}
	
	/**
	 * 리스트 생성
	 */
	private void initList(){
		prefUtil = new PrefUtil(getActivity());
		httpConnect = new HttpConnect(getActivity());
		
		pullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		// Pull gestures are turned off; more rows load only through the last-item listener below.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullRefreshListView.setEmptyView(inflater.inflate(R.layout.item_empty, null));
		// The inner ListView receives item clicks. Its positions are one higher than the items
		// index, which is why the click handler reads position-1.
		listView = pullRefreshListView.getRefreshableView();
		
		adapter = new ObjectListAdapter(getActivity(), items, new ObjectListAdapter.onCreateAdapterItem() {

			@Override
			public View createAdapterItem(int position, View convertView,
					android.view.ViewGroup parent) {
				
				View view = null;
				ItemHolder viewHolder = null;

				// View-holder reuse: a new row view is inflated only when no recycled view is
				// offered. Otherwise the holder stored in the view's tag is reused.
				if (convertView == null) {
					view = inflater.inflate(R.layout.view_myvoid_sub_item, parent, false);
					viewHolder = new ItemHolder();
					viewHolder.bindViews(view);
					view.setTag(viewHolder);
				} else {
					view = convertView;
					viewHolder = (ItemHolder) view.getTag();
				}
				// A missing key ends binding for this row at that point; the view is still
				// returned.
				try {
					JSONObject item = (JSONObject) items.get(position);
					viewHolder.titleText.setText(item.getString("display_name"));
					
					// The wish-list tab hides the date columns and shows the like rating only when
					// both like_hit and content_type are non-null.
					if(listType.equalsIgnoreCase("zzim")){
						viewHolder.dateLabel.setVisibility(View.INVISIBLE);
						viewHolder.createDateText.setVisibility(View.INVISIBLE);
						if(!item.isNull("like_hit") && !item.isNull("content_type")){
							viewHolder.likeView.setVisibility(View.VISIBLE);
							FormatUtil.likeCheck(item.getString("content_type"), item.getString("like_hit"), viewHolder.likeStar, viewHolder.likeText);
							CustomLog.e("like _ cnt = > "+item.getString("like_hit")+"content_type = > "+item.getString("content_type"));
						}else{
							viewHolder.likeView.setVisibility(View.GONE);
						}
					}else{
						viewHolder.likeView.setVisibility(View.GONE);
						viewHolder.dateLabel.setVisibility(View.VISIBLE);
						viewHolder.createDateText.setVisibility(View.VISIBLE);
					}
					
					//rating
					try {
						// Shows the age badge for ratings of 19 or more, so "19" shows it and "15"
						// hides it. A missing or non-numeric rating hides it.
						int rating = Integer.parseInt(item.getString("rating"));
						if(rating >= 19){
							viewHolder.ratingText.setVisibility(View.VISIBLE);
						}else{
							viewHolder.ratingText.setVisibility(View.GONE);
						}
							
					} catch (Exception e) {
						CustomLog.e(e);
						viewHolder.ratingText.setVisibility(View.GONE);
					}
					
					//기간 set
					if(listType.equalsIgnoreCase("zzim") || listType.equalsIgnoreCase("month")){
						if(listType.equalsIgnoreCase("month")){
							viewHolder.dateLabel.setText("가입일시");
							String buy_date = DateController.getStringtoFormat(item.getString("purchased_date"), DateController.DATE_TYPE_DOT_LONG);
							viewHolder.createDateText.setText(buy_date);
						}
					}else{
						String buy_date = DateController.getStringtoFormat(item.getString("valid_edate"), DateController.DATE_TYPE_DOT_LONG);
						Boolean isdate = FormatUtil.isViewerDate(item.getString("valid_edate"));
						// The lifetime check comes first, so a lifetime item shows its lifetime
						// text even when valid_edate has already passed. Only non-lifetime items
						// can be drawn as expired.
						if(FormatUtil.isViewLenthLife(item.getString("maximum_viewing_length"))){
							//평생소장
							CustomLog.e("평생소장다 .");
							viewHolder.createDateText.setTextColor(getResources().getColor(R.color.font_color_basic));
							viewHolder.createDateText.setText("평생소장");
							viewHolder.fadeImage.setVisibility(View.GONE);
						}else if(!isdate){
							//기간만료다 .
							CustomLog.e("기간만료다 .");
							viewHolder.createDateText.setTextColor(getResources().getColor(R.color.font_color_pink));
							viewHolder.createDateText.setText("기간만료");
							viewHolder.fadeImage.setVisibility(View.VISIBLE);
							// The fade overlay is raised above the other row views so the expired
							// row looks dimmed.
							viewHolder.fadeImage.bringToFront();
						}else{
							//정상 기간이다 .
							CustomLog.e("정상 기간이다 .");
							viewHolder.createDateText.setTextColor(getResources().getColor(R.color.font_color_basic));
							viewHolder.createDateText.setText(buy_date);
							viewHolder.fadeImage.setVisibility(View.GONE);
						}
					}
					
					// A grey background fills the thumbnail while the image loads. The monthly tab
					// takes its image from a different key.
					viewHolder.thumbnail.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
					if(listType.equalsIgnoreCase("month")){
						ImageLoad.imageLoadMain(getActivity(), item.getString("month_thumbnail"), viewHolder.thumbnail);
					}else{
						ImageLoad.imageLoadMain(getActivity(), item.getString("thumbnail_path"), viewHolder.thumbnail);
					}
					// Each platform flag is true only for a non-null "y", in any case; null or any
					// other value gives false.
					Boolean isTv = false;
					if(!item.isNull("window_tv"))isTv = item.getString("window_tv").equalsIgnoreCase("y");
					Boolean isMobile = false;
					if(!item.isNull("window_mobile"))isMobile = item.getString("window_mobile").equalsIgnoreCase("y");
					Boolean isPc = false;
					if(!item.isNull("window_pc"))isPc = item.getString("window_pc").equalsIgnoreCase("y");
					FormatUtil.setDetailWindowType(viewHolder.windowLayout, isTv, isMobile, isPc);
					
				} catch (Exception e) {
					CustomLog.e(e);
				}
				
				return view;
			}
		});
		pullRefreshListView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The wish-list tab opens DetailActivity for items on sale, copying every key
					// of the row into the bundle as a string. Items not on sale go to a validity
					// check by ufp_no.
					if(listType.equalsIgnoreCase("zzim")){
						Intent intent = new Intent(getActivity(), DetailActivity.class);
						JSONObject item = (JSONObject) items.get(position-1);
						if(item.getString("sale_yn").equalsIgnoreCase("y")){
							Iterator<String>keys = item.keys();
							Bundle bundle = new Bundle();
							while(keys.hasNext()){
								String key = keys.next();
								bundle.putString(key, item.getString(key));
							}
							CustomLog.e("productionData = > "+item);
							bundle.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
							intent.putExtras(bundle);
							startActivity(intent);
						}else{
							checkValidity(null, item.getString("ufp_no"));
						}
					}else if(listType.equalsIgnoreCase("month")){
						// The monthly tab only shows the device dialog built by createMonth, with
						// no delete callback.
						JSONObject item = (JSONObject) items.get(position-1);
						
						MyVodDialog.Builder builder = new MyVodDialog.Builder(getActivity());
						builder.setDeviceData(item);
						dialog = builder.createMonth();
						dialog.show();
					}else{
						Boolean islife = false;
						Boolean isdate = false;
						final JSONObject item = (JSONObject) items.get(position-1);
						// Missing date fields leave both flags false. A parse error also leaves
						// any flag not yet set as false.
						try {
							if(!item.isNull("valid_edate"))isdate = FormatUtil.isViewerDate(item.getString("valid_edate"));
							if(!item.isNull("maximum_viewing_length"))islife = FormatUtil.isViewLenthLife(item.getString("maximum_viewing_length"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						// The purchase dialog opens when the item is lifetime, still within its
						// viewing date, or on sale. Otherwise a validity check by up_no is sent,
						// and that check reloads the list when it finishes.
						if(islife || isdate || item.getString("sale_yn").equalsIgnoreCase("y")){
							MyVodDialog.Builder builder = new MyVodDialog.Builder(getActivity());
							builder.setDeviceData(item);
							builder.setOnRefresh(new BuyDialogInterface(){
								@Override
								public void onRefresh() {
									try {
										// The stronger warning is shown only when otp_authorized
										// is "Y" and the item's window_tv is "y". Every other case
										// gets the plain delete question.
										if(prefUtil.getPrefDataString("otp_authorized", "N").equalsIgnoreCase("Y")){
											//otp 사용
											Boolean is_tv = false;
											if(!item.isNull("window_tv"))is_tv = item.getString("window_tv").equalsIgnoreCase("y");
											if(is_tv){
												showDeleteVideo(item, "선택한 콘텐츠를 구매목록에서\n삭제 시 TV에서도 삭제 됩니다.\n삭제하시겠습니까?");
											}else{
												showDeleteVideo(item, "선택한 콘텐츠를 구매목록에서\n삭제하시겠습니까?");
											}
										}else{
											//otp 미사용
											showDeleteVideo(item, "선택한 콘텐츠를 구매목록에서\n삭제하시겠습니까?");
										}
									} catch (Exception e) {
										CustomLog.e(e);
									}
								}
							});
							builder.setType(listType);
							dialog = builder.create();
							dialog.show();
						}else{
							checkValidity(item.getString("up_no"), null);
						}
					}
				} catch (Exception e) {
					CustomLog.e(e);
				}
			}
		});
		pullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Requests another page while (page-1)*pageSize is not above totalCount. For
				// example, with 40 rows, page becomes 2 after the first load and 32<=40 loads page
				// 2. After that page is 3, and 64>40 stops paging.
				if(((page-1)*pageSize)<=totalCount){
					CustomLog.e("통신 실행!  ");
					loadList(false);
				}else{
					//마지막 페이지 처리
					CustomLog.e("통신 필요없음 ");
				}
			}
		});
	}
	
	/**
	 * 각 리스트 Holder
	 *
	 */
	class ItemHolder{
		ImageView thumbnail, fadeImage;
		TextView titleText, createDateText,dateLabel, ratingText;
		LinearLayout windowLayout;
		
		View likeView;
		ImageView likeStar;
		TextView likeText;
		
		/**
		 * Looks up each row subview once so recycled rows skip the findViewById calls.
		 */
		void bindViews(View v){
			likeText = (TextView) v.findViewById(R.id.lbl_myvod_like);
			likeStar = (ImageView) v.findViewById(R.id.img_star);
			likeView = (View) v.findViewById(R.id.view_like);
			
			dateLabel = (TextView) v.findViewById(R.id.lbl_title_create_date);
			ratingText = (TextView) v.findViewById(R.id.lbl_detail_rating);
			thumbnail = (ImageView) v.findViewById(R.id.img_myvod_post);
			titleText = (TextView) v.findViewById(R.id.lbl_myvod_title);
			createDateText = (TextView) v.findViewById(R.id.lbl_create_date);
			windowLayout = (LinearLayout) v.findViewById(R.id.view_window);
			fadeImage = ((ImageView) v.findViewById(R.id.img_fade));
		}
	}
	
	/**
	 * 유효기간 체크.
	 * @param up_no
	 * @param ufp_no
	 */
	private void checkValidity(String up_no, String ufp_no) {
		
		// Sends whichever id was given; callers pass exactly one of them and null for the other.
		RequestParams params = new RequestParams();
		if(up_no != null)params.put("up_no", up_no);
		if(ufp_no != null)params.put("ufp_no", ufp_no);
		
		httpConnect.onConnect("/api/mypage/myvod-valid-chk", params, true, new OnConnectHttp() {
			@Override
			public void onConnectOk(JSONObject object) {
				CustomLog.e("object = > "+object);
				// Any successful response is shown as an expiry notice, without reading the
				// response body.
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "구매기간이 만료되었습니다");
			}
			@Override
			public void onConnectFinesh() {
				// Reloads the list from page one after the check completes.
				setRefreshConnect();
			}
			@Override
			public void onConnectFail(JSONObject object) {
			}
		});
	}
	
	/**
	 * Shows a confirm alert with the given message. Confirming hides the item by its up_no and
	 * closes the purchase dialog, while cancelling closes only the alert.
	 */
	public void showDeleteVideo(final JSONObject item, String message){
		AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, message,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The purchase dialog that launched this alert is expected in the dialog field;
				// without it nothing is hidden.
				if(MyVodSubFragment.this.dialog == null)return;
				try {
					hideVideo(item.getString("up_no"));
				} catch (JSONException e) {
					CustomLog.e(e);
				}
				if(MyVodSubFragment.this.dialog.isShowing()){
					MyVodSubFragment.this.dialog.dismiss();
				}
			}
		},  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 구매 비디오 삭제
	 * @param upNo
	 */
	private void hideVideo(String upNo){
		RequestParams params = new RequestParams();
		params.put("up_no", upNo);
		httpConnect.onConnect("/api/mypage/myvod-hidden", params, true, new OnConnectHttp() {
			
			@Override
			public void onConnectOk(JSONObject object) {
				// Recreated if missing, since this callback can run after the field was set up
				// elsewhere.
				if(prefUtil == null)prefUtil = new PrefUtil(getActivity());
				// Sets main_refresh so other screens that read the flag know the purchase list
				// changed. The tab is then reloaded from page one.
				prefUtil.setPrefDataBool("main_refresh", true);
				setRefreshConnect();
			}
			
			@Override
			public void onConnectFinesh() {
			}
			
			@Override
			public void onConnectFail(JSONObject object) {
			}
		});
	}
}

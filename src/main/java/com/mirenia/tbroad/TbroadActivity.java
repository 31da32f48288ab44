/*
 * Builds the app's home screen. On create it inflates the main layout into the content frame, sets
 * up the navigation bar and requests the main content list from the server. A successful response
 * fills a banner pager, which advances on a five second timer, and adds one horizontal row per
 * section in ascending "ord" order. Taps on rows and on "more" labels open detail or sub screens,
 * with the item's fields copied into a Bundle. A loading flag allows one main-list request at a
 * time. A second back press within two seconds exits, and a logged-in user is asked once for push
 * marketing consent.
 */
package com.mirenia.tbroad;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.viewpagerindicator.IconPageIndicator;
import com.mirenia.tbroad.adapter.ImageViewAdapter;
import com.mirenia.tbroad.adapter.MainListAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.AutoSizeRelativeLayout;
import com.mirenia.tbroad.view.HorizontalListView;
import com.mirenia.tbroad.view.MainScrillView;
import com.mirenia.tbroad.view.MenuRootActivity;
import com.mirenia.tbroad.view.NaviView;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;
import com.mirenia.utils.Util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TbroadActivity extends MenuRootActivity {

	View mainView;
	HttpConnect httpConnect;
	PrefUtil prefs;
	IconPageIndicator pageIndicator;
	MainScrillView mainScrollView;
	FrameLayout mainFrame;
	ViewPager bannerPager;
	/**
	 * Replaced on each successful load, and set to null when the response has no "main_list".
	 */
	JSONObject mainListJson = new JSONObject();
	/**
	 * Replaced on each successful load; its length drives the pager adapter, the offscreen limit
	 * and the timer's wrap-around.
	 */
	JSONArray bannerArray = new JSONArray();
	/**
	 * Set in onConnectMainContent before a request and cleared in onConnectFinesh, so calls made
	 * in between return at once.
	 */
	Boolean loading = false;
	CountDownTimer bannerTimer;
	/**
	 * Written by the page change listener and read by the banner timer to pick the next page.
	 */
	int currentPage = 0;
	FrameLayout contentContainer;
	
	// 백버튼 관려 변수.
	private Toast exitToast;
	/**
	 * Starts at zero, so the first back press always falls outside the two second window and only
	 * shows the hint.
	 */
	private long lastBackPressTime = 0L;

	TextView infoLinkView;
	
	/**
	 * Shows the dialog only when a "user_id" is stored and "initpush" is still true (its default).
	 * Both buttons clear "initpush", so after either choice the prompt no longer appears. Agreeing
	 * turns the three alarm preferences on and reports the choice to the server. Declining turns
	 * them off locally and sends no request.
	 */
	private void showPushAgreeAlert(){
		if( !prefs.getPrefDataString("user_id", "").equals("") ){
			if( prefs.getPrefDataBool("initpush",true) ){
				
				AlertUtile.showAggreeAlertMeg(this, AlertUtile.ALERT_TITLE_DEFAULT,
						"해당기기로 콘텐츠 업데이트, 이벤트 등의 마케팅 관련 정보를 전송하고자 합니다.\n※ 수신설정 변경은 ‘설정’에서 가능합니다.\n(예시통신(주), 예시케이블(주)\n고객센터 0000-0000)",
						 new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						prefs.setPrefDataBool("initpush", false);
						prefs.setPrefDataBool("setting_content_alram", true);
						prefs.setPrefDataBool("setting_event_alram", true);
						prefs.setPrefDataBool("setting_alram", true);
						// Normally set in onCreate; this creates one if it is missing when the
						// dialog is answered.
						if( httpConnect == null ) {
							httpConnect = new HttpConnect(TbroadActivity.this);
						}
						RequestParams params = new RequestParams();
						params.put("user_no", prefs.getPrefDataString("user_no", null));
						params.put("uuid", PhoneInfo.getUniqueID(TbroadActivity.this));
						params.put("push_yn","Y");
						params.put("push_event_yn","Y");
						params.put("push_update_yn","Y");

						httpConnect.onConnect("/iapi/users/push-notice-update", params, true, new OnConnectHttp() {

							@Override
							public void onConnectOk(JSONObject json) {
								Log.d("PUSH", "Push reg suc");
								String msg = "콘텐츠 업데이트 및 이벤트 푸시 광고 알림이 수신동의 처리 되었습니다.\n(본 설정은 해당 기기의 앱에서만 유효함)\n-전송: Example App\n-날짜: " + Util.getTime() ;
								AlertUtile.showAlertMeg(TbroadActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, msg);
							}

							@Override
							public void onConnectFail(JSONObject json) {
								Log.d("PUSH", "Push reg fail");
							}

							@Override
							public void onConnectFinesh() {
								Log.d("PUSH", "Push reg finesh");
							}

						});

					}
				},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						prefs.setPrefDataBool("initpush", false);
						prefs.setPrefDataBool("setting_content_alram", false);
						prefs.setPrefDataBool("setting_event_alram", false);
						prefs.setPrefDataBool("setting_alram", false);
						String msg = "콘텐츠 업데이트 및 이벤트 푸시 광고 알림이 수신거부 처리 되었습니다.\n(본 설정은 해당 기기의 앱에서만 유효함)\n-전송: Example App\n-날짜: " + Util.getTime();
						AlertUtile.showAlertMeg(TbroadActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, msg);
					}
				}

		);

			}

		}
	}
	
	/**
	 * Order matters: bannerPager must be found before onConnectMainContent, because the response
	 * handler calls setupBanner on it. The content request also relies on httpConnect, which
	 * onCreate creates before calling this method.
	 */
	void initViews(){
		mainScrollView = (MainScrillView) mainView.findViewById(R.id.main_scrollview);
		BitmapFactory.Options options = new BitmapFactory.Options();
		AutoSizeRelativeLayout autoLayout = (AutoSizeRelativeLayout) mainView.findViewById(R.id.view_automainview);
 
 		// Gives the auto-size layout 1280 by 580 on tablets and 1.5 by 1 on phones.
 		if( PhoneInfo.isTablet(this) ){
 			autoLayout.setIMAGE_HEIGHT(580);
 			autoLayout.setIMAGE_WIDTH(1280);
 		} else {
 			autoLayout.setIMAGE_HEIGHT(1);
 			autoLayout.setIMAGE_WIDTH((float) 1.5);
 		}
		options.inJustDecodeBounds =true;
		BitmapFactory.Options optionsImage = new BitmapFactory.Options();
		
		optionsImage.inSampleSize = 10; 

		bannerPager = (ViewPager) mainView.findViewById(R.id.pager);
		setupNavigation();
		onConnectMainContent();

		// Info Text...
		LinearLayout linearLayout = (LinearLayout) mainView.findViewById(R.id.view_main_bottom);
		TextView label = (TextView) mainView.findViewById(R.id.lbl_main_open);
		String text = getString(R.string.main_helper);
		SpannableString spannableString = new SpannableString(text);
	}
	
	/**
	 * Called on every successful load. The timer is created only once and reused across reloads.
	 */
	void setupBanner(){
		
		if( bannerTimer == null ){
			// A five second countdown whose onFinish moves the pager one page forward. Each page
			// change restarts it, so the advances chain without a repeating timer.
			bannerTimer =  new CountDownTimer(5*1000, 1000) {

		        public void onTick(long millisUntilFinished) {
		        }

		        public void onFinish() {
		        	if( TbroadActivity.this.bannerArray.length() > 1 ) {
		        		// Wraps to the first banner from the last one; with 3 banners and
		        		// currentPage 2, the next page is 0. With one banner or none it does
		        		// nothing.
		        		if (currentPage >= bannerArray.length() - 1) {
							bannerPager.setCurrentItem(0);
						} else {
							bannerPager.setCurrentItem(currentPage + 1);
						}
		        	}
		        }
		     };
		}
		
		
		ImageViewAdapter adapter = new ImageViewAdapter(this, bannerArray, bannerArray.length());
		bannerPager.setAdapter(adapter);
		
		// Keeps every banner page alive, so the pages are not rebuilt while cycling.
		bannerPager.setOffscreenPageLimit( bannerArray.length());

		bannerPager.setCurrentItem(0);
		
		pageIndicator = (IconPageIndicator) mainView.findViewById(R.id.indicator);
		pageIndicator.setViewPager(bannerPager);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Every selection, automatic or by swipe, restarts the countdown, so a manual
				// swipe also delays the next automatic advance by a full five seconds.
				currentPage = page;		
				if( null != bannerTimer ){
					bannerTimer.cancel();
					bannerTimer.start();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Started here as well, because selecting page 0 while already on page 0 may not reach the
		// listener.
		if( null != bannerTimer ){
			bannerTimer.start();
		}
		
	}
	
	/**
	 * Cached in the row view's tag, so a recycled view skips findViewById.
	 */
	class ImageHolder{
		ImageView image;

		void bindView(View v){
			image = (ImageView) v.findViewById(R.id.view_main_subimage);
		}
	}
	
	/**
	 * Builds one section row from a main-list entry: its title, a horizontal image list and a
	 * "more" label. It is appended to the section container.
	 */
	void addMainItem(final JSONObject object ){
		final LinearLayout listLayout = (LinearLayout) mainView.findViewById(R.id.view_add_item);
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View v = inflater.inflate(R.layout.view_main_item, null);
		final TextView labelView = (TextView) v.findViewById(R.id.lbl_main_title);
		final TextView moreLabel = (TextView) v.findViewById(R.id.lbl_main_more);
		
		try {
			String title = object.getString("title");
			labelView.setText(title);
			
			
			final HorizontalListView galleryList = (HorizontalListView) v.findViewById(R.id.galley_main);
			galleryList.setmParentScrollView((MainScrillView)mainView.findViewById(R.id.main_scrollview));
			
			final JSONArray items = object.getJSONArray("list");
			// Pads short lists with nulls up to 4 entries, so a section with 2 items gets 2 empty
			// slots. The array inside the entry object is changed in place.
			if( items.length() <  4 ) {
				for( int i = items.length(); i < 4; i++ ) {
					items.put(null);
				}
			}
			
			CustomLog.e(items.length()  + " < = SIZE");
			
			galleryList.setAdapter(new MainListAdapter(this, items, 
				new MainListAdapter.onCreateAdapterItem() {
					
					@Override
					public View createAdapterItem(int position,  View convertView,
							ViewGroup parent) {
						View view = convertView;
						ImageHolder holder = null;
						if (view != null) {
							holder = (ImageHolder) view.getTag();
						} else {
							view = inflater.inflate(R.layout.view_main_image, null);
							holder = new ImageHolder();
							holder.bindView(view);
							view.setTag(holder);
						}
						
						// wrap the position around the item list
						if(position >= items.length() && items.length() > 0 )
						{
							position = position % (items.length());
						}
						try {
							// Padded entries are JSON null: they get the gray background and their
							// image is cleared, so a recycled view keeps no old picture.
							if ( !items.isNull(position) ) {
								JSONObject data = items.getJSONObject(position);

								if (data != null) {
									holder.image.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
									ImageLoad.imageLoadMain(TbroadActivity.this, data.getString("thumbnail_path"), holder.image);
								}

							} else {
								holder.image.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
								holder.image.setImageDrawable(null);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						return view;
					}
			}));
			
			galleryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(TbroadActivity.this, DetailActivity.class);
					

					try {
						// A tap on a padded slot makes getJSONObject throw; this is caught and
						// logged, and no screen opens.
						if( position >= items.length() ){
							position = position % (items.length()) ;
						}

						final JSONObject productionData = items.getJSONObject(position);
						Iterator <String> keys = productionData.keys();
						Bundle b = new Bundle();

						// Copies every field of the item as a string into the extras for the
						// detail screen.
						while(keys.hasNext()){
							String key = keys.next();
							String str = productionData.getString(key);
							b.putString(key, str);
						}

						CustomLog.e("productionData = > " + productionData);
						// Put after the copy, so it overrides any "page" field the item carries.
						b.putString("page", "PAGE_TYPE_CATEGORY_DETAIL");
						intent.putExtras(b);
						startActivity(intent);
					} catch (Exception e) {
						CustomLog.e(e);
					}
				}
			});


			moreLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// "type2" picks the destination: category, myvod or product. Any other
						// value does nothing, and a missing key throws and is logged.
						String type2 = object.getString("type2");
						if( type2.equalsIgnoreCase("category") ) {
							Intent intent = new Intent(TbroadActivity.this, SubActivity.class);
							intent.putExtra("page", "PAGE_TPYE_CATEGORY");
							Bundle b = new Bundle();
							Iterator<String> iter = object.keys();

							while (iter.hasNext()) {
								String key = iter.next();
								// Leaves out null values, the nested "list" array and string
								// values equal to "null", so only plain fields are passed on.
								if ( object.isNull(key ) || key.equalsIgnoreCase("list")
										|| object.getString(key).equalsIgnoreCase("null") ) {

								} else {
									b.putString(key, object.getString(key));
								}
							}

							b.putString("page", "PAGE_TPYE_CATEGORY");
							intent.putExtras(b);
							startActivity(intent);

							// Closes the side menu if it is open, so returning to this screen
							// shows the content.
							if (viewActionsContentView.isActionsShown()) {
								viewActionsContentView.showContent();
							}
						} else if( type2.equalsIgnoreCase("myvod") ) {
							// Opens the user's VOD page only if a "push_token" is stored.
							// Otherwise it shows an alert whose button opens the login page.
							if( prefs.getPrefDataString("push_token", null ) != null ) {
								Intent intent = new Intent(TbroadActivity.this, SubActivity.class);
								intent.putExtra("page", "PAGE_TYPE_MYVOD");
								startActivity(intent);
								if (viewActionsContentView.isActionsShown()) {
									viewActionsContentView.showContent();
								}
							} else {
								AlertUtile.showAlertMeg(TbroadActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										Intent intent = new Intent(TbroadActivity.this, DetailActivity.class);
										intent.putExtra("page", "PAGE_TYPE_LOGIN");
										startActivity(intent);
										dialogInterface.dismiss();
									}
								});
							}
						} else if( type2.equalsIgnoreCase("product") ){
							Intent intent = new Intent(TbroadActivity.this, SubActivity.class);
							intent.putExtra("page", "PAGE_TPYE_MAIN_MORE");
							Bundle b = new Bundle();
							Iterator<String> iter = object.keys();

							while (iter.hasNext()) {
								String key = iter.next();
								if ( object.isNull(key ) || key.equalsIgnoreCase("list")
										|| object.getString(key).equalsIgnoreCase("null") ) {

								} else {
									b.putString(key, object.getString(key));
								}
							}

							b.putString("page", "PAGE_TPYE_MAIN_MORE");
							intent.putExtras(b);
							startActivity(intent);

							if (viewActionsContentView.isActionsShown()) {
								viewActionsContentView.showContent();
							}
						}
					} catch (Exception e) {
						CustomLog.e(e);
					}
				}
			});
		} catch (Exception e) {
			CustomLog.e(e);
		}
		
		// Runs outside the try, so a section whose parsing throws is still added with whatever
		// parts were already set.
		listLayout.addView(v);
	}
	
	/**
	 * On tablets the side menu stays open, swiping is off and the left button is hidden. On phones
	 * the left button toggles the menu.
	 */
	void setupNavigation(){
		NaviView naviView = new NaviView(this);

		naviView.createMainNavi(mainView);
		naviView.setTitleImage(R.drawable.bi_new);	


		if( PhoneInfo.isTablet(this) ) {
			CustomLog.e("tablet Menu");
			naviView.setLeftBtnVisible(View.INVISIBLE);
			viewActionsContentView.showActions();
			viewActionsContentView.setSwipingEnabled(false);
		} else {
			naviView.setLeftBtnClick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if( viewActionsContentView.isActionsShown() ){
						viewActionsContentView.showContent();
					} else {
						viewActionsContentView.showActions();
					}
				}
			}, R.drawable.btn_menu);
		}

		naviView.setRightBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TbroadActivity.this, SearchActivity.class);
				// Together these flags bring an existing search screen back to the top instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}, R.drawable.btn_search);
	}

	/**
	 * Needs two presses within 2000 ms to finish. A press at 10000 records the time and shows the
	 * hint, and a press at 11500 is within 12000, so the screen closes. On phones an open side
	 * menu is closed first, and that press does not count.
	 */
	@Override
	public void onBackPressed() {
		if( PhoneInfo.isTablet(this) ) {
			if (System.currentTimeMillis() > lastBackPressTime + 2000) {
				lastBackPressTime = System.currentTimeMillis();
				showGuide();
				return;
			}
			if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
				finish();
				// Hides the hint toast, which the earlier press stored through showGuide.
				exitToast.cancel();
			}
		} else {
			if (viewActionsContentView.isActionsShown()) {
				viewActionsContentView.showContent();
			} else {
				if (System.currentTimeMillis() > lastBackPressTime + 2000) {
					lastBackPressTime = System.currentTimeMillis();
					showGuide();
					return;
				}
				if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
					finish();
					exitToast.cancel();
				}
			}
		}
	}

	/*
	 * MAIN 컨텐츠 조 회
	 */	
	public void onConnectMainContent(){
		// Returns while a request is pending, so overlapping calls (for example from onCreate and
		// onNewIntent) send only one request.
		if( !loading ) {
			loading = !loading;
		} else {
			return;
		}
		
		((LinearLayout)mainView.findViewById(R.id.view_add_item)).removeAllViews();
		
		httpConnect.onConnect("/api/content/main-list", new RequestParams(), true,
				new OnConnectHttp() {

					@Override
					public void onConnectOk(JSONObject json) {
						try {
							
							if (prefs == null) {
								prefs = new PrefUtil(TbroadActivity.this);
							}
							// Cleared so onResume does not reload again until something sets the
							// flag once more.
							prefs.setPrefDataBool("main_refresh", false);		
							
							((LinearLayout)mainView.findViewById(R.id.view_add_item)).removeAllViews();
						
							JSONObject data = json.getJSONObject("data");
							// "main_list" is optional; when it is absent no section rows are
							// built, but banners still are.
							mainListJson = !data.isNull("main_list") ? data.getJSONObject("main_list") : null;
							bannerArray = data.getJSONArray("banner");
							setupBanner();				

							if( null != mainListJson ){
								Iterator <String> keys = mainListJson.keys();
								
								// Keyed by the numeric "ord", so the sections come out in
								// ascending order: ords "3" and "1" give the order 1, 3. Two
								// sections with the same ord keep only the later key. A
								// non-numeric ord throws, which is caught below, and no rows are
								// added.
								Map<Integer, String> keyList = new TreeMap<Integer, String>();
								
								
								while( keys.hasNext() ){
									String key = keys.next();
									CustomLog.e("key =>" + key);
									keyList.put(Integer.parseInt(mainListJson.getJSONObject(key).getString("ord")), key);
								}
								
								
								for( Integer i : keyList.keySet() ){
									String key = keyList.get(i);
									JSONObject dataJson = mainListJson.getJSONObject(key);
									addMainItem(dataJson);
								}
							
							}	

						} catch (Exception e) {
							CustomLog.e(e);
						}
					}

					@Override
					public void onConnectFail(JSONObject json) {
						CustomLog.e("json =>" + json);
					}

					@Override
					public void onConnectFinesh() {
						// Clears the guard so the next call can send a new request.
						loading = false;
					}

				});
	}
	
	/**
	 * Sets up the menu host first, then finds its content frame and places the main view inside
	 * it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMenuFragment();
		contentContainer = (FrameLayout) findViewById( R.id.content );
		
		prefs = new PrefUtil(this);
		// The guide screen opens on phones while the "guide" preference is still true, which is
		// its default.
		if ( prefs.getPrefDataBool("guide",true) && !PhoneInfo.isTablet(this) ) {
			Intent intent = new Intent( TbroadActivity.this, GuideActivity.class );
			startActivity(intent);
		} 

		
		mainView = LayoutInflater.from(this).inflate(R.layout.view_main, null);
		// Must exist before initViews, which starts the content request.
		httpConnect = new HttpConnect(this);
		
		initViews();

		contentContainer.addView(mainView);
		// Passes the launch intent through the same path as later intents, so deep-link extras are
		// handled. The content request inside returns at once because one is already pending.
		onNewIntent(getIntent());
		
		infoLinkView = (TextView) findViewById(R.id.tv_info_link);
		infoLinkView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TbroadActivity.this, DetailActivity.class);
				intent.putExtra("page", "PAGE_TYPE_WEBVIEW");
				intent.putExtra("type", "url");
				intent.putExtra("title", "[사업자 정보확인]");
				intent.putExtra("url", HttpConnect.FTC_HOST + "/bizCommPop.do?wrkr_no=0000000000");
				startActivity(intent);
			}
		});
		showPushAgreeAlert();
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onConnectMainContent();
		if( intent != null && intent.getExtras() != null ) {
			Bundle extras = intent.getExtras();
			if (extras.containsKey("p_no") && extras.containsKey("page")) {
				Intent i = new Intent(this, DetailActivity.class);
				try {
					i.putExtras(extras);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if( null != bannerTimer ){
			bannerTimer.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if( prefs == null ){
			prefs = new PrefUtil(this);
		}
		
		// Another screen can set "main_refresh" so the list reloads when the user comes back.
		if( prefs.getPrefDataBool("main_refresh", false) ) {
			onConnectMainContent();
		}
		
		if( null != bannerTimer ){
			bannerTimer.start();
		}
		
		
	}
	
	/**
	 * Keeps the toast in exitToast so that a confirming back press can cancel it on exit.
	 */
	public void showGuide(){
		exitToast  = Toast.makeText(this, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
		exitToast.show();
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}

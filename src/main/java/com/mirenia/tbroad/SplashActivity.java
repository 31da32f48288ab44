/*
 * Runs the startup sequence before the main screen opens: it blocks rooted devices, shows a
 * one-time notice, and waits for PermissionCheckActivity to return. It then chains server calls,
 * each started from the previous call's callback: login (only when auto-login and stored
 * credentials allow), then checkUserIp, loadVersionInfo, loadCategories, loadTitles, startMainFlow
 * and goToMain. Results are stored in PrefUtil and the local TbroadDB along the way. httpConnect,
 * prefUtil and db are shared by all steps, so autoLogin must create httpConnect before any request
 * is sent. startMainFlow closes db after the last table write.
 */
package com.mirenia.tbroad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.loopj.android.http.RequestParams;
import com.scottyab.rootbeer.RootBeer;
import com.mirenia.tbroad.data.TbroadDB;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.ConvertUtils;
import com.mirenia.utils.CryptoUtil;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PlayerUtil;
import com.mirenia.utils.PrefUtil;
import com.mirenia.utils.Util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends RootActivity {
	/**
	 * Read from the isFirstPopup preference in onCreate; it stays true until the notice's confirm
	 * button stores false.
	 */
	private Boolean firstPopup;
	/**
	 * Request code that ties PermissionCheckActivity launches to onActivityResult.
	 */
	private final int requestCode = 1;

	public static final String APPSTORE = "googlestore";
	public static final String TSTORE = "ollehstore";
	/**
	 * GOOGLE is the key under which loadVersionInfo reads this app's version entry; APPSTORE holds
	 * the same value, and TSTORE holds the same value as OLLEH.
	 */
	public static final String GOOGLE = "googlestore";
	public static final String OLLEH = "ollehstore";
	PrefUtil prefUtil;
	HttpConnect httpConnect;
	TbroadDB db;
	/**
	 * Set only when PermissionCheckActivity returns RESULT_OK, just before autoLogin runs.
	 */
	private boolean permissionGranted = false;

	/**
	 * Returns true after showing a non-cancelable dialog whose only button finishes this activity
	 * and its task affinity, then exits the process; onCreate stops on true, so no other startup
	 * work begins.
	 */
	private boolean checkRooted() {
		RootBeer rootBeer = new RootBeer(this);

		if(rootBeer.isRooted()) {
			//we found indication of root
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("경고");
			alert.setMessage("루팅된 기기에서는 앱을 이용 하실 수 없습니다.");
			alert.setCancelable(false);
			alert.setPositiveButton("종료", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					finish();
					ActivityCompat.finishAffinity(SplashActivity.this);
					System.exit(0);
				}
			});

			alert.show();
			return true;
		}
		return false;
	}

	/**
	 * Clears the stored push token first, then posts the encrypted id, the stored password as is,
	 * and the device id. Whatever the outcome, onConnectFinesh moves the chain on to checkUserIp.
	 */
	void login (String user_id, String pwd) {

		prefUtil.removePref("push_token");
		RequestParams params = new RequestParams ();
		params.put ("user_id", CryptoUtil.encryptBase64(user_id, SplashActivity.this));
		params.put ("pwd", pwd);
		params.put ("device_id", PhoneInfo.getUniqueID(this));


		httpConnect.onConnect ("/api/user/loginn2", params, new OnConnectHttp () {

			@Override
			public void onConnectOk (JSONObject responsObject) {
				try {

					JSONObject data = responsObject.getJSONObject("data");
					JSONObject user = new JSONObject();

					if(!data.isNull("user")) {
						user = data.getJSONObject("user");

						String auth_id = user.getString("auth_id");
						prefUtil.setPrefDataString("auth_id", auth_id);
					}

					JSONObject device = new JSONObject();
					if(!data.isNull("device")) {
						device = data.getJSONObject("device");

						// Every device field is copied into preferences under its own key; "name"
						// is renamed to device_name so the user loop below cannot overwrite it
						// with the user's own name.
						Iterator<String> keys = device.keys ();
						while(keys.hasNext ()) {
							String key = keys.next ();
							String value = device.getString (key);

							// 중복  key값 변경 로직 추가
							if (key.equalsIgnoreCase ("name")) {
								key = "device_name";
							}

							prefUtil.setPrefDataString (key, value);
						}

						// The user fields are copied only inside the device branch, so a response
						// without device skips them and clears all preferences instead, including
						// the auth_id written above.
						Iterator<String> u_Keys = user.keys ();
						while(u_Keys.hasNext()) {
							String key = u_Keys.next ();
							String value = user.getString (key);

							prefUtil.setPrefDataString (key, value);

							// buypwdsetting is raised only when buy_pwd is present and is neither
							// JSON null nor the string "null"; it is never lowered here.
							if(key.equalsIgnoreCase ("buy_pwd") && !user.isNull("buy_pwd") && !value.equalsIgnoreCase("null")){
								prefUtil.setPrefDataBool("buypwdsetting", true);
							}
						}
					} else {
						prefUtil.removeAllPref ();
					}
				} catch (Exception e) {
					e.printStackTrace ();
				}

			}
			
			@Override
			public void onConnectFail (JSONObject responsObject) {
				CustomLog.e ("onConnectFail");
			}
			
			@Override
			public void onConnectFinesh () {
				checkUserIp ();
			}
		});

	}
	
	
	/**
	 * Takes the same branch as onCreate, except that a returning user goes straight to the main
	 * screen without the permission check.
	 */
	void checkFirstPopup (){
		if(firstPopup){
			//최초입니다.
			showConfirmPopup ();
		}else{
			goToMain();			
		}
	}
	
	/**
	 * Entered from onActivityResult. The adult-content flag is reset on every launch. autologin
	 * defaults to true, so a fresh install tries stored credentials; if the id or password is
	 * missing, login is skipped. When auto-login is off, all preferences are wiped before the
	 * chain continues.
	 */
	void autoLogin(){
		PlayerUtil.setAgentInit(this);
		
		prefUtil.setPrefDataBool("auth_adult_movie", false);
		
		// Created here rather than in onCreate, so every request method below depends on autoLogin
		// having run first.
		httpConnect = new HttpConnect (SplashActivity.this);
		Boolean isLogin = prefUtil.getPrefDataBool ("autologin", true);
		
		CustomLog.e("isLogin = > "+Boolean.toString (isLogin));
		if(isLogin && permissionGranted){
			// 자동로그인
			String user_id = prefUtil.getPrefDataString ("user_id", null);
			String pwd = prefUtil.getPrefDataString ("pwd", null);
			
			CustomLog.e("user_name = > "+prefUtil.getPrefDataString ("name", null));
			CustomLog.e("user_id = > "+user_id);
			if(user_id != null && pwd != null){
				login (user_id, pwd);
			}else{
				checkUserIp ();
			}
			
		}else{
			prefUtil.removeAllPref ();
			checkUserIp ();
		}
	}
	
	
	/**
	 * Shows a full-screen, non-cancelable notice: an image with a 56dp confirm bar pinned to the
	 * bottom. Confirming stores isFirstPopup as false, so the notice appears once, then launches
	 * the permission check. Back closes the dialog and finishes the activity.
	 */
	void showConfirmPopup(){
		
		RelativeLayout mainContainer = new RelativeLayout (this);
		mainContainer.setBackgroundColor (Color.WHITE);
		final Dialog mainDialog = new Dialog (this, android.R.style.Theme_NoTitleBar);
		mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mainDialog.setCanceledOnTouchOutside (false);
		mainDialog.setCancelable (false);
		mainDialog.setContentView (mainContainer);
		
		LayoutParams rlp = new LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rlp.addRule (RelativeLayout.ALIGN_TOP);
		rlp.addRule (RelativeLayout.CENTER_HORIZONTAL);
		
		ImageView imageView = new ImageView (this);
		imageView.setLayoutParams (rlp);
		imageView.setImageResource (R.drawable.page_ok);
		imageView.setScaleType (ImageView.ScaleType.CENTER_INSIDE);
		mainContainer.addView (imageView);
		
		
		TextView confirmButton = new TextView (this);
		
		LayoutParams rlp2 = new LayoutParams (LayoutParams.MATCH_PARENT, ConvertUtils.dipToInt (56, this));
		rlp2.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		confirmButton.setLayoutParams (rlp2);
		confirmButton.setGravity (Gravity.CENTER);
		confirmButton.setText ("확인했습니다.");
		confirmButton.setTextColor (Color.WHITE);
		confirmButton.setBackgroundColor (0xFFF47726);
		confirmButton.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 18);
		
		confirmButton.setOnClickListener (new View.OnClickListener () {
			
			@Override
			public void onClick (View arg0) {
				prefUtil.setPrefDataBool("isFirstPopup", false);
				mainDialog.dismiss ();

				startActivityForResult(new Intent(SplashActivity.this, PermissionCheckActivity.class), requestCode);

			}
		});
		
		mainContainer.addView (confirmButton);
		
		mainDialog.setOnKeyListener (new DialogInterface.OnKeyListener () {

			@Override
			public boolean onKey (DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK)
				{
					dialog.dismiss ();
					finish ();
					return true;
				}
				return false;
			}
		});
		
		mainDialog.show ();
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses an existing TbroadActivity in the task instead of stacking
	 * a new one, and finishing here keeps the splash out of the back stack.
	 */
	void goToMain(){
		Intent i = new Intent(SplashActivity.this, TbroadActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		setContentView (R.layout.activity_splash);
		super.onCreate (savedInstanceState);
		
		// Tablets get 10dp of bottom padding under the logo.
		if (PhoneInfo.isTablet(this)) {
			ImageView logo = (ImageView) findViewById (R.id.imgLogo);
			logo.setPadding (0, 0, 0, (int) Util.getDipToPx (this, 10));
		}
		if (checkRooted()) return;
		
		
		db = new TbroadDB (SplashActivity.this);
		prefUtil = new PrefUtil(SplashActivity.this);
		// PREF에서 첫 팝업인지 여부를 판별한다.
		
		firstPopup = prefUtil.getPrefDataBool ("isFirstPopup", true);
		if(firstPopup){
			//최초입니다.
			showConfirmPopup ();
		} else {

			Intent nIntent = new Intent(this, PermissionCheckActivity.class);
			startActivityForResult(nIntent, requestCode);
		}
	}

	/**
	 * Drops the table before inserting, so local categories are replaced, not merged; the main,
	 * sub1 and sub2 arrays are inserted in that order. Any parse or insert failure shows an alert
	 * whose button finishes the activity, and loadTitles is never reached. onConnectFail and
	 * onConnectFinesh do nothing, so only a fully parsed response moves the chain forward.
	 */
	void loadCategories(){
		
		httpConnect.onConnect("/api/content/category-list", new RequestParams (), new OnConnectHttp () {
			
			@Override
			public void onConnectOk (JSONObject responsObject) {
				try{
					db.onDropTable();
					JSONObject data = responsObject.getJSONObject("data");
					JSONArray main = data.getJSONArray("main");
					for(int i=0; i<main.length(); i++){
						JSONObject category = main.getJSONObject(i);
						db.addCategoryItem (SplashActivity.this, db.createCategoryItem (category));			
					}
					
					JSONArray sub1 = data.getJSONArray("sub1");
					for(int i=0; i<sub1.length(); i++){
						JSONObject category = sub1.getJSONObject(i);
						db.addCategoryItem (SplashActivity.this, db.createCategoryItem (category));					
					}
					
					JSONArray sub2 = data.getJSONArray("sub2");
					for(int i=0; i<sub2.length(); i++){
						JSONObject category = sub2.getJSONObject(i);
						db.addCategoryItem (SplashActivity.this, db.createCategoryItem (category));
					}
					loadTitles ();
				}catch(Exception e){
					AlertUtile.showAlertMeg (SplashActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, "접속에 실패했습니다. 재접속 해주세요.",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick (DialogInterface dialog, int which) {
							finish ();
						}
					}, null);
					CustomLog.e(e);
				}
			}

			@Override
			public void onConnectFail (JSONObject responsObject) {
			}
			@Override
			public void onConnectFinesh () {		
			}
		});
	}
	
	/**
	 * Stores userIpKr as whether the first entry's isoCode equals "kr", ignoring case; a missing
	 * isoCode leaves the old value. loadVersionInfo runs from onConnectFinesh, so it follows even
	 * a failed or unparsable response.
	 */
	void checkUserIp(){
		
		httpConnect.onConnect("/iapi/users/ip", new RequestParams (), new OnConnectHttp () {
			
			@Override
			public void onConnectOk (JSONObject responsObject) {
				try {
					JSONArray data = responsObject.getJSONArray("data");
					JSONObject ipInfo = data.getJSONObject(0);
					if(ipInfo != null && !ipInfo.isNull("isoCode") ){
						prefUtil.setPrefDataBool("userIpKr", ipInfo.getString ("isoCode").equalsIgnoreCase ("kr"));
					}
				} catch (Exception e) {
					e.printStackTrace ();
				}
			}
			
			@Override
			public void onConnectFail (JSONObject responsObject) {
			}
			
			@Override
			public void onConnectFinesh () {
				loadVersionInfo ();
			}
		});
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Hands the whole title array to TbroadDB.createSearchItem and then starts the final step; a
	 * parse failure shows the same alert, which finishes the activity.
	 */
	void loadTitles(){
		httpConnect.onConnect("/api/content/title-list", new RequestParams (), new OnConnectHttp () {
			
			@Override
			public void onConnectOk (JSONObject responsObject) {
				try{
					JSONArray data = responsObject.getJSONArray("data");
					db.createSearchItem (SplashActivity.this, data);
					startMainFlow ();
				}catch (Exception e) {
					e.printStackTrace ();
					AlertUtile.showAlertMeg (SplashActivity.this, AlertUtile.ALERT_TITLE_DEFAULT, "접속에 실패했습니다. 재접속 해주세요.",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick (DialogInterface dialog, int which) {
							finish ();
						}
					}, null);
				}
			}
			
			@Override
			public void onConnectFail (JSONObject responsObject) {
				
			}
			
			@Override
			public void onConnectFinesh () {
				
			}
		});
	}
	
	/**
	 * Reads the entry under GOOGLE: v is stored as new_version, p as maket_url and f as
	 * compel_version. The chain continues to loadCategories only when FormatUtil.versionCheck
	 * returns false, and an exception before that point stops it too. The banner parts are guarded
	 * separately, so a bad banner writes null instead of aborting the rest.
	 */
	void loadVersionInfo(){
		httpConnect.onConnect ("/api/mypage/version", new RequestParams (), new OnConnectHttp () {

			@Override
			public void onConnectOk (JSONObject responsObject) {
				try {
					prefUtil.removeVersionInfo ();

					JSONObject data = responsObject.getJSONObject("data");
					JSONObject appVersion;
					appVersion = data.getJSONObject(GOOGLE);

					prefUtil.setPrefDataString ("new_version", appVersion.getString("v"));
					prefUtil.setPrefDataString ("maket_url", appVersion.getString("p"));
					prefUtil.setPrefDataString ("compel_version", appVersion.getString ("f"));

					if(!FormatUtil.versionCheck(SplashActivity.this))
					{
						loadCategories ();
					}
					
					try{
						// Only the first category banner is kept, as a JSON string; an absent or
						// empty array writes nothing.
						if(data.isNull ("category_banner") 
								|| data.getJSONArray ("category_banner").length () == 0){
						}else{
							JSONArray category_banner = data.getJSONArray ("category_banner");
							prefUtil.setPrefDataString("category_banner", category_banner.getJSONObject (0).toString ());
						}
						
					}catch(Exception e){
						e.printStackTrace ();
						prefUtil.setPrefDataString("category_banner", null);
					}
					
					try{
						if(data.isNull ("banner_list")){
						}else{
							JSONArray banner_list = data.getJSONArray("banner_list");
							prefUtil.setPrefDataString("banner_list", banner_list.toString ());
						}
						
					}catch (Exception e) {
						CustomLog.e(e);
						prefUtil.setPrefDataString("banner_list", null);
					}
					prefUtil.setPrefDataString("maket_url", appVersion.getString ("p"));
					// ADULT_TIME is read last, so if it is missing, the exception is logged after
					// loadCategories has already started.
					prefUtil.setPrefDataString ("auth_adult_time", data.getString ("ADULT_TIME"));

				} catch (Exception e){
					CustomLog.e(e);
				}
				
			}
			
			@Override
			public void onConnectFail (JSONObject responsObject) {
				
			}
			
			@Override
			public void onConnectFinesh () {
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any result other than RESULT_OK, including Back from the permission screen, ends the
		// splash.
		if(requestCode == this.requestCode)	{
			if(resultCode==RESULT_OK){
                permissionGranted = true;
                autoLogin();
			}	else {
				finish();
			}
		}
	}

	/**
	 * With a stored push token, the player agent is set up with the user id through setCARM;
	 * otherwise it gets the plain init. The database is closed here, after the categories and
	 * titles are written, and then the main screen opens.
	 */
	void startMainFlow(){
		String pStr = prefUtil.getPrefDataString("push_token", null);
		System.out.println("push :: " + pStr);
		OvenMediaPlayer agent = new OvenMediaPlayer(this);

		if (pStr != null) {
			String idx = prefUtil.getPrefDataString("user_id", null);
			PlayerUtil.setCARM(this, idx);
		} else {
			PlayerUtil.setAgentInit(this);
		}

		if(db != null){
			db.close();
		}
		
		goToMain();
	}
}

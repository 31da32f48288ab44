/*
 * Shows the account screen: login and viewing-password switches, the subscriber check status, a
 * coupon count and links to detail pages. Its views are inflated in onCreateView and bound in
 * onActivityCreated through initViews, and each onResume refreshes the coupon count from the
 * server. The viewing-password switch never changes directly on a tap: the tap is reverted and a
 * password page is opened for result 200, and only a RESULT_OK puts the box into the wanted state.
 * The flags suppressCheckEvent, pendingChecked and skipPwdPrompt carry that state across the
 * listener, onActivityResult and the server callback.
 */
package com.mirenia.tbroad.fragment.mypage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.ChannelActivity;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.TbroadActivity;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PlayerUtil;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

public class MyPageFragment extends ProgressFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Inflated in onCreateView and handed to setContentView in onActivityCreated; every
	 * findViewById in initViews reads from it, so it must be set before initViews runs.
	 */
	View rootView;

	/******************************
	 * OTP 사용자 유무
	 ********************************/
	String otpAuthorized;

	/********************************
	 * 1. 사용자 정보 버튼
	 *********************************/
	RelativeLayout userInfoLayout;


	/***********************************
	 * 2. 단말 기기 관리
	 ***********************************/
	RelativeLayout deviceLayout;

	/***********************************
	 * 3. 사용자 비밀번호 변경
	 ***********************************/
	RelativeLayout userPwdChangeLayout;

	/**************************
	 * 4. 제한 비밀번호 변경
	 **************************/
	RelativeLayout limitPwdChangeLayout;

	/**************************
	 * 5. 시청 비밀번호 변경
	 **************************/
	RelativeLayout buyPwdChangeLayout;

	/****************************
	 * 로그아웃
	 ****************************/
	Button logoutButton;

	/*****************************
	 * 자동 로그인 체크
	 *****************************/
	CheckBox autoLoginCheckBox;

	/*****************************
	 * 시청 비번 체크
	 *****************************/
	CheckBox pwdSettingCheckBox;

	/************************
	 * 쿠폰 수 표시
	 ************************/
	TextView couponLabel;

	/***************************
	 * SharedPrefence 선언
	 **********************************/
	PrefUtil prefUtil;

	/*************************
	 * 비밀번호 확인 후 적용할 체크 상태
	 ************************/
	Boolean pendingChecked = Boolean.FALSE;

	/*************************
	 * 다음 체크 변경 이벤트 1회 무시
	 ************************/
	Boolean suppressCheckEvent = Boolean.TRUE;

	/*************************
	 * 비밀번호 확인 화면 생략 여부
	 ************************/
	Boolean skipPwdPrompt = Boolean.FALSE;
	
	/**
	 * Shows whether the subscriber check passed, set from the otp_authorized preference in
	 * initViews.
	 */
	TextView okLabel;
	/**
	 * Safe to call again, as the result for request 220 does: views are looked up anew and the
	 * checkboxes are reset from preferences.
	 */
	void initViews() {
		logoutButton = (Button) rootView.findViewById(R.id.btn_mypage_logout);
		prefUtil = new PrefUtil(getActivity());

		okLabel = (TextView) rootView.findViewById(R.id.lbl_mypage_ok);
		
		userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.btn_user_info);
		deviceLayout = (RelativeLayout) rootView.findViewById(R.id.btn_user_device);
		userPwdChangeLayout = (RelativeLayout) rootView.findViewById(R.id.btn_user_pwd_change);

		limitPwdChangeLayout = (RelativeLayout) rootView.findViewById(R.id.btn_user_limit_pwd_change);
		buyPwdChangeLayout = (RelativeLayout) rootView.findViewById(R.id.btn_buy_pwd_change);

		autoLoginCheckBox= (CheckBox) rootView.findViewById(R.id.check_autologin);
		pwdSettingCheckBox= (CheckBox) rootView.findViewById(R.id.check_pwdsetting);

		couponLabel = (TextView) rootView.findViewById(R.id.lbl_mypage_coupon);

		userInfoLayout.setOnClickListener(this);
		deviceLayout.setOnClickListener(this);
		userPwdChangeLayout.setOnClickListener(this);
		limitPwdChangeLayout.setOnClickListener(this);
		buyPwdChangeLayout.setOnClickListener(this);

		/*******************************************************
		 * 자동로그인 설정
		 *******************************************************/
		Boolean autologinSetting = prefUtil.getPrefDataBool("autologin",Boolean.TRUE);
		// The listener is attached only below, so restoring the stored state here fires no handler
		// and writes no preference on the first call.
		autoLoginCheckBox.setChecked(autologinSetting);

		/*******************************************************
		 * 시청 비밀번호 설정
		 ******************************************************/
		Boolean bpsetting = prefUtil.getPrefDataBool("buypwdsetting",Boolean.FALSE);
		// On a later call the listener from the first call is still attached, so this flag makes
		// onCheckedChanged ignore the change caused by restoring the stored value.
		suppressCheckEvent = Boolean.TRUE;
		pwdSettingCheckBox.setChecked(bpsetting);

		if(bpsetting)
			buyPwdChangeLayout.setVisibility(View.VISIBLE);
		else
			buyPwdChangeLayout.setVisibility(View.GONE);

		autoLoginCheckBox.setOnCheckedChangeListener(this);
		pwdSettingCheckBox.setOnCheckedChangeListener(this);

		/*****************************************
		 * 인증 처리 완료 여부 표시.
		 *****************************************/
		otpAuthorized = prefUtil.getPrefDataString("otp_authorized",null);
		// Only a case-insensitive "Y" counts as confirmed and shows the lock view; a missing value
		// or any other value shows it as unconfirmed and hides the lock view.
		if(otpAuthorized!=null) {
			if(otpAuthorized.equalsIgnoreCase("Y")) {
				okLabel.setText("확인완료");
				((View) rootView.findViewById(R.id.view_tboard_lock)).setVisibility(View.VISIBLE);
			}else {
				okLabel.setText("미확인");
				((View) rootView.findViewById(R.id.view_tboard_lock)).setVisibility(View.GONE);
			}
		}else {
			okLabel.setText("미확인");
			((View) rootView.findViewById(R.id.view_tboard_lock)).setVisibility(View.GONE);
		}



		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {



				// The second listener is the cancel button and does nothing, so the dialog just
				// closes.
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그아웃 하시겠습니까?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						/*****************************************
						 * 로그인정보 삭제
						 *****************************************/
						prefUtil.removeAllPref();

						/**************************************
						 * 새로 시작 할 준비 상태로 변경.
						 *************************************/
						PlayerUtil.setAgentInit(getActivity());

						Intent intent = new Intent(getActivity(),TbroadActivity.class);
						// CLEAR_TOP removes the activities above an existing TbroadActivity, and
						// finishing this host stops it from staying behind the new screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						getActivity().finish();

					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});


			}
		});
	}

	/**
	 * Runs only after the password check page returns RESULT_OK for turning the viewing password
	 * off. The box was reverted to checked on the tap, so it is unchecked here only once the
	 * server accepts the change.
	 */
	void requestBuyPwdOff() {
		HttpConnect http = new HttpConnect(getActivity());
		RequestParams params = new RequestParams();
		params.put("buy_pwd","off");
		http.onConnect("/api/user/userupdate", params,Boolean.TRUE, new OnConnectHttp() {

			@Override
			public void onConnectOk(JSONObject json) {

				skipPwdPrompt = Boolean.FALSE;

				// The checkbox is changed from code, so onCheckedChanged must skip it; the handler
				// still writes false to buypwdsetting before it returns.
				suppressCheckEvent = Boolean.TRUE;
				pwdSettingCheckBox.setChecked(Boolean.FALSE);

				buyPwdChangeLayout.setVisibility(View.GONE);

			}

			@Override
			public void onConnectFinesh() {

			}

			// On failure nothing changes, so the box stays checked and the preference stays true.
			@Override
			public void onConnectFail(JSONObject json) {

			}
		});
	}

	void requestCouponCount() {
		HttpConnect http = new HttpConnect(getActivity());
		RequestParams params = new RequestParams();

		http.onConnect("/api/mypage/coupon-chk", params, new OnConnectHttp() {

			@Override
			public void onConnectOk(JSONObject json) {
				try {
					// The count is read from the "data" field as a string; if the field is missing
					// the exception is logged and the label keeps its old text.
					String coupon = json.getString("data");
					couponLabel.setText(FormatUtil.putComma(coupon));

				} catch (Exception e) {
					CustomLog.e(e);
				}
			}

			@Override
			public void onConnectFinesh() {

				// This is the only place that reverses the setContentShown(false) call in
				// onActivityCreated.
				setContentShown(true);

			}

			@Override
			public void onConnectFail(JSONObject json) {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(rootView);
		setContentShown(false);
		initViews();

		// setContentView and initViews run before the superclass call because both need rootView,
		// which was inflated in onCreateView.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("onActivityResult => " + requestCode);
		CustomLog.e("onActivityResult => " + resultCode);

			if (requestCode == 200) {
				if (resultCode == Activity.RESULT_OK) {
					// pendingChecked holds the state the user asked for before the tap was
					// reverted; true means the password page for turning the setting on succeeded.
					if(pendingChecked) {
						suppressCheckEvent = Boolean.TRUE;
						pwdSettingCheckBox.setChecked(pendingChecked);
						buyPwdChangeLayout.setVisibility(View.VISIBLE);
						skipPwdPrompt = Boolean.FALSE;
					}else{
						/*******************************************************
						 * 조건이 해제될 때..! 처리
						 ******************************************************/
						requestBuyPwdOff();
					}
				}
			}else if ( requestCode == 220 ) {
				// Request 220 is the subscriber check page, so the views are rebuilt to show any
				// new otp_authorized value.
				initViews();
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mypage, null);
		// The superclass builds the view that is returned; rootView is installed into it later
		// through setContentView.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();	
		try{
		// Clears a flag that a restore of an unchanged value may have left set, so the user's next
		// tap on the viewing-password box is not swallowed. onResume runs after onActivityResult,
		// so it also clears a flag set there.
		suppressCheckEvent = Boolean.FALSE;
		}catch(Exception ee){
			
		}
		// Hosts other than these three activities get no navigation title.
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).settingNaviView("마이페이지");

		} else if (getActivity() instanceof SubActivity) {
			((SubActivity) getActivity()).settingNaviView("마이페이지");
		}
		else if (getActivity() instanceof ChannelActivity) {
			((ChannelActivity) getActivity()).settingNaviView("마이페이지");
		}
		// The coupon count is requested again on every resume, so it stays current after returning
		// from other pages.
		requestCouponCount();
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;

		if (view == userInfoLayout) {
			// Only a confirmed "Y" shows the alert; otherwise the check page opens with request
			// 220, and its result rebuilds the views.
			if(otpAuthorized!=null) {
				if(otpAuthorized.equalsIgnoreCase("Y")) {
					AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "B tv cable 가입자 정보를 확인하였습니다.");
				}else {
					intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("page", "PAGE_TYPE_TBROAD_CHECK");
					intent.putExtra("type", "mypage");
					startActivityForResult(intent, 220);
				}
			}else {
				intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("page", "PAGE_TYPE_TBROAD_CHECK");
				intent.putExtra("type", "mypage");
				startActivityForResult(intent, 220);
			}

		} else if (view == deviceLayout) {
			intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_MYPAGE_DEVICE_MANAGER");
			intent.putExtra("type", "mypage");
			startActivity(intent);
		} else if (view == userPwdChangeLayout) {
			intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_MYPAGE_USER_PWD");
			intent.putExtra("type", "mypage");
			startActivity(intent);
		} else if (view == limitPwdChangeLayout) {
			intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_MYPAGE_LIMIT_PWD");
			intent.putExtra("type", "mypage");
			startActivity(intent);
		}
		else if (view == buyPwdChangeLayout) {
			intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_MYPAGE_BUY_PWD");
			intent.putExtra("type", "mypage");
			startActivity(intent);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

		if(compoundButton == autoLoginCheckBox){
			prefUtil.setPrefDataBool("autologin", b);
		}else if(compoundButton == pwdSettingCheckBox){

			CustomLog.e("onCheck BUY CHECK BOX = > "+(b==Boolean.TRUE?"T":"F"));
			// The preference is written before the suppress check, so every change is stored, even
			// one made from code. For example, a tap that checks the box stores true, then the
			// revert stores false, and a successful result stores true again.
			prefUtil.setPrefDataBool("buypwdsetting", b);

			/*****************************
			 * 코드에서 변경한 체크는 한 번 무시.
			 ****************************/
			if(suppressCheckEvent) {
				suppressCheckEvent=Boolean.FALSE;
				return;
			}

			if(b){

				/***
				 * on check: 되돌린 뒤 시청 비밀번호 설정 화면으로 이동.
				 */
				if(!skipPwdPrompt) {
					suppressCheckEvent = Boolean.TRUE;
					// The box is put back to unchecked at once; it becomes checked only in
					// onActivityResult after the password page returns RESULT_OK.
					compoundButton.setChecked(!b);

					pendingChecked = b;
					Intent intent = new Intent(getActivity(),DetailActivity.class);
					intent.putExtra("page", "PAGE_TYPE_MYPAGE_BUY_PWD");
					intent.putExtra("type", "mypage");
					startActivityForResult(intent,200);
					return;
				}else{
					skipPwdPrompt = Boolean.FALSE;
				}
			}else{

				/***
				 * off check.
				 */
				if(!skipPwdPrompt){
					suppressCheckEvent = Boolean.TRUE;
					// The box is put back to checked; it becomes unchecked only after the password
					// check succeeds and requestBuyPwdOff gets a success reply.
					compoundButton.setChecked(!b);


					pendingChecked = b;

					/*****************************
					 * 체크를 해제하지 못하도록 시스템 비밀번호를 입력해 주도록 유도 하기.
					 ****************************/
					Intent intent = new Intent(getActivity(),DetailActivity.class);
					// Turning the setting off opens the restriction password check page rather
					// than the viewing password page, and shares request code 200 with the on
					// path; pendingChecked tells the two apart.
					intent.putExtra("page","PAGE_TYPE_LIMIT_PWD_CHECK");
					intent.putExtra("type", "mypage");
					startActivityForResult(intent,200);


					return;
				}else{
					skipPwdPrompt = Boolean.FALSE;
				}
			}
		}
	}
}

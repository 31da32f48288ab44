/*
 * Builds the settings screen from three parts: menu rows that open DetailActivity pages, a version
 * display with an update button, and checkboxes for push alarms and a data setting. initViews
 * fills every control from stored preferences before attaching listeners. Each change to a push
 * box calls sendPushSettings, which posts all three push flags together and writes them back to
 * preferences only after the server accepts them. If the request fails, the boxes are reset from
 * preferences with their listeners detached, so the reset sends nothing. The data setting is only
 * stored locally.
 */
package com.mirenia.tbroad.fragment.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.ChannelActivity;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.SubActivity;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;
import com.mirenia.utils.Util;

import org.json.JSONObject;

/**
 * 환경설정
 *
 */
public class SettingFragment extends ProgressFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	View layoutView;
	RelativeLayout memberLeaveButton;
	RelativeLayout personalUseButton;
	RelativeLayout infoUseButton;
	RelativeLayout qnaButton;
	RelativeLayout useButton;
	RelativeLayout noticeButton;
	RelativeLayout notAdultButton;
	TextView currentVersionLabel;
	TextView newVersionLabel;
	CheckBox alarmCheck;
	CheckBox dataSettingCheck;
	CheckBox contentAlarmCheck;
	CheckBox eventAlarmCheck;
	/**
	 * Holds the per-type alarm boxes; it is visible only while the master alarm box is checked.
	 */
	LinearLayout alarmLayout;
	Button updateButton;
	/**
	 * Created in initViews and shared by the click handlers, the check handlers and the network
	 * callbacks, all of which rely on initViews having run.
	 */
	PrefUtil prefUtil;
	/**
	 * Created lazily by sendPushSettings on its first call and reused afterwards.
	 */
	HttpConnect httpConnect;

	void initViews(){
		prefUtil = new PrefUtil(getActivity());
		alarmLayout = (LinearLayout) layoutView.findViewById(R.id.view_alram);
		memberLeaveButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_member_leave);
		personalUseButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_personaluse);
		useButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_use);
		qnaButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_qan);
		infoUseButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_infouse);
		noticeButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_notic);
		notAdultButton = (RelativeLayout) layoutView.findViewById(R.id.btn_setting_notadult);
		// Every menu row and the update button share this fragment's onClick, which tells them
		// apart by object identity.
		notAdultButton.setOnClickListener(this);
		memberLeaveButton.setOnClickListener(this);
		personalUseButton.setOnClickListener(this);
		infoUseButton.setOnClickListener(this);
		qnaButton.setOnClickListener(this);
		useButton.setOnClickListener(this);
		noticeButton.setOnClickListener(this);

		//버전정보
		currentVersionLabel = (TextView) layoutView.findViewById(R.id.lbl_current_version);
		newVersionLabel = (TextView) layoutView.findViewById(R.id.lbl_new_version);
		//new version
		String versionString = prefUtil.getPrefDataString("new_version", null);
		// The current version comes from a string resource, and both labels get a "v" prefix.
		String currentVersion = getString(R.string.current_version); 
		currentVersionLabel.setText("v"+currentVersion);
		updateButton = (Button) layoutView.findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
		if(versionString != null){
			newVersionLabel.setText("v"+versionString);
			// Versions are compared part by part (FormatUtil.compareVersion). For example, stored
			// "1.2" or "1.1.1" against current "1.1" enables the button; an equal or lower value
			// disables it, dims it to half alpha and relabels it.
			if(FormatUtil.compareVersion(versionString, currentVersion) > 0){
				updateButton.setEnabled(true);
				updateButton.setAlpha(1f);
			}else{
				updateButton.setEnabled(false);
				updateButton.setAlpha(0.5f);
				updateButton.setText("최신버전");
			}
		}else{
			newVersionLabel.setText("알수없음");
		}

		//알람설정
		//데이터 설정
		alarmCheck = (CheckBox) layoutView.findViewById(R.id.check_alram);
		dataSettingCheck = (CheckBox) layoutView.findViewById(R.id.check_data_setting);
		contentAlarmCheck = (CheckBox) layoutView.findViewById(R.id.check_content_alram);
		eventAlarmCheck = (CheckBox) layoutView.findViewById(R.id.check_event_alram);
		// The master switch defaults to on when it has never been saved; alarmLayout follows it
		// here and again in onCheckedChanged.
		boolean alramCheckBool = prefUtil.getPrefDataBool("setting_alram", Boolean.TRUE);
		
		alarmCheck.setChecked(alramCheckBool);
		if(alramCheckBool){
			alarmLayout.setVisibility(View.VISIBLE);
		}else{
			alarmLayout.setVisibility(View.GONE);
		}
		
		// Defaults when nothing is stored: the data setting is off, and content and event alarms
		// are on.
		dataSettingCheck.setChecked(prefUtil.getPrefDataBool("setting_data", Boolean.FALSE));
		contentAlarmCheck.setChecked(prefUtil.getPrefDataBool("setting_content_alram", Boolean.TRUE));
		eventAlarmCheck.setChecked(prefUtil.getPrefDataBool("setting_event_alram", Boolean.TRUE));
		// The master box is set a second time from the same key and default. No listener is
		// attached yet, so neither call sends a request.
		alarmCheck.setChecked(prefUtil.getPrefDataBool("setting_alram", Boolean.TRUE));

		// Listeners are attached only after every box holds its stored value, so loading the
		// screen triggers no requests and no alerts.
		alarmCheck.setOnCheckedChangeListener(this);
		contentAlarmCheck.setOnCheckedChangeListener(this);
		eventAlarmCheck.setOnCheckedChangeListener(this);
		dataSettingCheck.setOnCheckedChangeListener(this);
		
		
		// Both branches hide view_alram_setting. view_leave is shown only when a push_token is
		// stored.
		if(prefUtil.getPrefDataString("push_token", null) != null){
			layoutView.findViewById(R.id.view_alram_setting).setVisibility(View.GONE);
			layoutView.findViewById(R.id.view_leave).setVisibility(View.VISIBLE);
		}else{
			layoutView.findViewById(R.id.view_alram_setting).setVisibility(View.GONE);
			layoutView.findViewById(R.id.view_leave).setVisibility(View.GONE);
		}

	}
	/**
	 * push 셋팅 값 상태 전송
	 */
	void sendPushSettings(){
		if(httpConnect == null){
			httpConnect = new HttpConnect(getActivity());
		}
		RequestParams params = new RequestParams();
		// All three push boxes are sent, not only the one that changed, so the server always
		// receives the full set.
		params.put("user_no",prefUtil.getPrefDataString("user_no", null));
		params.put("uuid",PhoneInfo.getUniqueID(getActivity()));
		params.put("push_yn",alarmCheck.isChecked() ? "Y":"N");
		params.put("push_event_yn",eventAlarmCheck.isChecked() ? "Y":"N");
		// push_update_yn carries the content-alarm box, and each flag is "Y" or "N".
		params.put("push_update_yn",contentAlarmCheck.isChecked() ? "Y":"N");
		
		httpConnect.onConnect("/iapi/users/push-notice-update",params, Boolean.TRUE, new OnConnectHttp() {
			
			@Override
			public void onConnectOk(JSONObject obj) {
				CustomLog.e("SAVE ALRAM INFO check_setting_content_alram"+(contentAlarmCheck.isChecked()? "YES " : "NO"));
				CustomLog.e("SAVE ALRAM INFO check_setting_event_alram"+(eventAlarmCheck.isChecked() ? "YES " : "NO"));
				CustomLog.e("SAVE ALRAM INFO check_setting_alram"+ (alarmCheck.isChecked() ? "YES " : "NO"));
				
				// Preferences change only after a successful response, so they always hold the
				// last state the server accepted. onConnectFail reverts the boxes to this state.
				prefUtil.setPrefDataBool("setting_content_alram", contentAlarmCheck.isChecked());
				prefUtil.setPrefDataBool("setting_event_alram", eventAlarmCheck.isChecked());
				prefUtil.setPrefDataBool("setting_alram", alarmCheck.isChecked());
			}
			
			@Override
			public void onConnectFinesh() {
				
			}
			
			@Override
			public void onConnectFail(JSONObject obj) {
				// Listeners are removed first because setChecked would otherwise call
				// onCheckedChanged, which would send another request and show another alert for
				// the revert.
				alarmCheck.setOnCheckedChangeListener(null);
				contentAlarmCheck.setOnCheckedChangeListener(null);
				eventAlarmCheck.setOnCheckedChangeListener(null);
				contentAlarmCheck.setChecked(prefUtil.getPrefDataBool("setting_content_alram", Boolean.TRUE));
				eventAlarmCheck.setChecked(prefUtil.getPrefDataBool("setting_event_alram", Boolean.TRUE));
				alarmCheck.setChecked(prefUtil.getPrefDataBool("setting_alram", Boolean.TRUE));
				// alarmLayout is synced by hand because the listener that normally does this is
				// detached during the reset.
				if(alarmCheck.isChecked()){
					alarmLayout.setVisibility(View.VISIBLE);
				}else{
					alarmLayout.setVisibility(View.GONE);
				}
				alarmCheck.setOnCheckedChangeListener(SettingFragment.this);
				contentAlarmCheck.setOnCheckedChangeListener(SettingFragment.this);
				eventAlarmCheck.setOnCheckedChangeListener(SettingFragment.this);
			}
		});
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Same order as in onCreateView/onActivityCreated elsewhere: set the content, show it,
		// then look up and wire the controls.
		setContentView(layoutView);
		setContentShown(true);
		initViews();
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both states of the master box send the settings; only alarmLayout's visibility differs.
		if(buttonView == alarmCheck){
			if(isChecked){
				alarmLayout.setVisibility(View.VISIBLE);
				sendPushSettings();
			}else{
				alarmLayout.setVisibility(View.GONE);
				sendPushSettings();
			}
		}else if(buttonView == dataSettingCheck){
			// Stored immediately and never sent to the server, unlike the push boxes.
			prefUtil.setPrefDataBool("setting_data", isChecked);
		}else if(buttonView == contentAlarmCheck){
			// The request is sent, and the consent or refusal alert with the time from
			// Util.getTime appears at once, before the server answers. If the request fails,
			// onConnectFail then puts the box back.
			if(isChecked){
				sendPushSettings();
				String msg = "콘텐츠 업데이트 알림이 수신동의 처리 되었습니다.\n(본 설정은 해당 기기의 앱에서만 유효함)\n-전송: mobile B tv cable\n-날짜: "+Util.getTime();
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, msg);
			}else{
				sendPushSettings();
				String msg = "콘텐츠 업데이트 알림이 수신거부 처리 되었습니다.\n(본 설정은 해당 기기의 앱에서만 유효함)\n-전송: mobile B tv cable\n-날짜: "+Util.getTime();
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, msg);
			}
		}else if(buttonView == eventAlarmCheck){
			// Works like the content-alarm branch: the request is sent and the alert is shown at
			// once, regardless of the later response.
			if(isChecked){
				sendPushSettings();
				String msg = "이벤트 푸시 광고 알림이 수신동의 처리 되었습니다.\n(본 설정은 해당 기기의 앱에서만 유효함)\n-전송: mobile B tv cable\n-날짜: "+Util.getTime();
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, msg);
			}else{
				sendPushSettings();
				String msg = "이벤트 푸시 광고 알림이 수신거부 처리 되었습니다.\n(본 설정은 해당 기기의 앱에서만 유효함)\n-전송: mobile B tv cable\n-날짜: "+Util.getTime();
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, msg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each row opens DetailActivity with a page key for its screen and type "setting".
		if(v == memberLeaveButton){
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_SETTING_MEMBER_LEAVE");
			intent.putExtra("type", "setting");
			startActivity(intent);
		}else if(v == personalUseButton){
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_SETTING_PERSONAL_USE");
			intent.putExtra("type", "setting");
			startActivity(intent);
		}else if(v == notAdultButton){
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_SETTING_NOTADULT");
			intent.putExtra("type", "setting");
			startActivity(intent);
		}else if(v == infoUseButton){
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_SETTING_USE");
			intent.putExtra("type", "setting");
			startActivity(intent);
		}else if(v == qnaButton){
			// The QnA page needs a stored, non-empty push_token; a null or empty value shows a
			// login-required alert instead.
			if(prefUtil.getPrefDataString("push_token", null) != null &&
					prefUtil.getPrefDataString("push_token", null).length() > 0 ){
				Intent intent = new Intent(getActivity(),DetailActivity.class);
				intent.putExtra("page", "PAGE_TYPE_SETTING_QNA");
				intent.putExtra("type", "setting");
				startActivity(intent);
			}else{
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
			}
		}else if(v == useButton){
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_SETTING_USE_INFO");
			intent.putExtra("type", "setting");
			startActivity(intent);
		}else if(v == noticeButton){
			Intent intent = new Intent(getActivity(),DetailActivity.class);
			intent.putExtra("page", "PAGE_TYPE_SETTING_NOTIC");
			intent.putExtra("type", "setting");
			startActivity(intent);
		}else if(v == updateButton){
			// Read under the key maket_url; null shows an error alert instead of the confirmation
			// dialog.
			final String marketUrl = prefUtil.getPrefDataString("maket_url", null);
			if(marketUrl != null){
				AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, "최신버전으로 업데이트 하시겟습니까?", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming opens the stored address with ACTION_VIEW, so the system
						// chooses the handler. The second listener is empty, so declining takes no
						// action.
						Intent mLaunchIntent = new Intent(Intent.ACTION_VIEW);
						mLaunchIntent.setData(Uri.parse(marketUrl));
						startActivity(mLaunchIntent);
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				
			}else{
				AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "마켓 주소가 올바르지 않습니다.");
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_setting, null);
		// Only stores the inflated layout; the parent builds the returned view, and
		// onActivityCreated installs this layout later.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title goes to whichever of the three host activity types is present; any other host
		// gets none.
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).settingNaviView("설정");
		}else if(getActivity() instanceof SubActivity){
			((SubActivity)getActivity()).settingNaviView("설정");
		}
		else if (getActivity() instanceof ChannelActivity) {
			((ChannelActivity) getActivity()).settingNaviView("설정");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}

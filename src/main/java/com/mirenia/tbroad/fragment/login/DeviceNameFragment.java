/*
 * Finishes sign-up by naming this device and sending every value gathered in earlier steps to
 * "/api/user/signup". The name field is prefilled from the "name" argument plus the device model.
 * On a successful response, the returned user and device objects are copied key by key into
 * preferences and the user id is passed to PlayerUtil. A completion dialog then moves the app to
 * the check page. onActivityCreated builds httpConnect and prefUtil before setupViews, and signUp
 * relies on both.
 */
package com.mirenia.tbroad.fragment.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.JoinFineshDialog;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PlayerUtil;
import com.mirenia.utils.PrefUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class DeviceNameFragment extends ProgressFragment{
	
	HttpConnect httpConnect;
	PrefUtil prefUtil;
	EditText nameInput;
	Button submitButton;
	View contentView;
	
	
	void setupViews(){
		nameInput = (EditText) contentView.findViewById(R.id.ipt_join_device_name);
		submitButton = (Button) contentView.findViewById(R.id.btn_join_finesh);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				signUp();
			}
		});
		
		String name = getArguments().getString("name");
		
		
		// With a name argument of "Kim" on a device whose model is "SM-G991N", the field starts as
		// "Kim_SM-G991N"; the user may edit it before submitting.
		nameInput.setText(name+"_"+Build.MODEL);
	}

	
	void signUp(){
		String deviceName = nameInput.getText().toString().trim();
		
		// The name is trimmed first, so input made only of spaces is rejected here and no request
		// is sent.
		if(deviceName.length() == 0)
		{
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "디바이스 아이디를 입력해주세요.");
			return;
		}
		
		
		
		RequestParams httpParams = new RequestParams();
		
		Bundle args = getArguments();
		// Every argument from the earlier steps is forwarded as a request field under its own key;
		// Bundle.getString gives null for any entry that is not a String.
		for(String key : args.keySet()){
			httpParams.put(key, args.getString(key));
		}
		httpParams.put("device_name", deviceName);
		httpParams.put("device_tpye", "phone");
		httpParams.put("device_os", "Android");
		httpParams.put("device_model", Build.MODEL);
		// PhoneInfo.getUniqueID supplies the device identifier stored with the account.
		httpParams.put("device_id", PhoneInfo.getUniqueID(getActivity()));
		
		
		
		
		this.httpConnect.onConnect("/api/user/signup", httpParams, true, new OnConnectHttp() 
		{
			
			@Override
			public void onConnectOk(JSONObject json) {
				CustomLog.e("User Join End = > " + json);
				try {
					
					JSONObject data = json.getJSONObject("data");
					JSONObject user = data.getJSONObject("user");
					JSONObject device = data.getJSONObject("device");
					// Each top-level field of the returned user object is saved as a preference
					// string under the same key, so values from a previous login with the same
					// keys are overwritten.
					Iterator<String> userKeys = user.keys();
					while (userKeys.hasNext()) 
					{
						String key = userKeys.next();
						String value = user.getString(key);
						prefUtil.setPrefDataString(key, value);
					}
					Iterator<String> deviceKeys = device.keys();
					while (deviceKeys.hasNext()) 
					{
						String key = deviceKeys.next();
						String value = device.getString(key);
						// The device's "name" is saved as "device_name" so it does not overwrite
						// the user's "name" saved just before.
						if(key.equalsIgnoreCase("name")){
							key = "device_name";
						}
						prefUtil.setPrefDataString(key, value);
					}
					
					// Reads back the "user_id" just written from the user object; if the response
					// had no such key, an older stored value or null is used.
					String userId = prefUtil.getPrefDataString("user_id", null);
					PlayerUtil.setCARM(getActivity(), userId);
					
					
				} catch (Exception e) {
					// A parsing error is only printed, and control still falls through to the
					// completion dialog below.
					e.printStackTrace();
				}
				
				
				JoinFineshDialog.Builder builder = new JoinFineshDialog.Builder(getActivity());
				builder.setSubmitBtnClickListener(new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(getActivity() , DetailActivity.class);
					    intent.putExtra("page", "PAGE_TYPE_TBROAD_CHECK");
					    startActivity(intent);
					    // Finishing the hosting activity keeps Back from returning to the sign-up
					    // flow once the account exists.
					    getActivity().finish();
					}
				});
								
				builder.create().show();
				
				
			}
			
			@Override
			public void onConnectFinesh() {
			}
			
			@Override
			public void onConnectFail(JSONObject json) {
				
			}
		});
		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(contentView);
        setContentShown(true);
        httpConnect = new HttpConnect(getActivity());
        prefUtil = new PrefUtil(getActivity());
        setupViews();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_join_devicename,null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() instanceof DetailActivity){
			DetailActivity detailActivity = (DetailActivity) getActivity();
			detailActivity.settingNaviView("회원가입");	
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}

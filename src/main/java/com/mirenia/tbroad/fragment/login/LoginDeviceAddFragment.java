package com.mirenia.tbroad.fragment.login;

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
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Login step for a phone not yet registered to the account: names this phone and registers it
 * (/api/device/deviceedit-v2, adult "N"). The returned device is stored in prefs as LoginFragment
 * stores a registered one, and the login ends by closing the activity.
 */
public class LoginDeviceAddFragment extends ProgressFragment {

	HttpConnect httpConnect;
	PrefUtil prefUtil;
	EditText nameInput;
	Button submitButton;
	View contentView;

	void setupViews() {
		nameInput = (EditText) contentView.findViewById(R.id.ipt_join_device_name);
		submitButton = (Button) contentView.findViewById(R.id.btn_join_finesh);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDevice();
			}
		});
		// Default name is "<name>_<model>", as in the sign-up device step.
		nameInput.setText(getArguments().getString("name") + "_" + Build.MODEL);
	}

	void addDevice() {
		String deviceName = nameInput.getText().toString().trim();
		if (deviceName.length() == 0) {
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "디바이스 아이디를 입력해주세요.");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("device_id", PhoneInfo.getUniqueID(getActivity()));
		params.put("device_model", Build.MODEL);
		params.put("device_os", "Android");
		params.put("device_type", "phone");
		params.put("device_name", deviceName);
		params.put("adult", "N");
		params.put("user_no", getArguments().getString("user_no"));
		params.put("user_id", prefUtil.getPrefDataString("user_id", ""));

		httpConnect.onConnect("/api/device/deviceedit-v2", params, true, new OnConnectHttp() {
			@Override
			public void onConnectOk(JSONObject json) {
				try {
					JSONObject device = json.getJSONObject("data");
					Iterator<String> it = device.keys();
					while (it.hasNext()) {
						String key = it.next();
						String val = device.getString(key);
						// The device "name" is kept apart from the user's "name".
						if (key.equalsIgnoreCase("name")) {
							key = "device_name";
						}
						prefUtil.setPrefDataString(key, val);
					}
					if (device.has("push_update_yn") && device.has("push_event_yn")) {
						boolean update = device.getString("push_update_yn").equalsIgnoreCase("y");
						boolean event = device.getString("push_event_yn").equalsIgnoreCase("y");
						prefUtil.setPrefDataBool("setting_alram", update || event);
						prefUtil.setPrefDataBool("setting_content_alram", update);
						prefUtil.setPrefDataBool("setting_event_alram", event);
					}
					prefUtil.setPrefDataBool("main_refresh", true);
				} catch (Exception e) {
					CustomLog.e(e);
				}
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void onConnectFail(JSONObject json) {
			}

			@Override
			public void onConnectFinesh() {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_join_devicename, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).settingNaviView("기기 등록");
		}
	}
}

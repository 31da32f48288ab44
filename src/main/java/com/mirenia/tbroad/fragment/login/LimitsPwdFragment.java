package com.mirenia.tbroad.fragment.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CryptoUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

/**
 * Six-digit keypad that sets a new password, typed twice. The "page" argument picks which:
 * PAGE_TYPE_MYPAGE_LIMIT_PWD sets the restriction password and PAGE_TYPE_MYPAGE_BUY_PWD the buy
 * password (both through /api/user/userupdate), and no page means the sign-up flow, which adds
 * master_pwd to the arguments and goes on to DeviceNameFragment.
 */
public class LimitsPwdFragment extends ProgressFragment {

	public static final String TYPE_LIMITS_PWD_CHANGE = "PAGE_TYPE_MYPAGE_LIMIT_PWD";
	public static final String TYPE_BUY_PWD_CHANGE = "PAGE_TYPE_MYPAGE_BUY_PWD";

	View rootView;
	String pageType = "";
	Button[] keypadButtons = new Button[10];
	TextView[] pwdDigitViews = new TextView[6];
	StringBuffer enteredDigits = new StringBuffer();
	/** The first entry while the second (confirmation) is typed; null during the first. */
	String firstPassword = null;
	TextView limitPwdLabel;
	HttpConnect httpConnect;

	boolean isBuyPwd() {
		return pageType.equalsIgnoreCase(TYPE_BUY_PWD_CHANGE);
	}

	void initViews() {
		String page = getArguments().getString("page");
		pageType = page != null ? page : "";

		// No "forgot" link when a new password is being set.
		rootView.findViewById(R.id.btn_pwd_finder).setVisibility(View.GONE);
		limitPwdLabel = (TextView) rootView.findViewById(R.id.lbl_join_limtpwd);
		TextView helperLabel = (TextView) rootView.findViewById(R.id.lbl_limtpwd_helper);
		if (isBuyPwd()) {
			((ImageView) rootView.findViewById(R.id.img_join_lock)).setImageResource(R.drawable.ico_buy_pw);
			rootView.findViewById(R.id.view_lock_join).setVisibility(View.GONE);
			helperLabel.setText("콘텐츠 구매 시 사용할\n구매비밀번호를 설정해주세요.");
		} else {
			((ImageView) rootView.findViewById(R.id.img_join_lock)).setImageResource(R.drawable.icon_lock);
			rootView.findViewById(R.id.view_lock_join).setVisibility(View.VISIBLE);
			helperLabel.setText("성인 콘텐츠 시청 시 사용할\n제한비밀번호를 설정해주세요.");
		}

		for (int i = 0; i < pwdDigitViews.length; i++) {
			int digitViewId = getResources().getIdentifier("lbl_join_pwd" + (i + 1), "id", getActivity().getPackageName());
			pwdDigitViews[i] = (TextView) rootView.findViewById(digitViewId);
		}

		for (int i = 0; i < keypadButtons.length; i++) {
			int buttonId = getResources().getIdentifier("btn_join_keypad" + i, "id", getActivity().getPackageName());
			keypadButtons[i] = (Button) rootView.findViewById(buttonId);
			keypadButtons[i].setTag(i);
			keypadButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (enteredDigits.length() >= 6) {
						return;
					}
					pwdDigitViews[enteredDigits.length()].setText("*");
					enteredDigits.append(v.getTag().toString());
					if (enteredDigits.length() == 6) {
						onDigitsEntered(enteredDigits.toString());
					}
				}
			});
		}

		((ImageButton) rootView.findViewById(R.id.btn_join_keypad_del)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (enteredDigits.length() != 0) {
					enteredDigits.deleteCharAt(enteredDigits.length() - 1);
					pwdDigitViews[enteredDigits.length()].setText("");
				}
			}
		});

		((Button) rootView.findViewById(R.id.btn_join_keypad_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDigits();
			}
		});

		restart();
	}

	void clearDigits() {
		enteredDigits.setLength(0);
		for (int i = 0; i < pwdDigitViews.length; i++) {
			pwdDigitViews[i].setText("");
		}
	}

	/** Back to the first entry. */
	void restart() {
		firstPassword = null;
		clearDigits();
		limitPwdLabel.setText(isBuyPwd() ? "새 구매비밀번호 6자리를 입력해주세요." : "새 제한비밀번호 6자리를 입력해주세요.");
	}

	void onDigitsEntered(String digits) {
		if (firstPassword == null) {
			firstPassword = digits;
			clearDigits();
			limitPwdLabel.setText("확인을 위해 한번 더 입력해주세요.");
			return;
		}
		if (!firstPassword.equals(digits)) {
			restart();
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호가 일치하지 않습니다.\n다시 입력해주세요.");
			return;
		}

		String hash = CryptoUtil.makeSha256Key(digits);
		if (pageType.equalsIgnoreCase(TYPE_LIMITS_PWD_CHANGE) || isBuyPwd()) {
			updatePassword(hash);
		} else {
			// Sign-up: everything gathered so far plus master_pwd goes on to the device name step.
			RootActivity activity = (DetailActivity) getActivity();
			Fragment fragment = new DeviceNameFragment();
			Bundle bundle = new Bundle();
			bundle.putAll(getArguments());
			bundle.putString("master_pwd", hash);
			fragment.setArguments(bundle);
			activity.showFragmentAddtoBackStack(fragment);
		}
	}

	/** auth_id identifies the user where there is no login (the ID/PW finder path). */
	void updatePassword(String hash) {
		RequestParams params = new RequestParams();
		params.put(isBuyPwd() ? "buy_pwd" : "master_pwd", hash);
		if (getArguments().containsKey("auth_id")) {
			params.put("auth_id", getArguments().getString("auth_id"));
		}
		httpConnect.onConnect("/api/user/userupdate", params, true, new OnConnectHttp() {
			@Override
			public void onConnectOk(JSONObject json) {
				final Activity activity = getActivity();
				if (activity == null) return;
				if (isBuyPwd()) {
					new PrefUtil(activity).setPrefDataBool("buypwdsetting", true);
					activity.setResult(Activity.RESULT_OK);
				}
				AlertUtile.showAlertMeg(activity, AlertUtile.ALERT_TITLE_DEFAULT,
						isBuyPwd() ? "구매비밀번호가 설정되었습니다." : "제한비밀번호가 변경되었습니다.",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});
			}

			@Override
			public void onConnectFail(JSONObject json) {
				try {
					restart();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectFinesh() {
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(rootView);
		setContentShown(true);
		httpConnect = new HttpConnect(getActivity());
		initViews();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_join_limtpwd, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof DetailActivity) {
			String title = pageType.equalsIgnoreCase(TYPE_LIMITS_PWD_CHANGE) ? "제한비밀번호 변경"
					: isBuyPwd() ? "구매비밀번호 설정" : "회원가입";
			((DetailActivity) getActivity()).settingNaviView(title);
		}
	}
}

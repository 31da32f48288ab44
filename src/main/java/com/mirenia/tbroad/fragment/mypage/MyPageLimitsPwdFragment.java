/*
 * Shows a six-digit keypad for a restriction or purchase PIN, sends the PIN's hash to
 * /api/user/masterbuypwd and, when the check passes, opens the screen that the "page" argument
 * selects. onCreateView inflates the layout into rootView. onActivityCreated then creates the
 * HttpConnect and calls initViews, which wires the keypad, delete, cancel and finder controls.
 * onResume clears any entry and sets the prompt and icon for the page type. The keypad, the delete
 * and cancel buttons and the network callbacks all keep enteredDigits, digitCount and the six
 * digit views in step. The submitting flag lets a full entry send only one request, until a failed
 * or rejected check, or onResume, clears it.
 */
package com.mirenia.tbroad.fragment.mypage;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.UserAuthFragment;
import com.mirenia.tbroad.fragment.login.LimitsPwdFragment;
import com.mirenia.tbroad.fragment.setting.LeaveFragment;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CryptoUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageLimitsPwdFragment extends ProgressFragment {
	
	/**
	 * These values travel in the "page" argument; verifyPassword and onConnectOk branch on them,
	 * ignoring case.
	 */
	public static final String TYPE_LIMITS_PWD_CHANGE = "PAGE_TYPE_MYPAGE_LIMIT_PWD";
	public static final String TYPE_LIMITS_MY_PWD_CHANGE = "PAGE_TYPE_MYPAGE_USER_PWD";
	public static final String TYPE_CHECK_LIMTS_PWD = "PAGE_TYPE_LIMIT_PWD_CHECK";
	public static final String TYPE_BUY_PWD_CHANGE = "PAGE_TYPE_MYPAGE_BUY_PWD";
	public static final String TYPE_CHECK_BUY_PWD = "PAGE_TYPE_BUY_PWD_CHECK";
	
    View rootView;
    
    /**
     * Stays empty until the first read of the "page" argument; every later read is skipped by the
     * length check, so the first value sticks.
     */
    String pageType = "";
	/**
	 * Slot i holds the button for digit i, because the lookup in initViews builds each id from its
	 * index.
	 */
	Button[] keypadButtons = new Button[10];
    Button cancelButton;
    ImageButton deleteButton;
    /**
     * One view per PIN position. A filled position shows "*" and an empty one shows "".
     */
    TextView[] pwdDigitViews = new TextView[6];
    StringBuffer enteredDigits = new StringBuffer();
    /**
     * Mirrors enteredDigits.length() and ranges from 0 to 6. It is also the index of the next
     * digit view to fill.
     */
    int digitCount = 0;
    /**
     * Set when the sixth digit triggers a request. While it is set, further full entries do not
     * resend.
     */
    Boolean submitting = false;
    TextView limitPwdLabel; 
    TextView helperLabel;
    /**
     * Holds the raw digits only until verifyPassword hashes them for the request.
     */
    String password = "";
    String promptText = "";
    
    LinearLayout pwdFinderLayout;
    
    HttpConnect httpConnect;
    
    
    /**
     * Must run after onCreateView has set rootView and after httpConnect exists, since the keypad
     * listeners can reach verifyPassword.
     */
    void initViews() {
    	if (getArguments().containsKey("page")) {
			if (pageType.length() <= 0) {
				pageType = getArguments().getString("page",null); 
			}
		}
    	
    	pwdFinderLayout = (LinearLayout) rootView.findViewById(R.id.btn_pwd_finder);
    	pwdFinderLayout.setVisibility(View.VISIBLE);
    	
    	helperLabel = (TextView) rootView.findViewById(R.id.lbl_limtpwd_helper);
    	helperLabel.setText("회원가입시 설정한\n제한비밀번호를 입력해주세요.");
    	
    	limitPwdLabel = (TextView) rootView.findViewById(R.id.lbl_join_limtpwd);
    	
    	// On the first call promptText is still empty. onResume, which runs afterwards, writes the
    	// real prompt.
    	limitPwdLabel.setText(promptText);
    	
    	// 텍스트뷰에 밑줄 긋고 볼드 주기
    	SpannableString content = new SpannableString("제한비밀번호를 분실했습니다.");
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	content.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, content.length(), 0);
    	
    	((TextView)rootView.findViewById(R.id.lbl_pwd_finder)).setText(content);
    	
    	// Purchase checks get the purchase icon and hide the lock view and the finder link. Every
    	// other page type shows the lock and the finder.
    	if (pageType.equalsIgnoreCase(TYPE_CHECK_BUY_PWD)) {
    		((ImageView)rootView.findViewById(R.id.img_join_lock)).setImageResource(R.drawable.ico_buy_pw);
    		rootView.findViewById(R.id.view_lock_join).setVisibility(View.INVISIBLE);
    		promptText = "구매비밀번호 6자리를 입력해주세요.";
    		pwdFinderLayout.setVisibility(View.GONE);
    	}
    	else {
    		((ImageView)rootView.findViewById(R.id.img_join_lock)).setImageResource(R.drawable.icon_lock);
    		rootView.findViewById(R.id.view_lock_join).setVisibility(View.VISIBLE);
    		promptText = "제한비밀번호를 입력해주세요.";
    		pwdFinderLayout.setVisibility(View.VISIBLE);
    	}
    	
    	pwdFinderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arguments Bundle is this fragment's own object, so putting "page" here also
				// changes it for this fragment. pageType is not re-read, because it is already
				// non-empty.
				DetailActivity activity = (DetailActivity)getActivity();
				Fragment fragment = new UserAuthFragment();
				Bundle bundle = getArguments();
				bundle.putString("page", 
						TYPE_LIMITS_PWD_CHANGE );
				fragment.setArguments(bundle);
				activity.showFragmentAddtoBackStack(fragment);
			}
		});
    	
    	// 6자리 비밀번호 뷰
    	for(int i=0; i < pwdDigitViews.length; i++) {
    		// Looks up ids by name, lbl_join_pwd1 to lbl_join_pwd6, so the array index is the
    		// position minus one.
    		int digitViewId = getResources().getIdentifier("lbl_join_pwd"+(i+1)
					, "id", getActivity().getPackageName());
    		pwdDigitViews[i] = (TextView) rootView.findViewById(digitViewId);
    		
    		pwdDigitViews[i].setTag(i);
    	}
    	
    	// 비밀번호 입력을 위한 키패드 버튼들
    	for(int i=0; i < keypadButtons.length; i++) {
    		int buttonId = getResources().getIdentifier("btn_join_keypad" + i
					, "id", getActivity().getPackageName());
    		keypadButtons[i] = (Button) rootView.findViewById(buttonId);
    		
    		keypadButtons[i].setTag(i);
    		
    		// 키패드 버튼의 클릭 시 이벤트 처리
    		keypadButtons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Guards the index into pwdDigitViews. After six digits, any further press
					// returns early. For example, pressing 3,1,4,1,5,9 builds "314159", and the
					// sixth press makes digitCount 6.
					if(digitCount <=5) {
						// The tag set above is the digit itself, so its string form is the
						// character to append.
						enteredDigits.append(v.getTag().toString());
						pwdDigitViews[digitCount].setText("*");
						digitCount++;
					}else {
						return;
					}
					
					
					// Fires once per complete entry; submitting blocks a repeat until it is reset.
					if(digitCount == 6 && !submitting) {
						submitting = true;
						password = enteredDigits.toString();
						verifyPassword();
					}
				}
			});
    		
    	}
    	// 비밀번호 초기화를 위한 버튼 
    	cancelButton = (Button) rootView.findViewById(R.id.btn_join_keypad_cancel);
    	
    	// 비밀번호 한자리 지우기 
    	deleteButton = (ImageButton) rootView.findViewById(R.id.btn_join_keypad_del);
    	deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing on an empty entry. Otherwise it decrements first, so digitCount
				// points at the last filled view, then blanks that view and drops the last
				// character.
				if(digitCount !=0) {
					digitCount -=1;
					pwdDigitViews[digitCount].setText("");
					enteredDigits.deleteCharAt(enteredDigits.length()-1);
				}
			}
		});
    	
    	// Clears every digit view whatever the count. The submitting flag is left as it is.
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(digitCount !=0) {
					enteredDigits.delete(0, enteredDigits.length());
				}
				digitCount = 0;
				for(int i=0; i < pwdDigitViews.length; i++) {
					pwdDigitViews[i].setText("");
				}
			}
		});
    	
    }
    
    /**
     * Called when six digits are in. It chooses the request field by page type, adds user_no when
     * the arguments carry it, and posts to the server.
     */
    void verifyPassword() {
    	RequestParams params = new RequestParams();
    	
    	// Both conditions list the same six page types, so those send the hash as master_pwd.
    	// TYPE_CHECK_BUY_PWD sends buy_pwd. Any other page type sends neither field.
    	if ( ( pageType.equalsIgnoreCase(TYPE_LIMITS_MY_PWD_CHANGE) ) ||
    			(pageType.equalsIgnoreCase(TYPE_LIMITS_PWD_CHANGE) ) || 
    			(pageType.equalsIgnoreCase(TYPE_CHECK_LIMTS_PWD) ) || 
    			(pageType.equalsIgnoreCase(TYPE_BUY_PWD_CHANGE) ) || 
    			(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_MEMBER_LEAVE") || 
    			(pageType.equalsIgnoreCase("PAGE_TYPE_MYPAGE_DEVICE_MANAGER") ) )) {
	    	if(pageType.equalsIgnoreCase(TYPE_LIMITS_MY_PWD_CHANGE) || 
	    			pageType.equalsIgnoreCase(TYPE_LIMITS_PWD_CHANGE) || 
	    			pageType.equalsIgnoreCase(TYPE_CHECK_LIMTS_PWD) ||
	    			pageType.equalsIgnoreCase(TYPE_BUY_PWD_CHANGE) ||
	    			pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_MEMBER_LEAVE") || 
	    			pageType.equalsIgnoreCase("PAGE_TYPE_MYPAGE_DEVICE_MANAGER")	) {
	        	params.put("master_pwd", 
						CryptoUtil.makeSha256Key(password));
	    	}
    	} else if (pageType.equalsIgnoreCase(TYPE_CHECK_BUY_PWD)) {
    		params.put("buy_pwd", 
    				CryptoUtil.makeSha256Key(password));
    	}
    	
		if (getArguments().containsKey("user_no")){
			params.put("user_no",
					getArguments().getString("user_no"));
		}
    	httpConnect.onConnect("/api/user/masterbuypwd",
				params, true, new OnConnectHttp() {
					@Override
					public void onConnectFinesh() {
					}

					@Override
					public void onConnectFail(JSONObject json) {
						// A failed call resets the entry and clears submitting, so the next six
						// digits send a new request.
						try {
							submitting = false;
							limitPwdLabel.setText(promptText);
							
							if (digitCount !=0) {
								enteredDigits.delete(0, enteredDigits.length());
							}
							digitCount = 0;
							for(int i=0; i < pwdDigitViews.length; i++) {
								pwdDigitViews[i].setText("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConnectOk(JSONObject json) {
						try {
							// An empty master_pwd in the response's data object counts as a wrong
							// PIN: the entry is cleared and can be retried. A response without
							// data or master_pwd throws a JSONException, which is only printed,
							// and no reset happens.
							if ("".equals(json.getJSONObject("data").getString("master_pwd"))) {
								submitting = false;
								limitPwdLabel.setText(promptText);
								
								if (digitCount !=0) {
									enteredDigits.delete(0, enteredDigits.length());
								}
								digitCount = 0;
								for(int i=0; i < pwdDigitViews.length; i++) {
									pwdDigitViews[i].setText("");
								}
							} else {
								// Repeats the same first-read rule as initViews, in case pageType
								// is still empty when the response arrives.
								if (getArguments().containsKey("page")) {
									if (pageType.length() <= 0) {
										pageType = getArguments().getString("page",null); 
									}
								}
								// The two change pages both move on to LimitsPwdFragment and
								// differ only in the "page" value they pass. Each target gets this
								// fragment's arguments with "page" set to the current pageType.
								if (pageType.equalsIgnoreCase(TYPE_LIMITS_PWD_CHANGE)) {
									DetailActivity activity = (DetailActivity)getActivity();
									Fragment fragment = new LimitsPwdFragment();
									Bundle bundle = getArguments();
									bundle.putString("page", pageType);
									fragment.setArguments(bundle);
									activity.showFragment(fragment);
								}else if (pageType.equalsIgnoreCase(TYPE_BUY_PWD_CHANGE)) {
									DetailActivity activity = (DetailActivity)getActivity();
									Fragment fragment = new LimitsPwdFragment();
									Bundle bundle = getArguments();
									bundle.putString("page", pageType);
									fragment.setArguments(bundle);
									activity.showFragment(fragment);
								}else if(pageType.equalsIgnoreCase(TYPE_LIMITS_MY_PWD_CHANGE)) {
									DetailActivity activity = (DetailActivity)getActivity();
									Fragment fragment = new LoginPwdChangeFragment();
									Bundle bundle = getArguments();
									bundle.putString("page", pageType);
									fragment.setArguments(bundle);
									activity.showFragment(fragment);
								}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_MEMBER_LEAVE")) {
									DetailActivity activity = (DetailActivity)getActivity();
									Fragment fragment = new LeaveFragment();
									Bundle bundle = getArguments();
									bundle.putString("page", pageType);
									fragment.setArguments(bundle);
									activity.showFragment(fragment);
								}else if(pageType.equalsIgnoreCase("PAGE_TYPE_MYPAGE_DEVICE_MANAGER")) {
									DetailActivity activity = (DetailActivity)getActivity();
									Fragment fragment = new DeviceListFragment();
									Bundle bundle = getArguments();
									bundle.putString("page", pageType);
									fragment.setArguments(bundle);
									activity.showFragment(fragment);
								} else if(pageType.equalsIgnoreCase(TYPE_CHECK_LIMTS_PWD) ||
										pageType.equalsIgnoreCase(TYPE_CHECK_BUY_PWD)) {
									// Check-only pages return RESULT_OK to the caller and close
									// the activity.
									getActivity().setResult(Activity.RESULT_OK);
									getActivity().finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
    }

	/**
	 * Runs after onCreateView, so rootView is already inflated for setContentView. httpConnect is
	 * built before initViews wires listeners that use it. The super call comes last.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setContentView(rootView);
		setContentShown(true);
		
		httpConnect = new HttpConnect(getActivity());
		
		initViews();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent and kept in rootView; the view that is returned is the one the
		// superclass creates. onActivityCreated later passes rootView to setContentView.
		rootView = inflater.inflate(R.layout.fragment_join_limtpwd, null);
		return super.onCreateView(inflater, container,
				savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each time the fragment resumes, it clears submitting and any partial entry, so returning
		// from a later screen starts fresh. Any exception in this reset is printed and swallowed.
		try {
			if (getArguments().containsKey("page")) {
				if (pageType.length() <= 0) {
					pageType = getArguments().getString("page",null); 
				}
			}
			
			submitting = false;
			
			if (pageType.equalsIgnoreCase(TYPE_CHECK_BUY_PWD)) {
	    		// The icon and navigation title change only when the host is a DetailActivity. The
	    		// lock view and prompt are set for any host; here purchase checks hide the lock
	    		// view with GONE, while initViews uses INVISIBLE.
	    		if (getActivity() instanceof DetailActivity) {
					((ImageView)rootView.findViewById(R.id.img_join_lock)).setImageResource(R.drawable.ico_buy_pw);
					((DetailActivity)getActivity()).settingNaviView("TV청구서");
				}
	    		rootView.findViewById(R.id.view_lock_join).setVisibility(View.GONE);
	    		promptText = "구매비밀번호 6자리를 입력해주세요.";
	    	}
	    	else {
	    		if (getActivity() instanceof DetailActivity) {
					((ImageView)rootView.findViewById(R.id.img_join_lock)).setImageResource(R.drawable.icon_lock);
					((DetailActivity)getActivity()).settingNaviView("제한비밀번호 입력");
				}
	    		rootView.findViewById(R.id.view_lock_join).setVisibility(View.VISIBLE);
	    		promptText = "제한비밀번호를 입력해주세요.";
	    	}
			
			limitPwdLabel.setText(promptText);
			
			if (digitCount !=0) {
				enteredDigits.delete(0, enteredDigits.length());
			}
			digitCount = 0;
			for(int i=0; i < pwdDigitViews.length; i++) {
				pwdDigitViews[i].setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
}

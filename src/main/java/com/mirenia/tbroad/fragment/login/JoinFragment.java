/*
 * Collects the user id, password, phone number and the two required agreements for sign-up, while
 * the name and birthdate come read-only from the fragment arguments. submitJoin checks the inputs
 * in a fixed order and stops at the first failure with an alert. Once every local check passes, it
 * asks "/api/user/idchk" about the id. Only a success response continues, pushing
 * LimitsPwdFragment with a new Bundle that holds the arguments plus the hashed password, id and
 * phone.
 */
package com.mirenia.tbroad.fragment.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.mirenia.utils.ValidUtil;

import org.json.JSONObject;

public class JoinFragment extends ProgressFragment{
	
	HttpConnect httpConnect;
	CheckBox serviceAgreeCheck , personalInfoCheck;
	TextView nameLabel , birthdateLabel , serviceUseLabel , infoUseLabel;
	EditText idInput ,pwdInput , pwdCheckInput , phoneInput;
	View contentView;
	Button nextButton;
	
	void setupViews(){
		phoneInput = (EditText) contentView.findViewById(R.id.ipt_join_phone);
		// Formats the phone number as it is typed.
		phoneInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		
		serviceUseLabel = (TextView) contentView.findViewById(R.id.lbl_join_serviceuse);
		infoUseLabel = (TextView) contentView.findViewById(R.id.lbl_join_infouse);
		
		SpannableString serviceUseText = new SpannableString("서비스 이용약관에 동의합니다(필수)");
		// Characters 0 to 8 are "서비스 이용약관": three letters, a space and four letters. They are
		// styled so the label reads as a link to the terms page.
		serviceUseText.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, 0);
		serviceUseText.setSpan(new UnderlineSpan(), 0, 8, 0);
		serviceUseLabel.setText(serviceUseText);
		
		personalInfoCheck = (CheckBox) contentView.findViewById(R.id.check_join_personal);
		
		serviceUseLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity() , DetailActivity.class);
			    intent.putExtra("page", "PAGE_TYPE_SETTING_USE_INFO");
			    intent.putExtra("type","setting");
			    startActivity(intent);
			    
			}
		});
		
		SpannableString infoUseText = new SpannableString("개인정보 수집 및 이용에 동의합니다(필수)");
		// Characters 0 to 12 cover "개인정보 수집 및 이용": 4 + 1 + 2 + 1 + 1 + 1 + 2 letters and spaces.
		// Only this part is bold and underlined.
		infoUseText.setSpan(new StyleSpan(Typeface.BOLD), 0, 12, 0);
		infoUseText.setSpan(new UnderlineSpan(), 0, 12, 0);
		infoUseLabel.setText(infoUseText);
		
		infoUseLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity() , DetailActivity.class);
			    intent.putExtra("page", "PAGE_TYPE_LOGIN_PERSONAL_USE");
			    intent.putExtra("type","login");
			    startActivity(intent);
			}
		});
		
		serviceAgreeCheck = (CheckBox) contentView.findViewById(R.id.check_join_serviceuse);
		
		nameLabel = (TextView) contentView.findViewById(R.id.lbl_join_name);
		birthdateLabel = (TextView) contentView.findViewById(R.id.lbl_join_birthdate);
		String name = getArguments().getString("name");
		String birthdate = getArguments().getString("birthdate");
		nameLabel.setText(name);
		birthdateLabel.setText(birthdate);
		
		pwdInput = (EditText) contentView.findViewById(R.id.ipt_join_pwd);
		pwdCheckInput = (EditText) contentView.findViewById(R.id.ipt_join_pwd_check);
		
		idInput = (EditText) contentView.findViewById(R.id.ipt_join_id);
		
		nextButton = (Button) contentView.findViewById(R.id.btn_join_next);
	
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitJoin();
			}
		});
		
	}
	
	/**
	 * Checks run in this order: id present, id at least 4 characters, password present,
	 * ValidUtil.validPwd, confirmation present, passwords equal, terms agreed, personal-info use
	 * agreed. Each failure shows one alert and returns. For example, the id "abc" passes the empty
	 * check but fails the length check, so only the 4-character message appears.
	 */
	void submitJoin(){
		
		// Declared final because the anonymous response handler below reads id and pwd after this
		// method has returned.
		final String id = idInput.getText().toString().trim();
		// The trimmed password is what gets validated and hashed, so leading or trailing spaces
		// never reach the server.
		final String pwd = pwdInput.getText().toString().trim();
		String pwdCheck = pwdCheckInput.getText().toString().trim();
		
		if(id.length()==0)
		{
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "아이디를 입력해주세요.");
			return;
		}
		
		if(id.length() < 4){
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "아이디를 4자이상 입력해주세요.");
			return;
		}
		
		if(pwd.length()==0)
		{
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호를 입력해주세요.");
			return;
		}
		
		if(!ValidUtil.validPwd(pwd)){
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호는 영문, 숫자 혼합 8자리 이상으로 설정해주세요.");
			return;
		}
		
		if(pwdCheck.length()==0)
		{
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호 확인을 입력해주세요.");
			return;
		}
		
		// The comparison is exact and case-sensitive on the trimmed texts.
		if(!pwd.equals(pwdCheck))
		{
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호와 비밀번호 확인이 일치하지 않습니다.");
			return;
		}
		
		
		if(!serviceAgreeCheck.isChecked()){
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "서비스 이용약관에 동의합니다(필수)");
			return;
		}
		
		if(!personalInfoCheck.isChecked()){
			AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "개인정보 수집 및 이용에 동의합니다(필수)");
			return;
		}
		
		
		// ID duplicate check before moving on
		RequestParams httpParams = new RequestParams();
		httpParams.put("user_id", id);
		httpConnect.onConnect("/api/user/idchk", httpParams, true, new OnConnectHttp() {
			
			@Override
			public void onConnectOk(JSONObject json) 
			{
				// The cast needs the host to be a DetailActivity; the response may arrive after
				// the user has left, in which case getActivity can be null.
				RootActivity activity = (DetailActivity) getActivity();
				Fragment fragment 	  = new LimitsPwdFragment();
				// A fresh Bundle is used so this fragment's own arguments stay unchanged when the
				// user comes back through the back stack.
				Bundle bundle 		  = new Bundle();
				
				bundle.putAll(getArguments());
				// Only the SHA-256 key made by CryptoUtil goes into the Bundle, so the raw
				// password is not passed to the next steps.
				bundle.putString("pwd", CryptoUtil.makeSha256Key(pwd));
				bundle.putString("user_id", id);
				// The phone is read when the response arrives, not when the button was pressed, so
				// later edits are included along with the watcher's formatting.
				bundle.putString("phone", phoneInput.getText().toString());
				fragment.setArguments(bundle);
				activity.showFragmentAddtoBackStack(fragment);
			}
			
			@Override
			public void onConnectFinesh() {}
			
			@Override
			public void onConnectFail(JSONObject json) {}
		});
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// httpConnect is created before setupViews, so the next button never runs submitJoin
		// against a null connection.
		httpConnect = new HttpConnect(getActivity());
		
		setContentView(contentView);
        setContentShown(true);
        
		setupViews();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_join,null);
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

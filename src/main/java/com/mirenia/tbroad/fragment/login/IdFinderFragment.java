/*
 * Shows the result of an ID lookup: the user's name in a bold greeting, the found user id, and
 * three ways onward. Two underlined labels reopen DetailActivity on the login-password or
 * limit-password change page, forwarding this fragment's arguments. The login button opens the
 * login page and closes the current activity. All displayed values come from the fragment
 * arguments, so the caller must supply "user_id" and "name".
 */
package com.mirenia.tbroad.fragment.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PrefUtil;

public class IdFinderFragment extends ProgressFragment {

	HttpConnect httpConnect;
	PrefUtil prefUtil;
	TextView helperLabel , idLabel;
	Button loginButton;
	View contentView;
	TextView pwdChangeLabel , limitPwdChangeLabel;
	
	void setupViews() {
		
		String userId = getArguments().getString("user_id");
		String userName = getArguments().getString("name");
		String authId = getArguments().getString("auth_id");
		String pwd = getArguments().getString("master_pwd");
		
		String helperText = userName + "님이\n가입하신 정보는 아래와 같습니다.";
		SpannableString helperStrBuilder = new SpannableString(helperText);
		helperLabel = (TextView) contentView.findViewById(R.id.lbl_id_finder_helper);
		// The bold span runs from the last occurrence of the name to the "님이" that follows it; for
		// a name "Kim" the text starts "Kim님이", so start is 0 and end is 3.
		int start = helperText.lastIndexOf(userName);
		int end = helperText.lastIndexOf("님이");
		helperStrBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
		helperLabel.setText(helperStrBuilder);
		
		loginButton = (Button) contentView.findViewById(R.id.btn_idfinder_login);
		
		idLabel = (TextView) contentView.findViewById(R.id.lbl_idfinder_id);
		idLabel.setText(userId);
		
		limitPwdChangeLabel = (TextView) contentView.findViewById(R.id.lbl_idfinder_limitepwd_change);
		pwdChangeLabel = (TextView) contentView.findViewById(R.id.lbl_idfinder_pwd_change);
		
		SpannableString pwdChangeText = new SpannableString("로그인 비밀번호 변경");
		// Both spans cover the whole text, from 0 to its length, so the entire label is underlined
		// and bold.
		pwdChangeText.setSpan(new UnderlineSpan(), 0, pwdChangeText.length(), 0);
		pwdChangeText.setSpan(new StyleSpan(Typeface.BOLD), 0, pwdChangeText.length(), 0);
		pwdChangeLabel.setText(pwdChangeText);
		
		
		SpannableString limitPwdChangeText = new SpannableString("제한 비밀번호 변경");
		limitPwdChangeText.setSpan(new UnderlineSpan(), 0, limitPwdChangeText.length(), 0);
		limitPwdChangeText.setSpan(new StyleSpan(Typeface.BOLD), 0, limitPwdChangeText.length(), 0);
		limitPwdChangeLabel.setText(limitPwdChangeText);
		
		pwdChangeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getActivity() , DetailActivity.class);
				// The "page" key is written into this fragment's own argument Bundle before it is
				// copied into the Intent, so the entry stays in the arguments after the click.
				Bundle args = getArguments();
				args.putString("page", "PAGE_TYPE_USER_PWD");
				intent.putExtras(args);
			    startActivity(intent);
				
			}
		});
		
		limitPwdChangeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getActivity() , DetailActivity.class);
				Bundle args = getArguments();
				args.putString("page", "PAGE_TYPE_FIND_LIMIT_PWD");
				intent.putExtras(args);
			    startActivity(intent);
				
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getActivity() , DetailActivity.class);
			    intent.putExtra("page", "PAGE_TYPE_LOGIN");
			    startActivity(intent);
			    // Finishing here means Back from the login page does not return to this result
			    // screen.
			    getActivity().finish();
			    
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// prefUtil is never created here, unlike the other login fragments; only httpConnect is
		// set up before setupViews.
		httpConnect = new HttpConnect(getActivity());
		setContentView(contentView);
		setContentShown(true);
		
		setupViews();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_login_idfinder,
				null);
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof DetailActivity) {
			DetailActivity detailActivity = (DetailActivity) getActivity();
			detailActivity.settingNaviView("ID 안내");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	void emptyStepOne(){
		
	}
	
	void emptyStepTwo(){
		
	}

}

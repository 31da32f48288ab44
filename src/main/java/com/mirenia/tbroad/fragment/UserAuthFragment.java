/*
 * Shows a screen with one auth button. A tap pushes an AuthWebViewFragment onto the hosting
 * DetailActivity's back stack, passing this fragment's arguments plus the page value. page is read
 * in onActivityCreated and again in onResume, where two page values set the navigation title.
 */
package com.mirenia.tbroad.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;

public class UserAuthFragment extends ProgressFragment 
{
	View rootView;
	Button authButton;

	String page = null;
	
	void openAuthWebView()
	{
		RootActivity activity = (DetailActivity)getActivity();
			
		Fragment fragment = new AuthWebViewFragment();
		Bundle bundle = new Bundle();
		// When arguments exist, that same Bundle is reused, so the page put below is also written
		// into this fragment's own arguments.
		if(getArguments() != null)
			bundle =getArguments();
		bundle.putString("page", page );
		fragment.setArguments(bundle);
		
		activity.showFragmentAddtoBackStack(fragment);
	}
	
	void bindAuthButton()
	{
		authButton = (Button)rootView.findViewById(R.id.btn_user_auth);
		authButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				openAuthWebView();
			}
		});
	}
	
	/**
	 * The content view is set and shown before super is called; the arguments are expected to
	 * carry page.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		setContentView(rootView);
		
		setContentShown(true);
		
		page = getArguments().getString("page");
		
		bindAuthButton();
		
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_user_auth, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	public void onResume() {
		super.onResume();

		page = getArguments().getString("page");
		if(getActivity() instanceof DetailActivity)
		{
			if(page.equalsIgnoreCase("PAGE_TYPE_MYPAGE_LIMIT_PWD"))
			{
				((DetailActivity)getActivity()).settingNaviView("제한비밀번호 입력");
			}
			else if(page.equalsIgnoreCase("TYPE_LOGIN_ID_FINDER"))
			{
				((DetailActivity)getActivity()).settingNaviView("ID/PW 찾기");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}
}

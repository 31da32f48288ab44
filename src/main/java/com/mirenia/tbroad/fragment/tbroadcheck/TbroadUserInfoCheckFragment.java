/*
 * Tells a user who already has an account which ID and creation date are on record, then offers a
 * login button. It reads name, created_at and user_id from its arguments, builds a helper sentence
 * showing the name and the app_name string resource in bold, and fills two labels. Login opens
 * DetailActivity on the login page and finishes the current activity.
 */
package com.mirenia.tbroad.fragment.tbroadcheck;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.HttpConnect;

public class TbroadUserInfoCheckFragment extends ProgressFragment{
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_DATE = "USER_DATE";
    public static final String USER_APP = "USER_APP";

    View rootView;
    HttpConnect httpConnect;
    TextView helperLabel;
    TextView idLabel;
    TextView dateLabel;
    Button loginButton;

    void setupViews(){
        helperLabel = (TextView) rootView.findViewById(R.id.lbl_join_helper);
        String helperText = "";

        // Missing keys fall back to empty strings, so the labels and the sentence never receive
        // null.
        String userName = getArguments().getString("name","");
        String appName = getString(R.string.app_name);
        String userDate = getArguments().getString("created_at","");
        String userId = getArguments().getString("user_id","");

        helperText = "\""+userName+"\" 님은 이미 \""+appName+"\"을 이용중이십니다. 아래 ID정보를 확인하시고 로그인해주세요.";
        // Bold the quoted user name and app name
        SpannableString str = new SpannableString(helperText);
        // Each span runs from the last occurrence of the quoted value to the phrase after it; with
        // userName "A", the quoted name starts at index 0 and the following phrase at index 3, so
        // characters 0 to 2 turn bold, quotes included.
        str.setSpan(new StyleSpan(Typeface.BOLD),helperText.lastIndexOf("\""+userName+"\""),helperText.lastIndexOf(" 님은 이미"),0);
        // The same rule applies to the app name: its quoted form ends exactly where the next
        // phrase begins, so the bold range covers the name and its quotes.
        str.setSpan(new StyleSpan(Typeface.BOLD),helperText.lastIndexOf("\""+appName+"\""),helperText.lastIndexOf("을 이용중"),0);

        helperLabel.setText(str);
        dateLabel = (TextView) rootView.findViewById(R.id.lbl_join_date);
        idLabel = (TextView) rootView.findViewById(R.id.lbl_join_id);
        idLabel.setText(userId);
        dateLabel.setText(userDate);

        loginButton = (Button) rootView.findViewById(R.id.btn_join_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });

    }

    void goToLogin(){
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra("page", "PAGE_TYPE_LOGIN");
        startActivity(intent);
        // Finishing here removes this notice, so going back from the login page does not return to
        // it.
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(this.rootView);
        setContentShown(true);
        httpConnect = new HttpConnect(getActivity());
        setupViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_join_tbroad_idcheck, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof DetailActivity){
            ((DetailActivity) getActivity()).settingNaviView("알림");
        }
    }
}

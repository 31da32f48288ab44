/*
 * Runs the first step of a verification flow: the fragment inflates its layout, hands it to the
 * ProgressFragment base once the activity exists, and wires two buttons. Cancel acts like the
 * system back key, while check pushes TbroadCheckOTPFragment onto the back stack. rootView is
 * filled in onCreateView and read in onActivityCreated, so that lifecycle order is required.
 */
package com.mirenia.tbroad.fragment.tbroadcheck;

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

public class TbroadCheckFragment extends ProgressFragment{

    View rootView;
    Button cancelButton;
    Button checkButton;

    void setupButtons(){
        cancelButton = (Button) rootView.findViewById(R.id.btn_tbroad_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        checkButton  = (Button) rootView.findViewById(R.id.btn_tbroad_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a DetailActivity or this cast throws; only RootActivity's
                // back-stack method is used afterwards.
                RootActivity activity = (DetailActivity) getActivity();
                Fragment fragment = new TbroadCheckOTPFragment();
                // Forwards the same Bundle so the OTP screen can read its optional type entry.
                fragment.setArguments(getArguments());
                activity.showFragmentAddtoBackStack(fragment);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        setContentView(this.rootView);
        setContentShown(true);
        setupButtons();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; it only reaches the screen when setContentView passes it to
        // the base class.
        this.rootView = inflater.inflate(R.layout.fragment_join_tbroad_check, null);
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
            ((DetailActivity) getActivity()).settingNaviView("B tv cable 가입자 확인");
        }
    }
}

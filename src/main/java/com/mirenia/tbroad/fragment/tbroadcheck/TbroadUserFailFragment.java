/*
 * Shows an error screen whose label shows the code argument after a fixed prefix, with one button
 * that acts like the system back key. Views are looked up in setupViews, which onActivityCreated
 * calls after installing the layout inflated in onCreateView.
 */
package com.mirenia.tbroad.fragment.tbroadcheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.HttpConnect;

public class TbroadUserFailFragment extends ProgressFragment{

    View rootView;
    HttpConnect httpConnect;
    TextView helperLabel;
    TextView errorLabel;
    Button nextButton;

    void setupViews(){
        // If the arguments lack a code entry, this is null and string concatenation puts the text
        // null in the label.
        String errorCode = getArguments().getString("code");

        helperLabel = (TextView) rootView.findViewById(R.id.lbl_tbroad_join_helper);
        errorLabel = (TextView) rootView.findViewById(R.id.lbl_tbroad_join_error);
        errorLabel.setText("에러 코드 : "+errorCode);
        nextButton = (Button) rootView.findViewById(R.id.btn_tbroad_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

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
        this.rootView = inflater.inflate(R.layout.fragment_join_tbroad_userfail, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    void goBack(){
        // Goes through the host's back handling, so whatever screen sits below on the back stack
        // reappears.
        getActivity().onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is changed only when hosted by DetailActivity; other hosts keep their own.
        if(getActivity() instanceof DetailActivity){
            ((DetailActivity) getActivity()).settingNaviView("알림");
        }
    }
}

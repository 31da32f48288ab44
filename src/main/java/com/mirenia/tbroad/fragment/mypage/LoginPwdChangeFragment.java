/*
 * Changes the login password. Two inputs are checked, the password is hashed with SHA-256, the
 * hash is posted to the user update endpoint, and on success the screen steps back.
 * onActivityCreated creates the HttpConnect before initViews wires the button, so a click always
 * has a connection to use.
 */
package com.mirenia.tbroad.fragment.mypage;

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
import com.mirenia.utils.CryptoUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.ValidUtil;

import org.json.JSONObject;

public class LoginPwdChangeFragment extends ProgressFragment {

    View rootView;
    HttpConnect httpConnect;

    EditText pwdInput;
    EditText pwdCheckInput;
    Button changeButton;

    void initViews() {
        pwdCheckInput = (EditText)rootView.findViewById(R.id.ipt_pwd_check);
        pwdInput = (EditText)rootView.findViewById(R.id.ipt_pwd);
        changeButton = (Button)rootView.findViewById(R.id.btn_pwd_change);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its alert. For example,
     * "abc12345" with a confirmation of "abc1234" passes the first three checks and stops at the
     * mismatch.
     */
    void changePassword() {
        String pwd = pwdInput.getText().toString();
        String pwdCheck = pwdCheckInput.getText().toString();

        if(pwd.length() == 0) {
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호를 입력해주세요.");
            return;
        }

        if(!ValidUtil.validPwd(pwd)) {
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호는 영문, 숫자 혼합 8자리 이상으로 설정해주세요.");
            return;
        }


        if(pwdCheck.length() == 0) {
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호 확인을 입력해주세요.");
            return;
        }

        if(!pwd.equals(pwdCheck)) {
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호와 비밀번호 확인이 일치하지 않습니다.");
            return;
        }



        RequestParams params = new RequestParams();
        // Only the SHA-256 value leaves the device. auth_id is added only when the fragment was
        // given one.
        params.put("pwd", CryptoUtil.makeSha256Key(pwd));
        if(getArguments().containsKey("auth_id")) {
            params.put("auth_id", getArguments().getString("auth_id"));
        }

        httpConnect.onConnect("/api/user/userupdate", params, true, new OnConnectHttp() {
            @Override
            public void onConnectFinesh() {

            }

            @Override
            public void onConnectFail(JSONObject object) {

            }

            // Only a success closes the screen; on failure the inputs stay as typed.
            @Override
            public void onConnectOk(JSONObject object) {
                getActivity().onBackPressed();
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
        rootView = inflater.inflate(R.layout.fragment_pwd_change, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }




    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when the host is a DetailActivity.
        if(getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).settingNaviView("로그인 비밀번호 변경");
        }
    }
}

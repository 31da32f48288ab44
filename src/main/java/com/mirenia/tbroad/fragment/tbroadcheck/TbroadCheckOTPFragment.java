/*
 * Takes a one-time code from the user, posts it to /api/user/otpchk through HttpConnect and routes
 * by the server reply. On a response code of 200 it stores otp_authorized as Y in preferences and
 * shows a finish dialog. Depending on the type argument, the dialog's button either returns
 * RESULT_OK to the caller or reopens TbroadActivity. A failure with code 410 leads to
 * TbroadUserInfoCheckFragment carrying the reply's data fields, and other failures open
 * DetailActivity on the OTP failure page. httpConnect and prefUtil are set up in
 * onActivityCreated, so submitOtp works only after that point.
 */
package com.mirenia.tbroad.fragment.tbroadcheck;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.TbroadActivity;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.JoinTbroadFineshDialog;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PrefUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class TbroadCheckOTPFragment extends ProgressFragment{

    View rootView;
    HttpConnect httpConnect;
    Button nextButton;
    EditText otpInput;
    PrefUtil prefUtil;

    void setupViews(){
        prefUtil = new PrefUtil(getActivity());
        otpInput = (EditText) rootView.findViewById(R.id.ipt_auth_number);
        nextButton = (Button) rootView.findViewById(R.id.btn_tbroad_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOtp();
            }
        });

    }

    void submitOtp(){
        String otpNumber = otpInput.getText().toString();
        // Only the emptiness test trims: "   " triggers the alert and returns, but " 123 " is sent
        // with its spaces.
        if(otpNumber.trim().length()<=0){
            AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT,"OTP인증 번호를 입력해주세요.");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("otp",otpNumber);

        httpConnect.onConnectPager("/api/user/otpchk", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject serverData) {
                try {
                    // Any other code in a successful reply does nothing, so the user stays on this
                    // screen.
                    if(serverData.getInt("code")==200){
                        prefUtil.setPrefDataString("otp_authorized","Y");
                        // Defaults to an empty string so the comparison below still works when the
                        // arguments have no type key; "MyPage" also matches because case is
                        // ignored.
                        String type = "";
                        if(getArguments().containsKey("type")){
                            type = getArguments().getString("type");
                        }
                        if(type.equalsIgnoreCase("mypage")){
                            JoinTbroadFineshDialog.Builder builder = new JoinTbroadFineshDialog.Builder(getActivity());
                            builder.setSubmitBtnClickListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reports success to whichever activity started this one for a
                                    // result, then closes it.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            });
                            builder.create().show();
                        }else{
                            JoinTbroadFineshDialog.Builder builder = new JoinTbroadFineshDialog.Builder(getActivity());
                            builder.setSubmitBtnClickListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), TbroadActivity.class);
                                    // If TbroadActivity is already in the task, the activities
                                    // above it are cleared and that instance receives the intent
                                    // instead of a new one being created.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            builder.create().show();
                        }

                    }
                } catch (Exception e) {
                    // A reply without an integer code lands here and is only printed; no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
            @Override
            public void onConnectFinesh() {
            }
            @Override
            public void onConnectFail(JSONObject errorData) {
                try{
                    // Code 410: pass the returned "data" fields on to the account info screen
                    if(errorData!=null && errorData.has("code") && errorData.getString("code").equalsIgnoreCase("410")){
                        RootActivity activity = (DetailActivity) getActivity();
                        Fragment fragment = new TbroadUserInfoCheckFragment();
                        Bundle args = new Bundle();
                        JSONObject data = errorData.getJSONObject("data");
                        // Every data entry becomes a string argument under the same key; for
                        // example {"user_id":"u1","created_at":"d1"} gives user_id="u1" and
                        // created_at="d1", which TbroadUserInfoCheckFragment reads along with
                        // name.
                        Iterator keys = data.keys();
                        while(keys.hasNext()){
                            String key = String.valueOf(keys.next());
                            args.putString(key,data.getString(key));
                        }
                        fragment.setArguments(args);
                        activity.showFragmentAddtoBackStack(fragment);
                    }else{
                        // The server message travels under the extra key code, so the failure page
                        // receives message text rather than a numeric code.
                        String msg = errorData.getString("message");
                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtra("page", "PAGE_TYPE_OTP_FAIL");
                        intent.putExtra("code",msg);
                        startActivity(intent);

                    }
                }catch (Exception e){
                    // Parsing errors, such as a 410 reply without a data object, are logged and
                    // leave the screen unchanged.
                    CustomLog.e(e);
                }

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(this.rootView);
        setContentShown(true);
        // Created before setupViews so the button handler never sees a null connection.
        httpConnect = new HttpConnect(getActivity());
        setupViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_join_tbroad_check_otp, null);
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

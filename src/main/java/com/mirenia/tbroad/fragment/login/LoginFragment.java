/*
 * Runs the login screen, which checks the id and password, posts them to the login API and turns
 * the JSON reply into stored preferences and a next screen. onCreateView inflates the layout into
 * loginView, and onActivityCreated then installs it as content and wires the views in initViews,
 * so that order must hold. A successful reply saves the user and device fields through PrefUtil
 * and closes the activity, or moves to a device-limit or device-add fragment on the host
 * DetailActivity. Labels on the screen open sign-up, id/password recovery or the help page.
 */
package com.mirenia.tbroad.fragment.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.AuthWebViewFragment;
import com.mirenia.tbroad.fragment.UserAuthFragment;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.BasicDialog;
import com.mirenia.tbroad.view.CenterIconButton;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CryptoUtil;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PlayerUtil;
import com.mirenia.utils.PrefUtil;

import java.util.Iterator;

import org.json.JSONObject;

public class LoginFragment extends ProgressFragment{

    /**
     * Sent as the "page" argument to UserAuthFragment so that it opens in id/password recovery
     * mode.
     */
    public static final String TYPE_LOGIN_ID_FINDER = "TYPE_LOGIN_ID_FINDER";

    /**
     * Follows the checkbox, but is written to the "autologin" preference only when a login reaches
     * the device branch.
     */
    boolean autoLogin;

    PrefUtil prefUtil;

    View loginView;
    HttpConnect httpConnect;

    EditText idInput;
    EditText pwdInput;

    Button loginButton;
    TextView joinLabel;
    TextView findInfoLabel;

    CheckBox autoLoginCheck;

    CenterIconButton helperButton;

    /**
     * Must run after loginView is set and the activity is attached, because it uses getActivity()
     * for PrefUtil and every click handler.
     */
    void initViews(){
        prefUtil = new PrefUtil(getActivity());
        idInput = (EditText)loginView.findViewById(R.id.ipt_id);
        pwdInput = (EditText)loginView.findViewById(R.id.ipt_pwd);
        loginButton = (Button)loginView.findViewById(R.id.btn_login);


        helperButton = (CenterIconButton)loginView.findViewById(R.id.btn_helper);
        joinLabel = (TextView)loginView.findViewById(R.id.lbl_join);
        // Underline and bold span the whole string, from 0 to its length, so the label reads as a
        // link.
        SpannableString spanString = new SpannableString("회원가입");
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        joinLabel.setText(spanString);

        findInfoLabel = (TextView)loginView.findViewById(R.id.lbl_check_info);
        spanString = new SpannableString("ID/PW 찾기");
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        findInfoLabel.setText(spanString);

        autoLoginCheck =(CheckBox) loginView.findViewById(R.id.check_auto);
        // Defaults to true when no "autologin" value has been saved yet, so a first launch shows
        // the box checked.
        autoLogin = prefUtil.getPrefDataBool("autologin", true);
        autoLoginCheck.setChecked(autoLogin);
        autoLoginCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only updates the field and does not touch preferences, so toggling the box and
                // then leaving the screen saves nothing.
                autoLogin = isChecked;
            }
        });

        helperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new DetailActivity on the help page rather than replacing this fragment.
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("page", "PAGE_TYPE_SETTING_USE");
                intent.putExtra("type","setting");
                startActivity(intent);
            }
        });

        joinLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicDialog.Builder builder = new BasicDialog.Builder(getActivity());
                builder.setTitle("휴대폰 본인 인증하기");
                builder.setMessage(Html.fromHtml("<b>안전한 회원가입을 위해 본인인증을 진행합니다. <font color='#f47726'>만 14세 이상</font>만 회원가입이 가능합니다.</b>"));
                // Cancel only logs, and the user stays on the login screen.
                builder.setCancelBtnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CustomLog.e("인증 취소");
                    }
                });

                builder.setSubmitBtnClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sign-up continues in AuthWebViewFragment only after the user confirms
                        // the identity-check dialog.
                        openJoinPage();
                        CustomLog.e("인증 확인 본인인증페이지로 이동");
                    }
                });

                builder.create().show();
            }
        });

        findInfoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the host to DetailActivity, so the host must be one for the recovery
                // screen to open.
                RootActivity activity = (DetailActivity)getActivity();
                Fragment fragment = new UserAuthFragment();
                Bundle bundle = new Bundle();
                bundle.putString("page",TYPE_LOGIN_ID_FINDER);
                fragment.setArguments(bundle);
                activity.showFragmentAddtoBackStack(fragment);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLogin();
            }
        });


    }

    void requestLogin(){
        // Input is trimmed first, so an id of only spaces such as "  " becomes "" and gets the
        // missing-id alert.
        String id = idInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();

        // The id is checked before the password, so with both fields empty only the id alert
        // appears and no request is sent.
        if(id.length() == 0){
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "아이디를 입력해주세요.");
            return;
        }

        if(pwd.length() == 0){
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "비밀번호 를 입력해주세요.");
            return;
        }

        RequestParams params = new RequestParams();
        // Neither the id nor the password is put in the request as typed: each goes through
        // CryptoUtil first.
        params.put("user_id", CryptoUtil.encryptBase64(id, getActivity()));
        params.put("pwd", CryptoUtil.makeSha256Key(pwd));
        params.put("device_id", PhoneInfo.getUniqueID(getActivity()));

        httpConnect.onConnect("/api/user/loginn2",params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject object) {
                try{
                    JSONObject data = object.getJSONObject("data");
                    JSONObject user = new JSONObject();
                    // When "user" is null, user stays an empty object. The getString below then
                    // throws, the catch only logs it, and nothing else happens.
                    if(!data.isNull("user")){
                        user = data.getJSONObject("user");
                    }
                    // Both fields are required, and if either is missing getString throws into the
                    // catch before any preference is written.
                    String user_id = user.getString("user_id");
                    String auth_id = user.getString("auth_id");

                    prefUtil.setPrefDataString("auth_id",auth_id);
                    // Receives the user id together with the activity, before the other user
                    // fields are stored.
                    PlayerUtil.setCARM(getActivity(),user_id);

                    Iterator<String> it = user.keys();
                    // Stored before the user loop, so a user key with the same name would replace
                    // this value.
                    prefUtil.setPrefDataString("device_cnt",data.getString("device_cnt"));
                    while(it.hasNext()){
                        String key = it.next();
                        // Each user field is saved under its own key name, so later screens can
                        // read any of them from PrefUtil.
                        String val = user.getString(key);
                        prefUtil.setPrefDataString(key, val);
                        // A buy_pwd key alone is not enough: it must not be JSON null and its text
                        // must not be "null" before the flag is set.
                        if(key.equalsIgnoreCase("buy_pwd") && !user.isNull("buy_pwd") && !val.equalsIgnoreCase("null")){
                            prefUtil.setPrefDataBool("buypwdsetting", true);
                        }
                    }

                    // A "device" object in the reply finishes the login here, and without it
                    // device_cnt chooses the next screen.
                    if(!data.isNull("device")){
                        JSONObject device = data.getJSONObject("device");
                        it = device.keys();
                        while(it.hasNext()){
                            String key = it.next();
                            String val = device.getString(key);
                            // The device "name" is renamed to device_name so it does not overwrite
                            // the user's "name" saved in the loop above.
                            if(key.equalsIgnoreCase("name")){
                                key = "device_name";
                            }
                            prefUtil.setPrefDataString(key, val);
                        }

                        // The general alarm is on if either flag is "y", ignoring case: update "Y"
                        // and event "n" give setting_alram true, setting_content_alram true and
                        // setting_event_alram false.
                        prefUtil.setPrefDataBool("setting_alram", (device.getString("push_update_yn").equalsIgnoreCase("y")||device.getString("push_event_yn").equalsIgnoreCase("y")));
                        prefUtil.setPrefDataBool("setting_content_alram", device.getString("push_update_yn").equalsIgnoreCase("y"));
                        prefUtil.setPrefDataBool("setting_event_alram", device.getString("push_event_yn").equalsIgnoreCase("y"));
                        prefUtil.setPrefDataBool("autologin",autoLogin);
                        // Home reloads on its return, so its My VOD row shows this user.
                        prefUtil.setPrefDataBool("main_refresh", true);
                        // Finishes the host only after every preference is written, so screens
                        // read on return already hold this user.
                        getActivity().finish();

                    }else if(object.getJSONObject("data").getInt("device_cnt")>=4){
                        // Also requires device_del, user_no and name in the user object, or the
                        // exception is only logged and no screen opens.
                        prefUtil.setPrefDataString("device_del",user.getString("device_del"));
                        RootActivity activity = (DetailActivity)getActivity();
                        Fragment fragment = new DeviceMaxFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("page", "PAGE_TYPE_LOGIN_DEVICE_MANAGER");
                        bundle.putString("user_no",user.getString("user_no"));
                        bundle.putString("name",user.getString("name"));
                        fragment.setArguments(bundle);
                        activity.showFragmentAddtoBackStack(fragment);

                    }else{
                        RootActivity activity = (DetailActivity)getActivity();
                        Fragment fragment = new LoginDeviceAddFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("page", "PAGE_TYPE_LOGIN_DEVICE_MANAGER");
                        bundle.putString("user_no",user.getString("user_no"));
                        bundle.putString("name",user.getString("name"));
                        fragment.setArguments(bundle);
                        activity.showFragmentAddtoBackStack(fragment);

                    }


                }catch(Exception e){
                    // Any missing key or wrong type in the reply ends here and is only logged, so
                    // the user stays on the login screen.
                    CustomLog.e(e);
                }

            }

            @Override
            public void onConnectFail(JSONObject object) {
                // A failed request is only logged and the screen does not change.
                CustomLog.e("onConnectFail");
            }

            @Override
            public void onConnectFinesh() {
                CustomLog.e("onConnectFinesh");
            }
        });
    }

    /**
     * Pushes the sign-up web view onto the back stack, so going back returns to this login screen.
     */
    void openJoinPage(){
        RootActivity activity = (DetailActivity)getActivity();
        Fragment fragment = new AuthWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("page","WEBVIEW_TYPE_JOIN");
        fragment.setArguments(bundle);
        activity.showFragmentAddtoBackStack(fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // httpConnect is created before initViews wires the login button, so requestLogin always
        // finds it set.
        httpConnect = new HttpConnect(getActivity());
        setContentView(loginView);
        setContentShown(true);
        initViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The inflated view is kept for onActivityCreated, and the view returned here comes from
        // ProgressFragment.
        loginView = inflater.inflate(R.layout.fragment_login, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The instanceof check lets this fragment run in other hosts without setting the title,
        // unlike the click handlers, which cast directly.
        if(getActivity() instanceof DetailActivity){
            ((DetailActivity)getActivity()).settingNaviView("로그인");
        }
    }
}

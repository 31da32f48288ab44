/*
 * Runs the account-withdrawal screen. The leave button sends a request through HttpConnect only
 * while the agreement box is checked; tapping the label also toggles that box. On a successful
 * response, all stored preferences are cleared, the player agent is reset, and a dialog is shown
 * whose confirm and cancel paths both return to TbroadActivity and finish the current activity.
 * onCreateView only inflates layoutView. onActivityCreated then creates httpConnect, installs the
 * layout and wires the controls, so neither the buttons nor requestLeave can work before that
 * callback.
 */
package com.mirenia.tbroad.fragment.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.TbroadActivity;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PlayerUtil;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

/**
 * 회원 탈퇴 화면
 *
 */
public class LeaveFragment extends ProgressFragment {

	/**
	 * Inflated in onCreateView and installed with setContentView in onActivityCreated; every
	 * lookup in initViews searches this view.
	 */
	View layoutView;
	Button leaveButton;
	CheckBox agreeCheck;
	TextView agreeLabel;
	/**
	 * Created in onActivityCreated, so requestLeave depends on that callback having run.
	 */
	HttpConnect httpConnect;

	void initViews(){
		//이용약관
		agreeCheck = (CheckBox) layoutView.findViewById(R.id.check_leave_agr);
		agreeLabel = (TextView) layoutView.findViewById(R.id.lbl_leave_agr);
		agreeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flipping the box from its label gives the same result as tapping the box itself.
				agreeCheck.setChecked(!agreeCheck.isChecked());
			}
		});
		
		leaveButton = (Button) layoutView.findViewById(R.id.btn_leave);
		leaveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without agreement, no request is made; an alert is shown and the screen stays as
				// it is.
				if(agreeCheck.isChecked()){
					requestLeave();
				}else{
					AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, "위의 약관에 동의 하셔야 합니다.");
				}
			}
		});
	}

	/**
	 * 회원탈퇴 로직
	 */
	void requestLeave(){
		// No parameters are added here; the request body is left empty.
		RequestParams params = new RequestParams();
		
		httpConnect.onConnect("/api/user/userleave", params, Boolean.TRUE, new OnConnectHttp() {
			
			@Override
			public void onConnectOk(JSONObject obj) {
				// Stored values are removed as soon as the server answers OK, before the dialog
				// appears, so they are gone however the dialog is dismissed.
				PrefUtil prefUtil = new PrefUtil(getActivity());
				prefUtil.removeAllPref();
				PlayerUtil.setAgentInit(getActivity());
				Dialog dialog = AlertUtile.createAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, "회원탈퇴가 완료 되었습니다.",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(getActivity(),TbroadActivity.class);
						// CLEAR_TOP with SINGLE_TOP reuses an existing TbroadActivity and drops
						// the activities above it instead of stacking a new copy; finish() then
						// closes this host.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						getActivity().finish();
					}
				},null);
				// Cancelling, for example with the back key, takes the same route as confirming,
				// so the user cannot stay on this screen after withdrawal.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						Intent intent = new Intent(getActivity(),TbroadActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						getActivity().finish();
					}
				});
				dialog.show();
				
			}
			
			@Override
			public void onConnectFinesh() {
				
			}
			
			@Override
			public void onConnectFail(JSONObject obj) {
				
			}
		});
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		httpConnect = new HttpConnect(getActivity());
		// Order matters: the layout must be the content and httpConnect must exist before
		// initViews attaches listeners that use them.
		setContentView(layoutView);
		setContentShown(true);
		initViews();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragment_leave, null);
		// Only stores the inflated layout; the parent class builds the returned view, and the
		// layout is attached later in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The title is set only when the host is DetailActivity; any other host gets no title from
		// here.
		if(getActivity() instanceof DetailActivity){
			((DetailActivity)getActivity()).settingNaviView("회원탈퇴");
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}

/*
 * Explains to a user who already has four registered devices whether a device may be swapped this
 * month, using the remaining-deletion count kept in preferences under "device_del". setupViews
 * chooses the label text and button role from that count and stores the choice in canDeleteDevice
 * for the click handler. When deletion is allowed, the button opens a limit-password check in
 * DetailActivity with request code 200. A RESULT_OK answer for that request pushes
 * LoginDeviceListFragment with this fragment's arguments. Otherwise the button just backs out.
 */
package com.mirenia.tbroad.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PrefUtil;

public class DeviceMaxFragment extends ProgressFragment{
	
	HttpConnect httpConnect;
	PrefUtil prefUtil;
	TextView helperLabel;
	Button deviceButton;
	View contentView;
	/**
	 * Set only in setupViews and read by the button's click listener, so the listener's behavior
	 * follows the count seen when the views were built.
	 */
	Boolean canDeleteDevice = false;

	void setupViews(){
		helperLabel = (TextView)  contentView.findViewById(R.id.lbl_device_max_helper);
		deviceButton = (Button)  contentView.findViewById(R.id.btn_device_max);
		// The preference holds the remaining deletions as a decimal string; it must already be
		// stored, because a missing or non-numeric value makes parseInt throw before any view text
		// is set.
		int deviceDelCount = Integer.parseInt(prefUtil.getPrefDataString("device_del", null));
		// With a count of 2 the label shows "2회" and the button becomes device management; 0 or
		// any negative count gives the no-change message and a back button.
		if(deviceDelCount > 0){
			helperLabel.setText("이미 4대의 기기가 등록되어 있습니다.\n"
					+ "사용기기를 변경하시겠습니까?\n\n"
					+ "이번 달 기기 삭제 가능 횟수 : " + deviceDelCount + "회");
			deviceButton.setText("기기관리");
			canDeleteDevice = true;
		}else{
			helperLabel.setText("이미 4대의 기기가 등록되어 있습니다.\n" 
			+ "이번 달에는 더 이상 디바이스를 변경하실 수 없습니다.");
			deviceButton.setText("돌아가기");
			canDeleteDevice = false;
		}
		
		deviceButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(canDeleteDevice){
					Intent intent = new Intent(getActivity() , DetailActivity.class);
				    intent.putExtra("page", "PAGE_TYPE_LIMIT_PWD_CHECK");
				    intent.putExtra("user_no" , getArguments().getString("user_no"));
				    intent.putExtra("type","login");
				    // Request code 200 is the value onActivityResult matches; the result comes
				    // back to this fragment because the fragment, not its activity, starts the
				    // request.
				    startActivityForResult(intent, 200);
				}else
				{
					getActivity().onBackPressed();
				}
					
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// contentView must already be inflated by onCreateView, and prefUtil must exist before
		// setupViews reads the deletion count, so these steps keep this order.
		setContentView(contentView);
        setContentShown(true);
        httpConnect = new HttpConnect(getActivity());
        prefUtil = new PrefUtil(getActivity());
        setupViews();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CustomLog.e("onActivityResult => " + requestCode);
		CustomLog.e("onActivityResult => " + resultCode);
		// Only a successful password check for request 200 advances; a cancelled or failed check
		// leaves this screen as it is.
		if(requestCode == 200 && resultCode == Activity.RESULT_OK){
			// Unlike onResume, this casts without an instanceof check, so the host activity must
			// be a DetailActivity.
			RootActivity activity = (DetailActivity) getActivity();
			Fragment fragment = new LoginDeviceListFragment();
			// The fragment's own argument Bundle is changed in place and handed on, so this
			// fragment and the device list share the same Bundle, including the added "page"
			// entry.
			Bundle args = getArguments();
			args.putString("page", "PAGE_TYPE_LOGIN_DEVICE_MANAGER");
			fragment.setArguments(args);
			activity.showFragmentAddtoBackStack(fragment);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent and kept in a field; ProgressFragment's own view is returned,
		// and onActivityCreated later places contentView inside it through setContentView.
		contentView = inflater.inflate(R.layout.fragment_login_max_device,null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getActivity() instanceof DetailActivity){
			DetailActivity detailActivity = (DetailActivity) getActivity();
			detailActivity.settingNaviView("알림");	
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
}

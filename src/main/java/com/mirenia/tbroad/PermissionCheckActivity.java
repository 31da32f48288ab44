/*
 * Checks the runtime permissions the app needs and reports the outcome to its caller through the
 * activity result. onCreate requests every permission not yet granted; if none is missing it
 * returns RESULT_OK at once. Otherwise it shows a full-screen notice dialog and sets the
 * "isFirstPopup" preference to true. onRequestPermissionsResult then either clears that flag and
 * returns RESULT_OK, or shows a toast and an alert whose buttons both return RESULT_CANCELED.
 */
package com.mirenia.tbroad;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.ConvertUtils;
import com.mirenia.utils.PrefUtil;

import java.util.ArrayList;

/** PermissionCheckActivity
 * 앱 구동 시 필요한 권한을 체크하고
 * 허용되지 않은 권한을 요청한다
 * */
public class PermissionCheckActivity extends RootActivity {

	PrefUtil prefUtil;

	/**
	 * Filled in the constructor, before the activity has a context; getPermissions only reads the
	 * SDK level, so it can run that early.
	 */
	private String[] requiredPermissions;
	private final int REQUEST_CODE = 1;
	private Dialog popup;

	public PermissionCheckActivity() {
		requiredPermissions = getPermissions();
	}

	/**
	 * Collects each permission that is not PERMISSION_GRANTED and requests them all in one system
	 * prompt under REQUEST_CODE. It returns true only when nothing is missing, and then no request
	 * is made. On a false return the answer arrives later in onRequestPermissionsResult.
	 */
	private boolean requestMissingPermissions(String[] permissions) {
		ArrayList<String> arrayList = new ArrayList<>();
		for (String permission : permissions) {
			int result = ContextCompat.checkSelfPermission(this, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				arrayList.add(permission);
			}
		}

		if (arrayList.size() < 1) {
			return true;
		} else {
			ActivityCompat.requestPermissions(this, arrayList.toArray(new String[arrayList.size()]), REQUEST_CODE);
			return false;
		}
	}

	private static final String SETTINGS_PACKAGE = "com.android.settings";
	private static final String APP_DETAILS_ACTIVITY = SETTINGS_PACKAGE + ".InstalledAppDetails";

	/*
	 * 바로가기 스키마
	 */
	private static final String SCHEME_PACKAGE = "package";

	/**
	 * 패키지 이름 저장할 상수
	 */
	private static final String EXTRA_APP_PACKAGE_NAME = SETTINGS_PACKAGE + ".ApplicationPkgName";
	private static final String EXTRA_PKG_NAME = "pkg";

	/**
	 * 인스톨된 앱의 정보 화면으로 이동한다.
	 */
	public static void showInstalledAppDetails(Context context, String pName) {

		Intent intent = new Intent();

		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// Builds "package:<name>", e.g. "package:com.mirenia.tbroad", the form the app details
		// settings screen expects.
		Uri uri = Uri.fromParts(SCHEME_PACKAGE, pName, null);
		intent.setData(uri);

		context.startActivity(intent);
	}

	public String[] getPermissions() {
		// From API level 30 (Android 11, R) only READ_PHONE_STATE is requested; below that level
		// WRITE_EXTERNAL_STORAGE is requested as well.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			String[] PERMISSIONS_STORAGE = {
					Manifest.permission.READ_PHONE_STATE
			};
			return PERMISSIONS_STORAGE;
		} else {
			String[] PERMISSIONS_STORAGE = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE
			};
			return PERMISSIONS_STORAGE;
		}
	}

	void showConfirmedDialog() {
		// Builds a full-screen white dialog in code, with an image filling the screen and a 56dp
		// text bar pinned to the bottom. Touching outside and cancel are both disabled, so the
		// back-key listener below closes it and the activity with it.
		RelativeLayout mainView = new RelativeLayout(this);
		mainView.setBackgroundColor(Color.WHITE);

		popup = new Dialog(this, android.R.style.Theme_NoTitleBar);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setCanceledOnTouchOutside(false);
		popup.setCancelable(false);
		popup.setContentView(mainView);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView iv = new ImageView(this);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.page_ok);
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		mainView.addView(iv);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ConvertUtils.dipToInt(
				56f,
				this));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView tv = new TextView(this);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		tv.setText("확인했습니다.");
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0xfff47726);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
		mainView.addView(tv);

		// 백키 이벤트 발생 시 팝업을 닫고 종료
		popup.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});
		popup.show();
	}

	/**
	 * 종료시 사용하는 activity 강제 종료
	 */
	public void killProcess() {
		moveTaskToBack(true);
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefUtil = new PrefUtil(this);
		// A true return means everything is already granted, so the caller gets RESULT_OK without
		// any UI. Otherwise the system prompt is already pending, and "isFirstPopup" stays true
		// until a full grant clears it.
		if (requestMissingPermissions(requiredPermissions)) {
			setResult(RESULT_OK);
			finish();
		} else {
			showConfirmedDialog();
			prefUtil.setPrefDataBool("isFirstPopup", true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {

		if (requestCode == REQUEST_CODE) {
			// Starts false so that an empty grantResults, which the system sends when the prompt
			// is interrupted, counts as not granted. Since failedPermissions then stays empty,
			// this case shows the generic toast.
			boolean allPermissionsGranted = false;
			int permissionIndex = 0;
			ArrayList<String> failedPermissions = new ArrayList<>();
			if (grantResults.length > 0) {
				allPermissionsGranted = true;
				for (int resultCode : grantResults) {
					if (resultCode != PackageManager.PERMISSION_GRANTED) {
						// permissions and grantResults are walked in parallel by permissionIndex.
						// A denial with no rationale to show is listed by name for the user to
						// enable in app settings; a denial that still allows a rationale only
						// clears the all-granted flag.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[permissionIndex])) {
							failedPermissions.add(permissions[permissionIndex]);
						}

						allPermissionsGranted = false;
					}
					permissionIndex++;
				}
			}
			if (allPermissionsGranted) {
				prefUtil.setPrefDataBool("isFirstPopup", false);
				setResult(RESULT_OK);
				finish();
			} else {
				if (failedPermissions.size() > 0) {
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append("앱 정보에서 아래 권한을 허용 해주시기 바랍니다.\n");
					for (String permission : failedPermissions) {
						strBuilder.append("\n");
						strBuilder.append(permission);
					}
					Toast.makeText(this, strBuilder.toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, "권한 사용을 동의 해주시기 바랍니다.", Toast.LENGTH_LONG).show();
				}
				// Every denial ends here, so the caller receives RESULT_CANCELED once the user
				// picks either button in that alert.
				PermHandling();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// popup is set only when showConfirmedDialog ran, so it is null when all permissions were
		// already granted in onCreate.
		if (popup != null) popup.dismiss();
		super.onDestroy();
	}

	public void PermHandling(){
		// Both buttons return RESULT_CANCELED and finish. The first button also opens this app's
		// details screen in system settings, so the caller sees a cancel even if the user then
		// grants the permissions there.
		AlertUtile.showSettingAlertMeg(this, AlertUtile.ALERT_TITLE_DEFAULT,
				"모든 권한에 접근을 허용해야 이용할 수 있습니다.\n‘앱 정보 > 권한’에서 허용여부를 확인해 주세요.",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 설정으로 이동
				showInstalledAppDetails(PermissionCheckActivity.this, "com.mirenia.tbroad");
				setResult(RESULT_CANCELED);
				finish();}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}


}

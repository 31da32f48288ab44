/*
 * Hosts a WebView that runs an identity-verification web flow and turns its result into the next
 * in-app screen. The "page" argument chooses whether the auth URL is loaded at all, and later
 * which branch handles the result. When the WebView reaches a URL containing
 * /api/user/authsuccess, its query parameters are sent to the server through sendAuthSuccess. The
 * JSON reply then opens a join, user-info-check, password or ID-finder fragment, or shows a dialog
 * that finishes the activity. Other links are routed to external apps, with alerts when no app can
 * handle them.
 */
package com.mirenia.tbroad.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.login.IdFinderFragment;
import com.mirenia.tbroad.fragment.login.JoinFragment;
import com.mirenia.tbroad.fragment.login.LimitsPwdFragment;
import com.mirenia.tbroad.fragment.tbroadcheck.TbroadUserInfoCheckFragment;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class AuthWebViewFragment extends ProgressFragment {
	/**
	 * Created in onActivityCreated, so sendAuthSuccess can only be used once that has run.
	 */
	HttpConnect httpConnect;
	public static final String WEBVIEW_TYPE_JOIN = "WEBVIEW_TYPE_JOIN";
	public static final String WEBVIEW_TYPE_USER_CHECK = "WEBVIEW_TYPE_USER_CHECK";
	public WebView webView;
	
	String defaultText = "";
	/**
	 * Read from the arguments in onActivityCreated and again in onResume; sendAuthSuccess branches
	 * on it, so the arguments must contain "page" or the equalsIgnoreCase calls throw.
	 */
	String page = "";
	
	LayoutInflater inflater;
	String extraText = "";
	
	/**
	 * Inflated in onCreateView but only handed to setContentView at the end of onActivityCreated,
	 * after the WebView inside it is configured.
	 */
	View rootView;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		httpConnect = new HttpConnect(getActivity());
		webView = (WebView) rootView.findViewById(R.id.webview);
		// Software layering, scripts, no cache and the wide-viewport settings all apply before any
		// URL is loaded below.
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true); 
		webView.getSettings().setSupportZoom(true); 
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				consoleMessage.message();
				CustomLog.e("consoleMessage.message() =>" + consoleMessage.message());
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				
				CustomLog.e("url = > " + url);
				CustomLog.e("message = > " + message);

				// A non-blank message returns false so the WebView shows its default alert; a
				// blank one is confirmed silently so the page is not left blocked. With a null
				// message the result is confirmed if present, otherwise false is returned.
				if (message != null) {
					if (message.trim().length() > 0)
						return false;
					result.confirm();
					return true;
				} else{
					if (result != null) {
						result.confirm();
						return true;
					} else
						return false;
				}

			}

		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Below API 21 cookies are pushed to storage through CookieSyncManager once each
				// page finishes.
				if (Build.VERSION.SDK_INT < 21) {
					CookieSyncManager.getInstance().sync();
				}
				// The progress view is hidden on page start and the content shown again here, so
				// every navigation shows a spinner until it finishes.
				setContentShown(true);
			}
			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
				 setContentShown(false);

				CustomLog.e("Page Start Url = > " + url);
				// Catches the auth-success URL as soon as loading begins, copying each query
				// parameter by name into RequestParams. For example, ?auth_id=7&x=1 becomes params
				// auth_id=7 and x=1.
				if (url.contains("/api/user/authsuccess")) {
					Uri uri = Uri.parse(url);
					RequestParams params = new RequestParams();
					for (String param : uri.getQueryParameterNames()) {
						params.put(param, uri.getQueryParameter(param));
					}
					sendAuthSuccess(params);
				}
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, description);
			};
			
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				// Not cancelable, so the user must press one of the two buttons before the handler
				// gets a decision.
				builder.setCancelable(false);
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				CustomLog.e("shouldOverrideUrlLoading url = > \n" + url);
				// Same parameter copy as onPageStarted; returning true stops the WebView from
				// loading the auth-success URL itself.
				if (url.contains("/api/user/authsuccess")) {
					Uri uri = Uri.parse(url);
					RequestParams params = new RequestParams();
					for (String param : uri.getQueryParameterNames()) {
						params.put(param, uri.getQueryParameter(param));
					}
					sendAuthSuccess(params);
					return true;
				} 
				
					// intent: URIs are parsed into an Intent, marked BROWSABLE and stripped of
					// component and selector, so only an activity matching the intent's other
					// fields can receive it. A parse failure is caught inside; a missing activity
					// is caught by the outer try. Every path returns true, so the WebView never
					// loads the URI.
					if(url.startsWith("intent")){
					try {
						CustomLog.e("ur l =  > " + url);
						try {
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							startActivity(intent);
						} catch (URISyntaxException e) {
							AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, "해당 앱이 설치되어있지 않습니다.");
							if(CustomLog.isDebug) e.printStackTrace();
						}
						
						return true;
					} catch (ActivityNotFoundException e) {
						if(CustomLog.isDebug) e.printStackTrace();
						AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, "해당 앱이 설치되어있지 않습니다.");
					} 
					return true;

				} else if(!url.startsWith("http")){
					if(url.startsWith("tel:")){
						// Only the scheme prefix is removed, so "tel:0212345678" dials
						// "0212345678" after the user confirms.
						final String phoneNumber = url.replace("tel:", "");
						AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, phoneNumber + "로 전화를 연결합니다", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
								startActivity(intentTel);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						return true;
					}
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					}catch (ActivityNotFoundException e) {
						AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, "해당 앱이 설치되어있지 않습니다.");
					}
					return true;
				}
				// http and https links fall through to the default handling and load inside this
				// WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});


		page = getArguments().getString("page");
		// Only the known authentication pages load the auth URL
		String authUrl;
		// The four page values that need verification get the auth base URL, taken from the
		// "tbroad.auth" system property or else the built-in default, plus HttpConnect.USER_AUTH.
		// Any other page value gets no auth URL.
		if(page.equalsIgnoreCase(WEBVIEW_TYPE_USER_CHECK)||page.equalsIgnoreCase("TYPE_LOGIN_ID_FINDER")||page.equalsIgnoreCase(WEBVIEW_TYPE_JOIN)
				||page.equalsIgnoreCase("PAGE_TYPE_MYPAGE_LIMIT_PWD")){
			authUrl = System.getProperty("tbroad.auth", "https://auth.service.example") + HttpConnect.USER_AUTH;
		}else{
			authUrl = "";
		}
		
		webView.loadUrl(authUrl);
		
		setContentView(rootView);
		setContentShown(true);
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent; the base ProgressFragment view is what is returned and
		// rootView is attached later via setContentView.
		rootView = inflater.inflate(R.layout.fragment_webview, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Restores pan mode when leaving, undoing the resize mode set in onResume.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resize mode keeps form fields in the web page visible above the keyboard while this
		// screen is active.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		page =getArguments().getString("page");
		// The navigation title is only set when hosted by DetailActivity; all four recognised page
		// values use the same title.
		if(getActivity() instanceof DetailActivity){
			if(page.equalsIgnoreCase(WEBVIEW_TYPE_JOIN)||page.equalsIgnoreCase(WEBVIEW_TYPE_USER_CHECK)){
				((DetailActivity)getActivity()).settingNaviView("본인인증");
			}else if(page.equalsIgnoreCase("PAGE_TYPE_MYPAGE_LIMIT_PWD")){
				((DetailActivity)getActivity()).settingNaviView("본인인증");
			}else if(page.equalsIgnoreCase("TYPE_LOGIN_ID_FINDER")){
				((DetailActivity)getActivity()).settingNaviView("본인인증");
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	void sendAuthSuccess(RequestParams params) {
		CustomLog.e("params1= > " + params);
		// The server reply's "data" object drives the next step according to page. A missing
		// required key makes getString throw, which the catch below only prints, leaving the user
		// on the WebView with no message.
		httpConnect.onConnect("/api/user/authsuccess", params, true, new OnConnectHttp() {
			@Override
			public void onConnectOk(JSONObject json) {
				CustomLog.e("json= > " + json);
				try {
					JSONObject data = json.getJSONObject("data");
					String name = data.getString("name");
					String birthdate = data.getString("birthdate");
					if (page.equalsIgnoreCase(WEBVIEW_TYPE_JOIN)) {
						String type = "new";
						// A null or absent "type" counts as "new"; only "already" (any case) means
						// an existing account.
						if (!data.isNull("type")) {
							type = data.getString("type");
						}

						if (type.equalsIgnoreCase("already")) {
							// Already registered: go to the user info check
							DetailActivity activity = (DetailActivity) getActivity();
							TbroadUserInfoCheckFragment fragment = new TbroadUserInfoCheckFragment();
							String created_at = data.getString("created_at");
							String user_id = data.getString("user_id");
							// Reuses this fragment's own argument bundle, so the original "page"
							// and other keys travel on to TbroadUserInfoCheckFragment along with
							// the new values.
							Bundle args = getArguments();
							args.putString("created_at", created_at);
							args.putString("name", name);
							args.putString("user_id", user_id);
							fragment.setArguments(args);
							activity.showFragmentAddtoBackStack(fragment);
						} else {
							String gender = data.getString("gender");
							String auth_id = data.getString("auth_id");
							String di = data.getString("di");
							showJoinFragment(name, birthdate, gender, auth_id, di);
						}

					} else if (page.equalsIgnoreCase(WEBVIEW_TYPE_USER_CHECK)) {
						String authId = data.getString("auth_id");
						String auth_id = getArguments().getString("auth_id");
						// Verification passes only if the server's auth_id matches, ignoring case,
						// the auth_id this fragment was started with; both outcomes finish the
						// activity when the dialog is confirmed.
						if (authId.equalsIgnoreCase(auth_id)) {
							Dialog dialog = AlertUtile.createAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "본인인증이 완료되었습니다.", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							}, null);
							dialog.setCancelable(false);
							dialog.show();
						} else {
							Dialog dialog = AlertUtile.createAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "본인인증 정보가 일치하지 않습니다. 맞는 명의의 휴대전화번호로 다시 인증해주세요.", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							}, null);
							dialog.setCancelable(false);
							dialog.show();
						}

					} else if (page.equalsIgnoreCase("PAGE_TYPE_MYPAGE_LIMIT_PWD")) {
						String type = "new";
						if (!data.isNull("type")) {
							type = data.getString("type");
						}

						if (type.equalsIgnoreCase("already")) {
							DetailActivity activity = (DetailActivity) getActivity();
							LimitsPwdFragment fragment = new LimitsPwdFragment();
							Bundle args = new Bundle();
							if (getArguments() != null) {
								args = getArguments();
							}
							// When the server sends no auth_id, the literal text "null" is stored,
							// not a null value.
							args.putString("auth_id", !data.isNull("auth_id")?data.getString("auth_id"):"null");
							args.putString("page", page);

							fragment.setArguments(args);
							activity.showFragment(fragment);
						} else {
							Dialog dialog = AlertUtile.createAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "가입 정보가 없습니다.", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							}, null);
							dialog.setCancelable(false);
							dialog.show();
						}
					} else if (page.equalsIgnoreCase("TYPE_LOGIN_ID_FINDER")) {

						String type = "new";
						if (!data.isNull("type")) {
							type = data.getString("type");
						}

						if (type.equalsIgnoreCase("already")) {
							// These three fields may be absent; each then becomes a real null in
							// the arguments, unlike the "null" string in the password branch.
							String userId = !data.isNull("user_id")?data.getString("user_id"):null;
							String masterPwd = !data.isNull("master_pwd")?data.getString("master_pwd"):null;
							String authId = !data.isNull("auth_id")?data.getString("auth_id"):null;

							DetailActivity activity = (DetailActivity) getActivity();
							IdFinderFragment fragment = new IdFinderFragment();
							Bundle args = new Bundle();
							args.putString("page", page);
							args.putString("user_id", userId);
							args.putString("name", name);
							args.putString("auth_id", authId);
							args.putString("master_pwd", masterPwd);
							args.putString("birthdate", birthdate);
							fragment.setArguments(args);
							activity.showFragment(fragment);

						} else {
							Dialog dialog = AlertUtile.createAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "가입 정보가 없습니다.", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									getActivity().finish();
								}
							}, null);
							dialog.setCancelable(false);
							dialog.show();
						}
					}
				} catch (Exception e) {
					// Any failure while reading the reply, including a non-DetailActivity host,
					// ends here with only a stack trace.
					e.printStackTrace();
				}
			}
			@Override
			public void onConnectFail(JSONObject json) {
				
			}
			
			@Override
			public void onConnectFinesh() {
				
			}
		});
	}
	
	/**
	 * Builds a fresh bundle for JoinFragment, passing user_gb under the key "gender", and replaces
	 * the current screen through showFragment without adding to the back stack as the "already"
	 * branch does.
	 */
	void showJoinFragment(String name, String birthdate, String user_gb, String auth_id, String di){
		DetailActivity activity = (DetailActivity)getActivity();
		JoinFragment fragment = new JoinFragment();
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("birthdate", birthdate);
		args.putString("gender", user_gb);
		args.putString("auth_id", auth_id);
		args.putString("di", di);
		fragment.setArguments(args);
		activity.showFragment(fragment);
	}
	
}

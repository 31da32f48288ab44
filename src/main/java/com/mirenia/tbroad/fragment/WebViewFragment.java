/*
 * Hosts a WebView that shows one of several app or provider pages, chosen by the "page" string in
 * the fragment arguments. onCreateView inflates the layout and keeps it in rootView;
 * onActivityCreated then finds the WebView, configures it, builds the target URL and hands
 * rootView to the superclass as content. The WebViewClient hides content while a page loads and
 * shows it when loading ends. It keeps http(s) links inside the WebView and sends intent:, tel:
 * and other schemes to outside activities. onResume sets the host DetailActivity's title from the
 * same page type, and goBack lets the host route the back key into WebView history.
 */
package com.mirenia.tbroad.fragment;

import android.app.AlertDialog;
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

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PrefUtil;

import java.net.URISyntaxException;

public class WebViewFragment extends ProgressFragment {

	/**
	 * Assigned in onActivityCreated, so goBack must not be called before then.
	 */
	public WebView webView;
	
	String baseUrl= "";
	
	String pageType="";
	
	LayoutInflater inflater;
	
	String title="";
	
	HttpConnect httpConnect;
	
	View rootView;
	
	/**
	 * Returns true when the back step was taken inside the WebView history, and false when there
	 * is no earlier page, so the caller can handle back itself.
	 */
	public boolean goBack()
	{
		if(webView.canGoBack())
		{
			webView.goBack();
			return true;
		}else
		{
			return false;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
		httpConnect= new HttpConnect(getActivity());
		
		webView= (WebView) rootView.findViewById(R.id.webview);
		
		// Renders this view in software instead of through hardware acceleration.
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		
		// JavaScript is on, nothing is cached so each load goes to the network, and the wide
		// viewport with overview mode fits wide pages to the screen width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setWebChromeClient(new WebChromeClient(){

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true below marks the message as handled, so it reaches only CustomLog
				// and not the WebView's default logging.
				consoleMessage.message();
				
				CustomLog.e("consoleMessage.message() =>"+consoleMessage.message());
			
				return true;
			}
		

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult res) {
				CustomLog.e("url = > "+url);
				
				CustomLog.e("message = > "+message);
				
				// A non-blank message returns false, which lets the WebView show its default alert
				// dialog. A blank or null message is confirmed silently so the page's script
				// continues. Only when both message and result are null is false returned without
				// confirming.
				if(message != null)
				{
					if(message.trim().length() > 0)
					{
						
						return false;
						
					}else
					{
						res.confirm();
						return true;
					}
					
				}else if(res != null)
				{
					res.confirm();
					return true;
				}
				
				return false;
			}
			
			
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// Before Lollipop, cookies set by the page are written to storage only when
				// CookieSyncManager is synced.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					CookieSyncManager.getInstance().sync();
				}
				
				setContentShown(true);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				// Hides the content view at each navigation start; onPageFinished shows it again.
				setContentShown(false);
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT, description);
			}
			
			@Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The dialog cannot be dismissed with back, and either button cancels the handler,
                // so the page with the certificate error does not load.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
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
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				CustomLog.e("shouldOverrideUrlLoading url = > \n"+url);
				
				// Intent URIs are parsed into an Intent and launched outside the WebView.
				// Returning true keeps the WebView itself from loading the URL.
				if(url.startsWith("intent")) {
					try { 
						 CustomLog.e("ur l =  > "+url);

						try {
							// Clearing the component and selector and adding CATEGORY_BROWSABLE
							// means only activities that accept browsable intents can resolve,
							// never a component the URI names directly.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);

							startActivity(intent);
							
						}catch (URISyntaxException e) {
							AlertUtile.showAlertMeg(getActivity(),
									AlertUtile.ALERT_TITLE_DEFAULT,
									"해당 앱이 설치되어있지 않습니다.");
							
							if(CustomLog.isDebug){
								e.printStackTrace();
							}
							
						} 
					} catch (ActivityNotFoundException e) {
						if(CustomLog.isDebug){
							e.printStackTrace();
						}
						
						AlertUtile.showAlertMeg(getActivity(),
								AlertUtile.ALERT_TITLE_DEFAULT,
								"해당 앱이 설치되어있지 않습니다.");
					 }
					return true;					
				}else if (url.startsWith("http"))
				{
					// The "http" prefix also matches https. super returns false, so the WebView
					// loads the link itself.
					return super.shouldOverrideUrlLoading(view, url);						
				}
				else if(url.startsWith("tel:")) {
					// For example "tel:123" gives "123", which the user must confirm before the
					// dialer opens with it.
					final String phoneNumber =  url.replace("tel:", "");

					AlertUtile.showAlertMeg(getActivity(),
							AlertUtile.ALERT_TITLE_DEFAULT,
							phoneNumber + "로 전화를 연결합니다",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_DIAL, // ACTION_CALL needs CALL_PHONE, which the app never has
		                            		Uri.parse("tel:" + phoneNumber));
									startActivity(intent);
									
									
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
								}						
							}
					);
					return true;
				}
				else {
						// Any other scheme goes to whatever app handles ACTION_VIEW for it. If
						// none exists, an alert is shown and true is still returned so the WebView
						// does not try to load it.
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							AlertUtile.showAlertMeg(getActivity(),AlertUtile.ALERT_TITLE_DEFAULT,"해당 앱이 설치되어있지 않습니다.");
						}
						return true;
				}
			}
		});

		
		// The arguments must carry a "page" string; if the key is missing, getString returns null
		// and the equalsIgnoreCase calls below throw.
		pageType = getArguments().getString("page");
		
		// Default URL, used when pageType matches none of the cases below.
		String temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW;
		
		
		// The stored push token goes into the query string of most app-host pages. An empty string
		// is used when none is saved.
		String token = new PrefUtil(getActivity()).getPrefDataString("push_token","");
		
		if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_NOTIC")) //공지사항
		{
			temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW_BOARD + "?table_name=notice&token="+token;
		
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_USE")) //이용안내
		{
			temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW_BOARD + "?table_name=faq&token="+token;
		
		
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_USE_INFO"))
		{
			temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW + "?type=info"+"&token="+token;
			
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_PERSONAL_USE"))//개인정보취급방침
		{
			// The provider host comes from a system property, and the fallback given here is used
			// when it is unset. This page and the one for PAGE_TYPE_SETTING_NOTADULT do not
			// receive the token.
			temUrl = System.getProperty("tbroad.provider.m", "https://m.provider.example") + "/Page.do?menu_id=F02000000";
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_LOGIN_PERSONAL_USE"))// 회원가입시 개인정보 이용안내
		{
			temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW + "?type=join"+"&token="+token;
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_QNA"))
		{
			// For example, token "abc" on model "X1" gives WEB_HOST + APP_WEBVIEW_BOARD +
			// "?table_name=oneqna&token=abc&os=android&model=X1", with the model appended exactly
			// as Build reports it.
			temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW_BOARD + "?table_name=oneqna&token="+token+"&os=android"+"&model="+Build.MODEL;
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_NOTADULT"))
		{
			
			//청소년 보호정책
			temUrl = System.getProperty("tbroad.provider.www", "https://www.provider.example") + "/m/footer/page.do?menu_id=F02000000";
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_TBROAD_INFO"))
		{
			temUrl = HttpConnect.WEB_HOST + HttpConnect.APP_WEBVIEW + "?type=tbroad_info"+"&token="+token;
		}else if(pageType.equalsIgnoreCase("PAGE_TYPE_WEBVIEW"))
		{
			
			// A caller-supplied "url" argument is loaded as is; without one the bare WEB_HOST is
			// used.
			if(getArguments().containsKey("url"))
			{
				temUrl = getArguments().getString("url");
			}else
			{
				temUrl =HttpConnect.WEB_HOST;
			}
		}
		
		CustomLog.e("url = > "+temUrl);
		
		webView.loadUrl(temUrl);
		
		// rootView was inflated in onCreateView and becomes the superclass's content only here,
		// after the WebView inside it is set up and loading.
		setContentView(rootView);
		setContentShown(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated without a parent because the superclass's view is what gets returned; rootView
		// is attached later through setContentView.
		rootView = inflater.inflate(R.layout.fragment_webview, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Puts the window back to pan mode when the fragment leaves the foreground.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// While visible, the window resizes for the soft keyboard so form fields in the page stay
		// above it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pageType = getArguments().getString("page");
		
		// The title is set only when the host is a DetailActivity; an unknown page type leaves the
		// title unchanged.
		if(getActivity() instanceof DetailActivity) {
			if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_NOTIC")) // 공지사항
			{
				
				((DetailActivity) getActivity()).settingNaviView("공지사항");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_TBROAD_INFO")) {
				((DetailActivity) getActivity()).settingNaviView("사업자 상세보기");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_USE_INFO"))
			{
				((DetailActivity) getActivity()).settingNaviView("이용약관");
			} 
			else if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_PERSONAL_USE"))
			{
				((DetailActivity) getActivity()).settingNaviView("개인정보처리방침");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_LOGIN_PERSONAL_USE"))// 회원가입시 개인정보 수집 이용에 대한
			// 안내
			{
				((DetailActivity) getActivity()).settingNaviView("개인정보 수집 및 이용에 대한 안내");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_USE"))
			{
				((DetailActivity) getActivity()).settingNaviView("이용안내");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_QNA"))
			{
				((DetailActivity) getActivity()).settingNaviView("1:1 문의");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_SETTING_NOTADULT"))
			{
				((DetailActivity) getActivity()).settingNaviView("청소년 보호정책");
			} else if (pageType.equalsIgnoreCase("PAGE_TYPE_WEBVIEW"))
			{
				// For generic pages the caller's "title" argument is used, with a fixed label when
				// none is given.
				if(getArguments().containsKey("title"))
				{
					((DetailActivity) getActivity()).settingNaviView(getArguments().getString("title"));
				
				}else
				{
					((DetailActivity) getActivity()).settingNaviView("웹페이지");
				}
			}
		}
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	

}

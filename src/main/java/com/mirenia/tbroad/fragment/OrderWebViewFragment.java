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

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PrefUtil;

import java.net.URISyntaxException;

/**
 * 
 * 결제 웹페이지 Fragment
 * 
 * 
 */
public class OrderWebViewFragment extends ProgressFragment
{
    HttpConnect httpConnect;
    public WebView webView;
    String currentUrl = "";
    /**
     * Payment kind taken from the "page" argument: "card", "mobile" or the third kind checked
     * below. It is read in onActivityCreated and read again in onResume.
     */
    String pageType = "";
    /**
     * Inflated in onCreateView. onActivityCreated looks up the WebView in it, and it is passed to
     * setContentView only when a token exists.
     */
    View layoutView;
    LayoutInflater inflater;
    /**
     * Created lazily, both in the success branch and in its dialog callback, so the two share one
     * instance once it exists.
     */
    PrefUtil prefUtil = null;
    String statusMessage = "";

    /**
     * Returns true when the WebView used up the back action by moving to its previous history
     * entry. Returns false when there is no history, so the caller can handle back itself. webView
     * is assigned only in onActivityCreated, so this needs that method to have run first.
     */
    public boolean goBack()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
            return false;
    }

    /**
     * Web view Setting
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        httpConnect = new HttpConnect(getActivity());
        webView = (WebView) layoutView.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // cache 안씀
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with the wide viewport below, this scales a page that declares a wide layout
        // down to fit the screen on first load.
        webView.getSettings().setLoadWithOverviewMode(true);
        // 줌인,줌아웃 가능
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        // word wrap
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Lets page scripts call window.open without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient()
        {
            // A non-blank message returns false, so the WebView shows its default alert dialog. A
            // blank message is confirmed at once and true is returned, so no empty dialog appears.
            // For example, a message of three spaces trims to length 0 and is dismissed silently.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)
            {
                CustomLog.e("url = > " + url);
                CustomLog.e("message = > " + message);
                if (message != null)
                {
                    if (message.trim().length() > 0)
                    {
                        return false;
                    }
                    else
                    {
                        result.confirm();
                        return true;
                    }
                }
                else
                {
                    // A null message is confirmed when a result object exists. Without one, false
                    // leaves handling to the WebView.
                    if (result != null)
                    {
                        result.confirm();
                        return true;
                    }
                    else
                        return false;
                }
            }

            // Returning true marks every console message as handled, so the default console
            // logging does not run.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Before Lollipop, WebView cookies stay in memory until CookieSyncManager syncs
                // them to storage. From Lollipop on, the cookie manager saves them itself, so the
                // sync is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                {
                    CookieSyncManager.getInstance().sync();
                }
                // Hides the progress state that onPageStarted turned on.
                setContentShown(true);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                CustomLog.e("onPageStarted = > " + url);
                // Each navigation, including every redirect step of a payment flow, shows the
                // progress indicator again until onPageFinished runs.
                setContentShown(false);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the WebView's error description in the fragment's standard alert.
                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, description);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(R.string.notification_error_ssl_cert_invalid);
                // The dialog cannot be cancelled, so the user has to pick one of its two buttons.
                b.setCancelable(false);
                b.setPositiveButton("continue", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.cancel();
                    }
                });
                b.setNegativeButton("cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.cancel();
                    }
                });
                final AlertDialog alert = b.create();
                alert.show();
            }

            // Returns true for every URL it handles itself, which stops the WebView from trying to
            // load it. Only URLs starting with "http" reach the default call at the end.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                CustomLog.e("shouldOverrideUrlLoading = > " + url);
                if (url.startsWith("intent"))
                {
                    try
                    {
                        CustomLog.e("ur l =  > " + url);
                        try
                        {
                            // Parses the intent: URI form, which carries the action, data and
                            // target package, into an Intent.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector and adding BROWSABLE limits the
                            // launch to activities that declare they can be opened from links,
                            // instead of any component the page names.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }
                        catch (URISyntaxException e)
                        {
                            // A malformed intent URI gets the same app-not-installed alert as a
                            // missing app.
                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "해당 앱이 설치되어있지 않습니다.");
                            if (CustomLog.isDebug)
                                e.printStackTrace();
                        }
                    }
                    catch (android.content.ActivityNotFoundException anfe)
                    {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // matches; it is caught here by the outer try.
                        if (CustomLog.isDebug)
                            anfe.printStackTrace();
                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "해당 앱이 설치되어있지 않습니다.");
                        return true;
                    }

                    return true;
                }
                else if (url.startsWith("mobile://"))
                {
                    try
                    {

                        Uri uri = Uri.parse(url);
                        String type = uri.getHost();
                        if (type.equalsIgnoreCase("cancel"))
                        {
                            getActivity().finish();
                        }
                        else if (type.equalsIgnoreCase("fail"))
                        {
                            String failMessage = "결제에 실패하였습니다.";
                            try
                            {
                                if (uri.getQueryParameter("msg") != null)
                                {
                                    failMessage = uri.getQueryParameter("msg");
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            Dialog dialog = AlertUtile.createAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, failMessage, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getActivity().finish();
                                }
                            }, null);
                            // Not cancellable, so the only way out is the button that finishes the
                            // activity.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        else if (type.equalsIgnoreCase("success"))
                        {
                            // main_refresh is stored before the dialog opens, so it is set
                            // whichever button the user later picks.
                            if (prefUtil == null)
                                prefUtil = new PrefUtil(getActivity());
                            prefUtil.setPrefDataBool("main_refresh", true);

                            try
                            {
                                if (uri.getQueryParameter("msg") != null)
                                {
                                    uri.getQueryParameter("msg");
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            // The positive button also sets play_content to true and then
                            // finishes. The negative button only dismisses the dialog and
                            // finishes.
                            AlertUtile.showPlayAlertMeg(getActivity(), "구매완료", "구매가 완료되었습니다.", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    if (prefUtil == null)
                                        prefUtil = new PrefUtil(getActivity());
                                    prefUtil.setPrefDataBool("play_content", true);

                                    getActivity().finish();
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                        }
                        return true;
                    }
                    catch (Exception e)
                    {
                        CustomLog.e(e);
                        return true;
                    }
                }
                else if (!url.startsWith("http"))
                {
                    // tel: links open the dialer only after the user confirms. ACTION_DIAL fills
                    // in the number without placing the call, so no call permission is needed.
                    if (url.startsWith("tel:"))
                    {
                        // Strips the scheme for display and redial, so tel:123 becomes 123.
                        final String phoneNumber = url.replace("tel:", "");
                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, phoneNumber + "로 전화를 연결합니다", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                                startActivity(in);
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        });
                        return true;
                    }

                    try
                    {

                        // Any other non-http scheme is passed to whatever app handles it.
                        // ACTION_VIEW throws ActivityNotFoundException when no app does.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "해당 앱이 설치되어있지 않습니다.");
                    }
                    return true;
                }

                // URLs starting with "http" stay in the WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // 페이지 이동
        String token = new PrefUtil(getActivity()).getPrefDataString("push_token", null);
        // Without a stored push token the payment page is never loaded and the user is told login
        // is needed. Confirming calls onBackPressed to leave; the other button does nothing. In
        // that case setContentView is not called either, so layoutView is never shown.
        if (token != null)
        {
            pageType = getArguments().getString("page");
            // The base URL comes from the system property tbroad.payment, with a built-in
            // fallback. The endpoint path below depends on the page type.
            String url = System.getProperty("tbroad.payment", "https://service.example");
            // Query string shared by all endpoints, so token abc and p_no 7 give
            // ?token=abc&p_no=7.
            String paras = "?token=" + token + "&p_no=" + getArguments().getString("p_no");
            // A page type that matches none of the three leaves url as the bare base, and that
            // base is still loaded with the same query.
            if (pageType.equalsIgnoreCase("card"))
            {
                url = url + "/api/purchase/purchase-easy";
            }
            else if (pageType.equalsIgnoreCase("mobile"))
            {
                url = url + "/api/purchase/purchase-mobile";
            }
            else if (pageType.equalsIgnoreCase("kakao"))
            {
                url = url + "/api/purchase/purchase-kakao";
            }

            CustomLog.e("load URL = > " + url + paras);
            webView.loadUrl(url + paras);
            // The layout goes into the progress container only here, after loadUrl. From then on,
            // onPageStarted and onPageFinished switch between the progress and content states.
            setContentView(layoutView);
            setContentShown(true);
        }
        else
        {
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getActivity().onBackPressed();
                }
            }, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        // Inflated without a parent. super.onCreateView returns the progress container, and
        // layoutView is put into it later by setContentView.
        layoutView = inflater.inflate(R.layout.fragment_webview, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Sets pan mode for the activity window when this fragment is no longer in front, undoing
        // the resize mode set in onResume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Resize mode shrinks the window for the keyboard so the payment page's form fields stay
        // reachable while this fragment is visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pageType = getArguments().getString("page");
        // The title is set only when the host is DetailActivity. A page value that matches none of
        // the three leaves the title unchanged.
        if (getActivity() instanceof DetailActivity)
        {
            if (pageType.equalsIgnoreCase("card"))
            {
                ((DetailActivity) getActivity()).settingNaviView("카드결제");
            }
            else if (pageType.equalsIgnoreCase("mobile"))
            {
                ((DetailActivity) getActivity()).settingNaviView("휴대폰결제");
            }
            else if (pageType.equalsIgnoreCase("kakao"))
            {
                ((DetailActivity) getActivity()).settingNaviView("카카오페이결제");
            }
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}

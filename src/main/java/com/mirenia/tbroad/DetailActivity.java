/*
 * Hosts one content page chosen by the page-type string in its launching intent. onCreate copies
 * the intent's page type and its whole extras bundle into fields through onNewIntent.
 * showPageFragment then maps the type to a fragment class, gives that fragment the same extras as
 * its arguments and shows it with RootActivity's showFragment. Several page types share one
 * fragment class, and since the extras still hold EXTRA_PAGE, those fragments receive the exact
 * page type in their arguments. Web pages are shown under the tag "webview", which onBackPressed
 * looks up so that the back key walks the web view's history first.
 */
package com.mirenia.tbroad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.mirenia.tbroad.fragment.AuthWebViewFragment;
import com.mirenia.tbroad.fragment.OrderWebViewFragment;
import com.mirenia.tbroad.fragment.UserProfileFragment;
import com.mirenia.tbroad.fragment.WebViewFragment;
import com.mirenia.tbroad.fragment.category.CategoryDetailFragment;
import com.mirenia.tbroad.fragment.category.ChannelDetailFragment;
import com.mirenia.tbroad.fragment.login.LimitsPwdFragment;
import com.mirenia.tbroad.fragment.login.LoginFragment;
import com.mirenia.tbroad.fragment.mypage.LoginPwdChangeFragment;
import com.mirenia.tbroad.fragment.mypage.MyPageLimitsPwdFragment;
import com.mirenia.tbroad.fragment.payment.PaymentFragment;
import com.mirenia.tbroad.fragment.payment.PaymentMonthFragment;
import com.mirenia.tbroad.fragment.tbroadcheck.TbroadCheckFragment;
import com.mirenia.tbroad.fragment.tbroadcheck.TbroadUserFailFragment;
import com.mirenia.tbroad.view.NaviView;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.CustomLog;

/** DetailActivity 는 페이지 구분을 하는 액티비티
 * 실제 컨텐츠를 보여주는 형태에 사용 되어진다
 * 동일한 액티비티(뷰)를 재 사용하는 형태를 형태를 구성한다
 * 
 * 
 * */
public class DetailActivity extends RootActivity {

	/**
	 * Intent extra key for the page type. The same key stays in the bundle handed to each
	 * fragment, and showPageFragment overwrites it for the find-limit-password case and the
	 * payment fallback.
	 */
	public static final String EXTRA_PAGE = "page";

	/**
	 * These keys are not read in this class; whatever a caller stores under them reaches the
	 * fragment as part of the arguments bundle.
	 */
	public static final String EXTRA_CH_NAME = "chName";
	public static final String EXTRA_CHANNEL_ID = "ChannelID";

	public static final String EXTRA_POSTER_IMAGE_URL = "PosterImageURL";
	public static final String EXTRA_POSTER_MOV_URL = "PosterMovURL";
	public static final String EXTRA_PROGRAM_DATE = "ProgramDate";
	public static final String EXTRA_PROGRAM_START = "ProgramStart";
	public static final String EXTRA_PROGRAM_END = "ProgramEnd";

	/**
	 * Page-type values are compared case-insensitively in showPageFragment, and a value that
	 * matches none of its branches adds no fragment to the screen.
	 */
	public static final String PAGE_TYPE_CATEGORY_DETAIL = "PAGE_TYPE_CATEGORY_DETAIL";
	public static final String PAGE_TYPE_CHANNEL_DETAIL = "PAGE_TYPE_CHANNEL_DETAIL";
	public static final String PAGE_TYPE_LOGIN = "PAGE_TYPE_LOGIN";// 로그인
	public static final String PAGE_TYPE_LOGIN_DEVICE_MANAGER = "PAGE_TYPE_LOGIN_DEVICE_MANAGER";// 로그인
	public static final String PAGE_TYPE_LOGIN_PERSONAL_USE = "PAGE_TYPE_LOGIN_PERSONAL_USE";
	public static final String PAGE_TYPE_FIND_LIMIT_PWD = "PAGE_TYPE_FIND_LIMIT_PWD";// 비밀번호 찾기
	public static final String PAGE_TYPE_USER_PROFILE = "PAGE_TYPE_USER_PROFILE";// 프로파일

	public static final String PAGE_TYPE_TBROAD_CHECK = "PAGE_TYPE_TBROAD_CHECK";// 회원체크 페이지
	public static final String PAGE_TYPE_USER_PWD = "PAGE_TYPE_USER_PWD";// 비밀번호 재설정
	public static final String PAGE_TYPE_OTP_FAIL = "PAGE_TYPE_OTP_FAIL";// OTP실패
	public static final String PAGE_TYPE_BUY_PWD_CHECK = "PAGE_TYPE_BUY_PWD_CHECK";// 구매 비밀번호 체크
	public static final String PAGE_TYPE_LIMIT_PWD_CHECK = "PAGE_TYPE_LIMIT_PWD_CHECK";// 잠금 비밀번호 체크

	/**
	 * The device-manager, user-password, limit-password and buy-password values, the two
	 * password-check values and the member-leave value all open MyPageLimitsPwdFragment, which
	 * receives the exact value through EXTRA_PAGE in its arguments.
	 */
	public static final String PAGE_TYPE_MYPAGE_DEVICE_MANAGER = "PAGE_TYPE_MYPAGE_DEVICE_MANAGER";// 시청디바이스 관리
	public static final String PAGE_TYPE_MYPAGE_USER_PWD = "PAGE_TYPE_MYPAGE_USER_PWD";// 계정비밀번호 재설정
	public static final String PAGE_TYPE_MYPAGE_LIMIT_PWD = "PAGE_TYPE_MYPAGE_LIMIT_PWD";// 잠금비밀번호 관리
	public static final String PAGE_TYPE_MYPAGE_BUY_PWD = "PAGE_TYPE_MYPAGE_BUY_PWD";// 구매비밀번호 관리
	/**
	 * The setting pages, PAGE_TYPE_LOGIN_PERSONAL_USE and PAGE_TYPE_WEBVIEW all open
	 * WebViewFragment under the "webview" tag; PAGE_TYPE_SETTING_MEMBER_LEAVE does not.
	 */
	public static final String PAGE_TYPE_SETTING_NOTADULT = "PAGE_TYPE_SETTING_NOTADULT";
	public static final String PAGE_TYPE_SETTING_NOTIC = "PAGE_TYPE_SETTING_NOTIC";
	public static final String PAGE_TYPE_SETTING_QNA = "PAGE_TYPE_SETTING_QNA";
	public static final String PAGE_TYPE_SETTING_USE = "PAGE_TYPE_SETTING_USE";
	public static final String PAGE_TYPE_SETTING_USE_INFO = "PAGE_TYPE_SETTING_USE_INFO";
	public static final String PAGE_TYPE_SETTING_PERSONAL_USE = "PAGE_TYPE_SETTING_PERSONAL_USE";
	public static final String PAGE_TYPE_SETTING_TBROAD_INFO = "PAGE_TYPE_SETTING_TBROAD_INFO";
	public static final String PAGE_TYPE_SETTING_MEMBER_LEAVE = "PAGE_TYPE_SETTING_MEMBER_LEAVE";
	public static final String PAGE_TYPE_WEBVIEW = "PAGE_TYPE_WEBVIEW";

	/**
	 * PAGE_TYPE_PAYMENT chooses between two fragments based on what the arguments contain, while
	 * PAGE_TYPE_MONTH_PAYMENT always opens PaymentMonthFragment.
	 */
	public static final String PAGE_TYPE_PAYMENT = "PAGE_TYPE_PAYMENT";
	public static final String PAGE_TYPE_MONTH_PAYMENT = "PAGE_TYPE_MONTH_PAYMENT";//정액권 결제

	RelativeLayout mainContentLayout;
	/**
	 * Both fields are filled by onNewIntent from the launching intent. pageType starts as an empty
	 * string and is replaced by the EXTRA_PAGE extra, and arguments is the intent's extras bundle
	 * that every fragment receives.
	 */
	String pageType = "";
	String pendingTag = "";
	Bundle arguments;

	/** 각 페이지를 보여주는 부분 */
	void showPageFragment() {
		// Reads pageType and arguments, so it must run after onNewIntent has set them. Each branch
		// builds a new fragment, attaches the extras as its arguments and passes it to
		// showFragment.
		mainContentLayout = (RelativeLayout) findViewById(R.id.main_content);

		CustomLog.d("DetailActivity init(0) pageType:" + pageType);
		if (pageType.equalsIgnoreCase(PAGE_TYPE_CATEGORY_DETAIL)) {// category 상세 정보
			CategoryDetailFragment detail = new CategoryDetailFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_CHANNEL_DETAIL)) {
			ChannelDetailFragment detail = new ChannelDetailFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		}else if (pageType.equalsIgnoreCase(PAGE_TYPE_LOGIN)) {
			LoginFragment detail = new LoginFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase("WEBVIEW_TYPE_USER_CHECK")) {
			AuthWebViewFragment fragment = new AuthWebViewFragment();
			fragment.setArguments(arguments);
			showFragment(fragment);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_TBROAD_CHECK)) {
			TbroadCheckFragment detail = new TbroadCheckFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_MYPAGE_LIMIT_PWD)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_MYPAGE_BUY_PWD)) {
			MyPageLimitsPwdFragment detail = new MyPageLimitsPwdFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_USER_PWD)) {
			LoginPwdChangeFragment detail = new LoginPwdChangeFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_OTP_FAIL)) {
			TbroadUserFailFragment detail = new TbroadUserFailFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_MYPAGE_DEVICE_MANAGER)) {
			MyPageLimitsPwdFragment detail = new MyPageLimitsPwdFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_LIMIT_PWD_CHECK)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_BUY_PWD_CHECK)) {
			MyPageLimitsPwdFragment detail = new MyPageLimitsPwdFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_MYPAGE_USER_PWD)) {
			MyPageLimitsPwdFragment detail = new MyPageLimitsPwdFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_NOTIC)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_PERSONAL_USE)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_LOGIN_PERSONAL_USE)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_QNA)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_USE)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_TBROAD_INFO)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_NOTADULT)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_USE_INFO)
				|| pageType.equalsIgnoreCase(PAGE_TYPE_WEBVIEW)) {
			// onBackPressed searches for the "webview" tag; a fragment shown without it gets only
			// the default back handling.
			WebViewFragment detail = new WebViewFragment();
			detail.setArguments(arguments);
			showFragment(detail, "webview");
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_SETTING_MEMBER_LEAVE)) {
			MyPageLimitsPwdFragment detail = new MyPageLimitsPwdFragment();
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_FIND_LIMIT_PWD)) {
			// Rewrites EXTRA_PAGE in the arguments to PAGE_TYPE_MYPAGE_LIMIT_PWD, so
			// LimitsPwdFragment sees the my-page limit-password type and not
			// PAGE_TYPE_FIND_LIMIT_PWD.
			LimitsPwdFragment detail = new LimitsPwdFragment();
			arguments.putString(EXTRA_PAGE, PAGE_TYPE_MYPAGE_LIMIT_PWD);
			detail.setArguments(arguments);
			showFragment(detail);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_PAYMENT)) {
			// A bundle with a "maximum_viewing_length" key opens PaymentFragment; containsKey is
			// true even when the stored value is null. Without the key the request is treated as
			// monthly: PAGE_TYPE_PAYMENT with no such key reaches PaymentMonthFragment with
			// EXTRA_PAGE rewritten to PAGE_TYPE_MONTH_PAYMENT.
			if(arguments.containsKey("maximum_viewing_length")){
				PaymentFragment fragment = new PaymentFragment();
				fragment.setArguments(arguments);
				showFragment(fragment);
			}else{
				PaymentMonthFragment fragment = new PaymentMonthFragment();
				arguments.putString(EXTRA_PAGE, PAGE_TYPE_MONTH_PAYMENT);
				fragment.setArguments(arguments);
				showFragment(fragment);
			}
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_MONTH_PAYMENT)) {
			PaymentMonthFragment fragment = new PaymentMonthFragment();
			fragment.setArguments(arguments);
			showFragment(fragment);
		} else if (pageType.equalsIgnoreCase(PAGE_TYPE_USER_PROFILE)) {
			UserProfileFragment fragment = new UserProfileFragment();
			fragment.setArguments(arguments);
			showFragment(fragment);
		}
	}

	/**
	 * Only the fragment tagged "webview" is checked. A WebViewFragment under that tag consumes
	 * back presses while it has history, an OrderWebViewFragment under it closes the activity at
	 * once, and anything else falls through to the default.
	 */
	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentByTag("webview");
		if(f instanceof WebViewFragment){
			// goBack() steps back in the web view's history; only when there is none does the
			// default back handling close the page.
			boolean can = ((WebViewFragment) f).goBack();
			if(!can){
				super.onBackPressed();
			}
		}else if(f instanceof OrderWebViewFragment) {
			finish();
		} else{
			super.onBackPressed();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sub); // main을 해당 레이아웃으로 셋팅
		// onNewIntent is called by hand to load pageType and arguments from the launching intent
		// before showPageFragment reads them. In the reverse order, the empty initial pageType
		// would match no page.
		onNewIntent(getIntent());
		showPageFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only these two fields are replaced. A later intent changes what the next
		// showPageFragment call would display, not the page already shown.
		pageType = intent.getStringExtra(EXTRA_PAGE);
		arguments = intent.getExtras();
	}

	public void settingNaviView(String title) {
		// Builds the navigation bar with the given title. Its left button runs onBackPressed, so
		// it follows the same web-history and order-page rules as the hardware back key, and the
		// right button is hidden but still takes up its space.
		NaviView naviView = new NaviView(this);
		naviView.createMainNavi(this);
		naviView.setTitle(title);
		naviView.setLeftBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomLog.e("onbackPressed");
				onBackPressed();
			}
		}, R.drawable.btn_navi_back);
		naviView.setRightBtnVisible(View.INVISIBLE);
	}

}

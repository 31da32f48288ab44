/*
 * Shows a login guide screen with two exits, both through DetailActivity. The login button opens
 * the login page and closes this screen. The info link opens a web page on top of it and keeps
 * this screen in place to return to.
 */
package com.mirenia.tbroad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.HttpConnect;

/*
 * LoginGuideActivity 는 로그인 안내 화면을 보여주는 액티비티
 * 로그인 페이지와 사업자 정보 페이지로 이동한다
 * */
public class LoginGuideActivity extends RootActivity {

	Button loginButton;
	TextView infoLinkView;
	Bundle savedArgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_guide);

		loginButton = (Button) findViewById(R.id.btn_guide_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginGuideActivity.this, DetailActivity.class);
				intent.putExtra(DetailActivity.EXTRA_PAGE, DetailActivity.PAGE_TYPE_LOGIN);
				startActivity(intent);
				// Finishing right after starting the login page removes this guide from the back
				// stack, so backing out of login does not return here.
				finish();
			}
		});

		infoLinkView = (TextView) findViewById(R.id.tv_info_link);
		infoLinkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginGuideActivity.this, DetailActivity.class);
				// DetailActivity passes all of these extras on as the fragment's arguments, so
				// "type", "title" and "url" reach WebViewFragment. No finish() follows, so the
				// back key comes back to this guide.
				intent.putExtra(DetailActivity.EXTRA_PAGE, DetailActivity.PAGE_TYPE_WEBVIEW);
				intent.putExtra("type", "url");
				intent.putExtra("title", "[사업자 정보확인]");
				intent.putExtra("url",
						HttpConnect.FTC_HOST + "/bizCommPop.do?wrkr_no=1234567890");
				startActivity(intent);
			}
		});
	}
}

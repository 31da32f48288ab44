/*
 * Shows the KakaoPay terms and, once the user has agreed, opens the order web page in KakaoPay
 * mode. Setup runs in onActivityCreated on the layout inflated in onCreateView, with the content
 * shown immediately. The tappable label toggles the agreement box, and the pay button refuses to
 * continue while it is unchecked. The web page receives a copy of this fragment's arguments with
 * "page" set to "kakao".
 */
package com.mirenia.tbroad.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.OrderWebViewFragment;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PrefUtil;

public class PaymentTypeKaKaoPayFragment extends ProgressFragment {

    Button payButton;
    CheckBox agreeCheck;

    PrefUtil prefUtil;
    HttpConnect httpConnect;
    View layoutView;

    void setupViews() {
        httpConnect = new HttpConnect(getActivity());

        agreeCheck = layoutView.findViewById(R.id.check_payment_agr);
        layoutView.findViewById(R.id.lbl_payment_agr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the label text toggle the checkbox, so tapping either one changes the
                // agreement.
                agreeCheck.setChecked(!agreeCheck.isChecked());
            }
        });

        payButton = layoutView.findViewById(R.id.btn_payment);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement is checked on each tap; without it an alert is shown and no page
                // opens.
                if(!agreeCheck.isChecked()) {
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "카카오페이결제 주의사항에 동의하셔야 합니다.");
                    return;
                }

                // The setting is read, but the order page opens either way
                prefUtil.getPrefDataBool("buypwdsetting", false);
                openOrderWebView();
            }
        });
    }

    void openOrderWebView() {
        // The cast assumes the host is DetailActivity, which showFragment requires.
        DetailActivity rootActivity = (DetailActivity)getActivity();
        OrderWebViewFragment webViewFragment = new OrderWebViewFragment();
        Bundle args = new Bundle();
        // Copying into a new Bundle keeps this fragment's own arguments unchanged when "page" is
        // overwritten below.
        args.putAll(getArguments());
        args.putString("page", "kakao");
        webViewFragment.setArguments(args);
        rootActivity.showFragment(webViewFragment, "webview");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(layoutView);
        setContentShown(true);

        setupViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here because the pay button's click handler reads from it.
        prefUtil = new PrefUtil(getActivity());

        layoutView = inflater.inflate(R.layout.fragment_payment_kakao, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof DetailActivity) {
            ((DetailActivity)getActivity()).settingNaviView("카카오페이결제");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Runs the card payment: after the user ticks the agreement box, it opens an OrderWebViewFragment
 * in the host activity. That fragment gets a copy of this fragment's arguments with "page" set to
 * "card". There is no password check and no HTTP request in this file.
 */
package com.mirenia.tbroad.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.fragment.OrderWebViewFragment;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.PrefUtil;

public class PaymentTypeCardFragment extends ProgressFragment {

    View rootView;
    CheckBox agreeCheck;
    Button payButton;
    HttpConnect httpConnect;
    PrefUtil prefUtil;

    void setupViews() {
        httpConnect = new HttpConnect(getActivity());

        agreeCheck = rootView.findViewById(R.id.check_payment_agr);

        View lblAgrIndx = rootView.findViewById(R.id.lbl_payment_agr);

        lblAgrIndx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the label toggles the checkbox, so the label and the box share one
                // agreement state.
                agreeCheck.setChecked(!agreeCheck.isChecked());

            }
        });

        payButton = rootView.findViewById(R.id.btn_payment);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without agreement the method shows an alert and returns, and the web view is not
                // opened.
                if (!agreeCheck.isChecked()) {
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "카드결제 주의사항에 동의하셔야 합니다.");
                    return;
                }

                openCardWebView();
            }
        });
    }

    void openCardWebView() {
        Fragment fmt = new OrderWebViewFragment();
        // The cast requires the host to be a DetailActivity, and a different host throws
        // ClassCastException.
        RootActivity activity = (DetailActivity) getActivity();
        Bundle bundle = new Bundle();
        // Copying into a new Bundle adds the "page" key without changing this fragment's own
        // arguments.
        bundle.putAll(getArguments());
        bundle.putString("page", "card");
        fmt.setArguments(bundle);
        // The web view is shown under the tag "webview" rather than in a container id.
        activity.showFragment(fmt, "webview");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(rootView);
        setContentShown(true);
        setupViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefUtil = new PrefUtil(getActivity());
        rootView = inflater.inflate(R.layout.fragment_payment_card, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).settingNaviView("카드결제");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Runs the bill-charge purchase: the user must tick the agreement box, and may have to pass a
 * purchase-password check, before a purchase request is posted. The password check goes through a
 * DetailActivity started for a result with request code 200. onActivityResult calls
 * requestPurchase only when that request returns RESULT_OK. On success, a dialog offers two paths,
 * and both finish the host activity.
 */
package com.mirenia.tbroad.fragment.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

public class PaymentTypeBasicFragment extends ProgressFragment {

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

                // Without agreement the method shows an alert and returns, so no request is sent.
                if (!agreeCheck.isChecked()) {
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "일반결제 주의사항에 동의하셔야 합니다.");
                    return;
                }
                // 결제요청
                if (prefUtil.getPrefDataBool("buypwdsetting", false)) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("page", "PAGE_TYPE_BUY_PWD_CHECK");
                    intent.putExtra("type", "payment");
                    // Code 200 must match the check in onActivityResult; the purchase then runs
                    // only after the password screen returns RESULT_OK.
                    startActivityForResult(intent, 200);
                } else {
                    requestPurchase();
                }
            }
        });


    }


    void requestPurchase() {
        RequestParams params = new RequestParams();
        // The amount comes from the "price" argument, not the "total_price" shown on the summary
        // screens.
        params.put("p_no", getArguments().getString("p_no"));
        params.put("amount", getArguments().getString("price"));

        httpConnect.onConnect("/api/purchase/purchase-after", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject response) {

                // The first listener records "play_content" as true before finishing the activity;
                // the second only dismisses and finishes.
                AlertUtile.showPlayAlertMeg(getActivity(), "구매완료", "구매가 완료되었습니다.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // prefUtil is recreated if missing so the flag can still be stored when
                        // the dialog is clicked.
                        if (prefUtil == null) {
                            prefUtil = new PrefUtil(getActivity());
                        }

                        prefUtil.setPrefDataBool("play_content", true);

                        getActivity().finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });

            }

            // A failed purchase gets no extra handling here; the user stays on this screen.
            @Override
            public void onConnectFail(JSONObject response) {

            }

            @Override
            public void onConnectFinesh() {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(rootView);
        setContentShown(true);
        setupViews();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CustomLog.e("onActivityResult => " + requestCode);
        CustomLog.e("onActivityResult => " + resultCode);

        // Any other request code, or a cancelled or failed result, is ignored.
        if (requestCode != 200 || resultCode != Activity.RESULT_OK) {

            return;

        }

        requestPurchase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefUtil is built before setupViews runs, which the pay button's password check relies
        // on.
        prefUtil = new PrefUtil(getActivity());
        rootView = inflater.inflate(R.layout.fragment_payment_basic, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The navigation title is set only when the host is a DetailActivity.
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).settingNaviView("TV청구서");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

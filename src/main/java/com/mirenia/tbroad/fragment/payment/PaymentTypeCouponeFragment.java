/*
 * Pays with the user's held cash. It follows the same agreement and optional purchase-password
 * steps as the bill-charge screen, with request code 200 and a purchase only on RESULT_OK. It then
 * posts to the coupon purchase endpoint. On success it shows a non-cancelable dialog whose confirm
 * action records "main_refresh" and finishes the host activity.
 */
package com.mirenia.tbroad.fragment.payment;

import android.app.Activity;
import android.app.Dialog;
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

public class PaymentTypeCouponeFragment extends ProgressFragment {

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

                // Without agreement the method shows an alert and returns before any password
                // check or request.
                if (!agreeCheck.isChecked()) {
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "보유 캐시 사용 주의사항에 동의하셔야 합니다.");
                    return;
                }
                // 결제요청
                if (prefUtil.getPrefDataBool("buypwdsetting", false)) {
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("page", "PAGE_TYPE_BUY_PWD_CHECK");
                    intent.putExtra("type", "payment");
                    // Code 200 must match onActivityResult, which starts the purchase only on
                    // RESULT_OK.
                    startActivityForResult(intent, 200);
                } else {
                    requestCouponPurchase();
                }

            }
        });


    }

    void requestCouponPurchase() {
        RequestParams params = new RequestParams();
        // Sends the same "p_no" and "price" arguments as the bill-charge purchase, to a different
        // endpoint.
        params.put("p_no", getArguments().getString("p_no"));
        params.put("amount", getArguments().getString("price"));

        httpConnect.onConnect("/api/purchase/purchase-coupon", params, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject response) {

                // Only a confirm listener is given (the second listener is null); with the dialog
                // made non-cancelable below, the user leaves this dialog by confirming.
                Dialog dialog = AlertUtile.createAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "구매가 완료되었습니다",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                if (prefUtil == null) {
                                    prefUtil = new PrefUtil(getActivity());
                                }

                                // This screen sets "main_refresh", where the bill-charge screen
                                // sets "play_content".
                                prefUtil.setPrefDataBool("main_refresh", true);

                                getActivity().finish();


                            }
                        }, null);

                // Back presses and outside touches cannot dismiss the dialog, so the confirm path,
                // which saves the flag and finishes, is the user's way out.
                dialog.setCancelable(false);
                dialog.show();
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

        requestCouponPurchase();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefUtil is built here before setupViews, which the pay button's password check relies
        // on.
        prefUtil = new PrefUtil(getActivity());
        rootView = inflater.inflate(R.layout.fragment_payment_coupone, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).settingNaviView("보유 캐시 사용");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Lets the user pick a payment method for a purchase and opens the matching payment screen in the
 * activity's payment container, adding it to the back stack. onCreateView inflates the layout,
 * onActivityCreated hands it to ProgressFragment with the content hidden, reads the arguments and
 * wires the buttons, and onResume fetches the cash balance on the payment page. The fetched
 * balance and the parsed price decide whether the cash screen opens directly or only after a
 * mixed-billing prompt. Each target screen receives this fragment's argument bundle unchanged.
 */
package com.mirenia.tbroad.fragment.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PrefUtil;

import org.json.JSONObject;

public class PaymentTypeFragment extends ProgressFragment {

    Button basicButton, couponButton;
    Bundle args;

    View layoutView;
    /**
     * Cash balance reported by the server; it stays 0 until checkCoupon succeeds, so a tap before
     * the reply compares the price against 0.
     */
    int couponCount = 0;
    /**
     * Set in onActivityCreated from the "price" argument.
     */
    int price = 0;

    void setupButtons() {
        couponButton = layoutView.findViewById(R.id.btn_payment_coupon);
        basicButton = layoutView.findViewById(R.id.btn_payment_basic);

        PrefUtil prefUtil = new PrefUtil(getActivity());
        String authorize = prefUtil.getPrefDataString("otp_authorized", null);
        // Only a stored value equal to "y", ignoring case, counts as authorized; a missing
        // preference falls back to null and yields false, hiding both buttons below.
        Boolean isAuthroize = ((authorize != null) ? authorize.equalsIgnoreCase("y") : false);

        if(isAuthroize) {
            basicButton.setVisibility(View.VISIBLE);
            couponButton.setVisibility(View.VISIBLE);
        } else {
            basicButton.setVisibility(View.GONE);
            couponButton.setVisibility(View.GONE);
        }

        // Off the payment page checkCoupon never runs, so the content is revealed here instead of
        // by its finish callback, and the cash option is hidden even for authorized users.
        if(!args.getString("page").equalsIgnoreCase("PAGE_TYPE_PAYMENT")) {
            setContentShown(true);
            couponButton.setVisibility(View.GONE);
        }

        couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: price 5000 and balance 6000 opens the cash screen at once; with a
                // balance of 3000 the shortfall prompt appears first.
                if(couponCount >= price) {
                    Fragment fragment = new PaymentTypeCouponeFragment();
                    fragment.setArguments(args);
                    ((DetailActivity)getActivity()).showFragmentAddtoBackStack(fragment, R.id.view_payment_fragment);
                } else {
                    // The message says the balance is short and that mixed billing charges the
                    // rest to the TV bill; confirming still opens the cash screen, cancelling only
                    // closes the dialog.
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "보유 캐시가 부족합니다.\n혼합 청구(캐시+TV청구서)를 하시면\n부족한 보유 캐시는 TV청구서로 청구됩니다.",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Fragment fragment = new PaymentTypeCouponeFragment();
                                    fragment.setArguments(args);
                                    ((DetailActivity)getActivity()).showFragmentAddtoBackStack(fragment, R.id.view_payment_fragment);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                }
            }
        });

        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authorization is read again at click time rather than reusing the value from
                // setup.
                PrefUtil prefUtil = new PrefUtil(getActivity());
                String authorize = prefUtil.getPrefDataString("otp_authorized", null);
                Boolean isAuthroize = ((authorize != null) ? authorize.equalsIgnoreCase("y") : false);

                if(!isAuthroize) {
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "온라인 전용회원은 일반결제가 불가능합니다.");
                    return;
                }
                
                Fragment fragment = new PaymentTypeBasicFragment();
                fragment.setArguments(args);
                ((DetailActivity)getActivity()).showFragmentAddtoBackStack(fragment, R.id.view_payment_fragment);
            }
        });

        // 카드/휴대폰/카카오페이: 각 결제 화면에서 결제 웹페이지(OrderWebViewFragment)로 이동
        View.OnClickListener webPayListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any id other than card or mobile falls through to the KakaoPay screen, so the
                // listener must only be attached to these three buttons.
                Fragment fragment = view.getId() == R.id.btn_payment_card ? new PaymentTypeCardFragment()
                        : view.getId() == R.id.btn_payment_mobile ? new PaymentTypeMobileFragment() : new PaymentTypeKaKaoPayFragment();
                fragment.setArguments(args);
                ((DetailActivity)getActivity()).showFragmentAddtoBackStack(fragment, R.id.view_payment_fragment);
            }
        };
        layoutView.findViewById(R.id.btn_payment_card).setOnClickListener(webPayListener);
        layoutView.findViewById(R.id.btn_payment_mobile).setOnClickListener(webPayListener);
        layoutView.findViewById(R.id.btn_payment_kakao).setOnClickListener(webPayListener);
    }

    void checkCoupon() {
        HttpConnect httpConnect = new HttpConnect(getActivity());
        RequestParams params = new RequestParams();
        // The request sends no parameters; the balance comes back as the "data" field.
        httpConnect.onConnect("/api/mypage/coupon-chk", params, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject jsonObject) {
                try {
                    // The label is set before the number is parsed, and a parse failure is only
                    // logged, leaving couponCount at its previous value.
                    couponButton.setText("보유 캐시 사용 " + FormatUtil.putComma(jsonObject.getString("data")));
                    couponCount = jsonObject.getInt("data");
                } catch (Exception e) {
                    CustomLog.e(e);
                }
            }

            @Override
            public void onConnectFail(JSONObject jsonObject) {

            }

            @Override
            public void onConnectFinesh() {
                // Reveals the content hidden in onActivityCreated, so the screen appears once the
                // request has finished.
                setContentShown(true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // layoutView must already exist from onCreateView; the content stays hidden until the
        // balance request finishes.
        setContentView(layoutView);
        setContentShown(false);

        args = getArguments();
        // The arguments must carry "price" as a decimal integer string, otherwise Integer.parseInt
        // throws NumberFormatException.
        price = Integer.parseInt(args.getString("price"));
        setupButtons();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view returned is ProgressFragment's own, and layoutView
        // is placed inside it later by setContentView.
        layoutView = inflater.inflate(R.layout.fragment_payment_type, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getActivity() instanceof DetailActivity) {
            ((DetailActivity)getActivity()).settingNaviView("TV청구서");
        }

        // Runs on every resume, so the balance and button label are refreshed each time the user
        // returns to this screen.
        if(getArguments() != null) {
            args = getArguments();
            if (args.getString("page").equalsIgnoreCase("PAGE_TYPE_PAYMENT"))
                checkCoupon();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Shows a monthly product's display name, comma-formatted total price and long summary from the
 * arguments bundle. It then nests a PaymentTypeFragment with the same bundle, following the same
 * lifecycle order as the single-title payment screen: inflate and store args, then set content,
 * then set up views.
 */
package com.mirenia.tbroad.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;

public class PaymentMonthFragment extends ProgressFragment {
    View rootView;

    TextView titleView, helperView, infoView, priceView;

    Bundle args;

    void setupViews() {
        titleView = rootView.findViewById(R.id.lbl_payment_title);
        helperView = rootView.findViewById(R.id.lbl_payment_helper);
        priceView = rootView.findViewById(R.id.lbl_payment_price);

        try {
            // This screen reads "display_name" and "summary_long", while the single-title screen
            // reads "name".
            titleView.setText(args.getString("display_name"));
            priceView.setText(FormatUtil.putComma(args.getString("total_price")));
            helperView.setText(args.getString("summary_long"));

            // The payment-type child gets this same bundle, including "total_price".
            Fragment fmt = new PaymentTypeFragment();
            fmt.setArguments(args);
            ((DetailActivity) getActivity()).showFragment(fmt, R.id.view_payment_fragment);

        } catch (Exception e) {
            // An exception here is only logged, so the child payment fragment may never be shown.
            CustomLog.e(e);
        }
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
        rootView = inflater.inflate(R.layout.fragment_payment_month, null);
        args = getArguments();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}

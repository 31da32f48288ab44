/*
 * Shows the purchase summary for one title from the fragment's arguments bundle: its name, total
 * price, supported screens, poster and viewing period. It then nests a PaymentTypeFragment, given
 * the same bundle, in R.id.view_payment_fragment. onCreateView inflates the layout and stores the
 * arguments. onActivityCreated hands that view to ProgressFragment before calling setupViews,
 * which needs both fields already set. The first exception in setup is logged, and any view not
 * yet filled stays empty.
 */
package com.mirenia.tbroad.fragment.payment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.DateController;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.ImageLoad;

import java.util.Calendar;

public class PaymentFragment extends ProgressFragment {
    View rootView;

    TextView titleView, dateView, infoView, priceView;

    Bundle args;

    void setupViews() {
        titleView = rootView.findViewById(R.id.lbl_payment_title);
        dateView = rootView.findViewById(R.id.lbl_payment_date);
        infoView = rootView.findViewById(R.id.lbl_payment_info);
        priceView = rootView.findViewById(R.id.lbl_payment_price);

        try {
            titleView.setText(args.getString("name"));

            // Each flag stays false unless its key is present and its value equals "y" ignoring
            // case, so "Y" enables a screen and "yes" does not.
            Boolean tvEnable = false;
            Boolean pcEnable = false;
            Boolean mobileEnable = false;

            if (args.containsKey("window_tv")) {
                tvEnable = "y".equalsIgnoreCase(args.getString("window_tv"));
            }

            if (args.containsKey("window_pc")) {
                pcEnable = "y".equalsIgnoreCase(args.getString("window_pc"));
            }

            if (args.containsKey("window_mobile")) {
                mobileEnable = "y".equalsIgnoreCase(args.getString("window_mobile"));
            }

            // The flags go in the order tv, mobile, pc, which is not the order they are declared
            // in.
            FormatUtil.setDetailWindowType((LinearLayout) rootView.findViewById(R.id.view_window), tvEnable, mobileEnable, pcEnable);

            priceView.setText(FormatUtil.putComma(args.getString("total_price")));

            SpannableString viewLengthSpan = FormatUtil.splitViewLengthStr(getActivity(), args.getString("maximum_viewing_length"));
            infoView.setText(viewLengthSpan);

            // This one Calendar is formatted now as the start date and is moved to the end time
            // further down, so the start string must be built before that move.
            Calendar cal = Calendar.getInstance();
            String startDateStr = DateController.getCalendarToStringFormat(cal, "yyyy.MM.dd");

            // The same "maximum_viewing_length" string feeds both the info text above and this
            // millisecond length.
            long viewLengthMs = FormatUtil.splitViewLength(args.getString("maximum_viewing_length"));

            long calTime = cal.getTimeInMillis();

            // end of the viewing period: now plus the allowed viewing length
            long endMillis = calTime + viewLengthMs;


            ImageView posterImg = rootView.findViewById(R.id.img_payment_poster);

            posterImg.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
            ImageLoad.imageLoadMain(getActivity(), args.getString("thumbnail_path"), posterImg);

            // The calendar is moved to the end instant (now plus the viewing length) so the same
            // formatter produces the end date.
            cal.setTimeInMillis(endMillis);
            String endDateStr = DateController.getCalendarToStringFormat(cal, "yyyy.MM.dd");


            // When the viewing-length text contains "평생소장", the date view shows that text instead
            // of a range; otherwise it shows "yyyy.MM.dd ~ yyyy.MM.dd까지".
            if (viewLengthSpan.toString().contains("평생소장")) {
                dateView.setText(viewLengthSpan);
            } else {
                dateView.setText(startDateStr + " ~ " + endDateStr + "까지");

            }

            // The whole args bundle is handed on, so the payment-type child sees every key this
            // screen received.
            Fragment fmt = new PaymentTypeFragment();
            fmt.setArguments(args);
            ((DetailActivity) getActivity()).showFragment(fmt, R.id.view_payment_fragment);

        } catch (Exception e) {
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
        // The view is inflated without a parent and kept in rootView; super creates the returned
        // container, and rootView is installed into it later in onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_payment, null);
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

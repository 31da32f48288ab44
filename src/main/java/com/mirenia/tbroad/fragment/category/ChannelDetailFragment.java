/*
 * Shows the detail page for one broadcast program. In onCreateView it reads the channel name,
 * poster and video URLs, the start and end epoch-second times, the date and the channel id from
 * the fragment arguments. onActivityCreated then fills the title and time range. Loading runs as a
 * fixed chain: the poster downloads on a background task, its completion starts the product
 * search, and the search callbacks fill the product list. Any product row and the call-commerce
 * button both open the same companion app or its store page, and the preview button hands the
 * video URL to an external player.
 */
package com.mirenia.tbroad.fragment.category;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.CenterIconButton;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.Util;
import com.mirenia.utils.XmlGetData;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ChannelDetailFragment extends ProgressFragment {

/**
 * Pushed to DetailActivity's navigation bar in onResume.
 */
private final String detailTitle = "상세정보";

    private String channelName;
    private String posterImageUrl;
    private String posterMovUrl;
    /**
     * Start and end hold epoch-second strings, or the literals true/false, as formatTime expects.
     * programDate is joined with the formatted start time to form the product search key.
     */
    private String programStart;
    private String programEnd;
    private String programDate;
    private String channelId;

    /**
     * Inflated in onCreateView, and every child lookup below goes through it, so showDetail and
     * showProducts cannot run before that.
     */
    private View posterView;
    private ImageView posterImage;
    /**
     * Looked up in showDetail before the product search starts, which showProducts relies on.
     */
    private LinearLayout noProductLayout;

    private final String previewPackageName = "com.apposter.itintv.preview";
    private final String cjPackageName = "kr.co.cj.thatintv";

    // Formats epoch seconds as HH:mm; "true"/"false" values are treated as zero.
    @SuppressLint("SimpleDateFormat")
    private String formatTime(String value) {
        // Ten zeros stand for epoch zero, so a true/false value formats as the epoch instant in
        // the device's default zone.
        String timeStr = "0000000000";
        if (!value.equals("false") && !value.equals("true")) {
            timeStr = value;
        }
        // Appending three zeros turns seconds into milliseconds, e.g. "1500000000" becomes
        // 1500000000000. A null value fails at equals above, and any other non-numeric text throws
        // NumberFormatException here.
        long timestamp = Long.parseLong(timeStr+"000");
        // The formatter uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(timestamp);
    }

    /**
     * Opens the preview package if it is installed, and otherwise opens its store page. Exceptions
     * propagate; the product row and call-commerce button handlers catch them.
     */
    private void launchCommerceApp() {
        String packageName = previewPackageName;

        //콜커머스 기존설치 체크
        CustomLog.d("ChannelDetailFragment checkTcommerce(0)");
        PackageManager manager = getActivity().getPackageManager();
        // Scans the whole installed list by package name; the first match launches that app and
        // ends the loop.
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        boolean isInstalled = false;
        CustomLog.d("ChannelDetailFragment checkTcommerce(1):"+packageName);
        for (int i = 0; i < infos.size(); ++i) {
            PackageInfo info = infos.get(i);
            String Packname = info.packageName;
            if (Packname.equals(packageName)) {
                CustomLog.d("ChannelDetailFragment checkTcommerce(2)");
                Intent LaunchIntent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                getActivity().startActivity(LaunchIntent);
                isInstalled = true;
                break;
            }
        }
        // With no match, falls back to the store listing through a market: URI, started from the
        // fragment rather than the activity.
        if (!isInstalled) {
            Uri marketLaunch = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, marketLaunch);
            startActivity(intent);
        }
    }

    private void showProducts(ArrayList<DataGetterSetters> productLiveList) {
        // An empty result reveals the no-product message. A non-empty one leaves it at its layout
        // default, since nothing here hides it.
        if (productLiveList.size() > 0) {
        } else {
            noProductLayout.setVisibility(View.VISIBLE);
        }
        ListView productListView = (ListView) posterView.findViewById(R.id.lvProduct);
        ListViewAdapter adapter = new ListViewAdapter(getActivity(), productLiveList);
        productListView.setAdapter(adapter);
        // Every row triggers the same app launch whatever its position. Exceptions are logged so a
        // failed launch does not escape the tap handler.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                try{
                    launchCommerceApp();
                } catch (Exception e) {
                    CustomLog.e( e );
                }
            }

        });
        CenterIconButton tcommerceButton = (CenterIconButton) posterView.findViewById(R.id.btn_call_commerce);

        tcommerceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    launchCommerceApp();
                } catch (Exception e) {
                    CustomLog.e( e );
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showDetail() {
        TextView directorTextView = (TextView) posterView.findViewById(R.id.lbl_detail_director);
        TextView titleTextView = (TextView) posterView.findViewById(R.id.lbl_detail_title);
        posterImage = (ImageView) posterView.findViewById(R.id.img_detail_poster);
        // Assigned here, before the poster task starts, because showProducts runs later in the
        // same chain and uses it.
        noProductLayout = (LinearLayout) posterView.findViewById(R.id.ll_no_product);

        titleTextView.setText(channelName);
        String startTime = formatTime(programStart);
        String endTime = formatTime(programEnd);
        // Shown as start~end, each as HH:mm in the device zone.
        directorTextView.setText(startTime + "~" + endTime);

        CenterIconButton btnCategoryDetailPreview = (CenterIconButton)posterView.findViewById(R.id.btn_category_detail_preview);

        // The preview button is hidden when no video URL came in the arguments; startVideo2 checks
        // the URL again anyway.
        btnCategoryDetailPreview.setVisibility(Util.isNull(posterMovUrl) ? View.GONE :View.VISIBLE);
        btnCategoryDetailPreview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startVideo2(posterMovUrl);
            }
        });


        // Starts the chain: poster download first, then the product search from onPostExecute. The
        // task takes no parameters and reads posterImageUrl directly.
        new PosterLoadTask().execute(null, null, null);
    }

    private class PosterLoadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            // Stays null on any failure, so the image is cleared and product loading still goes
            // ahead.
            Bitmap bitmap = null;
            BufferedInputStream bis = null;
            try {
                URL url = new URL(posterImageUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                bis = new BufferedInputStream(urlConnection.getInputStream());
                bitmap = BitmapFactory.decodeStream(bis);
            } catch (Exception e) {
                CustomLog.e( e );
                // Calling onCancelled directly does not cancel the AsyncTask, so onPostExecute
                // still runs with the null bitmap.
                this.onCancelled();
            } finally {
                // Close errors are ignored because the bitmap has already been decoded by this
                // point.
                if (bis != null)
                    try {
                        bis.close();
                    } catch (Exception e) {
                    }
            }
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap poster) {
            super.onPostExecute(poster);
            posterImage.setImageBitmap(poster);
            // Products load only after the poster step finishes, whether or not it succeeded.
            loadProducts();
        }
    }

    private void loadProducts() {
        // Builds the search start as the date plus HH:mm:00, e.g. programDate followed by "
        // 21:30:00" when the start formats as 21:30.
        String startDateTime = programDate + " " + formatTime(programStart) + ":00";
        // Both callbacks end in showProducts, which sets up the list, its row handler and the
        // button handler.
        XmlGetData xmlGetData = new XmlGetData(startDateTime, channelId, new XmlGetData.Callbacks() {

            @Override
            public void onFinish(ArrayList<DataGetterSetters> InfoList) {
                showProducts(InfoList);
            }

            // A failed search shows the empty message, as a search with no products does.
            @Override
            public void onError() {
                showProducts(new ArrayList<DataGetterSetters>());
            }
        });
    }

    private void startVideo2(String videoURI) {
        CustomLog.d("ChannelDetailFragment startVideo(0)" + videoURI);

        if (Util.isNull(videoURI)) {
            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "동영상 URL 주소가 없습니다.");
        } else {
            Uri uri = Uri.parse(videoURI);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            // Counts the apps that can play the video type. None shows an alert, one is started
            // directly, and several go through a chooser.
            int size = getActivity().getPackageManager().queryIntentActivities(intent, 0).size();

            if (size == 0) {
                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "스트리밍 동영상 플레이어가 없습니다.");
            } else if (size == 1) {
                startActivity(intent);
            } else {
                startActivity(Intent.createChooser(intent, "동영상어플 선택"));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The inflated view is installed into ProgressFragment's container and shown before
        // showDetail fills it.
        setContentView(posterView);
        setContentShown(true);
        showDetail();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CustomLog.d("ChannelDetailFragment onCreateView(0)");
        // Inflated without a parent and kept for onActivityCreated; the view returned below comes
        // from ProgressFragment instead.
        posterView = inflater.inflate(R.layout.fragment_channel_detail, null);

        // The caller must set arguments, because a missing bundle throws here. A missing key only
        // leaves that field null.
        Bundle bundle = getArguments();
        channelName = bundle.getString("chName");
        posterImageUrl = bundle.getString("PosterImageURL");
        posterMovUrl = bundle.getString("PosterMovURL");
        programStart = bundle.getString("ProgramStart");
        programEnd = bundle.getString("ProgramEnd");
        programDate = bundle.getString("ProgramDate");
        channelId = bundle.getString("ChannelID");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is pushed only when the host is DetailActivity; under any other host it is
        // skipped.
        if ((getActivity() instanceof DetailActivity))
            ((DetailActivity) getActivity()).settingNaviView(detailTitle);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

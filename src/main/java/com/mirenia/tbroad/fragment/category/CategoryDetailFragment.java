/*
 * Shows the detail page for one product number taken from the fragment arguments. When hosted in a
 * DetailActivity, every onResume calls loadDetail, which rebuilds the banner strip from a saved
 * preference and posts the product number to the detail endpoint; the response fills the labels,
 * rating badge, poster, summary, recommendation grid, package sections, buy or play rows and an
 * episode list. The response metadata is kept in a field that the click handlers read later, and
 * package arrays go into packageMap so series rows can open a package list dialog. Buttons check
 * preferences such as push_token, otp_authorized, adult and userIpKr, then either start playback
 * through VideoViewStarter or open DetailActivity pages. Tapping a recommendation, package entry
 * or episode opens a new instance of this fragment, with that item's JSON fields copied in as
 * string arguments.
 */
package com.mirenia.tbroad.fragment.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.nextapps.naswall.NASWall;
import com.mirenia.tbroad.DetailActivity;
import com.mirenia.tbroad.R;
import com.mirenia.tbroad.adapter.JsonArrayAdapter;
import com.mirenia.tbroad.view.AlertUtile;
import com.mirenia.tbroad.view.AutoSizeImageView;
import com.mirenia.tbroad.view.CenterIconButton;
import com.mirenia.tbroad.view.ExpandableHeightGridView;
import com.mirenia.tbroad.view.PackageListDialog;
import com.mirenia.tbroad.view.ProgressFragment;
import com.mirenia.tbroad.view.RootActivity;
import com.mirenia.utils.ConvertUtils;
import com.mirenia.utils.CustomLog;
import com.mirenia.utils.FormatUtil;
import com.mirenia.utils.HttpConnect;
import com.mirenia.utils.ImageLoad;
import com.mirenia.utils.OnConnectHttp;
import com.mirenia.utils.PhoneInfo;
import com.mirenia.utils.PrefUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailFragment extends ProgressFragment implements OnClickListener{
    /**
     * Inflated once in onCreateView and kept; every findViewById in loadDetail and in the row
     * builders searches under this view, so the lookups find the same widgets on every reload.
     */
    View rootView;
    Bundle arguments;
    /**
     * Navigation title handed to DetailActivity.settingNaviView, once on resume and again after
     * the detail response has been applied.
     */
    String title = "상세정보";
    PrefUtil prefUtil;
    /**
     * Container for the product rows appended by addSeriesProductItems and addSameProductItems;
     * onConnectOk looks it up and clears it before either method runs.
     */
    LinearLayout detailItemLayout;
    LinearLayout productListLayout;
    /**
     * Receives one inflated section per non-empty inner array of package_list, each listing that
     * package's entries as tappable rows.
     */
    LinearLayout seriesListLayout;
    HttpConnect httpConnect;
    LinearLayout recommendLayout;
    ImageView    posterImage;
    LinearLayout bannerLayout;
    CenterIconButton zzimButton;
    CenterIconButton zzimShareButton;
    CenterIconButton shareButton;
    CenterIconButton previewButton;
    TextView    titleView;
    TextView    genreView;
    TextView    directorView;
    TextView    actorsView;
    TextView    runTimeView;
    TextView    ratingView;
    TextView    summaryView;
    TextView    moreButton;
    LinearLayout detailButtonLayout;
    /**
     * Product number read from the p_no argument; it is the only request parameter sent to the
     * detail, favorite and like-hit endpoints.
     */
    String      productNo;
    /**
     * Starts as an empty object so that lookups made before the detail response is applied throw
     * JSONException, which the callers catch, rather than NullPointerException; onConnectOk
     * replaces it with the response metadata that onClick, the preview button, the recommendation
     * grid and the row handlers read.
     */
    JSONObject metadata = new JSONObject();
    /**
     * Package entry arrays keyed by the parent_product_no of their first entry, filled while the
     * package sections are built and read by series rows to fill PackageListDialog; a later
     * package with the same key replaces the earlier array.
     */
    Map<String, JSONArray> packageMap = new HashMap<String, JSONArray>();
    /**
     * Set from the otp_authorized preference in onResume before loadDetail runs, so it is not null
     * when the rows are built; rows read it at build time to choose between the price button and
     * the membership check button.
     */
    Boolean otpAuthorized;
    /**
     * Created by the first favorite or like-hit response and then reused, so a later message
     * replaces the text of the same toast instead of stacking new toasts.
     */
    Toast toast;
    /**
     * Raised by onResume when playback was requested through the play_content preference but
     * metadata held no vod_info yet; addSeriesProductItems clears it on the first paid, playable
     * series row it builds and may then open the package dialog for that row.
     */
    private boolean pendingPackageDialog = false;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent and kept in rootView; the view returned to the
        // system is the one ProgressFragment builds, and onActivityCreated installs rootView as
        // its content.
        rootView = inflater.inflate(R.layout.fragment_category_detail, null);      
        arguments = getArguments();
        prefUtil = new PrefUtil(getActivity());
        // Precondition: the fragment must have arguments; getArguments returning null makes this
        // line throw, and a Bundle without p_no leaves productNo null, which is then sent as the
        // request parameter.
        productNo = arguments.getString("p_no");
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content is shown at once, before any data arrives, so until the detail response is
        // applied the widgets show their layout defaults.
        setContentView(rootView);     
        setContentShown(true);
    }
    
    @Override
    public void onResume() {        
        super.onResume();

        // Read again on every resume, so a membership link completed on another screen takes
        // effect when loadDetail rebuilds the rows just below.
        otpAuthorized = prefUtil.getPrefDataString("otp_authorized", "N").equalsIgnoreCase("Y") ? true : false;

        // When the host is not a DetailActivity, nothing is loaded and any play_content request is
        // left untouched in preferences.
        if (getActivity() instanceof DetailActivity) {
            ((DetailActivity)getActivity()).settingNaviView(title);
            // Rebuilds the whole page and sends a fresh detail request on every resume, so coming
            // back from playback, payment or login refreshes the favorite, like and purchase
            // state.
            loadDetail();
            // play_content is a one-shot request set elsewhere; it is reset to false below whether
            // playback started here or was deferred.
            if(prefUtil.getPrefDataBool("play_content",false) == true){
                JSONObject jvod = null;
                try {
                    // If no response has been stored in metadata yet, it is still the empty
                    // initial object, so this throws, the catch leaves jvod null and the request
                    // is deferred through pendingPackageDialog. With a stored response, playback
                    // starts directly with false as the seventh argument, where the preview button
                    // passes true.
                    jvod = metadata.getJSONObject("vod_info");

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                try {
                    if(jvod != null) {
                        VideoViewStarter.startVideoView(getActivity(), metadata.getString("p_no"), metadata.getString("product_code"),
                                jvod.getString("content_id"), "0", metadata.getString("display_name"), false, metadata.getString("preview_period"), metadata.getString("asset_id"));
                    } else {
                        // metadata is not loaded yet; the package list is shown once the series items are built
                        pendingPackageDialog = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                prefUtil.setPrefDataBool("play_content",false);
            }


        }         
    }

    @Override
    public void onStart() {
        super.onStart();                
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // View 
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    int summaryLineCount = 0;
    
    /**
     * Looks up the widgets, rebuilds the banners from the banner_list preference and then requests
     * /api/content/detail-view-new with p_no; everything that depends on the product is filled in
     * the onConnectOk callback, whose failure paths only log.
     */
    void loadDetail()
    {
        recommendLayout = (LinearLayout)rootView.findViewById(R.id.view_add_recomment_item);
        detailButtonLayout = (LinearLayout)rootView.findViewById(R.id.view_detail_button);
        previewButton = (CenterIconButton)rootView.findViewById(R.id.btn_category_detail_preview);
        bannerLayout = (LinearLayout)rootView.findViewById(R.id.view_banner);
        posterImage = (ImageView)rootView.findViewById(R.id.img_detail_poster);
        zzimButton =  (CenterIconButton)rootView.findViewById(R.id.btn_detail_zzim);
        zzimShareButton =  (CenterIconButton)rootView.findViewById(R.id.btn_detail_like);
        shareButton =  (CenterIconButton)rootView.findViewById(R.id.btn_detail_share);
        // Placeholder like count, replaced by like_hit once the response arrives.
        zzimShareButton.setText("0");
        // The fragment itself handles these three buttons; onClick tells them apart by comparing
        // the clicked view with these fields.
        shareButton.setOnClickListener(this);
        zzimShareButton.setOnClickListener(this);
        zzimButton.setOnClickListener(this);
        ratingView = (TextView)rootView.findViewById(R.id.lbl_detail_rating);
        titleView = (TextView)rootView.findViewById(R.id.lbl_detail_title);
        genreView = (TextView)rootView.findViewById(R.id.lbl_detail_genre);
        directorView = (TextView)rootView.findViewById(R.id.lbl_detail_director);
        actorsView = (TextView)rootView.findViewById(R.id.lbl_detail_actors);
        runTimeView = (TextView)rootView.findViewById(R.id.lbl_detail_time);
        titleView.setSelected(true);        
        summaryView = (TextView)rootView.findViewById(R.id.lbl_detail_summary);
        moreButton = (TextView)rootView.findViewById(R.id.lbl_detail_more); 
        productListLayout = (LinearLayout)rootView.findViewById(R.id.view_add_item);
        seriesListLayout = (LinearLayout)rootView.findViewById(R.id.view_add_series_item);
       
        // A new HttpConnect per load; toggleFavorite and addLikeHit reuse this field, so they
        // depend on loadDetail having run at least once.
        httpConnect = new HttpConnect(getActivity());
    
        RequestParams param = new RequestParams();
        param.put("p_no", productNo);
                
        // banner_list is a JSON array string stored in preferences elsewhere; when it is absent
        // the strip is hidden instead of being left empty.
        String bannerJson = prefUtil.getPrefDataString("banner_list",null);
        
        // Clearing first stops banners from piling up, because loadDetail runs again on every
        // resume.
        if(bannerLayout.getChildCount() != 0) bannerLayout.removeAllViews();
        
        if(bannerJson != null){        
            bannerLayout.setVisibility(View.VISIBLE);
            try { 
                // A parse error or a bad entry ends the loop at that point; banners already added
                // stay visible and the catch below only logs.
                JSONArray bannerList = new JSONArray(bannerJson);
                for(int i=0; i<bannerList.length();i++){
                    final JSONObject banner = bannerList.getJSONObject(i);
                    CustomLog.e("banner JSON = > " + banner);
                    String url = null;
                    // Tablets use tablet_img and phones banner_img; an entry without the field for
                    // this device adds no image but still counts in the index that decides
                    // margins.
                    if (PhoneInfo.isTablet(getActivity())) {
                        if (!banner.isNull("tablet_img"))
                            url = banner.getString("tablet_img");
                    } else {
                        if (!banner.isNull("banner_img"))
                            url = banner.getString("banner_img");
                    }
                    if (url != null) {
                        AutoSizeImageView imageView = new AutoSizeImageView(getActivity());
                        LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);                        
                    
                        // Margins follow the list index: every banner after the first gets 5 dp on
                        // top, and the last one also 5 dp at the bottom. With three entries the
                        // margins are 0/0, 5/0 and 5/5; a single banner takes the else branch and
                        // gets only the 5 dp bottom margin.
                        if(i != 0){
                            imageParam.setMargins(0,ConvertUtils.dipToInt(5, getActivity()),0,  i == bannerList.length()-1 ? ConvertUtils.dipToInt(5, getActivity()) : 0);               
                        } else if (i == bannerList.length()-1) {
                            imageParam.setMargins(0,0,0,ConvertUtils.dipToInt(5, getActivity()));
                        }                        
                    
                        imageView.setLayoutParams(imageParam);
                        // Fixed width and height values of 680 and 106 are passed to
                        // AutoSizeImageView before the image is loaded into it.
                        imageView.setIMAGE_WIDTH(680);
                        imageView.setIMAGE_HEIGHT(106);
                        ImageLoad.imageLoad(getActivity(), url, imageView);
                        imageView.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // ** 배너
                                try{
                                    // A banner without url ignores taps; the value offer calls the
                                    // imported wall library's init and then open with the same
                                    // user id string, and any other non-empty value opens it as a
                                    // web view page in DetailActivity titled from the banner.
                                    if(banner.isNull("url")) return;
                                    if (banner.getString("url").equals("offer")) {
                                        NASWall.init(getActivity().getApplicationContext(), false, "user_id");
                                        NASWall.open(getActivity(), "user_id");
                                    } else {
                                        if (banner.getString("url").length() > 0) {
                                            String titleStr = banner.getString("title");
                                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                                            intent.putExtra("page", "PAGE_TYPE_WEBVIEW");
                                            intent.putExtra("type", "url");
                                            intent.putExtra("title", titleStr == null ? "이벤트" : titleStr);
                                            intent.putExtra("url", banner.getString("url"));
                                            getActivity().startActivity(intent);
                                        }
                                    }
                                } catch (Exception e) {
                                    CustomLog.e(e);
                                }
                            }
                        });
                        bannerLayout.addView(imageView);
                    }
                }
            } catch(Exception e){
                CustomLog.e(e);
            }
        }else {      
            bannerLayout.setVisibility(View.GONE);
        }
                
        // The callback receives the whole response; onConnectOk reads metadata and the product,
        // recommend_lists, package_list and product_list parts of its data object, in that order.
        httpConnect.onConnect("/api/content/detail-view-new", param, true, new OnConnectHttp() {
                                                        
            @Override
            public void onConnectOk(JSONObject json) {
                try {
                    // A missing required key from here on jumps to the catch at the end of this
                    // method, which only logs, so the sections after the failing step keep what an
                    // earlier load displayed.
                    JSONObject data = json.getJSONObject("data");
                    // The local is final so the preview listener can capture it; assigning the
                    // field publishes the same object to onClick, setupRecommendGrid and the
                    // product row handlers.
                    final JSONObject metadata = data.getJSONObject("metadata");
                    CategoryDetailFragment.this.metadata = metadata;
                    // Favorite state changes only when favorite_yn is present; without it the
                    // button keeps its previous selection.
                    if(metadata.isNull("favorite_yn") == false){
                        if(metadata.getString("favorite_yn").equalsIgnoreCase("Y")){
                            zzimButton.setSelected(true);
                        } else {
                            zzimButton.setSelected(false);
                        }
                    }
                    if(metadata.isNull("like_hit") == false)
                        zzimShareButton.setText(metadata.getString("like_hit"));
                        
                    // The like button is selected when like_yn is Y or is_like is true; an is_like
                    // that cannot be read as a boolean falls back to false through the inner
                    // catch. Example: like_yn N with is_like true still selects it.
                    if(metadata.isNull("like_yn")==false || metadata.isNull("is_like") == false){
                        Boolean islike = false;
                        try{
                            islike = metadata.isNull("is_like") == false ? metadata.getBoolean("is_like") : false;
                        }catch(Exception ex){
                            islike = false;
                        }
                        if(metadata.optString("like_yn").equalsIgnoreCase("Y") || islike == true)
                            zzimShareButton.setSelected(true);
                        else
                            zzimShareButton.setSelected(false);
                       
                    }
    
                    // ** 디테일 설정 
                    if(getActivity() instanceof DetailActivity){
                        ((DetailActivity)getActivity()).settingNaviView(title);
                    }
                    
                    // These display keys are required; a missing one throws and aborts the
                    // handler, so the rating badge, summary and every later section are not
                    // updated.
                    titleView.setText(metadata.getString("display_name"));
                    genreView.setText(metadata.getString("genre"));
                    directorView.setText(metadata.getString("director"));
                    actorsView.setText(metadata.getString("actors_display"));
                    runTimeView.setText(metadata.getString("display_run_time"));
                    // Ratings 19 and 18 get the red badge with the basic font colour; every other
                    // value gets the gray badge with white text, and 00 is displayed as the
                    // all-ages word instead of the number.
                    String rating = metadata.getString("rating");
                    ratingView.setText(rating);
                    if(rating.equalsIgnoreCase("19") || rating.equalsIgnoreCase("18")){
                        ratingView.setBackgroundResource(R.drawable.icon_red);
                        ratingView.setTextColor(getResources().getColor(R.color.font_color_basic));
                    } else {
                        ratingView.setTextColor(getResources().getColor(R.color.white));                        
                        if(rating.equalsIgnoreCase("00"))
                            ratingView.setText("전체");
                        ratingView.setBackgroundResource(R.drawable.icon_gray);
                    }
                    
                    // Poster errors are caught here so a missing thumbnail_path does not stop the
                    // summary and sections below; the gray background stays in place of the
                    // poster.
                    try{
                        posterImage.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
                        ImageLoad.imageLoadMain(getActivity(), metadata.getString("thumbnail_path"), posterImage);
                    } catch(Exception e){
                        CustomLog.e(e);
                    }
                    
                    // Tablets keep the summary as the layout defines it; phones measure it first
                    // and fold it to five lines when it is longer.
                    summaryView.setText(metadata.getString("summary_long"));
                    if (!PhoneInfo.isTablet(getActivity())) {
                        // The line limit is lifted so the posted runnable reads the full line
                        // count after layout, since getLineCount is not meaningful until the text
                        // has been laid out.
                        summaryView.setMaxLines(Integer.MAX_VALUE);
                        summaryView.post(new Runnable() {                       
                            @Override
                            public void run() {
                                summaryLineCount = summaryView.getLineCount();
                                // Example: a 9-line summary is limited to 5 lines with an end
                                // ellipsis and the button shows the see-more label, while
                                // summaryLineCount keeps 9 so the full text can be restored; 5
                                // lines or fewer hide the button.
                                if(summaryLineCount > 5)
                                {
                                    moreButton.setVisibility(View.VISIBLE);
                                    summaryView.setMaxLines(5);
                                    moreButton.setText("더보기");                            
                                    summaryView.setEllipsize(TextUtils.TruncateAt.END);
                                    moreButton.setVisibility(View.VISIBLE);
                                    // The two listeners swap each other in on every tap:
                                    // collapseClickListener shows all lines and installs
                                    // expandClickListener, which folds back to five lines and
                                    // reinstalls collapseClickListener.
                                    moreButton.setOnClickListener(collapseClickListener);
                                } else {
                                    moreButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                    // Both keys are required; a missing zzim_share_like or pps_yn throws and skips
                    // the preview setup, recommendations, packages and product rows.
                    Boolean ZzimShareLike = metadata.getString("zzim_share_like").equalsIgnoreCase("y");
                    // Captured by the package entry and episode row listeners below to choose
                    // between adding the new detail fragment to the back stack and showing it
                    // without doing so.
                    final Boolean ppsYn = metadata.getString("pps_yn").equalsIgnoreCase("y");
                    
                    
                    // A zzim_share_like value other than y hides both the preview button and
                    // detailButtonLayout; only y shows them and installs the preview listener.
                    if(ZzimShareLike == false){
                        previewButton.setVisibility(View.GONE);
                        detailButtonLayout.setVisibility(View.GONE);
                    } else{
                        previewButton.setVisibility(View.VISIBLE);
                        detailButtonLayout.setVisibility(View.VISIBLE);
                        // ** 미리보기
                        previewButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    Boolean adult = false;
                                    try {
                                        // Only numeric ratings of 19 or more count as adult here,
                                        // so rating 18 gets the red badge but no check; a
                                        // non-numeric rating is logged and treated as not adult.
                                        if(Integer.parseInt(metadata.getString("rating")) >= 19)
                                            adult = true;
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    // ** 성인 인증 체크
                                    String isAdult = prefUtil.getPrefDataString("adult","N");
                                    // The adult preference defaults to N, so a device with no
                                    // stored value is blocked from adult previews with an alert.
                                    if(adult == true && isAdult.equalsIgnoreCase("N")){
                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인 인증이 필요합니다.");
                                        return;
                                    } else {
                                        JSONObject vod = metadata.getJSONObject("vod_info");
                                        // Plays the page's own content from metadata vod_info with
                                        // true as the seventh argument; the other playback calls
                                        // in this class pass false in that position.
                                        VideoViewStarter.startVideoView(getActivity(), metadata.getString("p_no"),metadata.getString("product_code") ,vod.getString("content_id"), "0",metadata.getString("display_name"), true,metadata.getString("preview_period"), metadata.getString("asset_id"));                                           
                                    }
                                    
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // The row container is cleared here, before addSeriesProductItems and
                    // addSameProductItems append to it later in this handler, so reloads do not
                    // duplicate rows.
                    detailItemLayout = (LinearLayout) rootView.findViewById(R.id.view_detail_add_item_product);
                    detailItemLayout.removeAllViews();
                    
                    // Both arrays must exist under product; a missing one throws to the outer
                    // catch and the recommendation, package and product_list sections are not
                    // rebuilt.
                    JSONArray same = data.getJSONObject("product").getJSONArray("same");
                    JSONArray series = data.getJSONObject("product").getJSONArray("series");

                    // 추천작품
                    if(!data.isNull("recommend_lists") && data.getJSONArray("recommend_lists").length() > 0){
                        recommendLayout.removeAllViews();
                        
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        // The grid is inflated inside its own container and added before the
                        // adapter is set; setupRecommendGrid reads pps_yn from the metadata field
                        // assigned above.
                        View v = inflater.inflate(R.layout.view_category_detail_turns_item_grid, null);
                        ExpandableHeightGridView gridView = (ExpandableHeightGridView)v.findViewById(R.id.grid_expandable);
                        recommendLayout.addView(v);                              
                        setupRecommendGrid(gridView,data.getJSONArray("recommend_lists"));
                    }
                                        
                    // Package sections and product rows are built only when same or series has at
                    // least one entry; when both are empty the code goes straight to product_list.
                    if (same.length() != 0 || series.length() != 0) {
                        try {
                            // package_list is an array of arrays; each inner array holds one
                            // package's entries and becomes its own section with a title and a
                            // list of rows.
                            JSONArray packetList = data.getJSONArray("package_list");
                            CustomLog.e("packetList = > " + packetList.toString());
                                                
                            // An exception anywhere in this loop ends it and is logged by the
                            // catch below, but addSeriesProductItems and addSameProductItems still
                            // run afterwards.
                            seriesListLayout.removeAllViews();
                            
                            for(int j =0; j < packetList.length();j++){
                                final JSONArray packetSub = packetList.getJSONArray(j);
                                CustomLog.e("packetSub = > " + packetSub.toString());
                                
                                // Empty inner arrays are skipped before entry 0 is read, since
                                // reading it would throw and end the loop.
                                if (packetSub.length() == 0) continue;

                                // Registering the package before its section is built lets
                                // addSeriesProductItems, which runs after this loop, find it both
                                // for the deferred playback request and for its play button.
                                packageMap.put(packetSub.getJSONObject(0).getString("parent_product_no"), packetSub);
                                
                                if (packetSub.length() == 0) continue;

                                // The section container is made visible when a non-empty package
                                // is found; this loop never hides it.
                                seriesListLayout.setVisibility(View.VISIBLE);
                                LayoutInflater inflater = LayoutInflater.from(getActivity());
                                View v = inflater.inflate(R.layout.view_category_detail_turns_item_list, null);
                                // This local hides the titleView field and labels only the package
                                // section being built.
                                TextView titleView = (TextView)v.findViewById(R.id.lbl_packet_title);
                                try {    
                                    String packageProductNo = packetSub.getJSONObject(0).getString("parent_product_no");
                                    
                                    // The section title comes from the first series entry whose
                                    // p_no matches the package's parent_product_no ignoring case,
                                    // then from the same list; with no match the layout's text
                                    // stays. Example: parent_product_no P100 and a series entry
                                    // with p_no p100 give that entry's name plus the product-info
                                    // suffix.
                                    JSONObject matchedSeries = null;
                                    if (series.length() > 0) {
                                        for (int si = 0; si < series.length(); si++) {
                                            JSONObject s = series.getJSONObject(si);
                                            if (s.getString("p_no").equalsIgnoreCase(packageProductNo)) {
                                                matchedSeries = s;
                                                break;
                                            }
                                        }
                                    }
                                    if (matchedSeries == null && same.length() > 0) {
                                        for (int si = 0; si < same.length(); si++) {
                                            JSONObject s = same.getJSONObject(si);
                                            if (s.getString("p_no").equalsIgnoreCase(packageProductNo)) {
                                                matchedSeries = s;
                                                break;
                                            }
                                        }
                                    }

                                    if (matchedSeries != null) {
                                        titleView.setText(matchedSeries.getString("name") + " 상품정보");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                seriesListLayout.addView(v);
                                
                                // Rows for this package are listed in the add_packet_list
                                // container inside the section just added.
                                LinearLayout turnListView = (LinearLayout) v.findViewById(R.id.add_packet_list);
                                CustomLog.e("packetSub = > size " + packetSub.length());
                                CustomLog.e("packetSub = > size " + packetSub.length());

                                // One row per package entry showing its display_name; tapping a
                                // row opens that entry as a new detail fragment.
                                for(int i=0;i<packetSub.length();i++){
                                    LayoutInflater inflaterSub = LayoutInflater.from(getActivity());
                                    View turnView = inflaterSub.inflate(R.layout.view_category_detail_turns_item, null);

                                    TextView turnTitle = (TextView)turnView.findViewById(R.id.lbl_detail_turns);
                                    final JSONObject turnData = packetSub.getJSONObject(i);
                                    turnTitle.setText(turnData.getString("display_name"));
                                    turnListView.addView(turnView);
                                    
                                    turnView.setOnClickListener(new OnClickListener() {
                                        public void onClick(View v) {
                                            try{
                                                // Every JSON field is copied into the Bundle as a
                                                // string; the new fragment reads p_no from it in
                                                // onCreateView, so the entry needs a p_no for the
                                                // new page to load.
                                                Iterator<String> ite = turnData.keys();
                                                Bundle bundle = new Bundle();

                                                while (ite.hasNext()) {
                                                    String key = ite.next();
                                                    bundle.putString(key, turnData.getString(key));
                                                }
                                                CustomLog.e("productionData = > " + turnData);
                                                Fragment fragment = new CategoryDetailFragment();
                                                fragment.setArguments(bundle);
                                                // The cast requires a DetailActivity host; any other
                                                // host throws ClassCastException, the catch logs it
                                                // and nothing opens.
                                                RootActivity rootActivity = (DetailActivity)getActivity();
                                                if(ppsYn == true){
                                                    rootActivity.showFragmentAddtoBackStack(fragment);
                                                } else {
                                                    rootActivity.showFragment(fragment);
                                                }
                                            } catch (Exception e){
                                                CustomLog.e(e);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            CustomLog.e(e);
                        }

                        // Series rows are added before same rows, so series products appear above
                        // them in detailItemLayout; a JSONException from either method goes to the
                        // outer catch and skips product_list.
                        addSeriesProductItems(series);
                        addSameProductItems(same);
                    }

                    // product_list is read outside the same/series condition but inside the outer
                    // try, so it is rebuilt whenever every earlier required key was present; a
                    // missing key here throws to the outer catch.
                    JSONArray productList = data.getJSONArray("product_list");
                    if (productList.length() != 0) {
                        // view_detail_turns is shown for a non-empty list and hidden for an empty
                        // one; its rows open new detail fragments the same way package entries do.
                        rootView.findViewById(R.id.view_detail_turns).setVisibility(View.VISIBLE);
                        productListLayout.removeAllViews();
                        for (int i = 0; i < productList.length(); i++) {
                            View turnView = LayoutInflater.from(getActivity()).inflate(R.layout.view_category_detail_turns_item, null);
                            TextView turnTitle = (TextView)turnView.findViewById(R.id.lbl_detail_turns);
                            final JSONObject turnData = productList.getJSONObject(i);
                            turnTitle.setText(turnData.getString("display_name"));
                            productListLayout.addView(turnView);

                            turnView.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    try{
                                        Iterator<String> ite = turnData.keys();
                                        Bundle bundle = new Bundle();

                                        while (ite.hasNext()) {
                                            String key = ite.next();
                                            bundle.putString(key, turnData.getString(key));
                                        }
                                        CustomLog.e("productionData = > " + turnData);
                                        Fragment fragment = new CategoryDetailFragment();
                                        fragment.setArguments(bundle);
                                        RootActivity rootActivity = (DetailActivity)getActivity();
                                        if(ppsYn == true){
                                            rootActivity.showFragmentAddtoBackStack(fragment);
                                        } else {
                                            rootActivity.showFragment(fragment);
                                        }
                                    } catch (Exception e){
                                        CustomLog.e(e);
                                    }
                                }
                            });
                        }
                    } else {
                        rootView.findViewById(R.id.view_detail_turns).setVisibility(View.GONE);
                    }
                } catch (Exception exception) {
                    CustomLog.e(exception);
                }
            }
            
            @Override
            public void onConnectFinesh() {
                
            }
            
            // Both the finish and the fail callbacks are empty, so a failed request shows no
            // message and the page keeps what an earlier load displayed.
            @Override
            public void onConnectFail(JSONObject jsonFail) {
                                
            }
        });
    }
    
    /**
     * Tapping while the summary is folded sets its line limit to summaryLineCount, measured when
     * the response arrived, switches the label to close and installs expandClickListener for the
     * next tap.
     */
    View.OnClickListener collapseClickListener =  new OnClickListener() {
        public void onClick(View v) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setText("닫기");
            summaryView.setMaxLines(summaryLineCount);
            moreButton.setOnClickListener(CategoryDetailFragment.this.expandClickListener);
        }
    };
    
    /**
     * Tapping while the summary is unfolded limits it back to five lines with an end ellipsis,
     * shows the see-more label and reinstalls collapseClickListener.
     */
    View.OnClickListener expandClickListener =  new OnClickListener() {
        public void onClick(View v) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setText("더보기");
            summaryView.setMaxLines(5);
            summaryView.setEllipsize(TextUtils.TruncateAt.END);
            moreButton.setOnClickListener(CategoryDetailFragment.this.collapseClickListener);
        }
    };
   
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Core Fragment Code
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the fields set in loadDetail. Favorite and like
        // need a stored push_token, which this class uses throughout as the logged-in marker;
        // without it a login-required alert is shown.
        if(view == zzimButton)
        {       
            if(prefUtil.getPrefDataString("push_token", null) != null){
                toggleFavorite();
            } else {
                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
            }            
        }else  if(view == shareButton)
        {  
            // Sharing is allowed only when metadata adult is n; before a response is stored
            // metadata has no adult key, getString throws and the empty catch makes the tap do
            // nothing.
            try {
                if(metadata.getString("adult").equalsIgnoreCase("n")){
                    if(metadata.isNull("share_msg"))
                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "공유 정보가 없습니다.");
                    else {                    
                        try {
                            // Builds a plain-text ACTION_SEND chooser with share_msg as subject
                            // and chooser title and share_url as body; a missing share_url is
                            // logged and nothing is sent.
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, metadata.getString("share_msg"));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, metadata.getString("share_url"));
                
                            startActivity(Intent.createChooser(sendIntent, metadata.getString("share_msg")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }                
                } else {
                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인물은 공유할 수 없습니다.");
                }
            } catch(Exception e){
                
            }
            
        }else if(view == zzimShareButton)
        {
            if(prefUtil.getPrefDataString("push_token", null) != null){
                addLikeHit();
            }else {
                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
            }
        }      
    }
    
    /**
     * Posts p_no to /api/content/favorite; a response status of add selects the favorite button
     * and any other status clears it, and the server message appears in the shared toast. It
     * relies on httpConnect created by loadDetail.
     */
    private void toggleFavorite(){
        RequestParams param = new RequestParams();
        param.put("p_no", productNo);
        httpConnect.onConnect("/api/content/favorite", param, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject json) {
                try {
                    // The toast is built once with the raw response text, which is replaced by
                    // message before it is shown.
                    if(toast == null) toast = Toast.makeText(getActivity(), json.toString(), Toast.LENGTH_SHORT);                    
                    if(json.getJSONObject("data").getString("status").equalsIgnoreCase("add")){
                        toast.setText(json.getString("message"));
                        zzimButton.setSelected(true);
                    }else{
                        toast.setText(json.getString("message"));
                        zzimButton.setSelected(false);
                    }
                    toast.show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            
            @Override
            public void onConnectFinesh() {
                
            }
            
            @Override
            public void onConnectFail(JSONObject jsonFail) {
                
            }
        });
    }
    
    /**
     * Posts p_no to /api/content/like-hit-add; on success it selects the like button, shows the
     * message and replaces the count text with the returned data.
     */
    private void addLikeHit(){
        RequestParams param = new RequestParams();
        param.put("p_no", productNo);
        httpConnect.onConnect("/api/content/like-hit-add", param, true, new OnConnectHttp() {
            @Override
            public void onConnectOk(JSONObject json) {
                try {
                    if(toast == null) toast = Toast.makeText(getActivity(), json.toString(), Toast.LENGTH_SHORT);
                    // getString throws when message is missing, so the catch then skips the count
                    // update and the toast as well.
                    if(json.getString("message") != null){
                        toast.setText(json.getString("message"));
                        zzimShareButton.setSelected(true);
                    }
                    // data, when present, is displayed as the new like count on the button.
                    if(json.isNull("data") == false)
                        zzimShareButton.setText(json.getString("data"));
                    toast.show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            
            @Override
            public void onConnectFinesh() {
               
            }
            
            @Override
            public void onConnectFail(JSONObject jsonFail) {
                
            }
        });
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // 추천작품
    ///////////////////////////////////////////////////////////////////////////////////////////
    private void setupRecommendGrid(ExpandableHeightGridView gridView, final JSONArray recommendList){
        // Builds a JsonArrayAdapter whose item callback binds recommendation cells through
        // SubItemHolder, plus a click listener that opens the tapped item as a new detail
        // fragment. Any exception, including a missing pps_yn in metadata, is logged and then the
        // adapter is never set.
        try{         
            JsonArrayAdapter adapter = new JsonArrayAdapter(getActivity(), recommendList,  new JsonArrayAdapter.onCreateAdapterItem() {
                @Override
                public View createAdapterItem(int position, View convertView, ViewGroup parent) {
                    View v = convertView;
                    SubItemHolder holder;
                    // Recycled cells reuse the holder kept in their tag, so findViewById runs only
                    // when a cell is first inflated.
                    if (v == null) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        v = inflater.inflate(R.layout.view_category_sub_item, null);
                        holder = new SubItemHolder();
                        holder.bindViews(v);                                                                    
                        v.setTag(holder);
                    } else {
                        holder = (SubItemHolder)v.getTag();
                    }
                    
                    try {
                        JSONObject product = (JSONObject) recommendList.get(position);
                        // The gray background shows while the thumbnail loads and stays visible if
                        // loading fails.
                        holder.thumbnailImage.setBackgroundColor(getResources().getColor(R.color.view_gary_backgorund));
                        ImageLoad.imageLoadMain(getActivity(), product.getString("thumbnail_path"), holder.thumbnailImage);
                        CustomLog.d("path : " + product.getString("thumbnail_path"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The item is fetched again in a separate try so a thumbnail failure above
                    // does not stop the title and rating from being bound.
                    try {
                        final JSONObject product = (JSONObject) recommendList.get(position);
                        holder.titleLabel.setText(product.getString("display_name"));
                        try{
                            // The rating label is shown for numeric ratings of 19 or more and
                            // hidden otherwise; a non-numeric value is logged and also hides it.
                            int rating = Integer.parseInt(product.getString("rating"));
                            if(rating >= 19){
                                holder.ratingLabel.setVisibility(View.VISIBLE);
                            }else{
                                holder.ratingLabel.setVisibility(View.GONE);
                            }                    
                        } catch(Exception e){
                            CustomLog.e(e);
                            holder.ratingLabel.setVisibility(View.GONE);
                        }

                        // Star and like widgets are hidden for every recommendation cell, whatever
                        // the item contains.
                        holder.starImage.setVisibility(View.GONE);
                        holder.likeLabel.setVisibility(View.GONE);
                    }catch (Exception e){
                        CustomLog.e(e);
                    }

                    return v;
                }
            });
            // Read once when the grid is set up, so every recommendation tap uses the pps_yn of
            // the product currently displayed.
            Boolean pps_yn = metadata.getString("pps_yn").equalsIgnoreCase("y");
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{                   
                        // As with package entries, every field becomes a string argument and the
                        // new fragment loads the tapped item's p_no.
                        final JSONObject productionData = recommendList.getJSONObject(position);
                        Iterator<String> ite = productionData.keys();
                        Bundle bundle = new Bundle();
                        
                        while (ite.hasNext()) {
                            String key = ite.next();
                            bundle.putString(key, productionData.getString(key));
                        }
                        CustomLog.e("productionData = > " + productionData);
                        Fragment fragment = new CategoryDetailFragment();
                        fragment.setArguments(bundle);
                        RootActivity rootActivity = (DetailActivity)getActivity();
                        if(pps_yn == true){
                            rootActivity.showFragmentAddtoBackStack(fragment);
                        } else {
                            rootActivity.showFragment(fragment);
                        }
                    } catch (Exception e){
                        CustomLog.e(e);
                    }                    
                }
            });
            gridView.setAdapter(adapter);
        } catch(Exception e){
            CustomLog.e(e);
        }
    }
   
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // 구매 및 변경
    ///////////////////////////////////////////////////////////////////////////////////////////
    void addSameProductItems(JSONArray productList) throws JSONException
    {

        // Builds one row per product of the same list in detailItemLayout, choosing for each row
        // between a play button, a price button for linked members and a membership check button;
        // an empty array adds nothing.
        if(productList.length() == 0) return;

        for (int i=0; i<productList.length(); i++) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View v = inflater.inflate(R.layout.view_category_detail_item, null);
                    RelativeLayout detailBuy = (RelativeLayout)v.findViewById(R.id.view_category_detail_buy);
                    Button btnViewer = (Button)v.findViewById(R.id.btn_categroy_detail_viewer);
                    Button btnUserCheck = (Button)v.findViewById(R.id.btn_user_check);
                    TextView typeTitle = (TextView) v.findViewById(R.id.lbl_detail_buy_tpye);
                    TextView tvitle = (TextView) v.findViewById(R.id.lbl_detail_buy_title);
                    LinearLayout viewWindow = (LinearLayout)v.findViewById(R.id.view_window);
                    // item is final because the row's click listeners read it at tap time, long
                    // after this loop has finished.
                    final JSONObject item = productList.getJSONObject(i);
                    tvitle.setText(item.getString("display_name"));
                    // Missing window flags count as false; only a case-insensitive y counts as
                    // true.
                    Boolean windowTv = item.isNull("window_tv") == false ? item.getString("window_tv").equalsIgnoreCase("y") : false;
                    Boolean windowPc = item.isNull("window_pc") == false ? item.getString("window_pc").equalsIgnoreCase("y") : false;
                    Boolean windowMobile = item.isNull("window_mobile") == false ? item.getString("window_mobile").equalsIgnoreCase("y") : false;
                    // vodLen comes from FormatUtil.isViewLenthLife applied to
                    // maximum_viewing_length and later decides whether a logged-in but unlinked
                    // user may still play this row.
                    Boolean vodLen = FormatUtil.isViewLenthLife(item.getString("maximum_viewing_length"));

                    // The helper label is made invisible, keeping its space, for products that
                    // include the TV window, and shown otherwise.
                    if(windowTv == true)
                        v.findViewById(R.id.lbl_detail_helper).setVisibility(View.INVISIBLE);
                    else
                        v.findViewById(R.id.lbl_detail_helper).setVisibility(View.VISIBLE);
                    
                    FormatUtil.setDetailWindowType(viewWindow, windowTv, windowMobile, windowPc);
                    FormatUtil.setDetailWindowType(viewWindow, windowTv, windowMobile, windowPc);

                    // SVOD and MSVOD rows show the monthly subscription text; other types, or a
                    // missing type, show the viewing length formatted by FormatUtil.
                    if(item.isNull("type") == false){
                        if(item.getString("type").equalsIgnoreCase("MSVOD") || item.getString("type").equalsIgnoreCase("SVOD"))
                            typeTitle.setText("월정액상품 가입으로 이용가능합니다.");
                        else
                            typeTitle.setText(FormatUtil.splitViewLengthStr(getActivity(), item.getString("maximum_viewing_length")));
                    } else {
                        typeTitle.setText(FormatUtil.splitViewLengthStr(getActivity(), item.getString("maximum_viewing_length")));
                    }

                    // A non-numeric price throws NumberFormatException out of this method into
                    // onConnectOk's catch, so no further rows are added.
                    Float price = Float.parseFloat(item.getString("price"));
                    // The play branch is taken for a zero or negative price, play_avail y, or type
                    // fod; short-circuiting reads type only when the first two fail. Example:
                    // price 0 shows the free-play label; price 1000 with play_avail y and type
                    // TVOD shows the plain play label.
                    if(price <=0 || item.getString("play_avail").equalsIgnoreCase("y") ||
                       item.getString("type").equalsIgnoreCase("fod"))
                    {
                        if(price <=0 || item.getString("type").equalsIgnoreCase("fod"))
                            btnViewer.setText("무료 바로보기");
                        else
                            btnViewer.setText("바로보기");
                        
                        detailBuy.setVisibility(View.GONE);
                        btnViewer.setVisibility(View.VISIBLE);
                        btnUserCheck.setVisibility(View.GONE);
                                               
                        btnViewer.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // A missing or non-numeric rating leaves adult false through the
                                // catches below.
                                Boolean adult = false;
                                try {
                                    String rating = item.getString("rating");
                                    if (rating != null && Integer.parseInt(rating) >= 19)
                                        adult = true;
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                // Login comes first; then a linked user (otp_authorized y) may
                                // play subject to the adult check, while an unlinked user may play
                                // only when vodLen is true and otherwise gets the linkage alert.
                                if(prefUtil.getPrefDataString("push_token", null) != null){
                                    // otp_authorized is read again at tap time, so a link made
                                    // after the row was built is honoured here, unlike the
                                    // price-or-check choice fixed when the row was built.
                                    String otp = prefUtil.getPrefDataString("otp_authorized", null);
                                    Boolean otpAuth = (otp != null ? otp.equalsIgnoreCase("y") : false);
                                    
                                    if(otpAuth == true){
                                        try {
                                            // ** 성인 인증 체크
                                            String isAdult = prefUtil.getPrefDataString("adult","N");
                                            if(adult == true && isAdult.equalsIgnoreCase("N")){
                                                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인제한 기기입니다.");
                                                return;
                                            }
                                            else if(otpAuth == false && item.getString("play_avail").equalsIgnoreCase("y") == false && !(price <= 0) 
                                                && item.getString("type").equalsIgnoreCase("fod") == false)
                                            {
                                            	AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다");
                                            }
                                            else {
                                                try {
                                                    // contains matches both SVOD and MSVOD; those play
                                                    // the page's own content from metadata vod_info,
                                                    // while other types play the row item's own
                                                    // vod_info, p_no and product_code.
                                                    if (item.getString("type").contains("SVOD")) {
                                                        JSONObject jvod = metadata.getJSONObject("vod_info");
                                                        VideoViewStarter.startVideoView(getActivity(), metadata.getString("p_no"), metadata.getString("product_code"),
                                                                jvod.getString("content_id"), "0", metadata.getString("display_name"), false, metadata.getString("preview_period"), metadata.getString("asset_id"));
                                                    } else {
                                                        JSONObject jvod = item.getJSONObject("vod_info");
                                                        VideoViewStarter.startVideoView(getActivity(), item.getString("p_no"), item.getString("product_code"), jvod.getString("content_id"), "0", item.getString("display_name"), false, item.getString("preview_period"), item.getString("asset_id"));                                           
                                                    }
                                                } catch (Exception e) {
                                                    CustomLog.e(e);
                                                }
                                            }
                                            
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // For unlinked users vodLen is the gate: true repeats the
                                        // adult check and playback choice used for linked users,
                                        // false shows the free-viewing linkage alert.
                                        if(vodLen == true){
                                            try {
                                                String isAdult = prefUtil.getPrefDataString("adult","N");
                                                if(adult == true && isAdult.equalsIgnoreCase("N")){
                                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인제한 기기입니다.");
                                                    return;
                                                }
                                                else if(otpAuth == false && item.getString("play_avail").equalsIgnoreCase("y") == false && !(price <= 0) 
                                                    && item.getString("type").equalsIgnoreCase("fod") == false)
                                                {
                                                	AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다");
                                                }
                                                else {
                                                    try {
                                                        if (item.getString("type").contains("SVOD")) {
                                                            JSONObject jvod = metadata.getJSONObject("vod_info");
                                                            VideoViewStarter.startVideoView(getActivity(), metadata.getString("p_no"), metadata.getString("product_code"),
                                                                    jvod.getString("content_id"), "0", metadata.getString("display_name"), false, metadata.getString("preview_period"), metadata.getString("asset_id"));
                                                        } else {
                                                            JSONObject jvod = item.getJSONObject("vod_info");
                                                            VideoViewStarter.startVideoView(getActivity(), item.getString("p_no"), item.getString("product_code"), jvod.getString("content_id"), "0", item.getString("display_name"), false, item.getString("preview_period"), item.getString("asset_id"));                                           
                                                        }
                                                    } catch (Exception e) {
                                                        CustomLog.e(e);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "무료시청은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                        }
                                    }                                                
                                } else {
                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
                                }
                            }
                        });
                    }
                    else
                    {
                        // Rows that are not playable right away show the price button to linked
                        // users and the membership check button to everyone else, using
                        // otpAuthorized from the last onResume.
                        if (otpAuthorized) {
                            detailBuy.setVisibility(View.VISIBLE);
                            btnViewer.setVisibility(View.GONE);
                            btnUserCheck.setVisibility(View.GONE);
                            TextView price2 = (TextView) detailBuy.findViewById(R.id.lbl_detail_price);
                            // total_price is displayed with comma grouping from
                            // FormatUtil.putComma.
                            price2.setText(FormatUtil.putComma(item.getString("total_price")));
                            
                            final Boolean blnSale;
                            
                            // A missing sale_yn counts as on sale; only a present value other than
                            // y blocks purchase with the sale-period-ended alert.
                            blnSale = item.isNull("sale_yn") == false ? item.getString("sale_yn").equalsIgnoreCase("y") : true;
                            
                            detailBuy.setOnClickListener(new OnClickListener() {
                                // Checks run in this order: login, adult restriction, sale period,
                                // the userIpKr preference, monthly-product linkage, and finally
                                // the window rule that picks between the payment pages and the
                                // TV-inclusive linkage alert.
                                public void onClick(View v) {
                                    String windowCloud ="n";
                                    String windowTv ="n";
                                    String type ="";
                                    Boolean adult = false;
                                    try {
                                        if(Integer.parseInt(item.getString("rating")) >= 19)
                                            adult = true;
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    if(prefUtil.getPrefDataString("push_token", null) != null){                                
                                        // ** 성인 인증 체크
                                        String isAdult = prefUtil.getPrefDataString("adult","N");
                                        if(adult == true && isAdult.equalsIgnoreCase("N")){
                                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인제한 기기입니다.");
                                        } else {
                                            if(blnSale == false){
                                                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "구매기간이 종료되었습니다.");
                                            } else {
                                                // userIpKr is a boolean preference turned into y or
                                                // n; false, including a missing value, blocks
                                                // purchase with the overseas restriction alert.
                                                String userIpKr = prefUtil.getPrefDataBool("userIpKr", false) == true ? "y" : "n" ;
                                                if(userIpKr.equalsIgnoreCase("y")){
                                                   
                                                    String otp =  prefUtil.getPrefDataString("otp_authorized", null);
                                                    Boolean otpAuth = otp != null ? otp.equalsIgnoreCase("y") : false; 
                                                    
                                                    // Missing window_cloud and window_tv fall back to n,
                                                    // and a missing type to an empty string that matches
                                                    // neither monthly type.
                                                    try{ windowCloud = item.getString("window_cloud"); } catch(Exception e) {}
                                                    try{ windowTv = item.getString("window_tv"); } catch(Exception e) {}
                                                    try{ type = item.getString("type"); } catch(Exception e) { e.printStackTrace();}
                                                    
                                                    if(otpAuth == false && item.isNull("type") == false && (type.equalsIgnoreCase("SVOD") == true || type.equalsIgnoreCase("MSVOD") == true))
                                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "월정액 가입은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                                    else{
                                                        // Purchase continues when the user is linked, when
                                                        // window_cloud is Y, or when an unlinked user buys a
                                                        // product whose window_tv is N. Example: unlinked
                                                        // with window_tv Y and window_cloud N gets the
                                                        // TV-inclusive alert; unlinked with window_tv N goes
                                                        // on to the payment pages.
                                                        if((windowTv.equalsIgnoreCase("N") && otpAuth == false) || windowCloud.equalsIgnoreCase("Y") || otpAuth == true){
                                                            try {
                                                                // type is read again here without the fallback, so a
                                                                // missing type throws into the empty catch below and
                                                                // the tap does nothing.
                                                                if( (item.getString("type").contains("SVOD") || item.getString("type").contains("MSVOD"))){
                                                                    try {
                                                                        if(otpAuth == false)
                                                                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "월정액 가입은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                                                        else 
                                                                        {
                                                                            CustomLog.e("setOnClickListener MONTH");
                                                                            
                                                                            // The monthly payment page receives every item field
                                                                            // as a string extra plus page set to
                                                                            // PAGE_TYPE_MONTH_PAYMENT.
                                                                            Intent intent = new Intent(getActivity(), DetailActivity.class);
                                                                            JSONObject productionData = item;
                                                                            Iterator<String> ite = productionData.keys();
                                                                            Bundle bundle = new Bundle();
                                                                            
                                                                            while (ite.hasNext()) {
                                                                                String key = ite.next();
                                                                                bundle.putString(key, productionData.getString(key));
                                                                            }
                                                                            CustomLog.e("productionData = > " + productionData);
                                                                            
                                                                            bundle.putString("page", "PAGE_TYPE_MONTH_PAYMENT");                                                                        
                                                                            intent.putExtras(bundle);
                                                                            startActivity(intent);
                                                                               
                                                                        }
                                                                       
                                                                    }catch(Exception e)
                                                                    {
                                                                        CustomLog.e(e);
                                                                    }
                                                                }
                                                                else {
                                                                    // Non-monthly products open PAGE_TYPE_PAYMENT with
                                                                    // the same copied fields.
                                                                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                                                                    try {
                                                                        JSONObject productionData = item;
                                                                        Iterator<String> ite = productionData.keys();
                                                                        Bundle bundle = new Bundle();
                                                                        
                                                                        while (ite.hasNext()) {
                                                                            String key = ite.next();
                                                                            bundle.putString(key, productionData.getString(key));
                                                                        }
                                                                        CustomLog.e("productionData = > " + productionData);
                                                                        
                                                                        bundle.putString("page", "PAGE_TYPE_PAYMENT");
                                                                        intent.putExtras(bundle);
                                                                        startActivity(intent);
                                                                    } catch (Exception e) {
                                                                        CustomLog.e(e);
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        else{
                                                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "이용기기에 TV가 포함된 상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다.");                                                        }                                                               
                                                    }
                                                } else {
                                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "해외에서는 시청 및 구매서비스가 제한됩니다.");
                                                }                                                                                                                            
                                            }
                                        }    
                                    } else {
                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
                                    }                                
                                 
                                }                            
                            });
                            
                        } else {
                            // Unlinked users see only the membership check button; it requires a
                            // push_token before opening the check page.
                            detailBuy.setVisibility(View.GONE);
                            btnViewer.setVisibility(View.GONE);           
                            btnUserCheck.setVisibility(View.VISIBLE);
                            btnUserCheck.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {                         
                                    if(prefUtil.getPrefDataString("push_token", null) != null){
                                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                                        intent.putExtra("page", "PAGE_TYPE_TBROAD_CHECK");
                                        intent.putExtra("type", "mypage");
                                        // The check page opens through startActivityForResult with
                                        // request code 220.
                                        startActivityForResult(intent, 220);   
                                    } else {
                                        // Without a push_token, the alert's button opens the login
                                        // page and dismisses the dialog.
                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                                intent.putExtra("page", "PAGE_TYPE_LOGIN");
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }); 
                        }
                    }
                    // Rows are appended in array order; an exception in an earlier step leaves the
                    // method before the current row is added, so later rows are also missing.
                    detailItemLayout.addView(v);
        }
    }
    
    void addSeriesProductItems(JSONArray productList) throws JSONException
    {
        // Builds series rows like addSameProductItems, with three differences: a playable row
        // opens a PackageListDialog for package or month content instead of playing the item, the
        // first paid playable row consumes pendingPackageDialog, and price rows with product codes
        // 441, 442 or 443 are hidden.
        if(productList.length() == 0) return;
        
        for (int i=0; i<productList.length(); i++) {
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View v = inflater.inflate(R.layout.view_category_detail_item, null);
                    RelativeLayout detailBuy = (RelativeLayout)v.findViewById(R.id.view_category_detail_buy);
                    Button btnViewer = (Button)v.findViewById(R.id.btn_categroy_detail_viewer);
                    Button btnUserCheck = (Button)v.findViewById(R.id.btn_user_check);
                    TextView typeTitle =(TextView) v.findViewById(R.id.lbl_detail_buy_tpye);
                    TextView tvitle = (TextView) v.findViewById(R.id.lbl_detail_buy_title);
                    LinearLayout viewWindow = (LinearLayout)v.findViewById(R.id.view_window);                  
                    final JSONObject item = productList.getJSONObject(i);
                    tvitle.setText(item.getString("display_name"));
                    Boolean windowTv = item.isNull("window_tv") == false ? item.getString("window_tv").equalsIgnoreCase("y") : false;
                    Boolean windowPc = item.isNull("window_pc") == false ? item.getString("window_pc").equalsIgnoreCase("y") : false;
                    Boolean windowMobile = item.isNull("window_mobile") == false ? item.getString("window_mobile").equalsIgnoreCase("y") : false;
                    Boolean vodLen = FormatUtil.isViewLenthLife(item.getString("maximum_viewing_length"));
                    
                    if(windowTv == true)
                        v.findViewById(R.id.lbl_detail_helper).setVisibility(View.INVISIBLE);
                    else
                        v.findViewById(R.id.lbl_detail_helper).setVisibility(View.VISIBLE);
                    
                    // Window icons are set from the three flags read above.
                    FormatUtil.setDetailWindowType(viewWindow, windowTv, windowMobile, windowPc);
                    
                    if(item.isNull("type") == false){
                        if(item.getString("type").equalsIgnoreCase("MSVOD") || item.getString("type").equalsIgnoreCase("SVOD"))
                            typeTitle.setText("월정액상품 가입으로 이용가능합니다.");
                        else
                            typeTitle.setText(FormatUtil.splitViewLengthStr(getActivity(), item.getString("maximum_viewing_length")));
                    } else {
                        typeTitle.setText(FormatUtil.splitViewLengthStr(getActivity(), item.getString("maximum_viewing_length")));
                    }
                    
                    // As in the same-product rows, a non-numeric price throws out of the method
                    // and stops the remaining rows.
                    Float price = Float.parseFloat(item.getString("price"));
                    if(price <=0 || item.getString("play_avail").equalsIgnoreCase("y") ||
                            item.getString("type").equalsIgnoreCase("fod"))
                    {
                        if(price <= 0 || item.getString("type").equalsIgnoreCase("fod"))
                            btnViewer.setText("무료 바로보기");
                        else
                        {
                            btnViewer.setText("바로보기");
                            // The deferred request from onResume is answered by the first paid,
                            // playable series row; the flag is cleared before content_type and
                            // packageMap are checked, so a missing map entry drops the request.
                            // Free rows never consume it.
                            if(pendingPackageDialog == true){
                                pendingPackageDialog = false;
                                // content_type of the page decides: package or month content opens
                                // the entries registered under this row's parent_product_no, which
                                // the loop in onConnectOk put into packageMap before this method
                                // ran.
                                if(metadata.getString("content_type").equalsIgnoreCase("package") || metadata.getString("content_type").equalsIgnoreCase("month")){
                                    if(packageMap.containsKey(item.getString("parent_product_no")) == true){
                                        PackageListDialog.Builder builder = new PackageListDialog.Builder(getActivity());
                                        builder.setArray(packageMap.get(item.getString("parent_product_no")));
                                        builder.create().show();
                                    }
                                }
                            }
                        }
                        
                        detailBuy.setVisibility(View.GONE);
                        btnViewer.setVisibility(View.VISIBLE);
                        btnUserCheck.setVisibility(View.GONE);
                        btnViewer.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                
                                // A missing or non-numeric rating is logged and leaves adult
                                // false.
                                Boolean adult = false;
                               try {
                                   if(Integer.parseInt(item.getString("rating")) >= 19)
                                       adult = true;
                               }catch(Exception e){
                                   e.printStackTrace();
                               }
                                
                                if(prefUtil.getPrefDataString("push_token", null) != null){
                                    String otp = prefUtil.getPrefDataString("otp_authorized", null);
                                    Boolean otpAuth = otp != null ? otp.equalsIgnoreCase("y") : false;
                                    
                                    // Unlike same rows, series playback never uses the row's own
                                    // vod_info: package or month content opens the package dialog,
                                    // and other content plays metadata vod_info.
                                    if(otpAuth == true){
                                        try {
                                            // ** 성인 인증 체크
                                            String isAdult = prefUtil.getPrefDataString("adult","N");
                                            if(adult == true && isAdult.equalsIgnoreCase("N")){
                                                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인제한 기기입니다.");
                                                return;
                                            }
                                            else if(otpAuth == false && item.getString("play_avail").equalsIgnoreCase("y") == false && !(price <= 0) 
                                                    && item.getString("type").equalsIgnoreCase("fod") == false)
                                            {
                                                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다");
                                            }
                                            else {
                                                try {
                                                    CustomLog.e("metason  = > " + metadata);
                                                    if(metadata.getString("content_type").equalsIgnoreCase("package") || metadata.getString("content_type").equalsIgnoreCase("month")){                                                  
                                                        // With no package registered under
                                                        // parent_product_no, the tap shows nothing.
                                                        if(packageMap.containsKey(item.getString("parent_product_no")) == true){
                                                            PackageListDialog.Builder builder = new PackageListDialog.Builder(getActivity());
                                                            builder.setArray(packageMap.get(item.getString("parent_product_no")));
                                                            builder.create().show();
                                                        }
                                                    } else {
                                                        JSONObject jvod = metadata.getJSONObject("vod_info");
                                                        VideoViewStarter.startVideoView(getActivity(), metadata.getString("p_no"), metadata.getString("product_code"),
                                                                jvod.getString("content_id"), "0", metadata.getString("display_name"), false, metadata.getString("preview_period"), metadata.getString("asset_id"));
                                                    }
                                                } catch (Exception e) {
                                                    CustomLog.e(e);
                                                }
                                            }                                            
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // Unlinked users follow the same choice as linked ones
                                        // when vodLen is true; otherwise they get the free-viewing
                                        // linkage alert.
                                        if(vodLen == true){
                                            try {
                                                String isAdult = prefUtil.getPrefDataString("adult","N");
                                                if(adult == true && isAdult.equalsIgnoreCase("N")){
                                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인제한 기기입니다.");
                                                    return;
                                                }
                                                else if(otpAuth == false && item.getString("play_avail").equalsIgnoreCase("y") == false && !(price <= 0) 
                                                    && item.getString("type").equalsIgnoreCase("fod") == false)
                                                {
                                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다");
                                                }
                                                else {
                                                    try {
                                                        CustomLog.e("metason  = > " + metadata);
                                                        if(metadata.getString("content_type").equalsIgnoreCase("package") || metadata.getString("content_type").equalsIgnoreCase("month")){                                                  
                                                            if(packageMap.containsKey(item.getString("parent_product_no")) == true){
                                                                PackageListDialog.Builder builder = new PackageListDialog.Builder(getActivity());
                                                                builder.setArray(packageMap.get(item.getString("parent_product_no")));
                                                                builder.create().show();
                                                            }
                                                        } else {
                                                            JSONObject jvod = metadata.getJSONObject("vod_info");
                                                            VideoViewStarter.startVideoView(getActivity(), metadata.getString("p_no"), metadata.getString("product_code"),
                                                                    jvod.getString("content_id"), "0", metadata.getString("display_name"), false, metadata.getString("preview_period"), metadata.getString("asset_id"));
                                                        }
                                                    } catch (Exception e) {
                                                        CustomLog.e(e);
                                                    }
                                                }                                                
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "무료시청은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                        }
                                    }  
                                    
                                } else {
                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
                                }
                            }
                        });
                    }
                    else
                    {                  
                        // Price rows for product codes 441, 442 and 443 are hidden but still built
                        // and appended; other codes stay visible.
                        if(item.getString("product_code").equals("441") || item.getString("product_code").equals("442") || item.getString("product_code").equals("443"))
                            v.setVisibility(View.GONE);
                        else
                            v.setVisibility(View.VISIBLE);
                        if (otpAuthorized) {
                            detailBuy.setVisibility(View.VISIBLE);
                            btnViewer.setVisibility(View.GONE);
                            btnUserCheck.setVisibility(View.GONE);
                            TextView price2 = (TextView) detailBuy.findViewById(R.id.lbl_detail_price);
                            price2.setText(FormatUtil.putComma(item.getString("total_price")));
                            final Boolean blnSale;
                            // A missing sale_yn counts as on sale, the same rule as for
                            // same-product rows.
                            blnSale = item.isNull("sale_yn") == false ? item.getString("sale_yn").equalsIgnoreCase("y") : true;
                            
                            detailBuy.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    String windowCloud ="n";
                                    String windowTv ="n";
                                    String type ="";
                                    Boolean adult = false;
                                    try {
                                        if(Integer.parseInt(item.getString("rating")) >= 19)
                                            adult = true;
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    if(prefUtil.getPrefDataString("push_token", null) != null){                                
                                        // ** 성인 인증 체크
                                        String isAdult = prefUtil.getPrefDataString("adult","N");
                                        if(adult == true && isAdult.equalsIgnoreCase("N")){
                                            AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "성인제한 기기입니다.");
                                        } else {
                                            if(blnSale == false){
                                                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "구매기간이 종료되었습니다.");
                                            } else {
                                                String userIpKr = prefUtil.getPrefDataBool("userIpKr", false) == true ? "y" : "n" ;
                                                if(userIpKr.equalsIgnoreCase("y")){
                                                   
                                                    String otp =  prefUtil.getPrefDataString("otp_authorized", null);
                                                    Boolean otpAuth = otp != null ? otp.equalsIgnoreCase("y") : false; 
                                                    
                                                    try{ windowCloud = item.getString("window_cloud"); } catch(Exception e) {}
                                                    try{ windowTv = item.getString("window_tv"); } catch(Exception e) {}
                                                    try{ type = item.getString("type"); } catch(Exception e) { e.printStackTrace();}
                                                    
                                                    // The same checks as the same-product version in a
                                                    // flat else-if chain; the second condition reduces
                                                    // to unlinked, window_tv not N and window_cloud not
                                                    // Y. Example: unlinked with window_tv Y and
                                                    // window_cloud N gets the TV alert, while
                                                    // window_cloud Y moves on to the payment choice.
                                                    if(otpAuth == false && item.isNull("type") == false && (type.equalsIgnoreCase("SVOD") == true || type.equalsIgnoreCase("MSVOD") == true))
                                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "월정액 가입은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                                    else if((windowTv.equalsIgnoreCase("N") == false || otpAuth == true) && windowCloud.equalsIgnoreCase("Y") == false && otpAuth == false) 
                                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "이용기기에 TV가 포함된 상품 구매 및 시청은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                                    
                                                    else if( (type.contains("SVOD") || type.contains("MSVOD")) == true){
                                                        // type here carries the empty-string fallback from
                                                        // above, so a missing type reaches the plain payment
                                                        // page instead of ending in an exception.
                                                        try {
                                                            if(otpAuth == false)
                                                                AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "월정액 가입은 B tv cable 회원 연동을 하셔야 가능합니다.");
                                                            else 
                                                            {
                                                                CustomLog.e("setOnClickListener MONTH");
                                                                
                                                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                                                JSONObject productionData = item;
                                                                Iterator<String> ite = productionData.keys();
                                                                Bundle bundle = new Bundle();
                                                                
                                                                while (ite.hasNext()) {
                                                                    String key = ite.next();
                                                                    bundle.putString(key, productionData.getString(key));
                                                                }
                                                                CustomLog.e("productionData = > " + productionData);
                                                                
                                                                bundle.putString("page", "PAGE_TYPE_MONTH_PAYMENT");                                                                        
                                                                intent.putExtras(bundle);
                                                                startActivity(intent);
                                                                   
                                                            }
                                                           
                                                        }catch(Exception e)
                                                        {
                                                            CustomLog.e(e);
                                                        }
                                                    }
                                                    else {
                                                        // Non-monthly products open PAGE_TYPE_PAYMENT with
                                                        // every item field copied as a string extra.
                                                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                                                        try {
                                                            JSONObject productionData = item;
                                                            Iterator<String> ite = productionData.keys();
                                                            Bundle bundle = new Bundle();
                                                            
                                                            while (ite.hasNext()) {
                                                                String key = ite.next();
                                                                bundle.putString(key, productionData.getString(key));
                                                            }
                                                            CustomLog.e("productionData = > " + productionData);
                                                            
                                                            bundle.putString("page", "PAGE_TYPE_PAYMENT");
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            CustomLog.e(e);
                                                        }
                                                    }
                                                } else {
                                                    AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "해외에서는 시청 및 구매서비스가 제한됩니다.");
                                                }                                                                                                                            
                                            }
                                        }    
                                    } else {
                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요한 기능입니다.");
                                    }                                
                                    
                                }                            
                            });
                            
                        } else {
                            // Unlinked users get the membership check button with the same login
                            // handling and request code 220 as same-product rows.
                            detailBuy.setVisibility(View.GONE);
                            btnViewer.setVisibility(View.GONE);           
                            btnUserCheck.setVisibility(View.VISIBLE);
                            btnUserCheck.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {                         
                                    if(prefUtil.getPrefDataString("push_token", null) != null){
                                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                                        intent.putExtra("page", "PAGE_TYPE_TBROAD_CHECK");
                                        intent.putExtra("type", "mypage");
                                        startActivityForResult(intent, 220);   
                                    } else {
                                        AlertUtile.showAlertMeg(getActivity(), AlertUtile.ALERT_TITLE_DEFAULT, "로그인이 필요합니다.", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getActivity(), DetailActivity.class);
                                                intent.putExtra("page", "PAGE_TYPE_LOGIN");
                                                startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }); 
                        }
                    }
                    // Rows hidden for codes 441, 442 and 443 are appended too, but with visibility
                    // GONE they take no space in the layout.
                    detailItemLayout.addView(v);   
        }
    }
   
    
    /**
     * Holds the views of one recommendation cell, looked up once after inflation and stored in the
     * cell's tag so recycled cells skip findViewById.
     */
    class SubItemHolder{
        AutoSizeImageView thumbnailImage;
        TextView titleLabel;
        TextView ratingLabel;
        TextView likeLabel;
        ImageView starImage;  
        void bindViews(View root){     
            likeLabel = (TextView)root.findViewById(R.id.lbl_detail_like);
            starImage =(ImageView)root.findViewById(R.id.img_star);
            thumbnailImage = (AutoSizeImageView)root.findViewById(R.id.img_category_sub);
            titleLabel = (TextView)root.findViewById(R.id.lbl_sub_category_title);
            ratingLabel = (TextView)root.findViewById(R.id.lbl_detail_rating);
        }
    }

}

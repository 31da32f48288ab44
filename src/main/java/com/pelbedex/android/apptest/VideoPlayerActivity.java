/*
 * Runs a full-screen video player that fetches a one-time playback address from a player API,
 * opens a DRM session and plays the stream on a SurfaceView through a native media player.
 * onCreate reads content identifiers from the launching Intent, starts requestOTUHttpTask and
 * builds the UI with initSetting; requestOTU then posts openMdiaUrl to the main thread, which
 * opens DRM, sets the data source, optionally offers resume and calls startMediaPlay. onPrepared
 * starts playback and, when not a preview, loads the series playlist. A one-second polling
 * runnable drives the seek bar, time labels, next-episode popup and a periodic user-id overlay,
 * and touch gestures seek horizontally or adjust brightness and volume vertically. Save-time
 * requests on close, back, completion or next-episode report the position and then either finish
 * or load the next episode.
 */
package com.pelbedex.android.apptest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbedex.android.ovenmediaplayer.OvenBufferingListener;
import com.pelbedex.android.ovenmediaplayer.OvenCompletionListener;
import com.pelbedex.android.ovenmediaplayer.OvenDisplayChangeListener;
import com.pelbedex.android.ovenmediaplayer.OvenErrorListener;
import com.pelbedex.android.ovenmediaplayer.OvenInitCompleteListener;
import com.pelbedex.android.ovenmediaplayer.OvenLogListener;
import com.pelbedex.android.ovenmediaplayer.OvenMediaPlayer;
import com.pelbedex.android.ovenmediaplayer.OvenPreparedListener;
import com.pelbedex.android.ovenmediaplayer.OvenSeekCompleteListener;
import com.pelbedex.android.ovenmediaplayer.OvenTimedMetadataUpdatedListener;
import com.pelbedex.android.ovenplayer.R;
import com.mirenia.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own GestureDetector listener, so onScroll and onSingleTapUp receive raw
 * gestures and forward them to the EventsListener built in initControllerView; it also receives
 * callbacks from the brightness and volume seek bars.
 */
public class VideoPlayerActivity extends Activity implements GestureDetector.OnGestureListener, BrightnessSeekBar.Listener, VolumeSeekBar.Listener
  {
    public static final String TAG1 = "FensterGestureListener";
    public static final String TAG2 = "jj";
    /**
     * Base address for every player API request; a system property of that name overrides the
     * built-in default.
     */
    static final String API_HOST = System.getProperty("tbroad.player", "http://203.0.113.11"); //플레이어 API 주소

    // GestureRecognizer
    private static final int SHOW_PROGRESS = 2;
    /**
     * Drag modes held in mCurDragType: once onScroll locks a gesture to one axis, the other axis
     * is ignored until ACTION_UP resets it to DRAG_NONE.
     */
    private static final int DRAG_NONE = 100;
    private static final int DRAG_VERTICAL = 101;
    private static final int DRAG_HORIZENTAL = 102;
    private static final int FADE_OUT = 1;
    /**
     * Minimum displacement in pixels from the gesture's starting point before onScroll treats
     * movement as a drag on either axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Initial seek bar maximum; once playback runs, updateStatus replaces it with the duration in
     * milliseconds, so progress values become positions in milliseconds.
     */
    public static final int MAX_VIDEO_PROGRESS = 1000;
    /**
     * Step added or subtracted by the skipping-unit helpers.
     */
    public static final int SKIP_VIDEO_PROGRESS = 10000;
    public static final int DEFAULT_VIDEO_START = 0;
    /**
     * Gesture handlers act only when exactly this many pointers are down, so pinches and
     * multi-finger touches are ignored.
     */
    public static final int ONE_FINGER = 1;

    /**
     * Created in initMediaControls; the surface callbacks, listeners and polling loop all
     * dereference it, so initSetting must have run before any of them fire.
     */
    private OvenMediaPlayer mMediaPlayer;

    /**
     * Shown at the start of onCreate and dismissed when prepare succeeds or the activity is
     * destroyed.
     */
    LoadingDialog loading;
    private SurfaceView mVideoView;
    private SeekBar mProgress;
    private BrightnessSeekBar mBrightness;
    private VolumeSeekBar mVolume;
    /**
     * True while the user holds the seek bar thumb; it makes onProgressChanged seek immediately
     * and stops the auto-hide runnable from hiding the controls.
     */
    private boolean mDragging;

    // ==============================


    int[] arRes_off = {R.drawable.btn_md_off, R.drawable.btn_hd_off, R.drawable.btn_uhd_off};
    /**
     * Parallel to arRes_off: index n in both arrays is the on/off image for arBtnUhd[n].
     */
    int[] arRes_on = {R.drawable.btn_md_on, R.drawable.btn_hd_on, R.drawable.btn_uhd_on};


    /**
     * Target position in milliseconds computed during a horizontal screen drag; onTouchEvent
     * applies it with seekTo on ACTION_UP.
     */
    private int mNewposition;


    /**
     * Built with this activity as listener; onTouchEvent forwards every event to it.
     */
    private GestureDetector gestureDetector;
    /**
     * Receives the axis-locked scroll events dispatched by onScroll; initControllerView replaces
     * it with the implementation that seeks and adjusts brightness or volume.
     */
    private EventsListener listener;
    /**
     * Only the two-argument constructor sets this from ViewConfiguration.
     */
    private int minFlingVelocity = 1;


    /**
     * Base position for horizontal drag seeks; it is refreshed only when the player reports a
     * positive position that differs from it, so a zero reading during buffering keeps the last
     * known base.
     */
    private int iCurrentPosition = 0;

    /**
     * Last vertical displacement seen by onScroll; comparing the next displacement against it
     * yields the drag direction, and ACTION_UP resets it to 0.
     */
    private float iSeekDalta = 0;

    /**
     * Position in milliseconds at which playback restarts after a quality switch or a resume
     * choice.
     */
    private int iBitPosition = 0;

    private AudioManager audioManager;
    private int brightness;
    /**
     * Assigned in attachHandlerToUI together with window.
     */
    private ContentResolver cResolver;
    private Window window;


    private RelativeLayout frameLayout = null;
    private LinearLayout topLayout = null;
    private RelativeLayout centerLayout = null;
    private LinearLayout centerRightLayout = null;
    private LinearLayout centerRightLayout1 = null;
    private LinearLayout centerRightLayout2 = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout seriesLinearLayout = null;
    private RelativeLayout seriesRelativeLayout = null;

    private ImageButton btnClose = null;
    private ImageButton btnLock = null;
    private ImageButton btnLike = null;
    /**
     * Three quality buttons built in code by initInterfaceUI rather than taken from the layout;
     * each button's view id equals its array index, which the click handler relies on.
     */
    private ImageButton[] arBtnUhd = new ImageButton[3];
    private Button btnSeriesOk = null;
    private Button btnSeriesColse = null;
    private Button btnSeriesRelaOk = null;
    private Button btnSeriesRelaColse = null;
    private TextView tvSubject = null;
    private TextView tvCurrentTime = null;
    private TextView tvEndTime = null;
    private TextView tvState = null;
    private TextView tvSeriesInfo = null;
    private TextView tvSeriesRelaInfo = null;

    /**
     * Overlay that briefly shows the user id during playback; updateStatus controls when it
     * appears.
     */
    private TextView tvWater = null;

    // intent 로 받아야하는 거들.
    private String mUri = "";
    /**
     * Identifiers below are filled from the launching Intent in onCreate and sent as query
     * parameters to the player API.
     */
    private String mConId = "";
    private String mProduct_id = "";
    private String mToken = "";
    private String mTitle = "";
    private String mUser_id = "";
    /**
     * Resume position in seconds as text, taken from the playn response and parsed by openMdiaUrl.
     */
    private String mSeekTime = "0";
    /**
     * Preview length in seconds; onCreate overwrites it with the preview_time extra unless that
     * extra is missing or "0", and startMediaPlay converts it to milliseconds.
     */
    private String mPreview_time = "180";        // 무료 미리 보기 시간.
    private String mProduct_code = "";
    private String mDevice_id = "";
    private String mAsset_id = "";
    /**
     * From the playn response; "Y" or "y" selects one of two fixed content-type strings passed to
     * the DRM open call.
     */
    private String mUhd_yn = "";
    /**
     * Device name reported by the server, shown in the "watching on another device" dialog.
     */
    private String mNickName = "";

    /**
     * Next episode's p_no, product_code, title and content_id, filled by requestList and used by
     * the next-episode buttons and requestSaveTime.
     */
    private JSONObject mSeries = null;
    /**
     * Parsed form of mSeekTime in seconds.
     */
    private int mSeek = 0;

    /**
     * True when the preview extra is "yes"; preview mode disables seek gestures, like, resume, the
     * series popup, the multi-device check and the save-time request.
     */
    private boolean bIsPreview = false;
    private boolean bIsBack = false;
    private boolean bIsLock = false;
    private boolean bIsLike = false;
    private boolean bIsUhd = false;
    /**
     * Set by the completion listener; while it is set and the player reports stopped, updateStatus
     * sends a save-time request, and requestSaveTime clears it.
     */
    private boolean bIsComplete = false;
    /**
     * True before the first prepare and after a quality switch; onPrepared then calls
     * setStreamInfo, which refreshes the quality buttons and clears it.
     */
    private boolean bIsBitChange = false;
    /**
     * bIsBright and bIsVolume record which half of the screen a vertical drag started on; each
     * blocks the other's update until ACTION_UP clears both.
     */
    private boolean bIsBright = false;
    private boolean bIsVolume = false;
    /**
     * Marks that a horizontal screen drag is in progress, so ACTION_UP commits mNewposition
     * instead of toggling the controls.
     */
    private boolean bIsScreenDragging = false;
    /**
     * Set in onCreate so the first idle call-state callback after the phone listener is registered
     * is skipped rather than calling onResume.
     */
    private boolean bIsFirstResume = false;
    /**
     * Whether the next episode is already purchased; decides between playing it in place and
     * opening its detail screen.
     */
    private boolean bIsPurchase = false;
    /**
     * Set when the user closes the next-episode popup so updateStatus stops showing it again
     * during the remaining minute.
     */
    private boolean bIsSeriesPopupClose = false;
    /**
     * True when requestList found a next episode for the current product.
     */
    private boolean bIsSeries = false;
    /**
     * Read by requestSaveTimeHttpTask when it runs: true makes requestSaveTime report position 0
     * and, for a purchased next episode, load it instead of finishing.
     */
    private boolean bIsseriesEnd = false;
    /**
     * Server report that this content is playing on another device; openMdiaUrl refuses to open
     * while it is true.
     */
    private boolean bIsPlaying = false;
    /**
     * Kept so onDestroy can cancel the pending OTU request.
     */
    private requestOTUHttpTask mOTUTask = null;
    private MyPhoneStateListener phoneStateListener = null;

    /**
     * Set by onPause unless a phone call caused the pause; onPrepared ignores prepare results
     * while it is set.
     */
    private boolean mPause;
    private boolean mManualDragging;
    /**
     * True while a ringing call caused the pause, so onPause leaves mPause false and the idle
     * callback can resume playback.
     */
    private boolean mTeleCall;
    static String TAG = "OvenPlayerApp";
    /**
     * When the system bars reappear, the listener in onCreate posts mHideRunnable here to hide
     * them again after two seconds.
     */
    Handler mHideHandler = new Handler();
    Runnable mHideRunnable = new Runnable() {
      @Override
      public void run() {
        hideSystemUi();
      }
    };
    //**********************************************************************
    private View.OnClickListener btnSeriesOkListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bIsPurchase) {
          try {
            tvSubject.setText(mSeries.getString("title"));
            // Cleared so the popup can appear again near the end of the next episode.
            bIsSeriesPopupClose = false;
            bIsseriesEnd = true;
          }
          catch (JSONException e) {
            e.printStackTrace();
          }
          try {
            requestSaveTimeHttpTask task = new requestSaveTimeHttpTask();
            task.execute(null, null, null);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          try {
            bIsseriesEnd = true;
            // Builds a view Intent addressed to the next episode's detail screen from its p_no.
            String url = "vodapp://detail?p_no=" + mSeries.getString("p_no");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
          }
          catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the save-time request, so the activity stays open when the next
            // episode's p_no is missing.
            return;
          }
          try {
            requestSaveTimeHttpTask task = new requestSaveTimeHttpTask();
            task.execute(null, null, null);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };
    /**
     * Hides both popup variants and records the close so updateStatus does not show them again.
     */
    private View.OnClickListener btnSeriesCloseListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        bIsSeriesPopupClose = true;
        seriesLinearLayout.setVisibility(View.GONE);
        seriesRelativeLayout.setVisibility(View.GONE);
      }
    };
    //**********************************************************************
    int cnt = 0;
    /**
     * mHandler drives the one-second status loop; mUiHandler carries the overlay auto-hide work
     * and is replaced by checkUI on each call.
     */
    private Handler mHandler = new Handler();
    private Handler mUiHandler = new Handler();
    /**
     * Reposts itself every second while updateStatus returns true, which holds until mMediaPlayer
     * is null.
     */
    private Runnable updateTimeTask = new Runnable() {
      public void run() {
        if (updateStatus()) {
          mHandler.postDelayed(this, 1000);
        }
      }
    };

    /**
     * Same one-second loop on mUiHandler, restarted by setVisibleUI whenever the controls are
     * shown.
     */
    private Runnable updateUiTimeTask = new Runnable() {
      public void run() {
        if (updateStatus()) {
          mUiHandler.postDelayed(this, 1000);
        }
      }
    };

    OvenLogListener mLogListener = new OvenLogListener() {
      @Override
      public void onLog(OvenMediaPlayer mp, int type, String msg) {
        Log.d("mLogListener", msg);
      }
    };


    OvenInitCompleteListener mInitCompleteListener = new OvenInitCompleteListener() {
      @Override
      public void onInitComplete(OvenMediaPlayer mp) {
      }
    };

    /**
     * Ignores the result while the activity is paused. A failed prepare shows a toast and
     * finishes; a successful one dismisses the loading dialog, syncs the quality buttons if a
     * switch is pending, starts playback and, outside preview, fetches the playlist that decides
     * whether the next-episode popup exists.
     */
    OvenPreparedListener mPreparedListener = new OvenPreparedListener() {
      @Override
      public void onPrepared(OvenMediaPlayer mp, boolean result) {
        if (!mPause) {
          if (!result) {
            Toast.makeText(getApplicationContext(), "네트워크 장애 또는 잘못된 정보 입니다.", Toast.LENGTH_SHORT).show();
            finish();
          } else {
            loading.dismiss();
            // 해상도 가져오기.
            if (bIsBitChange) {
              // setStreamInfo picks the highlighted button from the _L/_M/_H marker in mUri, not
              // from the value passed in.
              setStreamInfo(mMediaPlayer.getStreamInfo(0));
            }

            mMediaPlayer.start();

            if (!bIsPreview) {
              try {
                requestListHttpTask task = new requestListHttpTask();
                task.execute(null, null, null);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    };


    OvenBufferingListener mBufferingUpdateListener = new OvenBufferingListener() {
      public void onBuffering(OvenMediaPlayer mp, int percentage) {
      }
    };

    /**
     * Only logs: what is a category (connection, stream analysis, playback or other) and extra a
     * detail code in the matching thousand range; playback is neither stopped nor finished here.
     */
    OvenErrorListener mErrorListener = new OvenErrorListener() {
      public void onError(OvenMediaPlayer mp, int what, int extra, String msg) {
        Log.e(TAG, String.format("error : %d, extra : %d, reason : %s", what, extra, msg));
        switch(what){
          case 1000:
            Log.d(TAG, String.format("[접속 중 오류]"));
            break;
          case 2000:
            Log.d(TAG, String.format("[스트리밍 분석 중 오류]"));
            break;
          case 3000:
            Log.d(TAG, String.format("[재생 중 오류]"));
            break;
          case 9000:
            Log.d(TAG, String.format("[기타 오류]"));
            break;
        }

        switch(extra) {
          case 1001:
            Log.d(TAG, String.format("프로토콜 지원 불가. reason(%s)", msg));
            break;
          case 1002:
            Log.d(TAG, String.format("접속 불가. reason(%s)", msg));
            break;
          case 1003:
            Log.d(TAG, String.format("잘못된 요청. reason(%s)", msg));
            break;
          case 1004:
            Log.d(TAG, String.format("권한 없음. reason(%s)", msg));
            break;
          case 1005:
            Log.d(TAG, String.format("요청 거부됨. reason(%s)", msg));
            break;
          case 1006:
            Log.d(TAG, String.format("타임아웃. reason(%s)", msg));
            break;
          case 1999:
            Log.d(TAG, String.format("정의안됨. Reason 참조. reason(%s)", msg));
            break;
          case 2001:
            Log.d(TAG, String.format("지원하지 않는 스트림 정보. reason(%s)", msg));
            break;
          case 2002:
            Log.d(TAG, String.format("지원하지 않는 코덱. reason(%s)", msg));
            break;
          case 2003:
            Log.d(TAG, String.format("스트리밍 분석 실패. reason(%s)", msg));
            break;
          case 2999:
            Log.d(TAG, String.format(". reason(%s)", msg));
            break;
          case 3001:
            Log.d(TAG, String.format("코덱 디코딩 실패. reason(%s)", msg));
            break;
          case 3002:
            Log.d(TAG, String.format("네트워크 타임아웃. reason(%s)", msg));
            break;
          case 3003:
            Log.d(TAG, String.format("네트워크 중단. reason(%s)", msg));
            break;
          case 3004:
            Log.d(TAG, String.format(" 렌더링 지연(오디오 또는 비디오의 성능 부족). reason(%s)", msg));
            break;
          case 3999:
            Log.d(TAG, String.format("정의안됨. Reason 참조. reason(%s)", msg));
            break;
        }
      }
    };

    /**
     * Resizes the surface buffer to the decoded video size the player reports.
     */
    OvenDisplayChangeListener mDisplayChangeListener = new OvenDisplayChangeListener() {
      public void onDisplayChange(OvenMediaPlayer mp, int width, int height) {
        Log.i(TAG, "onDisplayChange");
        mp.getDisplayHolder().setFixedSize(width, height);
      }
    };

    /**
     * Only records completion; the save-time request follows when updateStatus next sees the
     * stopped status.
     */
    OvenCompletionListener mCompletionListener = new OvenCompletionListener() {
      public void onCompletion(OvenMediaPlayer mp) {
        Log.i(TAG2, "mCompletionListener");
        bIsComplete = true;
      }
    };

    OvenSeekCompleteListener mSeekCompleteListener = new OvenSeekCompleteListener() {
      @Override
      public void onSeekComplete(OvenMediaPlayer mp) {

      }
    };

    OvenTimedMetadataUpdatedListener mTimedMetaDataListener = new OvenTimedMetadataUpdatedListener() {
      public void onTimedMetadataUpdate(OvenMediaPlayer mp, String json) {

      }
    };
    /**
     * Any message posted here shows the network or URI error toast; the activity is not finished.
     */
    @SuppressLint("HandlerLeak")
    Handler mTermHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        onErrorAndFinish();
      }
    };

    float iSeek1 = 0;
    // listener
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener()
    {
      // Two modes. With the thumb held, progress is already a position in milliseconds and is
      // sought at once. From a screen drag, progress is the finger's horizontal displacement and
      // is scaled into a pending target applied on ACTION_UP.
      @SuppressLint("NewApi")
      @Override
      public void onProgressChanged( SeekBar bar, int progress, boolean fromuser )
      {
        if( bIsPreview ) return;
        // Programmatic setProgress calls from updateStatus arrive with fromuser false and return
        // here, so they never trigger a seek.
        if( !fromuser && !mManualDragging ) return;

        if (mMediaPlayer.getCurrentPosition() > 0 && mMediaPlayer.getCurrentPosition() != iCurrentPosition) {
          iCurrentPosition = mMediaPlayer.getCurrentPosition();
        }
        long duration = mMediaPlayer.getDuration();
        long skipval = 0;

        // Thumb drag: updateStatus has set the bar's max to the duration in milliseconds, so
        // progress maps directly to a seek position.
        if( mDragging == true )
        {
          mMediaPlayer.seekTo( progress );
          tvCurrentTime.setText(stringForTime(progress, false));
        }
        else
        {
          bIsScreenDragging = true;
          // The displacement is measured from where the gesture began, so each call recomputes
          // from the same base rather than accumulating: a 300 px drag right from 120000 ms gives
          // 120000 + 9000 = 129000 ms.
          progress *= 30;
          skipval = iCurrentPosition + progress;

          // Clamps the target to the range 0 to 100 ms before the end, so a long drag past either
          // edge stays playable.
          if( skipval >= duration) {
            skipval = duration - 100;
          } else if (skipval <= 0) {
            skipval = 0;
          }
          mNewposition = (int) skipval;
          mNewposition -= 4;
          tvCurrentTime.setText(stringForTime((int) skipval, false));
          tvState.setText(stringForTime((int) skipval, false));
        }
        bIsBack = false;
      }

      @Override
      public void onStartTrackingTouch( SeekBar bar )
      {
        if( bIsPreview ) return;

        // Marks the thumb as held so neither setProgress nor the auto-hide runnable interfere
        // while dragging.
        mDragging = true;

        // removeMessages(0) also drops runnables posted to this handler, because those messages
        // carry what 0, so the pending auto-hide is cancelled.
        mUiHandler.removeMessages(0);

        mHandler.removeMessages( SHOW_PROGRESS );
      }

      @Override
      public void onStopTrackingTouch( SeekBar bar )
      {
        // Restarts the five-second auto-hide once the thumb is released.
        mUiHandler.postDelayed(mRunnable, 5000);
        mDragging = false;
      }
    };


    /**
     * The framework creates activities through this no-argument constructor.
     */
    public VideoPlayerActivity() {
    }

    // *********** 시크바 터치 시 widget controller 유지 시켜주기 위해 runnable ****************
    private Runnable mRunnable;
      /**
       * Stores a gesture listener and the scaled minimum fling velocity; the framework launch path
       * does not use this constructor, and initControllerView replaces listener in any case.
       */
      public VideoPlayerActivity(EventsListener listener, ViewConfiguration v) {
      this.listener = listener;
      this.minFlingVelocity = v.getScaledMinimumFlingVelocity();
    }

    /**
     * Both skipping helpers return the current seek bar progress shifted by SKIP_VIDEO_PROGRESS
     * without clamping.
     */
    private int backwardSkippingUnit() {
      return mProgress.getProgress() - SKIP_VIDEO_PROGRESS;
    }

    private int forwardSkippingUnit() {
      return mProgress.getProgress() + SKIP_VIDEO_PROGRESS;
    }

    /**
     * Scales a horizontal scroll against the screen width in pixels.
     */
    private int extractHorizontalDeltaScale(float currentScrollX, SeekBar progress) {
      DisplayMetrics displaymetrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      return extractDeltaScale(displaymetrics.widthPixels, currentScrollX, progress);
    }

    /**
     * Scales a vertical scroll against the video height reported by the player.
     */
    private int extractVerticalDeltaScale(float currentScrollY, SeekBar progress) {
      return extractDeltaScale(mMediaPlayer.getVideoHeight(), currentScrollY, progress);
    }

    /**
     * size - size * 2 equals -size, so both branches compute progress + scroll / size * max.
     * Example: progress 400, max 1000, size 1920: a scroll of -480 gives 400 - 250 = 150 and a
     * scroll of +480 gives 650.
     */
    private int extractDeltaScale(int size, float currentScrollY, SeekBar progress) {
      int currentScroll = (int) currentScrollY;
      float currentProgress = progress.getProgress();
      int maxProgress = progress.getMax();

      return (int) (currentScroll < DEFAULT_VIDEO_START ? currentProgress -
          ((float) currentScroll / (size - size * 2)) * maxProgress : currentProgress +
          ((float) currentScroll / (size)) * maxProgress);
    }

    /**
     * Posted two seconds after the system bars reappear; unlike hideSoftBar it adds the
     * low-profile flag and sets neither the fullscreen nor the immersive flags.
     */
    private void hideSystemUi() {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }


    /**
     * Surface callbacks bind and unbind the player's display; they run after onCreate returns, by
     * which time initMediaControls has created the player. The status loop is started here with a
     * 500 ms delay.
     */
    public void attachHandlerToUI() {
      // 비디오 화면이 보여질 SurfaceView 를 대입합니다.
      mVideoView = (SurfaceView) findViewById(R.id.surfaceView1);
      mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
          mMediaPlayer.clearDisplay();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
          mMediaPlayer.setDisplay(holder);

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
          mMediaPlayer.setDisplay(holder);
        }
      });

      // 진행바
      mProgress = (SeekBar) findViewById(R.id.seekBar1);
      mProgress.setOnSeekBarChangeListener(mSeekListener);
      // Progress runs 0 to 1000 until updateStatus sets the max to the duration.
      mProgress.setMax(MAX_VIDEO_PROGRESS);
      mProgress.setThumb(getResources().getDrawable(R.drawable.btn_control));


      mBrightness = (BrightnessSeekBar) findViewById(R.id.seekBarBright);
      // Both custom seek bars receive this activity as their Listener.
      mBrightness.initialise(this);

      cResolver = getContentResolver();
      window = getWindow();

      mVolume = (VolumeSeekBar) findViewById(R.id.seekBarVolume);
      mVolume.initialise(this);

      mHandler.removeCallbacks(updateTimeTask);
      mHandler.postDelayed(updateTimeTask, 500);
    }

    /**
     * Toggles playback. Pausing is immediate; resuming a non-preview title first waits on the main
     * thread for the multi-device check and refuses with a dialog that finishes when another
     * device is playing.
     */
    public void controllPlay() {
      checkUI();
      ImageButton btn = (ImageButton) findViewById(R.id.pause);
      if (mMediaPlayer.isPlaying()) {
        btn.setBackgroundResource(R.drawable.btn_play);
        mMediaPlayer.pause();
      } else {
        // 비디오 실행
        if (!bIsPreview) {
          // 2. 멀티 디바이스 체크
          try {
            requestCheckPlayHttpTask task = new requestCheckPlayHttpTask();
            // true 면 시청중이고 false 면 시청중이 아니니까.
            boolean bIsPlay = task.execute(null, null, null).get();

            if (bIsPlay == true) // true 면 시청중
            {
              new AlertDialog.Builder(this)
                  .setTitle("알림")
                  .setMessage("해당 콘텐츠는 현재 다른기기에서\n시청중입니다.(" + mNickName + ")")
                  .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      finish();
                    }
                  })
                  .show();


            } else {
              // 실제 재생을 담당하는 부분
              btn.setBackgroundResource(R.drawable.btn_pause);

              // Resume in place only when the position is strictly inside the title; at 0 or at
              // the end the stream is reopened through openMdiaUrl, which restarts DRM and the
              // data source.
              if (mMediaPlayer.getCurrentPosition() > 0 && mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration()) {
                mMediaPlayer.start();
              } else {
                openMdiaUrl();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }


        } else {
          // 실제 재생을 담당하는 부분
          btn.setBackgroundResource(R.drawable.btn_pause);
          // Preview resumes without the server check.
          mMediaPlayer.start();
        }

      }
    }

    /**
     * Schedules auto-hide of the controls after five seconds. A new mUiHandler is created on each
     * call, so later removeMessages and removeCallbacks calls reach only callbacks posted to this
     * newest handler.
     */
    public void checkUI() {
      mRunnable = new Runnable() {
        @Override
        public void run() {
          frameLayout = (RelativeLayout) findViewById(R.id.frameLayout);
          // Hides the controls only if they are showing and the thumb is not held; the floating
          // series popup is hidden as well when it was closed, in preview, or when there is no
          // next episode.
          if (frameLayout.getVisibility() == View.VISIBLE && !mDragging) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            frameLayout.setVisibility(View.GONE);
            if (bIsSeriesPopupClose || bIsPreview || !bIsSeries) {
              seriesRelativeLayout.setVisibility(View.GONE);
            }
            mUiHandler.removeMessages(0);
            tvState.setText("");

          }
        }
      };

      mUiHandler = new Handler();
      mUiHandler.postDelayed(mRunnable, 5000);
    }


    /**
     * Wires gestures: horizontal single-finger scrolls feed the seek logic, vertical ones adjust
     * brightness on the left half of the screen and volume on the right; swipe and tap callbacks
     * do nothing. Also creates the formatter used by stringForTime.
     */
    public void initControllerView() {
      gestureDetector = new GestureDetector(this);
      listener = new EventsListener() {
        @Override
        public void onSwipeTop() {

        }

        @Override
        public void onSwipeLeft() {

        }

        @Override
        public void onSwipeRight() {

        }

        public void onSwipeBottom() {

        }

        @Override
        public void onTap() {
        }


        @Override
        public void onHorizontalScroll(MotionEvent event, float delta) {
          if (event.getPointerCount() == ONE_FINGER) {
            if (delta < 0) {
              // A negative displacement means the finger moved left of its starting point.
              bIsBack = true;

            }
            updateVideoProgressBar(delta);

          }
        }

        @Override
        public void onVerticalScroll(MotionEvent event, float delta) {
          if (event.getPointerCount() == ONE_FINGER) {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Integer division happens before the cast, so a 1081 px wide screen splits at x =
            // 540.
            float iHalf = (float)  (displaymetrics.widthPixels / 2);
            float x = event.getX();
            if (x < iHalf) {
              bIsBright = true;
              // onScroll reports +1 when the finger moves down, so negating makes an upward drag
              // raise brightness or volume.
              updateBrightnessProgressBar(-delta);
            } else {
              bIsVolume = true;
              updateVolumeProgressBar(-delta);
            }


          }
        }
      };

      // stringForTime reuses this builder and formatter; they exist before the status loop's first
      // tick, which is delayed 500 ms after attachHandlerToUI.
      mFormatBuilder = new StringBuilder();
      mFormatter = new Formatter(
          mFormatBuilder, Locale.getDefault());
    }

    /**
     * Looks up the overlay groups, wires the buttons, positions the watermark and builds the
     * quality buttons; it must run after setContentView.
     */
    public void initInterfaceUI() {
      tvSubject = (TextView) findViewById(R.id.tvSubject);


      frameLayout = (RelativeLayout) findViewById(R.id.frameLayout);
      topLayout = (LinearLayout) findViewById(R.id.topLayout);
      centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);

      centerRightLayout = (LinearLayout) findViewById(R.id.centerRightLayout);
      centerRightLayout1 = (LinearLayout) findViewById(R.id.centerRightLayout1);
      centerRightLayout2 = (LinearLayout) findViewById(R.id.centerRightLayout2);
      bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
      seriesLinearLayout = (LinearLayout) findViewById(R.id.seriesLinearLayout);
      seriesRelativeLayout = (RelativeLayout) findViewById(R.id.seriesRelativeLayout);
      tvSeriesInfo = (TextView) findViewById(R.id.tvSeriesInfo);
      tvSeriesRelaInfo = (TextView) findViewById(R.id.tvSeriesRelaInfo);

      tvWater = (TextView) findViewById(R.id.tvWater);
      // The watermark sits at the top-right corner, 300 px from the right edge and 150 px from the
      // top.
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lp.rightMargin = 300;
      lp.topMargin = 150;
      tvWater.setLayoutParams(lp);
      tvWater.setGravity(Gravity.RIGHT|Gravity.BOTTOM);

      btnSeriesOk = (Button) findViewById(R.id.btnSeriesOk);
      btnSeriesOk.setOnClickListener(btnSeriesOkListener);
      btnSeriesRelaOk = (Button) findViewById(R.id.btnSeriesRelaOk);
      // Both popup variants share the same OK and close listeners, so either layout behaves the
      // same.
      btnSeriesRelaOk.setOnClickListener(btnSeriesOkListener);
      btnSeriesColse = (Button) findViewById(R.id.btnSeriesColse);
      btnSeriesColse.setOnClickListener(btnSeriesCloseListener);
      btnSeriesRelaColse = (Button) findViewById(R.id.btnSeriesRelaColse);
      btnSeriesRelaColse.setOnClickListener(btnSeriesCloseListener);

      findViewById(R.id.pause).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          controllPlay();
        }
      });

      tvSubject.setText(mTitle);
      btnLock = (ImageButton) findViewById(R.id.btnLock);
      // Toggles the lock; setLockVisibleUI then hides or shows the control groups, and onScroll
      // ignores gestures while locked.
      btnLock.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (bIsLock) {
            bIsLock = false;
            btnLock.setBackgroundResource(R.drawable.btn_lock_off);
          } else {
            bIsLock = true;
            btnLock.setBackgroundResource(R.drawable.btn_lock_on);
          }

          setLockVisibleUI();
        }
      });

      btnLike = (ImageButton) findViewById(R.id.btnLike);
      // Preview and an existing like are refused with a toast; otherwise the like request runs in
      // the background and its onPostExecute updates the button.
      btnLike.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (bIsPreview) {
            Toast.makeText(VideoPlayerActivity.this, "미리보기시에는 좋아요를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
          } else if (bIsLike) {
            Toast.makeText(VideoPlayerActivity.this, "이미 좋아요를 하였습니다.", Toast.LENGTH_SHORT).show();
          } else {
            try {
              requestLikeHttpTask task = new requestLikeHttpTask();
              task.execute(null, null, null);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });


      LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      DisplayMetrics displaymetrics = new DisplayMetrics();
      this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
      // Integer arithmetic: 480 dpi gives 480 / 160 * 10 = 30 px and 240 dpi gives 1 * 10 = 10 px,
      // so fractional density ratios are truncated.
      int margin = displaymetrics.densityDpi / 160 * 10;

      llp.rightMargin = margin;
      llp.topMargin = 18;

      // Each button's id is its index; only button 0 starts visible, shown with its "on" image.
      for (int i = 0; i < arBtnUhd.length; i++) {
        arBtnUhd[i] = new ImageButton(this);
        arBtnUhd[i].setBackgroundResource(arRes_off[i]);
        arBtnUhd[i].setId(i);
        arBtnUhd[i].setLayoutParams(llp);
        centerRightLayout2.addView(arBtnUhd[i]);

        if (i != 0) {
          arBtnUhd[i].setVisibility(View.GONE);
        } else
          arBtnUhd[i].setBackgroundResource(arRes_on[i]);

        // A tap on the collapsed selector expands all three buttons; a tap on the expanded
        // selector collapses it to the chosen button and switches streams. Index mapping for
        // requestContentBit: button 0 asks for 1 (_L), button 1 for 0 (_M) and button 2 for 2
        // (_H). Button 0 is hidden after every tap in both branches.
        arBtnUhd[i].setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int id = view.getId(), i = id;
            if( i == 0 ) {
              i = 1;
            } else if (i == 1) {
              i = 0;
            }
            if (bIsUhd == true) {
              bIsUhd = false;
              for (int n = 0; n < arBtnUhd.length; n++) {
                if (id == n) {
                  arBtnUhd[n].setBackgroundResource(arRes_on[n]);
                  arBtnUhd[n].setVisibility(View.VISIBLE);
                } else {
                  arBtnUhd[n].setBackgroundResource(arRes_off[n]);
                  arBtnUhd[n].setVisibility(View.GONE);
                }
              }
              requestContentBit(i);
            } else {
              bIsUhd = true;
              for (int n = 0; n < arBtnUhd.length; n++) {
                arBtnUhd[n].setVisibility(View.VISIBLE);
              }
            }
            arBtnUhd[0].setVisibility(View.GONE);
          }
        });
      }

      // Saves the position with bIsseriesEnd false, so requestSaveTime finishes the activity after
      // the request; in preview the task finishes without a request.
      btnClose = (ImageButton) findViewById(R.id.btnClose);
      btnClose.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            bIsseriesEnd = false;
            requestSaveTimeHttpTask task = new requestSaveTimeHttpTask();
            task.execute(null, null, null);
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
      });


      tvCurrentTime = (TextView) findViewById(R.id.tvCurrent);
      tvEndTime = (TextView) findViewById(R.id.tvEnd);

    }

    /**
     * Creates the player and registers every listener before any prepare so no callback is missed;
     * system, native and library logging are turned off.
     */
    public void initMediaControls() {
      // media player 생성
      mMediaPlayer = new OvenMediaPlayer( this );

      mMediaPlayer.setInitCompleteListener(mInitCompleteListener);
      mMediaPlayer.setOnPreparedListener(mPreparedListener);
      mMediaPlayer.setOnErrorListener(mErrorListener);
      mMediaPlayer.setOnCompletionListener(mCompletionListener);
      mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
      mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
      mMediaPlayer.setSystemLogDisable(true);
      mMediaPlayer.setDisplayChangeListener(mDisplayChangeListener);
      mMediaPlayer.setScreenOnWhilePlaying(true);
      mMediaPlayer.setOnTimedMetadataUpdateListener(mTimedMetaDataListener);

      mMediaPlayer.setNatvieLogEnable(false);
      mMediaPlayer.setLogEnable(false);
    }

    /**
     * Order matters: setContentView precedes every findViewById; initInterfaceUI precedes hiding
     * frameLayout, which it assigns; and initMediaControls creates the player that the surface
     * callbacks need.
     */
    public void initSetting() {
      // 화면 구성.
      setContentView(R.layout.main_player_ui);

      attachHandlerToUI();

      tvState = (TextView) findViewById(R.id.tvState);

      initInterfaceUI();

      initControllerView();

      initMediaControls();

      frameLayout.setVisibility(View.GONE);

    }

    /**
     * Rotating to portrait pauses through onPause; rotating to landscape runs onResume, including
     * its two-second sleep and device check, then restarts the auto-hide timer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      switch (newConfig.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
          onPause();
          // 세로
          break;
        case Configuration.ORIENTATION_LANDSCAPE:
          onResume();
          checkUI();
          break;
        default:
          break;
      }
    }

    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Maps position onto a 0 to 1000 bar: 30000 ms of 120000 ms gives 1000 * 30000 / 120000 = 250.
     * The multiplication is done in long so large positions do not overflow int; returns 0 while
     * dragging or without a player.
     */
    private int setProgress() {
      if (mMediaPlayer == null || mDragging) {
        return 0;
      }
      int position = mMediaPlayer.getCurrentPosition();
      int duration = mMediaPlayer.getDuration();
      if (mProgress != null) {
        if (duration > 0) {
          long pos = 1000L * position / duration;
          mProgress.setProgress((int) pos);
        }
        int percent = mMediaPlayer.getCurrentPosition();
        mProgress.setSecondaryProgress(10 * percent);
      }

      if (tvEndTime != null)
        tvEndTime.setText(stringForTime(duration, true));
      if (tvCurrentTime != null)
        tvCurrentTime.setText(stringForTime(position, false));

      return position;
    }

    /**
     * Formats milliseconds as HH:MM:SS: 3725000 ms gives 3725 s, shown as 01:02:05. Hours are not
     * wrapped, so 90000 s reads 25:00:00. The shared builder is cleared first because the
     * formatter appends to it.
     */
    private String stringForTime(int timeMs, boolean bFull) {
      int totalSeconds = timeMs / 1000;

      int seconds = totalSeconds % 60;
      int minutes = (totalSeconds / 60) % 60;
      int hours = totalSeconds / 3600;

      mFormatBuilder.setLength(0);
      return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Each vertical step moves brightness 10 units; the label shows tenths of a percent of max,
     * truncated: 137 of 255 is 53.7%, then 53 / 10.0 = 5.3, displayed as 5.
     */
    private void updateBrightnessProgressBar(float delta) {

      if (bIsVolume) return;

      mBrightness.manuallyUpdate(mBrightness.getProgress() + (int) (delta * 10));
      double progress = mBrightness.getProgress();
      double max = mBrightness.getMax();
      double percent = progress / max * 100.0;
      double level = (int) percent / 10.0;

      tvState.setText("밝기 : " + (int) level);
    }

    private void updateVideoProgressBar(float delta) {
      mSeekListener.onProgressChanged(mProgress, (int) delta, true);
    }

    /**
     * Only every third call changes the volume by one unit, which slows the response to a drag;
     * the label uses the same tenths calculation, so 7 of 15 shows 4.
     */
    private void updateVolumeProgressBar(float delta) {

      if (bIsBright) return;
      // 세 번째 호출마다 한 단계씩 조절
      cnt++;
      if (cnt == 3) {
        if (delta > 0) {
          mVolume.manuallyUpdate(mVolume.getProgress() + 1);
          cnt = 0;
        } else {
          mVolume.manuallyUpdate(mVolume.getProgress() - 1);
          cnt = 0;
        }
        double progress = mVolume.getProgress();
        double max = mVolume.getMax();
        double percent = progress / max * 100.0;
        double level = (int) percent / 10.0;

        tvState.setText("소리 : " + (int) level);
      }
    }

    /**
     * Polls the player once per tick and updates the UI by status; it returns false only when the
     * player is null, which ends both polling loops.
     */
    private boolean updateStatus() {
      if (mMediaPlayer == null) return false;
      int status = mMediaPlayer.getStatus();

      switch (status) {
        case OvenMediaPlayer.OVEN_STATUS_STOP:
          String.format("Stop~");
          // After completion the stopped status triggers a save-time request; requestSaveTime
          // clears bIsComplete when it runs.
          if (bIsComplete) {
            try {
              requestSaveTimeHttpTask task = new requestSaveTimeHttpTask();
              task.execute(null, null, null);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
        case OvenMediaPlayer.OVEN_STATUS_PREPARING:
          String.format("Preparing");
          break;
        case OvenMediaPlayer.OVEN_STATUS_PLAY:
          int duration = mMediaPlayer.getDuration();
          int current = mMediaPlayer.getCurrentPosition();
          if (duration != 0) {
            String.format("Playing[OnDemand] %d/%d", current, duration);
          } else {
            String.format("Playing[Live]");
          }
          // From here seek bar units are milliseconds of the current duration, which
          // onProgressChanged depends on when seeking from the thumb.
          mProgress.setMax(duration);
          mProgress.setProgress(current);

          if (tvEndTime != null)
            tvEndTime.setText(stringForTime(duration, true));
          if (tvCurrentTime != null)
            tvCurrentTime.setText(stringForTime(current, false));

          // Converted to whole seconds for the next-episode window and the watermark timing.
          duration /= 1000;
          current /= 1000;

          if (bIsSeries && !bIsPreview) {
            // The next-episode popup shows during the final 60 seconds: a 1500 s episode shows it
            // from 1440 s. The inline variant is used when the controls are visible, otherwise the
            // floating one.
            duration -= 60;
            if (current >= duration) {
              if (!bIsSeriesPopupClose && bIsSeries) {
                if( frameLayout.getVisibility() == View.VISIBLE ) {
                  seriesLinearLayout.setVisibility(View.VISIBLE);
                  seriesRelativeLayout.setVisibility(View.GONE);
                } else {
                  seriesRelativeLayout.setVisibility(View.VISIBLE);
                  seriesLinearLayout.setVisibility(View.GONE);
                }
              }
            } else {
              seriesRelativeLayout.setVisibility(View.GONE);
              seriesLinearLayout.setVisibility(View.GONE);
            }
          }

          // secs and mins are taken from the position's minute-of-hour, so the watermark shows at
          // 00:10:00, 00:20:00 or 01:10:00 but not at 01:00:00, where mins is 0.
          int secs = current % 60;

          // 초를 분으로 환산
          int mins = (current / 60) % 60;


          if (mins % 10 == 0 && mins != 0) {
            if (secs == 0) {
              tvWater.setText(mUser_id);
              tvWater.setVisibility(View.VISIBLE);
              // Hides the watermark one second later; the inner thread only hands the hide back to
              // the UI thread.
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  new Thread(new Runnable() {
                    @Override
                    public void run() {
                      runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          tvWater.setVisibility(View.GONE);
                        }
                      });

                    }
                  }).start();
                }
              }, 1000);

            } else {
              tvWater.setVisibility(View.GONE);
            }
          } else {
            tvWater.setVisibility(View.GONE);
          }
          break;
        case OvenMediaPlayer.OVEN_STATUS_PAUSE:
          int duration2 = mMediaPlayer.getDuration();
          int current2 = mMediaPlayer.getCurrentPosition();
          if (duration2 != 0)
            String.format("Pause[OnDemand] %d/%d", current2, duration2);
          else {
            String.format("Pause[Live]");
          }
          break;
        case OvenMediaPlayer.OVEN_STATUS_BUFFERING:
          String.format("Buffering");
          break;
      }
      return true;
    }

    /**
     * Attaches the existing surface directly, without waiting for the surface callbacks.
     */
    public void attachSurfaceUI() {
      mVideoView = (SurfaceView) findViewById(R.id.surfaceView1);
      mMediaPlayer.setDisplay(mVideoView.getHolder());
    }

    /**
     * Refuses with a finishing dialog when the server reported another device playing. Otherwise
     * it stops and resets the player, closes any previous DRM session and opens a new one; on
     * failure it configures DRM and retries once, and a second failure shows a toast and finishes.
     */
    public void openMdiaUrl() {
      Log.d(TAG2, "openMdiaUrl() bIsPlaying ==> " + bIsPlaying);
      if (bIsPlaying) // true 면 시청중
      {
        new AlertDialog.Builder(this)
            .setTitle("알림")
            .setMessage("해당 콘텐츠는 현재 다른기기에서\n시청중입니다.(" + mNickName + ")")
            .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            })
            .show();


      } else {
        int openMode;
        if (bIsPreview) {
          // Open mode 3 is passed for preview and 2 for full playback.
          openMode = 3;
        } else {
          openMode = 2;
        }
        mMediaPlayer.stop();
        mMediaPlayer.reset();

        // CARM 종료
        mMediaPlayer.DRMCloseCARM();

        String aaa = "";
        if (mUhd_yn.equals("Y") || mUhd_yn.equals("y")) {
          aaa = "00050106";
        } else {
          aaa = "00030100";
        }

        // The license descriptor is "0,1," followed by the content id twice, the type string
        // chosen above and the asset id; a return of 1 means success.
        int rv = mMediaPlayer.DRMOpenCARM("DRM-SITE-ID",
            "0,1,"
                + mConId + "," + mConId + "," + aaa
                + "," + mAsset_id, openMode);

        if (rv != 1) {
          // Supplies the user and device identity, the DRM server endpoints and the app files
          // directory before the retry.
          mMediaPlayer.DRMSetCARM("DRM-SITE-ID",
              mUser_id + "," + mDevice_id,
              "CTLP://203.0.113.10:7845",
              "CTLP://203.0.113.10:5490",
              "CTLP://203.0.113.10:5490",
              getFilesDir() + "",
              getFilesDir() + "");

          rv = mMediaPlayer.DRMOpenCARM("DRM-SITE-ID",
              "0,1,"
                  + mConId + "," + mConId + "," + aaa
                  + "," + mAsset_id, openMode);

          if (rv != 1) {
            System.out.println("컨텐츠 라이센스 획득 실패");
            Toast.makeText(getApplicationContext(), "재생에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
          }
        }

        {
          // Both series popups are hidden before a new stream opens so a previous episode's prompt
          // does not linger.
          seriesRelativeLayout.setVisibility(View.GONE);
          seriesLinearLayout.setVisibility(View.GONE);

          mMediaPlayer.setDataSource(mUri);

          if (!bIsPreview) {
            // mSeekTime is whole seconds from the server; a non-numeric value makes parseInt throw
            // NumberFormatException.
            mSeek = Integer.parseInt(mSeekTime);
            if (mSeek > 0) {
              new AlertDialog.Builder(this)
                  .setTitle("이어보기 재생")
                  .setMessage("이어보기 정보가 있습니다. 이어보시겠습니까?")
                  .setPositiveButton("이어보기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Resume starts three seconds before the saved point: a saved 125 s gives
                      // (125 - 3) * 1000 = 122000 ms.
                      iBitPosition = (mSeek-3) * 1000;
                      mMediaPlayer.setStartPosition((mSeek-3) * 1000);

                      startMediaPlay();
                    }
                  })
                  .setNegativeButton("처음부터 보기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      mMediaPlayer.setStartPosition(0);
                      startMediaPlay();
                    }
                  })
                  .show();


            } else {
              mMediaPlayer.setStartPosition(0);
              startMediaPlay();
            }
          } else {
            startMediaPlay();
          }

        }
      }
    }

    /**
     * For preview the play length is capped first, so "180" becomes 180000 ms; prepare's result
     * arrives through mPreparedListener, which starts playback. The pause button then shows the
     * playing state and auto-hide is scheduled.
     */
    public void startMediaPlay() {
      // 미리보기인 경우
      if (bIsPreview) {
        // 미리보기 시간 설정
        int iPreTime = Integer.parseInt(mPreview_time);
        // 밀리세컨즈로 환산.
        iPreTime *= 1000;
        mMediaPlayer.SetMaxDuration(iPreTime);
      }

      mMediaPlayer.prepare();

      ImageButton btn = (ImageButton) findViewById(R.id.pause);
      btn.setBackgroundResource(R.drawable.btn_pause);

      checkUI();
    }

    /**
     * Switches quality by rewriting the marker in mUri: 0 gives _M, 1 gives _L, 2 gives _H.
     * Example: a URI with _M and iPrefer 2 has no _L, so _M becomes _H. replace changes every
     * occurrence of the marker in the URI. Playback restarts four seconds before the current
     * point, so 60000 ms restarts at 56000 ms.
     */
    public void requestContentBit(int iPrefer) {
      // 요청한 비로 변경.
      String tempUri = mUri;
      switch (iPrefer) {
        case 0: {
          if (tempUri.indexOf("_H") == -1) {
            mUri = tempUri.replace("_L", "_M");
          } else {
            mUri = tempUri.replace("_H", "_M");
          }
        }
        break;
        case 1: {
          if (tempUri.indexOf("_H") == -1) {
            mUri = tempUri.replace("_M", "_L");
          } else {
            mUri = tempUri.replace("_H", "_L");
          }
        }
        break;
        case 2: {
          if (tempUri.indexOf("_L") == -1) {
            mUri = tempUri.replace("_M", "_H");
          } else {
            mUri = tempUri.replace("_L", "_H");
          }
        }
        break;
        default:
          break;
      }
      // Makes onPrepared call setStreamInfo so the quality buttons match the new URI.
      bIsBitChange = true;
      iBitPosition = mMediaPlayer.getCurrentPosition();
      mMediaPlayer.stop();
      mMediaPlayer.reset();

      mMediaPlayer.setDataSource(mUri);
      mMediaPlayer.setStartPosition(iBitPosition - 4000);
      mMediaPlayer.prepare();
      mMediaPlayer.switchStreamByIndex(iPrefer);
    }

    /**
     * The argument is overwritten: the index comes from mUri, where _H gives 2, otherwise _L gives
     * 0, and neither gives 1. That button is highlighted and left visible, and the rest are
     * hidden, which collapses the selector.
     */
    public void setStreamInfo(int i) {
      int iIndex = i;
      if (mUri.indexOf("_H") == -1) {
        iIndex = mUri.indexOf("_L") == -1 ? 1 : 0;
      } else iIndex = 2;
      for (int n = 0; n < arBtnUhd.length; n++) {
        if (n == iIndex) {
          arBtnUhd[n].setBackgroundResource(arRes_on[n]);
          arBtnUhd[n].setVisibility(View.VISIBLE);
        } else {
          arBtnUhd[n].setBackgroundResource(arRes_off[n]);
          arBtnUhd[n].setVisibility(View.GONE);
        }
      }
      bIsBitChange = false;
    }

    /**
     * Toggles the control overlay on a tap; while locked, setLockVisibleUI handles the tap
     * instead. Showing restarts the one-second UI loop after five seconds, and every call
     * reschedules the auto-hide through checkUI.
     */
    public void setVisibleUI() {
      if (bIsLock) {
        setLockVisibleUI();
      } else {
        if (mDragging) return;
        if (frameLayout.getVisibility() != View.VISIBLE) {
          mUiHandler.removeCallbacks(updateUiTimeTask);
          mUiHandler.postDelayed(updateUiTimeTask, 5000);

          frameLayout.setVisibility(View.VISIBLE);
          seriesRelativeLayout.setVisibility(View.GONE);
        } else {
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
          frameLayout.setVisibility(View.GONE);
        }
        mUiHandler.removeMessages(0);
        checkUI();

      }
    }

    /**
     * While locked, the tap toggles frameLayout but the top, center and bottom control groups stay
     * hidden; unlocking shows the frame and every group.
     */
    public void setLockVisibleUI() {

      if (bIsLock) {
        if (frameLayout.getVisibility() == View.VISIBLE) {
          getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
          frameLayout.setVisibility(View.GONE);

          // Lock 때문에 안보이게 해야함.
          topLayout.setVisibility(View.GONE);
          centerLayout.setVisibility(View.GONE);
          centerRightLayout1.setVisibility(View.GONE);
          centerRightLayout2.setVisibility(View.GONE);
          bottomLayout.setVisibility(View.GONE);
        } else {
          frameLayout.setVisibility(View.VISIBLE);

          // Lock 때문에 안보이게 해야함.
          topLayout.setVisibility(View.GONE);
          centerLayout.setVisibility(View.GONE);
          centerRightLayout1.setVisibility(View.GONE);
          centerRightLayout2.setVisibility(View.GONE);
          bottomLayout.setVisibility(View.GONE);
        }
      } else {
        frameLayout.setVisibility(View.VISIBLE);

        topLayout.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        centerRightLayout1.setVisibility(View.VISIBLE);
        centerRightLayout2.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
      }

      mUiHandler.removeMessages(0);
      checkUI();

    }

    /**
     * The frame is visible in both cases; the flag decides whether the control groups inside it
     * are shown.
     */
    public void setVisibleUI(boolean bIsVisible) {
      if (bIsVisible) {
        frameLayout.setVisibility(View.VISIBLE);

        topLayout.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        centerRightLayout1.setVisibility(View.VISIBLE);
        centerRightLayout2.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
      } else {
        frameLayout.setVisibility(View.VISIBLE);

        topLayout.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        centerRightLayout1.setVisibility(View.GONE);
        centerRightLayout2.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
      }

    }


    /**
     * Posts SHOW_PROGRESS at once and FADE_OUT after timeout on mHandler; a timeout of 0 posts no
     * fade.
     */
    public void show(int timeout) {
      mHandler.sendEmptyMessage(SHOW_PROGRESS);
      Message msg = mHandler.obtainMessage(FADE_OUT);
      if (timeout != 0) {
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(msg, timeout);
      }
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // Returns false so the tap does not consume the gesture; the overlay toggle happens in
      // onTouchEvent on ACTION_UP.
      listener.onTap();

      return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {
      Log.i(TAG2, "onLOngPress");
    }

    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      Log.i(TAG2, "Fling");
      return false;
    }

    /**
     * Axis lock for the current gesture, reset to DRAG_NONE by onTouchEvent on ACTION_UP.
     */
    private int mCurDragType = DRAG_NONE;

    /**
     * Displacements are measured from the gesture's down event. Horizontal wins when |x| exceeds
     * both |y| and the threshold; vertical needs only |y| above the threshold, and is skipped once
     * horizontal has locked. Example: x 150 and y 120 lock horizontal, while x 50 and y 150 lock
     * vertical. All gestures are ignored while locked.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if (!bIsLock) {

        float yDragPoint = e2.getY() - e1.getY();
        float xDragPoint = e2.getX() - e1.getX();

        if (mCurDragType == DRAG_HORIZENTAL || mCurDragType == DRAG_NONE) {
          if ((Math.abs(xDragPoint) > Math.abs(yDragPoint)) && (Math.abs(xDragPoint) > SWIPE_THRESHOLD)) {
            mCurDragType = DRAG_HORIZENTAL;
            listener.onHorizontalScroll(e2, xDragPoint);
          }
        }
        if (mCurDragType == DRAG_VERTICAL || mCurDragType == DRAG_NONE) {
          if (Math.abs(yDragPoint) > SWIPE_THRESHOLD) {
            // Each vertical callback yields a single ±1 step depending on whether the finger moved
            // down or up since the previous callback, so step speed follows event rate rather than
            // distance.
            float dragValue = iSeekDalta < yDragPoint ? 1 : -1;
            iSeekDalta = yDragPoint;
            mCurDragType = DRAG_VERTICAL;
            listener.onVerticalScroll(e2, dragValue);
          }
        }
      }
      return false;
    }

    /**
     * A ringing call pauses playback with mTeleCall set, so onPause leaves mPause false; returning
     * to idle resumes unless the user had left the activity, and the first idle after registration
     * is skipped.
     */
    public class MyPhoneStateListener extends PhoneStateListener {
      @Override
      public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
          case TelephonyManager.CALL_STATE_RINGING:
            mTeleCall = true;
            onPause();
            // CALL_STATE_RINGING
            break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
            // CALL_STATE_OFFHOOK
            break;
          case TelephonyManager.CALL_STATE_IDLE:
            // If the user left the activity, the idle state does not resume; the lifecycle
            // onResume handles it instead.
            if( !mPause ) {
              if (bIsFirstResume) {
                bIsFirstResume = false;
              } else {
                onResume();
              }
            }
            break;
        }
      }
    }
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
      // Validates the Intent, reads the identifiers, starts the OTU request and builds the UI;
      // without a content_id it shows a toast and finishes without building anything.
      super.onCreate( savedInstanceState );

      loading = new LoadingDialog.Builder(this).create();
      loading.show();

      bIsFirstResume = true;

      // Permits all operations on this thread under StrictMode, including disk and network access.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);

      phoneStateListener = new MyPhoneStateListener();
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      // Registers for call-state changes; onDestroy unregisters with LISTEN_NONE.
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


      // Must precede setContentView, which initSetting calls later in this method.
      requestWindowFeature( Window.FEATURE_NO_TITLE );

      hideSoftBar();
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      // Re-hides the system bars two seconds after they become visible, keeping playback full
      // screen.
      getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
          @Override
          public void onSystemUiVisibilityChange(int visibility) {
              if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                  mHideHandler.postDelayed(mHideRunnable, 2000);
              }
          }
      });

      Intent intent = getIntent();

      if ( intent.getStringExtra( "content_id" ) == null || intent.getStringExtra( "content_id" ).equals( "" ) )
      {
        Toast.makeText( getApplicationContext() , "재생을 실패하였습니다.", Toast.LENGTH_SHORT ).show();
        finish();
      }
      else
      {
        mConId = intent.getStringExtra( "content_id" );
        mProduct_id = intent.getStringExtra( "product_id" );
        mToken = intent.getStringExtra( "token" );
        mTitle = intent.getStringExtra( "title" );
        mUser_id = intent.getStringExtra( "user_id" );
        mProduct_code = intent.getStringExtra( "product_code" );
        mDevice_id = intent.getStringExtra( "device_id" );
        mAsset_id = intent.getStringExtra( "asset_id" );

        // The preview extra must be present; getStringExtra returns null for a missing extra and
        // this line then throws.
        bIsPreview = intent.getStringExtra("preview").equals("yes");
        if(intent.getStringExtra("preview_time") != null && !intent.getStringExtra("preview_time").equals("0")) {
          mPreview_time = intent.getStringExtra("preview_time");
        }

        // Makes the first successful prepare sync the quality buttons with the URI.
        bIsBitChange = true;

        mPause = false;
        mTeleCall = false;

        // The OTU result reaches the UI through a main-thread post, which cannot run until
        // onCreate returns, so initSetting below has built the views and player by then.
        try {
          requestOTUHttpTask task = new requestOTUHttpTask();
          mOTUTask = task;
          task.execute( null, null, null );
        }
        catch( Exception e ) {
          e.printStackTrace();
        }

        initSetting();
      }
    }



    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onDestroy()
    {
      // Stops both polling loops, closes the DRM session, releases the player, dismisses the
      // dialog, unregisters the phone listener and cancels the pending OTU request.
      if( mHandler != null ) mHandler.removeCallbacks( updateTimeTask );
      if( mUiHandler != null ) mUiHandler.removeCallbacks( updateUiTimeTask );
      if( mTermHandler != null ) mTermHandler = null;
      if( mMediaPlayer != null )
      {
        mMediaPlayer.DRMCloseCARM();
        mMediaPlayer.onDestroy();
      }
      if( loading != null ) loading.dismiss();
      if( phoneStateListener != null ) ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

      try {
        if( mOTUTask != null ) mOTUTask.cancel(true);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      try {
        requestSaveTimeHttpTask task = new requestSaveTimeHttpTask();
        task.cancel(true);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      super.onDestroy();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onPause()
    {
      // A call-triggered pause keeps mPause false so the idle callback can resume; any other pause
      // marks the activity as left by the user.
      if( !mTeleCall ) mPause = true;
      if( mMediaPlayer != null ) mMediaPlayer.pause();
      super.onPause();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    protected void onResume()
    {
      {
        try {
          // Blocks the main thread for two seconds before the multi-device check.
          Thread.sleep(2000);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
        // The check is skipped only when both mPause and mTeleCall are set; preview skips it and
        // does not restart playback here.
        if( mMediaPlayer != null && ( !mPause || !mTeleCall ) && !bIsPreview ) {
          // 2. 멀티 디바이스 체크
          try {
            requestCheckPlayHttpTask task = new requestCheckPlayHttpTask();
            // true 면 시청중이고 false 면 시청중이 아니니까.
            boolean bIsPlay = task.execute(null, null, null).get();

            if (bIsPlay == true) // true 면 시청중
            {


              new AlertDialog.Builder(this)
                  .setTitle("알림")
                  .setMessage("해당 콘텐츠는 현재 다른기기에서\n시청중입니다.(" + mNickName + ")")
                  .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      finish();
                    }
                  })
                  .show();


            } else {
              mMediaPlayer.start();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        // Both flags are cleared on every resume, so the next pause starts from a clean state.
        mPause = false;
        mTeleCall = false;
      }

      super.onResume();
    }

    /**
     * Shows the network or URI error toast; despite the name it does not finish.
     */
    public void onErrorAndFinish()
    {
      Toast.makeText( getApplicationContext() , "네트워크 장애 또는 잘못된 URI 정보 입니다.", Toast.LENGTH_SHORT ).show();
    }

    public void onErrorNetworkAndFinish()
    {
      Context context = getApplicationContext();
      Toast.makeText(context, "네트워크 장애로 재생을 종료합니다.", Toast.LENGTH_SHORT).show();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    public void hideSoftBar()
    {
      // Sticky immersive full screen: bars hidden, layout extended under them, and a swipe reveals
      // them only briefly.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    @Override
    public void onWindowFocusChanged( boolean hasFocus)
    {
      super.onWindowFocusChanged(hasFocus);
      // Re-hides the bars whenever focus returns, for example after a dialog closes.
      if( hasFocus == true ) hideSoftBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Sends a save-time request with bIsseriesEnd false; the request runs in the background, and
      // the key is still passed to the superclass.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
          try {
            bIsseriesEnd = false;
            requestSaveTimeHttpTask task = new requestSaveTimeHttpTask();
            task.execute(null, null, null);
          } catch (Exception e) {
            e.printStackTrace();
          }

      }
      return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Every touch re-hides the system bars. On ACTION_UP a brightness or volume drag just clears
      // its flags, a horizontal drag commits mNewposition, and a touch without a drag toggles the
      // controls; the axis lock and state text are reset. Every event then reaches the gesture
      // detector.
      hideSoftBar();
      if (event.getAction() == MotionEvent.ACTION_UP) {
        iSeekDalta = 0;
        if (bIsVolume || bIsBright) {
          bIsBright = bIsVolume = false;
        } else {
          if (bIsScreenDragging) {
            mMediaPlayer.seekTo(mNewposition);
            bIsScreenDragging = false;
          } else {
            setVisibleUI();
          }
        }
        mCurDragType = DRAG_NONE;
        tvState.setText("");
      }
      return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
      // Finishes directly; the position is saved by the request onKeyDown starts.
      finish();
    }

    /**
     * Runs on the save-time task's background thread. Reports the position in whole seconds, so
     * 754321 ms is sent as 754; a completed title at its end, or a series end, is sent as 0.
     */
    public void requestSaveTime(boolean bIsSeriesEnd) throws Exception
    {

      try
      {

        HttpClient client = new HttpClient();
        int position = mMediaPlayer.getCurrentPosition() /1000;
        if( bIsComplete ) {
          bIsComplete = false;
          if (mMediaPlayer.getCurrentPosition() >= mMediaPlayer.getDuration()) {
            position = 0;
          }
        }

        if( bIsSeriesEnd ) {
          position = 0;
        }
      // Token and user id are URL-encoded; product id, product code and position are inserted as
      // they are.
      String request = API_HOST +
            "/api/play/save-timestamp?token=" + URLEncoder.encode(mToken, "UTF-8") +
            "&product_id=" + mProduct_id +
            "&product_code=" + mProduct_code +
            "&user_id=" + URLEncoder.encode(mUser_id, "UTF-8") +
            "&position=" + position;


        JSONObject jObject = client.httpRequest( request, 10000 );

        // A failed save is only logged; the finish-or-next-episode step below runs either way.
        if (jObject != null) {
          String code = jObject.getString("code");

          if (code.equals("200")) {
          } else {
            Log.e(TAG, "이어보기 저장 실패 = " + code);
          }
        } else {
          Log.e(TAG, "이어보기 저장 실패 응답 결과 null");
        }


        // A purchased next episode replaces the product, content and product-code identifiers and
        // requests its stream, whose result reopens playback through openMdiaUrl; every other case
        // finishes the activity.
        if( bIsSeriesEnd && bIsPurchase ) {
          try {
            mProduct_id = mSeries.getString("p_no");
            mConId = mSeries.getString("content_id");
            mProduct_code = mSeries.getString("product_code");
            requestOTUHttpTask task = new requestOTUHttpTask();
            mOTUTask = task;
            task.execute(null, null, null);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          finish();
        }

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    /**
     * Runs on the like task's thread. A response code of "400" logs the server message; any other
     * code marks the content liked, and the task's onPostExecute updates the button.
     */
    public void requestLike(String product_id) throws Exception
    {
      try
      {
        HttpClient client = new HttpClient();

        String request = API_HOST +
            "/api/content/like-hit-add?token=" + URLEncoder.encode(mToken, "UTF-8") +
            "&p_no=" + product_id;



        JSONObject jObject = client.httpRequest( request, 10000 );


        Log.d(TAG2, "ob ==> " + jObject);
        if ( jObject.getString("code").equals("400") ) {
          Log.d(TAG2, "requestOTU err ==> " + jObject.getString("message"));
        } else {
          bIsLike = true;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // OTU 요청.
    public void requestOTU( String contentid ) throws Exception
    {
      try
      {
        // Runs on the OTU task's thread and requests the playback address and session data. A
        // "400" code shows the server message in a dialog that finishes the activity on OK or
        // cancel; success stores the stream and session fields and posts openMdiaUrl to the main
        // thread.
        HttpClient client = new HttpClient();

        // The bit_rate parameter is fixed to "H"; quality is changed later by rewriting the
        // returned URI in requestContentBit.
        String request = API_HOST +
            "/api/play/" +
            "playn?token=" + URLEncoder.encode(mToken, "UTF-8") +
            "&product_id=" + mProduct_id +
            "&content_id=" + contentid +
            "&product_code=" + mProduct_code +
            "&preview=" + (bIsPreview?"yes":"no") +
            "&user_id=" + URLEncoder.encode(mUser_id, "UTF-8") +
            "&preview_time=" + mPreview_time +
            "&bit_rate=" + "H"
            + "&uuid=" + URLEncoder.encode(mDevice_id, "UTF-8");



        JSONObject jObject = client.httpRequest( request, 10000 );


        if ( jObject.getString("code").equals("400") ) {
    final JSONObject response = jObject;
          // Dialogs must be built on the UI thread, so the refusal is posted there.
          VideoPlayerActivity.this.runOnUiThread(new Runnable() // run on ui thread
          {
            public void run()
            {
              try {

                String message = "";
                if ( response.has("message")) {
                  message = response.getString("message");
                }

                new AlertDialog.Builder(VideoPlayerActivity.this)
                    .setMessage(message)
                    .setPositiveButton("확인",  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        finish();
                      }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialogInterface) {
                        finish();
                      }
                    })
                    .show();
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          });

        } else {
          // Fields from the data object: the stream URI, resume seconds, asset id, quality flag,
          // like state, and whether and where the content is already playing.
          jObject = jObject.getJSONObject("data");
          mUri = jObject.getString("otu");
          mSeekTime = jObject.getString("seektime");
          mAsset_id = jObject.getString("asset_id");
          mUhd_yn = jObject.getString("uhd_yn");

          bIsLike = jObject.getString("like_yn").equals("Y");
          if (jObject.isNull("playing")) {
            bIsPlaying = false;
          } else {
            bIsPlaying = jObject.getString("playing").equals("Y");
          }

          // Presence of "playing" decides whether play_device is read, so a response without
          // "playing" clears the nickname.
          if (jObject.isNull("playing")) {
            mNickName = "";
          } else {
            mNickName = jObject.getString("play_device");
          }
          // A zero-delay main-looper post moves the like-button update and openMdiaUrl onto the UI
          // thread.
          Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (bIsLike && !bIsPreview)
                btnLike.setBackgroundResource(R.drawable.btn_like_on);
              openMdiaUrl();
            }
          }, 0);

        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    // 시리즈 리스트 요청.
    public void requestList( String contentid ) throws Exception
    {
      // Runs on the list task's thread and finds the next episode in the playlist after the
      // current product.
      try
      {
        HttpClient client = new HttpClient();


        String request = API_HOST +
            "/api/play/get-playlist?token=" + URLEncoder.encode(mToken, "UTF-8") +
            "&product_id=" + mProduct_id +
            "&user_id=" + URLEncoder.encode(mUser_id, "UTF-8");


        JSONObject jObject = client.httpRequest( request, 10000 );


        // getString throws when "code" is absent, which skips the rest of the parsing through the
        // catch below.
        jObject.getString("code");
        {
          // Reset on every call so fields from an earlier playlist do not carry over.
          mSeries = new JSONObject();
          JSONArray msgObj = jObject.getJSONArray("data");
          // Only a list of two or more entries counts as a series. Example: list A, B, C with
          // current B stores C's fields and takes bIsPurchase from C's purchase_yn; current C, the
          // last entry, clears the series and hides the popups.
          if( msgObj.length() > 1 ) {
            bIsSeries = true;
            for( int i= 0; i < msgObj.length(); i++) {
              JSONObject pObject = msgObj.getJSONObject(i);
              if( mProduct_id.equals(pObject.getString("p_no")) ) {
                if( i < msgObj.length()-1 ) {
                  mSeries.put("p_no", msgObj.getJSONObject(i+1).getString("p_no"));
                  mSeries.put("product_code", msgObj.getJSONObject(i+1).getString("product_code"));
                  mSeries.put("title", msgObj.getJSONObject(i+1).getString("title"));
                  mSeries.put("content_id", msgObj.getJSONObject(i+1).getString("content_id"));
                  bIsPurchase = msgObj.getJSONObject(i+1).getString("purchase_yn").equals("Y");
                } else if(i == msgObj.length()-1) {
                  VideoPlayerActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                      seriesRelativeLayout.setVisibility(View.GONE);
                      seriesLinearLayout.setVisibility(View.GONE);
                    }
                  });
                  bIsSeries = false;
                  bIsPurchase = false;
                }
              }
            }

          } else {
            bIsSeries = false;
            VideoPlayerActivity.this.runOnUiThread(new Runnable() {
              public void run() {
                seriesRelativeLayout.setVisibility(View.GONE);
                seriesLinearLayout.setVisibility(View.GONE);
              }
            });
          }


          // The prompt asks to purchase by default and to continue watching when the next episode
          // is already purchased.
          String text = "다음화를 구매하시겠습니까?";
          if( bIsPurchase ) {
            text = "다음화를 이어 보시겠습니까?";
          }
          final String info = text;
          VideoPlayerActivity.this.runOnUiThread(new Runnable() {
            public void run() {
              tvSeriesInfo.setText(info);
              tvSeriesRelaInfo.setText(info);
            }
          });
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    // 다른 기기 시청 여부 확인.
    public boolean requestCheckPlay() throws Exception
    {
      // Runs on the check task's thread. Code 200 refreshes bIsPlaying and mNickName; any other
      // code keeps the previous bIsPlaying, which is returned; a null response or an exception
      // returns false.
      try
      {
        HttpClient client = new HttpClient();


        String request = API_HOST +
            "/api/play/check-play?token=" + URLEncoder.encode(mToken, "UTF-8") +
            "&product_id=" + mProduct_id +
            "&product_code=" + mProduct_code +
            "&user_id=" + URLEncoder.encode(mUser_id, "UTF-8") +
            "&content_id=" + mConId +
            "&uuid=" + URLEncoder.encode(mDevice_id, "UTF-8");



        JSONObject jObject = client.httpRequest( request, 10000 );


        if (jObject != null) {
          String code = jObject.getString("code");

          if (code.equals("200")) {
            JSONObject data = jObject.getJSONObject("data");
            bIsPlaying = data.getString("playing").equals("Y");
            mNickName = data.getString("play_device");
          } else {
            Log.e(TAG, "requestCheckPlay 실패");
          }
        } else {
          Log.e(TAG, "requestCheckPlay 실패 응답 결과 null");
          return false;
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
        return false;
      }

      return bIsPlaying;
    }


    /**
     * Runs requestOTU off the main thread with the current content id; onDestroy cancels it
     * through mOTUTask.
     */
    private class requestOTUHttpTask extends AsyncTask<Void, Void, Void>
    {

      @Override
      protected Void doInBackground(Void... arg0)
      {
        try {
          requestOTU( mConId );
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }



      @Override
      protected void onPostExecute(Void result)
      {
        super.onPostExecute(result);
      }



      @Override
      protected void onCancelled()
      {
        super.onCancelled();
      }

    }

    /**
     * Runs requestList off the main thread; started by onPrepared outside preview.
     */
    private class requestListHttpTask extends AsyncTask<Void, Void, Void>
    {

      @Override
      protected Void doInBackground(Void... arg0)
      {
        try {
          requestList( mConId );
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }



      @Override
      protected void onPostExecute(Void result)
      {
        super.onPostExecute(result);
      }



      @Override
      protected void onCancelled()
      {
        super.onCancelled();
      }

    }

    /**
     * Runs requestLike off the main thread; onPostExecute runs on the UI thread and shows the
     * liked state only when the request set bIsLike.
     */
    private class requestLikeHttpTask extends AsyncTask<Void, Void, Void>
    {

      @Override
      protected Void doInBackground(Void... arg0)
      {
        try {
          requestLike( mProduct_id );
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }



      @Override
      protected void onPostExecute(Void result)
      {
        super.onPostExecute(result);

        if( bIsLike ) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              VideoPlayerActivity.this.runOnUiThread(new Runnable() // run on ui thread
              {
                public void run()
                {
                  btnLike.setBackgroundResource(R.drawable.btn_like_on);
                  Toast.makeText(VideoPlayerActivity.this, "좋아요를 하였습니다.", Toast.LENGTH_SHORT).show();
                }
              });

            }
          })
              .start();
        }


      }



      @Override
      protected void onCancelled()
      {
        super.onCancelled();
      }

    }

    /**
     * In preview it finishes without a request; otherwise requestSaveTime reads bIsseriesEnd when
     * the background work runs, so callers set that flag before execute.
     */
    private class requestSaveTimeHttpTask extends AsyncTask<Void, Void, Void>
    {

      @Override
      protected Void doInBackground(Void... arg0)
      {
        try {
          if( !bIsPreview ) {
            requestSaveTime( bIsseriesEnd );
          } else {
            // 저장 안하니까 finish.
            finish();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }



      @Override
      protected void onPostExecute(Void result)
      {
        super.onPostExecute(result);
      }



      @Override
      protected void onCancelled()
      {
        super.onCancelled();
      }

    }

    /**
     * Returns the server's playing state; it starts as true, so an exception escaping
     * requestCheckPlay counts as playing elsewhere and the callers refuse playback.
     */
    private class requestCheckPlayHttpTask extends AsyncTask<Void, Void, Boolean>
    {

      @Override
      protected Boolean doInBackground(Void... arg0)
      {
        boolean bIsPlay = true;
        try {
          bIsPlay = requestCheckPlay();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return bIsPlay;
      }



      @Override
      protected void onPostExecute(Boolean result)
      {
        super.onPostExecute(result);
      }



      @Override
      protected void onCancelled()
      {
        super.onCancelled();
      }

    }
}

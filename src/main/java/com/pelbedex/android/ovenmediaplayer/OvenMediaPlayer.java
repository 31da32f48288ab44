/*
 * Drives a native playback engine through JNI, addressing every native call with a per-instance
 * UUID so that several players can share one native library. Construction loads the library, sends
 * device info, starts native init and creates the audio helper; the engine reports init, prepare,
 * buffering, seek, completion, error, size, metadata and log events back through public cb*
 * methods. Those callbacks post Android Messages to a Handler, and the Handler calls the
 * registered listener fields on the thread whose Looper created the player. Playback calls
 * (setDataSource, prepare, start, pause, stop, seek) map to numbered nativeCommand codes, while
 * keep-screen-on state is tracked against the attached SurfaceHolder. An optional VAST plugin can
 * take over prepare and is notified on play, stop and completion.
 */
package com.pelbedex.android.ovenmediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

/**
 * One instance owns one native engine identified by classUuid; public listener fields and setters
 * decide which events reach the host app.
 */
@SuppressLint({"HandlerLeak", "DefaultLocale"})
public class OvenMediaPlayer {	
	private static final String TAG = "OvenPlayerLib";
	
	// Status codes returned by native command 15 (getStatus, isPlaying); isPlaying treats only
	// PLAY and BUFFERING as playing.
	public static final int OVEN_STATUS_STOP = 0;
	public static final int OVEN_STATUS_PREPARING = 1;		
	public static final int OVEN_STATUS_PREPARED = 2;	
	public static final int OVEN_STATUS_PREPARED_FAILED = 3;
	public static final int OVEN_STATUS_PLAY = 4;	
	public static final int OVEN_STATUS_PAUSE = 5;		
	public static final int OVEN_STATUS_BUFFERING = 6;	
	public static final int OVEN_STATUS_PBCOMPLETE = 7;	
	// IDLE and INITIALIZE, and any code not listed here, fall to isPlaying's final branch and read
	// as not playing.
	public static final int OVEN_STATUS_IDLE = -2;		
	public static final int OVEN_STATUS_INITIALIZE = -1;
	
	// Written by cbChangeSurfaceDimension just before it posts event 2001 with the same values.
	public int _dimsW;
	public int _dimsH;

	Context         mContext = null;
	// Sent as the first argument of most native calls, and compared in cbEvent so that events
	// tagged with another instance's UUID are dropped.
	String 			classUuid = "";
	// setSurface refuses surfaces while this is false; onInitComplete sets it before notifying the
	// listener.
	private boolean initializeComplete = false;
	// Both start at -1 in OvenMediaPlayerCreate and are overwritten by setLimitBandwidth.
	private int _limitBandwidthMin;
	private int _limitBandwidthMax;

	// Keep-screen-on helpers act only while this is non-null; clearDisplay and onDestroy set it to
	// null.
	private SurfaceHolder	mSurfaceHolder	= null;
	String 			mUserAgent 		= OvenMediaPlayer.getDefaultUserAgent();
	PowerManager.WakeLock	mWakeLock   	= null;
	private OvenAudio mAudio = null;
	
	// Selects the cache location: 0 is the app cache dir, 1 the external cache dir, 2 the custom
	// path in _cacheCustomDir; any other value gives size 0 and a null directory.
	private int 		_cacheDomain 		= 0;
	private boolean 	_cacheEnable 		= false;
	private String 		_cacheCustomDir 	= "";
	private long 		_cacheSizeMax 		= 10000000;	/** ~9.5mb */
		
	public OvenMediaPlayer(Context context) {		
		OvenMediaPlayerCreate(context);
	}	
		
	/***********************************************************************************************
	*  event handler
	************************************************************************************************/
	private final EventHander mHandler 						= new EventHander(this);
	
	// Each listener is optional; a null field makes the matching on* method skip delivery.
	public OvenLibInitComplete cbInitComplete				= null;	
	public OvenLibError cbError 							= null;
	public OvenLibPrepared cbPrepared 						= null;
	public OvenLibCompletion cbCompletion 					= null;
	public OvenLibBuffering cbBuffering 					= null;
	public OvenLibSeekComplete cbSeekComplete 				= null;
	public OvenLibLog cbLog 								= null;
	public OvenLibAudioPcmCallback cbAudioPcmCallback 		= null;
	public OvenTimedMetadataUpdated cbTimedMetaUpdate 		= null;
	public OvenDisplayChange cbDisplayChange 				= null;

	// Reset to 1.0 by prepareInternal and otherwise set only by setSpeed, which stores the same
	// truncated value it sends to native.
	private float mPlaybackSpeed = 1.0f;
	private String 	mDataSourceUri 		= "";
	// Sent with command 1 in setDataSource and command 10 in prepareInternal; only prepareInternal
	// resets it to 0, so one value applies to one prepare.
	private int 	mStartPosition 		= 0;
	private boolean mAllowBackgroundTask 	= false;
	// Desired keep-screen flag; it is only recorded here and takes effect at the next setDisplay,
	// start or seek completion.
	private boolean mScreenOnWhilePlaying 	= false;
	// Last flag actually applied to the holder, which lets updateSurfaceScreenOff(false) skip
	// calls when the screen is already not kept on.
	private boolean mScreenOnWhilePlayingCurr 	= false;

	public OvenVASTEvent cbVastEvent						= null;
	// When set, prepare delegates to the plugin, and start, stop and onCompletion also notify it.
	private OvenVASTPluginsAbstract	mVast			= null;
	private ViewGroup mAdsUiContainer = null;
	
	/**
	 * 엔진을 생성한다.
	 * 
	 * @param context <code>Android Context</code>
	 */
	private void	OvenMediaPlayerCreate(Context context){
		// Order matters: the library must load before any native method runs, system info is sent
		// before nativeInit, and auth comes last.
		this.mContext = context;
		this.classUuid = OvenUtil.getUuid();
		// initializeComplete belongs to this instance and stays false until it receives event
		// 10000.
		initializeComplete	= false;
		_limitBandwidthMin = -1;
		_limitBandwidthMax = -1;
		
		Resources resource = this.mContext.getResources();
		// getIdentifier returns 0 when the app has no string named app_name, and getText(0) then
		// throws Resources.NotFoundException, so construction fails.
		int appNameId = resource.getIdentifier("app_name", "string", this.mContext.getPackageName());
		String appName = (String) resource.getText(appNameId);
		String packageName = this.mContext.getPackageName();
		
		// Recomputed here; the field initializer already produced the same string.
		this.mUserAgent = OvenMediaPlayer.getDefaultUserAgent();

		Log.i(TAG, String.format(""));
		Log.i(TAG, String.format("===[OvenPlayer for Android SDK 3.0] ========================================"));
		Log.i(TAG, String.format("Guid : %s", this.classUuid));
		Log.i(TAG, String.format("Application : %s", appName));
		Log.i(TAG, String.format("Package : %s", packageName));
		Log.i(TAG, String.format("OS Version : SDK %d/%s/%s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE, Build.VERSION.CODENAME));
		Log.i(TAG, String.format("Board : %s", Build.BOARD.toLowerCase()));
		Log.i(TAG, String.format("Manufacturer : %s", Build.MANUFACTURER));
		Log.i(TAG, String.format("Model: %s", Build.MODEL));
		Log.i(TAG, String.format("Product : %s", Build.PRODUCT));
		Log.i(TAG, String.format("LibDir : %s", this.mContext.getApplicationInfo().nativeLibraryDir));
		Log.i(TAG, String.format("UserAgent: %s", this.mUserAgent));
		Log.i(TAG, String.format("Processor Count : %d", Runtime.getRuntime().availableProcessors()));
		Log.i(TAG, String.format("==========================================================================="));
		
		try{
			// On any load failure the method logs and returns, so nativeInit is never called,
			// mAudio stays null and the init-complete event never arrives.
			OvenLibLoadLibrary loadLibrary = new OvenLibLoadLibrary(context);
			loadLibrary.loadLib();
		}
		catch(Exception exeception)
		{
			Log.e(TAG, "failed load library");
			return;
		}
		
		nativeSetSystemInfo(Build.VERSION.SDK_INT, 
				Build.VERSION.RELEASE, 
				Build.MANUFACTURER, 
				Build.MODEL, 
				Build.PRODUCT,
				Build.BOARD.toLowerCase(),
				this.mContext.getApplicationInfo().nativeLibraryDir, 
				Environment.getExternalStorageDirectory().getAbsolutePath(),
				this.mUserAgent, 
				packageName,
				Runtime.getRuntime().availableProcessors());

		// Init completes asynchronously: the engine later reports event 10000, which the Handler
		// turns into onInitComplete.
		nativeInit(getClassUuid());
		
		/** audio **/
		this.mAudio = new OvenAudio(this);
		// The audio helper receives this player and is started right after native init.
		this.mAudio.run();	
		
		/** auth **/
		nativeAuth(appName, packageName);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Only logs the UUID; native resources are released in onDestroy, not here.
		Log.e(TAG, String.format("%s:%s", this.classUuid, "finalize"));
		super.finalize();
	}

	/**
	 * 디폴트 UserAgent를 반환한다.
	 * 
	 * @return 디폴트 UserAgent
	 */
	public static String	getDefaultUserAgent() {
		// Example: release "13", codename "REL", model "ABC", build id "XYZ1" gives
		// "OvenPlayer/3.1.1 (Linux; U; Android 13; ABC Build/XYZ1)". The model is added only on
		// release builds, an empty release becomes "1.0" and an empty build id drops the Build
		// part.
		StringBuilder result = new StringBuilder(64);
		result.append("OvenPlayer/");
		result.append("3.1.1");
		result.append(" (Linux; U; Android ");

		String version = Build.VERSION.RELEASE;
		result.append(version.length() > 0 ? version : "1.0");

		if ("REL".equals(Build.VERSION.CODENAME)) {
			String model = Build.MODEL;
			if (model.length() > 0) {
				result.append("; ");
				result.append(model);
			}
		}

		String buildId = Build.ID;
		if (buildId.length() > 0) {
			result.append(" Build/");
			result.append(buildId);
		}

		result.append(")");
		return result.toString();
	}

	/***********************************************************************************************
	 *  static method
	 ************************************************************************************************/
	public static native void	setLimitBandwidthJNI(int connectSpeed, int readSpeed);
	
	/***********************************************************************************************
	 *  surface method
	 ************************************************************************************************/
	private native void	clearDisplaySurface(String uuid);
	private native void	setDisplaySurface(String uuid, Surface surface);	
	
	/***********************************************************************************************
	 *  native method
	 ************************************************************************************************/	
	private static native void	nativeSetSystemInfo(int sdkVersion, String release, String manufacturer, String model, String product, String board, String dir, String extenalStorageDir, String userAgent, String appName, int processorCount);
	private native void nativeSetUserAgent(String userAgent);
	private native void nativeSetUseHardwareCodec(String uuid, int forUsage, boolean enable);
	private native void nativeInit(String uuid);
	private native void nativeUninit(String uuid);
	public native void nativeSetFFmpegLogEnable(boolean enable);
	// Single native entry point: a command number, an int parameter and an optional string. Most
	// getters here return its int result unchanged.
	private native int nativeCommand(String uuid, int command, int param1, String param2);
	private native int nativeDRMIsCARM(String uuid, String fileName);
	private native int nativeDRMOpenCARM(String uuid, String fileName, String type, int quality);
	private native int nativeDRMSetCARM(String uuid, String optionJID, String optionSnapshot, String optionUrlDRM,
										String optionUrlResource, String optionStreamJID, String optionUrlUsage, String optionPlatform);
	private native void nativeDRMCloseCARM(String uuid);
	private native int nativeDRMAgentCommand(String uuid, int command, boolean param);
	private native int nativeAuth(String appName, String packageName);

	public void		sendTimedMetadata(String key, String value) {
		OvenTimedMetadata timedMetadata = new OvenTimedMetadata();
		timedMetadata.setKey(key);
		timedMetadata.setValue(value);

		// Uses the same event 2002 and payload type as cbTimedMeta, so app-injected metadata
		// reaches the listener on the same Handler path as engine metadata.
		Message msg = getMessageHandler().obtainMessage();
		msg.what 		= 2002;  
		msg.arg1 		= 0;
		msg.arg2		= 0;
		msg.obj 		= timedMetadata;
		getMessageHandler().sendMessage(msg);	    	
	}
	
	public void     setOnTimedMetadataUpdateListener(OvenTimedMetadataUpdated listener) {
		cbTimedMetaUpdate = listener;
	}
	
	/***********************************************************************************************
	 *  connect SurfaceHolder && sleep or keep video while play detect
	 ***********************************************************************************************/

	private void	updateSurfaceScreenOn(boolean timing)
	{
		try {
			if(mSurfaceHolder != null) {
				// With timing true the desired flag is applied whatever it is. With false the
				// holder is touched only when the flag is off, so this branch can clear
				// keep-screen but never set it.
				if(timing == true) {
					mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
					mScreenOnWhilePlayingCurr = mScreenOnWhilePlaying;
				}
				else {
					if(mScreenOnWhilePlaying == false) {
						mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying);
						mScreenOnWhilePlayingCurr = mScreenOnWhilePlaying;
					}
				}
			}
		}
		catch (Exception e) {
			// Any exception from the holder is logged and swallowed, so keep-screen changes never
			// abort playback calls.
			Log.e("OvenPlayerApp", "Acquire Waunlock Exeception");
		}
	}

	private void 	updateSurfaceScreenOff(boolean timing)
	{
		try {
			if(mSurfaceHolder != null) {
				// With timing true keep-screen is forced off; with false the holder is touched
				// only if the last applied flag was on.
				if(timing == true) {
					mSurfaceHolder.setKeepScreenOn(false);
					mScreenOnWhilePlayingCurr = false;
				}
				else {
					if(mScreenOnWhilePlayingCurr == true) {
						mSurfaceHolder.setKeepScreenOn(false);
						mScreenOnWhilePlayingCurr = false;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e("OvenPlayerApp", "Acquire Wakeunlock Exeception");
		}
	}

	/***********************************************************************************************
	 *  callback
	 *  - JNI 스레드와 달리 motification은 별도의 스레드에서 동작한다.
	 ************************************************************************************************/
	// 서페이스 리사이즈
	public void	cbChangeSurfaceDimension(int video_w, int video_h) {
		Log.e(TAG, String.format("callback %s", this.classUuid));
		// The size is cached in the public fields first, then event 2001 carries it to
		// onDisplayChange on the Handler thread.
		_dimsW = video_w;
		_dimsH = video_h;

		Message msg = getMessageHandler().obtainMessage();
		msg.what 		= 2001;  
		msg.arg1 		= _dimsW;
		msg.arg2		= _dimsH;
		msg.obj 		= null;
		getMessageHandler().sendMessage(msg);	    	

	}
	
	/** about timed meta callback **/
	public void cbTimedMeta(final String key, final byte[] buffer){
		String valueString = null;
		try {
			// Bytes are decoded as UTF-8; the catch branch falls back to an empty value instead of
			// null.
			valueString = new String(buffer, "UTF-8");  
		}
		catch(UnsupportedEncodingException e) {	
			Log.e(TAG, "Couldn't convert the jbyte to string. unsupport encoding");		
			valueString = "";
		}
		
		OvenTimedMetadata timedMetadata = new OvenTimedMetadata();
		timedMetadata.setKey(key);
		timedMetadata.setValue(valueString);

		Message msg = getMessageHandler().obtainMessage();
		msg.what 		= 2002;  
		msg.arg1 		= 0;
		msg.arg2		= 0;
		msg.obj 		= timedMetadata;
		getMessageHandler().sendMessage(msg);	    	
	}

	/** about audio data callback **/
	public void cbAudioCallback(byte[] buffer, int offset, int size, int channel, int samplerate){
		// Called directly on the caller's thread with no Handler hop, so the listener must handle
		// PCM on that thread.
		if(cbAudioPcmCallback != null) {
			cbAudioPcmCallback.onPcm(this, buffer, offset, size, channel, samplerate);
		}
	}
	
	/**
	 * 코어 디버그 로그를 받는 콜백.
	 *
	 * @param debugLog 로그 메시지
	 */
	public void cbLog(String debugLog) {
		Message msg = getMessageHandler().obtainMessage();
		// arg2 is 0 here and the Handler passes arg2 as the level, so logs from this method reach
		// onLog with level 0.
		msg.what 		= 2000;  
		msg.arg1 		= 0;
		msg.arg2		= 0;
		msg.obj 		= debugLog;
		getMessageHandler().sendMessage(msg);
	}
	
	/** 이벤트 콜백 **/
	public void cbEvent(String callerUuid, int param, int arg1, int arg2, String strMsg) throws InterruptedException {
		// Events whose UUID does not match this instance are dropped before reaching the Handler.
		if(getClassUuid().equals(callerUuid) == false) {
			Log.e(TAG, String.format("callback dismiss. invalid uuid %s / %s", this.getClassUuid(), callerUuid));
			return;
		}

		/* event 300 is not forwarded */
		if(param == 300) {
			return;
		}

		// The event code becomes msg.what; codes the Handler's switch does not list are ignored
		// silently.
		Message msg = getMessageHandler().obtainMessage(param, arg1, arg2, strMsg);		
		getMessageHandler().sendMessage(msg);
	}
	
	/** prepare **/
	public boolean   	prepare(){
		// With a plugin set, the plugin's result is returned and prepareInternal is not called
		// here.
		if(this.mVast != null) {
			return this.mVast.Prepare();
		}

		return prepareInternal();
	}

	/** prepare_internal **/
	public boolean   	prepareInternal(){
		// A null or empty source returns false without any native call, so setDataSource must have
		// succeeded first.
		if((mDataSourceUri == null) || mDataSourceUri.equals("")) {
			return false;
		}
		nativeCommand(getClassUuid(), 10, mStartPosition, mDataSourceUri);
		mStartPosition = 0;

		/* playback speed 초기화 */
		mPlaybackSpeed = 1.0f;
		return true;
	}
	
	/**
	 * 실행한다.
	 * 
	 */
	public boolean	start(){
		// Keep-screen is applied before playback starts; the method returns true whatever the
		// native call returns.
		updateSurfaceScreenOn(true); /* turn on keep screen */
		nativeCommand(getClassUuid(), 2, 0, null);
		if(this.mVast != null) {
			this.mVast.onPlay();
		}
		return true;
	}

	/**
	 * 중지한다.
	 *
	 * */
	public void		stop(){
		// The engine is stopped first, then the plugin is reset.
		stopInternal();
		if(this.mVast != null) {
			this.mVast.Reset();
		}
	}

	/** stop internal **/
	public void		stopInternal(){
		// Clears keep-screen like stopAsync and pause; the three differ only in the native command
		// sent (4, 35 and 3).
		updateSurfaceScreenOff(true); /* turn off keep screen */
		nativeCommand(getClassUuid(), 4, 0, null);
	}

	/** stop asynchronous **/
	public void stopAsync() {
		updateSurfaceScreenOff(true); /* turn off keep screen */
		nativeCommand(getClassUuid(), 35, 0, null);
	}
	
	/** pause **/
	public void		pause(){
		updateSurfaceScreenOff(true); /* turn off keep screen */
		nativeCommand(getClassUuid(), 3, 0, null);
	}
	
	/**
	 * 재생 상태를 반환한다.
	 * 
	 * @return 재생 중이면 true, 그렇지 않으면 false
	 */	
	public boolean		isPlaying(){
		// Example: status 6 (BUFFERING) returns true, status 5 (PAUSE) returns false.
		int oven_status = nativeCommand(getClassUuid(), 15, 0, null);
		if(	oven_status == OvenMediaPlayer.OVEN_STATUS_STOP || 
			oven_status == OvenMediaPlayer.OVEN_STATUS_PREPARING || 
			oven_status == OvenMediaPlayer.OVEN_STATUS_PREPARED ||
			oven_status == OvenMediaPlayer.OVEN_STATUS_PREPARED_FAILED) {
			return false;
		}
		else if(oven_status == OvenMediaPlayer.OVEN_STATUS_PLAY) {
			return true;
		}
		else if(oven_status == OvenMediaPlayer.OVEN_STATUS_PAUSE) {
			return false;
		}
		else if(oven_status == OvenMediaPlayer.OVEN_STATUS_BUFFERING) {
			return true;
		}
		return false; // Idle/Invalid
	}
	
	/** seek to **/
	public void		seekTo(int offset){
		nativeCommand(getClassUuid(), 5, offset, null);
	}
	
	/** on resume **/
	public void     onResume() {
		nativeCommand(getClassUuid(), 12, 0, null);
	}
	
	/** on pause **/
	public void		onPause() {
		nativeCommand(getClassUuid(), 11, 0, null);
	}
	
	/** on destroy **/
	public void		onDestroy() {
		// The display is detached and keep-screen cleared while the native engine still exists,
		// then the engine is uninitialized.
		clearDisplay();
		nativeUninit(this.classUuid);

		if(this.mSurfaceHolder != null) {
			Log.i(TAG, "[SURFACE] turn off keep screen");
			this.mSurfaceHolder.setKeepScreenOn(false); /* turn off keep screen */
		}

		if(this.mSurfaceHolder != null) {
			this.mSurfaceHolder = null;
		}

		// With mAudio gone, getAudioSessionId returns -1.
		if(this.mAudio != null) {
			this.mAudio = null;
		}
	}
	
	/**
	 * 엔진을 해제한다.
	 */
	public void		release() {
		// Same teardown as onDestroy; there is no re-init path, so a released player is not
		// reusable.
		onDestroy();
	}	
	
	/**
	 * 엔진을 리셋한다.
	 */
	public void reset() {
		nativeCommand(getClassUuid(), 200, 0, null);
	}
	
	/** clear host surface **/
	public void 	clearDisplay() {
		// Keep-screen is turned off before the holder reference is dropped, then the native
		// surface is cleared.
		if(this.mSurfaceHolder != null) {
			updateSurfaceScreenOff(true);
		}
		this.mSurfaceHolder	= null;
		clearDisplaySurface(getClassUuid());
	}
	
	public void     setLimitBandwidth(int connection, int readover) {
		_limitBandwidthMin = connection;
		_limitBandwidthMax = readover;
	}
	
	public void     setLogEnable(boolean enable) {
		// The value sent is inverted: true sends 0 and false sends 1. setSystemLogEnable sends the
		// same mapping, and setSystemLogDisable(true) sends 1.
		int param = enable ? 0 : 1;
		nativeCommand(getClassUuid(), 99, param, null);		
	}
	
	public void     setNatvieLogEnable(boolean enable) {
		nativeSetFFmpegLogEnable(enable);
	}	
	
	public void     setSystemLogEnable(boolean enable) {
		int param = enable ? 0 : 1;
		nativeCommand(getClassUuid(), 99, param, null);
	}
	
	public void     setSystemLogDisable(boolean disable) {
		int param = disable ? 1 : 0;
		nativeCommand(getClassUuid(), 99, param, null);
	}	
	
	public void     setAudioPcmCallbackListener(OvenLibAudioPcmCallback listener) {
		this.cbAudioPcmCallback = listener;
	}
	
	/**
	 * 지정한 시간대로 skip 한다.
	 *
	 * @param time 시간 (ms)
	 */
	public void		setStartPosition(int time) {
		// Read by the next setDataSource and prepareInternal; only prepareInternal resets it to 0.
		mStartPosition = time;
	}

	public int		getStartPosition() {
		return mStartPosition;
	}
	
	/**
	 * 지정한 틀모양으로 출력한다.
	 *
	 * @param mode 스크린 모드
	 */
	public void		setScreenMode(int mode) {
		nativeCommand(getClassUuid(), 8, mode, null);
	}	

	public void     setUseHardwareCodecVideo(boolean enable) {
		nativeSetUseHardwareCodec(getClassUuid(), 0, enable);		
	}

	public void     setUseHardwareCodecAudio(boolean enable) {
		nativeSetUseHardwareCodec(getClassUuid(), 1, enable);		
	}

	public OvenSourcePakcetBuffer	getSourcePacketBuffer() {
		OvenSourcePakcetBuffer packetBuffer = new OvenSourcePakcetBuffer();

		// Five separate native reads; command 20 is called with parameter 1 for index 1 and 0 for
		// index 0, and those results are stored under the same indices.
		int mode	= nativeCommand(getClassUuid(), 27, 0, null);
		int bmin 	= nativeCommand(getClassUuid(), 29, 0, null);
		int bmax 	= nativeCommand(getClassUuid(), 19, 0, null);
		int vcurr 	= nativeCommand(getClassUuid(), 20, 1, null);
		int acurr 	= nativeCommand(getClassUuid(), 20, 0, null);

		packetBuffer.setMode(mode);
		packetBuffer.setMinimum(bmin);
		packetBuffer.setMaximum(bmax);		
		packetBuffer.setCurrent(1, vcurr);
		packetBuffer.setCurrent(0, acurr);

		return packetBuffer;
	}

	public void 	setSourcePacketBuffer(OvenSourcePakcetBuffer buffer) {
		// Writes with commands 26, 28 and 18, which pair with the reads 27, 29 and 19 in
		// getSourcePacketBuffer; the current levels are not written.
		nativeCommand(getClassUuid(), 26, buffer.getMode(), null);
		nativeCommand(getClassUuid(), 28, buffer.getMinimum(), null);
		nativeCommand(getClassUuid(), 18, buffer.getMaximum(), null);		
	}	

	/** deprecated **/
	@Deprecated
	public void 	setBufferSizeMin(int minutes) {
		// Uses the same command as the minimum in setSourcePacketBuffer; setBufferSizeMax likewise
		// shares command 18.
		nativeCommand(getClassUuid(), 28, minutes, null);
	}
	
	/** deprecated **/
	@Deprecated
	public void 	setBufferSizeMax(int minutes) {
		nativeCommand(getClassUuid(), 18, minutes, null);
	}	
	
	/** deprecated **/
	@Deprecated
	public int		getBufferSizeMin() {
		int minutes = nativeCommand(getClassUuid(), 29, 0, null);
		return minutes;
	}
	
	/** deprecated **/
	@Deprecated
	public int		getBufferSizeMax() {
		int minutes = nativeCommand(getClassUuid(), 19, 0, null);
		return minutes;
	}
	
	/** deprecated **/
	@Deprecated
	public int		getBufferSizeCurr() {
		// Reads command 20 with parameter 0, which is index 0 in getSourcePacketBuffer.
		int minutes = nativeCommand(getClassUuid(), 20, 0, null);
		return minutes;
	}
	
	public int		getCoreStatus() {
		int result = nativeCommand(getClassUuid(), 100, 0, null);
		return result;
	}

	public int		getBitrate() {
		int result = nativeCommand(getClassUuid(), 50, 0, null);
		return result;
	}

	/**
	 * 전체 스트림 중 조회 대상이 되는 스트림을 선택한다.
	 * 
	 * @param index 조회 대상이 되는 스트림 번호
	 */
	public int	getStreamInfo(int index) {
		return nativeCommand(getClassUuid(), 6, index, null);
	}

	public int		getStreamType() {
		int result = nativeCommand(getClassUuid(), 17, 0, null);
		return result;
	}	

	public int		getMediaType() {
		int result = nativeCommand(getClassUuid(), 16, 0, null);
		return result;	
	}	

	public int		getAudioSessionId() {
		// Returns -1 when audio was never created (library load failed) or after onDestroy.
		if (mAudio != null) {
			return mAudio.getAudioSessionId();
		}

		return -1;
	}	

	/**
	 * 전체 스트림 중 스트림을 선택한다.
	 * @param stream_index 스트림 인덱스
	 */
	public int		switchStreamByIndex(int stream_index) {
		int result = nativeCommand(getClassUuid(), 22, stream_index, null);
		return result;
	}	
	
	/** seekto complete listener **/
	public void     setOnSeekCompleteListener(OvenLibSeekComplete listener) {
		cbSeekComplete		= listener;
	}

	/** on buffering listener **/
	public void     setOnBufferingUpdateListener(OvenLibBuffering listener) {
		cbBuffering 		= listener;
	}

	/** on completion listner **/
	public void     setOnCompletionListener(OvenLibCompletion listener) {
		cbCompletion 		= listener;
	}

	/** on prepared listener **/
	public void     setOnPreparedListener(OvenLibPrepared listener)	{
		cbPrepared			= listener;
	}

	/** on error litener **/
	public void     setOnErrorListener(OvenErrorListener listener) {
		cbError 			= listener;
	}

	/** on log listener **/
	public void     setOnLogListener(OvenLibLog listener) {
		cbLog 				= listener;
	}

	/** on init complete listener **/
	public void 	setInitCompleteListener(OvenLibInitComplete listener) {		
		cbInitComplete		= listener;
	}

	public void		setDisplayChangeListener(OvenDisplayChange listener) {
		cbDisplayChange		= listener;
	}

	/** on screen on while playing **/
	public void		setScreenOnWhilePlaying(boolean enable) {
		// Only records the choice; the holder is updated at the next setDisplay, start or seek
		// completion.
		if(mScreenOnWhilePlaying != enable){
			mScreenOnWhilePlaying = enable;
		}
	}

	public void		setAllowBackgroundTask(boolean enable) {
		mAllowBackgroundTask	= enable;
	}

	public boolean	getAllowBackgoundTask() {
		return mAllowBackgroundTask;
	}
	
	/** get cpu use **/
	public float 	getCpuUsage() {
		return OvenUtil.getCpuUsage();
	}
	
	/** get total use **/
	public long 	getCacheUsage() {
		long totalSize = 0;
		// Sums the folder chosen by _cacheDomain; domain 2 uses _cacheCustomDir as given, and
		// other domains return 0.
		if(this._cacheDomain == 0) {
			totalSize = OvenUtil.getFolderSize(mContext.getCacheDir());
			Log.d(TAG, String.format("Internal Cache Dir : %s,  size : %d", mContext.getCacheDir(), totalSize));
		}
		else if (this._cacheDomain == 1) {
			totalSize = OvenUtil.getFolderSize(mContext.getExternalCacheDir());
			Log.d(TAG, String.format("Get External Cache Dir : %s, size : %d", mContext.getExternalCacheDir(), totalSize));
		}
		else if (this._cacheDomain == 2) {
			totalSize = OvenUtil.getFolderSize(new File(_cacheCustomDir));
			Log.d(TAG, String.format("Get Custom Cache Dir : %s, size : %d", _cacheCustomDir, totalSize));
		}

		return totalSize;
	}

	public String	getDataSource() {
		return mDataSourceUri;
	}

	public void		onBuffering(int percent) {
		if(cbBuffering != null) {
			cbBuffering.onBuffering(this, percent);
		}
	}

	public void 	onCompletion() {
		// While an ad is displayed, the plugin is told of completion and the app listener is
		// skipped; otherwise the plugin is notified first and then the listener.
		if(this.mVast != null) {
			if(this.mVast.IsAdDisplayed()) {
				/* drop, completion */
				this.mVast.onComplete();
				return;
			}
			this.mVast.onComplete();
		}
		

		// Keep-screen is cleared only when a completion listener is registered.
		if(cbCompletion != null){
			updateSurfaceScreenOff(true);
			cbCompletion.onCompletion(this);
		}
	}

	public void 	onDisplayChange(int video_w, int video_h) {
		if(cbDisplayChange != null) {
			cbDisplayChange.onDisplayChange(this, video_w, video_h);
		}
	}

	public void 	onError(int what, int extra, String message) {
		if(cbError != null) {
			cbError.onError(this, what, extra, message);
		}
	}

	public void 	onInitComplete() {
		// The flag is set before the listener runs, so the listener can already call setSurface.
		this.initializeComplete = true;

		if(cbInitComplete != null){
			cbInitComplete.onInitComplete(this);
		}
	}

	public void 	onLog(int debug_level, String debug_log) {
		if(cbLog != null){
			cbLog.onLog(this, debug_level, debug_log);
		}
	}

	public void 	onPrepared(boolean success) {
		if(cbPrepared != null) {
			cbPrepared.onPrepared(this, success);
		}
	}

	public void 	onSeekComplete() {
		// Keep-screen is restored only when a seek listener is registered.
		if(cbSeekComplete != null){
			updateSurfaceScreenOn(true); /* restore keep screen */
			cbSeekComplete.onSeekComplete(this);
		}
	}

	public void 	onTimedMetadateUpdate(String key, String value) {
		if(cbTimedMetaUpdate != null) {
			cbTimedMetaUpdate.onTimedMetadataUpdate(this, key, value);
		}
	}

	/** static for jni callback **/	
	private static class EventHander extends Handler {
		/**
		 * A weak reference lets the player be collected while messages are still queued; such
		 * messages are then dropped.
		 */
		private final WeakReference<OvenMediaPlayer> mRefCore;

		public EventHander(OvenMediaPlayer theEngine ){
			mRefCore = new WeakReference<OvenMediaPlayer>(theEngine);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleMessage(Message msg)
		{
			OvenMediaPlayer engine = mRefCore.get();
			if (engine == null) {
				return;
			}

			int eventKey = msg.what;

			// Event codes 1000 and 1001 both route to onError; any code not listed has no effect.
			switch(eventKey) {		
				case 10000:	/* init complete */
					engine.onInitComplete();	
					break;
					
				case 100:	/* prepare ok */
					engine.onPrepared(true);
					break;	

				case 101:	/* prepare fail */
					engine.onPrepared(false);
					break;

				case 1000:	/* error */
				case 1001:
					engine.onError(msg.arg1, msg.arg2, (String)msg.obj);
					break;

				case 110:	/* buffering */
					engine.onBuffering(msg.arg1);
					break;

				case 200:	/* completion */
					engine.onCompletion();
					break;

				case 105:	/* seek completion */
					engine.onSeekComplete();
					break;

				case 2002:{	/* timed metadata */
					// Both senders of 2002 set an OvenTimedMetadata as obj, which this cast relies
					// on.
					OvenTimedMetadata extras = (OvenTimedMetadata)msg.obj;
					engine.onTimedMetadateUpdate(extras.getKey(), extras.getValue());
					}
					break;

				case 2001: {	/* video display changed */
						Log.i(TAG, String.format("[JNI Callback] ID: %d, onDisplayChange(%d/%d)", eventKey, msg.arg1, msg.arg2));
						engine.onDisplayChange(msg.arg1, msg.arg2);
					}
					break;

				case 2000:	/* debug log */
					// arg2 is used as the log level and obj as the text.
					engine.onLog(msg.arg2, (String)msg.obj);
					break;
			}
		}
	}

	/**
	 * engine id
	 *
	 * @return engine id
	 */
	public String getClassUuid() {
		return this.classUuid;
	}

	/** get Handler **/
	EventHander getMessageHandler() {
		return mHandler;
	}

	public boolean 	isInitalized() {
		return initializeComplete;
	}

	public void		setUserAgent(String userAgent) {
		mUserAgent = userAgent;
		nativeSetUserAgent(mUserAgent);
	}

	public String getUserAgent() {
		return mUserAgent;
	}

	public void	setSurfaceFixedSize(int w, int h) {
	}

	/** Display Holder **/
	public SurfaceHolder	getDisplayHolder() {
		return mSurfaceHolder;
	}
	
	/** Display Surface **/
	public Surface 	getSurface() {
		if(mSurfaceHolder != null) {
			Log.i(TAG, "[SURFACE] getSurface" + mSurfaceHolder.getSurface());
			return mSurfaceHolder.getSurface();
		}	
		
		Log.e(TAG, "[SURFACE] getSurface is null");
		return null;
	}

	/**
	 * 엔진의 재생 속도를 조정한다.
	 *
	 *  param speed 재생 속도 (1 = 1배속)
	 */
	public void setSpeed(float speed) {
		// The speed is clamped to 0.25..4 and floored to thousandths. Example: 5.0 becomes 4, sent
		// as 4000; 0.1 becomes 0.25, sent as 250; 1.5 is sent as 1500 and stored as 1.5.
		if(speed > 4) {
			speed = 4;
		}
		else if(speed < 0.25f) {
			speed = 0.25f;
		}

		int param = (int)(Math.floor(speed*1000));
		this.mPlaybackSpeed = (float)param/1000;

		nativeCommand(getClassUuid(), 9, param, null);
	}

	/**
	 * 엔진의 재생 속도를 반환한다.
	 *
	 * @return 현재 재생 속도 (1 = 1배속)
	 */
	public float 	getSpeed() {
		return this.mPlaybackSpeed;
	}

	public void SetMaxDuration(int duration)
	{
		nativeCommand(getClassUuid(), 25, duration, null);
	}

	/* 캐쉬 사용 여부는 항상 false로 설정된다 */
	public void setCacheEnable(boolean enable) {
		this._cacheEnable = false;
	}

	public boolean	getCacheEnable() {
		return this._cacheEnable;
	}
	
	public void 	setCacheDomain(int domain) {
		this._cacheDomain = domain;
	}
	
	public int 	getCacheDomain() {
		return this._cacheDomain;
	}
	
	/**
	 * 캐쉬 디렉터리를 반환한다.
	 *
	 * @return 캐쉬 디렉터리
	 */
	public String   getCacheDir() {
		String dir = null;
		// Domains 0 and 1 append "_oven_cache_" to the platform cache dir, domain 2 returns the
		// custom path, and any other domain returns null.
		if(_cacheDomain == 0) {
			dir = String.format("%s/%s", mContext.getCacheDir().toString(), "_oven_cache_");
		}
		else if(_cacheDomain == 1) {
			dir = String.format("%s/%s",  mContext.getExternalCacheDir().toString(), "_oven_cache_");
		}
		else if(_cacheDomain == 2) {
			dir = _cacheCustomDir;
		}
		return dir;
	}
	
	public void     setCacheDir(String path) {
		_cacheCustomDir = path;
	}
	
	public void 	setCacheSizeMax(long size) {
		_cacheSizeMax = size;
	}
	
	public long 	getCacheSizeMax() {
		return _cacheSizeMax;
	}

	/** integration vast base **/
	public void 	setVASTEventListener(OvenVASTEventListener listener) {
		cbVastEvent = listener;
	}

	public OvenVASTEvent getVASTEventListener() {
		return cbVastEvent;
	}	

	public int		DRMAgentCommand(int param1, boolean param2) {
		return nativeDRMAgentCommand(getClassUuid(), param1, param2);
	}

	public int     	DRMIsCARM(String filename) {
		int vol = nativeDRMIsCARM(getClassUuid(), filename);
		return vol;
	}

	public int     	DRMOpenCARM(String filename, String option, int quality) {
		int result = nativeDRMOpenCARM(getClassUuid(), filename, option, quality);
		return result;
	}

	public int     	DRMSetCARM(String optionJID, String optionSnapshot, String optionUrlDRM, String optionUrlResource, String optionStreamJID, String optionUrlUsage, String optionPlatform) {
		int vol = nativeDRMSetCARM(getClassUuid(), optionJID, optionSnapshot, optionUrlDRM, optionUrlResource, optionStreamJID, optionUrlUsage, optionPlatform);
		return vol;
	}

	public void 	DRMCloseCARM() {
		nativeDRMCloseCARM(getClassUuid());
	}
	
	public void 	setAdContainer(ViewGroup mAdsUiContainer)
	{
		Log.d(TAG, "setAdContainer");
		Log.d(TAG, mAdsUiContainer.toString());
		this.mAdsUiContainer = mAdsUiContainer;
		Log.d(TAG, mAdsUiContainer.toString());
	}
	
	public ViewGroup  getAdContainer()
	{
		return mAdsUiContainer;
	}
		
	public void 	setAdTagUrl(String url)
	{
		if (this.mVast != null) {
			this.mVast.setAdTagSourceUri(url);
		}
	}
	
	public void 	setVASTPlugins(OvenVASTPluginsAbstract vast)
	{
		this.mVast = vast;
		if (this.mVast != null) {
			this.mVast.Init( this.mContext, this );
		}
	}

	/**
	 * 미디어 소스를 설정한다.
	 *
	 * @return 설정에 성공하면 true
	 */
	@SuppressLint("DefaultLocale")
	public boolean	setDataSource(String fileName){
		// Null or empty input returns false before any parsing or native call.
		if (fileName == null || fileName.length() == 0) {
			return false;
		}

		/* URI Parsing */
		URI uri;
		try {
			uri = new URI(fileName);
			
			String scheme = uri.getScheme();
			if ( scheme != null) {
				if(scheme.contains("file") || scheme.toLowerCase().contains("file")) {
					mDataSourceUri = URLDecoder.decode(fileName, "UTF-8"); 
				}
				else {
					mDataSourceUri = fileName;
				}
			} 
			else {
				mDataSourceUri = fileName;
			}
		} catch (URISyntaxException e) {
			Log.e(TAG, "URISyntaxException:"+e.toString());
			// Strings that are not valid URIs, such as paths with raw spaces, are kept unchanged
			// instead of being rejected.
			mDataSourceUri = fileName; /** original **/
		}
		catch (UnsupportedEncodingException e) {
			/** url encoding, default UTF-8 **/
			Log.e(TAG, "UnsupportedEncodingException:"+e.toString());
			return false;
		}

		// Native result 0 means success; mStartPosition is sent but not reset here.
		int result = nativeCommand(getClassUuid(), 1, mStartPosition, mDataSourceUri);
		return result == 0;
	}

	/** connect host surface **/
	public void     setDisplay(SurfaceHolder holder) {
		// A different holder that was attached earlier loses keep-screen first; if the new holder
		// is null, the method then returns and the old reference stays stored.
		if(this.mSurfaceHolder != null	&&
				this.mSurfaceHolder != holder) {
			this.mSurfaceHolder.setKeepScreenOn(false);
		}

		if(holder == null) {
			Log.e(TAG, "[SURFACE] invalid parameters. setDisplay(Holder) is null.");
			return;
		}
		
		// The holder is stored even when its Surface is null, so the keep-screen helpers still act
		// on it.
		this.mSurfaceHolder	= holder;

		if(holder.getSurface() != null) {
			setDisplaySurface(getClassUuid(), holder.getSurface());
		}
		else {
			Log.e(TAG, "[SURFACE] invalid parameters. setDisplay(Surface) is null.");
		}

		/** turn on keep screen **/
		if(mScreenOnWhilePlaying){
			updateSurfaceScreenOn(true);
		}
		else {
			updateSurfaceScreenOff(true);
		}
	}

	/** connect host surface **/
	public void     setSurface(Surface sur) {
		// A bare Surface is passed to native only after init completes; mSurfaceHolder is not
		// touched, so keep-screen handling does not cover it.
		if(sur != null) {
			if(this.isInitalized() == true) {
				Log.d(TAG, "[SURFACE] setSurface(Surface): " + sur);
				setDisplaySurface(getClassUuid(), sur);
			} else {
				Log.e(TAG, "[SURFACE] setSurface failed. not initalized ");
			}
		}
		else {
			Log.e(TAG, "[SURFACE] invalid parameters. setSurface is null.");
		}
	}

	/** get Duration **/
	public int 		getDuration() {
		int length = nativeCommand(getClassUuid(), 13, 0, null);
		return length;
	}
	
	/** get video width **/
	public int 		getVideoWidth() {
		int width = nativeCommand(getClassUuid(), 23, 0, null);
		return width;
	}
	
	/** get video height **/
	public int 		getVideoHeight() {
		int height = nativeCommand(getClassUuid(), 24, 0, null);
		return height;
	}

	public int		getStatus() {
		int oven_status = nativeCommand(getClassUuid(), 15, 0, null);
		return oven_status;
	}

	public int		getCurrentPosition() {
		int position = nativeCommand(getClassUuid(), 14, 0, null);
		return position;
	}

	/** default 1.0(100%), 0.0(0%) **/
	public void		setVolume(float volume) {
		// The volume is sent as an integer percentage with truncation: 0.555 becomes 55, and
		// getVolume then returns 0.55.
		nativeCommand(getClassUuid(), 30, (int)(volume*100), null);
	}

	public float 	getVolume() {
		int volume = nativeCommand(getClassUuid(), 31, 0, null);
		return volume/100.0f;
	}
}

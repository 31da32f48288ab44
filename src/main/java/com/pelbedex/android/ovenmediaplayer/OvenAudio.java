/*
 * Plays PCM audio through an Android AudioTrack in streaming mode, run as a thread whose run
 * method raises its priority to audio and then calls nativeInit with the player's class uuid.
 * InitAudio creates, configures and starts the track once. PCM is written either from a caller's
 * array or from the shared buffer, which is first handed to the player's cbAudioCallback. Release
 * or deinitAudio stop and free the track. Track creation, release, session id and volume run under
 * the object's monitor; writes, flush, pause, resume and speed changes do not.
 */
package com.pelbedex.android.ovenmediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.util.Log;

public class OvenAudio extends Thread
{
	//------------------------------------------------------------------
	// member variables
	//------------------------------------------------------------------
	static String	TAG = "OvenPlayerAudio";

	//------------------------------------------------------------------
	// private member variables
	//------------------------------------------------------------------
	// audio
	private int 			mMinBufferSize = 0;
	private int 			mSampleRate = 0;
	private int 			mChannels = 0;
	private int 			mEncoding = 0;
	/**
	 * Read from the track when it is created and used by setSpeed as the 1x rate; it stays 0 if
	 * that read throws.
	 */
	private int				mBasePlaybackRate = 0;
	private float 			mPlaybackSpeed = 1.0f;
	private OvenMediaPlayer mCore = null;
	private AudioTrack 		mAudio = null;
	private float    		mVolume = 1.0f;
	/**
	 * Handed out by getBuffer so it can be filled in place, then written by fillBuffer(int).
	 */
	private byte[]			mAudioBuf = new byte[19200];


	//------------------------------------------------------------------
	// constructor
	//------------------------------------------------------------------
	public OvenAudio(OvenMediaPlayer mediaplayer)
	{
		// With a null player, mCore stays null and fillBuffer(int) skips the audio callback.
		if (mediaplayer != null)
			mCore = mediaplayer;
	}


	//------------------------------------------------------------------
	// public methods
	//------------------------------------------------------------------
	// returns buffersize
	public int InitAudio(int samplerate, int channels, int encoding, int multiple)
	{
		synchronized (this) {
			// A second call while a track exists ignores its arguments and returns the stored
			// buffer size.
			if (mAudio == null) {
				// calculate buffer size
				mMinBufferSize = AudioTrack.getMinBufferSize(samplerate, channels, encoding) * multiple;
				if (mMinBufferSize <= 0)
					return 0;

				// create and intiailized af audio track
	            mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channels, encoding, mMinBufferSize, AudioTrack.MODE_STREAM);

	            // getting base playback rate
		        try {
		        	mBasePlaybackRate = mAudio.getPlaybackRate();
		        }
		        catch (Throwable t) {
		        	Log.e(TAG, "failed getPlayerbackRate");
		        }

		        // setting initialized volume
		        setVolume(mVolume);

		        mSampleRate = samplerate;
		        mChannels = channels;
		        mEncoding = encoding;
	        	Log.i(TAG, String.format("AudioTrack. rate:%d, channels:%d, encoding:%d, minBufSize:%d, pbrate:%d, volume:%f", samplerate, channels, encoding, mMinBufferSize, mBasePlaybackRate, mVolume));

		        // On this path the failed track is released and cleared, so a later InitAudio call
		        // creates a new one.
		        if(mAudio.getState() != AudioTrack.STATE_INITIALIZED) {
					Log.e(TAG, String.format("Audio track state is not initialzed"));
					mAudio.release();
					mAudio = null;
					return 0;
				}

				// start playback
				if (mAudio != null)
				{
					// Flushing before play discards anything already queued, so playback starts
					// from the first fillBuffer write.
					mAudio.flush();
					mAudio.play();
				}
			}

			return mMinBufferSize;
		}
	}

	public int Release()
	{
		Log.d(TAG, "Release");

		// Stops and frees the track whatever its state. deinitAudio, by contrast, mutes first and
		// acts only on an initialized track.
		synchronized (this) {
			if (mAudio != null) {
				mAudio.stop();
				mAudio.release();
			}

			mAudio = null;

			return 0;
		}
	}

	public int deinitAudio()
	{
		if(mAudio == null || mAudio.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, String.format("Audio track state is not initialzed"));
			return 0;
		}

		if (mAudio != null) {
			mAudio.setStereoVolume(0.0f, 0.0f);
			mAudio.stop();
			mAudio.release();
			mAudio = null;
		}

		// Returns 1 only when a track was torn down, and 0 when there was none or it was not
		// initialized.
		return 1;
	}

	public int fillBuffer(byte[] buffer, int length)
	{
		// Returns 1 instead of a negative code for a missing track, a null buffer or a
		// non-positive length. Otherwise it returns the result of AudioTrack.write: the number of
		// bytes written, or a negative error code.
		if (mAudio == null || buffer == null || length <= 0) {
			Log.e(TAG, "fillBuffer is empty");
			return 1;
		}

		return mAudio.write(buffer, 0, length);
	}

	public int fillBuffer(int length)
	{
		if (mAudio == null || mAudioBuf == null || length <= 0) {
			Log.e(TAG, "fillBuffer is empty");
			return 1;
		}

		if (mCore != null) {
			// The callback gets the shared buffer together with the stream format before the same
			// bytes are written to the track.
			mCore.cbAudioCallback(mAudioBuf, length, mChannels, mSampleRate, mEncoding);
		}

		return mAudio.write(mAudioBuf, 0, length);
	}

	public void flush()
	{
		if(mAudio == null || mAudio.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, String.format("Audio track state is not initialzed"));
			return;
		}

		if (mAudio != null)
			mAudio.flush();
	}

	public int getAudioSessionId()
	{
		synchronized (this) {
			// Returns -1 when no track exists.
			if (mAudio != null)
				return mAudio.getAudioSessionId();
			else
				return -1;
		}
	}

	public byte[] getBuffer()
	{
		return mAudioBuf;
	}

	public int getAudioManagerProperty(int id)
	{
		int nProperty = 0;
		// id 1 reads the device output sample rate and id 2 reads output frames per buffer. Any
		// other id returns 0.
		if (id == 1) {
			AudioManager audioManager = (AudioManager) mCore.mContext.getSystemService(Context.AUDIO_SERVICE);
			nProperty = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
			Log.i(TAG, "get audio manager property recommand samplerate : " + nProperty);
		}
		else if (id == 2) {
			AudioManager audioManager = (AudioManager) mCore.mContext.getSystemService(Context.AUDIO_SERVICE);
			nProperty = Integer.parseInt(audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
			Log.i(TAG, "get audio manager property recommand output frame per buffer : " + nProperty);
		}
		return nProperty;
	}

    public int pauseAudioPlayback()
    {
		if(mAudio == null || mAudio.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, String.format("Audio track state is not initialzed"));
			return 0;
		}

        if (mAudio != null)
        	mAudio.pause();

        // Returns 0 whether or not the track was paused.
        return 0;
    }

    public int resumeAudioPlayback()
    {
		if(mAudio == null || mAudio.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(TAG, String.format("Audio track state is not initialzed"));
			return 0;
		}

        if (mAudio != null)
        {
        	mAudio.play();
            // Returns 1 only when play was called on an initialized track.
            return 1;
        }
        else
            return 0;
    }

    @Override
    public void run()
    {
    	Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		nativeInit(mCore.getClassUuid());
    }

    public int setSpeed(int value) {
    	if (value == 0)
    		return 1;

    	// value is in thousandths, so 1500 gives speed 1.5, which with a base rate of 44100 gives
    	// 66150. A value of 0 returns 1 and leaves the speed unchanged. A speed set with no track
    	// is stored but not applied by a later InitAudio.
    	mPlaybackSpeed = (float)value / 1000.0f;

        if (mAudio != null) {
        	int newRate = (int)((float)mBasePlaybackRate * mPlaybackSpeed);
	        try {
	        	mAudio.setPlaybackRate(newRate);
	        }
	        catch (Throwable t) {
	        	Log.e(TAG, "failed setPlayerbackRate");
        	}
        }

        return 0;
    }

    public float getMinVolume()
    {
        return AudioTrack.getMinVolume();
    }

    public float getMaxVolume()
    {
        return AudioTrack.getMaxVolume();
    }

    public int setVolume(float volume)
    {
    	synchronized (this) {
    		if (mAudio == null)
    			return 0;

    		// Clamps to the AudioTrack range. For example, with a maximum of 1.0, a request of 1.7
    		// stores and applies 1.0.
    		if (volume > getMaxVolume())
    			mVolume = getMaxVolume();
    		else if (volume < getMinVolume())
    			mVolume = getMinVolume();
    		else
    			mVolume = volume;

	        mAudio.setStereoVolume(mVolume, mVolume);
    	}

        return 0;
    }

    public float getVolume()
    {
        // Returns the last stored value, even after the track has been released.
        return mVolume;
    }

    //------------------------------------------------------------------
    // private native methods
    //------------------------------------------------------------------
	private native void nativeInit(String sInstance);

	private native void nativeUninit(String sInstance);
}

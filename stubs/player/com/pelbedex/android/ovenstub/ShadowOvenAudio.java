package com.pelbedex.android.ovenstub;

import com.pelbedex.android.ovenmediaplayer.OvenAudio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the player's missing native library, audio side: OvenAudio's natives. The stand-in
 * engine (ShadowOvenMediaPlayer) plays no sound, so both return at once.
 */
@Implements(OvenAudio.class)
public class ShadowOvenAudio {
	@Implementation protected void nativeInit(String sInstance) { }
	@Implementation protected void nativeUninit(String sInstance) { }
}

package com.mirenia.devicestub;

import com.scottyab.rootbeer.RootBeer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's root state: RootBeer's isRooted would probe the host this runs on (it finds
 * the host's su), so the device is not rooted unless a test's own call sets {@link #rooted}.
 */
@Implements(RootBeer.class)
public class ShadowRootBeer {
	public static boolean rooted;

	@Implementation protected boolean isRooted() { return rooted; }

	@Resetter public static void reset() { rooted = false; }
}

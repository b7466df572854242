/*
 * Stand-in for the Vitamio player library (io.vov.vitamio): the real one ships native decoders and is
 * served by no registry. Only the members the app calls are here.
 */
package io.vov.vitamio;

import android.app.Activity;

/**
 * Always true here, even on a first run, where the real Vitamio check starts its own setup screen
 * and returns false.
 */
public class LibsChecker {

	/**
	 * True when the decoders are ready, so the caller may go on; the stand-in needs none.
	 */
	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}

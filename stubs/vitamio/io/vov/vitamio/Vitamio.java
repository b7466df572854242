/*
 * Stand-in for the Vitamio player library (io.vov.vitamio): the real one ships native decoders and is
 * served by no registry. Only the members the app calls are here.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

	/**
	 * The real library unpacks its native decoders here; the stand-in has none to unpack.
	 */
	public static boolean initialize(Context ctx) {
		// Always true, where the real call returns false when unpacking fails.
		return true;
	}
}

/*
 * Stand-in for the Vitamio player library (io.vov.vitamio): the real one ships native decoders and is
 * served by no registry. Only the members the app calls are here.
 */
package io.vov.vitamio.utils;

import java.util.Locale;

public class StringUtils {

	/**
	 * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on: 90000 gives "01:30", 3725000 gives
	 * "01:02:05".
	 */
	public static String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}
}

package game.helper;

import android.util.Log;

/** The game's debug log, written to the Android log. */
public class gameLog {
	/**
	 * Debug level only; tag and message reach Android's log unchanged.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}

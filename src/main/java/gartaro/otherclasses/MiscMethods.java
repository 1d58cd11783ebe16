package gartaro.otherclasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class MiscMethods {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Keeps numbers in reading order inside right-to-left text: each run of digits, with the
	 * . , : / - between digits, is wrapped in LEFT-TO-RIGHT EMBEDDING and POP DIRECTIONAL
	 * FORMATTING.
	 */
	public static String shield_numbers(String text) {
		// $0 is the whole match. Example: 2026-12-03 becomes one left-to-right unit, while a dot
		// after it stays outside.
		return text.replaceAll("\\d+([.,:/-]\\d+)*", "\u202A$0\u202C");
	}
}

// Stand-in for the analytics SDK, which no registry serves: only the members the app calls.
// Nothing is sent anywhere; online parameters are "" unless a test sets one.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final Map<String, String> configParams = new HashMap<String, String>();

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setAutoLocation(boolean enabled) {
	}

	/** An online parameter's value; none is fetched here. */
	public static String getConfigParams(Context context, String key) {
		String value = configParams.get(key);
		return value == null ? "" : value;
	}

	/** For tests: sets an online parameter as if the service had sent it. */
	public static void setConfigParam(String key, String value) {
		configParams.put(key, value);
	}
}

// Stand-in for the update SDK, which no registry serves: only the members the app calls.
// No update is ever downloaded; it records the forced update requests.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static int forcedUpdates = 0;

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		forcedUpdates++;
	}
}

/*
 * Keeps a process-wide mounted flag from media broadcasts: only ACTION_MEDIA_MOUNTED sets it, any
 * other action clears it, and it reads false before the first broadcast.
 */
package com.norrofen.bcbapp.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听sdcard的挂载与移除
 */
public class ExternalStorageReceiver extends BroadcastReceiver {
	public static boolean isSDCardMounted = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		isSDCardMounted = Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction());
	}
}

/*
 * Turns each connectivity broadcast into a static netStatus code, which stays 0 until the first
 * broadcast arrives.
 */
package com.norrofen.bcbapp.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络变化，netStatus: 0 无网络, 1 wifi, 2 移动网络
 */
public class NetStatusReceiver extends BroadcastReceiver {
	public static int netStatus = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager mConnService = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetInfo = mConnService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo allNetInfo = mConnService.getActiveNetworkInfo();
		if (allNetInfo == null || !allNetInfo.isConnectedOrConnecting()) {
			netStatus = 0;
		} else if (mobileNetInfo != null && mobileNetInfo.isConnectedOrConnecting()) {
			netStatus = 2;
		} else {
			netStatus = 1;
		}
	}
}

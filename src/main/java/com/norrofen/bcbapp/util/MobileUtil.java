/*
 * Static helpers that read the device, the network, storage and the package through the
 * application context from AppUtil.getInstance(). It also offers an empty-string check, URL
 * encoding and a dotted version comparison.
 */
package com.norrofen.bcbapp.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.norrofen.bcbapp.system.AppUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 设备与字符串的常用工具
 */
public class MobileUtil {

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	public static DisplayMetrics getDeviceDisplayMetrics() {
		return AppUtil.getInstance().getResources().getDisplayMetrics();
	}

	public static int dpToPx(int dp) {
		// Rounds half up for non-negative values: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5
		// px.
		return (int) (dp * getDeviceDisplayMetrics().density + 0.5f);
	}

	public static int pxToDp(int px) {
		return (int) (px / getDeviceDisplayMetrics().density + 0.5f);
	}

	/**
	 * 1: 缓存目录，清除缓存时可删除; 3: 保留的数据目录(用户信息、头像)
	 */
	public static String getDataCacheDir(int nType) {
		Context context = AppUtil.getInstance();
		// Any type other than 1 gives the private nodelete directory, so 3 and any other value
		// land in the same place.
		File dir = nType == 1 ? context.getCacheDir() : context.getDir("nodelete", Context.MODE_PRIVATE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public static String getDeviceType() {
		return Build.MANUFACTURER + "-" + Build.MODEL;
	}

	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) AppUtil.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// A connected network that is not wifi returns the system's subtype name for it.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getVersionName() {
		Context context = AppUtil.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name stands for a failed lookup.
			return "";
		}
	}

	public static boolean isSDCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 新版本号(如1.2.1)比当前版本号高时返回true
	 */
	public static boolean isUpdate(String strCurrent, String strNewest) {
		if (isEmptyString(strCurrent) || isEmptyString(strNewest)) {
			return false;
		}
		String[] current = strCurrent.trim().split("\\.");
		String[] newest = strNewest.trim().split("\\.");
		try {
			// Compares part by part, with missing parts counted as 0. Current 1.2 against newest
			// 1.2.1 matches on 1 and 2, then 0 < 1 gives true; equal versions run out of parts and
			// give false.
			for (int i = 0; i < Math.max(current.length, newest.length); i++) {
				int nCur = i < current.length ? Integer.parseInt(current[i]) : 0;
				int nNew = i < newest.length ? Integer.parseInt(newest[i]) : 0;
				if (nNew != nCur) {
					return nNew > nCur;
				}
			}
		} catch (NumberFormatException e) {
			// A non-numeric part such as 1.2b ends the comparison with false.
			SLog.e(e.toString());
		}
		return false;
	}

	public static String urlEncode(String str) throws UnsupportedEncodingException {
		return URLEncoder.encode(str, "UTF-8");
	}
}

/*
 * Application subclass holding process-wide state: a static instance, a user center loaded at
 * startup, the display density and a Base64 agent string describing the app and the device.
 * onCreate sets the instance first, because getUUID reads it. It then loads the user center and
 * the density, stores network and storage state in static fields of the two receivers, registers
 * those receivers for later changes, and builds the agent string. Other classes reach this state
 * through getInstance(), which returns null until onCreate has run.
 */
package com.norrofen.bcbapp.system;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.TUserCenter;
import com.norrofen.bcbapp.util.DeviceUuidFactory;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;
import com.umeng.fb.FeedbackAgent;

public class AppUtil extends Application {
	private Handler handler = new Handler();
	private static AppUtil instance;
	/**
	 * Built at most once per process, since createAgentData does nothing while this is non-empty;
	 * it stays empty if building fails.
	 */
	public String userAgnetData = "";
	public FeedbackAgent _agent;
	public TUserCenter userCenter = new TUserCenter();
	private float scaleDensity;

	public static AppUtil getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// create app util instance
		instance = this;
		userCenter.read();
		scaleDensity = MobileUtil.getDeviceDisplayMetrics().density;
		// One try covers both calls, so an exception in setNetAndSDCard skips createAgentData and
		// leaves userAgnetData empty.
		try {
			setNetAndSDCard();
			createAgentData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runOnUIThread(Runnable r) {
		handler.post(r);
	}

	@Override
	public void onTerminate() {
		SLog.d("application onterminate");
		super.onTerminate();
	}

	public float getScaleDensity() {
		return scaleDensity;
	}

	/**
	 * 判断网络连接情况，访问sdcard
	 */
	public void setNetAndSDCard() {

		// 网络状态: 0 无网络, 1 wifi, 2 移动网络
		ConnectivityManager mConnService = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the per-type info decides, and mobile is checked before wifi.
		// With a connected active network, a connected mobile network gives 2 and anything else
		// gives 1. An active network that is neither connected nor connecting gives 0.
		NetworkInfo mobileNetInfo = mConnService
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = mConnService
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo allNetInfo = mConnService.getActiveNetworkInfo();
		if (allNetInfo == null) {
			if (mobileNetInfo != null
					&& (mobileNetInfo.isConnected() || mobileNetInfo
							.isConnectedOrConnecting())) {
				NetStatusReceiver.netStatus = 2;
			} else if (wifiNetInfo != null
					&& (wifiNetInfo.isConnected() || wifiNetInfo
							.isConnectedOrConnecting())) {
				NetStatusReceiver.netStatus = 1;
			} else {
				NetStatusReceiver.netStatus = 0;
			}
		}else if ((allNetInfo.isConnected() || allNetInfo.isConnectedOrConnecting())) {
			if (mobileNetInfo != null
					&& (mobileNetInfo.isConnected() || mobileNetInfo.isConnectedOrConnecting())) {
				NetStatusReceiver.netStatus = 2;
			} else {
				NetStatusReceiver.netStatus = 1;
			}
		} else {
			NetStatusReceiver.netStatus = 0;
		}

		// sdcard状态
		ExternalStorageReceiver.isSDCardMounted = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());

		// 监听网络状态，并注册
		IntentFilter filterNet = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		NetStatusReceiver mReceiver = new NetStatusReceiver();
		registerReceiver(mReceiver, filterNet);

		// 监听sdcard状态，并注册
		IntentFilter filterStorage = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: data URI, so the filter must name this scheme to match
		// them.
		filterStorage.addDataScheme("file");
		filterStorage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filterStorage.addAction(Intent.ACTION_MEDIA_REMOVED);
		filterStorage.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		ExternalStorageReceiver mStorageReceiver = new ExternalStorageReceiver();
		registerReceiver(mStorageReceiver, filterStorage);

	}

	/**
	 * Builds version;OS;channel;device type;device UUID;account;carrier;network;END, with a single
	 * space as the account. It stores that string Base64-encoded without line wraps.
	 */
	private void createAgentData() throws Exception {
		if (userAgnetData.length() <= 0) {
			String strVer = MobileUtil.getVersionName();
			String strOS = "android " + MobileUtil.getSystemVersion();
			String strDeviceType = MobileUtil.getDeviceType();
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String strDeviceId = getUUID();
			String strAccount = " ";
			String IMSI = telephonyManager.getSubscriberId();
			String carrierName = "unknow";
			Resources res = getResources();
			String[] listName = res.getStringArray(R.array.carrierName);
			// 根据IMSI前缀判断运营商
			if (!MobileUtil.isEmptyString(IMSI)) {
				// Picks an index into the carrierName array by IMSI prefix: 46000 or 46002 give 0,
				// 46001 gives 1, 46003 gives 2. An empty IMSI or any other prefix keeps unknow.
				if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
					carrierName = listName[0];
				} else if (IMSI.startsWith("46001")) {
					carrierName = listName[1];
				} else if (IMSI.startsWith("46003")) {
					carrierName = listName[2];
				}
			}
			String strNetwork = MobileUtil.getNetworkType();
			String strMsg = getResources().getString(R.string.app_name);
			// The channel meta-data value replaces the app name; if the package lookup fails, the
			// app name stays in that slot.
			try {
				ApplicationInfo appInfo = getPackageManager()
						.getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
				strMsg = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String strUserData = strVer + ";" + strOS + ";" + strMsg + ";"
					+ strDeviceType + ";" + strDeviceId + ";" + strAccount
					+ ";" + carrierName + ";" + strNetwork + ";" + "END";

			SLog.d(strUserData);
			userAgnetData = Base64.encodeToString(
					strUserData.getBytes(), Base64.NO_WRAP);

		}
	}

	/**
	 * Creates a DeviceUuidFactory with the application context only while the static uuid is null.
	 * The new object is discarded, and the string form of the static uuid is returned.
	 */
	public static String getUUID() {
		Context cnt = AppUtil.getInstance();
		if (DeviceUuidFactory.uuid == null) {
			new DeviceUuidFactory(cnt);
		}
		return DeviceUuidFactory.uuid.toString();
	}
}

/*
 * Constructing it fills the static uuid once per process. It reads the saved id from private
 * preferences or, on the first run, generates a random one and commits it before parsing.
 */
package com.norrofen.bcbapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识: 第一次启动时生成，保存后每次启动都相同
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	public static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking the class keeps two concurrent constructions from generating different ids.
		synchronized (DeviceUuidFactory.class) {
			if (uuid == null) {
				SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
				String strId = prefs.getString(PREFS_DEVICE_ID, null);
				if (strId == null) {
					strId = UUID.randomUUID().toString();
					prefs.edit().putString(PREFS_DEVICE_ID, strId).commit();
				}
				uuid = UUID.fromString(strId);
			}
		}
	}
}

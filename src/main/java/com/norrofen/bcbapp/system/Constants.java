/*
 * Static paths, file names, a buffer size, a charset name and third-party API settings shared
 * across the app.
 */
package com.norrofen.bcbapp.system;

import com.norrofen.bcbapp.util.MobileUtil;

/**
 * 项目中常用的变量和常量定义
 *
 */
public class Constants {

	public static final String URL_TAG = "BCBApp_Url";

	/**
	 * Computed once, at class initialization, from the SD card path reported then; the other paths
	 * are absolute locations under the app's data directory.
	 */
	public static final String LOG_PATH = MobileUtil.getSdCardPath() + "Android/ErrorLog/";
	public static final String LOG_FILE = "/data/data/com.norrofen.bcbapp/log/ERRORLOG";
	public static final String CACHE_FILE = "/data/data/com.norrofen.bcbapp/files/";
	public static final String CACHE_FILE_NODELETE = "/data/data/com.norrofen.bcbapp/nodelete/";
	public static final String TUSER_DAT = "tuser.dat";
	public static final int READ_BUFFER = 1024;


	//sina api
    public static final String APP_KEY 	  = "YOUR_APP_KEY";
    public static final String REDIRECT_URL = "http://www.app.example";
    public static final String SCOPE = "statuses_to_me_read";

    public static final String UTF8 = "utf-8";
}

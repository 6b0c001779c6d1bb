/*
 * Wraps android.util.Log so that messages reach the log only while the static ISDEBUG flag is
 * true. The one-argument methods use the BCBApp tag, and the others take the caller's tag. Verbose
 * messages under the KCS tag are also appended to a text file on the SD card. logSwitch resets the
 * flag from a marker file, so it has to run before logging can be turned off.
 */
package com.norrofen.bcbapp.util;

import android.util.Log;

import com.norrofen.bcbapp.system.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLog {
	public static final String CJZ_TAG = "CJZTEST";
	public static final String KCS_TAG = "KCSTEST";
	public static final String DEFAULT_TAG = "BCBApp";
	public static final String FILENAME = "send_blog_";
	/**
	 * Starts true, and only logSwitch changes it, so logging stays on until that method runs and
	 * finds no marker file.
	 */
	private static boolean ISDEBUG = true;//默认打开log
	private static final boolean ISRUNTIMEDEBUG = true;
	public static final String JSON="json";
	public static final String ACTIVITY = "BCBApp_activity_log";
	private SLog() {
	}

	public static void a(String msg) {
		if (ISDEBUG) {
		}
	}

	public static void d(String msg) {
		if (ISDEBUG) {
				Log.d(DEFAULT_TAG, msg);

		}
	}

	public static void e(String msg) {
		if (ISDEBUG) {
				Log.e(DEFAULT_TAG, msg);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (ISDEBUG) {
				Log.e(DEFAULT_TAG, msg, tr);
		}
	}

	public static void i(Object msg) {
		if (ISDEBUG) {
				// Concatenating with "" turns null into the text "null" and calls toString
				// otherwise, so any object can be logged.
				Log.i(DEFAULT_TAG, msg+"");
		}
	}

	public static void v(String msg) {
		if (ISDEBUG) {
			if (msg != null) {
				Log.v(DEFAULT_TAG, msg);
			} else {
				// The trace prefix names the frame above getTraceInfo, which here is this v
				// method, not its caller.
				Log.v(DEFAULT_TAG, getTraceInfo() + "null");
			}
		}
	}

	public static void w(String msg) {
		if (ISDEBUG) {
			Log.w(DEFAULT_TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (ISDEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (ISDEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ISDEBUG) {
			Log.e(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (ISDEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (ISDEBUG) {
			Log.v(tag, msg);
			// The tag is compared case-insensitively, and file output also requires MobileUtil to
			// report an SD card.
			if (tag.equalsIgnoreCase(SLog.KCS_TAG)) {
				if (MobileUtil.isSDCardExists()) {
					FileOutputStream fos = null;
					try {
						File fileDetail = new File(Constants.LOG_PATH);
						if (!fileDetail.exists()) {
							// The directories are created first, because FileOutputStream does not
							// create missing parent folders.
							fileDetail.mkdirs();
						}
						File logFile = new File(Constants.LOG_PATH + "KCSLOG" + ".txt");
						// Append mode keeps earlier entries. Each line is the HH:mm:ss time
						// followed directly by the message and a CRLF.
						fos = new FileOutputStream(logFile, true);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
						String time = sdf.format(new Date());
						String giveLogMsg = time + msg + "\r\n";
						fos.write(giveLogMsg.getBytes());
					} catch (Exception e) {
						// A write failure is only printed, so the logcat entry already written
						// still stands.
						e.printStackTrace();
					} finally {
						try {
							fos.close();
						} catch (Exception e2) {
						}
					}
				}
			}

		}
	}

	public static void w(String tag, String msg) {
		if (ISDEBUG) {
			Log.w(tag, msg);
		}
	}
	public static void f(String tag, String msg) {
	}

	public static void f(String fileName, String tag, String msg) {
	}

	public static boolean isLoggable(String tag, int level) {
		return Log.isLoggable(tag, level);
	}

	/**
	 * 获取文件名 , 执行函数 和 第几行
	 */
	public static String getTraceInfo() {
		if (!ISDEBUG){
			return "";
		}
			
		StringBuffer sb = new StringBuffer();
		// A new Throwable captures the current stack. Index 0 is this method and index 1 its
		// caller, giving for example "[file:Foo.java,line:42,method:bar];".
		Throwable throwable = new Throwable();
		StackTraceElement[] stack = throwable.getStackTrace();
		sb.append("[").append("file:").append(stack[1].getFileName()).append(",").append("line:").append(stack[1].getLineNumber()).append(",")
				.append("method:").append(stack[1].getMethodName())
				.append("];");
		return sb.toString();
	}
	/**
	 * 获取文件名和执行函数
	 */
	public static String getTraceInfoSimple() {
		if (!ISDEBUG){
			return "";
		}
			
		StringBuffer sb = new StringBuffer();
		Throwable throwable = new Throwable();
		StackTraceElement[] stack = throwable.getStackTrace();
		sb.append("[").append(stack[1].getFileName()).append("----").append(stack[1].getMethodName())
				.append("];");
		return sb.toString();
	}
	/**
	 * 判断log开关 通过SD卡施行
	 */
	public static void logSwitch() {
		final String filePath = MobileUtil.getSdCardPath()+"Android/data/data/com.cola.twisohu/openlog";
		File file = new File(filePath);
		// Only the file's presence matters, and each call checks again, so the flag can flip
		// either way.
		if (file.exists()) {
			ISDEBUG = true;
		} else {
			ISDEBUG = false;
		}
	}
}

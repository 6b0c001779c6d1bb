/*
 * Decodes bitmaps from a stream or a file path through BitmapFactory. It also writes a bitmap as
 * PNG to a path, creating parent directories and logging write failures.
 */
package com.norrofen.bcbapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读写工具
 */
public class ImageUtil {

	/**
	 * 不是图片时返回null
	 */
	public static Bitmap FromStreamToBitmap(InputStream in) {
		return BitmapFactory.decodeStream(in);
	}

	public static Bitmap FromFileToBitmap(String strPath) {
		// Returns null when the path is missing or the file cannot be decoded.
		return BitmapFactory.decodeFile(strPath);
	}

	public static void saveBitmap(Bitmap bmp, String strPath, int nQuality) {
		File file = new File(strPath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, nQuality, out);
		} catch (IOException e) {
			SLog.e(e.toString(), e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				SLog.e(e.toString(), e);
			}
		}
	}
}

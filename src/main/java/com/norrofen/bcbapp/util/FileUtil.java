/*
 * Small blocking file helpers: an existence check, a recursive delete, and writing or reading a
 * whole file as UTF-8 text. The write and read log any IOException instead of throwing it.
 */
package com.norrofen.bcbapp.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public class FileUtil {

	public static boolean fileExists(String strPath) {
		return new File(strPath).exists();
	}

	/**
	 * 删除文件，或整个目录
	 */
	public static boolean deleteFile(String strPath) {
		File file = new File(strPath);
		// listFiles gives null for a plain file or a missing path, so only directories recurse;
		// children are removed first because a non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child.getAbsolutePath());
			}
		}
		return file.delete();
	}

	public static void json2File(String strPath, String strJson) {
		File file = new File(strPath);
		// Creates missing parent directories so the stream can open; an existing file is
		// overwritten, not appended to.
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(strJson.getBytes("UTF-8"));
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

	public static String file2Json(String strPath) {
		InputStream in = null;
		try {
			in = new FileInputStream(strPath);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int nRead;
			while ((nRead = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, nRead);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			SLog.e(e.toString(), e);
			// null, not an empty string, marks a missing or unreadable file.
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				SLog.e(e.toString(), e);
			}
		}
	}
}

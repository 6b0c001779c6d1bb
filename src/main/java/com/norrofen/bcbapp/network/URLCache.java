/*
 * Keeps named, file-backed caches for JSON text and images, one shared instance per name from a
 * static map. Each entry is a file under the data cache directory, in a folder named for the cache
 * and named by the MD5 hex of its URL. JSON entries count as present only for a day after their
 * last write; images count whenever the file exists. clearCache deletes both folders whichever
 * instance calls it.
 */
package com.norrofen.bcbapp.network;

import android.graphics.Bitmap;

import com.norrofen.bcbapp.util.FileUtil;
import com.norrofen.bcbapp.util.ImageUtil;
import com.norrofen.bcbapp.util.MobileUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class URLCache {
	public static final String DATA_CACHE_NAME  = "jsonCache";
	public static final String IMAGE_CACHE_NAME = "imageCache";
	/**
	 * 86,400,000 ms, within int range; public and non-final, so callers can change the limit.
	 */
	public static long DEFAULT_CACHE_INVALIDATION_AGE = 60*60*1000*24; // 1 day

	/**
	 * Read and filled only inside the synchronized getInstance.
	 */
	private static final Map<String, URLCache> gMap = new HashMap<String, URLCache>();
	private String _strCacheName;

	public static synchronized URLCache getInstance(String strName) {
		URLCache urlcache = gMap.get(strName);
		if (null == urlcache) {
			urlcache = new URLCache(strName);
			gMap.put(strName, urlcache);
		}
		return urlcache;
	}
	
	public static URLCache shareImage(){
		return getInstance(IMAGE_CACHE_NAME);
	}
	
	public static URLCache shareDoc(){
		return getInstance(DATA_CACHE_NAME);
	}
	
	/**
	 * An instance built here is outside gMap but uses the same files as the registered one of that
	 * name.
	 */
	public URLCache(String strName) {
		_strCacheName = strName;
	}
	
	/**
	 * 删除所有的缓存数据
	 */
	public void clearCache(){
		String strFilePath = MobileUtil.getDataCacheDir(1) + "/" + DATA_CACHE_NAME;
		if (FileUtil.fileExists(strFilePath)) {
			FileUtil.deleteFile(strFilePath);
		}
		strFilePath = MobileUtil.getDataCacheDir(1) + "/" + IMAGE_CACHE_NAME;
		if (FileUtil.fileExists(strFilePath)) {
			FileUtil.deleteFile(strFilePath);
		}
	}
	
	private String cachePathForURL(final String strUrl) {

		// The same URL always maps to the same 32-character name.
		String strFilePath = MobileUtil.getDataCacheDir(1) + "/" + _strCacheName + "/"
				+ DigestUtils.md5Hex(strUrl);
		return strFilePath;
	}

	public void storeDataForURL(final String strJson, final String strUrl) {
		String strPath = cachePathForURL(strUrl);
		if (FileUtil.fileExists(strPath)) {
			FileUtil.deleteFile(strPath);
		}
		FileUtil.json2File(strPath, strJson);
	}

	public boolean hasDataForURL(final String strUrl) {
		File file = new File(cachePathForURL(strUrl));
		if(file.exists()){
			long lFileTime = file.lastModified();
			Date currentDate = new Date();
			long lAge = currentDate.getTime() - lFileTime;
			// Example: written 23 hours ago, age 82,800,000 is under the limit, so true; at 25
			// hours it is false.
			if (lAge < DEFAULT_CACHE_INVALIDATION_AGE) {
				return true;
			}			
		}
		return false;
	}

	public boolean hasImageForURL(final String strUrl){
		File file = new File(cachePathForURL(strUrl));
		// No age check, so a stored image stays valid until clearCache or overwrite.
		return file.exists();
	}
	
	public String dataForURL(final String strUrl) {
		return FileUtil.file2Json(cachePathForURL(strUrl));
	}
	
	public void storeImage(final Bitmap bmp, final String strUrl){
		String strPath = cachePathForURL(strUrl);
		if (FileUtil.fileExists(strPath)) {
			FileUtil.deleteFile(strPath);
		}
		// Written beside it and renamed, so a reader never decodes a half-written picture.
		String strTemp = strPath + "." + Thread.currentThread().getId();
		ImageUtil.saveBitmap(bmp, strTemp, 80);
		new File(strTemp).renameTo(new File(strPath));
	}
	
	public Bitmap imageForURL(final String strUrl){
		String strPath = cachePathForURL(strUrl);
		return ImageUtil.FromFileToBitmap(strPath);
	}
}

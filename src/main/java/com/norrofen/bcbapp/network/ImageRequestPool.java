/*
 * Downloads bitmaps for queued image requests on background worker threads and reports each result
 * or error to the request's response on the UI thread. Images already in the URLCache image store
 * are served at once without queueing. addTask skips a request already being downloaded, moves a
 * queued duplicate to the front, caps the queue and starts a worker in an idle slot. Each
 * ImageThread takes the newest task into its slot, downloads, decodes, caches and reports it, and
 * exits when the queue is empty. Queue and slot changes happen under the lock on
 * mImagesPrepareQueue; cancelTask detaches one request's response, cancelAllThread stops
 * everything.
 */
package com.norrofen.bcbapp.network;

import android.graphics.Bitmap;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.system.NetStatusReceiver;
import com.norrofen.bcbapp.util.ImageUtil;
import com.norrofen.bcbapp.util.SLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class ImageRequestPool {
	private final String TAG = "ImageRequestPool";
	
	/**
	 * Created lazily by the synchronized getInstance, so all callers share one queue.
	 */
	private static ImageRequestPool instance = null;
	private final int POOL_SIZE = 3;
	
	/**
	 * Pending tasks, newest at index 0, so the most recent request is downloaded first.
	 */
	private ArrayList<HttpInfo> mImagesPrepareQueue = new ArrayList<HttpInfo>();
	/**
	 * Task each worker is handling, indexed by the worker's runId; null once that worker finds the
	 * queue empty.
	 */
	private HttpInfo [] mImageProcessingArray = new HttpInfo[POOL_SIZE];

	private ImageThread []mImageThread = new ImageThread[POOL_SIZE];
	/**
	 * One entry per worker slot addTask may fill, true while a worker runs there; its length sets
	 * how many workers addTask starts.
	 */
	private boolean mProcessingState[]	= {false, false};
	/**
	 * Cap on the queue: adding the 21st task drops the oldest, so at most 20 wait.
	 */
	private final int MAX_PREPARE_NUM = 21;
	
	public static synchronized ImageRequestPool getInstance(){
		if (instance == null) {
			instance = new ImageRequestPool();
    	}
		return instance;
	}

	/**
	 * 根据url和response,取消一个图片请求
	 */
	public void cancelTask(String url, HttpDataResponse response){
		// Removes only the first queued match; a download already in progress goes on, but its
		// result no longer reaches the response.
		synchronized(mImagesPrepareQueue){
			for (int i = 0; i < mImagesPrepareQueue.size(); i++) {
				HttpInfo httpinfo = mImagesPrepareQueue.get(i);
				// Matches on URL text and on the same response object, so another caller's request
				// for the same URL is kept.
				if (httpinfo.getUrl().compareTo(url) == 0 && httpinfo.getResponse() == response) {
					mImagesPrepareQueue.remove(i);
					break;
				}
			}
			for (int i = 0; i < POOL_SIZE; i++) {
				if (mImageProcessingArray[i] != null && mImageProcessingArray[i].getUrl().compareTo(url) == 0 && mImageProcessingArray[i].getResponse() == response) {
					mImageProcessingArray[i].setResponse(null);
				}
			}
		}
	}
	
	/**
	 * 添加一个请情图片的任务.
	 * 会先查看是否已经有相同的任务正在下载中
	 */
	public void addTask(HttpInfo imageinfo){
		String url = imageinfo.getUrl();
		//首先检查缓存中是否已获取这一张图
		if(URLCache.shareImage().hasImageForURL(url)){
			onRecvOK(imageinfo, URLCache.shareImage().imageForURL(url));
			return;
		}
		synchronized(mImagesPrepareQueue){
			int i = 0;
			for(i = 0; i < POOL_SIZE; i++){
				// A matching in-flight task wins outright: the new request is dropped, not queued.
				if (mImageProcessingArray[i] != null && mImageProcessingArray[i].equals(imageinfo)) {//已经有相同的任务在下载了
					return;
				}
			}
			for (i = 0; i < mImagesPrepareQueue.size(); i++) {
				HttpInfo httpinfo = mImagesPrepareQueue.get(i);
				if (httpinfo.equals(imageinfo)) {
					mImagesPrepareQueue.remove(i);
					break;//相同的任务重新加入到第一个
				}
			}
			mImagesPrepareQueue.add(0, imageinfo);
			// Example: with 20 queued and a new URL added, the count is 21, so the entry at index
			// 20 is removed. A moved duplicate leaves the size unchanged.
			int nCount = mImagesPrepareQueue.size();
			if (nCount >= MAX_PREPARE_NUM) {
				mImagesPrepareQueue.remove(nCount - 1);//删除队列中最后一个元素
			}
			// If every slot is busy, no thread starts; a running worker pulls the task on a later
			// pass.
			for(i = 0; i < mProcessingState.length; i++){
				if(!mProcessingState[i]){
					mProcessingState[i] = true;
					mImageThread[i] = new ImageThread(i);
					// Priority 3 is below Thread.NORM_PRIORITY (5).
					mImageThread[i].setPriority(3);
					mImageThread[i].start();
					break;
				}
			}
		}
	}
	
	/**
	 * Queued tasks are discarded without callbacks; slots are marked idle so the next addTask
	 * starts new threads.
	 */
	public void cancelAllThread(){
		synchronized(mImagesPrepareQueue){
			mImagesPrepareQueue.clear();
		}
		for(int i = 0; i < mProcessingState.length; i++){
			if(mProcessingState[i]){
				if(mImageThread[i]!=null)
					mImageThread[i].cancel();
			}
			mProcessingState[i] = false;
		}
	}

	/**
	 * Worker tied to one slot by runId; it loops until the queue is empty or cancel() is called.
	 */
	private class ImageThread extends Thread {
		private HttpGet httpGet;
		private int runId = 0;
		private boolean cancel = false;
		public ImageThread(int i){
			runId = i;
		}
		
		/**
		 * Aborting the request makes execute or the stream read throw, which the catch below
		 * reports as an error.
		 */
		public void cancel() {
			cancel = true;
			if(httpGet!=null)
				httpGet.abort();
		}

		@Override
		public void run() {
			/**当2个线程完成任务后，退出这个函数，从而不占用CPU. */
			mProcessingState[runId] = true;
			while(!cancel){
				synchronized(mImagesPrepareQueue){
					// Lock is reentrant, so pullOneTaskInHeadSync can take it again here.
					mImageProcessingArray[runId] = pullOneTaskInHeadSync();
					// The slot is freed under the queue's lock, so a task added after this finds
					// it idle and starts a worker.
					if(mImageProcessingArray[runId] == null){
						if(mImageThread[runId] == this)
							mProcessingState[runId] = false;
						return;
					}
				}
				// While offline, each pulled task fails with ERROR_NET_ACCESS, so the queue drains with
				// errors instead of waiting.
				if(NetStatusReceiver.netStatus == 0){
					//发送网络错误
					onRecvError(mImageProcessingArray[runId].getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_nonet));
					// Goes back to pull the next task, reporting one error per queued request.
					continue;
				}

				InputStream inputStream = null;
				BufferedInputStream in = null;
				try {
					// Stored in the field so cancel() from another thread can abort this request.
					httpGet = new HttpGet(mImageProcessingArray[runId].getUrl());
					HttpClient httpClient = HttpClientUtil.getHttpClient();
					HttpResponse response = httpClient.execute(httpGet);
					inputStream = response.getEntity().getContent();
					in = new BufferedInputStream(inputStream);
					Bitmap returnBitmap = ImageUtil.FromStreamToBitmap(in);
					if(returnBitmap == null){//获取图片失败
						//发送网络错误
						onRecvError(mImageProcessingArray[runId].getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
								getMessage(R.string.string_http_data_nonet));
						continue;
					}
					// Cached before reporting, so a later addTask for this URL is a cache hit.
					URLCache.shareImage().storeImage(returnBitmap, mImageProcessingArray[runId].getUrl()); //将图片存入缓存中
					onRecvOK(mImageProcessingArray[runId], returnBitmap);
				}
				catch (OutOfMemoryError e) {
					SLog.e(TAG, e);
					onRecvError(mImageProcessingArray[runId].getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_nonet));
				} catch (Exception e) {
					SLog.e(TAG, e);
					onRecvError(mImageProcessingArray[runId].getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
							getMessage(R.string.string_http_data_nonet));
				}
				finally {
					if(in!=null){
						try {
							in.close();
						} catch (IOException e) {
							onRecvError(mImageProcessingArray[runId].getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_nonet));
							SLog.e(TAG, e);
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							onRecvError(mImageProcessingArray[runId].getResponse(), HttpReturnCode.ERROR_NET_ACCESS,
									getMessage(R.string.string_http_data_nonet));
							SLog.e(TAG, e);
						}
					}
					// Runs after every attempt, success or failure.
					HttpClientUtil.closeExpiredConn();
				}
			}
			// Left to a newer worker if cancelAllThread has handed the slot on.
			if(mImageThread[runId] == this)
				mProcessingState[runId] = false;
		}
	}
	
	/**
	 * Removes and returns the head, or null when the queue is empty.
	 */
	private HttpInfo pullOneTaskInHeadSync() {
		synchronized (mImagesPrepareQueue) {
			if(mImagesPrepareQueue.size() == 0){	//没有任务了.
				return null;
			}
			HttpInfo httpinfo = mImagesPrepareQueue.get(0);
			mImagesPrepareQueue.remove(0);
			return httpinfo;
		}		
	}
	
	private String getMessage(int id){
		return AppUtil.getInstance().getString(id);
	}
	
	/**
	 * Response is read by the caller on the worker thread; a null one, from cancelTask, is only
	 * logged.
	 */
	private void onRecvError(final HttpDataResponse response, final int httpReturnCode, final String msg){
		AppUtil.getInstance().runOnUIThread(new Runnable() {			
			@Override
			public void run() {
				SLog.d(TAG, msg);
				if (response != null) {
					response.requestDidFailLoad(0, msg, httpReturnCode);
				}
			}
		});
	}
	
	private void onRecvOK( final HttpInfo info, final Object obj ){
		AppUtil.getInstance().runOnUIThread(new Runnable() {			
			@Override
			public void run() {
				// Read here, so a request cancelled in the meantime (response null) is not told.
				HttpDataResponse response = info.getResponse();
				if (response != null) {
					response.requestDidFinishLoad(0, obj);
				}
			}
		});
	}
}

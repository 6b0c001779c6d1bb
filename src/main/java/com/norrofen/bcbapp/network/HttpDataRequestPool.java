/*
 * Queues HTTP requests and runs them on worker threads bound to two slots, handing each outcome to
 * the request's HttpDataResponse through AppUtil.runOnUIThread. addTask stamps a request with the
 * current time, puts it at the head of a shared list, trims that list by size and by age, then
 * claims an idle slot and starts a worker there. Each worker keeps taking the head of the list, so
 * the newest request runs first, until the list is empty or it is cancelled. It builds a GET or
 * POST, executes it and reports through onRecvError or onRecvOK. The list is also the lock that
 * guards the per-slot busy flags, and cancelAllThread fails every queued request and flags the
 * running workers to stop.
 */
package com.norrofen.bcbapp.network;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.system.NetStatusReceiver;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * http请求队列管理中心
 */
public class HttpDataRequestPool {

	private final String TAG				= "HttpDataRequestPool : ";
	/**
	 * Sizes the slot arrays; mProcessingState is initialised with exactly two entries, so the two
	 * must be changed together.
	 */
	private final int POOL_SIZE				= 2;	//继程池大小
	/**
	 * Created on the first getInstance call, under the class lock.
	 */
	private static HttpDataRequestPool instance	= null;
	/**
	 * Index 0 holds the newest request: workers take from the head and overflow drops from the
	 * tail.
	 */
	private ArrayList<HttpInfo> mHttpPrepareQueue;
	private HttpInfo mHttpProcessingArray[];
	/**
	 * The most recently started worker for each slot; a worker compares itself with this entry
	 * before clearing the slot's busy flag.
	 */
	private HttpThread mHttpThread[];       //POOL_SIZE
	private boolean mProcessingState[] 		= {false, false};
	/**
	 * With 19 queued, adding one gives 20, which reaches this limit, so the tail entry is failed
	 * and removed and 19 remain; after addTask the queue never holds more than 19.
	 */
	private final int MAX_PREPARE_NUM 		= 20;
	private final int JSON_MAX_INDEX 		= 10000;
	/**
	 * 5 * 60 * 1000 = 300000 ms; queued requests older than this are failed on the next addTask.
	 */
	private static final long MAX_TIME 		= 5 * 60 * 1000;//超时的时间，比如连续请求了好几次，最后一次的请求时间已经超时
	
	/**
	 * No threads are created here; workers start only from addTask.
	 */
	public HttpDataRequestPool(){
		mHttpPrepareQueue = new ArrayList<HttpInfo>();
		mHttpProcessingArray = new HttpInfo[POOL_SIZE];
		
	
		mHttpThread = new HttpThread[POOL_SIZE];
		for(int i = 0; i < POOL_SIZE; i++){
			mProcessingState[i] = false;
		}
	}
	
	public static synchronized HttpDataRequestPool getInstance(){
		if(instance == null)
			instance = new HttpDataRequestPool();
		return instance;
	}
	
	/** 
	 * 添加HTTP请求任务
	 * @param httpinfo
	 */
	public void addTask(HttpInfo httpinfo){

		//若队列还未处理时，则启动新的队列任务
		int emptyPool = -1;
		synchronized(mHttpPrepareQueue){
			long thistime = System.currentTimeMillis();
			// The age sweep below measures from this stamp, so adding the same object again
			// restarts its five minutes.
			httpinfo.setStartTime(thistime);
			mHttpPrepareQueue.add(0, httpinfo);
			
			//如果列表大于20，去掉最后一个
			int len = mHttpPrepareQueue.size();
			if(len >= MAX_PREPARE_NUM){
				final HttpInfo hi = mHttpPrepareQueue.remove(len - 1);
				onRecvError(hi.getResponse(), HttpReturnCode.ERROR_NET_ACCESS, getMessage(R.string.string_http_data_notstablenet));
			}
			
			//遍历列表，超过一定的时间的任务去掉
			len = mHttpPrepareQueue.size();
			// Walks backwards so that removing entry i does not shift the entries still to be
			// visited.
			for (int i = len - 1; i >= 0; i--) {
				long time = mHttpPrepareQueue.get(i).getStartTime();
				// Math.abs also expires entries when the clock has moved backwards; a request
				// stamped 301000 ms ago exceeds 300000 and is failed.
				if(Math.abs(thistime - time) > MAX_TIME){
					final HttpInfo hi = mHttpPrepareQueue.remove(i);
					onRecvError(hi.getResponse(), HttpReturnCode.ERROR_NET_ACCESS, getMessage(R.string.string_http_data_notstablenet));
				}
			}
			
			// When both slots are busy the task just waits in the list, and a running worker will
			// pull it on a later pass.
			for(int i = 0; i < POOL_SIZE; i++){
				if(!mProcessingState[i]){
					emptyPool = i;
					// Marked busy under the lock so that the next addTask does not pick it again.
					mProcessingState[i] = true;
					break;
				}
			}
		}
		// The thread is started outside the lock; its run first takes the same lock to pull a
		// task.
		if(emptyPool != -1){
			mHttpThread[emptyPool] = new HttpThread(emptyPool);
			// Runs below Thread.NORM_PRIORITY (5).
			mHttpThread[emptyPool].setPriority(3); 
			mHttpThread[emptyPool].start();
		}
	}
	
	/**
	 * 同步列表中取出一个元素
	 */
	private HttpInfo pullOneTaskInHeadSync(){
		HttpInfo ret = null;
		// Re-entrant when called from run, which already holds this lock.
		synchronized(mHttpPrepareQueue){
			if(mHttpPrepareQueue.size() == 0)
				return ret;
			ret = mHttpPrepareQueue.remove(0);
		}
		return ret;
	}

	/**
	 * 取消任务
	 */
	public void cancelAllThread(){
		// The list is copied and emptied before the callbacks, so every request that was queued is
		// reported exactly once with ERROR_NET_ACCESS.
		if (mHttpPrepareQueue.size() > 0) {
			synchronized(mHttpPrepareQueue){
				ArrayList<HttpInfo> backupQueue = new ArrayList<HttpInfo>();
				backupQueue.addAll(mHttpPrepareQueue);
				mHttpPrepareQueue.clear();
				final String msg = getMessage(R.string.string_http_data_notstablenet);
				
				for (HttpInfo hi : backupQueue) {
					onRecvError(hi.getResponse(), HttpReturnCode.ERROR_NET_ACCESS, msg);
				}
				
				backupQueue.clear();
			}
		}
		
		// cancel() only sets a flag, so a request already executing still completes. Slots are
		// marked idle at once, so addTask may start new threads; the cancelled one then leaves the
		// slot's flag to its successor.
		for (int i = 0; i < POOL_SIZE; ++i) {
			if (mProcessingState[i] && mHttpThread[i] != null) {
				mHttpThread[i].cancel();
			}
			mProcessingState[i] = false;
		}
	}

	private String getMessage(int res){
		return AppUtil.getInstance().getString(res);
	}
	
	/**
	 * http请求线程
	 */
	private class HttpThread extends Thread{
		/**
		 * Index of the slot this worker owns in the three per-slot arrays.
		 */
		private int runId 			= 0;
		/**
		 * Checked only at the top of the loop, between requests.
		 */
		private boolean cancel		= false;
		
		public HttpThread(int id){
			runId = id;
		}

		/**
		 * 取消线程
		 */
		public void cancel(){
			cancel = true;
		}

	    /**
	     * 构建HTTP GET及POST包
	     * @param hInfo
	     * @throws UnsupportedEncodingException
	     */
	    private HttpRequestBase getRequest(HttpInfo hInfo) 
	    		throws UnsupportedEncodingException {

			HttpRequestBase request; 	    	
	    	//由用户中心分配
	    	String strToken = hInfo.getToken();
	    	// A HttpPostInfo becomes a POST and anything else a GET. The NORROFEN token header is
	    	// sent only when the token is non-empty.
	    	if(hInfo instanceof HttpPostInfo) {
	    		
				HttpPostInfo pInfo = (HttpPostInfo)hInfo;
				HttpPost httprequest = new HttpPost(pInfo.getUrl());
				httprequest.addHeader("User-Data", pInfo.getHeader());
				httprequest.addHeader("charset", "UTF-8");
				if(!MobileUtil.isEmptyString(strToken)){
					httprequest.addHeader("NORROFEN", strToken);
				}
				
				// The body is a file path; if no file exists there, an empty multipart entity is
				// posted.
				if(pInfo.httpPostType == HttpPostInfo.kHttpPostFile) {
					File fImage = new File(pInfo.getBody());
					MultipartEntity entity = new MultipartEntity();
					if (fImage != null && fImage.exists())
						entity.addPart("file", new FileBody(fImage));
					httprequest.setEntity(entity);
				}else{
					httprequest.addHeader("Content-type", "application/json;charset=UTF-8");  
			        httprequest.getParams().setParameter("http.protocol.content-charset", "UTF-8");  
			        httprequest.getParams().setParameter("Content-Encoding", "UTF-8");  
			        httprequest.getParams().setParameter("; charset=", "UTF-8");  
			        httprequest.getParams().setParameter("US-ASCII", "UTF-8");
					
					StringEntity se = new StringEntity(pInfo.getBody(), "UTF-8");  
		            se.setContentType("application/json");  
		            se.setContentType("text/xml;charset=UTF-8");  
		            se.setContentEncoding("UTF-8");
					
		            httprequest.setEntity(se);
				}
				request = httprequest;
	    	} else {
	    		
	    		HttpGet httprequest = new HttpGet(hInfo.getUrl());
	    		httprequest.addHeader("User-Data", hInfo.getHeader());
				if(!MobileUtil.isEmptyString(strToken))
					httprequest.addHeader("NORROFEN", strToken);
	    		SLog.d(httprequest.toString());
				request = httprequest;
	    	}
	    	
	    	return request;
	    }
		
		/**
		 * 执行线程
		 */
		@Override
		public void run() {
		
			// addTask has already set this flag under the lock; setting it again here has no
			// further effect on which slot is chosen.
			mProcessingState[runId] = true;
			while(!cancel){
				synchronized(mHttpPrepareQueue){
					mHttpProcessingArray[runId] = pullOneTaskInHeadSync();
					// The slot is freed under the queue's lock, so a task added after this finds
					// it idle and starts a worker.
					if(mHttpProcessingArray[runId] == null){
						if(mHttpThread[runId] == this)
							mProcessingState[runId] = false;
						return;
					}
				}
				// Failures for this request go to the callback that was stored with it.
				HttpDataResponse response = mHttpProcessingArray[runId].getResponse();
				HttpInfo httpInfo = mHttpProcessingArray[runId];
		        
				//网络状态判断
				int nStateCode = -1;
				String content = null;
				// A netStatus of 0 fails the request with ERROR_NO_NET without sending it, and the
				// worker moves on to the next one.
				if(NetStatusReceiver.netStatus == 0){
		        	SLog.d(httpInfo.getUrl());
					onRecvError(response, HttpReturnCode.ERROR_NO_NET, getMessage(R.string.string_http_data_nonet));
					continue;
				}
				
				try {
			        HttpRequestBase requestData = getRequest(httpInfo);
			       //发送请求获取返回结果
			        HttpClient httpClient = new DefaultHttpClient();  
			        HttpResponse httpResponse = httpClient.execute(requestData);
			        
					nStateCode = httpResponse.getStatusLine().getStatusCode();	
		        	SLog.d(httpInfo.getUrl() + "   StateCode:"+nStateCode);
		
		        	//获取执行成功返回结果
		            if(nStateCode == HttpStatus.SC_OK){
		                HttpEntity result = httpResponse.getEntity();  
		                if(httpInfo instanceof HttpPostInfo){
		                	HttpPostInfo pInfo = (HttpPostInfo)httpInfo;
		                	if(pInfo.httpPostType == HttpPostInfo.kHttpPostFile) {
		                		StringBuffer sb = new StringBuffer();  
		                        if (result != null) {  
		                            InputStream is = result.getContent();  
		                            BufferedReader br = new BufferedReader(new InputStreamReader(is));  
		                            String tempLine;  
		                            // Lines are joined without their line breaks.
		                            while((tempLine = br.readLine()) != null){  
		                                sb.append(tempLine);  
		                            }  
		                        }  
		                        // Releases the connection once the upload response has been read.
		                        requestData.abort();  
		                        content = sb.toString();  
		                	} else {
		                		content = EntityUtils.toString(result);
		                	}
		                }else{
		                	content = EntityUtils.toString(result);
		                }
		                if (content == null) {
		                	onRecvError(response, HttpReturnCode.ERROR_JSON_EXCEPTION, getMessage(R.string.string_http_data_fail));
		                	continue;
		                }
		            }
				} catch (UnsupportedEncodingException e) {
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, nStateCode, getMessage(R.string.string_http_data_notstablenet));
					continue;
				} catch (ClientProtocolException e) {
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, nStateCode, getMessage(R.string.string_http_data_notstablenet));
					continue;
				} catch (ParseException e) {
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, nStateCode, getMessage(R.string.string_http_data_notstablenet));
					continue;
				} catch (Exception e) {
					// Any other failure, including I/O errors, is reported with nStateCode, which
					// is -1 if it happened before a status arrived and the real status otherwise.
					SLog.e(TAG, e.getMessage(), e);
					onRecvError(response, nStateCode, getMessage(R.string.string_http_data_notstablenet));
					continue;
				}
				        
				//处理返回的结果
				if(nStateCode == -1){
					onRecvError(response, nStateCode, getMessage(R.string.string_http_data_notstablenet));
					
				} else if(nStateCode == HttpStatus.SC_OK){
					
					//json解析
					if(content.equals("[]") || content.equals("{}")){
						onRecvOK(response, HttpReturnCode.STATUS_OK_NOMORE_ITEM);
						
					} else {
						try {
							// onRecvOK runs only if parsing succeeds; a parse failure is reported
							// as ERROR_JSON_EXCEPTION instead.
							response.parseResult(content, httpInfo);
						} catch (JSONException e) {
							SLog.e(TAG, e.getMessage(), e);
							onRecvError(response, HttpReturnCode.ERROR_JSON_EXCEPTION, getMessage(R.string.string_http_data_fail));
							continue;
						} catch (Exception e) {
							SLog.e(TAG, e.getMessage(), e);
							onRecvError(response, HttpReturnCode.ERROR_JSON_EXCEPTION, getMessage(R.string.string_http_data_fail));
							continue;
						}
						onRecvOK(response, HttpReturnCode.STATUS_OK);
					}
					
				} else {
					// The HttpErrorEnum values 2 to 6 get their own messages; any other code, for
					// example 404, keeps the unstable-network message, and the raw code is passed
					// on as httpReturnCode.
					int error = R.string.string_http_data_notstablenet;
					switch (nStateCode) {
					case HttpErrorEnum.NET_ERROR_NO_CONNECT://2:
						error = R.string.string_http_data_nonet;
						break;
					case HttpErrorEnum.XAUTH_ERROR_NO_REGISTER://3
						error = R.string.string_http_data_user_nocheck;
						break;
					case HttpErrorEnum.NET_ERROR_HTTP://4
						error = R.string.string_http_data_notstablenet;
						break;
					case HttpErrorEnum.NET_ERROR_REQUEST_TIMEOUT://5:
						error = R.string.string_http_data_connent_timeout;
						break;
					case HttpErrorEnum.NET_ERROR_URL_ILLEAGLE://6:
						error = R.string.string_http_data_url_error;
						break;
					default:
						break;
					}
					
					onRecvError(response, nStateCode, getMessage(error));
				}
			}
			// Frees the slot so that a later addTask can start a worker here, unless
			// cancelAllThread has already handed it to a newer worker.
			if(mHttpThread[runId] == this)
				mProcessingState[runId] = false;
			return;
		}
	}
	
	
	/**
	 * http错误处理
	 * @param response
	 * @param httpReturnCode
	 * @param msg
	 */
	private void onRecvError(final HttpDataResponse response, final int httpReturnCode, final String msg){
		AppUtil.getInstance().runOnUIThread(new Runnable() {
			
			public void run() {
				// ObjectId is always 0 here.
				response.requestDidFailLoad(0, msg, httpReturnCode);
			}
		});
	}

	
	/**
	 * http返回正常结果处理
	 * @param response
	 * @param httpReturnCode
	 */
	private void onRecvOK(final HttpDataResponse response, final int httpReturnCode){
		AppUtil.getInstance().runOnUIThread(new Runnable() {
			
			public void run() {
				// Both success kinds reach the callback as requestDidFinishLoad(0, null), and
				// httpReturnCode is not passed on.
				response.requestDidFinishLoad(0, null);
			}
		});
	}
	
	
	private static int jsonIndex = 0;
	private void printJSONString(String json){
		// The counter wraps: at 9999 it becomes 10000, which resets it to 0, so the printed
		// indices stay within 0 to 9999.
		jsonIndex++;
		if(jsonIndex >= JSON_MAX_INDEX)
			jsonIndex = 0;
		
		String index = " [" + jsonIndex + "] ";
		SLog.i("json", index + "JSON TRACE  = "+ json);	
	}
}

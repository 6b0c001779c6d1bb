/*
 * Base class for one request and its parsed reply. send either parses a stored reply for the URL
 * or queues a task on the shared request pool. parseResult checks errorCode, caches fresh
 * successes and hands the result field to parseContent or parseContentArray. The delegate then
 * hears of success or failure on the UI thread. Subclasses set tag before sending and override the
 * parse methods to build their own data. The fromCacheDisk and isContentArray flags live on the
 * instance and steer parseResult.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.network.HttpDataRequestPool;
import com.norrofen.bcbapp.network.HttpDataResponse;
import com.norrofen.bcbapp.network.HttpInfo;
import com.norrofen.bcbapp.network.HttpPostInfo;
import com.norrofen.bcbapp.network.HttpReturnCode;
import com.norrofen.bcbapp.network.URLCache;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSource implements HttpDataResponse {
    /**
     * Key of the payload inside a reply: an object normally, or an array when isContentArray is
     * set.
     */
    public static final String CONTENT = "result";
    private static final String ERROR_MESSAGE = "memo";
    private static final String ERROR_CODE = "errorCode";
    private static final String SUCCESS_MARK = "success";

    /**
     * Identifies the request to the delegate. It starts at -1, but both constructors set it to 0,
     * and subclasses set it again before sending.
     */
    public int tag = -1;
    public DataSourceDelegate delegate = null;
    /**
     * Set by send when the reply comes from URLCache, so parseResult does not write it back to the
     * cache.
     */
    public boolean fromCacheDisk = false;
    public JSONObject dataContent = null;
    public JSONArray dataContentList = null;
    /**
     * Chooses how parseResult reads CONTENT: true expects a JSONArray, false a JSONObject.
     */
    public boolean isContentArray = false;

    /**
     * Network always goes to the request pool. Default first checks URLCache for a stored reply to
     * the same URL.
     */
    public static final int URLRequestCachePolicyNetwork = 1;
    public static final int URLRequestCachePolicyDefault = 2;

    public DataSource() {
        tag = 0;
        delegate = null;
    }

    public DataSource(final DataSourceDelegate delegate) {
        tag = 0;
        this.delegate = delegate;
    }

    /**
     * Looks up a string resource through AppUtil; used here for the generic failure text.
     */
    public String getMessage(int res) {
        return AppUtil.getInstance().getString(res);
    }

    /*  通知UI线程请求失败
    * */
    public void onRecvError(final int nTag, final String msg, final int httpReturnCode) {
        //在UI线程中通知代理
        AppUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The delegate is read when the Runnable runs, and the tag passed on is the
                // field's value at that moment, not the nTag argument.
                if (delegate != null) {
                    delegate.OnDidFailLoad(DataSource.this.tag, msg, httpReturnCode);
                }
            }
        });
    }
    /*  通知UI线程请求成功
    * */
    public void onRecvOK(final int nTag) {
        //在UI线程中通知代理
        AppUtil.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    // Unlike onRecvError, this forwards the nTag argument.
                    delegate.OnDidFinishLoad(nTag);
                }
            }
        });
    }

    /**
     * Left empty. Successful replies are handled in parseResult, which the cache path in send also
     * calls directly.
     */
    @Override
    public void requestDidFinishLoad(int nTag, Object objData) {

    }

    @Override
    public void requestDidFailLoad(int nTag, String msg, int httpReturnCode) {
        // Reports under this.tag rather than the pool's nTag.
        this.onRecvError(this.tag, msg, httpReturnCode);
    }

    /*  get 请求数据
    * */
    public void send(String url) {
        // GET with the default policy, so a cached reply for this exact URL is used if URLCache
        // has one.
        send(url,URLRequestCachePolicyDefault);
    }
    public void send(String url,int RequestCachePolicy) {
        // Passes this object as the response handler, so the pool reports back through its
        // HttpDataResponse methods.
        HttpInfo hInfo = new HttpInfo(url, AppUtil.getInstance().userAgnetData,this);
        send(url,RequestCachePolicy,hInfo);
    }
    /*  post 请求数据
    * */
    public void post(String url,String strBody) {
        HttpPostInfo hInfo = new HttpPostInfo(url, AppUtil.getInstance().userAgnetData,this,strBody);
        // POSTs always use the network policy. A successful reply is still stored in URLCache
        // under the URL by parseResult.
        send(url,URLRequestCachePolicyNetwork,hInfo);
    }

    /*  post 上传图片
    * */
    public void postFile(String url,String strFilePath) {
        HttpPostInfo hInfo = new HttpPostInfo(url, AppUtil.getInstance().userAgnetData,this,strFilePath);
        // Marks the last argument as a file path to upload instead of a request body.
        hInfo.httpPostType = HttpPostInfo.kHttpPostFile;
        send(url,URLRequestCachePolicyNetwork,hInfo);
    }

    /*  发送请求
    * */
    public void send(String url,int RequestCachePolicy,HttpInfo hInfo) {
        // Reset on every call, so a previous cache hit does not stop this reply from being cached.
        fromCacheDisk = false;
        // On a cache hit, parseResult runs before send returns and the pool gets no task.
        if (RequestCachePolicy == URLRequestCachePolicyDefault && URLCache.shareDoc().hasDataForURL(url)) {
            fromCacheDisk = true;
            try {
                // A cached answer is parsed on the calling thread; the delegate still hears of it
                // through runOnUIThread. Any parse failure is reported as ERROR_JSON_EXCEPTION.
                parseResult(URLCache.shareDoc().dataForURL(url),hInfo);
            } catch (JSONException e) {
                SLog.e(e.getMessage(), e);
                this.onRecvError(this.tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
            } catch (Exception e) {
                SLog.e(e.getMessage(), e);
                this.onRecvError(this.tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_JSON_EXCEPTION);
            }
        }
        else {
            // The pool answers later through this object's HttpDataResponse methods.
            HttpDataRequestPool.getInstance().addTask(hInfo);
        }
    }

    /*  解析content部分数据
    * */
    public void parseContent(JSONObject jContent) throws JSONException {
        // The base version only keeps the raw object; subclasses override it to build typed lists.
        dataContent = jContent;
        SLog.d("parseContent: " + jContent.toString());
    }
    /**
     * Empty by default. dataContentList already holds the array when this is called.
     */
    public void parseContentArray(JSONArray jContent) throws JSONException {
    }


    /*  请求成功返回数据
    * */
    @Override
    public void parseResult(String json,HttpInfo httpInfo) throws JSONException {
        // An empty reply is reported with code 500 and the fixed message, before any JSON parsing.
        if(MobileUtil.isEmptyString(json)){
            onRecvError(this.tag,"暂无数据",500);
            return;
        }
        // Malformed JSON throws JSONException to the caller. On the cache path, send turns that
        // into ERROR_JSON_EXCEPTION.
        JSONObject jObj = new JSONObject(json);
        // A missing errorCode reads as 0 and is treated as a failure.
        int nErrorCode = jObj.optInt(ERROR_CODE);
        if (nErrorCode != HttpReturnCode.STATUS_OK) {
            // Example: {"errorCode":E,"memo":"m"} with E not equal to STATUS_OK reports message m
            // with code E.
            String strMsg = jObj.optString(ERROR_MESSAGE);
            this.onRecvError(this.tag, strMsg, nErrorCode);
        } else {
            if (!fromCacheDisk) {
                // Only network replies are stored, keyed by URL and only after errorCode passed,
                // so failures never enter the cache.
                URLCache.shareDoc().storeDataForURL(json,httpInfo.getUrl());
            }
            if (isContentArray)
            {
                // A missing or non-array result is reported as ERROR_SERVICE_FAIL.
                dataContentList = jObj.optJSONArray(CONTENT);
                if (dataContentList == null) {
                    this.onRecvError(this.tag, getMessage(R.string.string_http_data_fail), HttpReturnCode.ERROR_SERVICE_FAIL);
                } else {
                    this.parseContentArray(dataContentList);
                    this.onRecvOK(this.tag);
                }
            }
            else {
                // An absent or non-object result passes null to parseContent.
                this.parseContent(jObj.optJSONObject(CONTENT));
                // Success is announced only after parseContent returns, so the delegate sees the
                // filled fields.
                this.onRecvOK(this.tag);
            }

        }
    }
}

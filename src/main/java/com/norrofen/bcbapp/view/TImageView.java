package com.norrofen.bcbapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norrofen.bcbapp.network.HttpDataResponse;
import com.norrofen.bcbapp.network.HttpInfo;
import com.norrofen.bcbapp.network.ImageRequestPool;
import com.norrofen.bcbapp.util.MobileUtil;

import org.json.JSONException;

/**
 * Shows the default resource, then replaces it with the bitmap loaded from the URL.
 */
public class TImageView extends ImageView implements HttpDataResponse{
	public TImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public TImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public TImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}
	
	
	
	public void setDefaultImage(int nResId) {
		_nResId = nResId;
		setImageResource(_nResId);
	}
	
	public void cancel() {
		setImageResource(_nResId);
		ImageRequestPool.getInstance().cancelTask(_strUrl, this);
	}
	
	public void urlPath(String strUrl) {
		// 0 means no default image is set.
		if(_nResId != 0) {
			setImageResource(_nResId);
		}
		
		// An empty URL leaves the current URL and its request as they are.
		if(!MobileUtil.isEmptyString(strUrl)) {
			// cancel() still uses the old URL, so this view's request for it, queued or under way,
			// cannot show its picture after the new one. A request for the same URL is kept, and
			// addTask moves it to the head of the queue.
			if(!strUrl.equals(_strUrl)) {
				cancel();
			}
			_strUrl = strUrl;
			
			HttpInfo httpInfo = new HttpInfo(_strUrl, null, this);
			ImageRequestPool.getInstance().addTask(httpInfo);
		}
	}

	@Override
	public void requestDidFinishLoad(int nTag, Object objData) {
		Bitmap bmp = (Bitmap)objData;
		setImageBitmap(bmp);
	}

	@Override
	public void requestDidFailLoad(int nTag, String msg, int httpReturnCode) {}

	@Override
	public void parseResult(String json, HttpInfo httpInfo) throws JSONException {}
	
	private String _strUrl = "";
	private int _nResId = 0;
}

/*
 * Describes one queued request: its URL, the value sent as the User-Data header, and the
 * HttpDataResponse that receives the outcome. The pool stamps startTime when it is queued and
 * fails it after five minutes of waiting. getToken reads the current user's token when the request
 * is built, not when the object is made.
 */
package com.norrofen.bcbapp.network;

import com.norrofen.bcbapp.system.AppUtil;

public class HttpInfo {
	private long startTime;
	private String _strHeader;//头部的域
	private String _strUrl;
	private HttpDataResponse _response;
	
	public long getStartTime() {
		return startTime;
	}
	
	public String getHeader() {
		return _strHeader;
	}
	
	public String getUrl(){
		return _strUrl;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public HttpDataResponse getResponse(){
		return _response;
	}
	
	public void setResponse(HttpDataResponse response){
		_response = response;
	}
	
	public HttpInfo(String url, String strHeader, HttpDataResponse response){
		this._strHeader = strHeader;
		this._response = response;
		this._strUrl = url;
	}
	
    public String getToken() {
    	return AppUtil.getInstance().userCenter.token;
    }
	
	/**
	 * Equal when the URL and the response are the same; the header is ignored. A null URL throws.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof HttpInfo) {
			HttpInfo otherInfo = (HttpInfo) other;
			if (otherInfo.getUrl().compareTo(this.getUrl()) == 0 && otherInfo.getResponse() == this.getResponse())
				return true;
		} 
		return false;
	}
}

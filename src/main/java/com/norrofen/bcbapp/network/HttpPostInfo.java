/*
 * A request sent as POST. With httpPostType set to kHttpPostFile, the body is a file path uploaded
 * as multipart; otherwise it is sent as a UTF-8 string.
 */
package com.norrofen.bcbapp.network;

public class HttpPostInfo extends HttpInfo {

	private String _strBody = "";
	public static final int kHttpPostContent = 0;
	public static final int kHttpPostFile = 1;
	public int httpPostType = kHttpPostContent;
	
	public HttpPostInfo(String url, String strHeader,
			HttpDataResponse response, String strBody) {
		super(url, strHeader, response);
		this._strBody = strBody;
		httpPostType = kHttpPostContent;
	}

	public String getBody(){
		return _strBody;
	}
}

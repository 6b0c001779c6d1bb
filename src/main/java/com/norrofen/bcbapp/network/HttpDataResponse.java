package com.norrofen.bcbapp.network;

import org.json.JSONException;

/**
 * Http返回接口
 */
public interface HttpDataResponse {

	//传入结果，生成应用数据
	void parseResult(String jsonString, HttpInfo httpInfo) throws JSONException;
	
	//请求成功返回
	void requestDidFinishLoad(int ObjectId, Object anyObject);
	
	//请求失败返回
	void requestDidFailLoad(int ObjectId, String error, int httpReturnCode);
}

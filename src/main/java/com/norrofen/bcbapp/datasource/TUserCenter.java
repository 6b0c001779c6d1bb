/*
 * Keeps the signed-in user's info JSON and session token, and mirrors the info to tuser.dat in the
 * app's data cache. read() restores both from that file, updateUserInfo replaces the info and
 * rewrites the file, and logout clears memory and deletes the file. Login state is simply whether
 * the info object is non-null.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.util.FileUtil;
import com.norrofen.bcbapp.util.MobileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TUserCenter {
	public static final int kCusomerMode = 0;
	public static final int kServerMode = 1;
	
	public String token = "";
	private JSONObject _userInfoData = null;
	public TUserCenter() {
	}

	public void save() {

	}

	public void read() {
		readUserInfo();
	}

	public JSONObject getUserInfo()
	{
		return _userInfoData;
	}
	
	public boolean isServerMode()
	{
		return getMode() == kServerMode;
	}
	
	public int getMode()
	{
		// No info, or a missing type field (optInt gives 0), counts as customer mode.
		return _userInfoData == null ? kCusomerMode : _userInfoData.optInt("type");
	}
	
	public String getInvoiceTitle()
	{
		return _userInfoData == null ? null : _userInfoData.optString("invoiceTitle");
	}
	
	public String getUserImage()
	{
		return _userInfoData == null ? null : _userInfoData.optString("picture");
	}
	
	/**
	 * The setters change only the in-memory object and need the user to be logged in; the file is
	 * not rewritten here.
	 */
	public void setInvoiceTitle(String strValue)
	{
		try {
			_userInfoData.put("invoiceTitle", strValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setUserName(String strValue)
	{
		try {
			_userInfoData.put("userName", strValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void updateUserInfo(JSONObject objItem) {
		// Passing the same instance skips the token update and the file write, so edits made
		// through the setters are not persisted by passing that object back.
		if (objItem != _userInfoData) {
			_userInfoData = objItem;
			token = _userInfoData.optString("clientSessionId");
			String strPath = MobileUtil.getDataCacheDir(3)
					+ "/tuser.dat";
			FileUtil.json2File(strPath, _userInfoData.toString());
		}
	}

	private void readUserInfo() {
		String strPath = MobileUtil.getDataCacheDir(3)
				+ "/tuser.dat";
		if (FileUtil.fileExists(strPath)) {
			String strJSON = FileUtil.file2Json(strPath);
			try {
				_userInfoData = new JSONObject(strJSON);
				token = _userInfoData.optString("clientSessionId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isLogin()
	{
		return _userInfoData != null;
	}
	
	public void logout()
	{
		_userInfoData = null;
		token = "";
		String strPath = MobileUtil.getDataCacheDir(3)
		+ "/tuser.dat";
		if(FileUtil.fileExists(strPath))
		{
			FileUtil.deleteFile(strPath);
		}
	}
}

/*
 * Handles a response that wraps its payload in parentheses, keeping the inner text as a raw string
 * in jsonContent instead of parsing it.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.network.HttpInfo;
import com.norrofen.bcbapp.network.HttpReturnCode;
import com.norrofen.bcbapp.util.MobileUtil;

import org.json.JSONException;

public class TUnDataSource extends DataSource {
	public String jsonContent = null;
	public TUnDataSource(DataSourceDelegate delegate) {
		super(delegate);
	}

	// Takes the text between the first "(" and the last ")" of the response
	@Override
	public void parseResult(String json, HttpInfo headInfo) throws JSONException
	{
		// An empty body and a body without the brackets both report the same data-failure error.
		if (MobileUtil.isEmptyString(json))
		{
			onRecvError(tag, getMessage(R.string.string_http_data_fail),
					HttpReturnCode.ERROR_JSON_EXCEPTION);
			return;
		}

		int nStart = json.indexOf("(");
		if (nStart != -1)
		{
			int nEnd = json.lastIndexOf(")");
			if (nEnd != -1)
			{
				// Example: cb({"a":1}) has nStart 2 and nEnd 10, giving {"a":1}.
				jsonContent = json.substring(nStart + 1, nEnd);
				onRecvOK(tag);
				return;
			}
		}

		onRecvError(tag, getMessage(R.string.string_http_data_fail),
				HttpReturnCode.ERROR_JSON_EXCEPTION);
	}
}

/*
 * Edits the invoice title: the "jsonData" extra fills the text field, and the right button posts
 * it as "invoiceTitle" through a DataSource built with this activity, which implements the
 * delegate callbacks. On success it returns the text under "invoiceTitle" with RESULT_OK; on
 * failure it shows the message and stays open for another try.
 */
package com.norrofen.bcbapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.util.MobileUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class EditReceiptActivity extends NavigationBarActivity implements
		DataSourceDelegate {
	private EditText _edtTxt = null;
	private DataSource _source = null;
	private ProgressDialog _pgl = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_receipt_layout);
		// Used as plain text for the field, not parsed as JSON.
		String strJson = getIntent().getStringExtra("jsonData");
		setTitle("修改发票抬头");
		setRightTitle("修改");
		_edtTxt = (EditText) findViewById(R.id.edt_receipt);
		_edtTxt.setText(strJson);
		// Built with this activity, so OnDidFinishLoad and OnDidFailLoad below handle its replies.
		_source = new DataSource(this);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strValue = _edtTxt.getText().toString();
				// An empty title is rejected before any request.
				if (MobileUtil.isEmptyString(strValue)) {
					Toast.makeText(EditReceiptActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					_pgl = ProgressDialog.show(EditReceiptActivity.this, null,
							"发送中...");
					try {
						JSONObject objBody = new JSONObject();
						// Only this field is sent, to the same user-info endpoint the profile
						// screen posts to.
						objBody.put("invoiceTitle", strValue);
						_source.post(ProxyProtocol.changeUserInfo(),
								objBody.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		if (_pgl != null) {
			_pgl.dismiss();
		}
		Intent i = new Intent();
		// The field is read again at completion and returned to the caller.
		i.putExtra("invoiceTitle", _edtTxt.getText().toString());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// Closing the dialog lets the user edit and submit again.
		if (_pgl != null) {
			_pgl.dismiss();
		}
		Toast.makeText(EditReceiptActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
}

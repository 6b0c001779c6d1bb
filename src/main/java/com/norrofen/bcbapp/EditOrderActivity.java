/*
 * Reuses the inherited dish-list screen to change an existing order. preIntent stores the invoice
 * title and description from the intent and builds _objTable from the order's own table fields,
 * and onCreate puts those texts into the inherited inputs and relabels the order button. Pressing
 * it builds the body with preData, opens a progress dialog and posts it to the update-order
 * endpoint. Any finished load closes the dialog, reports success and returns RESULT_OK.
 */
package com.norrofen.bcbapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.FoodCategory;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOrderActivity extends FoodListActivity {
	/**
	 * Invoice title from the "invoiceTitle" extra, shown in _etTicker.
	 */
	private String _strTicker = null;
	private String _strOrderDes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改订单");
		Button btnOrder = (Button) findViewById(R.id.btn_order_prf);
		btnOrder.setText("提交修改");
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting needs a table.
				if (_objTable == null) {
					Toast.makeText(EditOrderActivity.this, "您还未选择任何台面!", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						JSONObject objBody = new JSONObject();
						preData(objBody);
						// Created on first use if the inherited field is still null.
						if (_source == null) {
							_source = new DataSource(EditOrderActivity.this);
						}
						// Stays open until OnDidFinishLoad dismisses it.
						_pgl = ProgressDialog.show(EditOrderActivity.this,
								null, "提交中...");
						_source.post(ProxyProtocol.postUpdateOrderForm(),
								objBody.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		_etTicker.setText(_strTicker);
		_etMark.setText(_strOrderDes);
	}

	/**
	 * 获取传入的数据
	 */
	@Override
	public void preIntent(Intent intent) {
		_strTicker = intent.getStringExtra("invoiceTitle");
		_strOrderDes = intent.getStringExtra("description");
		try {
			// Built from the order's current table, so the table check on submit passes even if
			// the user picks none; missing keys become "" through optString.
			_objTable = new JSONObject();
			_objTable.put("tableId", _detailData.optString("tableId"));
			_objTable.put("tableNumber", _detailData.optString("tableNumber"));
			_objTable.put("capacity", _detailData.optString("capacity"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void preData(JSONObject objBody) throws JSONException {
		objBody.put("tableId", _objTable.optString("tableId"));
		// "restId" is sent as the int "resId"; a missing or non-numeric value gives 0.
		objBody.put("resId", _detailData.optInt("restId"));
		objBody.put("orderId", _detailData.optString("orderId"));

		String strTicker = _etTicker.getText().toString();
		// An empty invoice title is left out, while description is always sent, as "" when empty.
		if (!MobileUtil.isEmptyString(strTicker)) {
			objBody.put("invoiceTitle", strTicker);
		}

		// 订单的描述 获取Edittext输入框中的信息
		String strMark = _etMark.getText().toString();
		if (!MobileUtil.isEmptyString(strMark)) {
			objBody.put("description", strMark);
		} else {
			objBody.put("description", "");
		}

		// Flattens every dish of every category into one items array of cookbookId (from "id") and
		// number; two categories holding 2 and 1 dishes give 3 items.
		JSONArray listObj = new JSONArray();
		for (int i = 0; i < listCategoryData.size(); i++) {
			FoodCategory fl = listCategoryData.get(i);
			for (int j = 0; j < fl.mCategoryItem.size(); j++) {
				JSONObject itemObj = fl.mCategoryItem.get(j).objData;
				JSONObject objItem = new JSONObject();
				objItem.put("cookbookId", itemObj.optInt("id"));
				objItem.put("number", itemObj.optInt("number"));
				listObj.put(objItem);
			}
		}
		objBody.put("items", listObj);
		SLog.d(objBody.toString());
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		if (_pgl != null) {
			_pgl.dismiss();
		}
		// No tag is checked: any completed load counts as a successful update.
		Toast.makeText(this, "修改订单完成", Toast.LENGTH_LONG).show();
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
	}
}

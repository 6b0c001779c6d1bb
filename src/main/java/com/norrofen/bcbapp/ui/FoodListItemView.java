/*
 * List row showing a food entry's image, name and price, with a quantity picker. setData binds a
 * JSONObject and keeps its number field in step with the picker. The picker's callbacks are
 * forwarded to delegate together with that same object, which is updated in place.
 */
package com.norrofen.bcbapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.view.TDataPicker;
import com.norrofen.bcbapp.view.TImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodListItemView extends RelativeLayout implements
		TDataPicker.TDataPickerDelegate {
	private Context context;
	private TImageView _imgView;
	private TextView _txtName;
	private TextView _txtCost;
	private TDataPicker _dataPicker;
	private JSONObject _objData;

	public interface FoodListItemViewDelegate
	{
		public void foodValueChange(int nValue, boolean bAdd,JSONObject obj);
		public boolean foodValueBeforeChange(int nValue, boolean bAdd,JSONObject obj);
	}
	
	public FoodListItemViewDelegate delegate = null;

	public FoodListItemView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FoodListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FoodListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.food_list_item_view,
				this, true);
		_imgView = (TImageView) findViewById(R.id.tiv_fitem_img);
		_txtName = (TextView) findViewById(R.id.tv_foodlist);
		_txtCost = (TextView) findViewById(R.id.tv_fl_cost);
		_dataPicker = (TDataPicker) findViewById(R.id.tdp_fl_count);
		_dataPicker.setDelegate(this);

	}

	public void setData(JSONObject objData) {
		_objData = objData;
		_imgView.urlPath(_objData.optString("image"));
		_txtName.setText(_objData.optString("cookName"));
		_txtCost.setText("￥" + _objData.optDouble("money"));
		int nValue = _objData.optInt("number");
		// A missing or zero quantity shows as 1 and is written back, so after binding the object
		// holds 1 rather than 0.
		if (nValue == 0) {
			nValue = 1;
		}
		_dataPicker.setValue(nValue);
		try {
			_objData.put("number", nValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pickerValueChanged(int nValue,boolean bAdd) {
		try {
			// The new count is stored before the delegate runs, so foodValueChange sees the
			// updated number in the object it receives.
			_objData.put("number", nValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (delegate != null)
		{
			delegate.foodValueChange(nValue, bAdd,_objData);
		}
	}

	@Override
	public boolean pickerValueBeforeChange(int nValue, boolean bAdd) {
		if (delegate != null)
		{
			return delegate.foodValueBeforeChange(nValue, bAdd,_objData);
		}
		return false;
	}
}

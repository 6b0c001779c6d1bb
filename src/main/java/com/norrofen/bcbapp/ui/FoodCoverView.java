/*
 * Tile that shows one FoodItem's image, name and price and toggles a selection mark when the image
 * is tapped. setData binds the item and restores its selected state. Each tap flips selectCover,
 * copies it into FoodItem.selected and passes the new state and the item's JSON to the listener.
 * setData must run before the first tap, because the click handler reads the bound item.
 */
package com.norrofen.bcbapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.FoodItem;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.TImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodCoverView extends LinearLayout {

	private Context context;
	public boolean selectCover= false;
	private FoodItem _objItem = null;
	private ImageView _imgSelect;
	private TImageView _imgView;
	/**
	 * Width in dp that FoodGroupView uses as the base width of each tile.
	 */
	public static final int DefaultWidth = 110;
	public static final int DefaultHeight = 110;

	public FoodCoverView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public FoodCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public FoodCoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public interface OnSelectChangeListener {

		public void onSelectChange(boolean selected, JSONObject objData);
	}

	private OnSelectChangeListener _selectListener = null;

	public void setSelectChangeListener(OnSelectChangeListener listener) {
		_selectListener = listener;
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.food_cover_layout, this,
				true);
		_imgSelect = (ImageView) findViewById(R.id.iv_food_cover_select);
		_imgView = (TImageView) findViewById(R.id.tiv_image_cover);
		_imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLog.d("selectCover\n");
				selectCover = !selectCover;
				if (selectCover) {
					_imgSelect.setVisibility(View.VISIBLE);
				} else {
					_imgSelect.setVisibility(View.GONE);
				}
				// Writing the state back to the item keeps the selection when the same FoodItem is
				// bound again through setData.
				_objItem.selected = selectCover;
				if (_selectListener != null) {
					_selectListener.onSelectChange(selectCover, _objItem.objData);
					SLog.d("_selectListener\n");
				}
			}
		});
	}

	public void setData(FoodItem objItem) throws JSONException {
		this.selectCover = objItem.selected;
		if (this.selectCover) {
			_imgSelect.setVisibility(View.VISIBLE);
		} else {
			_imgSelect.setVisibility(View.GONE);
		}
		_objItem = objItem;
		_imgView.urlPath(_objItem.objData.optString("image"));
		TextView tvName = (TextView) findViewById(R.id.tv_cover_name);
		tvName.setText(_objItem.objData.optString("cookName"));
		TextView tvCost = (TextView) findViewById(R.id.tv_cover_cost);
		// optDouble prints Java's double form, so a price of 12 shows as ￥12.0; a missing money
		// field prints NaN.
		tvCost.setText("￥" + _objItem.objData.optDouble("money"));
	}

}

/*
 * Shows one detail record as a fixed list of four rows: a header with name, average cost, table
 * count, distance, type and hours, then phone, address and description rows. Each position is its
 * own view type, so getView picks the row layout by position, and a recycled view only comes back
 * to the same row. Rows are filled from the one JSON object given to the constructor, only when
 * they are first inflated, and none of them can be selected or clicked.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.util.MobileUtil;

import org.json.JSONObject;

public class RestDetailAdapter extends BaseAdapter {
	
	/**
	 * These values are both row positions and view types. getItemViewType returns the position, so
	 * they must stay 0 to 3 and in step with getCount and getViewTypeCount.
	 */
	public final static int kDetailHeader = 0;
	public final static int kDetailPhone = 1;
	public final static int kDetailAddress = 2;
	public final static int kDetailDes = 3;
	
	private JSONObject _objData = null;
	private LayoutInflater _layoutInflater = null;
	
	public RestDetailAdapter(Context context, JSONObject objData) {
		_objData = objData;
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// Every position returns the same whole record, not a per-row value.
		return _objData;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal getCount, since each position is its own type. ListView expects types from 0
		// to this count minus one.
		return 4;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int nType = this.getItemViewType(position);
		TextView disDes = null;
		String strValue = null;
		
		switch (nType) {
		case kDetailHeader:
			// Filled only on inflation, so a reused view keeps the text it was first given. This
			// holds because every row reads the one record. optInt gives 0 and optString gives an
			// empty string for a missing key, so a missing cost shows as 0.
			if (null == convertView) {
				convertView = _layoutInflater.inflate(R.layout.rd_item_header, null);
				
				TextView restaurantName = (TextView) convertView.findViewById(R.id.tv_detail_name);
				restaurantName.setText(_objData.optString("name"));

				TextView costValue = (TextView) convertView.findViewById(R.id.tv_cost);
				costValue.setText("人均消费" + _objData.optInt("averageCost") + "元");

				TextView tablesValue = (TextView) convertView.findViewById(R.id.tv_tables);
				tablesValue.setText("还有" + _objData.optInt("tableNumber") + "桌");

				TextView disValue = (TextView) convertView.findViewById(R.id.tv_distance);
				disValue.setText("距离" + _objData.optInt("distance") + "m");
				
				TextView disType = (TextView)convertView.findViewById(R.id.tv_rest_type);
				disType.setText("餐厅类型：" + _objData.optString("shopType"));
				
				TextView disTime = (TextView)convertView.findViewById(R.id.tv_rd_shophours);
				disTime.setText("营业时间：" + _objData.optString("shopHours"));
			}
			break;
		case kDetailPhone:
			if (null == convertView) {
				convertView = _layoutInflater.inflate(R.layout.rd_item_phone, null);
				
				TextView disPhone = (TextView)convertView.findViewById(R.id.tv_detail_phone);
				strValue = _objData.optString("phone");
				// An empty phone value shows placeholder text instead of a blank line.
				if (MobileUtil.isEmptyString(strValue)) {
					disPhone.setText("暂无数据");
				} else {
					disPhone.setText(strValue);
				}
			}
			break;
		case kDetailAddress:
			if (null == convertView) {
				convertView = _layoutInflater.inflate(R.layout.rd_item_address, null);
				
				disDes = (TextView)convertView.findViewById(R.id.tv_detail_loc_des);
				disDes.setText(_objData.optString("address"));
			}
			break;
		case kDetailDes:
			if (null == convertView) {
				convertView = _layoutInflater.inflate(R.layout.rd_item_des, null);
				
				disDes = (TextView)convertView.findViewById(R.id.tv_detail_desc_content);
				strValue = _objData.optString("description");
				// An empty description leaves whatever text the layout defines.
				if (!MobileUtil.isEmptyString(strValue)) {
					disDes.setText(strValue);
				}
			}
			
			break;
		default:
			break;
		}
		
		return convertView;
	}
}

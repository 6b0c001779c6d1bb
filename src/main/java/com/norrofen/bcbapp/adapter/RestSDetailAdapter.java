/*
 * Shows a detail list whose rows come from a list of RestDetailItem: a header row filled from one
 * JSON record, and content rows that each show an item's name and value. Each item's getType picks
 * the view type, and its resId picks the layout to inflate. Header rows are filled once on
 * inflation and cannot be clicked. Content rows use a view holder and are rebound on every getView
 * call, so a recycled row shows the current item.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.RestSDetailDataSource.RestDetailItem;

import java.util.List;

import org.json.JSONObject;

public class RestSDetailAdapter extends BaseAdapter {
	
	public final static int kDetailHeader = 0;
	public final static int kDetailAddress = 2;
	
	private JSONObject _objData = null;
	private List<RestDetailItem> _listData = null;
	private LayoutInflater _layoutInflater = null;
	
	public RestSDetailAdapter(Context context, JSONObject objData, List<RestDetailItem> listData) {
		_objData = objData;
		_listData = listData;
		_layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return _listData.size();
	}

	@Override
	public Object getItem(int position) {
		return _listData.get(position);
	}
	
	public RestDetailItem getCateItem(int position) {
		return _listData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		RestDetailItem rItem = getCateItem(position);
		
		return rItem.getType();
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires getItemViewType to return 0 or 1 here, so every item's getType must be
		// one of those two values.
		return 2;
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
		// Only header rows are disabled. Every other row, whatever its type, can be clicked.
		return (getItemViewType(position) != kDetailHeader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int nType = this.getItemViewType(position);
		
		switch (nType) {
		case kDetailHeader:
		{
			RestDetailItem rItem = getCateItem(position);
			// Header text comes from the JSON record, not from the item, and is set only when the
			// view is inflated. A recycled header keeps its text, which matches as long as one
			// record backs every header row.
			if (null == convertView) {
				convertView = _layoutInflater.inflate(rItem.resId, null);
				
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
		}
		case RestDetailItem.TYPE_ITEM_CONTENT:
		{
			RestDetailItem rItem = getCateItem(position);
			RdsItemHolder holder = null;
			
			// The holder keeps the two lookups, so recycled content rows skip findViewById.
			if (null == convertView) {
				holder = new RdsItemHolder();
				
				convertView = _layoutInflater.inflate(rItem.resId, null);
				
				holder.tvName = (TextView)convertView.findViewById(R.id.tv_rds_item_name);
				holder.tvValue = (TextView)convertView.findViewById(R.id.tv_rds_item_value);
				
				convertView.setTag(holder);
			} else {
				holder = (RdsItemHolder)convertView.getTag();
			}
			
			// Rebinding on each call, outside the inflation branch, keeps a recycled row from
			// showing an earlier item's text.
			holder.tvName.setText(rItem.getName());
			holder.tvValue.setText(rItem.itemValue);
			
			break;
		}
		default:
			break;
		}
		
		return convertView;
	}
	
	public class RdsItemHolder {
		public TextView tvName;
		public TextView tvValue;
	}
}

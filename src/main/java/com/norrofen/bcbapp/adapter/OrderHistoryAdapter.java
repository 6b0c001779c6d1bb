/*
 * Renders read-only order rows: the base adapter's four text fields, with no buttons and no
 * delegate calls. Date, count and table text are tinted gray once, when a row is inflated, and
 * reused rows keep that tint. Each bind fills the fields from the order's JSON keys and records
 * the position in the holder.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrofen.bcbapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryAdapter extends OrderListAdapter {
    /**
     * Adds no fields to the base holder; getView stores and casts row tags as this type.
     */
    public class OrderHistoryListItemViewHolder extends OrderListItemViewHolder {
    }
    public OrderHistoryAdapter(Context context, int textViewResourceId,
    			List<JSONObject> objects) {
            super(context, textViewResourceId, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject objItem = getItem(position);
        OrderHistoryListItemViewHolder holder = null;
        if(convertView == null){
            holder = new OrderHistoryListItemViewHolder();
            convertView = _layoutInflater.inflate(_nResId, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_orderlist_num_value);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_orderlist_date_value);
            holder.tvFoodCount = (TextView) convertView.findViewById(R.id.tv_orderlist_count_value);
            holder.tvTableNum = (TextView) convertView.findViewById(R.id.tv_orderlist_table_value);
            convertView.setTag(holder);
            
            holder.tvOrderDate.setTextColor(getContext().getResources().getColor(R.color.cl_normal_gray));
            holder.tvFoodCount.setTextColor(getContext().getResources().getColor(R.color.cl_normal_gray));
            holder.tvTableNum.setTextColor(getContext().getResources().getColor(R.color.cl_normal_gray));

        } else {
        	holder = (OrderHistoryListItemViewHolder)convertView.getTag();
        }
        // A JSONException stops the fills partway and also skips the position update, so the
        // holder keeps its previous position; the error is only printed.
        try {
            holder.tvOrderNum.setText(objItem.getString("orderNumber"));
            holder.tvOrderDate.setText(objItem.getString("createdDate"));
            holder.tvFoodCount.setText(String.format("%d", objItem.getInt("totalNum")));
            holder.tvTableNum.setText(objItem.getString("tableNumber"));

            holder.position = position;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
    
}

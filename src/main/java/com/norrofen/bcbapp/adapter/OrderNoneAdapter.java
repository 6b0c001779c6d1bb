/*
 * Order rows with one cancel button, whose tap calls the delegate's orderItemCancel with the row's
 * position and order. The listener is wired once, when the row is inflated, and finds its row
 * through the button's tag. Each bind refreshes the holder's order and position and sets it as
 * that tag, so a recycled row reports the order it shows now. Text fields come from the same JSON
 * keys as the base adapter and keep their layout colors.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrofen.bcbapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNoneAdapter extends OrderListAdapter {
	
    public class OrderNoneListItemViewHolder extends OrderListItemViewHolder {
        public Button btnCancel;
    }
    public OrderNoneAdapter(Context context, int textViewResourceId,
    			List<JSONObject> objects) {
            super(context, textViewResourceId, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject objItem = getItem(position);
        OrderNoneListItemViewHolder holder = null;
        if(convertView == null){
            holder = new OrderNoneListItemViewHolder();
            convertView = _layoutInflater.inflate(_nResId, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_orderlist_num_value);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_orderlist_date_value);
            holder.tvFoodCount = (TextView) convertView.findViewById(R.id.tv_orderlist_count_value);
            holder.tvTableNum = (TextView) convertView.findViewById(R.id.tv_orderlist_table_value);
            holder.btnCancel = (Button)convertView.findViewById(R.id.btn_orderlist_cancel);
            convertView.setTag(holder);
            // The listener outlives the bind that created it, so it takes the holder from the
            // button's tag rather than from the enclosing call.
            holder.btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderNoneListItemViewHolder holder = (OrderNoneListItemViewHolder)v.getTag();
					if(_delegate != null) {
						_delegate.orderItemCancel(holder.position, holder.objItem);
					}
				}
			});
        } else {
        	holder = (OrderNoneListItemViewHolder)convertView.getTag();
        }
        // Set before the JSON fills, so a JSONException below cannot leave the cancel button
        // pointing at an earlier order.
        holder.objItem = objItem;
        holder.position = position;
        holder.btnCancel.setTag(holder);
        try {
            holder.tvOrderNum.setText(objItem.getString("orderNumber"));
            holder.tvOrderDate.setText(objItem.getString("createdDate"));
            holder.tvFoodCount.setText(String.format("%d", objItem.getInt("totalNum")));
            holder.tvTableNum.setText(objItem.getString("tableNumber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }
}

/*
 * Binds order rows that carry two action buttons, and passes each tap to the base adapter's
 * delegate with the row's position and order object. getView inflates the row layout only when no
 * view is handed in, caches its text views and buttons in a holder, and wires both click listeners
 * at that time. Each bind then rewrites the holder's order and position and tags both buttons with
 * the holder, so a listener reads whatever row the view shows now. Date, count and table text are
 * tinted the normal yellow color.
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

public class OrderFinishAdapter extends OrderListAdapter {
    /**
     * Adds the two action buttons to the base row holder; the inherited position and objItem are
     * what the listeners report to the delegate.
     */
    public class OrderFinishListItemViewHolder extends OrderListItemViewHolder {
        public Button justBtn;
        public Button finishBtn;
    }
    public OrderFinishAdapter(Context context, int textViewResourceId,
    			List<JSONObject> objects) {
            super(context, textViewResourceId, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject objItem = getItem(position);
        OrderFinishListItemViewHolder holder = null;
        if(convertView == null){
            holder = new OrderFinishListItemViewHolder();
            convertView = _layoutInflater.inflate(_nResId, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_orderlist_num_value);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_orderlist_date_value);
            holder.tvFoodCount = (TextView) convertView.findViewById(R.id.tv_orderlist_count_value);
            holder.tvTableNum = (TextView) convertView.findViewById(R.id.tv_orderlist_table_value);
            holder.justBtn = (Button)convertView.findViewById(R.id.btn_orderlist_just);
            holder.finishBtn = (Button)convertView.findViewById(R.id.btn_orderlist_finish);
            convertView.setTag(holder);
            
            // The tint is applied only when a row is first inflated; every row of this adapter
            // gets the same color, so recycled rows already carry it.
            holder.tvOrderDate.setTextColor(getContext().getResources().getColor(R.color.cl_normal_yellow));
            holder.tvFoodCount.setTextColor(getContext().getResources().getColor(R.color.cl_normal_yellow));
            holder.tvTableNum.setTextColor(getContext().getResources().getColor(R.color.cl_normal_yellow));
            
            holder.justBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The holder comes from the button's tag, which each bind resets, not from the
					// getView call that created the listener.
					OrderFinishListItemViewHolder holder = (OrderFinishListItemViewHolder)v.getTag();
					if(_delegate != null) {
						_delegate.orderItemJustFood(holder.position, holder.objItem);
					}
				}
			});
            holder.finishBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderFinishListItemViewHolder holder = (OrderFinishListItemViewHolder)v.getTag();
					if(_delegate != null) {
						_delegate.orderItemFinish(holder.position, holder.objItem);
					}
				}
			});
        } else {
        	holder = (OrderFinishListItemViewHolder)convertView.getTag();
        }
        // These assignments run on every bind, including reuse. A recycled row's buttons must
        // not point at the order it showed before.
        holder.objItem = objItem;
        holder.position = position;
        holder.justBtn.setTag(holder);
        holder.finishBtn.setTag(holder);
        // A missing key or a non-int count throws here; the exception is only printed, so fields
        // set before it show the new order and the rest keep the recycled row's text.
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

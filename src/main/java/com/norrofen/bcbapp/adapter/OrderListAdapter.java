/*
 * Base array adapter for order lists. It keeps the row layout id, an inflater and a delegate, and
 * its getView binds the order number, creation date, item count and table number from each
 * JSONObject. The constructor casts the context to OrderItemDelegate, so a context that does not
 * implement it makes construction throw ClassCastException. Subclasses reuse these public fields
 * and the holder type to add buttons or colors, and call the delegate methods from their button
 * listeners.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrofen.bcbapp.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Cached row views, stored as the row view's tag; position and objItem are what subclass
     * button listeners pass to the delegate.
     */
    public class OrderListItemViewHolder {
        public int position;
        public JSONObject objItem;
        public TextView tvOrderNum;
        public TextView tvOrderDate;
        public TextView tvTableNum;
        public TextView tvFoodCount;
    }
    public interface OrderItemDelegate {
    	void orderItemCancel(int nIndex, JSONObject objItem);
    	void orderItemJustFood(int nIndex, JSONObject objItem);
    	void orderItemFinish(int nIndex, JSONObject objItem);
    }
    /**
     * The same id is inflated for every row and is also given to ArrayAdapter as its resource.
     */
    public int _nResId;
    public LayoutInflater _layoutInflater;
    public OrderItemDelegate _delegate = null;

    public OrderListAdapter(Context context, int textViewResourceId,
                List<JSONObject> objects) {
            super(context, textViewResourceId, objects);
            _delegate = (OrderItemDelegate)context;
            _nResId = textViewResourceId;
            _layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject objItem = getItem(position);
        OrderListItemViewHolder holder = null;
        if(convertView == null){
            holder = new OrderListItemViewHolder();
            convertView = _layoutInflater.inflate(_nResId, null);
            holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_orderlist_num_value);
            holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tv_orderlist_date_value);
            holder.tvFoodCount = (TextView) convertView.findViewById(R.id.tv_orderlist_count_value);
            holder.tvTableNum = (TextView) convertView.findViewById(R.id.tv_orderlist_table_value);
            convertView.setTag(holder);
        } else {
            holder = (OrderListItemViewHolder)convertView.getTag();
        }
        // On a missing key the exception is only printed; later fields keep the recycled row's
        // text and position is not updated.
        try {
            holder.tvOrderNum.setText(objItem.getString("orderNumber"));
            holder.tvOrderDate.setText(objItem.getString("createdDate"));
            // totalNum must be an int and is formatted with %d; the other three keys are shown as
            // strings.
            holder.tvFoodCount.setText(String.format("%d", objItem.getInt("totalNum")));
            holder.tvTableNum.setText(objItem.getString("tableNumber"));

            holder.position = position;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

}

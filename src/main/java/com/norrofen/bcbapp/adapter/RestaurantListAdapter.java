/*
 * Adapts a list of JSON objects to rows that show a cover image, name, average cost, free tables
 * and distance. getView inflates the row layout once per recycled view and caches its child views
 * in a holder stored as the view's tag. Every field is rebound from the current object on each
 * call.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.view.TImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantListAdapter extends ArrayAdapter<JSONObject>{

	private LayoutInflater _layoutInflater = null;
	
	/**
	 * Holds the cached child views for one row, plus the position last bound to it.
	 */
	public class RestaurantListItemViewHolder{
		public TImageView coverImageView;
		public TextView restaurantName;
		public TextView averageCost;
		public TextView availableTables;
		public TextView distance;
		
		public int position;
	}
	
	/**
	 * getView needs the inflater, so both constructors set it.
	 */
	public RestaurantListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public RestaurantListAdapter(Context context, int textViewResourceId,
			List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	JSONObject objItem = this.getItem(position);
    	RestaurantListItemViewHolder holder = null;
    	
    	// New views get a fresh holder; recycled ones reuse the holder saved in their tag.
    	if (null == convertView) {
    		holder = new RestaurantListItemViewHolder();
    		convertView = _layoutInflater.inflate(R.layout.restaurant_list_item_layout, null);
    		holder.coverImageView = (TImageView)convertView.findViewById(R.id.restaurant_cover_imageview);
    		holder.restaurantName = (TextView)convertView.findViewById(R.id.restaurnant_name);
    		holder.averageCost = (TextView)convertView.findViewById(R.id.average_cost);
    		holder.availableTables = (TextView)convertView.findViewById(R.id.available_tables);
    		holder.distance = (TextView)convertView.findViewById(R.id.distance);
    		
    		convertView.setTag(holder);
    	} else {
    		holder = (RestaurantListItemViewHolder)convertView.getTag();
    	}
    	
    	// Recorded first, so a click on a recycled row always opens this row's restaurant.
    	holder.position = position;
    	// getString and getInt throw for a missing or wrongly typed key. The exception is printed,
    	// and the remaining fields keep what the recycled row showed before. For example, with no
    	// "tableNumber", the tables and distance text stay from the row's earlier object.
    	try {
			// The image path goes to the cover view first, so the image updates even when a later
			// field is missing.
			holder.coverImageView.urlPath(objItem.getString("image"));
			
			holder.restaurantName.setText(objItem.getString("name"));
			holder.averageCost.setText("人均消费" + objItem.getInt("averageCost") + "元");
			holder.availableTables.setText("还有" + objItem.getInt("tableNumber") + "桌");
			holder.distance.setText("距离" + objItem.getInt("distance") + "m");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return convertView;
    }
}

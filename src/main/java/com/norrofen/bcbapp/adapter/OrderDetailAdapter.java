/*
 * Flattens FoodCategory objects into read-only order detail rows, where the first row of each
 * category is a header with its name and every other row shows one dish's image, name, price and
 * count from its FoodItem JSON. Row counts, item lookups and view types all walk the categories,
 * adding each getItemCount until the position falls in one. getView calls getCateItem, which
 * leaves the in-category index in _nCurIndex, and then reads that field to fetch the FoodItem.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.FoodCategory;
import com.norrofen.bcbapp.datasource.FoodItem;
import com.norrofen.bcbapp.view.TImageView;

import java.util.Iterator;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter {

	private LayoutInflater _layoutInflater;    
	
	private List<FoodCategory>  _listData;
	
	/**
	 * Written by getCateItem and read right after it in getView; it carries no meaning between
	 * those calls.
	 */
	private int _nCurIndex = 0;
	
	private static final int TYPE_CATEGORY_ITEM = 0;  
    private static final int TYPE_ITEM = 1;  
    
    
	public OrderDetailAdapter(Context context,List<FoodCategory> objects) {  
        
		_listData = objects;  
        
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
	
	@Override
	public int getCount() {
		
		// Sums each category's row count; a null list gives 0 rows, so the list shows empty.
		int count = 0;
		if(_listData ==null)
			return count;
		
		Iterator<FoodCategory> it = _listData.iterator();
		while(it.hasNext()){
			FoodCategory cate = it.next();
			count += cate.getItemCount();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// A null list or a negative or too-large position returns null instead of throwing.
		if(_listData== null || position <0 || position>getCount())
			return o;
		
		int categroyFirstIndex = 0;
		Iterator<FoodCategory> it = _listData.iterator();
		while(it.hasNext()){
			FoodCategory cate = it.next();
			int size = cate.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			
			if(categoryIndex < size){
				o = cate.getItem(categoryIndex);
				break;
			}
			
			categroyFirstIndex +=size;
			
		}
		return o;
	}

	public FoodCategory getCateItem(int position){
		if(_listData== null || position <0 || position>getCount())
			return null;
		
		int categroyFirstIndex = 0;
		FoodCategory cateValue = null;
		Iterator<FoodCategory> it = _listData.iterator();
		while(it.hasNext()){
			FoodCategory cate = it.next();
			int size = cate.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			if(categoryIndex <size){
				_nCurIndex = categoryIndex;
				cateValue = cate;
				break;
			}
			categroyFirstIndex+= size;
		}
			
		return cateValue;
	}
	
	public int getItemViewType(int position)  
	{  
		
		if(_listData== null || position <0 || position>getCount())
			return TYPE_ITEM;
		
		int categroyFirstIndex = 0;
		int nRet = TYPE_ITEM;
		
		Iterator<FoodCategory> it = _listData.iterator();
		while(it.hasNext()){
			FoodCategory cate = it.next();
			int size = cate.getItemCount();
			int categoryIndex = position - categroyFirstIndex;
			
			// Only an offset of exactly 0 marks a header: with sizes 2 and 4, position 2 leaves
			// the first category at offset 2 and hits offset 0 in the second.
			if(categoryIndex ==0){
				nRet = TYPE_CATEGORY_ITEM;
				break;
			}
			
			categroyFirstIndex += size;
		}
	    return nRet;  
	}  

	@Override  
    public int getViewTypeCount() {  
        return 2;  
    }      
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override  
    public boolean areAllItemsEnabled() 
    {  
        return false;  
    }  
      
    @Override  
    public boolean isEnabled(int position) 
    {  
        // Headers are not selectable, which is why areAllItemsEnabled returns false.
        return getItemViewType(position)!=TYPE_CATEGORY_ITEM;  
    } 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		int type = getItemViewType(position);
		switch(type) {
			
			case TYPE_CATEGORY_ITEM:
				
				if(convertView == null) {
					convertView = _layoutInflater.inflate(R.layout.order_food_item_header,null);
			
				}
				
				TextView textView = (TextView) convertView.findViewById(R.id.tv_orderItem_cate);
				FoodCategory itemValue = getCateItem(position);
				if(itemValue != null)
					textView.setText(itemValue.getmCategoryName());
				break;
				
			case TYPE_ITEM:
			{
				OrderDetailItemViewHolder holder = null;
				if(convertView == null) {
					holder = new OrderDetailItemViewHolder();
					convertView = _layoutInflater.inflate(R.layout.order_detail_item, null);
					holder.imgView = (TImageView) convertView.findViewById(R.id.tiv_fitem_img);
					holder.tvFoodName = (TextView)convertView.findViewById(R.id.tv_fl_name);
					holder.tvFoodCost = (TextView)convertView.findViewById(R.id.tv_fl_value_cost);
					holder.tvFoodCount = (TextView)convertView.findViewById(R.id.tv_fl_value_count);
					convertView.setTag(holder);
				} else {
					holder = (OrderDetailItemViewHolder)convertView.getTag();
				}
				
				itemValue = getCateItem(position);
				
				if(itemValue!= null){
					
					// Uses the _nCurIndex set by the getCateItem call above; with sizes 2 and 4,
					// position 5 gives the second category and index 3.
					FoodItem objData = (FoodItem)itemValue.getItem(_nCurIndex);
					// optString, optDouble and optInt do not throw on a missing key; they give an
					// empty string, NaN and 0.
					holder.imgView.urlPath(objData.objData.optString("image"));
					holder.tvFoodName.setText(objData.objData.optString("cookName"));
					// The price keeps Java's double formatting, so 12 shows as 12.0￥ and 12.5 as
					// 12.5￥.
					holder.tvFoodCost.setText(objData.objData.optDouble("money")+"￥");
					// The count is followed by 份, giving for example 2份.
					holder.tvFoodCount.setText(objData.objData.optInt("number")+"份");
				}
				
			}
			break;
			default:
					break;
			
		}
		return convertView;
	}
	
	public class OrderDetailItemViewHolder 
	{
		public int position;
		public TImageView imgView;
		public TextView tvFoodName;
		public TextView tvFoodCost;
		public TextView tvFoodCount;
	}
	
}

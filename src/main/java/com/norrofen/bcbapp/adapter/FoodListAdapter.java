/*
 * Presents a list of FoodCategory objects as one flat list: each category takes getItemCount rows,
 * its first row a header with the category name and the rest FoodListItemView rows bound to each
 * FoodItem's JSON data. Position lookups walk the categories, adding their sizes until the
 * position falls inside one. getCateItem records the index inside the found category in
 * _nCurIndex, and getView reads that field right after the call, so the two steps must stay
 * together.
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
import com.norrofen.bcbapp.ui.FoodListItemView;

import java.util.Iterator;
import java.util.List;

public class FoodListAdapter extends BaseAdapter {

	private LayoutInflater _layoutInflater;    
	private List<FoodCategory>  _listData;

	/**
	 * Index within the category found by the last getCateItem call; it is state shared between
	 * that method and getView.
	 */
	private int _nCurIndex = 0;
	private static final int TYPE_CATEGORY_ITEM = 0;  
    private static final int TYPE_ITEM = 1;  
   
    /**
     * Handed to every item view this adapter inflates, so all food rows report to the same
     * delegate.
     */
    private FoodListItemView.FoodListItemViewDelegate _delegate;
    
	public FoodListAdapter(Context context,FoodListItemView.FoodListItemViewDelegate del,List<FoodCategory> objects) {  
        
		_delegate = del;
		_listData = objects;  
        
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
	
	@Override
	public int getCount() {
		
		// A null list gives zero rows; otherwise the total is the sum of each category's row
		// count, so categories counting 3 and 2 give 5.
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
		if(_listData== null || position <0 || position>getCount())
			return o;
		
		int categroyFirstIndex = 0;
		Iterator<FoodCategory> it = _listData.iterator();
		while(it.hasNext()){
			FoodCategory cate = it.next();
			int size = cate.getItemCount();
			// Offset of the position from the start of this category; once it is below the
			// category size, the row lies in this category.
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
			
			// A row is a header exactly when it is the first row of some category: with sizes 3
			// and 2, position 3 gives offset 3 in the first category and 0 in the second, so it is
			// a header, while position 4 gives offsets 4 and 1 and stays an item.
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
        // Header rows are disabled, so taps only reach food items.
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
				FoodListItemHolder holder = null;
				if(convertView == null) {
					holder = new FoodListItemHolder();
					convertView = _layoutInflater.inflate(R.layout.food_list_item, null);
					holder.vView = (FoodListItemView) convertView.findViewById(R.id.fliv_item_view);
					// The delegate is set once when the row is inflated, and recycled rows keep
					// it.
					holder.vView.delegate = _delegate;
					convertView.setTag(holder);
				} else {
					holder = (FoodListItemHolder)convertView.getTag();
				}
				
				// getCateItem sets _nCurIndex, which the next line uses to pick the FoodItem; for
				// position 4 in the 3-and-2 example that is index 1 of the second category.
				itemValue = getCateItem(position);
				if(itemValue!= null){
					FoodItem objData = (FoodItem)itemValue.getItem(_nCurIndex);
					holder.vView.setData(objData.objData);
				}
			}
			break;
			default:
					break;
			
		}
		
		return convertView;
	}
	
	public class FoodListItemHolder 
	{
		public int position;
		public FoodListItemView vView;
	}
	
}

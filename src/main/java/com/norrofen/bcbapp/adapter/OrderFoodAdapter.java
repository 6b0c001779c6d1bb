/*
 * Flattens a list of food categories into one scrolling list in which each category contributes
 * getOffsetCount() rows, the first of them drawn as a header. getCount sums those counts, and
 * getItem, getCateItem and getItemViewType each walk the categories, subtracting running offsets
 * to turn a flat position into a category and an offset inside it. Header rows show the category's
 * item as text when it is a String and cannot be selected. Other rows give the category, offset
 * and flat position to a FoodGroupView wired to the selection listener.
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
import com.norrofen.bcbapp.ui.FoodCoverView;
import com.norrofen.bcbapp.ui.FoodGroupView;

import java.util.List;

public class OrderFoodAdapter extends BaseAdapter {
	private static final int TYPE_CATEGORY_ITEM = 0;
	private static final int TYPE_ITEM = 1;
	private LayoutInflater _layoutInflater;
	private FoodCoverView.OnSelectChangeListener _delegate = null;
	private List<FoodCategory> _listData;
	/**
	 * Meaningful only right after getCateItem runs; getView reads it straight after that call and
	 * passes it to FoodGroupView.setData.
	 */
	private int _nCurIndex = 0;

	public OrderFoodAdapter(Context context, FoodCoverView.OnSelectChangeListener delegate, List<FoodCategory> objects) {
		_delegate = delegate;
		_listData = objects;
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list counts as empty, giving 0 rows.
	 */
	public int getCount() {
		if(_listData == null)
			return 0;
		int nCount = 0;
		for(FoodCategory tmpItem : _listData){
			nCount += tmpItem.getOffsetCount();
		}
		return nCount;
	}

	public Object getItem(int position) {
		// A position equal to getCount() passes this guard, matches no category in the loop and
		// returns null.
		if(_listData == null || position < 0 || position > getCount()){
			return null;
		}
		int categroyFirstIndex = 0;
		for(FoodCategory tmpItem : _listData){
			int size = tmpItem.getOffsetCount();
			// With counts 3 and 4, position 5 gives curIndex 5 in the first category, then 5 - 3 =
			// 2 in the second, so that category's item 2 is returned.
			int curIndex = position-categroyFirstIndex;
			if(curIndex < size)
				return tmpItem.getItem(curIndex);
			categroyFirstIndex += size;
		}
		return null;
	}
	// Also stores the offset of the position within the found category in _nCurIndex.
	public FoodCategory getCateItem(int position) {
		if(_listData == null || position < 0 || position > getCount()){
			return null;
		}
		int categroyFirstIndex = 0;
		for(FoodCategory tmpItem : _listData){
			int size = tmpItem.getOffsetCount();
			int curIndex = position-categroyFirstIndex;
			if(curIndex < size) {
				_nCurIndex = curIndex;
				return tmpItem;
			}
			categroyFirstIndex += size;
		}
		return null;
	}

	/**
	 * A position is a header only when it equals some category's first row. With counts 3 and 4,
	 * positions 0 and 3 are headers. Out-of-range positions return TYPE_ITEM.
	 */
	public int getItemViewType(int position){
		if(_listData == null || position < 0 || position > getCount()){
			return TYPE_ITEM;
		}
		int categroyFirstIndex = 0;
		for(FoodCategory tmpItem : _listData){
			int size = tmpItem.getOffsetCount();
			int curIndex = position-categroyFirstIndex;
			if(curIndex == 0){
				return TYPE_CATEGORY_ITEM;
			}
			categroyFirstIndex += size;
		}
		return TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Headers and group rows use different layouts; the list only hands back a convertView
		// built for the same type, which keeps the holder cast in the item branch valid.
		return 2;
	}

	public long getItemId(int position) {
		return position;
	}



    /**
     * Header rows are disabled by isEnabled, so not every row can be selected.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == TYPE_CATEGORY_ITEM) {
            return false;
        }
        return true;
    }	
	public View getView(int position, View convertView, ViewGroup parent) {
		int nItemType = getItemViewType(position);
		switch(nItemType) {
		case TYPE_CATEGORY_ITEM:
			if (convertView == null) {
				// Header views keep no holder; the text view is looked up again on every bind.
				convertView = _layoutInflater.inflate(R.layout.order_food_item_header, null);
			}
			TextView tvCate = (TextView)convertView.findViewById(R.id.tv_orderItem_cate);
			Object itemValueType = getItem(position);
			if(itemValueType instanceof String){
				String strValue = (String)itemValueType;
				tvCate.setText(strValue);
			}
			break;
		case TYPE_ITEM:
			OrderFoodItemHolder itemHolder = null;
			if (convertView == null) {
				itemHolder = new OrderFoodItemHolder();
				convertView = _layoutInflater.inflate(R.layout.order_food_item_layout, null);
				itemHolder.groupView = (FoodGroupView)convertView.findViewById(R.id.fgv_content);
				// The selection listener is attached once, at inflation, and every group view gets
				// the same delegate.
				itemHolder.groupView.delegate = _delegate;
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (OrderFoodItemHolder)convertView.getTag();
			}
			FoodCategory itemValue = getCateItem(position);
			// When no category is found the recycled group view keeps the data it showed before.
			if(itemValue != null){
				itemHolder.groupView.setData(itemValue, _nCurIndex, position);
			}
			break;
		}
		return convertView;
	}
	public class OrderFoodItemHolder {
		public int position;
		public FoodGroupView groupView;
	}
}

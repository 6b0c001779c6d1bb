/*
 * Detail model for a restaurant screen. parseContent keeps the JSON, collects its images array
 * into flashItems and then builds a fixed row list. Each row carries the layout resource it is
 * drawn with; nothing here sets itemValue.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestSDetailDataSource extends DataSource{
	/**
	 * One row: a label, a TYPE_ITEM_* kind and a layout id passed in as resId.
	 */
	public class RestDetailItem
	{
		public static final int TYPE_ITEM_HEADER = 0;
		public static final int TYPE_ITEM_CONTENT = 1;

		private String mCategoryName = null;
		private int mType;
		public String itemValue = "";
		public int resId = 0;

		public RestDetailItem(String mCategroyName, int nType, int nResId) {
			super();
			this.mCategoryName = mCategroyName;
			this.mType = nType;
			this.resId = nResId;
		}

		public String getName() {
			return mCategoryName;
		}

		public int getType()
		{
			return mType;
		}
	}
	
	public List<String> flashItems = new ArrayList<String>();
	public List<RestDetailItem> listCategoryData = new ArrayList<RestDetailItem>();
	
	public RestSDetailDataSource(DataSourceDelegate delegate) {
		super(delegate);
		isContentArray = false;
	}

	@Override
	public void parseContent(JSONObject jContent) throws JSONException{
		dataContent = jContent;
		flashItems.clear();
		// getJSONArray throws JSONException when images is missing or is not an array, leaving
		// flashItems empty and the rows unbuilt.
		JSONArray list = jContent.getJSONArray("images");
		for(int i = 0; i < list.length(); i++)
		{
			flashItems.add(list.optString(i));
		}	
		
		updateData();
	}
	
	public void updateData()
	{
		// Built once, so repeated responses keep the same five rows: a header using rd_item_header
		// and four content rows using rd_s_item.
		if(listCategoryData.size() == 0)
		{
			RestDetailItem category = new RestDetailItem("", RestDetailItem.TYPE_ITEM_HEADER, R.layout.rd_item_header);
			listCategoryData.add(category);
			category = new RestDetailItem("台面状态", RestDetailItem.TYPE_ITEM_CONTENT, R.layout.rd_s_item);
			listCategoryData.add(category);
			category = new RestDetailItem("待下单", RestDetailItem.TYPE_ITEM_CONTENT, R.layout.rd_s_item);
			listCategoryData.add(category);
			category = new RestDetailItem("已下单", RestDetailItem.TYPE_ITEM_CONTENT, R.layout.rd_s_item);
			listCategoryData.add(category);
			category = new RestDetailItem("历史订单", RestDetailItem.TYPE_ITEM_CONTENT, R.layout.rd_s_item);
			listCategoryData.add(category);
		}	
	}
	
}

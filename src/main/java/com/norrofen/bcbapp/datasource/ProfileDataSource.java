/*
 * Builds the row model for a profile screen as a flat list with fixed positions, so the k*
 * constants can index rows directly. parseContent passes server JSON to the shared user center and
 * then refreshes the rows. updateUserInfo() does the same refresh from the cached info instead.
 * The rows are built once, in a shape set by the server mode at that time, while the trailing exit
 * row follows the login state on every refresh. updateItem then copies fields into itemValue, or
 * blanks them when there is no data.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.system.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDataSource extends DataSource {
	/**
	 * Inserting a row shifts every later index and breaks the k* constants.
	 */
	public List<ProfileCategory> listCategoryData = new ArrayList<ProfileCategory>();
	/**
	 * One row: a label, a TYPE_ITEM_* kind, a displayed value (empty until filled) and a drawable
	 * id, which is 0 when there is none.
	 */
	public class ProfileCategory
	{
		public static final int TYPE_ITEM_HEADER = 0;
		public static final int TYPE_ITEM_TITLE = 1;
		public static final int TYPE_ITEM = 2;
		public static final int TYPE_ITEM_MULT = 3;
		public static final int TYPE_ITEM_EXIT = 4;
		public static final int TYPE_ITEM_TEXT = 5;
		public static final int TYPE_ITEM_TEXT_EX = 6;

		private String mCategoryName = null;
		private int mType;
		public String itemValue = "";
		public int resId = 0;

		public ProfileCategory(String mCategroyName, int nType) {
			super();
			this.mCategoryName = mCategroyName;
			this.mType = nType;
		}

		public String getName() {
			return mCategoryName;
		}

		public int getType()
		{
			return mType;
		}
	}
	
	/**
	 * kUserFav and kTicker exist only in the non-server layout; kUserLogout is the exit row's
	 * index in that layout, after rows 0-10 and the blank title at 11.
	 */
	public static final int kUserHeader = 0;
	public static final int kNoneOrder = 5;
	public static final int kFinishOrder = 6;
	public static final int kHistoryOrder = 7;
	public static final int kUserAccount = 2;
	public static final int kUserPhone = 3;
	public static final int kUserFav = 9;
	public static final int kTicker = 10;
	public static final int kUserLogout = 12;
	
	public ProfileDataSource(DataSourceDelegate delegate) {
		super(delegate);
		isContentArray = false;
	}

	@Override
	public void parseContent(JSONObject jContent) throws JSONException {
		dataContent = jContent;
		if(dataContent != null)
		{
			AppUtil.getInstance().userCenter.updateUserInfo(dataContent);
			updateUserInfo(dataContent);
		}
	}

	/**
	 * When logged out the cached info is null, so every value is blanked.
	 */
	public void updateUserInfo()
	{
		updateUserInfo(AppUtil.getInstance().userCenter.getUserInfo());	
	}
	
	public void updateUserInfo(JSONObject objData)
	{
		// The rows are built only while the list is empty, so the layout stays fixed even if the
		// server mode changes later.
		if(listCategoryData.size() == 0)
		{
			ProfileCategory category = new ProfileCategory("", ProfileCategory.TYPE_ITEM_HEADER); // 0
			listCategoryData.add(category);
			category = new ProfileCategory("基本资料", ProfileCategory.TYPE_ITEM_TITLE); // 1
			listCategoryData.add(category);
			category = new ProfileCategory("账号：", ProfileCategory.TYPE_ITEM_TEXT_EX); // 2
			listCategoryData.add(category);
			category = new ProfileCategory("电话：", ProfileCategory.TYPE_ITEM_TEXT); //3
			listCategoryData.add(category);
			category = new ProfileCategory("我的订单", ProfileCategory.TYPE_ITEM_TITLE); //4
			listCategoryData.add(category);
			category = new ProfileCategory("待下单", ProfileCategory.TYPE_ITEM); //5
			category.resId = R.drawable.uc_xiandan;
			listCategoryData.add(category);
			category = new ProfileCategory("已下单", ProfileCategory.TYPE_ITEM);	//6
			category.resId = R.drawable.uc_yixiandan;
			listCategoryData.add(category);
			category = new ProfileCategory("历史订单", ProfileCategory.TYPE_ITEM);//7
			category.resId = R.drawable.uc_xiandanlishi;
			listCategoryData.add(category);
			// Server mode omits rows 8-10, so the blank title lands at 8 and the exit row at 9.
			if(!AppUtil.getInstance().userCenter.isServerMode())
			{
				category = new ProfileCategory("其它", ProfileCategory.TYPE_ITEM_TITLE);//8
				listCategoryData.add(category);
				category = new ProfileCategory("我的收藏", ProfileCategory.TYPE_ITEM);//9
				category.resId = R.drawable.uc_shouc;
				listCategoryData.add(category);
				category = new ProfileCategory("发票抬头", ProfileCategory.TYPE_ITEM_MULT); //10
				category.resId = R.drawable.uc_fptt;
				listCategoryData.add(category);
			}
			category = new ProfileCategory("", ProfileCategory.TYPE_ITEM_TITLE);
			listCategoryData.add(category);
			if(AppUtil.getInstance().userCenter.isLogin())
			{
				category = new ProfileCategory("", ProfileCategory.TYPE_ITEM_EXIT);
				listCategoryData.add(category);
			}
		}	
		
		// Keep the trailing logout row in sync with the login state
		ProfileCategory category = listCategoryData.get(listCategoryData.size() -1);
		// The exit row is only ever appended at the end, so checking the last row is enough; after
		// logout the full layout drops from 13 rows to 12.
		if(category.getType() == ProfileCategory.TYPE_ITEM_EXIT)
		{
			if(!AppUtil.getInstance().userCenter.isLogin())
			{
				listCategoryData.remove(category);
			}
		}
		else
		{
			if(AppUtil.getInstance().userCenter.isLogin())
			{
				category = new ProfileCategory("", ProfileCategory.TYPE_ITEM_EXIT);
				listCategoryData.add(category);
			}
		}
		
		updateItem(objData);
	}
	
	/**
	 * optString gives an empty string for a missing key, so absent fields show blank instead of
	 * failing.
	 */
	private void updateItem(JSONObject objData)
	{
		if(objData != null)
		{
			ProfileCategory category = listCategoryData.get(kNoneOrder);
			category.itemValue = objData.optString("noOrderNum");
			category = listCategoryData.get(kFinishOrder );
			category.itemValue = objData.optString("orderedNum");
			category = listCategoryData.get(kHistoryOrder);
			category.itemValue = objData.optString("orderHistory");
			category = listCategoryData.get(kUserAccount);
			category.itemValue = objData.optString("userId");
			category = listCategoryData.get(kUserPhone);
			category.itemValue = objData.optString("phone");
			// A size of at least 12 means rows 9 and 10 are the favourite and invoice rows; in
			// server mode those indices hold other rows or none.
			if(!AppUtil.getInstance().userCenter.isServerMode() && listCategoryData.size() >= kUserLogout)
			{
				category = listCategoryData.get(kUserFav);
				category.itemValue = objData.optString("myFavorite");
				category = listCategoryData.get(kTicker);
				category.itemValue = objData.optString("invoiceTitle");
			}
		}
		else
		{
			// Null data, as after logout, clears the same rows so stale values are not shown.
			listCategoryData.get(kNoneOrder).itemValue = "";
			listCategoryData.get(kFinishOrder).itemValue = "";
			listCategoryData.get(kHistoryOrder).itemValue = "";
			
			listCategoryData.get(kUserAccount).itemValue = "";
			listCategoryData.get(kUserPhone).itemValue = "";
			if(!AppUtil.getInstance().userCenter.isServerMode() && listCategoryData.size() >= kUserLogout)
			{
				listCategoryData.get(kUserFav).itemValue = "";
				listCategoryData.get(kTicker).itemValue = "";
			}
		}
	}
}

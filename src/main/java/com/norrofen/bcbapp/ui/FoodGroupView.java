/*
 * Row of two FoodCoverView tiles placed side by side in a content layout. The tiles are created
 * once, in the constructor, with a width derived from the screen width. setData then binds two
 * consecutive items of a FoodCategory to them and hides a tile that has no item. It also hands
 * each tile the delegate listener, so delegate must be set before setData.
 */
package com.norrofen.bcbapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.FoodCategory;
import com.norrofen.bcbapp.datasource.FoodItem;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;

import java.util.ArrayList;

import org.json.JSONException;

public class FoodGroupView extends RelativeLayout {

	private FoodCategory _foodData;
	private ArrayList<FoodCoverView> _listCover = new ArrayList<FoodCoverView>();
	private RelativeLayout _contentLayout;
	private int _coverWidth = FoodCoverView.DefaultWidth;
	private final static int ITEM_MARGE = 10;
	private int _nIndex = 0;
	private int _nPos = 0;
	public FoodCoverView.OnSelectChangeListener delegate = null;

	
	public FoodGroupView(Context context) {
		super(context);
		initView();
	}
	
	public FoodGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public FoodGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.food_group_layout, this, true);
		_contentLayout = (RelativeLayout)findViewById(R.id.rl_foodgroup_content); 

		parseDisplayMetrics();
		initCover();
		
	}
	
	/**
	 * Adds half of the screen width in dp beyond 250 to the base width. On a 360 dp screen, (360 -
	 * 250) / 2 = 55, giving 165 dp per tile; integer division drops an odd half.
	 */
	private void parseDisplayMetrics()
	{
		DisplayMetrics metr = MobileUtil.getDeviceDisplayMetrics();
		int itemWidth = 250;
		int wDP = MobileUtil.pxToDp(metr.widthPixels);
		int cWidth = (wDP - itemWidth) / 2;
		_coverWidth += cWidth;
	}
	
	public void setData(FoodCategory food, int nIndex,int nPos) 
	{
		_foodData = food;
		// nIndex is a 1-based row number: row 3 starts at item (3 - 1) * 2 = 4 and shows items 4
		// and 5. With only 5 items, the second tile is hidden.
		_nIndex = (nIndex - 1) * 2; //nIndex按2分组
		_nPos = nPos;
		try
		{
			for (int i = 0; i < _listCover.size(); i++) {
				FoodCoverView coverView = _listCover.get(i);
				coverView.setSelectChangeListener(delegate);
				coverView.setVisibility(View.VISIBLE);
				if (_foodData.mCategoryItem.size() - (_nIndex + i)  > 0)
				{
					FoodItem foodItem = _foodData.mCategoryItem.get(_nIndex + i);
					coverView.setData(foodItem);
				}
				else
				{
					coverView.setVisibility(View.GONE);
				}
			}
		}
		catch(JSONException e)
		{
			SLog.e(e.getMessage(),e);
		}
	}

	private void initCover() 
	{
		if (_listCover.size() == 0) {
			for (int i = 0; i < 2; i++) {
				LayoutParams pLayout = new LayoutParams(
						MobileUtil.dpToPx(_coverWidth), LayoutParams.WRAP_CONTENT);
				pLayout.leftMargin = MobileUtil.dpToPx(ITEM_MARGE);
				pLayout.topMargin = MobileUtil.dpToPx(ITEM_MARGE);
				// initCover runs from the constructor while _nPos is still 0, so the ids are 1000
				// and 1001; the second tile is placed right of the first through that id.
				int nCoverId = _nPos + 1000 + i;
				if (i == 1) {
					pLayout.addRule(RelativeLayout.RIGHT_OF, nCoverId - 1);
				}
				FoodCoverView coverView = new FoodCoverView(getContext());
				coverView.setId(nCoverId);
				coverView.setLayoutParams(pLayout);

				_contentLayout.addView(coverView);
				_listCover.add(coverView);
			}
		}
	}
}

/*
 * Backs the profile list. Each entry is a ProfileCategory whose getType() picks one of seven row
 * layouts: user header, section title, icon item, multi-line item, exit row, plain text pair and
 * extended text pair. getCount, getItem and getCateItem index the given list directly, so a null
 * list or an out-of-range position throws. getView inflates a layout once per recycled view,
 * caches its views in a holder of the matching class stored as the tag, and rebinds from the
 * category on every call. The header row hosts a UserInfoView that gets the edit-profile listener
 * and refreshes on each bind.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.ProfileDataSource;
import com.norrofen.bcbapp.datasource.TUserCenter;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.ui.UserInfoView;

import java.util.List;

public class ProfileAdapter extends BaseAdapter {
	private UserInfoView.OnEditProfileListener _delegate = null;
	private LayoutInflater _layoutInflater;
	private List<ProfileDataSource.ProfileCategory> _listData;

	public ProfileAdapter(Context context, List<ProfileDataSource.ProfileCategory> objects, UserInfoView.OnEditProfileListener delegate) {
		_listData = objects;
		_delegate = delegate;
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return _listData.size();
	}

	public Object getItem(int position) {
		return _listData.get(position);
	}
	public ProfileDataSource.ProfileCategory getCateItem(int position) {
		return _listData.get(position);
	}

	/**
	 * The list uses this value to pick recycled views, so every getType() result must lie from 0
	 * to 6, the range getViewTypeCount allows.
	 */
	public int getItemViewType(int position){
		ProfileDataSource.ProfileCategory cate = getCateItem(position);
		return cate.getType();
	}

	@Override
	public int getViewTypeCount() {
		// Matches the seven cases in getView; a new row type needs this count raised as well.
		return 7;
	}

	public long getItemId(int position) {
		return position;
	}



    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    // Title rows are not selectable.
    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == ProfileDataSource.ProfileCategory.TYPE_ITEM_TITLE) {
            return false;
        }
        return true;
    }	
	/**
	 * A convertView, when given, was built for the same type, which is what keeps each case's tag
	 * cast valid.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		int nItemType = getItemViewType(position);
		switch(nItemType) {
		case ProfileDataSource.ProfileCategory.TYPE_ITEM_HEADER:
			ProfileItemHeaderHolder headerHolder = null;
			if (convertView == null) {
				headerHolder = new ProfileItemHeaderHolder();
				convertView = _layoutInflater.inflate(R.layout.profile_type_header, null);
				headerHolder.uivView = (UserInfoView)convertView.findViewById(R.id.uiv_header);
				// The listener is attached only at inflation; every header this adapter creates
				// shares the same delegate.
				headerHolder.uivView.setOnEditProfileListener(_delegate);
				convertView.setTag(headerHolder);
			} else {
				headerHolder = (ProfileItemHeaderHolder)convertView.getTag();
			}
			// No category data is passed here; the header refreshes through its own updateData
			// call on every bind.
			headerHolder.uivView.updateData();
			break;
		case ProfileDataSource.ProfileCategory.TYPE_ITEM_TITLE:
			ProfileItemTitleHolder titleHolder = null;
			if (convertView == null) {
				titleHolder = new ProfileItemTitleHolder();
				convertView = _layoutInflater.inflate(R.layout.profile_type_title, null);
				titleHolder.tvName = (TextView)convertView.findViewById(R.id.tv_profile_header);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (ProfileItemTitleHolder)convertView.getTag();
			}
			ProfileDataSource.ProfileCategory itemValue = getCateItem(position);
			titleHolder.tvName.setText(itemValue.getName());
			break;

		
		case ProfileDataSource.ProfileCategory.TYPE_ITEM:
			ProfileItemHolder itemHolder = null;
			if (convertView == null) {
				itemHolder = new ProfileItemHolder();
				convertView = _layoutInflater.inflate(R.layout.profile_type_item, null);
				itemHolder.tvName = (TextView)convertView.findViewById(R.id.tv_profile_item_name);
				itemHolder.ivImg = (ImageView)convertView.findViewById(R.id.tiv_uc_item_img);
				itemHolder.tvValue = (TextView)convertView.findViewById(R.id.tv_profile_item_value);
				convertView.setTag(itemHolder);
				// Rows that can be tapped get the selectable background at inflation; header and
				// title rows get none.
				convertView.setBackgroundResource(R.drawable.list_item_select);
			} else {
				itemHolder = (ProfileItemHolder)convertView.getTag();
			}
			ProfileDataSource.ProfileCategory itemValue2 = getCateItem(position);
			// Name, value and icon are all reset on each bind, so a recycled row never shows an
			// earlier entry's text or image.
			itemHolder.tvName.setText(itemValue2.getName());
			itemHolder.tvValue.setText(itemValue2.itemValue);
			itemHolder.ivImg.setImageResource(itemValue2.resId);
			break;
		case ProfileDataSource.ProfileCategory.TYPE_ITEM_MULT:
			ProfileItemTickerHolder tickerHolder = null;
			if (convertView == null) {
				tickerHolder = new ProfileItemTickerHolder();
				convertView = _layoutInflater.inflate(R.layout.profile_type_item_mulit, null);
				tickerHolder.tvName = (TextView)convertView.findViewById(R.id.tv_profile_item_mult_name);
				tickerHolder.ivImg = (ImageView)convertView.findViewById(R.id.tiv_uc_item_img);
				tickerHolder.tvValue = (TextView)convertView.findViewById(R.id.tv_profile_item_mult_value);
				// Uses its own layout and view ids but binds the same three fields as the plain
				// item row.
				convertView.setBackgroundResource(R.drawable.list_item_select);
				convertView.setTag(tickerHolder);
			} else {
				tickerHolder = (ProfileItemTickerHolder)convertView.getTag();
			}
			ProfileDataSource.ProfileCategory tickerValue = getCateItem(position);
			tickerHolder.tvName.setText(tickerValue.getName());
			tickerHolder.ivImg.setImageResource(tickerValue.resId);
			tickerHolder.tvValue.setText(tickerValue.itemValue);
			break;
		case ProfileDataSource.ProfileCategory.TYPE_ITEM_EXIT:
			// The exit row has fixed content and no holder, so a reused view is returned
			// unchanged.
			if (convertView == null) {
				convertView = _layoutInflater.inflate(R.layout.profile_type_exit, null);
				convertView.setBackgroundResource(R.drawable.list_item_select);
			}
			break;
		case ProfileDataSource.ProfileCategory.TYPE_ITEM_TEXT:
			ProfileItemTextHolder textHolder = null;
			if (convertView == null) {
				textHolder = new ProfileItemTextHolder();
				// Text rows use the user-info item layout and carry no image.
				convertView = _layoutInflater.inflate(R.layout.uc_userinfo_item, null);
				textHolder.tvName = (TextView)convertView.findViewById(R.id.tv_ucitem_name);
				textHolder.tvValue = (TextView)convertView.findViewById(R.id.tv_ucitem_value);
				convertView.setBackgroundResource(R.drawable.list_item_select);
				convertView.setTag(textHolder);
			} else {
				textHolder = (ProfileItemTextHolder)convertView.getTag();
			}
			ProfileDataSource.ProfileCategory textValue = getCateItem(position);
			textHolder.tvName.setText(textValue.getName());
			textHolder.tvValue.setText(textValue.itemValue);
			break;
        case ProfileDataSource.ProfileCategory.TYPE_ITEM_TEXT_EX:
            ProfileItemTextExHolder textExHolder = null;
            if (convertView == null) {
                textExHolder = new ProfileItemTextExHolder();
                convertView = _layoutInflater.inflate(R.layout.uc_userinfo_item_ex, null);
                textExHolder.tvName = (TextView)convertView.findViewById(R.id.tv_ucitem_ex_name);
                textExHolder.tvValue = (TextView)convertView.findViewById(R.id.tv_ucitem_ex_value);
                // The description's text is never set here; only its visibility changes below, so
                // its content comes from the layout.
                textExHolder.tvDes = (TextView)convertView.findViewById(R.id.tv_ucitem_ex_des);
                convertView.setBackgroundResource(R.drawable.list_item_select);
                convertView.setTag(textExHolder);
            } else {
                textExHolder = (ProfileItemTextExHolder)convertView.getTag();
            }
            ProfileDataSource.ProfileCategory textExValue = getCateItem(position);
            textExHolder.tvName.setText(textExValue.getName());
            textExHolder.tvValue.setText(textExValue.itemValue);
            // Both branches set visibility, so a recycled row never keeps the state from the mode
            // it was last shown in. The description is visible only in the customer mode.
            if(AppUtil.getInstance().userCenter.getMode() == TUserCenter.kCusomerMode) {
                textExHolder.tvDes.setVisibility(View.VISIBLE);
            }
            else {
                textExHolder.tvDes.setVisibility(View.GONE);
            }
            break;
		}
		return convertView;
	}
	/**
	 * Each holder class caches the views of one row type and is stored as that row's tag; getView
	 * casts the tag back by type.
	 */
	public class ProfileItemHeaderHolder {
		public int position;
		public UserInfoView uivView;
	}
	public class ProfileItemTitleHolder {
		public int position;
		public TextView tvName;
	}
	public class ProfileItemHolder {
		public int position;
		public TextView tvName;
		public ImageView ivImg;
		public TextView tvValue;
	}

	/**
	 * Same fields as ProfileItemHolder, but filled from the multi-line layout's view ids.
	 */
	public class ProfileItemTickerHolder {
		public int position;
		public TextView tvName;
		public ImageView ivImg;
		public TextView tvValue;
	}

	public class ProfileItemTextHolder {
		public int position;
		public TextView tvName;
		public TextView tvValue;
	}
    public class ProfileItemTextExHolder {
        public int position;
        public TextView tvName;
        public TextView tvValue;
        public TextView tvDes;
    }
}

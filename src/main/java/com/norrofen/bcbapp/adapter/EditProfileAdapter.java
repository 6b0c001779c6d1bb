/*
 * Adapts a list of EditProfileItem rows into an edit-profile form, where header rows show a
 * caption and cannot be selected, and content rows show a name and an editable value. While
 * binding, the adapter keeps the EditText at fixed positions 0, 1, 3 and 4 in public fields so the
 * caller can read the entered name, phone and passwords. A done action on the position 4 field
 * calls pwdDone on the context, which must implement EditAdapterListenner.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.EditProfileDataSource;
import com.norrofen.bcbapp.datasource.EditProfileDataSource.EditProfileItem;

import java.util.List;

public class EditProfileAdapter extends BaseAdapter {

	public int  _nResId;
	public LayoutInflater _layoutInflater;  
	
	/**
	 * Each field points to whichever EditText was last bound at its position and stays null until
	 * that row has been drawn.
	 */
	public EditText _etName;
	public EditText _etPhone;
	public EditText _etPwd;
	public EditText _etRestPwd;
	
	List<EditProfileItem> _objects;  
	
	private EditAdapterListenner _listenner = null;
	
    public EditProfileAdapter(Context context, int textViewResourceId,  
            List<EditProfileItem> objects) {  
  
		// The context is cast straight to the listener, so a context that does not implement
		// EditAdapterListenner throws ClassCastException here.
		_listenner = (EditAdapterListenner)context;
        this._objects = objects;  
        // Layout for content rows; header rows always use ep_item_header.
        _nResId = textViewResourceId;  
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }  
	
	@Override
	public int getCount() {
		return _objects.size();
	}

	@Override
	public Object getItem(int position) {
		return _objects.get(position);
	}

	public EditProfileItem getCateItem(int position){
		return _objects.get(position);
	}
	
	@Override
	public int getItemViewType(int position)  
	{  
		// The item's own type is used as the view type, so getType must return 0 or 1, the range
		// ListView allows for a view type count of 2.
		EditProfileItem cate = getCateItem(position);
	    return cate.getType();  
	    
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
        // Header rows cannot be tapped or focused as list items; content rows can.
        return getItemViewType(position)!=EditProfileItem.TYPE_ITEM_HEADER;  
    }  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		int type = getItemViewType(position);
		switch(type) {
			
			case EditProfileItem.TYPE_ITEM_HEADER:
			{
				if(convertView == null) {
					convertView = _layoutInflater.inflate(R.layout.ep_item_header,null);
			
				}
				TextView textView = (TextView) convertView.findViewById(R.id.tv_ep_cate);
				EditProfileItem objItem = getCateItem(position);
				textView.setText(objItem.getName());
			}
				break;
			case EditProfileItem.TYPE_ITEM_CONTENT:
			{
				EditProfileItemHolder holder = null;
				if(convertView == null) {
					holder = new EditProfileItemHolder();
					convertView = _layoutInflater.inflate(_nResId, null);
					holder.etValue = (EditText) convertView.findViewById(R.id.et_epi_value);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_epi_name);
					convertView.setTag(holder);
				} else {
					holder = (EditProfileItemHolder)convertView.getTag();
				}
				
				EditProfileItem objItem = getCateItem(position);
				holder.tvName.setText(objItem.getName());
				
				// A recycled view may come from another row: plain text and no done listener
				// unless a password row below sets them.
				holder.etValue.setInputType(InputType.TYPE_CLASS_TEXT);
				holder.etValue.setOnEditorActionListener(null);
				// Fields are picked by fixed position, so the items list must keep the name at 0,
				// the phone at 1 and the two password values at 3 and 4 for the fields to match.
				if(position == 0){
					_etName = holder.etValue;
					holder.etValue.setText(objItem.getValue());
				}else if(position == 1){
					_etPhone = holder.etValue;
					holder.etValue.setText(objItem.getValue());
				}else if(position ==3){
					_etPwd = holder.etValue;
					_etPwd.setText(objItem.getValue());
					// The password variation masks the entered text; it is combined with the text
					// class because a variation alone carries no class.
					_etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
				}else if(position ==4){
					_etRestPwd = holder.etValue;
					_etRestPwd.setText(objItem.getValue());
					_etRestPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT );
					
					_etRestPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if(actionId == EditorInfo.IME_ACTION_DONE && _listenner!=null){
								_listenner.pwdDone();
							}
							// Returning false lets the default done handling, such as closing the
							// keyboard, still run after pwdDone.
							return false;
						}
					});
				}
			}
				break;
				default:
					break;
			
		}
		
		return convertView;
	}
	
	public interface EditAdapterListenner{
		void pwdDone();
	}
	
	public class EditProfileItemHolder 
	{
		public EditText etValue;
		public TextView tvName;
		public int position;
	}
	
}

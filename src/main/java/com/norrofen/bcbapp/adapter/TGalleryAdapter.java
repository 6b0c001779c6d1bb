/*
 * Feeds a gallery one image view per string in its list, passing each string as the path to a
 * TImageView's urlPath. Views are recycled through a holder kept in the view's tag.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.view.TImageView;

import java.util.List;

public class TGalleryAdapter extends ArrayAdapter<String> {

    private LayoutInflater layoutInflater;
    private Context cnt;

    public TGalleryAdapter(Context con, int textViewResourceId, List<String> objects) {
    	super(con, textViewResourceId, objects);
    	
    	cnt = con;
    	layoutInflater = (LayoutInflater)con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TGalleryHolder holder = null;
    	
    	String strValue = this.getItem(position);
    	
    	if (convertView == null) {
    		holder = new TGalleryHolder();
    		convertView = layoutInflater.inflate(R.layout.gallery_item_layout, null);
    		
    		holder.imgView = (TImageView)convertView.findViewById(R.id.tiv_gallery_img);
    		
    		convertView.setTag(holder);
    		// Set once on inflation so each item fills the whole gallery. Recycled views keep
    		// these parameters.
    		convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
    	} else {
    		holder = (TGalleryHolder)convertView.getTag();
    	}
    	
    	// Updated on every call, so the holder always names the position the view shows now.
    	holder.position = position;
    	holder.imgView.urlPath(strValue);
    	
    	return convertView;
    }
    
    public class TGalleryHolder {
    	public TImageView imgView;
    	public int position;
    }
}

/*
 * Holds one restaurant's detail JSON and image list, and sends favourite or unfavourite requests
 * for it. Both kinds of response arrive through parseContent.
 */
package com.norrofen.bcbapp.datasource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestDetailDataSource extends DataSource{
	public List<String> flashItems = new ArrayList<String>();
	public RestDetailDataSource(DataSourceDelegate delegate) {
		super(delegate);
		isContentArray = false;
	}

	@Override
	public void parseContent(JSONObject jContent) throws JSONException{
		// Favourite responses are skipped so they don't replace the detail that favRest reads
		// restId from.
		if(tag == ProxyProtocol.URLRequestFav || tag == ProxyProtocol.URLRequestUnFav)
			return;
		dataContent = jContent;
		flashItems.clear();
		JSONArray list = jContent.getJSONArray("images");
		for(int i = 0; i < list.length(); i++)
		{
			flashItems.add(list.optString(i));
		}	
	}
	
	/**
	 * bFav is the current state: true posts to the cancel endpoint, false to the collect endpoint.
	 * The tag is set before post so the response is recognised.
	 */
	public void favRest(boolean bFav)
	{
		JSONObject objBody;
		try {
			objBody = new JSONObject();
			objBody.put("restId", dataContent.getInt("restId"));
			if(!bFav){
				this.tag = ProxyProtocol.URLRequestFav;
				post(ProxyProtocol.favoriteResturant(), objBody.toString());
			}
			else{
				this.tag = ProxyProtocol.URLRequestUnFav;
				post(ProxyProtocol.deleteFavorite(), objBody.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
   	
	}
}

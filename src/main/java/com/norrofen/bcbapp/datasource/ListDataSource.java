/*
 * Keeps a paged list of JSON objects read from the list array of each reply, and records the
 * returned cursor. A plain send tags the request as a refresh that replaces items. loadMoreItems
 * tags it as load-more, always goes to the network, and appends. After either one, canLoadMore is
 * true only when the page held exactly kListDataSourceLimitCount entries.
 */
package com.norrofen.bcbapp.datasource;

import com.norrofen.bcbapp.util.SLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDataSource extends DataSource {
    public static final String LIST_MARK="list";
    public static final String CURSOR_MARK="cursor";

    public List<JSONObject> items = new ArrayList<>();
    /**
     * Page size that marks a full page. It is static and public, so a change affects every list.
     */
    public static int kListDataSourceLimitCount = 30;

    int _nCurPageCount = 0;
    /**
     * Holds the last reply's cursor as decimal text; a missing cursor gives "0".
     */
    public String cursor = "0";
    public boolean canLoadMore = false;

    public ListDataSource(DataSourceDelegate delegate) {
        super(delegate);
        isContentArray = false;
    }

    @Override
    public void parseContent(JSONObject jContent) throws JSONException {
        dataContent = jContent;
        SLog.d("parseContent: " + jContent.toString());
        JSONArray dataList = jContent.optJSONArray(LIST_MARK);
        // Without a list array, items, cursor and canLoadMore stay as they were.
        if(dataList != null){
            int nCursor=jContent.optInt(CURSOR_MARK);
            cursor=String.format("%d",nCursor);
            // Any other tag leaves items unchanged even though cursor was updated.
            switch (this.tag){
                case ProxyProtocol.URLRequestItemsRefresh:
                    items.clear();
                    for (int i = 0 ; i < dataList.length(); i++) {
                        items.add(dataList.getJSONObject(i));
                    }
                    fitItems(dataList.length());
                    break;
                case ProxyProtocol.URLRequestItemsLoadmore:
                    for (int i = 0 ; i < dataList.length(); i++) {
                        items.add(dataList.getJSONObject(i));
                    }
                    fitItems(dataList.length());
                    break;
                default:
                    break;
            }
        }
    }

    public void fitItems(int nCount) {
        _nCurPageCount = nCount;
        // Example: 30 entries give true; 29 or 31 give false.
        canLoadMore = kListDataSourceLimitCount == _nCurPageCount;
    }

    /**
     * A first-page request replaces the items again (tag 0).
     */
    @Override
    public void send(String url,int RequestCachePolicy) {
        // The one-argument send goes through this override too, so plain requests get the refresh
        // tag. The three-argument send and post do not set it.
        this.tag = ProxyProtocol.URLRequestItemsRefresh;
        super.send(url,RequestCachePolicy);
    }

    public void loadMoreItems(String strUrl){
        this.tag = ProxyProtocol.URLRequestItemsLoadmore;
        // Load-more skips the cache, so a page is never appended from a stored copy.
        super.send(strUrl,URLRequestCachePolicyNetwork);
    }
}

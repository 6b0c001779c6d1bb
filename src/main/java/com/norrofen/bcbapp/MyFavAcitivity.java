/*
 * Shows the user's favorite restaurants in a pull-to-refresh list backed by a ListDataSource that
 * reports back to this activity as its delegate. onCreate builds views, wires listeners, shows
 * LOADING and requests the first page; OnDidFinishLoad and OnDidFailLoad then update the adapter,
 * the footer, the pull header and the LoadingStatus overlay. The overlay's state is shared by
 * every path: while it is LOADING, pull-to-refresh and footer taps send nothing.
 */
package com.norrofen.bcbapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norrofen.bcbapp.adapter.RestaurantListAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ListDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MyFavAcitivity extends NavigationBarActivity implements DataSourceDelegate {
	/**
	 * Holds the loaded items, the paging cursor and the canLoadMore flag that the callbacks and
	 * listeners read.
	 */
	private ListDataSource 			_dataSource = null;
	private LoadingStatus 			_status = null;
	private PullToRefreshListView 	_restaurantList = null;
	private RestaurantListAdapter  	_listAdapter = null;
	
	@Override 
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    } 
     
    @Override 
    public void onPause() {
       super.onPause();
       MobclickAgent.onPause(this);
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myfav_layout);
        
        setTitle("我的收藏");
        
        initView();
	    // initListener builds the adapter on _dataSource.items, so initView must create the data
	    // source first, and both must run before the first send.
	    initListener();
	    
	    // loading state
	    _status.showState(LoadingStatus.LOADING);
	    // The first page uses cursor "0" and the network cache policy; the retry button and
	    // pull-to-refresh send the same request.
	    _dataSource.send(ProxyProtocol.myFavoriteList("0"),DataSource.URLRequestCachePolicyNetwork);
	}
	

	private void initView(){
		_dataSource = new ListDataSource(this);
		_restaurantList = (PullToRefreshListView) findViewById(	R.id.restaurant_pull_listView);
		
		_restaurantList.setHasHeader(true); 
	    _restaurantList.setHasFooter(true);
	    _restaurantList.initView();
	    
	    _status = (LoadingStatus)findViewById(R.id.g_loadstatus);
        _status.setShowView(_restaurantList);
	}
	
	@Override
	public void OnDidFinishLoad(int nTag) {
		// Runs on every successful load, so canLoadMore decides after each page whether the footer
		// still offers more items.
		_restaurantList.setFootViewAddMore(_dataSource.canLoadMore, false, "Success");
		// Tag 1 is a load-more page. For it, only the adapter is told that the data changed.
		if(nTag == ProxyProtocol.URLRequestItemsLoadmore){
			_listAdapter.notifyDataSetChanged();
		}
		else{
			// Only a load that runs while LOADING is showing switches the status view: EMPTY
			// when the list is empty, FINISH when it has content.
			if(_status.getLoadState() == LoadingStatus.LOADING){
				if(_dataSource.items.size() == 0)
					_status.showState(LoadingStatus.EMPTY);
				else{
					_listAdapter.notifyDataSetChanged();
					_status.showState(LoadingStatus.FINISH);
				}
			}
			// Ends the pull header after both an initial load and a refresh.
			_restaurantList.onRefreshComplete(true);
		}
	}
	
	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failure during the initial load shows ERROR, whose retry button restarts it. A tag 1
		// failure shows the message in the footer. A failed refresh ends the header.
		if(_status.getLoadState() == LoadingStatus.LOADING){
			_status.showState(LoadingStatus.ERROR);
			_restaurantList.onRefreshComplete(true);
		}
		else if(nTag == ProxyProtocol.URLRequestItemsLoadmore){
			// The footer is marked as able to load more again, with the failure message as its
			// text, so it can be tapped again.
			_restaurantList.setFootViewAddMore(true, true, msg);
		}
		else{
			_restaurantList.onRefreshComplete(false);
		}
	}
	
	private void initListener(){
		_listAdapter = new RestaurantListAdapter(this, R.layout.restaurant_list_item_layout, _dataSource.items);
		_restaurantList.setAdapter(_listAdapter);
		
		_restaurantList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
	        public void onRefresh() {
	        	// Ignored while LOADING so a pull cannot add a second request alongside the
	        	// initial load or a retry.
	        	if(_status.getLoadState() != LoadingStatus.LOADING)
	        		_dataSource.send(ProxyProtocol.myFavoriteList("0"),DataSource.URLRequestCachePolicyNetwork);
	        }
		});
	       
		_restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,long id) {                  
               // holder.position indexes _dataSource.items directly. position also counts the header
               // row enabled in initView().
               if(view.getTag() != null && view.getTag() instanceof RestaurantListAdapter.RestaurantListItemViewHolder ){
               	RestaurantListAdapter.RestaurantListItemViewHolder holder = (RestaurantListAdapter.RestaurantListItemViewHolder)view.getTag();
               	JSONObject objData = _dataSource.items.get(holder.position);
               	
					Intent intent = new Intent();
					intent.setClass(MyFavAcitivity.this, RestaurantDetailActivity.class);
					// The detail screen receives the whole item as a JSON string under the key
					// jsonData.
					intent.putExtra("jsonData", objData.toString());
					startActivity(intent);
				}
           }
		});
	       
	    _status.retryButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	       	public void onClick(View v) {
	           	// LOADING is shown again first so that the next callback treats the result as an
	           	// initial load and can switch to EMPTY, FINISH or ERROR.
	           	_status.showState(LoadingStatus.LOADING);
	           	_dataSource.send(ProxyProtocol.myFavoriteList("0"),DataSource.URLRequestCachePolicyNetwork);
	        }
	    });
	       
	    _restaurantList.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
	        @Override
	        public void onClickFootView() {
	       		if(_status.getLoadState() != LoadingStatus.LOADING){
	            	_restaurantList.setFootViewAdding();
	            	// The footer is put into its adding state before the next page is requested
	            	// from the current _dataSource.cursor.
	            	_dataSource.loadMoreItems(ProxyProtocol.myFavoriteList(_dataSource.cursor));
	           	}
	        }
		});
	}
}

/*
 * Shows a pull-to-refresh list of restaurants, paged by a cursor held in ListDataSource. initView
 * creates the data source with this fragment as its delegate and sets up the list. initData wires
 * the listeners and requests the first page with cursor "0". The load callbacks use nTag and the
 * current LoadingStatus state to tell an initial load or retry, a pull refresh and a load-more
 * page apart. Tapping a row opens RestaurantDetailActivity with that row's JSON.
 */
package com.norrofen.bcbapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.norrofen.bcbapp.adapter.RestaurantListAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ListDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RestaurantActivity extends TBaseFragment implements
		DataSourceDelegate {

	/**
	 * Holds the items list that the adapter shows, plus the paging cursor and the canLoadMore
	 * flag.
	 */
	private ListDataSource _dataSource = null;

	private LoadingStatus _status = null;
	private PullToRefreshListView _restaurantList = null;
	private RestaurantListAdapter _listAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
	    return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("RestaurantActivity");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("RestaurantActivity");
	}

	@SuppressLint("InflateParams")
	@Override
	public View getActiveBarView(LayoutInflater inflater){
		return inflater.inflate(R.layout.restaurant_actionbar, null);
		
	}
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		
		View rootView = inflater.inflate(
				R.layout.restaurant_layout, container, false);

		// Created in initView, so initListener can hand its items list to the adapter in initData.
		_dataSource = new ListDataSource(this);

		_restaurantList = (PullToRefreshListView) rootView
				.findViewById(R.id.restaurant_pull_listView);
		// Header and footer flags are set before the list's initView, which builds those views.
		_restaurantList.setHasHeader(true);
		_restaurantList.setHasFooter(true);
		_restaurantList.initView();


		_status = (LoadingStatus) rootView.findViewById(R.id.g_loadstatus);
		_status.setShowView(_restaurantList);
		
		return rootView;
	}

	@Override
	public void initData(){
		
		// Runs before the request is sent, because OnDidFinishLoad notifies _listAdapter, which
		// initListener creates.
		initListener();
		// loading
		this._status.showState(LoadingStatus.LOADING);
		// The first page uses cursor "0" and the one-argument send, unlike refresh, which forces
		// the network policy.
		_dataSource.send(ProxyProtocol.getRestaurantList("0"));
	}

	private void initListener(){
		// The adapter is bound to _dataSource.items itself, so the load callbacks only need
		// notifyDataSetChanged.
		_listAdapter = new RestaurantListAdapter(getActivity(),
				R.layout.restaurant_list_item_layout, _dataSource.items);
		
		_restaurantList.setAdapter(_listAdapter);
		_restaurantList
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull refresh is ignored while an initial load or retry still shows
						// LOADING.
						if (_status.getLoadState() != LoadingStatus.LOADING) {
							_dataSource
									.send(ProxyProtocol.getRestaurantList("0"),
											DataSource.URLRequestCachePolicyNetwork);
						}
					}
				});

		_restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows tagged with a RestaurantListItemViewHolder open a detail. The item
				// comes from the holder's stored position in items, not from the click position.
				if (view.getTag() == null) {
				} else {
					if (view.getTag() instanceof RestaurantListAdapter.RestaurantListItemViewHolder) {
						RestaurantListAdapter.RestaurantListItemViewHolder holder = (RestaurantListAdapter.RestaurantListItemViewHolder) view
								.getTag();
						JSONObject objData = _dataSource.items
								.get(holder.position);
						
						Intent intent = new Intent();
						
						intent.setClass(getActivity(), RestaurantDetailActivity.class);
						intent.putExtra("jsonData", objData.toString());
						startActivity(intent);
						
					}
				}
			}
		});

		_status.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_status.showState(LoadingStatus.LOADING);
				// A retry re-requests the first page with the default cache policy and the loading
				// state, so OnDidFinishLoad takes its initial-load branch.
				_dataSource.send(ProxyProtocol.getRestaurantList("0"));
			}
		});

		_restaurantList
				.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
					@Override
					public void onClickFootView() {
						if (_status.getLoadState() != LoadingStatus.LOADING) {
							// The footer is switched to its adding state before the next page is
							// requested with the current cursor.
							_restaurantList.setFootViewAdding();

							_dataSource.loadMoreItems(ProxyProtocol
									.getRestaurantList(_dataSource.cursor));
						}
					}
				});
		
		
		// The action bar's right button opens the search screen.
		Button searchBtn = (Button)_barView.findViewById(R.id.ib_actionBar_right);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				
				startActivity(intent);
			}
		});
		
		
	}
	
	@Override
	public void OnDidFinishLoad(int nTag) {
		
		// Every success updates the footer from canLoadMore. Example: if canLoadMore is false, the
		// footer stops offering more.
		this._restaurantList.setFootViewAddMore(this._dataSource.canLoadMore,
				false, "Success");

		// Tag 1 is a load-more page, and its result only redraws the list.
		if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {
			this._listAdapter.notifyDataSetChanged();
		} else {
			// Empty versus finished is decided only while the status is LOADING. After a pull
			// refresh the status is not LOADING, so only onRefreshComplete runs.
			if (this._status.getLoadState() == LoadingStatus.LOADING) {
				// Example: zero items after the first load shows the empty state instead of the
				// list.
				if (this._dataSource.items.size() == 0)
					this._status.showState(LoadingStatus.EMPTY);
				else {
					this._listAdapter.notifyDataSetChanged();
					this._status.showState(LoadingStatus.FINISH);
				}
			}
			this._restaurantList.onRefreshComplete(true);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failed first load shows the failure state. After that, only a failed tag 1 request
		// turns the footer back to "add more" with the error text; a failed refresh ends the header.
		if (this._status.getLoadState() == LoadingStatus.LOADING) {
			this._status.showState(LoadingStatus.ERROR);
			this._restaurantList.onRefreshComplete(true);
		} else {
			if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {
				this._restaurantList.setFootViewAddMore(true, true, msg);
			} else {
				this._restaurantList.onRefreshComplete(false);
			}
		}
	}
}

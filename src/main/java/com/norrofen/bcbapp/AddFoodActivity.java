/*
 * Shows a restaurant's dishes in a pull-to-refresh list and hands the dish the user picks back to
 * the calling screen. onCreate reads the restaurant from the intent, builds the list over the data
 * source's own category list, shows LOADING and requests the first page; refresh, retry and footer
 * taps send further requests through the same source. The DataSourceDelegate callbacks then switch
 * the loading overlay and the list's header and footer. The overlay's current state is shared by
 * all of these and decides whether a reply is treated as a first load, a refresh or a load-more.
 */
package com.norrofen.bcbapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norrofen.bcbapp.adapter.OrderFoodAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.OrderFoodDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.ui.FoodCoverView;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFoodActivity extends NavigationBarActivity implements
		DataSourceDelegate, FoodCoverView.OnSelectChangeListener {
	/**
	 * Owns the dish list the adapter shows; it must exist before initView, which passes its
	 * listCategoryData to the adapter.
	 */
	private OrderFoodDataSource _source;
	/**
	 * Loading, empty, error or finished overlay; listeners and callbacks read its state to avoid
	 * duplicate requests and to classify replies.
	 */
	private LoadingStatus _loadState;

	private PullToRefreshListView _listView = null;
	private OrderFoodAdapter _orderAdapter = null;

	/**
	 * Only its "restId" is read, for every request on this screen.
	 */
	private JSONObject _detailData;

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can track this screen's
		// visible time.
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
		setContentView(R.layout.addfood_layout);
		setTitle("菜品列表");
		try {
			// The order's restaurant comes as "jsonData", as on the other screens.
			_detailData = new JSONObject(getIntent().getStringExtra("jsonData"));
		} catch (JSONException err) {
			SLog.e(err.getMessage(), err);
		}
		_source = new OrderFoodDataSource(this);
		initView();
		initListener();

		// Setting LOADING first makes the reply take the first-load path in OnDidFinishLoad or
		// OnDidFailLoad.
		_loadState.showState(LoadingStatus.LOADING);
		// Cursor "0" asks for the first page; this first request passes no cache policy, unlike
		// refresh and retry.
		_source.send(ProxyProtocol.foodListByRestaurantID(
				_detailData.optString("restId"), "0"));
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		_listView = (PullToRefreshListView) findViewById(R.id.prlv_order_list);
		_listView.setHasHeader(true);
		_listView.setHasFooter(true);
		_listView.setHasBanner(false);
		_listView.initView();
		// The activity is passed twice: as the context and as the select listener that receives
		// taps on a dish image.
		_orderAdapter = new OrderFoodAdapter(this, this,
				_source.listCategoryData);
		_listView.setAdapter(_orderAdapter);
		_loadState = (LoadingStatus) findViewById(R.id.g_loadstatus);
		_loadState.setShowView(_listView);
	}

	/**
	 * 初始化控件监听
	 */
	private void initListener() {
		_listView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// No refresh while LOADING, so a second request is not sent while
						// the first one is pending.
						if (_loadState.getLoadState() != LoadingStatus.LOADING) {
							// A refresh always asks the server.
							_source.send(ProxyProtocol.foodListByRestaurantID(
									_detailData.optString("restId"), "0"), DataSource.URLRequestCachePolicyNetwork);
						}
					}
				});
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LOADING again so the retried reply ends as EMPTY, FINISH or ERROR like the first
				// load.
				_loadState.showState(LoadingStatus.LOADING);
				_source.send(ProxyProtocol.foodListByRestaurantID(
						_detailData.optString("restId"), "0"), DataSource.URLRequestCachePolicyNetwork);
			}
		});
		// 点击加载更多
		_listView
				.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
					@Override
					public void onClickFootView() {
						if (_loadState.getLoadState() != LoadingStatus.LOADING) {
							// Marks the footer busy; setFootViewAddMore in either callback resets
							// it.
							_listView.setFootViewAdding();
							// Continues from _source.cursor rather than "0"; the callbacks
							// recognise this reply by ProxyProtocol.URLRequestItemsLoadmore.
							_source.loadMoreItems(ProxyProtocol.foodListByRestaurantID(
									_detailData.optString("restId"),
									_source.cursor));
						}
					}
				});
	}

	/**
	 * 点击菜品图像，返回添呢菜品加菜界面
	 */
	@Override
	public void onSelectChange(boolean bSelect, JSONObject objData) {
		// bSelect is not read: any selection change returns the dish under "jsonData" and closes
		// the screen.
		Intent i = new Intent();
		i.putExtra("jsonData", objData.toString());
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		// Every successful reply updates the footer from _source.canLoadMore.
		_listView.setFootViewAddMore(_source.canLoadMore, false, "Success");
		if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {
			_orderAdapter.notifyDataSetChanged();
		} else {
			// Only the load made while LOADING picks between EMPTY for an empty result and FINISH
			// for the list.
			if (_loadState.getLoadState() == LoadingStatus.LOADING) {
				if (_source.listCategoryData.size() == 0) {
					_loadState.showState(LoadingStatus.EMPTY);
				} else {
					_orderAdapter.notifyDataSetChanged();
					_loadState.showState(LoadingStatus.FINISH);
				}
			}
			// Closes the pull header for both the first load and a refresh.
			_listView.onRefreshComplete(true);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failure while LOADING shows ERROR, which has the retry button; a failed tag-1
		// load shows the message on the footer instead, and a failed refresh ends the header.
		if (_loadState.getLoadState() == LoadingStatus.LOADING) {
			_loadState.showState(LoadingStatus.ERROR);
			_listView.onRefreshComplete(true);
		} else if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {
			// Passes true in the slot that gets canLoadMore on success, so the footer can be
			// tapped again, with msg as its text.
			_listView.setFootViewAddMore(true, true, msg);
		} else {
			_listView.onRefreshComplete(false);
		}
	}
}

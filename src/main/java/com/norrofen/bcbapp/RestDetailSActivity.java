/*
 * Shows the detail screen for the restaurant whose restId is read from the current user's info.
 * initData sends a network-only detail request through RestSDetailDataSource with this fragment as
 * its delegate, and the answer arrives in OnDidFinishLoad or OnDidFailLoad. On the first success,
 * OnDidFinishLoad builds the list adapter, the banner header and the gallery. On later successes
 * it only notifies the adapters. initView must run before initData, because initData uses
 * _listView and _loadState, which initView looks up.
 */
package com.norrofen.bcbapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norrofen.bcbapp.adapter.RestSDetailAdapter;
import com.norrofen.bcbapp.adapter.TGalleryAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.datasource.RestSDetailDataSource;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.TGallery;
import com.norrofen.bcbapp.view.TGalleryFloatView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class RestDetailSActivity extends TBaseFragment implements DataSourceDelegate {

	/**
	 * Null until the first successful load. OnDidFinishLoad uses it as the "views already built"
	 * flag, and it is the JSON passed to TableSelectActivity and OrderFoodActivity.
	 */
	private JSONObject _detailData;
	
	private RestSDetailDataSource _source;
	private RestSDetailAdapter _adapter;
	private ListView _listView;
	
	
	private TGalleryFloatView _floatView;
	private TGallery _gallery;
	
	private LinearLayout _bannerView;
	private LinearLayout _rlLayout;
	private TGalleryAdapter _galleryAdapter;
	
	
	private LoadingStatus _loadState;
	
	/**
	 * Request code passed when OrderFoodActivity is started from the start button.
	 */
	private final int QUIT_REQUEST_CODE = 4;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
	    return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Uses the same page name as onPageEnd in onPause, so the two calls pair up for analytics.
		MobclickAgent.onPageStart("RestDetailSActivity");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("RestDetailSActivity");
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getActiveBarView(LayoutInflater inflater){
		// The bar layout is inflated with no parent, so its root layout params are not applied
		// here; the lint warning for that is suppressed.
		return inflater.inflate(R.layout.rest_s_actionbar, null);
		
	}
	
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(
				R.layout.restaurant_s_layout, container, false);
		
		_rlLayout = (LinearLayout) rootView.findViewById(R.id.ll_detail_content);
		_listView = (ListView) rootView.findViewById(R.id.lv_restdetail);
	
		_loadState = (LoadingStatus) rootView.findViewById(R.id.g_loadstatus);
		// The loading view switches this content container according to the state passed to
		// showState.
		_loadState.setShowView(_rlLayout);
	
		// Must come after _loadState is found, since initListener attaches the retry listener to
		// it.
		initListener(rootView);
		
		return rootView;
	}

	@Override
	public void initData(){
		// Turns the right action-bar button into a refresh button.
		setRightTitle("刷新");
		_rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				JSONObject objData = AppUtil.getInstance().userCenter.getUserInfo();
				// Re-sends the detail request. Because _detailData is already set by
				// then, OnDidFinishLoad only notifies the existing adapters.
				_source.send(ProxyProtocol.restaurantDetailByID(objData.optString("restId")),DataSource.URLRequestCachePolicyNetwork);
			}
		});
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				//跳转页面
				switch((int)id)
				{
				case 1:
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), TableSelectActivity.class);
					intent.putExtra("jsonData", _detailData.toString());
					startActivity(intent);
				}
					break;
					
				case 2:
				case 3:
				case 4:
				{
					Intent intent = new Intent();
					intent.setClass(getActivity(), OrderListActivity.class);
					intent.putExtra("jsonData", (int)id + 3);
					startActivity(intent);
				}
					break;
					
				default:
		
					break;
				}
				
			}
		});
		
		
		// loading
		_loadState.showState(LoadingStatus.LOADING);
		// _source is created only here, after the refresh listener is attached; that listener
		// reads _source only when clicked.
		_source = new RestSDetailDataSource(this);
		JSONObject objData = AppUtil.getInstance().userCenter.getUserInfo();
		_source.send(ProxyProtocol.restaurantDetailByID(objData.optString("restId")),DataSource.URLRequestCachePolicyNetwork);
	}
	
	/**
	 * Runs once, guarded by _detailData in OnDidFinishLoad. A second call would add a second
	 * banner header. The header is added before setAdapter, which older ListView versions require.
	 */
	private void setData()
	{
		_adapter = new RestSDetailAdapter(this.getActivity(), _source.dataContent, _source.listCategoryData);
		
		_bannerView = new LinearLayout(this.getActivity());
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		_bannerView.setLayoutParams(params);
		_listView.addHeaderView(_bannerView);
		_listView.setAdapter(_adapter);
		
		// The banner is inflated into the header after it is attached, and the gallery and float
		// view are then found inside it.
		LayoutInflater.from(this.getActivity()).inflate(R.layout.rd_banner, _bannerView, true);
		_adapter.notifyDataSetChanged();

		_gallery = (TGallery) _bannerView.findViewById(R.id.tg_gallery_detail);
		_floatView = (TGalleryFloatView) _bannerView.findViewById(R.id.rl_gallery_bottom);
		
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the float view's indicator on the gallery's selected item.
				_floatView.setShowPos(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};
		
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
			}
		};
		_gallery.setOnItemSelectedListener(itemSelectedListener);
		_gallery.setOnItemClickListener(itemClickListener);
		
	}
	
	@Override
	public void OnDidFinishLoad(int nTag) {
		// nTag is not checked: any finished load with no dataContent shows the empty state.
		if(_source.dataContent == null)
		{
			_loadState.showState(LoadingStatus.EMPTY);
		}
		else
		{
			_loadState.showState(LoadingStatus.FINISH);
			// Example: the first load finds _detailData null and builds everything. A refresh
			// finds it set and only notifies both adapters.
			if(_detailData == null)
			{
				_detailData = _source.dataContent;
				setData();
				initControlView();
			}
			else{
				this._adapter.notifyDataSetChanged();
				this._galleryAdapter.notifyDataSetChanged();
			}
			// The content is shown only on success; the empty branch leaves its visibility
			// unchanged.
			_rlLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// Every failure, whatever its tag, shows the error state with its retry button.
		_loadState.showState(LoadingStatus.ERROR);
	}
	
	private void initControlView(){
		
		// The gallery adapter and the float view both take _source.flashItems, so a refresh only
		// notifies _galleryAdapter instead of rebuilding it.
		_galleryAdapter = new TGalleryAdapter(this.getActivity(), R.layout.gallery_item_layout, _source.flashItems);
		_gallery.setAdapter(_galleryAdapter);
		_gallery.setAutoStart(true);
		_floatView.setData(_source.flashItems);
	
	}
	
	private void initListener(View rootView){
		
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_loadState.showState(LoadingStatus.LOADING);
				// before the first successful load there is no detail data yet
				JSONObject objData = _detailData != null ? _detailData : AppUtil.getInstance().userCenter.getUserInfo();
				_source.send(ProxyProtocol.restaurantDetailByID(objData.optString("restId")),DataSource.URLRequestCachePolicyNetwork);
			}
		});
		
		// Opens ordering for a result, passing the loaded detail JSON.
		Button startBtn = (Button) rootView.findViewById(R.id.rdl_start_button);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), OrderFoodActivity.class);
				intent.putExtra("jsonData", _detailData.toString());
				startActivityForResult(intent, QUIT_REQUEST_CODE);
			}
		});
		
	}
	

}

/*
 * Shows one restaurant's full detail and lets the user add or remove it as a favourite. onCreate
 * parses the list row's JSON from the "jsonData" extra, sets the title, wires listeners and
 * requests the detail by restId through RestDetailDataSource. OnDidFinishLoad and OnDidFailLoad
 * first pick out the favourite and unfavourite tags, which only change the icon, _bIsFav and a
 * toast. Any other tag is treated as the detail load. A RESULT_OK from the ordering screen is
 * passed up and also closes this screen.
 */
package com.norrofen.bcbapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.RestDetailAdapter;
import com.norrofen.bcbapp.adapter.TGalleryAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.datasource.RestDetailDataSource;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.TGallery;
import com.norrofen.bcbapp.view.TGalleryFloatView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantDetailActivity extends NavigationBarActivity implements
		DataSourceDelegate {

	private JSONObject _detailData;
	
	private RestDetailDataSource _source;
	private RestDetailAdapter _adapter;
	private ListView _listView;
	
	
	private TGalleryFloatView _floatView;
	private TGallery _gallery;
	
	private LinearLayout _bannerView;
	private LinearLayout _rlLayout;
	private TGalleryAdapter _galleryAdapter;
	
	
	private LoadingStatus _loadState;
	
	private final int QUIT_REQUEST_CODE = 4;

	
	//收藏标识
	private boolean _bIsFav = false;
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Activity-level session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_detail_layout);
		
		String strJson = this.getIntent().getStringExtra("jsonData");
		// A JSONException, whether from parsing or from a missing name, is logged and not
		// rethrown, so the title may stay unset.
		try {
			_detailData = new JSONObject(strJson);

			this.setTitle(_detailData.getString("name"));
			
		} catch (JSONException err) {
			SLog.e(err.getMessage(),err);
		}
		_rlLayout = (LinearLayout)findViewById(R.id.ll_detail_content);
		_listView = (ListView)findViewById(R.id.lv_restdetail);
		
		
		_loadState = (LoadingStatus)findViewById(R.id.g_loadstatus);
		_loadState.setShowView(_rlLayout);
		
		// The unfavourite icon shows until the loaded detail reports a favourite.
		this.setRightImage(R.drawable.rd_unfav_select);
		
		// Needs _loadState and rightButton already in place, since it attaches listeners to both.
		initListener();
		
		
		//加载数据
		_loadState.showState(LoadingStatus.LOADING);
		_source = new RestDetailDataSource (this);
		// restId comes from the list row's JSON.
		_source.send(ProxyProtocol.restaurantDetailByID(_detailData.optString("restId")),DataSource.URLRequestCachePolicyNetwork);

		
	}

	private void setData()
	{
		SLog.d(_source.dataContent.toString());
		
		// optBoolean gives false when isFavorite is absent, so the icon then stays unfavourite.
		_bIsFav = _source.dataContent.optBoolean("isFavorite");
		if(_bIsFav)
			this.setRightImage(R.drawable.rd_fav_select);
		
		_adapter = new RestDetailAdapter (this,_source.dataContent);
		
		_bannerView = new LinearLayout (this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		_bannerView.setLayoutParams(params);
		// The header is added before setAdapter, which older ListView versions require.
		_listView.addHeaderView(_bannerView);
		_listView.setAdapter(_adapter);
		
		LayoutInflater.from(this).inflate(R.layout.rd_banner, _bannerView, true);
		_adapter.notifyDataSetChanged();

		_gallery = (TGallery) _bannerView.findViewById(R.id.tg_gallery_detail);
		_floatView = (TGalleryFloatView) _bannerView.findViewById(R.id.rl_gallery_bottom);
		
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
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
		// Favourite results return early, so they never touch the load state or rebuild the detail
		// views.
		if(nTag == ProxyProtocol.URLRequestFav)
		{
			this.setRightImage(R.drawable.rd_fav_select);
			_bIsFav = true;
			Toast.makeText(this,"收藏成功",Toast.LENGTH_SHORT).show();
			return;
		}
		else if(nTag == ProxyProtocol.URLRequestUnFav)
		{
			this.setRightImage(R.drawable.rd_unfav_select);
			_bIsFav = false;
			Toast.makeText(this,"取消收藏成功",Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(_source.dataContent == null)
		{
			_loadState.showState(LoadingStatus.EMPTY);
		}
		else
		{
			_loadState.showState(LoadingStatus.FINISH);
			// Each detail success runs setData and then initView; initView needs the _gallery and
			// _floatView that setData finds inside the banner.
			setData();
			initView();
			_rlLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failed favourite toggle only shows a toast and leaves the detail view and load state
		// as they were.
		if(nTag == ProxyProtocol.URLRequestFav || nTag == ProxyProtocol.URLRequestUnFav)
		{
			Toast.makeText(this,"收藏操作失败",Toast.LENGTH_SHORT).show();
		}
		else
			_loadState.showState(LoadingStatus.ERROR);
	}
	
	private void initView(){
		
		_galleryAdapter = new TGalleryAdapter(this, R.layout.gallery_item_layout, _source.flashItems);
		_gallery.setAdapter(_galleryAdapter);
		_gallery.setAutoStart(true);
		_floatView.setData(_source.flashItems);
	
	}
	
	private void initListener(){
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until the detail has loaded. A user who is not logged in is
				// sent to login, and no toggle is sent.
				if(_source.dataContent != null)
				{
					boolean bLogin = AppUtil.getInstance().userCenter.isLogin();
					if(!bLogin)
					{
						Intent intent = new Intent();
						intent.setClass(RestaurantDetailActivity.this, LoginActivity.class);
						RestaurantDetailActivity.this.startActivity(intent);	
					}
					else
						_source.favRest(_bIsFav);
				}
			}
		});
		
		
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_loadState.showState(LoadingStatus.LOADING);
				_source.send(ProxyProtocol.restaurantDetailByID(_detailData.optString("restId")),DataSource.URLRequestCachePolicyNetwork);
			}
		});
		
		Button startBtn = (Button)findViewById(R.id.rdl_start_button);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(RestaurantDetailActivity.this, OrderFoodActivity.class);
				intent.putExtra("jsonData", _detailData.toString());
				startActivityForResult(intent, QUIT_REQUEST_CODE);
			}
		});
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only a RESULT_OK from the ordering screen counts: it is passed up with an empty intent
	    // and this screen closes too.
	    if (requestCode == QUIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	        Intent i = new Intent();
	        this.setResult(Activity.RESULT_OK, i);
	        this.finish();
	    }
	}
}

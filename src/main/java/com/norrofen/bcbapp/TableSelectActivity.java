/*
 * Shows the tables of one restaurant in a pull-to-refresh list and returns the chosen table to the
 * caller. The restaurant's JSON arrives in the "jsonData" extra, and its restId is part of every
 * request. onCreate sends the first page under LOADING, refresh and load-more are ignored while
 * LOADING, and the delegate callbacks settle the status view. Choosing a table puts its JSON into
 * the "tableItem" result extra with RESULT_OK and finishes.
 */
package com.norrofen.bcbapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norrofen.bcbapp.adapter.TableSelectAdapter;
import com.norrofen.bcbapp.datasource.DataDefine;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ListDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TableSelectActivity extends NavigationBarActivity implements DataSourceDelegate,TableSelectAdapter.OnSelectListener {
	private PullToRefreshListView _listView = null;
	private ListDataSource _source;
	private TableSelectAdapter _adapter;
	private LoadingStatus _loadState;
	/**
	 * Restaurant JSON parsed from the intent extra; its restId selects which tables are requested.
	 */
	private JSONObject _detailData;
   
	@Override
	public void onResume(){
		super.onResume();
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
      setContentView(R.layout.table_select_layout);
  
      String strJson = getIntent().getStringExtra("jsonData");
 		try {
 
				_detailData=new JSONObject(strJson);
				// The title is set only after the extra has parsed.
				setTitle("选择台面");
			} catch (JSONException err) {
				SLog.e(err.getMessage(), err);
			}
      
      // _loadState is looked up before initView, but setShowView has to wait until initView has
      // assigned _listView.
      _loadState = (LoadingStatus)findViewById(R.id.g_loadstatus);
      _source=new ListDataSource(this);
      this.initView();	
      this.initListener();
      
      _loadState.setShowView(_listView);
      _loadState.showState(LoadingStatus.LOADING);
      // First page, requested with cursor "0".
      _source.send(ProxyProtocol.tableListWithRestaurantID(_detailData.optString("restId"),"0"), DataSource.URLRequestCachePolicyNetwork);  
  }
  		
  private void initView() {
	    _listView = (PullToRefreshListView) findViewById(R.id.table_pull_listView);
		_listView.setHasHeader(true);
		_listView.setHasFooter(true);
		_listView.setHasBanner(false);
		_listView.initView();
	    // The adapter renders _source.items directly and reports selections back through
	    // onSelectClick.
	    _adapter = new TableSelectAdapter(this,R.layout.table_select_item, _source.items);
	    _adapter.setOnSelectListener(this);
	    _listView.setAdapter(_adapter);
	}
	
  private void initListener()
  {
	  _listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// ignore while a load is already in progress
				if(_loadState.getLoadState()==LoadingStatus.LOADING)
					return;
				_source.send(ProxyProtocol.tableListWithRestaurantID(_detailData.optString("restId"), "0"), DataSource.URLRequestCachePolicyNetwork);
			}
		});
	  
     // Retry restarts from the first page and re-enters LOADING.
     _loadState.retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				_loadState.showState(LoadingStatus.LOADING);
				_source.send(ProxyProtocol.tableListWithRestaurantID(_detailData.optString("restId"),"0"), DataSource.URLRequestCachePolicyNetwork);
			}
     });
	  
	  _listView.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener(){
			@Override
			public void onClickFootView(){
				if(_loadState.getLoadState()==LoadingStatus.LOADING)
					return;
				_listView.setFootViewAdding();
				// Load-more continues from the cursor the data source holds after its last page.
				_source.loadMoreItems(ProxyProtocol.tableListWithRestaurantID(_detailData.optString("restId"), _source.cursor));
			}
		});
	  
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
              // The id, not the position, indexes _source.items, which relies on the adapter's ids
              // being item indexes. Tables in use cannot be picked by tapping.
              JSONObject obj=_source.items.get((int)id);
              if(obj.optInt("status")!=DataDefine.kTableStatusUsed)
              {
            	  onSelectClick((int)id);
              }
			}
		});
  }
  
  @Override
  public void onSelectClick(int nPos){
     // selectItem sets the result before finish so the caller receives the chosen table.
     selectItem(nPos);
     finish();  	  
  }
  
  
  private void selectItem(int nIndex){
 	  // nIndex indexes _source.items, and the whole item JSON is returned as a string.
 	  JSONObject objItem=_source.items.get(nIndex);
 	  Intent intent = new Intent();
 	  intent.putExtra("tableItem", objItem.toString());
 	  setResult(RESULT_OK, intent);
  }
  
	@Override
	public void OnDidFinishLoad(int nTag) {
		// Runs on every success, so the footer always shows whether more pages exist.
		_listView.setFootViewAddMore(_source.canLoadMore, false, "Success");
		if(nTag == ProxyProtocol.URLRequestItemsLoadmore)
		{
			_adapter.notifyDataSetChanged();
		}
		else {
			if(_loadState.getLoadState()==LoadingStatus.LOADING)
			{
				if(_source.items.size()==0)
					_loadState.showState(LoadingStatus.EMPTY);
				else{
					_adapter.notifyDataSetChanged();
					_loadState.showState(LoadingStatus.FINISH);
				}
			}
			 
			// Closes the refresh header after a first load or a pull refresh. A refresh that ends
			// outside LOADING leaves the status view as it was.
			_listView.onRefreshComplete(true);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failure while LOADING shows ERROR and closes the refresh header. Otherwise a tag 1
		// failure resets the footer, and a failed refresh closes the header.
		if(_loadState.getLoadState()==LoadingStatus.LOADING)
		{
		  _loadState.showState(LoadingStatus.ERROR);
		  _listView.onRefreshComplete(true);
		}else if(nTag == ProxyProtocol.URLRequestItemsLoadmore){
		  _listView.setFootViewAddMore(true, true, msg);
		}else{
		  _listView.onRefreshComplete(false);
		}
	}
}

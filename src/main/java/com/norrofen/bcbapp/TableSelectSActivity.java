/*
 * Fragment that lists the logged-in waiter's tables in a pull-to-refresh list, with a custom title
 * bar from getActiveBarView. TBaseFragment first calls initView(inflater, container), which
 * inflates the layout and creates the data source. It later calls initData, which looks up the
 * list and status views through the no-argument initView, wires the listeners, and sends the first
 * page only when a user is logged in. Load callbacks settle the status view, and a table the
 * adapter reports as selected opens OrderDetailActivity when it has an orderId.
 */
package com.norrofen.bcbapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norrofen.bcbapp.adapter.TableSelectSAdapter;
import com.norrofen.bcbapp.datasource.DataDefine;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ListDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class TableSelectSActivity extends TBaseFragment implements DataSourceDelegate,TableSelectSAdapter.OnSelectListener {
	private PullToRefreshListView _listView = null;
	private ListDataSource _source;
	private TableSelectSAdapter _adapter;
	private LoadingStatus _loadState;
	private JSONObject _detailData;
   
	@Override
	public void onResume(){
		super.onResume();
		// Page-level analytics by name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("TableSelectSActivity");
	}
  @Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("TableSelectSActivity");
	}

  @Override
  @SuppressLint("InflateParams")
  public View getActiveBarView(LayoutInflater inflater)
  { 
	  // Inflated without a parent; TBaseFragment attaches it to the action bar with its own layout
	  // params.
	  return inflater.inflate(R.layout.title_acitonbar_layout,null);
  }  
  
  @Override
  public View initView(LayoutInflater inflater,ViewGroup container)
  {
	  View rootView=inflater.inflate(R.layout.table_select_layout,container,false);
	  
	  try {		
		    // _detailData gets the user's restId only when logged in. A JSONException, such as
		    // from a missing restId, is logged and leaves the object without that key.
		    _detailData=new JSONObject();  
		    if(AppUtil.getInstance().userCenter.isLogin())
		    {
			  JSONObject objData=AppUtil.getInstance().userCenter.getUserInfo();
			  _detailData.put("restId", objData.getString("restId"));
		    }
	  } catch (JSONException err) {
			SLog.e(err.getMessage(), err);
	  }
 
      // Created here, before initData runs, so the no-argument initView can pass its items to the
      // adapter.
      _source=new ListDataSource(this);
	  return rootView;
  }
  
  @Override
  public void initData()
  {
      // Calls the no-argument initView overload, which finds views inside _rootView built by the
      // two-argument one.
      this.initView();	
      this.initListener();
      
      ((TextView)_barView.findViewById(R.id.tv_actionBar_title)).setText("台面");
       
      // _listView has been assigned by the initView call above.
      _loadState.setShowView(_listView);
      // Without a login, no request is sent, and ERROR shows a login prompt instead.
      if(AppUtil.getInstance().userCenter.isLogin())
      {
         _loadState.showState(LoadingStatus.LOADING);
         _source.send(ProxyProtocol.waiterTableInfo("0"), DataSource.URLRequestCachePolicyNetwork);  
      }else{
	     _loadState.showState(LoadingStatus.ERROR);
	     _loadState.setErrorText("请登录之后再操作!");
      }
  }
  		
  public void initView() {
	    _loadState = (LoadingStatus)_rootView.findViewById(R.id.g_loadstatus);
	    _listView = (PullToRefreshListView) _rootView.findViewById(R.id.table_pull_listView);
		_listView.setHasHeader(true);
		_listView.setHasFooter(true);
		_listView.setHasBanner(true);
		_listView.initView();
		
		if(AppUtil.getInstance().userCenter.isLogin())
		{
		    // An adapter is created and attached only for a logged-in user.
		    _adapter = new TableSelectSAdapter(getActivity(),R.layout.table_select_s_item, _source.items);
		    _adapter.setOnSelectListener(this);
		    _listView.setAdapter(_adapter);
		}
	}
	
  private void initListener() {
	  _listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// ignore while a load is already in progress
				if(_loadState.getLoadState()==LoadingStatus.LOADING)
					return;
				_source.send(ProxyProtocol.waiterTableInfo("0"), DataSource.URLRequestCachePolicyNetwork);
			}
		});
	  
     _loadState.retryButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				_loadState.showState(LoadingStatus.LOADING);
				_source.send(ProxyProtocol.waiterTableInfo("0"), DataSource.URLRequestCachePolicyNetwork);
			}
     });
	  
	  _listView.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener(){
			@Override
			public void onClickFootView(){
				if(_loadState.getLoadState()==LoadingStatus.LOADING)
					return;
				_listView.setFootViewAdding();
				// Load-more continues from the cursor the data source holds after its last page.
				_source.loadMoreItems(ProxyProtocol.waiterTableInfo(_source.cursor));
			}
		});
	  
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
              JSONObject obj=_source.items.get((int)id);
              if(obj.optInt("status")==DataDefine.kTableStatusUsed)
              {
              }
			}
		});
  }
  
	@Override
	public void OnDidFinishLoad(int nTag) {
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
			 
			_listView.onRefreshComplete(true);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		if(_loadState.getLoadState()==LoadingStatus.LOADING)
		{
		  _loadState.showState(LoadingStatus.ERROR);
		  // The error text is replaced with the message passed to the failure callback.
		  _loadState.setErrorText(msg);
		  _listView.onRefreshComplete(true);
		}else if(nTag == ProxyProtocol.URLRequestItemsLoadmore){
			_listView.setFootViewAddMore(true, true, msg);
		}else{
			_listView.onRefreshComplete(false);
		}
	}
	
	@Override
	public void onSelectClick(int nPos)
	{
        // nPos, as reported by the adapter, indexes _source.items.
        JSONObject objData=_source.items.get(nPos);
        SLog.d(objData.toString());
        String strOrderId=objData.optString("orderId");
        // Only tables with a non-empty orderId open the order detail; otherwise nothing happens
        // after the log line.
        if(!MobileUtil.isEmptyString(strOrderId))
        {
        	Intent intent = new Intent();
			intent.setClass(getActivity(), OrderDetailActivity.class);
			intent.putExtra("jsonData",objData.toString());
			startActivity(intent);
        }
	}
}

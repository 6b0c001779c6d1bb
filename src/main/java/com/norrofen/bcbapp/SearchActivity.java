/*
 * Lets the user type a keyword into a search bar placed in the action bar, and shows matching
 * restaurants in a pull-to-refresh list. A submitted query is encoded into _strKey, the
 * LoadingStatus view is put into LOADING, and the ListDataSource sends the first page. Its
 * delegate callbacks, OnDidFinishLoad and OnDidFailLoad, then move the status view to FINISH,
 * EMPTY or ERROR and update the list's header and footer. Pull refresh and footer load-more reuse
 * _strKey, and both are ignored while the status is LOADING. Tapping a result opens
 * RestaurantDetailActivity with that item's JSON.
 */
package com.norrofen.bcbapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SearchView;

import com.norrofen.bcbapp.adapter.RestaurantListAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ListDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SearchActivity extends Activity implements View.OnClickListener,
		SearchView.OnQueryTextListener,DataSourceDelegate {
	/**
	 * Custom action bar view. initView looks up the cancel button and the search view inside it,
	 * so initActionBar must have filled it first.
	 */
	private View _vCuostom;
	private Button _backBtn;
	private SearchView _searchView;
	private Button _btnCancel;
	/**
	 * URL-encoded keyword of the last submitted search. It is empty until the first submit, and
	 * refresh and load-more both reuse it.
	 */
	private String _strKey="";
	private PullToRefreshListView _restaurantList=null;
	private RestaurantListAdapter _listAdapter=null;
	private ListDataSource _dataSource=null;
	private LoadingStatus _status=null;


	@Override
	public void onResume(){
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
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
  		setContentView(R.layout.search_layout);
		// initActionBar inflates _vCuostom, which initView then searches, so this order is
		// required.
		initActionBar();
		initView();
	}
	@SuppressWarnings("deprecation")
	private void initActionBar()
	{
		ActionBar actionBar=getActionBar();
		// Only the custom view is shown, in place of the default home icon and title.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vCuostom=inflater.inflate(R.layout.searchbar_layout,null);
		ActionBar.LayoutParams layoutBar=new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
		actionBar.setCustomView(_vCuostom,layoutBar);
		
		_backBtn=(Button)_vCuostom.findViewById(R.id.ib_actionBar_back);
		_backBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View view)
	{
		if(view.getId()==R.id.ib_actionBar_back)
		{
			finish();
		}
	}
	
	private void initView()
	{
		_btnCancel=(Button)_vCuostom.findViewById(R.id.btn_search_cancel);
		_searchView=(SearchView)_vCuostom.findViewById(R.id.sv_searchbar);
		_searchView.setIconifiedByDefault(false);
		_searchView.setSubmitButtonEnabled(false);
		_searchView.setOnQueryTextListener(this);
		
		_btnCancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Empties the search field and hides the keyboard. The loaded results and _strKey
				// are left unchanged.
				_searchView.setQuery("", true);
				hideSoftInput();
			}
		});
		
		// The data source is created before initListener runs, because initListener passes
		// _dataSource.items to the adapter. Rows then show whatever the source has loaded once
		// notifyDataSetChanged is called.
		_dataSource=new ListDataSource(this);
		_restaurantList=(PullToRefreshListView)findViewById(R.id.restaurant_pull_listView);
		_restaurantList.setHasHeader(true);
		_restaurantList.setHasFooter(true);
		_restaurantList.initView();
		_status=(LoadingStatus) findViewById(R.id.g_loadstatus);
		_status.setShowView(_restaurantList);
		
		// Until the first search, the list stays behind EMPTY with a prompt to enter a keyword.
		_status.showState(LoadingStatus.EMPTY);
		_status.setEmptyText("请输入搜索关键词");

		initListener();
	}
	
	private void initListener() {
		_listAdapter=new RestaurantListAdapter(SearchActivity.this,R.layout.restaurant_list_item_layout,_dataSource.items);
		_restaurantList.setAdapter(_listAdapter);
		_restaurantList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// ignore while a load is already in progress
				if(_status.getLoadState()==LoadingStatus.LOADING)
					return;
				// A refresh always restarts from the first page (cursor "0") with the last
				// keyword.
				_dataSource.send(ProxyProtocol.searchRestaurantByKey(_strKey,"0"), DataSource.URLRequestCachePolicyNetwork);
			}
		});
	
		_restaurantList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The index into _dataSource.items comes from the row's own view holder, not from
				// the click position. Rows whose tag is not that holder are ignored.
				if(view.getTag()!=null&&view.getTag() instanceof RestaurantListAdapter.RestaurantListItemViewHolder)
				{
					RestaurantListAdapter.RestaurantListItemViewHolder holder=(RestaurantListAdapter.RestaurantListItemViewHolder)view.getTag();
					JSONObject objData=_dataSource.items.get(holder.position);
					
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, RestaurantDetailActivity.class);
					intent.putExtra("jsonData",objData.toString());
					startActivity(intent);
				}
			}
		});
		
		_restaurantList.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener(){
			@Override
			public void onClickFootView(){
				if(_status.getLoadState()==LoadingStatus.LOADING)
					return;
				_restaurantList.setFootViewAdding();
				// Continues from the cursor the data source holds after its last page. The footer
				// is marked as adding until a load callback resets it.
				_dataSource.loadMoreItems(ProxyProtocol.searchRestaurantByKey(_strKey,_dataSource.cursor));
			}
		});
	}
	
	private void hideSoftInput()
	{
		// The search view loses focus first. The keyboard is then hidden using the window token of
		// whichever view still has focus, and nothing happens when no view has focus.
		_searchView.clearFocus();
		View view = getCurrentFocus();
		if (view != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Returning true consumes the hardware back key, so it does not close the screen and the
		// action bar back button is the way out. Other keys return false without reaching the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Typing only logs; a search starts only on submit.
		SLog.d("onQueryTextChange");
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// The query is already held in the parameter, so clearing the field first does not lose
		// it.
		_searchView.setQuery("", true);
		hideSoftInput();
		openSearchResult(query);
		return true;
	}
	
	private void openSearchResult(String strKey){
		try {
			// If encoding fails, _strKey keeps its previous value, and the request below is still
			// sent with it.
			_strKey=MobileUtil.urlEncode(strKey);
		} catch (UnsupportedEncodingException err) {
			SLog.e(err.getMessage(), err);
		}
		
		// While LOADING, the refresh and footer listeners ignore input until a load callback
		// changes the state.
		_status.showState(LoadingStatus.LOADING);
		// From here on, an empty result shows the generic empty-list text instead of the initial
		// prompt.
		_status.setEmptyText(getString(R.string.list_empty));
		_dataSource.send(ProxyProtocol.searchRestaurantByKey(_strKey,"0"), DataSource.URLRequestCachePolicyNetwork);
	}
	
	@Override
	public void OnDidFinishLoad(int nTag) {
		// The footer is updated on every success, so after a refresh it also shows whether more
		// pages remain.
		_restaurantList.setFootViewAddMore(_dataSource.canLoadMore, false, "Success");
		// Tag 1 only refreshes the adapter. Other tags also resolve LOADING into EMPTY or
		// FINISH and close the refresh header.
		if(nTag == ProxyProtocol.URLRequestItemsLoadmore)
		{
			_listAdapter.notifyDataSetChanged();
		}
		else {
			if(_status.getLoadState()==LoadingStatus.LOADING)
			{
				if(_dataSource.items.size()==0){
					_status.showState(LoadingStatus.EMPTY);
				}else{
					_listAdapter.notifyDataSetChanged();
					_status.showState(LoadingStatus.FINISH);
				}
			}
			
			// The header is closed for both a first load and a pull refresh. When the state was
			// not LOADING, the status view is left as it was.
			_restaurantList.onRefreshComplete(true);
		}

	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		// A failure while LOADING switches to ERROR. Otherwise a tag 1 failure resets the
		// footer, showing the message, and a failed refresh ends the header.
		if(_status.getLoadState()==LoadingStatus.LOADING)
		{
			_status.showState(LoadingStatus.ERROR);
			_restaurantList.onRefreshComplete(true);
		}else if(nTag == ProxyProtocol.URLRequestItemsLoadmore){
			_restaurantList.setFootViewAddMore(true, true, msg);
		}else{
			_restaurantList.onRefreshComplete(false);
		}
	}
	
}

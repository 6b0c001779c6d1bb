/*
 * Lets the user pick dishes from a restaurant's paged food list and pass the selection on to
 * FoodListActivity. changeMode fills _detailData with the logged-in user's restId in server mode,
 * or with the intent's JSON otherwise. onCreate then requests the first page, and OnDidFinishLoad
 * and OnDidFailLoad update the loading view, the pull-to-refresh header and the load-more footer.
 * The running dish count and cost live only as text in two views, which onSelectChange reads,
 * adjusts and writes back. A RESULT_OK reply from FoodListActivity is passed back to this screen's
 * caller before it closes.
 */
package com.norrofen.bcbapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.OrderFoodAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.FoodCategory;
import com.norrofen.bcbapp.datasource.OrderFoodDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.ui.FoodCoverView;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFoodActivity extends NavigationBarActivity implements DataSourceDelegate, FoodCoverView.OnSelectChangeListener {

	private LinearLayout _rlLayout;
	private LoadingStatus _loadState;
	/**
	 * Request codes for TableSelectActivity and FoodListActivity; onActivityResult tells the two
	 * replies apart by them.
	 */
	final private int TABLE_REQUEST_CODE = 1;
	final private int QUIT_REQUEST_CODE = 3;
	private PullToRefreshListView _listView = null;
	private OrderFoodDataSource _source;
	private OrderFoodAdapter _orderAdapter = null;

	private TextView _tvTableNum = null;
	private TextView _tvPosNum = null;
	private TextView _tvRestName = null;
	private TextView _tvFoodCount = null;
	private TextView _tvFoodCost = null;
	/**
	 * The scanned table, or the TableSelectActivity result, as JSON; null until then. It goes to
	 * FoodListActivity as "tableItem".
	 */
	private String _strTableItem = null;
	
	/**
	 * In server mode it holds only restId, so the optString reads of name give an empty string;
	 * otherwise it is the intent's JSON.
	 */
	private JSONObject _detailData;
	/**
	 * Set only from the intent's "scanning" extra, which server mode never reads, so it stays
	 * false there.
	 */
	private boolean _bScanning = false;
	
	private LinearLayout _bannerlayout = null;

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
		setContentView(R.layout.order_food_layout);
		
		// changeMode must run first because every request and the banner read _detailData; _source
		// must exist before initView, whose adapter takes its listCategoryData, and initBanner
		// needs the list view prepared by initView.
		changeMode();
		_rlLayout = (LinearLayout) findViewById( R.id.ll_order_content );
	    _loadState = (LoadingStatus) findViewById( R.id.g_loadstatus );
	    _loadState.setShowView(_rlLayout);
	    _loadState.showState(LoadingStatus.LOADING);
		
		_source = new OrderFoodDataSource(this);
		initView();
		initListener();
		initBanner();
		
		// The first request passes cursor "0"; the footer listener passes _source.cursor for the
		// following pages.
		_source.send( ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"),"0"), DataSource.URLRequestCachePolicyNetwork );
	}
	
	private void changeMode() {
		if(AppUtil.getInstance().userCenter.isServerMode() ) {
			try {
				_detailData = new JSONObject();
				JSONObject objData = AppUtil.getInstance().userCenter.getUserInfo();
				_detailData.put("restId", objData.getString("restId"));
			} catch (JSONException err) {
			    SLog.e(err.getMessage(), err);
			}
		} else {
			Intent intent = getIntent();
			_bScanning = intent.getBooleanExtra("scanning", false);
			String strJson = intent.getStringExtra("jsonData");
			
			try {	
				_detailData = new JSONObject(strJson);
				setTitle("点餐");
			} catch (JSONException err) {
			    SLog.e(err.getMessage(), err);
			}
		}
	}
	
	public void initView() {
		_tvFoodCount = (TextView) findViewById(R.id.tv_order_count);
		_tvFoodCost = (TextView) findViewById(R.id.tv_order_cost);
		
		_listView = (PullToRefreshListView) findViewById(R.id.prlv_order_list);
		// The three flags are set before _listView.initView() is called; initBanner later inflates
		// into the banner view the list provides.
		_listView.setHasHeader(true);
		_listView.setHasFooter(true);
		_listView.setHasBanner(true);
		_listView.initView();
		_orderAdapter = new OrderFoodAdapter(this, this, _source.listCategoryData);
		_listView.setAdapter(_orderAdapter);
		
		updateData();
	}
	
	private void initListener() {
		
		_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ignored while the first load still shows the loading view, so a pull does not
				// send a second first-page request.
				if( _loadState.getLoadState() != LoadingStatus.LOADING ) {
					_source.send( ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"),"0"), DataSource.URLRequestCachePolicyNetwork );
				}
			}
		});
		
		_loadState.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back to LOADING lets OnDidFinishLoad and OnDidFailLoad resolve the loading
				// view again for this retry.
				_loadState.showState(LoadingStatus.LOADING);
				_source.send( ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"),"0"), DataSource.URLRequestCachePolicyNetwork );
			}
		});
		
		_listView.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
			@Override
			public void onClickFootView() {
				if( _loadState.getLoadState() != LoadingStatus.LOADING ) {
					// The footer shows its busy state until a reply resets it with
					// setFootViewAddMore.
					_listView.setFootViewAdding();
					_source.loadMoreItems( ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"),_source.cursor) );
				}
			}
		});
		
		Button btnPre = (Button) findViewById(R.id.btn_order_prf);
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cloneSelect builds the list sent on; an empty result means nothing was selected,
				// so only a toast is shown.
				ArrayList<FoodCategory> foodList = _source.cloneSelect();
				if( foodList.size() == 0 ) {
					Toast.makeText(OrderFoodActivity.this, "您还未做任何选择!", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(OrderFoodActivity.this, FoodListActivity.class);
					intent.putParcelableArrayListExtra("parcelable", foodList);
					intent.putExtra("name", _detailData.optString("name"));
					// Stays null if no table was scanned or chosen; the extra is put either way.
					intent.putExtra("tableItem", _strTableItem);
					intent.putExtra("jsonData", _detailData.toString() );
					startActivityForResult(intent, QUIT_REQUEST_CODE );
				}
			}
		});
	}
	
	private void initBanner() {
		_bannerlayout = _listView.getOutBannerView();
		LayoutInflater.from(this).inflate( R.layout.food_banner_layout, _bannerlayout, true);
		_tvTableNum = (TextView) _bannerlayout.findViewById(R.id.tv_banner_table_value);
		_tvPosNum = (TextView) _bannerlayout.findViewById(R.id.tv_banner_pos_value);
		_tvRestName = (TextView) _bannerlayout.findViewById(R.id.tv_bannar_name);
		
		if( _bScanning ) {
			// In scanning mode the launch JSON doubles as the table, so tableNumber and capacity
			// come straight from it; otherwise the labels read 0 until a table is chosen.
			_strTableItem = _detailData.toString();
			_tvTableNum.setText( _detailData.optInt("tableNumber") + "号" );
			_tvPosNum.setText(  _detailData.optInt("capacity") + "座" );
		} else {
			_tvTableNum.setText( "0号" );
			_tvPosNum.setText( "0座" );
		}
		_tvRestName.setText( _detailData.optString("name") );
		
		Button btnSelect = (Button) _bannerlayout.findViewById( R.id.btn_banner_select );
		btnSelect.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderFoodActivity.this, TableSelectActivity.class);
				intent.putExtra("jsonData", _detailData.toString() );
				startActivityForResult(intent, TABLE_REQUEST_CODE);
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TABLE_REQUEST_CODE && resultCode == Activity.RESULT_OK ) {
        	// The chosen table comes back as the JSON string "tableItem".
        	_strTableItem = data.getStringExtra("tableItem");
        	// A malformed reply leaves the labels unchanged, though _strTableItem already holds
        	// the new string.
        	try {
        		JSONObject objTable = new JSONObject(_strTableItem);
        		_tvTableNum.setText( String.format("%d", objTable.optInt("tableNumber")) + "号" );
        		_tvPosNum.setText( String.format("%d", objTable.optInt("capacity")) + "座" );
        	} catch (JSONException err) {
        		SLog.e(err.getMessage(), err);
        	}
        } else if(requestCode == QUIT_REQUEST_CODE && resultCode == Activity.RESULT_OK ) {
        	// A successful FoodListActivity run ends this screen too and returns RESULT_OK with an
        	// empty intent to the caller.
        	Intent intent = new Intent();
    		setResult( Activity.RESULT_OK, intent );	//传递到上一级
    		finish();
        }
    }
	
	@Override
	public void OnDidFinishLoad(int nTag) {
		// Runs for every successful reply, so the footer reflects _source.canLoadMore after any
		// page.
		_listView.setFootViewAddMore(_source.canLoadMore, false, "Success");
		// Tag 1 only refreshes the list. Other tags take the first-load path, which resolves the
		// loading view only while it is LOADING.
		if( nTag == ProxyProtocol.URLRequestItemsLoadmore) {
			_orderAdapter.notifyDataSetChanged();
		} else {
			if( _loadState.getLoadState() == LoadingStatus.LOADING ) {
				if( _source.listCategoryData.size() == 0 ) {
					_loadState.showState(LoadingStatus.EMPTY);
				} else {
					_orderAdapter.notifyDataSetChanged();
					_loadState.showState(LoadingStatus.FINISH);
				}
			}
			// Ends the pull-to-refresh header after first loads and refreshes alike.
			_listView.onRefreshComplete(true);
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode ) {
		// A failure during the first load shows the failure view. Later failures report the
		// message in the footer for tag 1, and end the refresh header otherwise.
		if( _loadState.getLoadState() == LoadingStatus.LOADING ) {
			_loadState.showState(LoadingStatus.ERROR);
			_listView.onRefreshComplete(true);
		} else {
			if( nTag == ProxyProtocol.URLRequestItemsLoadmore) {
				// Passing true where success passes _source.canLoadMore keeps the footer offering
				// another try, while the second argument flags the failure with msg.
				_listView.setFootViewAddMore(true, true, msg);
			} else {
				_listView.onRefreshComplete(false);
			}
		}
	}
	
	/**
	 * Resets both totals to numbers that onSelectChange can parse back.
	 */
	private void updateData() {
		((TextView) findViewById(R.id.tv_order_count)).setText("0");
		((TextView) findViewById(R.id.tv_order_cost)).setText("0.0");
	}
	
	/**
	 * Each call adds or removes one dish and its "money" value. Example from 0 and 0.0: selecting
	 * a dish with money 12.5 gives 1 and 12.50, and deselecting it gives 0 and 0.00. The text
	 * views are the only store of these totals, so they must keep holding parseable numbers.
	 */
	@Override
	public void onSelectChange(boolean bSelect, JSONObject objData) {
		String strValue = _tvFoodCount.getText().toString();
		String strValueCost = _tvFoodCost.getText().toString();
		int nCountValue = Integer.parseInt(strValue);
		Double fCost = Double.valueOf(strValueCost);
		
		if(bSelect) {
			nCountValue++;
			fCost += objData.optDouble("money");
		} else {
			nCountValue--;
			fCost -= objData.optDouble("money");
		}
		
		_tvFoodCount.setText( String.format("%d", nCountValue ) );
		// Locale.US keeps the decimal point that Double.valueOf reads back on the next tick.
		_tvFoodCost.setText( String.format(Locale.US, "%.2f", fCost ) );
	}
}

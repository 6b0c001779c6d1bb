/*
 * Shows one order's detail and lets the user act on it. onCreate parses the order JSON from the
 * intent and asks OrderDetailDataSource for the full order by its orderId. OnDidFinishLoad then
 * replaces _detailData with the loaded content, derives the order type from its status and fills
 * the header and food list through initData. The footer button sends a cancel, finish or delete
 * request through OrderOptionDataSource according to that type, and a reply in the action tag
 * range closes the screen. The edit button opens EditOrderActivity, and a RESULT_OK reply from it
 * reloads the detail.
 */
package com.norrofen.bcbapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.OrderDetailAdapter;
import com.norrofen.bcbapp.datasource.DataDefine;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.FoodCategory;
import com.norrofen.bcbapp.datasource.OrderDetailDataSource;
import com.norrofen.bcbapp.datasource.OrderOptionDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends NavigationBarActivity implements DataSourceDelegate {
	
	/**
	 * Request code for EditOrderActivity; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	final private int EDIT_REQUEST_CODE = 1;
	/**
	 * A missing "ordertype" extra leaves -1, which matches no case in initData or in the footer
	 * click.
	 */
	private int _nOrderType = -1;
	private int _nOrderState = 0;
	
	/**
	 * Starts as the intent's JSON and is replaced by _source.dataContent after each successful
	 * detail load, so actions and reloads read orderId from whichever is current.
	 */
	private JSONObject _detailData = null;
	private OrderDetailDataSource _source;
	private OrderOptionDataSource _postSource;
	
	private TextView _tvTicker = null;
	private TextView _tvOrderDes = null;
	
	private ListView _listView = null;
	private LinearLayout _bannerView; 
	private Button _btnAction;
	private OrderDetailAdapter _adapter = null;
	
	private LoadingStatus _loadState;
	private LinearLayout _contentView;
	private ProgressDialog _pgl = null;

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
		setContentView(R.layout.order_detail_layout);
		
		Intent intent = getIntent();
		_nOrderType = intent.getIntExtra("ordertype", -1);
		String strJson = intent.getStringExtra("jsonData");
		
		try {
			_detailData = new JSONObject(strJson);
		} catch (JSONException err) {
		    SLog.e(err.getMessage(), err);
		}
		
		_source = new OrderDetailDataSource(this);
		_postSource = new OrderOptionDataSource(this);
		_loadState = (LoadingStatus) findViewById(R.id.g_loadstatus);

		initView();
		
		_loadState.setShowView(_contentView);
    	_loadState.showState(LoadingStatus.LOADING);
		// Both data sources were given this activity, so this reply arrives through
		// OnDidFinishLoad or OnDidFailLoad.
		_source.send( ProxyProtocol.orderDetailByMid(_detailData.optString("orderId")), DataSource.URLRequestCachePolicyNetwork );
	}
	
	/**
	 * Runs after every successful detail load, reloads included. A type outside 5, 6 and 7 leaves
	 * the title and button text empty.
	 */
	private void initData() {
		String strTitle = "";
		String strName = "";
		
		// order types: 5 = not yet placed, 6 = placed, 7 = history
		switch (_nOrderType) {
		case 5: 
			strTitle = "待下单";
			_nOrderState = OrderListActivity.kOrderStateUncofim;
			strName = "取消订单";
			break;
		case 6: 
			strTitle = "已下单";
			_nOrderState = OrderListActivity.kOrderStateFinish;
			strName = "结账";
			break;
		case 7: 
			strTitle = "历史订单";
			_nOrderState = OrderListActivity.kOrderStateHistory;
			strName = "删除订单";
			break;
		}
		
		setTitle(strTitle);
		_btnAction.setText(strName);
		
		// The adapter is built on the first load only and keeps the list object it was given then;
		// later loads redraw it through notifyDataSetChanged.
		if( _adapter == null ) {
			_adapter = new OrderDetailAdapter(this, _source.listCategoryData);
		}
		_listView.setAdapter( _adapter );
		
		TextView tvOrderNum = (TextView) _bannerView.findViewById(R.id.tv_orderlist_num_value);
		TextView tvOrderDate = (TextView) _bannerView.findViewById(R.id.tv_orderlist_date_value);
		TextView tvFoodCount = (TextView) _bannerView.findViewById(R.id.tv_orderlist_count_value);
		TextView tvTableNum = (TextView) _bannerView.findViewById(R.id.tv_orderlist_table_value);
		
		TextView tvPrice = (TextView) _bannerView.findViewById(R.id.tv_od_price_value);
		
		tvOrderDate.setTextColor(getResources().getColor(R.color.cl_normal_yellow));
		tvFoodCount.setTextColor(getResources().getColor(R.color.cl_normal_yellow));
		tvTableNum.setTextColor(getResources().getColor(R.color.cl_normal_yellow));
		_tvTicker.setTextColor(getResources().getColor(R.color.cl_normal_yellow));
		_tvOrderDes.setTextColor(getResources().getColor(R.color.cl_normal_yellow));
		
		// getString and getInt throw on a missing key, which stops the block there and leaves the
		// remaining fields with their previous text; invoice title and description use optString
		// and show an empty string instead.
		try {	
			tvOrderNum.setText(_detailData.getString("orderNumber"));
			tvPrice.setText(_detailData.getString("price"));
			tvOrderDate.setText(_detailData.getString("createdDate"));
			tvFoodCount.setText(String.format("%d", _detailData.getInt("totalNum")));
			tvTableNum.setText(_detailData.getString("tableNumber"));
			_tvTicker.setText(_detailData.optString("invoiceTitle"));
			_tvOrderDes.setText(_detailData.optString("description"));
		} catch (JSONException err) {
		    SLog.e(err.getMessage(), err);
		}
	}
	
	private void initView() {
		_contentView = (LinearLayout) findViewById(R.id.ll_odl_content);
		_listView = (ListView) findViewById(R.id.prlv_order_list);
		
		// The header is added here, before initData first calls setAdapter; older Android versions
		// refuse addHeaderView once an adapter is set.
		_bannerView = new LinearLayout( this );
		AbsListView.LayoutParams params = new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		_bannerView.setLayoutParams( params );
		_listView.addHeaderView( _bannerView );
	    // attachToRoot true puts the inflated header inside _bannerView, so the findViewById calls
	    // on it reach the banner fields.
	    LayoutInflater.from(this).inflate( R.layout.order_detail_header, _bannerView, true);
	    // Looked up here, so the edit button can read them before the first load has finished.
	    _tvTicker = (TextView) _bannerView.findViewById(R.id.tv_od_ticker_value);
	    _tvOrderDes = (TextView) _bannerView.findViewById(R.id.tv_od_des_value);
	    
	    _btnAction = (Button) findViewById(R.id.btn_od_footer);
	    _btnAction.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until a reply with a tag in the action range reaches
				// OnDidFinishLoad or OnDidFailLoad.
				_pgl = ProgressDialog.show( OrderDetailActivity.this, null, "发送中..." );
				switch (_nOrderType) {
				case 5: 
					_postSource.cancelOrder(_detailData.optString("orderId"));
					break;
				case 6: 
					_postSource.finishOrder(_detailData.optString("orderId"));
					break;
				case 7:
					_postSource.deleteOrder(_detailData.optString("orderId"));
					break;
				}
			}
		});
	    
	    // Decided once from the intent's type; a loaded status that later changes _nOrderType does
	    // not add or remove the edit button.
	    if(_nOrderType != 7) {
		    setRightTitle("修改订单");
			rightButton.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The cast needs listCategoryData to be an ArrayList at runtime, since
					// putParcelableArrayListExtra takes an ArrayList.
					ArrayList<FoodCategory> foodList = (ArrayList<FoodCategory>) _source.listCategoryData;
					SLog.d( _detailData.toString() );
					Intent intent = new Intent();
					intent.setClass( OrderDetailActivity.this, EditOrderActivity.class);
					intent.putParcelableArrayListExtra( "parcelable", foodList );
					intent.putExtra("name", _detailData.optString("name"));
					intent.putExtra("jsonData", _detailData.toString() );
					intent.putExtra("invoiceTitle", _tvTicker.getText());
					intent.putExtra("description", _tvOrderDes.getText());
					startActivityForResult( intent, EDIT_REQUEST_CODE );
				}
			});	
	    }
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		// Tags from URLRequestCancelOrder to URLRequestFinishOrder inclusive are replies to the
		// footer actions; any other tag is handled as the detail load.
		if( nTag >= ProxyProtocol.URLRequestCancelOrder && nTag <= ProxyProtocol.URLRequestFinishOrder) {
			if(_pgl != null) {
				_pgl.dismiss();
			}
			Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
	    	finish();
		} else {
			if( _source.listCategoryData.size() == 0 ) {
				_loadState.showState(LoadingStatus.EMPTY);
			} else {		
				// Example: a status of kOrderStatusFinish sets type 6, so initData titles the
				// screen as placed and the footer button finishes the order. An unmatched status
				// keeps the previous type.
				_detailData = _source.dataContent;
				SLog.d( _detailData.toString() );
				int nStatus = _detailData.optInt("status");
				switch( nStatus ) {
				case DataDefine.kOrderStatusNone:
					_nOrderType = 5;
					break;
				case DataDefine.kOrderStatusFinish:
					_nOrderType = 6;
					break;
				case DataDefine.kOrderStatusHistory:
					_nOrderType = 7;
					break;
				}
				initData();
				_adapter.notifyDataSetChanged();
				_loadState.showState(LoadingStatus.FINISH);
			}
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode ) {
		// An action failure keeps the screen open with the server message, so the button can be
		// pressed again; a detail failure switches to the error view.
		if(nTag >= ProxyProtocol.URLRequestCancelOrder && nTag <= ProxyProtocol.URLRequestFinishOrder) {
			if(_pgl != null) {
				_pgl.dismiss();
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else {
			_loadState.showState(LoadingStatus.ERROR);
		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK ) {
        	// The reload does not switch back to LOADING, so the current content stays visible
        	// until OnDidFinishLoad redraws it.
        	_source.send( ProxyProtocol.orderDetailByMid(_detailData.optString("orderId")), DataSource.URLRequestCachePolicyNetwork );
        }
    }
}

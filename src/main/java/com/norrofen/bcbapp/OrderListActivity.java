/*
 * Lists orders of one kind, chosen by the int extra "jsonData": 5 for unplaced, 6 for placed and 7
 * for history. Each kind gets its own title, state and row adapter over the shared _source.items.
 * The list supports pull refresh, footer load-more, retry and a tap that opens
 * OrderDetailActivity. Row actions arrive through the OrderItemDelegate methods, which show a
 * progress dialog and post through _postSource. Both data sources report to the same
 * OnDidFinishLoad and OnDidFailLoad, which tell order actions apart from list loads by the range
 * of the request tag.
 */
package com.norrofen.bcbapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.OrderFinishAdapter;
import com.norrofen.bcbapp.adapter.OrderHistoryAdapter;
import com.norrofen.bcbapp.adapter.OrderListAdapter;
import com.norrofen.bcbapp.adapter.OrderNoneAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ListDataSource;
import com.norrofen.bcbapp.datasource.OrderOptionDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.view.LoadingStatus;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class OrderListActivity extends NavigationBarActivity  implements DataSourceDelegate, OrderListAdapter.OrderItemDelegate {

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    /**
     * Only 0, 1 and 2 are used as order states, set from order types 5, 6 and 7.
     */
    public static final int  kOrderStateUncofim     = 0;
    public static final int  kOrderStateFinish      = 1;
    public static final int  kOrderStateHistory     = 2;

    private LoadingStatus _loadState ;
    private OrderListAdapter _adapter;
    private ListDataSource _source;

    /**
     * -1 is kept when the extra is missing; that type matches no case, so the title stays empty,
     * the state stays 0 and no adapter is created.
     */
    private int _nOrderType = -1;
    private int _nOrderState = kOrderStateUncofim;

    private OrderOptionDataSource _postSource;

    private PullToRefreshListView _listView=null;

    /**
     * Holds only the latest action's dialog, since each action replaces it; it is dismissed in the
     * action-tag branch of either callback.
     */
    private ProgressDialog _pgl  = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_layout);

        // 获取当前页面的类型
        _nOrderType = getIntent().getIntExtra("jsonData", -1);

        String strTitle = "";
        // Example: type 6 gives its title and state 1 (kOrderStateFinish), and that state is what
        // getOrderList sends.
        switch (_nOrderType){
            case 5:
                strTitle = "待下单";
                _nOrderState = kOrderStateUncofim;
                break;
            case 6:
                strTitle = "已下单";
                _nOrderState = kOrderStateFinish;
                break;
            case 7:
                strTitle = "历史订单";
                _nOrderState = kOrderStateHistory;
                break;
            default:
                break;
        }
        this.setTitle(strTitle);

        // The sources must exist before initView, because the adapters are built over
        // _source.items.
        _loadState = (LoadingStatus) findViewById(R.id.g_loadstatus);
        _source = new ListDataSource(this);
        _postSource = new OrderOptionDataSource(this);

        // 初始化视图
        initView();
        initListener();
        // 显示正在加载
        _loadState.setShowView(_listView);
        _loadState.showState(LoadingStatus.LOADING);
        // 发送打开的请求
        _source.send(ProxyProtocol.getOrderList(_nOrderState, "0"), DataSource.URLRequestCachePolicyNetwork);
    }

    private void initView(){

        // 初始化所需的ListView
        _listView  = (PullToRefreshListView)findViewById(R.id.prlv_order_list);
        _listView.setHasHeader(true);
        _listView.setHasFooter(true); //控制是否显示FooterView
        _listView.initView();

        int nResId = 0;
        switch (_nOrderType){

            case 5:
                nResId = R.layout.unorder_item;
                // Each adapter gets this activity, which is both the Context and the
                // OrderItemDelegate, and shares _source.items, so pages added by the source appear
                // after notifyDataSetChanged.
                _adapter = new OrderNoneAdapter(this , nResId,  _source.items);
                break;

            case 6:
                nResId = R.layout.finish_order_item;
                _adapter = new OrderFinishAdapter(this , nResId,  _source.items);
                break;

            case 7:
                nResId = R.layout.history_order_item;
                _adapter = new OrderHistoryAdapter(this , nResId,  _source.items);
                break;

            default:
                break;
        }

        _listView.setAdapter(_adapter);
    }

    private void  initListener(){

        // refresh
        _listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (_loadState.getLoadState() != LoadingStatus.LOADING) {
                    _source.send(ProxyProtocol.getOrderList(_nOrderState, "0"), DataSource.URLRequestCachePolicyNetwork);
                }
            }
        });

        _loadState.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                _loadState.showState(LoadingStatus.LOADING);
                _source.send(ProxyProtocol.getOrderList(_nOrderState, "0"), DataSource.URLRequestCachePolicyNetwork);
            }
        });

        _listView.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
            @Override
            public void onClickFootView() {

                if (_loadState.getLoadState() != LoadingStatus.LOADING) {
                    _listView.setFootViewAdding();
                    _source.loadMoreItems(ProxyProtocol.getOrderList(_nOrderState,_source.cursor));
                }
            }
        });

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id){

                // Uses id rather than position, relying on the adapter's getItemId to return the
                // index into _source.items; a header row would shift position.
                JSONObject objData = _source.items.get((int)id);
                Intent intent = new Intent();
                intent.setClass(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("jsonData", objData.toString());
                // The raw type (5 to 7) is passed, not the mapped state.
                intent.putExtra("ordertype", _nOrderType);
                OrderListActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    public void OnDidFinishLoad(int nTag) {

        // Tags from URLRequestCancelOrder through URLRequestFinishOrder, inclusive, come from
        // _postSource actions. They only close the dialog and toast, so those constants must stay
        // contiguous; the list is not reloaded.
        if(nTag >= ProxyProtocol.URLRequestCancelOrder && nTag <= ProxyProtocol.URLRequestFinishOrder){

            if(_pgl != null){
                _pgl.dismiss();
            }
            Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
        }else{

            // 表示成功，刚更新完数据
            _listView.setFootViewAddMore(_source.canLoadMore, false, "Success");
            if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {
                _adapter.notifyDataSetChanged();
            } else {
                // Only the first load or a retry settles LOADING into EMPTY or FINISH; a refresh
                // just replaces the items and closes the header.
                if (_loadState.getLoadState() == LoadingStatus.LOADING) {
                    if (_source.items.size() == 0) {
                        _loadState.showState(LoadingStatus.EMPTY);
                    } else {
                        _adapter.notifyDataSetChanged();
                        _loadState.showState(LoadingStatus.FINISH);
                    }
                }
                _listView.onRefreshComplete(true);
            }
        }
    }

    @Override
    public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {

        // 操作的错误
        if(nTag >= ProxyProtocol.URLRequestCancelOrder && nTag <= ProxyProtocol.URLRequestFinishOrder){
            if(_pgl != null){
                _pgl.dismiss();
            }
            // msg from the failed action is shown, and the list stays as it was.
            Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
        }else{
            // 表示失败了
            if (_loadState.getLoadState() == LoadingStatus.LOADING) {
                _loadState.showState(LoadingStatus.ERROR);
                // During the first load, the server's message becomes the error text shown next to
                // the retry button.
                _loadState.setErrorText(msg);
                _listView.onRefreshComplete(true);
            }else if( nTag == ProxyProtocol.URLRequestItemsLoadmore ){
                _listView.setFootViewAddMore(true,true, msg);
            }else{
                _listView.onRefreshComplete(false);
            }
        }
    }

    //  取消
    @Override
    public void orderItemCancel(int nPosition,JSONObject objItem) {

        // The dialog is shown before posting and is dismissed by whichever callback receives the
        // action's tag; orderId comes from the row's JSON.
        _pgl = ProgressDialog.show(this, null, "发送中...");
        _postSource.cancelOrder(objItem.optString("orderId"));
    }

    @Override
    public void orderItemJustFood(int nPosition, JSONObject objItem) {

        _pgl = ProgressDialog.show(this, null, "发送中...");
        _postSource.justFood(objItem.optString("orderId"));

    }

    //  结账
    @Override
    public void orderItemFinish(int nPosition,JSONObject objItem) {
        _pgl = ProgressDialog.show(this, null, "发送中...");
        _postSource.finishOrder(objItem.optString("orderId"));
    }

}

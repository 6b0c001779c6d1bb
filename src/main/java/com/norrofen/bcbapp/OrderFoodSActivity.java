/*
 * Shows the logged-in user's restaurant menu, lets the user tick dishes while keeping a running
 * count and cost, and passes the ticked dishes to FoodListActivity. initView(inflater, container)
 * creates the data source and copies restId and name from the user info into _detailData. initData
 * then binds the list and listeners and sends the first page request. Results come back through
 * OnDidFinishLoad and OnDidFailLoad, which drive the LoadingStatus view and the list's header and
 * footer. The count and cost labels are the only store of the running totals: updateData resets
 * them, and onSelectChange reads, adjusts and rewrites them.
 */
package com.norrofen.bcbapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SearchView;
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

public class OrderFoodSActivity  extends TBaseFragment implements DataSourceDelegate,FoodCoverView.OnSelectChangeListener{

    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same page name, so every start has
        // a matching end.
        MobclickAgent.onPageStart("OrderListSActivity");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OrderListSActivity");
    }

    private LinearLayout _rlLayout;
    private LoadingStatus _loadState;
    private JSONObject _detailData;
    private OrderFoodDataSource _source;

    /**
     * Matched in onActivityResult, so the counters reset only when FoodListActivity, started with
     * this code, returns RESULT_OK.
     */
    private final int QUIT_REQUEST_CODE = 3;

    @Override
    @SuppressLint("InflateParams")
    public View getActiveBarView(LayoutInflater inflater) {
        // Inflating with a null parent means the XML root's layout params are not applied, which
        // is why the lint warning is suppressed.
        return inflater.inflate(R.layout.rest_s_actionbar, null);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {

        // The container only supplies layout params here; the view is returned rather than
        // attached.
        View rootView = inflater.inflate(R.layout.order_food_layout, container,false);

        _rlLayout =  (LinearLayout) rootView.findViewById(R.id.ll_order_content);

        //正在加载视图
        _loadState  = (LoadingStatus) rootView.findViewById(R.id.g_loadstatus);
        _loadState.setShowView(_rlLayout);

        // Created first, so the listeners have it even without user info, when the error state is
        // shown and the rest is skipped.
        _source = new OrderFoodDataSource(this);
        try {

            // Created before the user-info check, so with no user info it stays empty and later
            // optString lookups return a default instead of throwing.
            _detailData = new JSONObject();
            JSONObject objData = AppUtil.getInstance().userCenter.getUserInfo();
            if(objData == null) {
                _loadState.showState(LoadingStatus.ERROR);
                _loadState.setErrorText("请登录之后再操作!");
                return rootView;
            }
            // getString throws if restId is missing; the catch logs it and the method still falls
            // through to LOADING, with _detailData holding neither key.
            _detailData.put("restId",objData.getString("restId"));
            _detailData.put("name",objData.optString("restName"));

        }catch (JSONException err) {
            SLog.e(err.getMessage(), err);
        }

        // Reached after success or a logged JSONException; the request itself is sent later, from
        // initData.
        _loadState.showState(LoadingStatus.LOADING);

        return rootView;
    }

    @Override
    public void initData() {
        // With no user info the title is left unchanged.
        final JSONObject objData = AppUtil.getInstance().userCenter.getUserInfo();
        if(objData != null) {
            this.setTitle(objData.optString("restName"));
        }

        // Views are bound before listeners because initListener dereferences _listView. The
        // request goes out last, so its callbacks find the adapter in place.
        initView();
        initListener();
        // When logged out nothing is sent, and the ERROR state set in initView stays on screen.
        if(AppUtil.getInstance().userCenter.isLogin()){
            _source.send(ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"), "0"));
        }
    }

    private PullToRefreshListView _listView=null;
    private OrderFoodAdapter _orderAdapter=null;

    private TextView _tvTableNum = null;
    private TextView _tvPosNum = null;
    private TextView _tvRestName = null;
    private SearchView _searchView =null;
    private TextView _tvFoodCount = null;
    private TextView _tvFoodCost = null;

    private boolean _bScanning = false;

    public void initView(){

        _tvFoodCount = (TextView)_rootView.findViewById(R.id.tv_order_count);
        _tvFoodCost = (TextView)_rootView.findViewById(R.id.tv_order_cost);

        // The list, this fragment's delegate callbacks and the adapter all work over
        // _source.listCategoryData. The source fills it, and the callbacks call
        // notifyDataSetChanged to redraw.
        _listView  = (PullToRefreshListView)_rootView.findViewById(R.id.prlv_order_list);
        _listView.setHasHeader(true);
        _listView.setHasFooter(true); //控制是否显示FooterView
        _listView.setHasBanner(false); //控制是否显示Banner
        _listView.initView();

        // Passing this registers the fragment as the selection listener, so each tick or untick on
        // a row reaches onSelectChange.
        if(AppUtil.getInstance().userCenter.isLogin()){
            _orderAdapter = new OrderFoodAdapter(getActivity(),this,_source.listCategoryData);
            _listView.setAdapter(_orderAdapter);
        }
        // Starts the counters at "0" and "0.0", values that onSelectChange can parse.
        updateData();
    }

    private void  initListener(){
        _listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during the first load is ignored so that two first-page requests are
                // never in flight. Cursor "0" asks for the first page, and the network policy asks
                // for fresh data.
                if (_loadState.getLoadState() != LoadingStatus.LOADING) {
                    _source.send(ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"), "0"), DataSource.URLRequestCachePolicyNetwork);
                }
            }
        });
        _loadState.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LOADING is set before sending so that the finish and fail callbacks take their
                // first-load branches.
                _loadState.showState(LoadingStatus.LOADING);
                _source.send(ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"), "0"), DataSource.URLRequestCachePolicyNetwork);

            }
        });

        _listView.setOnClickFootViewListener(new PullToRefreshListView.OnClickFootViewListener() {
            @Override
            public void onClickFootView() {
                if (_loadState.getLoadState() != LoadingStatus.LOADING) {
                    _listView.setFootViewAdding();
                    // _source.cursor, kept by the data source from earlier pages, selects the next
                    // page.
                    _source.loadMoreItems(ProxyProtocol.foodListByRestaurantID(_detailData.optString("restId"), _source.cursor));
                }
            }
        });

        Button btnPre =(Button) _rootView.findViewById(R.id.btn_order_prf);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read before resetState so it holds the current ticks; an empty selection only
                // shows a toast.
                ArrayList<FoodCategory> foodList = _source.cloneSelect();
                if(foodList.size() == 0){

                    Toast.makeText(getActivity(), "您还未做任何选择!", Toast.LENGTH_SHORT).show();
                    return;
                }

                _source.resetState();
                // The counters follow the ticks. onSelectChange parses these labels, so they must
                // always hold plain numbers.
                updateData();
                Intent intent = new Intent();
                intent.setClass(getActivity(), FoodListActivity.class);
                // putParcelableArrayListExtra requires FoodCategory to be Parcelable.
                intent.putParcelableArrayListExtra("parcelable", foodList);
                intent.putExtra("name",_detailData.optString("name"));
                // The whole _detailData, restId and name, travels as a JSON string.
                intent.putExtra("jsonData", _detailData.toString());

                startActivityForResult(intent, QUIT_REQUEST_CODE);
                // Redraws the rows so the ticks cleared by resetState disappear.
                _orderAdapter.notifyDataSetChanged();
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == QUIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateData();
        }
    }

    @Override
    public void OnDidFinishLoad(int nTag) {
        // Every success refreshes the footer first, with canLoadMore deciding whether it still
        // offers more.
        _listView.setFootViewAddMore(_source.canLoadMore, false, "Success");
        // A load-more page only redraws the list. Any other tag also settles the loading state:
        // EMPTY for an empty list, FINISH otherwise. It also ends the pull refresh.
        if (nTag == ProxyProtocol.URLRequestItemsLoadmore) {
            _orderAdapter.notifyDataSetChanged();
        } else {
            if (_loadState.getLoadState() == LoadingStatus.LOADING) {
                if (_source.listCategoryData.size() == 0) {
                    _loadState.showState(LoadingStatus.EMPTY);
                } else {
                    _orderAdapter.notifyDataSetChanged();
                    _loadState.showState(LoadingStatus.FINISH);
                }
            }
            _listView.onRefreshComplete(true);

        }
    }

    @Override
    public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {

        // During the first load a failure shows the error state. Otherwise a failed load-more
        // turns the footer into a retry showing msg, and a failed refresh ends the header.
        if (_loadState.getLoadState() == LoadingStatus.LOADING) {
            _loadState.showState(LoadingStatus.ERROR);
            // The header is also closed here, in case the failed load was a refresh during the
            // first load.
            _listView.onRefreshComplete(true);
        }else if(nTag == ProxyProtocol.URLRequestItemsLoadmore){
            // The footer offers a retry and shows msg.
            _listView.setFootViewAddMore(true,true, msg);
        }else{
            _listView.onRefreshComplete(false);
        }
    }


    private void updateData(){

        // The views are looked up again by id; they are the same ones held in _tvFoodCount and
        // _tvFoodCost.
        TextView tv = (TextView)_rootView.findViewById(R.id.tv_order_count);
        tv.setText("0");

        tv = (TextView)_rootView.findViewById(R.id.tv_order_cost);
        tv.setText("0.0");
    }

    @Override
    public void onSelectChange(boolean bSelect, JSONObject objData) {

        String strValue = _tvFoodCount .getText().toString();
        String strValueCost = _tvFoodCost.getText().toString();
        // Example: labels "2" and "30.00" with a dish of money 12.5 give "3" and "42.50" on
        // select, and "1" and "17.50" on deselect.
        int nCountValue = Integer.parseInt(strValue);
        Double fCost  = Double.valueOf(strValueCost);

        if(bSelect){

            nCountValue++;
            fCost += objData.optDouble("money");

        }else{

            nCountValue--;
            fCost -= objData.optDouble("money");
        }

        _tvFoodCount.setText(String.format("%d", nCountValue));
        // Locale.US keeps the decimal point that Double.valueOf reads back on the next tick.
        _tvFoodCost.setText(String.format(Locale.US, "%.2f",fCost));
    }



}

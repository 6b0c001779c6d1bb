/*
 * Builds the user center screen: a pull-to-refresh list whose rows come from
 * ProfileDataSource.listCategoryData and are drawn by ProfileAdapter. initView(inflator,
 * container) creates the data source, and initData then wires the action bar, list and listeners
 * and fills the rows from locally held user info. Each resume and each pull asks the server for
 * the center info with a network cache policy, and the source reports back through OnDidFinishLoad
 * or OnDidFailLoad. Row taps and the edit callback start other screens, and onActivityResult
 * rebuilds the rows when those screens return OK.
 */
package com.norrofen.bcbapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.ProfileAdapter;
import com.norrofen.bcbapp.datasource.DataDefine;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProfileDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.ui.UserInfoView;
import com.norrofen.bcbapp.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class UserCenterActivity extends TBaseFragment implements DataSourceDelegate, UserInfoView.OnEditProfileListener{

	/**
	 * Request codes that let onActivityResult tell which started screen is returning; login
	 * results use DataDefine.LOGIN_REQUEST_CODE instead.
	 */
	private final int RECEIPT_REQUEST_CODE = 1;
	private final int EDIT_REQUEST_CODE = 2;

	/**
	 * Shared by the adapter, the click handler and the load callbacks; its listCategoryData is the
	 * list handed to ProfileAdapter, so changes to it show after notifyDataSetChanged.
	 */
	private ProfileDataSource _source;
	
	private PullToRefreshListView _listView = null;
	private ProfileAdapter _adapter = null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		return super.onCreateView(inflater,container,savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers only the visible
		// span.
		MobclickAgent.onPageStart("UserCenterActivity");
		// _source is only created in initView, so a resume before that sends nothing.
		if(_source != null)
			_source.send(ProxyProtocol.myCenterInfo(),DataSource.URLRequestCachePolicyNetwork);
	}
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UserCenterActivity");
    }
	
	@Override
	public View getActiveBarView(LayoutInflater inflator) {
		return inflator.inflate(R.layout.title_acitonbar_layout, null);
	}
	
	@Override
	public View initView(LayoutInflater inflator,ViewGroup container) {
		
		View rootView = inflator.inflate(R.layout.uc_home_layout, container, false);
		
		// The source gets this fragment as its delegate, which is how load results reach
		// OnDidFinishLoad and OnDidFailLoad.
		_source = new ProfileDataSource(this);
		
		return rootView;
	}
	
	/**
	 * Uses _source, _barView, _rootView and _rightBtn, so it must run after initView(inflator,
	 * container) has built the root view and the source.
	 */
	public void initData() {
		
		TextView actionTitle = (TextView)_barView.findViewById(R.id.tv_actionBar_title);
		actionTitle.setText("个人中心");
	
		setRightImage(R.drawable.nav_button_setting);
		_rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().openOptionsMenu();
			}
		});
	
		// The private no-argument initView must run before initListener, which attaches to the
		// _listView it finds, and before the notify below, which needs _adapter.
		initView();
		initListener();
		
		// Fills the rows from locally held user data, so the list shows content before any network
		// reply arrives.
		_source.updateUserInfo();
		_adapter.notifyDataSetChanged();
	}

	private void initView(){
		_listView = (PullToRefreshListView)_rootView.findViewById(R.id.uc_pull_listView);
		_listView.setHasHeader(true);
		_listView.initView();
		
		_adapter = new ProfileAdapter(getActivity(), _source.listCategoryData,this);
		_listView.setAdapter(_adapter);
	}	
	private void initListener(){
		
		_listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				_source.send(ProxyProtocol.myCenterInfo(),DataSource.URLRequestCachePolicyNetwork);
			}
		});
		
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id, not the position, is the index into listCategoryData; rows with a
				// negative id are ignored.
				if(id>=0){
					
					
					ProfileDataSource.ProfileCategory pItem = _source.listCategoryData.get((int)id);
					// The exit row is recognised by its type before the id switch and only asks
					// for confirmation.
					if(pItem.getType() == ProfileDataSource.ProfileCategory.TYPE_ITEM_EXIT){
						onShowDialogClick();
					}else{
						switch((int)id){
						case ProfileDataSource.kUserHeader:{
								// The header row opens login only for logged-out users.
								if(!AppUtil.getInstance().userCenter.isLogin()){
									Intent intent = new Intent();
									intent.setClass(getActivity(), LoginActivity.class);
									UserCenterActivity.this.startActivityForResult(intent,DataDefine.LOGIN_REQUEST_CODE);
								}
							}break;
						// All three order rows open the same list screen, and the row id passed as
						// jsonData tells it which orders to show; taps while logged out do
						// nothing.
						case ProfileDataSource.kNoneOrder:
						case ProfileDataSource.kFinishOrder:
						case ProfileDataSource.kHistoryOrder:
							{
								if(AppUtil.getInstance().userCenter.isLogin()){
									Intent intent = new Intent();
									intent.setClass(getActivity(), OrderListActivity.class);
									intent.putExtra("jsonData", (int)id);
									startActivity(intent);
								}
							}break;
						case ProfileDataSource.kUserFav:
							{
								if(AppUtil.getInstance().userCenter.isLogin()){
									Intent intent = new Intent();
									intent.setClass(getActivity(), MyFavAcitivity.class);
									startActivity(intent);
								}
							}break;
						case ProfileDataSource.kTicker:
							{
								if(AppUtil.getInstance().userCenter.isLogin()){
									Intent intent = new Intent();
									intent.setClass(getActivity(), EditReceiptActivity.class);
									// The current invoice title is passed in so the editor starts
									// from it; the edited value comes back in onActivityResult.
									intent.putExtra("jsonData", AppUtil.getInstance().userCenter.getInvoiceTitle());
									startActivityForResult(intent, RECEIPT_REQUEST_CODE);
								}
							}break;
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onEditProfile() {
		
		Intent intent = new Intent();
		intent.setClass(getActivity(), EditProfileActivity.class);
		startActivityForResult(intent, EDIT_REQUEST_CODE);
		
	}

	private void onShowDialogClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("白菜帮");
		builder.setMessage("确定要退出账号吗？");
		
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		};
		
		builder.setPositiveButton("确认", click);
		builder.setNegativeButton("取消", null);
		
		
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Clears the session, opens login with StartLogin set, and finishes the host activity so Back
	 * does not return to the logged-in screens.
	 */
	private void logout(){
		AppUtil.getInstance().userCenter.logout();
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		intent.putExtra("StartLogin", true);
		startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	public void OnDidFinishLoad(int nTag) {
		// A null dataContent is treated as a failed load: a toast is shown, the refresh header
		// ends and the list is not notified.
		if(_source.dataContent == null){
			Toast.makeText(getActivity(), "未能获取数据，请稍后重试", Toast.LENGTH_SHORT).show();
			_listView.onRefreshComplete(false);
			return ;
		}
		
		
		_adapter.notifyDataSetChanged();
		_listView.onRefreshComplete(true);
	}
	@Override
	public void OnDidFailLoad(int nTag, String msg,int httpReturnCode) {
		// Closes the refresh header and shows the server message; the rows keep their previous
		// content.
		_listView.onRefreshComplete(true);
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The returned invoiceTitle is stored first so that updateUserInfo rebuilds the rows from
		// it.
		if(requestCode == RECEIPT_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			String strValue = data.getStringExtra("invoiceTitle");
			AppUtil.getInstance().userCenter.setInvoiceTitle(strValue);
			_source.updateUserInfo();
			_adapter.notifyDataSetChanged();
		}else if(requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			
			_source.updateUserInfo();
			_adapter.notifyDataSetChanged();
		}else if(requestCode == DataDefine.LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			// In server mode a successful login is handed to the host, which must be a
			// MainTabActivity or the cast fails; otherwise only this list is rebuilt.
			if(AppUtil.getInstance().userCenter.isServerMode()){
				MainTabActivity mainAy = (MainTabActivity)this.getActivity();
				mainAy.changeMode();
			}else{
				_source.updateUserInfo();
				_adapter.notifyDataSetChanged();
			}
		}
		
	}
	
}

/*
 * Hosts the three main tabs in a FragmentTabHost and an options menu for feedback, business info,
 * cache clearing, update checks and about. onCreate sets the layout, stores the feedback agent on
 * the AppUtil singleton and starts analytics, then initView creates the tab host and setupPage
 * fills it. The fragment classes and tab labels depend on userCenter.isServerMode(), which is read
 * only while the tabs are built, so changeMode restarts the activity to rebuild them. Analytics
 * session tracking is paired in onResume and onPause.
 */
package com.norrofen.bcbapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.bcbapp.network.URLCache;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainTabActivity extends FragmentActivity {
	private LayoutInflater _layoutInflater;
	private FragmentTabHost _TabHost;
	/**
	 * The three arrays are parallel by tab index: fragmentArray for normal mode, fragmentArrayS
	 * for server mode, and mImageViewArray for the tab icons. setupPage takes its loop count from
	 * fragmentArray, so all three must keep the same length.
	 */
	private Class fragmentArray[] = {RestaurantActivity.class,ScanningActivity.class,UserCenterActivity.class};
	private Class fragmentArrayS[] = {OrderFoodSActivity.class,TableSelectSActivity.class,UserCenterActivity.class};
	private int mImageViewArray[] = {R.layout.tab_restaurants_btn,R.layout.tab_mean_btn,R.layout.tab_uc_btn};
	
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long _firstTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);
		
		// The agent is kept on the AppUtil singleton because menu item 1 opens feedback through
		// it, so it must exist before the menu is used.
		AppUtil.getInstance()._agent = new FeedbackAgent(this);   
		AppUtil.getInstance()._agent.sync();
		MobclickAgent.updateOnlineConfig(this);
	    MobclickAgent.setAutoLocation(true);
		
		initView();
		
		UmengUpdateAgent.update(this);
	}
	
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(){
		_layoutInflater = LayoutInflater.from(this);
		
		//实例化TabHost对象，得到TabHost
		_TabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup binds the host to this activity's fragment manager and to realtabcontent as the
		// container for each tab's fragment; it must precede addTab.
		_TabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		setupPage();
	}
	
	private void setupPage(){
		//得到fragment的个数
		int count = fragmentArray.length;
		
		Resources res = getResources();
		String [] tabNames;
		// The chosen label array needs at least as many entries as fragmentArray, or tabNames[i]
		// throws.
		if(AppUtil.getInstance().userCenter.isServerMode()){
			tabNames = res.getStringArray(R.array.server_tab_items_name);
		}
		else
			tabNames = res.getStringArray(R.array.tab_items_name);
		
		for(int i = 0; i < count; i++){	
			TabHost.TabSpec tabSpec = _TabHost.newTabSpec(tabNames[i]).setIndicator(getTabItemView(i,tabNames[i]));
			if(AppUtil.getInstance().userCenter.isServerMode())
				_TabHost.addTab(tabSpec, fragmentArrayS[i], null);
			else
				_TabHost.addTab(tabSpec, fragmentArray[i], null);
			//设置Tab按钮的背景
			 _TabHost.getTabWidget().getChildAt(i).setBackgroundColor(getResources().getColor(R.color.cl_normal_white));
		}
	}
	
	@SuppressLint("InflateParams")
	private View getTabItemView(int index,String strName){
		View view = _layoutInflater.inflate(R.layout.tab_item_view, null);
		
		ImageView img = (ImageView)view.findViewById(R.id.tab_imageview);
		img.setImageResource(mImageViewArray[index]);
		
		TextView tv = (TextView)view.findViewById(R.id.tab_textview);
		tv.setText(strName);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			long secondTime = System.currentTimeMillis();
			// A press more than 1200 ms after the last hinted press shows the hint and consumes
			// the event. Example: a press at 10000 ms hints and stores 10000; a press at 10900 ms
			// is 900 ms later, so it falls through to finishActivity(0) and super.onKeyUp.
			if ( secondTime - _firstTime > 1200) {
				Toast.makeText( this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				_firstTime = secondTime;
				return true;
			}else {
				finishActivity(0);
	 		}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	
	/**
	 * 选择每项的事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, including ids not handled here, is reported as consumed by returning true.
		super.onOptionsItemSelected(item);
		Intent intent;
		switch(item.getItemId()){
		case R.id.menu_action_item1:
		{
			AppUtil.getInstance()._agent.startFeedbackActivity();
		}
		break;
		case R.id.menu_action_item2:
		{
			intent = new Intent();
			intent.setClass(this, BusinessActivity.class);
			startActivity(intent);
		}
		break;
		case R.id.menu_action_item3:
		{
			onClearCache();
		}
		break;
		case R.id.menu_action_item4:
		{
			checkUpdate();
		}
		break;
		case R.id.menu_action_item5:
		{
			intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
		break;
		}
		return true;
	}
	private void checkUpdate(){
		// maxversion is an online config parameter, requested by updateOnlineConfig in onCreate.
		// MobileUtil.isUpdate compares it with the installed version name to choose between the
		// upgrade dialog and the up-to-date dialog.
		String strVer = MobclickAgent.getConfigParams(this, "maxversion");
		SLog.d(strVer + "  " + MobileUtil.getVersionName());
		if (MobileUtil.isUpdate(MobileUtil.getVersionName(),strVer)){
			AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
			builder.setTitle("检查更新");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("检查到有最新版本,请选择确定立即升级") ;
			
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UmengUpdateAgent.forceUpdate(MainTabActivity.this); 
				}
			};
			builder.setPositiveButton("确定", click);
			builder.setNegativeButton("否",null);  
			AlertDialog ad = builder.create();
			ad.show();
		}
		else{
			AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
			builder.setTitle("检查更新");
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage("您当前已经为最新版本!") ;
			
			builder.setPositiveButton("确定", null);
			AlertDialog ad = builder.create();
			ad.show();
		}
	}
	public void onClearCache() {
		AlertDialog.Builder builder = new  AlertDialog.Builder(this);  
		builder.setTitle("确定清除缓存吗？") ;
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage("请选择确定清除缓存") ;
		
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The document cache and the image cache are both cleared, and only after the user
				// confirms.
				URLCache.shareDoc().clearCache();
				URLCache.shareImage().clearCache();
				Toast.makeText(MainTabActivity.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			}
		};
		builder.setPositiveButton("确定", click);
		builder.setNegativeButton("否", null);  
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void changeMode(){
		// new Handler() binds to the calling thread's looper, so this must run on a looper thread
		// such as the main one. Posting defers the restart until the current call returns; the new
		// instance runs onCreate again and builds tabs for the mode isServerMode() reports at that
		// point.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(MainTabActivity.this,MainTabActivity.class);
				MainTabActivity.this.startActivity(mainIntent);
				MainTabActivity.this.finish();
			}
		});
	}
	
}

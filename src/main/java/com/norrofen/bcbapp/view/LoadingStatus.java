/*
 * Switches a screen between four mutually exclusive states: the caller's content view, an empty
 * panel, an error panel with a retry button, and a loading panel. The panels come from an inflated
 * layout, and the content view is supplied by the caller through setShowView. showState makes one
 * of the four visible, hides the other three, and records the requested state.
 */
package com.norrofen.bcbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.bcbapp.R;

public class LoadingStatus extends FrameLayout {
	
	/**
	 * The values passed to showState and returned by getLoadState; each selects the single view
	 * left visible.
	 */
	public static final int FINISH = 0;//加载完成
	public static final int EMPTY = 1;//加载为空
	public static final int ERROR = 2;//加载出错
	public static final int LOADING = 3;//加载中
	
	private Context mContext = null;
	/**
	 * Last value given to showState, recorded even if it matched no case; it is 0 (FINISH) before
	 * the first call.
	 */
	private int layoutType;
	
	private LinearLayout mEmptyLinear = null;
	private LinearLayout mErrorLinear = null;
	private RelativeLayout mLoadingRelative = null;
	/**
	 * Must be set through setShowView before showState is called, because every case dereferences
	 * it and a null here throws NullPointerException.
	 */
	private View mShowView = null;
	
	public Button retryButton = null;
	private TextView _txtEmpty;
	private TextView _txtError;

	public LoadingStatus(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public LoadingStatus(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public LoadingStatus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
		initView();
	}

	public void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.load_state_layout, this, true);
		
		mEmptyLinear = (LinearLayout) findViewById(R.id.ll_home_activity_empty);
		mErrorLinear = (LinearLayout) findViewById(R.id.ll_home_activity_error);
		mLoadingRelative = (RelativeLayout) findViewById(R.id.rl_home_activity_loading);
		// The retry button is looked up inside the error panel, so it is only visible in the ERROR
		// state.
		retryButton = (Button) mErrorLinear.findViewById(R.id.btn_home_activity_try);
		_txtEmpty = (TextView)findViewById(R.id.tv_home_activity_empty);
		_txtError = (TextView)findViewById(R.id.tv_home_activity_error);
	}
	
	public void setShowView(View sView) {
		this.mShowView = sView;
	}
	
	public void setEmptyText(String strTxt){
		_txtEmpty.setText(strTxt);
	}
	
	public void setErrorText(String strTxt){
		_txtError.setText(strTxt);
	}
	
	public int getLoadState() {
		return this.layoutType;
	}
	
	/**
	 * Example: showState(ERROR) hides the content, empty and loading views and shows the error
	 * panel. An unknown value such as 7 changes no visibility, but it is still stored as the
	 * state.
	 */
	public void showState(int type){
		switch(type){ 
		//网络获取成功，加载完成 
		case FINISH: 
			mShowView.setVisibility(View.VISIBLE); 
			mEmptyLinear.setVisibility(View.GONE); 
			mErrorLinear.setVisibility(View.GONE); 
			mLoadingRelative.setVisibility(View.GONE); 
			break; 
		//网络获取成功，数据为空 
		case EMPTY: 
			mShowView.setVisibility(View.GONE); 
			mEmptyLinear.setVisibility(View.VISIBLE); 
			mErrorLinear.setVisibility(View.GONE); 
			mLoadingRelative.setVisibility(View.GONE); 
			break; 
		//网络获取失败 
		case ERROR: 
			mShowView.setVisibility(View.GONE); 
			mEmptyLinear.setVisibility(View.GONE); 
			mErrorLinear.setVisibility(View.VISIBLE); 
			mLoadingRelative.setVisibility(View.GONE); 
			break; 
		//加载中 
		case LOADING: 
			mShowView.setVisibility(View.GONE); 
			mEmptyLinear.setVisibility(View.GONE); 
			mErrorLinear.setVisibility(View.GONE); 
			mLoadingRelative.setVisibility(View.VISIBLE); 
			break; 
		default: 
			break; 
		} 
		this.layoutType = type;
	}
}

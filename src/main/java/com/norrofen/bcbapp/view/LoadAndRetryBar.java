/*
 * A footer bar that shows one of two rows inflated from a layout: a full row with a spinner and a
 * "loading" label, or a short row with a single message. showLoadingBar shows the full row.
 * setErrorMsg, setNoDateMsg and showNoIndicatorBar show the short row with different text. dismiss
 * hides the whole frame. The frame is enabled in the error state and disabled in the no-data
 * state, which decides whether it takes clicks.
 */
package com.norrofen.bcbapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.SLog;

/**
 * 加载…… 重试条
 * 
 * 
 */
public class LoadAndRetryBar extends LinearLayout {
	
	private FrameLayout thisView;
	private ProgressBar loadingBar;
	private TextView loadingTile;
	private LinearLayout layout;
	private LinearLayout shortLayout;
	private TextView shortText;
	private Context mContext = null;

	public LoadAndRetryBar(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public LoadAndRetryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * Both constructors call this; every other method depends on the fields resolved here, and the
	 * loading label gets its wait text once.
	 */
	public void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.loading_bar_layout, this, true);
		loadingBar = (ProgressBar) findViewById(R.id.loading_progress);
		loadingTile = (TextView) findViewById(R.id.loading_textview);
		thisView = (FrameLayout) findViewById(R.id.loading_and_retry_bar);
		layout = (LinearLayout) findViewById(R.id.layout);
		shortLayout = (LinearLayout) findViewById(R.id.layout_short);
		shortText = (TextView) findViewById(R.id.loading_textview_short);
		loadingTile.setText(AppUtil.getInstance().getString(R.string.loading_wait));
	}

	/**
	 * Shows the short row with the fixed error string from resources and re-enables the frame so a
	 * click on it can start a retry.
	 */
	public void setErrorMsg(String msg) {
		thisView.setVisibility(View.VISIBLE);
		thisView.setEnabled(true);
	    layout.setVisibility(View.GONE);
	    shortLayout.setVisibility(View.VISIBLE);
	    shortText.setText(AppUtil.getInstance().getString(R.string.loading_error));
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * Disables the frame, so a click listener set on it no longer fires while "no data" is shown.
	 */
	public void setNoDateMsg(){
		thisView.setVisibility(View.VISIBLE);
		thisView.setEnabled(false);
		SLog.v(SLog.KCS_TAG, "LoadAndRetryBar setNoDateMsg ");
		layout.setVisibility(View.GONE);
		shortText.setText(AppUtil.getInstance().getString(R.string.loading_ondata));
	    shortLayout.setVisibility(View.VISIBLE);
	    thisView.invalidate();
	}

	public void showLoadingBar() {
		thisView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
	    shortLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * info must not be null, because trim is called on it.
	 */
	public void showNoIndicatorBar(String info) {
		thisView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
	    shortLayout.setVisibility(View.VISIBLE);
	    shortText.setText(info.trim());
	}

	public void dismiss() {
		thisView.setVisibility(View.GONE);
	}

	/**
	 * The listener is attached to the loading label inside the full row, not to the outer frame.
	 */
	public void setRetryButtonOnClickListener(OnClickListener clickListener) {
		loadingTile.setOnClickListener(clickListener);
	}
}

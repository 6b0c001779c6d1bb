/*
 * A pull-to-refresh header whose arrow, spinner and two text lines are switched by three state
 * methods: pull, release and refreshing. A "last updated" label is kept in private
 * SharedPreferences. updateTimeLable stores the current time, and the pull and refreshing states
 * read it back. showGoneState collapses the header by setting its height to zero.
 */
package com.norrofen.bcbapp.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrofen.bcbapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新头部
 * 
 * 
 */
public class PullHeadView extends LinearLayout {

	/**
	 * The same string is used both as the preferences file name and as the key inside it.
	 */
	private final String SP_NAME = "pull_list_update_time";

	private Context context;

	private ImageView ivArrow;
	private ProgressBar pbRefreshing;
	private TextView tvRefreshText;
	private TextView tvRefreshTime;
	private LinearLayout layoutWhole;
	private TextView tvLine;

	/**
	 * The three state texts are read from resources once in initView and reused on every state
	 * change.
	 */
	private String szRefreshing;
	private String szPullRefresh;
	private String szReleaseRefresh;

	public ImageView getIvArrow() {
		return ivArrow;
	}

	public PullHeadView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public PullHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.pull_list_item_head, this, true);

		layoutWhole = (LinearLayout) findViewById(R.id.layout_whole);
		pbRefreshing = (ProgressBar) findViewById(R.id.pb_refresh);
		ivArrow = (ImageView) findViewById(R.id.imageview_refresh);
		tvRefreshText = (TextView) findViewById(R.id.tv_pull_to_refresh_text);
		tvRefreshTime = (TextView) findViewById(R.id.tv_pull_to_refresh_time);
		tvLine = (TextView) findViewById(R.id.textview_pulllist_line);

		szRefreshing = context.getString(R.string.string_refreshing);
		szPullRefresh = context.getString(R.string.pull_to_refresh_pull_label);
		szReleaseRefresh = context.getString(R.string.release_to_refresh_pull_label);
	}

	/**
	 * 获取时间Lable
	 * 
	 */
	private String getTimeLable() {
		// Returns the stored label, or, when nothing has been stored yet, a label with the current
		// time. That fallback is not saved, so each call without a stored value shows the time of
		// that call.
		String lastTime = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE).getString(SP_NAME, "");
		if (lastTime == null || lastTime.equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			lastTime = context.getString(R.string.string_update_time, sdf.format(new Date()));
		}
		return lastTime;
	}

	/**
	 * 在sharePerference中保存上次刷新时间
	 */
	public void updateTimeLable() {
		// The label is formatted to minute precision, for example "2-digit hour:minute" after the
		// date. commit writes it synchronously, before this method returns.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String curTime = context.getString(R.string.string_update_time, sdf.format(new Date()));
		context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE).edit().putString(SP_NAME, curTime).commit();
	}

	/**
	 * 更新刷新界面
	 * 
	 */
	public void showRefreshingState() {
		ivArrow.setVisibility(View.GONE);
		pbRefreshing.setVisibility(View.VISIBLE);

		tvRefreshText.setText(szRefreshing);
		tvRefreshTime.setText(getTimeLable());
	}

	/**
	 * 显示下拉刷新状态
	 * 
	 */
	public void showPullState() {
		ivArrow.setVisibility(View.VISIBLE);
		pbRefreshing.setVisibility(View.GONE);

		tvRefreshText.setText(szPullRefresh);
		tvRefreshTime.setText(getTimeLable());
	}

	/**
	 * 显示释放刷新状态
	 * 
	 */
	public void showReleaseState() {
		ivArrow.setVisibility(View.VISIBLE);
		pbRefreshing.setVisibility(View.GONE);

		// The time line is left unchanged here and keeps whatever the pull state last set.
		tvRefreshText.setText(szReleaseRefresh);
	}

	/**
	 * 隐藏刷新界面
	 * 
	 */
	public void showGoneState() {
		// Collapses the inner layout by forcing its height to 0. The padding used by the list to
		// slide the header is not changed.
		ViewGroup.LayoutParams params = layoutWhole.getLayoutParams();
		params.height = 0;

		layoutWhole.setLayoutParams(params);
	}

}

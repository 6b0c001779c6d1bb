/*
 * Shows the about screen: on creation it loads the layout, takes its title from a string resource
 * and writes the app name with the installed version into the title text. Each resume and pause is
 * reported to Umeng analytics.
 */
package com.norrofen.bcbapp;

import android.os.Bundle;
import android.widget.TextView;

import com.norrofen.bcbapp.util.MobileUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于: 应用名称、版本和说明
 */
public class AboutActivity extends NavigationBarActivity {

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
		setContentView(R.layout.about_layout);
		setTitle(getString(R.string.action_item5));
		TextView tvTitle = (TextView) findViewById(R.id.tv_about_title);
		tvTitle.setText(getString(R.string.app_name) + " V" + MobileUtil.getVersionName());
	}
}

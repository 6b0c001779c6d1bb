/*
 * Shows the static business cooperation screen from its layout with a string-resource title, and
 * reports each resume and pause to Umeng analytics.
 */
package com.norrofen.bcbapp;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 商务合作
 */
public class BusinessActivity extends NavigationBarActivity {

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
		setContentView(R.layout.business_layout);
		setTitle(getString(R.string.action_item2));
	}
}

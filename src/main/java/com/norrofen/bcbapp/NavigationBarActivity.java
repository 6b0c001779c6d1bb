/*
 * Base activity that replaces the action bar content with a custom layout holding a back button, a
 * title and an optional right button. Subclasses must call super.onCreate before setTitle,
 * setRightTitle or setRightImage, because the views are looked up there.
 */
package com.norrofen.bcbapp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NavigationBarActivity extends Activity implements View.OnClickListener {
	public Button _backBtn;
	public TextView _titleView;
	private View _vCuostom;
	Button rightButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		// Only the custom view is displayed, so the default title and home icon stay hidden.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		_vCuostom=inflater.inflate(R.layout.actionbar_layout, null);
		
		ActionBar.LayoutParams layoutBar = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(_vCuostom, layoutBar);
		
		_backBtn = (Button)_vCuostom.findViewById(R.id.ib_actionBar_back);
		_titleView = (TextView)_vCuostom.findViewById(R.id.tv_actionBar_title);
		rightButton = (Button)_vCuostom.findViewById(R.id.ib_navBar_right);
		
		_backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view){
		switch(view.getId()){
		case R.id.ib_actionBar_back:
			finish();
		break;
		}
	}
	
	public void hideBack() {
		_backBtn.setVisibility(View.GONE);
	}
	
	/**
	 * This overload takes a String, so a call with a string literal, as in subclasses, lands here
	 * and writes to the custom title view rather than the activity title.
	 */
	public void setTitle(String strTitle){
		_titleView.setText(strTitle);
	}
	
	public void setRightTitle(String strTitle){
		if(rightButton == null)
			rightButton = (Button)_vCuostom.findViewById(R.id.ib_navBar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(strTitle);
	}
	
	@SuppressWarnings("deprecation")
	public void setRightImage(int nRes){
		rightButton.setBackgroundResource(nRes);
		if(rightButton.getVisibility() == View.GONE)
			rightButton.setVisibility(View.VISIBLE);
	}
}

/*
 * Base fragment that builds its content view and an optional custom action bar view once, through
 * the overridable initView and getActiveBarView hooks, and reuses both on later onCreateView
 * calls. Each time the view is created, it detaches the cached views from any old parent and
 * installs the bar view. When there is no bar view, it falls back to showing home and title.
 * initData runs once, on the first onActivityCreated after a root view exists.
 */
package com.norrofen.bcbapp;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TBaseFragment extends Fragment{
	public View _rootView=null;
	boolean _bCreate=false;
	public View _barView=null;
	public Button _rightBtn=null;
	
	private String _strTitle="";
	private ActionBar.LayoutParams _pLayout = null;
  
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Views are built only on the first call, and later calls reuse the cached ones.
		if(_rootView==null)
		{
			_rootView=initView(inflater,container);
			LayoutInflater inflator = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_barView=getActiveBarView(inflator);
			if(_barView!=null)
			{
				_pLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
			}
			
		}
		ViewGroup rootParent=(ViewGroup)_rootView.getParent();
		// A view can have only one parent, so the cached root is detached from its previous
		// container before it is returned again.
		if(rootParent!=null)
		{
			rootParent.removeView(_rootView);
		}
		
		ActionBar actionBar=getActivity().getActionBar();
		if(_barView!=null)
		{
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			// The cached bar view is detached from the previous action bar for the same reason
			// before it is set again.
			ViewGroup barParent=(ViewGroup)_barView.getParent();
			if(barParent!=null)
			{
				barParent.removeView(_barView);
			}
			
			actionBar.setCustomView(_barView,_pLayout);
		}
		else{
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		}
		
	  return _rootView;
	}

	public void setTitle(String strTitle)
	{
		if(_barView!=null)
		{
			TextView txtTitle=(TextView)_barView.findViewById(R.id.tv_actionBar_title);
			txtTitle.setText(strTitle);
			// The title is recorded only when a bar view exists; otherwise the call does nothing.
			_strTitle=strTitle;
		}
	}
	
	public void setRightImage(int nRes)
	{
		if(_rightBtn==null)
		{		
			_rightBtn=(Button)_barView.findViewById(R.id.ib_actionBar_right);		
			// The button is made visible only when it is first looked up. Later calls only change
			// its background, unlike setRightTitle, which sets visibility every time.
			_rightBtn.setVisibility(View.VISIBLE);
		}
		_rightBtn.setBackgroundResource(nRes);
	}
	public void setRightTitle(String strTitle)
	{
		if(_rightBtn==null)
		{
			_rightBtn=(Button)_barView.findViewById(R.id.ib_actionBar_right);
		}
		_rightBtn.setVisibility(View.VISIBLE);
		_rightBtn.setText(strTitle);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// _bCreate makes initData run once even if onActivityCreated runs again. Without a root
		// view, initData is not run.
		if(_rootView!=null&&!_bCreate)
		{
			_bCreate=true;
			initData();
		}
	}
	/**
	 * Hooks for subclasses. onCreateView calls initView and getActiveBarView, and
	 * onActivityCreated calls initData.
	 */
	public View initView(LayoutInflater inflater,ViewGroup container){
		return null;
	}
	
	public void initData(){}
	
	public View getActiveBarView(LayoutInflater inflater){
		return null;
	}
}

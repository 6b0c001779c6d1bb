/*
 * Draws a row of page-indicator dots over a half-transparent black background, one dot per list
 * entry, with the dot at the current position fully opaque and the others faded. setData must run
 * before setShowPos or any draw, since both read the list's size; setShowPos redraws only for an
 * index below that size.
 */
package com.norrofen.bcbapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrofen.bcbapp.util.MobileUtil;

import java.util.List;

public class TGalleryFloatView extends RelativeLayout {

	public TGalleryFloatView(Context context) {
		super(context);
		initView();
	}
	
	public TGalleryFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public TGalleryFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		_paint = new Paint();
		_paint.setAntiAlias(true);
		_paint.setStyle(Paint.Style.FILL);
		setBackgroundColor(Color.argb(127, 0, 0, 0));
	}
	
	public void setData(List<String> listObj) {
		_listObj = listObj;
	}
	
	public void setShowPos(int nPos) {
		if(nPos < _listObj.size()) {
			_pos = nPos;
			invalidate();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int nRadius = MobileUtil.dpToPx(4);
		int nSpacing = MobileUtil.dpToPx(12);
		
		int nTop = MobileUtil.dpToPx(15);
		// The row is right-aligned: with 3 entries and 12dp spacing, the first dot's centre sits
		// 3*12+6 = 42dp left of the right edge, and the last sits 18dp left of it.
		int nLeft = _listObj.size() * nSpacing;
		nLeft += MobileUtil.dpToPx(6);
		nLeft = getWidth()-nLeft;
		for(int i = 0; i < _listObj.size(); i++) {
			if(_pos == i) {
				_paint.setARGB(255, 255, 255, 255);
			} else {
				_paint.setARGB(120, 255, 255, 255);
			}
			
			canvas.drawCircle(nLeft, nTop, nRadius, _paint);
			nLeft += nSpacing;
		}
		super.onDraw(canvas);
	}
	
	private int _pos = 0;
	private Paint _paint;
	private List<String> _listObj;
}

package com.norrofen.bcbapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.bcbapp.R;

/**
 * Stepper with increment and decrement buttons. A click never leaves [min, max], but setValue is
 * not checked.
 */
public class TDataPicker extends LinearLayout {
	public interface TDataPickerDelegate {
		public void pickerValueChanged(int nValue, boolean bAdd);
		/**
		 * Returning true cancels the step. The value passed is the current value minus one, in
		 * both directions.
		 */
		public boolean pickerValueBeforeChange(int nValue, boolean bAdd);
	}
	
	private int _nMinValue = 0;
	private int _nMaxValue = 0;
	private int _nCurValue = 1;
	private TextView _txtValue;
	private TDataPickerDelegate _delegate = null;
	private Context context;
	
	public TDataPicker(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	public TDataPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TDataPicker);
		// Min defaults to 1 and max to 30. The one-argument constructor keeps min 0 and max 0.
		_nMinValue = a.getInt(R.styleable.TDataPicker_minValue, 1);
		_nMaxValue = a.getInt(R.styleable.TDataPicker_maxValue, 30);
		a.recycle();
		initView();
	}

	public TDataPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TDataPicker);
		_nMinValue = a.getInt(R.styleable.TDataPicker_minValue, 1);
		_nMaxValue = a.getInt(R.styleable.TDataPicker_maxValue, 30);
		a.recycle();
		initView();
	}
	
	public void setDelegate(TDataPickerDelegate delegate) {
		_delegate = delegate;
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.tdata_picker_layout, this, true);
		_txtValue = (TextView)findViewById(R.id.tv_dp_value);
		_txtValue.setText(String.format("%d", _nCurValue));
		
		Button btnPlus = (Button)findViewById(R.id.btn_dp_top);
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean bIngore = false;
				boolean bAdd = true;
				if(_delegate != null) {
					bIngore = _delegate.pickerValueBeforeChange( (_nCurValue-1), bAdd );
				}
				
				// A click at max changes nothing and reports nothing; with max 30, going from 29 to
				// 30 reports 30.
				if(!bIngore && _nCurValue < _nMaxValue) {
					_nCurValue++;
					
					_txtValue.setText( String.format("%d", _nCurValue) );
					if(_delegate != null) {
						_delegate.pickerValueChanged(_nCurValue, bAdd);
					}
				}
			}
		});
		
		Button btnMinus = (Button)findViewById(R.id.btn_dp_bottom);
		btnMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean bIngore = false;
				boolean bAdd = false;
				if(_delegate != null) {
					bIngore = _delegate.pickerValueBeforeChange( (_nCurValue-1), bAdd );
				}
				
				// A decrement notifies after the change, with the new value. With min 1 and value
				// 2, the value becomes 1 and the delegate gets 1. Nothing is reported when already
				// at min.
				if(!bIngore && _nCurValue > _nMinValue) {
					_nCurValue--;
					
					_txtValue.setText( String.format("%d", _nCurValue) );
					if(_delegate != null) {
						_delegate.pickerValueChanged(_nCurValue, bAdd);
					}
				}
			}
		});
	}
	
	///////////////////////////////// PUBLIC INTERFACE /////////////////////////////////
	public void setMinValue(int nValue) {
		_nMinValue = nValue;
	}
	
	public void setMaxValue(int nValue) {
		_nMaxValue = nValue;
	}
	
	public int getValue() {
		return _nCurValue;
	}
	
	/**
	 * Not checked against min or max. The setters above do not re-clamp the current value either.
	 */
	public void setValue(int nValue) {
		_nCurValue = nValue;
		_txtValue.setText( String.format("%d", _nCurValue) );
	}
}

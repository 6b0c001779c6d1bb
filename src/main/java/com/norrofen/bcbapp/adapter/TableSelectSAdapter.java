/*
 * Lists tables from JSON objects with holder-based row recycling, but the select button is enabled
 * only when status equals kTableStatusUsed and is disabled otherwise. The click listener, made
 * once per inflated row, reads the holder from the button's tag. It passes the holder's position
 * to the registered OnSelectListener, except when status equals kTableStatusIdle. Every part of a
 * row, including the button's enabled state, is reset on each bind, so a recycled row shows only
 * the current table.
 */
package com.norrofen.bcbapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.datasource.DataDefine;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableSelectSAdapter extends ArrayAdapter<JSONObject> {
	
	private int _nResId = 0;
	private LayoutInflater _layoutInflater;
	/**
	 * May stay null; clicks then reach no listener.
	 */
	private OnSelectListener _cListener = null;
	
	public TableSelectSAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		
		_nResId = textViewResourceId;
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public TableSelectSAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
		super(context, textViewResourceId, objects);
		
		// The resource id doubles as the row layout, so it must contain every id looked up in
		// getView. Both constructors set the inflater.
		_nResId = textViewResourceId;
		_layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOnSelectListener(OnSelectListener onCListener) {
		_cListener = onCListener;
	}
	
	public interface OnSelectListener {
		/**
		 * Receives the adapter position of the row whose button was pressed.
		 */
		public void onSelectClick(int position);
	}
	
	public class TableSelectItemViewHolder {
		public TextView tvTableNum;
		public TextView tvTableType;
		public TextView tvTableSeat;
		public RelativeLayout rlLayout;
		public TextView tvTableState;
		public Button btnSelect;
		/**
		 * Status last bound to this row; the click listener checks it when the button is pressed.
		 */
		public int nState;
		
		public int position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		JSONObject objItem = this.getItem(position);
		TableSelectItemViewHolder holder = null;
		
		if (null == convertView) {
			holder = new TableSelectItemViewHolder();
			
			convertView = _layoutInflater.inflate(_nResId, null);
			
			holder.tvTableNum = (TextView)convertView.findViewById(R.id.tv_table_s_num);
			holder.tvTableType = (TextView)convertView.findViewById(R.id.tv_table_s_type_value);
			holder.tvTableSeat = (TextView)convertView.findViewById(R.id.tv_table_s_seat_value);
			holder.tvTableState = (TextView)convertView.findViewById(R.id.tv_table_s_state_value);
			holder.btnSelect = (Button)convertView.findViewById(R.id.btn_table_s_select);
			holder.rlLayout = (RelativeLayout)convertView.findViewById(R.id.rl_table_content);
			
			convertView.setTag(holder);
			
			// Reads the holder through the button's tag at click time, so one listener per
			// inflated row stays correct after recycling.
			View.OnClickListener onClickLis = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TableSelectItemViewHolder holder = (TableSelectItemViewHolder)v.getTag();
					
					// Idle tables are dropped here as well as by the disabled button below. A
					// status that is neither idle nor used also gets a disabled button.
					if (DataDefine.kTableStatusIdle == holder.nState) {
						return ;
					}
					
					if (TableSelectSAdapter.this._cListener != null) {
						TableSelectSAdapter.this._cListener.onSelectClick(holder.position);
					}
				}
			};
			holder.btnSelect.setOnClickListener(onClickLis);
		} else {
			holder = (TableSelectItemViewHolder)convertView.getTag();
		}
		
		// The listener depends on this tag naming the row's current holder.
		holder.btnSelect.setTag(holder);
		
		try {
			holder.tvTableNum.setText(objItem.optString("tableNumber"));
			
			int nType = objItem.optInt("type");
			String strType = "普通";
			if (DataDefine.kTableTypeCom == nType) {
				strType = "包间";
			}
			holder.tvTableType.setText(strType);
			
			holder.nState = objItem.optInt("status");
			strType = "空闲";
			holder.tvTableState.setTextColor(this.getContext().getResources().getColor(R.color.cl_normal_state));
			
			// The enabled state is set in both branches, because a recycled button would otherwise
			// keep the previous table's state. For example, a row reused from a used table for an
			// idle one goes from enabled to disabled.
			if (DataDefine.kTableStatusUsed == holder.nState) {
				holder.btnSelect.setEnabled(true);
				strType = "已使用";
				holder.tvTableState.setTextColor(this.getContext().getResources().getColor(R.color.cl_normal_red));
				
				holder.rlLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.cl_normal_myellow));
			} else {
				holder.rlLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.cl_normal_white));
				holder.btnSelect.setEnabled(false);
			}
			
			holder.tvTableState.setText(strType);
			
			holder.position = position;
			
			// capacity uses getInt, so a missing value throws. It is read last, so state, button,
			// colours and position are already this table's.
			holder.tvTableSeat.setText(String.format("%d", objItem.getInt("capacity")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}

/*
 * Shows the dishes picked on an earlier screen, grouped by category, in a list with a header for
 * restaurant, table, invoice title and remark, and a footer with an add button. The running dish
 * count and cost are computed once in onCreate from listCategoryData. After that, item callbacks,
 * the delete dialog and dishes returned from AddFoodActivity adjust them one unit at a time. The
 * table comes from the intent or from TableSelectActivity. Placing an order needs a table and a
 * logged-in user: preData builds the JSON body, DataSource posts it, and the delegate callbacks
 * dismiss the progress dialog and either finish with RESULT_OK or show the error.
 */
package com.norrofen.bcbapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.FoodListAdapter;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.FoodCategory;
import com.norrofen.bcbapp.datasource.FoodItem;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.ui.FoodListItemView;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListActivity extends NavigationBarActivity implements
		FoodListItemView.FoodListItemViewDelegate, DataSourceDelegate {
	
	/**
	 * Request codes let onActivityResult tell a TableSelectActivity result apart from an
	 * AddFoodActivity result.
	 */
	private final int TABLE_REQUEST_CODE = 2;
	private final int AddFood_REQUEST_CODE = 3;
	
	/**
	 * The add and delete helpers change this list in place and then call notifyDataSetChanged on
	 * the adapter built from it in initView.
	 */
	public List<FoodCategory> listCategoryData = null;//已选菜列表
	private FoodListAdapter _adapter = null;
	private ListView _listView = null;
	private LinearLayout _bannerView;
	private LinearLayout _footerView;
	private TextView _tvRestName = null;
	private TextView _tvTableNum = null;
	private TextView _tvPosNum = null;
	private TextView _tvCost = null;
	private TextView _tvFoodCount = null;
	protected EditText _etTicker = null;
	protected EditText _etMark = null;
	
	/**
	 * Running totals: set by getFoodCount and getFoodCost in onCreate, then moved by one dish unit
	 * at a time in foodValueChange, the delete dialog and onActivityResult.
	 */
	private int _nFoodCount = 0;
	private float _fFoodCost = 0;
	
	/**
	 * Restaurant details from the "jsonData" extra, forwarded to AddFoodActivity and
	 * TableSelectActivity and read for "restId" in preData.
	 */
	protected JSONObject _detailData;
	
	/**
	 * Keeps the dish awaiting delete confirmation so the dialog's click listener can read it
	 * later; each new prompt overwrites it.
	 */
	protected JSONObject _objData;//当前更新的数据
	
	protected JSONObject _objTable = null;//当前选中的桌台
	
	/**
	 * Created on the first order tap with this activity as its delegate, then reused by later
	 * taps.
	 */
	protected DataSource _source;
	protected ProgressDialog _pgl = null;
	
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.food_list_layout);
        
        setTitle("已选菜单");
        
        Intent intent = getIntent();
        listCategoryData = intent.getParcelableArrayListExtra("parcelable");
        //提取餐厅信息
        String strJson = intent.getStringExtra("jsonData");
        try {
			// A parse failure is only logged and leaves _detailData null.
			_detailData = new JSONObject(strJson);
		} catch (JSONException err) {
			SLog.e(err.getMessage(),err);
		}
        
        // preIntent has to run before the banner is filled, because it sets _objTable.
        preIntent(intent);
        
        // initView creates the header and footer containers that initListener and the lookups
        // below search, so it must come first.
        initView();
        initListener();
        
        _adapter.notifyDataSetChanged();
        
        _tvRestName.setText(intent.getStringExtra("name"));
        // Searched inside _bannerView because the header layout is inflated into it.
        _tvTableNum = (TextView)_bannerView.findViewById(R.id.tv_banner_table_value);
        if (_objTable != null)
        {
	        _tvTableNum.setText(_objTable.optString("tableNumber"));
        }
        else
        {
        	_tvTableNum.setText("");
        }
        _tvPosNum = (TextView)_bannerView.findViewById(R.id.tv_banner_pos_value);
        if (_objTable != null)
        {
        	// optInt yields 0 when "capacity" is absent, so the text reads "0 座".
        	_tvPosNum.setText(String.format("%d 座", _objTable.optInt("capacity")));
        }
        else
        {
        	_tvPosNum.setText("");
        }
        _etTicker = (EditText) _bannerView.findViewById(R.id.et_ticker_value);
        _etMark = (EditText) _bannerView.findViewById(R.id.et_fl_des_value);
        // Both edit fields hide the keyboard and drop focus on Done; returning false
        // keeps the default editor handling.
        _etTicker.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_etTicker.getWindowToken(), 0);
					_etTicker.clearFocus();
				}
				
				return false;
			}
        });
        _etMark.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(_etMark.getWindowToken(), 0);
					_etMark.clearFocus();
				}
				return false;
			}
        	
        });
        _tvCost = (TextView) findViewById(R.id.tv_order_cost);
        _tvFoodCount = (TextView)findViewById(R.id.tv_order_count);
        
        _nFoodCount = getFoodCount();
        _fFoodCost = getFoodCost();
        
        _tvFoodCount.setText(String.format("%d", _nFoodCount));
        _tvCost.setText(String.format("%.2f", _fFoodCost));
	}
	
	public void preIntent(Intent intent)
	{
		// The table chosen on the menu screen, or the scanned one, comes as "tableItem".
		String strTableItem = intent.getStringExtra("tableItem");
		// With no extra, _objTable stays null and the order button refuses to post until a table
		// is chosen.
		if (strTableItem != null)
		{
			try {
				_objTable = new JSONObject(strTableItem);
			} catch (JSONException err) {
				SLog.e(err.getMessage(),err);
			}
		}
	}
	
	/**
	 * Adds each dish's "number"; a missing number counts 1, as FoodListItemView shows it.
	 */
	private int getFoodCount()
	{
		int nCount = 0;
		for (int i = 0; i < listCategoryData.size(); i++) {
			FoodCategory fl = listCategoryData.get(i);
			for (int j = 0; j < fl.mCategoryItem.size(); j++) {
				// Example: dishes with number 2, no number and 3 give 2 + 1 + 3 = 6.
				nCount += Math.max(1, fl.mCategoryItem.get(j).objData.optInt("number"));
			}
		}
		
		return nCount;
	}
	
	/**
	 * Adds each dish's "money" times its number, e.g. 2 x 12.5 + 8 shows as 33.00; a dish without
	 * "money" gives NaN from optDouble and turns the total into NaN.
	 */
	private float getFoodCost() {
		float fCost = 0;
		for (int i = 0; i < listCategoryData.size(); i++) {
			FoodCategory fl = listCategoryData.get(i);
			for (int j = 0; j < fl.mCategoryItem.size(); j++) {
				JSONObject itemObj = fl.mCategoryItem.get(j).objData;
				fCost += itemObj.optDouble("money") * Math.max(1, itemObj.optInt("number"));
			}
		}

		return fCost;
	}
	
	public void initView()
	{
		_listView = (ListView) findViewById(R.id.lv_order_list);
		
        // The header is wrapped in a LinearLayout with AbsListView params, which ListView requires
        // of its items, and is added before setAdapter as older Android versions require; the
        // inflate call then attaches the layout into it.
        _bannerView = new LinearLayout(this);
        android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _bannerView.setLayoutParams(params);
        _listView.addHeaderView(_bannerView);
        LayoutInflater.from(this).inflate(R.layout.fl_header_layout, _bannerView, true);
        
        _footerView = new LinearLayout(this);
        android.widget.AbsListView.LayoutParams params1 = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _footerView.setLayoutParams(params1);
        _listView.addFooterView(_footerView);
        LayoutInflater.from(this).inflate(R.layout.fl_footer_layout, _footerView, true);
        
		_adapter = new FoodListAdapter(this, this, listCategoryData);
		_listView.setAdapter(_adapter);
		
		_tvRestName = (TextView) findViewById(R.id.tv_bannar_name);
	}
	
	private void initListener()
	{
		// The add button belongs to the footer layout, so it is looked up in _footerView.
		Button btnAdd = (Button)_footerView.findViewById(R.id.btn_fl_footer);
		btnAdd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FoodListActivity.this, AddFoodActivity.class);
				intent.putExtra("jsonData", _detailData.toString());
				startActivityForResult(intent, AddFood_REQUEST_CODE);
			}
			
		});
		
		Button btnOrder = (Button) findViewById(R.id.btn_order_prf);
		btnOrder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order: table first, then login, then the post. The login branch
				// only starts LoginActivity, so the user has to tap again afterwards.
				if (_objTable == null)
				{
					Toast.makeText(FoodListActivity.this, "您还未选择任何台面!", Toast.LENGTH_SHORT).show();
				}
				else if (!AppUtil.getInstance().userCenter.isLogin())
				{
					Intent intent = new Intent();
					intent.setClass(FoodListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					try {
						JSONObject objBody = new JSONObject();
						preData(objBody);
						
						if (_source == null) {
							_source = new DataSource(FoodListActivity.this);
						}
						// The progress dialog is shown before posting and dismissed in
						// OnDidFinishLoad or OnDidFailLoad.
						_pgl = ProgressDialog.show(FoodListActivity.this, null,
								"下单中...");
						// 开始上传数据
						_source.post(ProxyProtocol.postOrderForm(), objBody
								.toString());
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
			}
			
		});
		
		Button btnSelect = (Button)findViewById(R.id.btn_banner_select);
		btnSelect.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FoodListActivity.this, TableSelectActivity.class);
				intent.putExtra("jsonData", _detailData.toString());
				startActivityForResult(intent, TABLE_REQUEST_CODE);
			}
			
		});
	}
	
	/**
	 * Fills objBody only when a table is selected; otherwise it leaves objBody empty. The body
	 * holds tableId, an empty description, resId taken from restId, optional invoiceTitle and
	 * markContent, and an items array with one cookbookId/number pair per dish, in list order.
	 */
	public void preData(JSONObject objBody) throws JSONException
	{
		//首先检测数据是否有效
		if (_objTable != null)
		{
			objBody.put("tableId", _objTable.optString("tableId"));
			objBody.put("description", "");
			objBody.put("resId", _detailData.optInt("restId"));
			String strTicker = _etTicker.getText().toString();
			// Fields that MobileUtil reports as empty are left out of the body instead of being
			// sent.
			if (!MobileUtil.isEmptyString(strTicker))
				objBody.put("invoiceTitle",  strTicker);
			String strMark = _etMark.getText().toString();
			if (!MobileUtil.isEmptyString(strMark))
				objBody.put("markContent", strMark);
			
			JSONArray listObj = new JSONArray();
			for (int i = 0; i < listCategoryData.size(); i++)
			{
				FoodCategory fl = listCategoryData.get(i);
				for (int j = 0; j < fl.mCategoryItem.size(); j++)
				{
					JSONObject itemObj = fl.mCategoryItem.get(j).objData;
					JSONObject objItem = new JSONObject();
					objItem.put("cookbookId", itemObj.optInt("id"));
					// Sends optInt of "number" as stored, which is 0 when absent, whereas
					// getFoodCount counts such a dish as 1.
					objItem.put("number", itemObj.optInt("number"));
					listObj.put(objItem);
				}
			}
			objBody.put("items", listObj);
			
			SLog.d(objBody.toString());
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理退出返回
		super.onActivityResult(requestCode, resultCode, data);
		// A table result replaces _objTable and refreshes both banner fields.
		if (requestCode == TABLE_REQUEST_CODE && resultCode == RESULT_OK) {
			String strTableItem = data.getStringExtra("tableItem");
			try {
				_objTable = new JSONObject(strTableItem);
				_tvTableNum.setText(_objTable.optString("tableNumber"));
				_tvPosNum.setText(String.format("%d", _objTable.optInt("capacity")) + "座");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if (AddFood_REQUEST_CODE == requestCode && resultCode == RESULT_OK)
		{
			String strJson = data.getStringExtra("jsonData");
			try {
				JSONObject jsonData = new JSONObject(strJson);
				// An accepted dish counts as one unit and adds its money once. A duplicate
				// rejected by finishAddFood leaves the totals unchanged, but the list is still
				// refreshed.
				if (finishAddFood(jsonData))
				{
					_nFoodCount += 1;
					_fFoodCost += jsonData.optDouble("money");
					_tvFoodCount.setText(String.format("%d", _nFoodCount));
					_tvCost.setText(String.format("%.2f", _fFoodCost));
				}
				_adapter.notifyDataSetChanged();
			} catch (JSONException err) {
				SLog.e(err.getMessage(),err);
			}
		}
	}
	
	/**
	 * Each call moves the totals by exactly one unit of this dish, e.g. adding a 12.5 dish turns
	 * 33.00 into 45.50; nValue is not read.
	 */
	@Override
	public void foodValueChange(int nValue, boolean bAdd, JSONObject objData) {
		//更新上边界面
		if (bAdd)
		{
			_nFoodCount += 1;
			_fFoodCost += objData.optDouble("money");
		}
		else
		{
			_nFoodCount -= 1;
			_fFoodCost -= objData.optDouble("money");
		}
		
		_tvFoodCount.setText(String.format("%d", _nFoodCount));
		_tvCost.setText(String.format("%.2f", _fFoodCost));
	}

	@Override
	public boolean foodValueBeforeChange(int nValue, boolean bAdd,
			JSONObject objData) {
		//数量减到零时先确认是否删除菜品
		if (0 == nValue && !bAdd)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("删除菜品");
			builder.setMessage("确定要删除菜品吗？");
			_objData = objData;
			DialogInterface.OnClickListener click = new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirm, one unit comes off the totals before the dish is removed and the
					// list refreshed; the negative button has no listener and changes nothing.
					_nFoodCount -= 1;
					_fFoodCost -= _objData.optDouble("money");
					_tvFoodCount.setText(String.format("%d", _nFoodCount));
					_tvCost.setText(String.format("%.2f", _fFoodCost));
					
					deleteFoodItem(_objData);
					_adapter.notifyDataSetChanged();
				}
				
			};
			builder.setPositiveButton("确定", click);
			builder.setNegativeButton("否", null);
			AlertDialog ad = builder.create();
			ad.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the first dish whose "id" matches, and its category too if that empties it. It
	 * returns right after removing, so the shifted indexes are never read again. If no id matches,
	 * nothing changes.
	 */
	private void deleteFoodItem(JSONObject objData)
	{
		for (int i = 0; i < listCategoryData.size(); i++) {
			FoodCategory fl = listCategoryData.get(i);
			for (int j = 0; j < fl.mCategoryItem.size(); j++) {
				JSONObject itemObj = fl.mCategoryItem.get(j).objData;
				int nCurId = objData.optInt("id");
				int nFoodId =itemObj.optInt("id");
				if (nCurId == nFoodId)
				{
					fl.mCategoryItem.remove(j);
					if (fl.mCategoryItem.size() == 0)
					{
						listCategoryData.remove(i);
					}
					return;
				}
			}
		}
	}

	/**
	 * nTag is ignored: any success dismisses the dialog, shows a toast and finishes with RESULT_OK
	 * and an empty intent.
	 */
	@Override
	public void OnDidFinishLoad(int nTag) {
		if (_pgl != null)
			_pgl.dismiss();
		Toast.makeText(FoodListActivity.this, "完成下单", Toast.LENGTH_LONG).show();
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		if (_pgl != null)
			_pgl.dismiss();
		Toast.makeText(FoodListActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Categories are scanned in order. Each one is first checked for the same "id" and then
	 * compared by name with "cookTypeName", so the dish joins the first category with that name.
	 * Categories after that one are never checked for a duplicate. Returns false only for a
	 * duplicate.
	 */
	private boolean finishAddFood(JSONObject objData)
	{
		for (int i = 0; i < listCategoryData.size(); i++) {
			FoodCategory fl = listCategoryData.get(i);
			for (int j = 0; j < fl.mCategoryItem.size(); j++) {
				JSONObject itemObj = fl.mCategoryItem.get(j).objData;
				int nCurId = objData.optInt("id");
				int nFoodId =itemObj.optInt("id");
				if (nCurId == nFoodId)
				{
					Toast.makeText(FoodListActivity.this, "该菜品已存在", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			
			String strCate = fl.getmCategoryName();
			if (strCate.compareTo(objData.optString("cookTypeName")) == 0)
			{
				fl.addItem(new FoodItem(false, objData));
				return true;
			}
		}
		
		// If no category has that name, a new one holding just this dish is appended at the end.
		FoodCategory categoryOne = new FoodCategory(objData.optString("cookTypeName"));
		categoryOne.addItem(new FoodItem(false, objData));
		listCategoryData.add(categoryOne);
		return true;
	}
}

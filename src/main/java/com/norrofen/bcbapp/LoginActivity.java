/*
 * Logs a user in: when both fields are non-empty it posts userId and password as JSON through
 * DataSource to ProxyProtocol.login. On success the response is stored through userCenter, and the
 * activity then opens MainTabActivity when started with the "StartLogin" flag, or otherwise
 * returns RESULT_OK to its caller. A failure shows the message and keeps the screen open. A
 * register link is rebuilt with a ClickableSpan that opens RegiestActivity.
 */
package com.norrofen.bcbapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.SLog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends NavigationBarActivity implements DataSourceDelegate {

	private EditText _txtAccount;
	private EditText _txtPwd;
	private TextView _tvLink;
	private ProgressDialog _pgl = null;
	private DataSource _source;
	/**
	 * Set from the "StartLogin" extra; it hides the back button and sends a successful login to
	 * MainTabActivity instead of back to the caller.
	 */
	private boolean _bStart = false;
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_layout);

		setTitle("登 录");
		
        _bStart = getIntent().getBooleanExtra("StartLogin", false);

		initView();
		initListener();
	}

	private void initView() {
		if (_bStart)
		{
			// _backBtn comes from NavigationBarActivity and is hidden when this screen is the
			// launch-time entry.
			_backBtn.setVisibility(View.GONE);
		}
		_txtAccount = (EditText) findViewById(R.id.et_login_mail);
		_txtPwd = (EditText) findViewById(R.id.et_login_pwd);
		_tvLink = (TextView) findViewById(R.id.tv_login_link);
	}

	private void initListener() {
		// 登录
		Button btnLogin = (Button) findViewById(R.id.btn_login_start);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_txtAccount.getText().length() == 0 || _txtPwd.getText().length() == 0)
				{
					Toast.makeText(LoginActivity.this, "账号或密码不能为空", Toast.LENGTH_SHORT).show();
				} 
				else
				{
					try {
						JSONObject objBody = new JSONObject();
						objBody.put("userId", _txtAccount.getText());
						objBody.put("password", _txtPwd.getText());
						//发送密码
						if (_source == null) {
							_source = new DataSource(LoginActivity.this);
						}
						_pgl = ProgressDialog.show(LoginActivity.this, null,
								"登录中...");
						// 开始上传数据
						_source.post(ProxyProtocol.login(), objBody.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});

		// Html.fromHtml turns the anchor into a URLSpan. Each URLSpan is then replaced by a
		// MyURLSpan covering the same range in a copy whose original spans were cleared, so a tap
		// runs MyURLSpan.onClick instead of opening the blank href.
		_tvLink.setClickable(false);
		String htmlLinkText = "<a href=\" \">注 册</a>";
		_tvLink.setText(Html.fromHtml(htmlLinkText));
		_tvLink.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = _tvLink.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) _tvLink.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			_tvLink.setText(style);
		}
	}

	/**
	 * The URL argument is ignored; a click clears the widget background and opens the registration
	 * screen.
	 */
	private class MyURLSpan extends ClickableSpan {
		MyURLSpan(String url) {
		}

		@Override
		public void onClick(View widget) {
			widget.setBackgroundColor(Color.TRANSPARENT);
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegiestActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		if (_pgl != null)
			_pgl.dismiss();
		// The DataSource's dataContent is logged and then handed to updateUserInfo.
		SLog.d(_source.dataContent.toString());
		//保存登录信息，从启动页进入时跳转到首页
		AppUtil.getInstance().userCenter.updateUserInfo(_source.dataContent);
		Intent i = new Intent();
		// In the launch flow MainTabActivity starts and this screen finishes; otherwise the caller
		// receives RESULT_OK with an empty intent.
		if (_bStart)
		{
			i = new Intent(this, MainTabActivity.class);
			startActivity(i);
		}
		else
			setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		if (_pgl != null)
			_pgl.dismiss();
		Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

}

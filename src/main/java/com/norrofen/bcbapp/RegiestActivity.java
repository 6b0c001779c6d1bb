/*
 * Registration form that checks the nickname, account and password are filled and that the
 * password matches its confirmation, then posts userId, password and userName as JSON to the
 * register endpoint. A progress dialog covers the request. Success shows a toast and closes the
 * screen; failure shows the server message and leaves the form for another try.
 */
package com.norrofen.bcbapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class RegiestActivity  extends NavigationBarActivity implements DataSourceDelegate {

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

    private EditText _txtName,_txtAccount,_txtPwd ,_txtrPwd;
    /**
     * Created lazily on the first valid submit and reused for later attempts.
     */
    private DataSource _source;
    private ProgressDialog _pgl  = null;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.regiest_layout);
        this.setTitle("注 册");

        initView();

        Button btnAction = (Button) this.findViewById(R.id.btn_login_sumit);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirmation field is not checked here: an empty confirmation fails the
                // equality test below, because an empty password is already rejected.
                if ( _txtAccount.getText().length() == 0
                        || _txtPwd.getText().length() == 0
                        || _txtName.getText().length() == 0) {

                    Toast.makeText(RegiestActivity.this, "昵称、账号或密码不能为空", Toast.LENGTH_SHORT).show();

                } else {

                    String strPwd = _txtPwd.getText().toString();
                    String strrPwd = _txtrPwd.getText().toString();
                    // Example: "abc" and "abd" show the mismatch toast, and nothing is sent.
                    if(!strPwd.equals(strrPwd)){

                        Toast.makeText(RegiestActivity.this, "两次输入密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }else{
                        // 发送注册
                        JSONObject objBody = null;
                        try {
                            objBody = new JSONObject();
                            objBody.put("userId", _txtAccount.getText().toString());
                            objBody.put("password", _txtPwd.getText().toString());
                            objBody.put("userName", _txtName.getText().toString());

                            if(_source == null){
                                _source = new DataSource(RegiestActivity.this);
                            }

                            // Shown only after the body is built, so a JSONException from put
                            // leaves no dialog open.
                            _pgl = ProgressDialog.show(RegiestActivity.this, null, "提交中...");
                            _source.post(ProxyProtocol.regiest(), objBody.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    private void initView(){

        _txtName        = (EditText) this.findViewById(R.id.et_login_name);
        _txtAccount     = (EditText) this.findViewById(R.id.et_login_account);
        _txtPwd         = (EditText) this.findViewById(R.id.et_login_pwd);
        _txtrPwd        = (EditText) this.findViewById(R.id.et_login_r_pwd);

    }

    @Override
    public void OnDidFinishLoad(int nTag) {

        // Any success closes the screen; this activity sends only the register request.
        if(_pgl != null){
            _pgl.dismiss();
        }
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
        this.finish();
    }

    @Override
    public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {

        if(_pgl != null){
            _pgl.dismiss();
        }
        // The dialog is closed and the form stays filled, so the user can correct it and submit
        // again.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}

/*
 * Header view that shows the signed-in user's name and picture, or a login prompt when no one is
 * signed in. Taps on its edit button are reported to an OnEditProfileListener. updateData reads
 * the login state from the user center held by AppUtil, so it needs the Application's onCreate to
 * have run. It must be called again to reflect a later change of that state.
 */
package com.norrofen.bcbapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.bcbapp.R;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.view.TImageView;

import org.json.JSONObject;

public class UserInfoView extends RelativeLayout {
	private Context context;
	private TextView _txtLogin;
	private LinearLayout _llContent = null;
	private TImageView _imgUser;
	private TextView _txtName;
	private Button _btnEdit;

	public interface OnEditProfileListener {
		public void onEditProfile();
	}

	private OnEditProfileListener _listener = null;

	public void setOnEditProfileListener(OnEditProfileListener listener) {
		this._listener = listener;
	}

	public UserInfoView(Context context) {
		super(context);
		this.context = context;
		initView();

	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.uc_userinfo_layout, this,
				true);
		_llContent = (LinearLayout) findViewById(R.id.ll_userinfo_content);
		_txtLogin = (TextView) findViewById(R.id.tv_userinfo_login);
		_imgUser = (TImageView) findViewById(R.id.tiv_userinfo_img);
		_txtName = (TextView) findViewById(R.id.tv_userinfo_name);
		_btnEdit = (Button) findViewById(R.id.btn_userinfo_edit);
		_btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap with no listener set does nothing.
				if (_listener != null) {
					_listener.onEditProfile();
				}

			}
		});

	}

	public void updateData() {
		// When logged in, the name comes from the userName field and the image from the stored
		// user image URL; the content is shown and the prompt hidden. When logged out, the reverse
		// holds, and the image view gets a default cover drawable.
		if (AppUtil.getInstance().userCenter.isLogin()) {
			JSONObject objUserInfo = AppUtil.getInstance().userCenter
					.getUserInfo();
			_txtName.setText(objUserInfo.optString("userName"));
			_llContent.setVisibility(View.VISIBLE);
			_txtLogin.setVisibility(View.GONE);

			_imgUser.urlPath(AppUtil.getInstance().userCenter
							.getUserImage());
		} else {
			_llContent.setVisibility(View.GONE);
			_txtLogin.setVisibility(View.VISIBLE);
			_imgUser.setDefaultImage(R.drawable.bg_h_cover);
		}
	}
}

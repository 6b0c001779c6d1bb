/*
 * Lets the user change name, phone, password and avatar. Saving checks the adapter's input fields
 * and posts the profile tagged URLRequestModifyUser; if a cropped avatar is pending,
 * OnDidFinishLoad chains an upload of the saved JPEG tagged URLRequestUploadFile. Only the last
 * reply updates the local user center, shows success and finishes with RESULT_OK. The avatar comes
 * from a dialog choosing gallery or camera; both lead into a crop step whose bitmap is written to
 * realheader.jpg in cache directory 3 and shown in the header image.
 */
package com.norrofen.bcbapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.norrofen.bcbapp.adapter.EditProfileAdapter;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.EditProfileDataSource;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.system.AppUtil;
import com.norrofen.bcbapp.util.FileUtil;
import com.norrofen.bcbapp.util.MobileUtil;
import com.norrofen.bcbapp.util.SLog;
import com.norrofen.bcbapp.view.TImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends NavigationBarActivity implements
		DataSourceDelegate, EditProfileAdapter.EditAdapterListenner {
	/**
	 * Request codes for onActivityResult.
	 */
	private static final int NONE = 0;
	/**
	 * Camera capture written to temp.jpg, then sent to cropping.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	/**
	 * Gallery pick whose Uri goes to cropping.
	 */
	private static final int PHOTO_ZOOM = 2; // 缩放
	/**
	 * Crop result carrying the bitmap in the "data" extra.
	 */
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private EditProfileDataSource _source;
	private EditProfileAdapter _adapter;
	private LinearLayout _bannerView;
	private TImageView _imgView;
	private ListView _listView;
	/**
	 * One dialog spans both the profile post and the image upload; it is closed after the last
	 * reply or on any failure.
	 */
	private ProgressDialog _pgl = null;
	/**
	 * Set once a crop is saved; decides whether a profile save is followed by an upload.
	 */
	private boolean _bImage = false;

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
		setContentView(R.layout.edit_profile_layout);
		setTitle("编辑资料");
		setRightTitle("保存");
		_listView = (ListView) findViewById(R.id.lv_ep_list);
		_source = new EditProfileDataSource(this);
		// Runs before the adapter is built over _source.listCategoryData; the notifyDataSetChanged
		// at the end of onCreate refreshes the list.
		_source.updateProfileInfo();

		initView();
		initListener();
		_adapter.notifyDataSetChanged();
	}

	private void initView() {
		_bannerView = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		_bannerView.setLayoutParams(params);
		// Added before setAdapter, which older Android versions require for header views.
		_listView.addHeaderView(_bannerView);
		// attachToRoot is true, so the header layout lives inside _bannerView, where initListener
		// finds the avatar image.
		LayoutInflater.from(this).inflate(R.layout.edit_profile_header,
				_bannerView, true);
		_adapter = new EditProfileAdapter(this, R.layout.edit_profile_item,
				_source.listCategoryData);
		_listView.setAdapter(_adapter);
	}

	private void initListener() {
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdDone();
			}
		});

		// 获取图像对象
		_imgView = (TImageView) _bannerView.findViewById(R.id.tiv_ep_header);
		// The current avatar is loaded from the user center's "picture" value.
		JSONObject objUser = AppUtil.getInstance().userCenter.getUserInfo();
		String strImage = objUser.optString("picture");
		_imgView.urlPath(strImage);
		_imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onCreateDialog builds the picker; the id is not checked there.
				showDialog(0);
			}
		});
	}

	/**
	 * 点击提交按钮进入
	 */
	@Override
	public void pwdDone() {
		String strName = _adapter._etName.getText().toString();
		String strPhone = _adapter._etPhone.getText().toString();
		String strPwd = _adapter._etPwd.getText().toString();
		String strRestPwd = _adapter._etRestPwd.getText().toString();

		// Name is required; two empty password fields count as matching, and then no password is
		// sent.
		if (MobileUtil.isEmptyString(strName)) {
			Toast.makeText(EditProfileActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (!strPwd.equals(strRestPwd)) {
			Toast.makeText(EditProfileActivity.this, "密码输入不一致", Toast.LENGTH_SHORT).show();
		} else {
			sendContent(strName, strPhone, strPwd);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(EditProfileActivity.this)
				.setTitle("选取头像")
				.setItems(R.array.select_dialog_items,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Index 0 is the gallery and 1 the camera, in the order of
								// R.array.select_dialog_items.
								if (which == 0) {
									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(intent, PHOTO_ZOOM);
								} else if (which == 1) {
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// With EXTRA_OUTPUT the camera writes to temp.jpg, so its
									// result may carry no data; onActivityResult reads the file
									// instead.
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(MobileUtil
													.getDataCacheDir(3)
													+ "/temp.jpg")));
									startActivityForResult(intent, PHOTO_GRAPH);
								}
							}
						}).create();
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		// A successful profile save with a pending image starts the upload instead of finishing;
		// its own reply, tagged URLRequestUploadFile, takes the else path. Name only gives one
		// reply, name plus avatar gives two.
		if (ProxyProtocol.URLRequestModifyUser == nTag && _bImage) {
			uploadImage();
		} else {
			if (_pgl != null) {
				_pgl.dismiss();
			}
			// The result intent has no extras; the caller sees only RESULT_OK.
			Intent i = new Intent();
			AppUtil.getInstance().userCenter.setUserName(_adapter._etName
					.getText().toString());
			// 返回更新数据
			JSONObject objData = AppUtil.getInstance().userCenter.getUserInfo();
			try {
				objData.put("phone", _adapter._etPhone.getText().toString());
				if (ProxyProtocol.URLRequestUploadFile == nTag && _bImage) {
					objData.put("picture",
							_source.dataContent.getString("picture"));
				}
			} catch (JSONException err) {
				SLog.e(err.getMessage(), err);
			}
			Toast.makeText(EditProfileActivity.this, "保存成功!", Toast.LENGTH_LONG).show();
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	public void OnDidFailLoad(int nTag, String msg, int httpReturnCode) {
		if (_pgl != null) {
			_pgl.dismiss();
		}
		// The screen stays open; _bImage keeps its value, so saving again repeats the upload.
		Toast.makeText(EditProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发送修改后的信息给后台服务器
	 * 
	 * @param strName
	 *            修改后的新名字
	 * @param strPhone
	 *            修改后的新电话
	 * @param strPwd
	 *            修改后的新密码
	 */
	private void sendContent(String strName, String strPhone, String strPwd) {
		_pgl = ProgressDialog.show(EditProfileActivity.this, null, "发送中...");
		try {
			JSONObject objBody = new JSONObject();
			objBody.put("userName", strName);
			// Phone and password are put only when non-empty.
			if (!MobileUtil.isEmptyString(strPhone)) {
				objBody.put("phone", strPhone);
			}
			if (!MobileUtil.isEmptyString(strPwd)) {
				objBody.put("password", strPwd);
			}
			// Set before posting so OnDidFinishLoad can tell this reply from the upload's.
			_source.tag = ProxyProtocol.URLRequestModifyUser;
			_source.post(ProxyProtocol.changeUserInfo(), objBody.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图像裁剪
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 300 by 300, returned as a bitmap in the "data" extra
		// because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step ends the flow without changes.
		if (resultCode != RESULT_CANCELED) {
			// Checked before the data null test because camera results may come back without data.
			if (requestCode == PHOTO_GRAPH) {
				String strFileName = MobileUtil.getDataCacheDir(3)
						+ "/temp.jpg";
				File picture = new File(strFileName);
				Uri sdUri = Uri.fromFile(picture);
				startPhotoZoom(sdUri);
			}

			if (data != null) {
				if (requestCode == PHOTO_ZOOM) {
					startPhotoZoom(data.getData());
				}

				if (requestCode == PHOTO_RESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						String strFilePath = MobileUtil.getDataCacheDir(3)
								+ "/realheader.jpg";
						// The old file is removed first so an older crop is not uploaded.
						FileUtil.deleteFile(strFilePath);
						try {
							File fImage = new File(strFilePath);
							fImage.createNewFile();
							FileOutputStream outStream = new FileOutputStream(fImage);
							// JPEG at quality 75, the file uploadImage later sends.
							photo.compress(Bitmap.CompressFormat.JPEG, 75,
									outStream);
							outStream.close();
						} catch (IOException e) {
							SLog.e("BCBApp", SLog.getTraceInfo()
									+ e.toString(), e);
						}
						_bImage = true;
						_imgView.setImageBitmap(photo);
					}
				}
				// Passed on to the base class only when the result has data.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 上传用户用户头像
	 */
	private void uploadImage() {
		String strFilePath = MobileUtil.getDataCacheDir(3) + "/realheader.jpg";
		_source.tag = ProxyProtocol.URLRequestUploadFile;
		_source.postFile(ProxyProtocol.uploadUserImage(), strFilePath);
	}
}

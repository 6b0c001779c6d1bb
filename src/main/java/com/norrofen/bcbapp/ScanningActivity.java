/*
 * Scans table QR codes with the camera: the preview opens on each resume and is released on each
 * pause, and each preview frame goes to the zxing reader. The first text decoded is sent to the
 * server through a DataSource that this fragment listens to. The _bChecking flag makes later
 * frames return at once until the server answers. On success the response JSON is handed to
 * OrderFoodActivity with the scanning flag set; on failure the message is toasted and scanning
 * carries on.
 */
package com.norrofen.bcbapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrofen.bcbapp.datasource.DataDefine;
import com.norrofen.bcbapp.datasource.DataSource;
import com.norrofen.bcbapp.datasource.DataSourceDelegate;
import com.norrofen.bcbapp.datasource.ProxyProtocol;
import com.norrofen.bcbapp.util.SLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫: 显示时打开摄像头，把预览帧当二维码解析，把台面的码发给服务器，成功后进入点餐。
 */
public class ScanningActivity extends TBaseFragment implements
		DataSourceDelegate, Camera.PreviewCallback {

	private Camera _camera = null;
	private SurfaceView _previewView = null;
	private DataSource _source = null;
	private QRCodeReader _reader = new QRCodeReader();
	// A decoded code is being checked by the server; frames are skipped until it answers.
	private boolean _bChecking = false;

	@SuppressLint("InflateParams")
	@Override
	public View getActiveBarView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.title_acitonbar_layout, null);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.scanning_layout, container, false);
		_previewView = (SurfaceView) rootView.findViewById(R.id.preview_view);
		_source = new DataSource(this);
		return rootView;
	}

	@Override
	public void initData() {
		setTitle(getResources().getStringArray(R.array.tab_items_name)[1]);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScanningActivity");
		startCamera();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScanningActivity");
		stopCamera();
	}

	private void startCamera() {
		try {
			// Camera.open() returns null on a device without a back camera; the exception that
			// follows lands in the catch below, which releases whatever was opened.
			_camera = Camera.open();
			_camera.setPreviewDisplay(_previewView.getHolder());
			_camera.setPreviewCallback(this);
			_camera.startPreview();
		} catch (Exception e) {
			SLog.e(e.toString(), e);
			stopCamera();
		}
	}

	private void stopCamera() {
		if (_camera != null) {
			// The callback is cleared before release so no frame reaches this object after the
			// camera is gone.
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
			_camera.release();
			_camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (_bChecking) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// The whole frame is the crop area, read as a luminance plane of width by height
			// bytes; for 640x480 that is the first 307200 bytes.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false);
			String strCode = _reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Set before the request goes out, so frames that arrive meanwhile are dropped at the
			// top of this method.
			_bChecking = true;
			_source.send(ProxyProtocol.scanCode(strCode), DataSource.URLRequestCachePolicyNetwork);
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		} finally {
			// Clears the reader's state after every attempt, whether a code was found or not.
			_reader.reset();
		}
	}

	@Override
	public void OnDidFinishLoad(int nTag) {
		_bChecking = false;
		Intent intent = new Intent(getActivity(), OrderFoodActivity.class);
		intent.putExtra(DataDefine.kScanning, true);
		intent.putExtra(DataDefine.kJSONDATA, _source.dataContent.toString());
		startActivity(intent);
	}

	@Override
	public void OnDidFailLoad(int nTag, String strMsg, int nErrorCode) {
		Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
		_bChecking = false;
	}
}

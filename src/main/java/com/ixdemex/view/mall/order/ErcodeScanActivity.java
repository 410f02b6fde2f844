package com.ixdemex.view.mall.order;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.controll.gpu.ErcodeScanView;
import com.ixdemex.controll.gpu.ViewfinderResultPointCallback;

import java.util.HashMap;

/**
 * 扫一扫: previews the camera behind the ErcodeScanView viewfinder, decodes each preview frame as a
 * QR code and shows the first decoded text.
 */
public class ErcodeScanActivity extends XetBaseActivity implements SurfaceHolder.Callback {

	ErcodeScanView scanView;
	TextView resultText;
	Camera camera;
	QRCodeReader reader = new QRCodeReader();
	HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.ercode_scan_activity);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanView = (ErcodeScanView) findViewById(R.id.scan_view);
		resultText = (TextView) findViewById(R.id.result);
		// The decoder reports the points it finds to the viewfinder.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(scanView));
		((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The device may have no camera, or another app may hold it: then nothing is previewed.
		if (Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				return;
			}
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
		} catch (Exception e) {
			closeCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			decode(data, size.width, size.height);
		}
	};

	/**
	 * Decodes one preview frame (YUV, its Y plane first). A found code's text is shown and the
	 * later frames are no longer decoded; a frame without a code changes nothing.
	 */
	public void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			resultText.setText(result.getText());
			if (camera != null) {
				camera.setPreviewCallback(null);
			}
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
	}
}

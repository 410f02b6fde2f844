/*
 * Forwards each candidate point that the ZXing decoder reports to the scan view, so the view can
 * draw points while a scan is still running.
 */
package com.ixdemex.controll.gpu;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 描述：自定义识别结果反馈
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final ErcodeScanView viewfinderView;

	public ViewfinderResultPointCallback(ErcodeScanView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}

}

package com.ixdemex.common.ui.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.utils.LocalPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base activity for screens that take a picture: from the camera (openCapture), from the gallery
 * (openPhoto), then optionally through the system crop screen (clipPic). The results come back in
 * onActivityResult under the ReqeustCode codes and are handed to the three hooks. Cancelled
 * results reach no hook; subclasses see them in their own onActivityResult.
 */
public class ActivityPhtotoPop extends XetBaseActivity {

	// where the camera was asked to write its picture
	private File mCaptureFile;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCaptureFile != null) {
			outState.putString("capture_file", mCaptureFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String path = savedInstanceState.getString("capture_file");
		if (path != null) {
			mCaptureFile = new File(path);
		}
	}

	/**
	 * The camera writes the full-size picture to a new file in the cache folder.
	 */
	protected void openCapture() {
		mCaptureFile = new File(LocalPath.getLocalDir("/FileCache/"), System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
		startActivityForResult(intent, ReqeustCode.FROM_CAPTURE);
	}

	protected void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, ReqeustCode.FROM_GALLERY);
	}

	/**
	 * Opens the system crop screen on the picture: a square of size x size px, returned as the
	 * "data" bitmap to onCropComplete.
	 */
	public void clipPic(String path, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ReqeustCode.FROM_CROP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ReqeustCode.FROM_CAPTURE:
			onCaptureComplete(mCaptureFile);
			break;
		case ReqeustCode.FROM_GALLERY:
			if (data != null && data.getData() != null) {
				String path = copyToCache(data.getData());
				if (path != null) {
					onGalleryComplete(path);
				}
			}
			break;
		case ReqeustCode.FROM_CROP:
			if (data != null) {
				onCropComplete((Bitmap) data.getParcelableExtra("data"));
			}
			break;
		}
	}

	/**
	 * The gallery answers with a content (or file) uri; its bytes are copied to a cache file so
	 * the hooks always get a readable path. Gives null when the uri cannot be read.
	 */
	private String copyToCache(Uri uri) {
		File file = new File(LocalPath.getLocalDir("/FileCache/"), System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The camera has written its picture to captureFile.
	 */
	protected void onCaptureComplete(File captureFile) {
	}

	/**
	 * A picture was picked from the gallery; path is a local copy of it.
	 */
	protected void onGalleryComplete(String path) {
	}

	/**
	 * The crop screen returned its square.
	 */
	protected void onCropComplete(Bitmap bitmap) {
	}
}

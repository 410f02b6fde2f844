/*
 * A head-picture cropper. initView reads the PicAdapter and starts the camera or gallery through
 * the ActivityPhtotoPop base. The completion callbacks hand a file path to showPic, which decodes
 * it and places it under the square once ClipView has a size. Drag and pinch then edit mMatrix,
 * and that one matrix both positions the ImageView and drives clip, so the saved square matches
 * what was on screen. mBitmap stays null until a decode succeeds. Every exit goes through
 * onSuccess or onFailure, except a missing adapter.
 */
package com.ixdemex.view.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.ixdemex.R;
import com.ixdemex.common.ui.photo.ActivityPhtotoPop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a head picture: the "pic" PicAdapter's mode picks the source ("0" camera, "1" gallery),
 * the picture is moved and zoomed under ClipView's square, and the square is saved as a JPEG at
 * the adapter's localDir/localName. The caller gets RESULT_OK with the adapter as "pic", and the
 * adapter's OnClipResult, if any, hears onSuccess or onFailure.
 */
public class PicClip extends ActivityPhtotoPop {

	private static final int MAX_SIDE = 1280;

	private PicAdapter mAdapter;
	private ImageView mSrcPic;
	private ClipView mClipView;
	private Bitmap mBitmap;

	// the picture's placement on screen, changed by drag and pinch
	private Matrix mMatrix = new Matrix();
	/**
	 * This is a snapshot taken at each gesture's start. Every move rebuilds mMatrix from it, so
	 * offsets and scale are measured from the gesture's start rather than added up event by event.
	 */
	private Matrix mSavedMatrix = new Matrix();
	private PointF mStart = new PointF();
	private PointF mMid = new PointF();
	private float mOldDist;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mTouchMode = NONE;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.pic_clip);
		mAdapter = (PicAdapter) getIntent().getSerializableExtra("pic");
		mSrcPic = (ImageView) findViewById(R.id.src_pic);
		mClipView = (ClipView) findViewById(R.id.clip_view);
		mSrcPic.setOnTouchListener(onTouch);
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onOk);
		// Without an adapter the screen just closes: there is no result extra and no callback.
		if (mAdapter == null) {
			finish();
		} else if ("0".equals(mAdapter.getMode())) {
			openCapture();
		} else if ("1".equals(mAdapter.getMode())) {
			openPhoto();
		} else {
			// Any mode other than "0" or "1" counts as a failure straight away.
			onFailure();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class handles the result first. Any non-OK code, such as the user backing out
		// of the camera or gallery, ends this screen as a failure.
		if (resultCode != RESULT_OK) {
			onFailure();
		}
	}

	@Override
	protected void onCaptureComplete(File captureFile) {
		showPic(captureFile.getAbsolutePath());
	}

	@Override
	protected void onGalleryComplete(String path) {
		showPic(path);
	}

	/**
	 * Decodes the picture with its longer side at most MAX_SIDE px and places it once the views
	 * have their size.
	 */
	private void showPic(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles until the longer side divided by it is at most MAX_SIDE. 4000x3000
		// gives 4, decoding 1000x750. If the bounds decode fails, the loop is skipped and the
		// decode below yields null.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		mBitmap = BitmapFactory.decodeFile(path, opts);
		if (mBitmap == null) {
			onFailure();
			return;
		}
		mSrcPic.setImageBitmap(mBitmap);
		// Before the first layout, the width is 0. The listener waits for a layout with a real
		// width and removes itself, so placePic runs once.
		if (mClipView.getWidth() > 0) {
			placePic();
		} else {
			mClipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mClipView.getWidth() > 0) {
						mClipView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						placePic();
					}
				}
			});
		}
	}

	/**
	 * The picture starts just covering the square, centred on it.
	 */
	private void placePic() {
		int side = mClipView.getWidth() - 2 * ClipView.BORDERDISTANCE;
		// The larger ratio makes the picture cover the square. With a side of 1000 and a 1000x750
		// picture, the scale is 1.333, giving 1333x1000: it fills the square's height and
		// overflows its width.
		float scale = Math.max((float) side / mBitmap.getWidth(), (float) side / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(scale, scale);
		// This centres the scaled picture in the view, which is also where the square is centred.
		// The left inset is BORDERDISTANCE, and the top follows the same formula clip uses.
		mMatrix.postTranslate((mClipView.getWidth() - mBitmap.getWidth() * scale) / 2,
				(mClipView.getHeight() - mBitmap.getHeight() * scale) / 2);
		mSrcPic.setImageMatrix(mMatrix);
	}

	/**
	 * Draws what lies under ClipView's square into a bitmap of the square's size; uncovered parts
	 * are black.
	 */
	private Bitmap clip() {
		int side = mClipView.getWidth() - 2 * ClipView.BORDERDISTANCE;
		int top = (mClipView.getHeight() - side) / 2;
		Bitmap clip = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clip);
		canvas.drawColor(Color.BLACK);
		// This shifts the canvas so the square's top-left corner in ClipView coordinates lands at
		// the bitmap's origin. Drawing with the displayed matrix then reproduces the on-screen
		// placement.
		canvas.translate(-ClipView.BORDERDISTANCE, -top);
		canvas.drawBitmap(mBitmap, mMatrix, null);
		return clip;
	}

	private void onSuccess() {
		Intent data = new Intent();
		data.putExtra("pic", mAdapter);
		setResult(RESULT_OK, data);
		// The result is set and the adapter's callback runs before finish.
		if (mAdapter.getOnResult() != null) {
			mAdapter.getOnResult().onSuccess(mAdapter);
		}
		finish();
	}

	private void onFailure() {
		setResult(RESULT_CANCELED);
		if (mAdapter != null && mAdapter.getOnResult() != null) {
			mAdapter.getOnResult().onFailure();
		}
		finish();
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onFailure();
		}
	};

	View.OnClickListener onOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap on OK before any picture has decoded is ignored.
			if (mBitmap == null) {
				return;
			}
			Bitmap clip = clip();
			File file = new File(mAdapter.getLocalDir(), mAdapter.getLocalName());
			// This creates localDir if it does not exist yet.
			file.getParentFile().mkdirs();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// A false return from compress is treated like a write error, so the screen ends
				// through onFailure.
				if (!clip.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
					throw new IOException();
				}
				out.close();
			} catch (IOException e) {
				clip.recycle();
				onFailure();
				return;
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
			}
			clip.recycle();
			onSuccess();
		}
	};

	/**
	 * One finger drags the picture, two fingers zoom it around their midpoint.
	 */
	View.OnTouchListener onTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mSavedMatrix.set(mMatrix);
				mStart.set(event.getX(), event.getY());
				mTouchMode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mOldDist = spacing(event);
				// Fingers closer than 10 px never start a zoom. Dividing by such a small starting
				// spacing would make the scale jump.
				if (mOldDist > 10f) {
					mSavedMatrix.set(mMatrix);
					mMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mTouchMode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture. The finger still down neither drags nor zooms
			// until a new touch begins.
			case MotionEvent.ACTION_POINTER_UP:
				mTouchMode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchMode == DRAG) {
					mMatrix.set(mSavedMatrix);
					// The total offset from the first touch point is applied to the snapshot.
					mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
				} else if (mTouchMode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						mMatrix.set(mSavedMatrix);
						// The scale is the ratio of current to starting spacing. Fingers 200 px
						// apart that spread to 300 px give 1.5 around their starting midpoint.
						float scale = newDist / mOldDist;
						mMatrix.postScale(scale, scale, mMid.x, mMid.y);
					}
				}
				break;
			}
			mSrcPic.setImageMatrix(mMatrix);
			// Returning true consumes ACTION_DOWN, which is what keeps the move and pointer events
			// coming to this listener.
			return true;
		}
	};

	/**
	 * This measures the straight-line distance between the first two pointers only.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}

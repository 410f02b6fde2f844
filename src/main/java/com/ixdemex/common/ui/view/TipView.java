/*
 * Shows a short tip text that slides in and hides itself after three seconds. showTip raises the
 * layout, sets the text, starts the open animation and arms a one-shot Timer. The timer thread
 * posts message 1 to a Handler, which runs hideTip on that handler's thread to start the close
 * animation; the animation's end listener then sets the text gone. Each showTip cancels the
 * previous timer, so only the latest tip's countdown hides it.
 */
package com.ixdemex.common.ui.view;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

import java.util.Timer;
import java.util.TimerTask;

public class TipView {


	private RelativeLayout rootView;

	private TextView tipText;

	private Timer timer = null;

	/**
	 * Bound to the looper of the thread that builds this object, so the timer's message runs
	 * hideTip on that thread; build it on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				hideTip();
			}
		}
	};

	/**
	 * Loaded through the application instance during field initialisation, before the constructor
	 * body adds its listener.
	 */
	private Animation animTipOpen = AnimationUtils.loadAnimation(
			XetApplication.getInstance(), R.anim.push_top_in);
	private Animation animTipClose;

	public TipView(LayoutInflater inflater, RelativeLayout parent) {

		animTipOpen.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tipText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		animTipClose = AnimationUtils.loadAnimation(
				XetApplication.getInstance(), R.anim.push_top_out);
		animTipClose.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tipText.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		rootView = (RelativeLayout) inflater.inflate(R.layout.view_tip, null);
		tipText = (TextView) rootView.findViewById(R.id.tip_text);

		if (parent != null) {
			parent.addView(rootView);
		}
	}

	public void showTip(String text) {
		if (tipText != null) {
			rootView.bringToFront();

			tipText.setText(text);
			tipText.setVisibility(View.VISIBLE);
			tipText.startAnimation(animTipOpen);
			// Restarts the countdown, so a tip shown again within three seconds stays up a full
			// three seconds from the new call.
			delayHide(3000);
		}
	}

	private void hideTip() {
		if (tipText != null) {
			tipText.startAnimation(animTipClose);
		}
	}

	/**
	 * Synchronized on this object, as is the task's own block, so replacing and clearing the
	 * shared timer field never interleave.
	 */
	private synchronized void delayHide(long delayMs) {

		final Timer ownTimer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message msg = Message.obtain(handler, 1, null);
				msg.sendToTarget();

				// Cancelling ends this timer's thread; the field is cleared only if no newer timer
				// has replaced it in the meantime.
				ownTimer.cancel();
				synchronized (TipView.this) {
					if (timer == ownTimer) {
						timer = null;
					}
				}
			}
		};
		// Dropping the earlier pending hide keeps an older tip's timer from hiding a newer tip
		// early.
		if (timer != null) {
			timer.cancel();
		}
		timer = ownTimer;
		timer.schedule(task, delayMs);
	}

}

/*
 * Calls update() on the handler's thread every delay milliseconds (5000 by default), starting one
 * delay after start().
 */
package com.ixdemex.common;

import android.os.Handler;

public class PicScrollTimer {
	private Handler handler = new Handler();
	private long delay = 5000;
	
	public PicScrollTimer() {}
	public PicScrollTimer(long delay) { this.delay = delay; }
	
	public void update() {}
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			update();
			// The runnable reposts itself after each update, so the cycle continues until stop()
			// removes it.
			handler.postDelayed(this, delay);
		}
    };
    
    public void start() {
    	handler.postDelayed(runnable, delay);
    }
    
    public void stop() {
    	handler.removeCallbacks(runnable);
    }
    
    /**
     * Stopping first drops any pending post, so the next update is a full delay away.
     */
    public void restart() {
    	stop();
    	start();
    }
}

/*
 * Empty OnClipResult implementation whose success and failure callbacks do nothing.
 */
package com.ixdemex.view.pic;

public class ClipResult implements OnClipResult {

	@Override
	public void onSuccess(final PicAdapter pic) {
		
	}
	
	@Override
	public void onFailure() {
		
	}

}

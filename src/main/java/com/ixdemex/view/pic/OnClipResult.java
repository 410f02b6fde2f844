/*
 * Callback for a clip outcome. It is Serializable so that it can travel inside a serialized
 * PicAdapter.
 */
package com.ixdemex.view.pic;

import java.io.Serializable;

public interface OnClipResult extends Serializable{

	public void onSuccess(final PicAdapter pic);

	public void onFailure();
	
}

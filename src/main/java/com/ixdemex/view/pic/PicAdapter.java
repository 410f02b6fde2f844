/*
 * Describes a picture to be saved: a directory under the local FileCache path, a random .jpg file
 * name, a mode string and an OnClipResult callback. The class is Serializable, and the callback
 * field is not transient, so the callback must serialize too.
 */
package com.ixdemex.view.pic;

import com.ixdemex.utils.LocalPath;

import java.io.Serializable;
import java.util.UUID;

public class PicAdapter implements Serializable {
	
	private static final long serialVersionUID = -4903107312403938616L;
	public String localDir;
	public String localName;
	public String mode;
	OnClipResult onResult;

	public PicAdapter() {
		this.localDir = LocalPath.getLocalDir("/FileCache");
		// A random UUID name gives each instance its own file name, for example "<uuid>.jpg".
		this.localName = UUID.randomUUID().toString() + ".jpg";
	}

	public PicAdapter(String mode) {
		// Chains to the no-argument constructor so the directory and file name are filled in
		// before the mode is set.
		this();
		this.mode = mode;
	}

	public void setOnResult(OnClipResult onResult) {
		this.onResult = onResult;
	}

	public OnClipResult getOnResult() {
		return onResult;
	}

	public String getLocalDir() {
		return localDir;
	}

	public String getLocalName() {
		return localName;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

}

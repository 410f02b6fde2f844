/*
 * Contract for elements that expose a single root view.
 */
package com.ixdemex.view.app;

import android.view.View;

public interface AppElement {
	
	public View getView();

}

/*
 * Callback that receives the key of the menu item that was clicked.
 */
package com.ixdemex.view.hall;

public interface MenuListener {
	public void onChange(String key);
}

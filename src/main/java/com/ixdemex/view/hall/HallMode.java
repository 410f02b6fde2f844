/*
 * Callback contract that lets a hall mode react when window focus changes.
 */
package com.ixdemex.view.hall;

//大厅模式
public interface HallMode {
	
	
	public void onWindowFocusChanged();
	
}

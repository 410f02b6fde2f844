package com.ixdemex.view.hall;

import android.support.v4.app.Fragment;

/**
 * Base of every page the hall shows. HallHome creates the page from its menu item's class and
 * forwards the hall's events to it through the item; a page overrides the ones it cares about.
 */
public class HallFragment extends Fragment {

	/**
	 * The hall's window gained or lost focus while this page is attached to its menu item.
	 */
	public void onWindowFocusChanged() {
	}

	/**
	 * New messages arrived for the hall.
	 */
	public void notifyMsg() {
	}

	/**
	 * A newer version of the app is available.
	 */
	public void notifyUpdate() {
	}
}

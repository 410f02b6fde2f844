/*
 * Base for search tabs: a Fragment that receives query text through onSearch.
 */
package com.ixdemex.view.search;

import android.support.v4.app.Fragment;

public abstract class SearchFragment extends Fragment{
	public abstract void onSearch(String search);
}

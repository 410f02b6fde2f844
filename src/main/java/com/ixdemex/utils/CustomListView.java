package com.ixdemex.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the hall's pages (mall, takeaway index, circles); they use only the
 * refresh part of PullDownListView.
 */
public class CustomListView extends PullDownListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.ixdemex.common.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdemex.utils.PullDownListView;

/**
 * The pull-down list that common.ui.list.ListView wraps: PullDownListView under the names that
 * wrapper calls, and a refresh started from code.
 */
public class CustomListView extends PullDownListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        setOnLoadListener(listener);
    }

    /**
     * Opens the header as refreshing and runs the refresh listener, as a pull would.
     */
    public void refresh() {
        startRefresh();
    }
}

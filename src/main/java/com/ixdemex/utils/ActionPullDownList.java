package com.ixdemex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pull-down list of an activity page: the activity's head (picture, description, tabs)
 * scrolls with the posts, below the pull header.
 */
public class ActionPullDownList extends PullDownListView {

    private View actionHead;

    public ActionPullDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the activity head under the pull header; it is not clickable as a list item.
     */
    public void addActionHead(View head) {
        actionHead = head;
        addHeaderView(head, null, false);
    }

    /**
     * Lays the head out again after its content changed height (its description was expanded
     * or collapsed).
     */
    public void updateHeadSize() {
        actionHead.requestLayout();
        requestLayout();
    }
}

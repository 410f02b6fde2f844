package com.ixdemex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pull-down list of a user's page: the user's own header view scrolls with the posts, below
 * the pull header.
 */
public class PersonPullDownList extends PullDownListView {

    public PersonPullDownList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a header row under the pull header; it is not clickable as a list item.
     */
    public void addExterHeadView(View view) {
        addHeaderView(view, null, false);
    }
}

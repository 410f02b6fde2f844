/*
 * Drives the refresh header by touch. onInterceptTouchEvent and onTouchEvent note where the finger
 * went down; a downward drag past the touch slop while the list shows its top starts a pull, and
 * further moves set the header's height to half the travel past that point. Releasing with the
 * header at least one row tall switches to refreshing and calls the listener once; a shorter
 * release closes the header. While refreshing, with refresh off, or with no listener, touches go
 * straight to the ExpandableListView. Header heights go through PullDownListView.setRowHeight, so
 * both lists size their header rows the same way.
 */
package com.ixdemex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * An ExpandableListView with the pull-to-refresh header of PullDownListView (refresh only: this
 * list has no load-more row). Pulled down far enough and released, the header stays open as
 * "正在刷新..." and the refresh listener runs until onRefreshComplete.
 */
public class PullDownExpandListView extends ExpandableListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final TextView headView;
    private final int rowHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private boolean canRefresh = true;
    private boolean refreshing = false;
    private boolean pulling = false;
    private float startY;

    public PullDownExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One row is 50 dp in pixels, e.g. 100 px at density 2.0; it is the pull height that arms
        // a refresh and the height the header keeps while refreshing.
        rowHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = new TextView(context);
        headView.setGravity(Gravity.CENTER);
        headView.setTextColor(0xff888888);
        PullDownListView.setRowHeight(headView, 0);
        // Added in the constructor so it is in place before a caller sets the adapter; at zero
        // height it takes no room until a pull.
        addHeaderView(headView, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Part of the pull-list API its caller uses; this list has no load-more row, so there is
     * nothing to switch.
     */
    public void setCanLoadMore(boolean canLoadMore) {
    }

    /**
     * The owner calls this when its refresh is done, and a release short of one row closes the
     * header through it too. Until it runs, refreshing stays true and touches bypass the pull
     * logic.
     */
    public void onRefreshComplete() {
        refreshing = false;
        headView.setText("");
        PullDownListView.setRowHeight(headView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canRefresh || refreshListener == null || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // At the top means position 0 (the header) is the first visible row and its top is not
            // above the padding, so nothing is hidden above it.
            boolean atTop = getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
            if (!pulling && atTop && ev.getY() - startY > touchSlop) {
                pulling = true;
                // startY moves to the point where the slop was passed, so the header opens from
                // zero instead of jumping by the slop.
                startY = ev.getY();
                // The list gets a cancel so a row press or a scroll already in progress stops
                // before the header takes over.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (pulling) {
                // Half the travel, floored at 0 so dragging back above startY closes the header
                // instead of giving a negative height; with rowHeight 100, a 200 px drag reaches
                // the release text.
                int height = (int) Math.max(0, (ev.getY() - startY) / 2);
                PullDownListView.setRowHeight(headView, height);
                headView.setText(height >= rowHeight ? "松开刷新" : "下拉刷新");
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                // The decision reads the height last set by a move, so it matches the text shown
                // at release.
                if (headView.getLayoutParams().height >= rowHeight) {
                    refreshing = true;
                    headView.setText("正在刷新...");
                    PullDownListView.setRowHeight(headView, rowHeight);
                    refreshListener.onRefresh();
                } else {
                    onRefreshComplete();
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}

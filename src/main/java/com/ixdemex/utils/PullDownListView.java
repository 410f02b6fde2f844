package com.ixdemex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. Its first row is a header that shows the pull
 * state as text: pulled down far enough and released, it stays open as "正在刷新..." and the
 * refresh listener runs until onRefreshComplete. Its last row is the "加载更多" footer, shown
 * while load-more is enabled: tapping it, or scrolling down to it, runs the load-more listener
 * until onLoadMoreComplete. The header row comes before the adapter's rows, so an item click at
 * position p is adapter row p - 1.
 */
public class PullDownListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** Rows are this tall in dp; the header opens with half the finger's travel. */
    private static final int ROW_HEIGHT_DP = 50;

    private final TextView headView;
    private final TextView footView;
    private final int rowHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = false;
    private boolean loadingMore = false;
    private int state = STATE_DONE;

    private float startY;
    private boolean pulling = false;

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (ROW_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headView = createRow(context);
        setRowHeight(headView, 0);
        addHeaderView(headView, null, false);

        footView = createRow(context);
        footView.setText("加载更多");
        setRowHeight(footView, 0);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footView, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The user scrolled down to the footer.
                if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private static TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xff888888);
        row.setTextSize(14);
        return row;
    }

    /**
     * Changes the height in the row's own layout params: new params would lose the header/footer
     * view type the list set in them, and the list would then hand the row to the adapter as a
     * recycled item view.
     */
    static void setRowHeight(View row, int height) {
        if (row instanceof TextView) {
            // The list measures a zero-height row by its content, so the text is capped as well.
            ((TextView) row).setMaxHeight(height == 0 ? 0 : Integer.MAX_VALUE);
        }
        if (row.getLayoutParams() == null) {
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        } else {
            row.getLayoutParams().height = height;
            row.requestLayout();
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadListener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    /**
     * Shows or hides the load-more footer.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        setRowHeight(footView, canLoadMore ? rowHeight : 0);
    }

    /**
     * Closes the header after a refresh.
     */
    public void onRefreshComplete() {
        setState(STATE_DONE);
    }

    /**
     * Puts the footer back to "加载更多" after a load.
     */
    public void onLoadMoreComplete() {
        loadingMore = false;
        footView.setText("加载更多");
    }

    /**
     * Opens the header as refreshing and runs the refresh listener, as a released pull does.
     */
    protected void startRefresh() {
        setState(STATE_REFRESHING);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!canLoadMore || loadingMore || loadListener == null || state == STATE_REFRESHING) {
            return;
        }
        loadingMore = true;
        footView.setText("正在加载...");
        loadListener.onLoadMore();
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case STATE_PULL:
            headView.setText("下拉刷新");
            break;
        case STATE_RELEASE:
            headView.setText("松开刷新");
            break;
        case STATE_REFRESHING:
            headView.setText("正在刷新...");
            setRowHeight(headView, rowHeight);
            break;
        default:
            headView.setText("");
            setRowHeight(headView, 0);
            break;
        }
    }

    private boolean canPull() {
        return canRefresh && refreshListener != null && state != STATE_REFRESHING;
    }

    /**
     * True when the list shows its very top, so a downward drag pulls the header.
     */
    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A row may take the down event itself; the start of the drag is kept here too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            pulling = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!pulling && atTop() && ev.getY() - startY > touchSlop) {
                // The pull starts: the list stops its own scroll or click.
                pulling = true;
                startY = ev.getY();
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            if (pulling) {
                int height = (int) Math.max(0, (ev.getY() - startY) / 2);
                setRowHeight(headView, height);
                setState(height >= rowHeight ? STATE_RELEASE : STATE_PULL);
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pulling) {
                pulling = false;
                if (state == STATE_RELEASE) {
                    startRefresh();
                } else {
                    setState(STATE_DONE);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}

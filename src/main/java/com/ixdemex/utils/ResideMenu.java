package com.ixdemex.utils;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.view.hall.MenuItem;

/**
 * The hall's left slide menu. attachToActivity puts this layout between the activity's window and
 * its content; the menu items stand in a column on the left, under the content. Opening the menu
 * shrinks the content (by the scale values) and pushes it to the right so the column shows; a
 * touch on the shrunk content closes it again. A swipe to the right opens the menu, unless it
 * starts on one of the ignored views (lists and pagers that need horizontal drags themselves).
 * The activity passes every touch through dispatchTouchEvent.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private static final int ANIMATION_MS = 250;

    private final ImageView overlayView;
    private final LinearLayout menuColumn;
    private final List<MenuItem> menuItems = new ArrayList<MenuItem>();
    private final List<View> ignoredViews = new ArrayList<View>();
    private final int touchSlop;

    private View viewActivity;
    private View overlayImg;
    private OnMenuListener menuListener;
    private float scaleValueX = 0.5f;
    private float scaleValueY = 0.5f;
    private boolean opened = false;

    // Touch tracking: where the finger went down, and what this gesture turned out to be.
    private float downX;
    private float downY;
    private boolean downOnIgnored;
    private boolean swiping;
    private boolean closingTouch;

    public ResideMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        overlayView = new ImageView(context);
        overlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        overlayView.setAlpha(0.3f);
        overlayView.setVisibility(INVISIBLE);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuColumn = new LinearLayout(context);
        menuColumn.setOrientation(LinearLayout.VERTICAL);
        menuColumn.setGravity(Gravity.CENTER_VERTICAL);
        menuColumn.setVisibility(INVISIBLE);
        addView(menuColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the activity's content into this layout, above the menu, and puts this layout in its
     * place in the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup viewDecor = (ViewGroup) activity.getWindow().getDecorView();
        viewActivity = viewDecor.getChildAt(0);
        viewDecor.removeViewAt(0);
        addView(viewActivity);
        viewDecor.addView(this, 0);
    }

    /**
     * Adds an entry at the bottom of the menu column. There is only a left menu.
     */
    public <T extends View & MenuItem> void addMenuItem(T item, int direction) {
        menuItems.add(item);
        menuColumn.addView(item);
    }

    public void setMenuListener(OnMenuListener listener) {
        menuListener = listener;
    }

    public void setScaleValueX(float scaleValueX) {
        this.scaleValueX = scaleValueX;
    }

    public void setScaleValueY(float scaleValueY) {
        this.scaleValueY = scaleValueY;
    }

    /**
     * The menu's backdrop shows this image view's picture (the user's head), read each time the
     * menu opens.
     */
    public void setOverlayImg(View view) {
        overlayImg = view;
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu() {
        opened = true;
        if (overlayImg instanceof ImageView) {
            overlayView.setImageDrawable(((ImageView) overlayImg).getDrawable());
        }
        overlayView.setVisibility(VISIBLE);
        menuColumn.setVisibility(VISIBLE);
        for (MenuItem item : menuItems) {
            item.onOpenChange(true);
        }
        // The content shrinks towards a point beyond the right edge, so it slides right too.
        viewActivity.setPivotX(getWidth() * 1.5f);
        viewActivity.setPivotY(getHeight() * 0.5f);
        viewActivity.animate().cancel();
        viewActivity.animate().scaleX(scaleValueX).scaleY(scaleValueY).setDuration(ANIMATION_MS);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        opened = false;
        for (MenuItem item : menuItems) {
            item.onOpenChange(false);
        }
        viewActivity.animate().cancel();
        viewActivity.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Hidden, the column cannot take touches that the content lets through.
                if (!opened) {
                    menuColumn.setVisibility(INVISIBLE);
                    overlayView.setVisibility(INVISIBLE);
                }
            }
        });
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    private boolean isOnIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnContent(MotionEvent ev) {
        Rect rect = new Rect();
        viewActivity.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            downOnIgnored = isOnIgnoredView(ev);
            swiping = false;
            // While open, the shrunk content only serves to close the menu.
            closingTouch = opened && isOnContent(ev);
            if (closingTouch) {
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (closingTouch || swiping) {
                return true;
            }
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (!opened && !downOnIgnored && dx > touchSlop * 3 && dx > Math.abs(dy) * 2) {
                // A swipe to the right: the views below lose the gesture and the menu opens.
                swiping = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                openMenu();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (closingTouch) {
                closingTouch = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    closeMenu();
                }
                return true;
            }
            if (swiping) {
                swiping = false;
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}

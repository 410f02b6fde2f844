/*
 * Bottom-anchored popup with three stacked buttons: take a photo, pick a local photo, and cancel.
 * Each button dismisses the popup and reports to an OnResult listener. builder creates a
 * PicPopupBuilder, which creates the PicPopup, and stores the builder statically; the builder then
 * sets the listener and shows the popup. The whole layout is built in code, with sizes in dp
 * scaled to pixels. A button tap clears mBuilder, and so does any dismissal, through the dismiss
 * listener.
 */
package com.ixdemex.common.ui.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixdemex.R;

public class PicPopup {

    /**
     * A button tap calls exactly one of these, and only if a listener is set; a dismissal from
     * outside calls none.
     */
    public interface OnResult {
        public void onPhotograph();
        public void onLocal();
        public void onCancel();
    }

    /**
     * Setters return the builder for chaining, and show ends the chain.
     */
    public static class PicPopupBuilder {
        PicPopup mPopup;

        public PicPopupBuilder(Context context) {
            mPopup = new PicPopup(context);
        }

        public PicPopupBuilder setOnResultListener(OnResult result) {
            mPopup.setOnResultListener(result);
            return this;
        }

        public void show() {
            mPopup.show();
        }
    }

    /**
     * Static, so the latest builder, its popup and its context stay referenced until the popup
     * is dismissed. Each builder() call replaces it.
     */
    private static PicPopupBuilder mBuilder;
    protected PopupWindow mPopupWindow = null;
    protected Context mContext = null;

    private OnResult onResult;

    public static PicPopupBuilder builder(Context context) {
        mBuilder = new PicPopupBuilder(context);
        return mBuilder;
    }

    /**
     * Private, so instances come only through builder. DrawContent runs here and uses the
     * onPhotograph, onLocal and onCancel fields. Java runs their initializers before the
     * constructor body, so the buttons get non-null listeners.
     */
    private PicPopup(Context context) {
        mContext = context;

        DrawContent();
    }

    private void setOnResultListener(OnResult result) {
        onResult = result;
    }

    private void DrawContent() {

        // Sizes are given in dp and multiplied by density: at density 2.0 each button is 80 px
        // tall, with 32 px side and top margins.
        float scale = mContext.getResources().getDisplayMetrics().density;

        LinearLayout navigationLayout = new LinearLayout(mContext);
        navigationLayout.setOrientation(LinearLayout.VERTICAL);

        Button btn1 = new Button(mContext);
        LinearLayout.LayoutParams btnParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40*scale));
        btnParam1.setMargins((int) (16*scale),(int) (16*scale),(int) (16*scale),0);
        btn1.setLayoutParams(btnParam1);
        btn1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_button_selector));
        btn1.setText("拍照");
        btn1.setTextColor(Color.parseColor("#FFFFFF"));
        btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn1.setOnClickListener(onPhotograph);
        navigationLayout.addView(btn1);

        Button btn2 = new Button(mContext);
        LinearLayout.LayoutParams btnParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40*scale));
        btnParam2.setMargins((int) (16*scale),(int) (16*scale),(int) (16*scale),0);
        btn2.setLayoutParams(btnParam2);
        btn2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_wx_button_selector));
        btn2.setText("本地照片");
        btn2.setTextColor(Color.parseColor("#FFFFFF"));
        btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn2.setOnClickListener(onLocal);
        navigationLayout.addView(btn2);

        Button btn3 = new Button(mContext);
        LinearLayout.LayoutParams btnParam3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40*scale));
        // Only the last button gets a bottom margin, which leaves the same 16 dp gap below the
        // stack.
        btnParam3.setMargins((int) (16*scale),(int) (16*scale),(int) (16*scale),(int) (16*scale));
        btn3.setLayoutParams(btnParam3);
        btn3.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_sina_button_selector));
        btn3.setText("取消");
        btn3.setTextColor(Color.parseColor("#FFFFFF"));
        btn3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        btn3.setOnClickListener(onCancel);
        navigationLayout.addView(btn3);


        RelativeLayout layout = new RelativeLayout(mContext);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        navigationLayout.setLayoutParams(lp2);
        // Translucent black backdrop behind the buttons.
        layout.setBackgroundColor(Color.parseColor("#AA000000"));
        layout.addView(navigationLayout);
        layout.setLayoutParams(param);
        // The window is created non-focusable and made focusable below; a focusable popup also
        // receives the Back key.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A non-null background lets outside touches and Back dismiss the popup. That path calls
        // no OnResult method; the dismiss listener clears mBuilder.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mBuilder = null;
            }
        });
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

    }

    View.OnClickListener onPhotograph = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first fires the dismiss listener, which already clears mBuilder; the
            // reset after the callback clears it again.
            mPopupWindow.dismiss();
            if (onResult != null){
                onResult.onPhotograph();
            }
            mBuilder = null;
        }
    };

    View.OnClickListener onLocal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            if (onResult != null){
                onResult.onLocal();
            }
            mBuilder = null;
        }
    };

    View.OnClickListener onCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupWindow.dismiss();
            if (onResult != null){
                onResult.onCancel();
            }
            mBuilder = null;
        }
    };

    public void show() {
        // mContext must be an Activity. The decor view serves as the anchor, and Gravity.BOTTOM
        // with zero offsets places the popup at the bottom edge of the screen.
        Activity activity = (Activity) mContext;
        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,0,0);
    }
}

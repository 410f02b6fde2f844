/*
 * Shows a single-choice list as a drop-down PopupWindow under an anchor view and reports the
 * chosen row's "value" through an OnResult callback. A caller gets a WmSxPopupBuilder from
 * builder(), sets the list, hover value and listeners on it, then calls show(anchor). That call
 * inflates fresh content, builds one cell per row and opens the window. The latest builder is held
 * in a static field until a choice is delivered or the window is dismissed. All cells share curPx,
 * so at most one cell is marked at a time.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdemex.R;

import java.util.HashMap;
import java.util.List;

public class WmSxPopup {
    /**
     * This is static, so each builder() call replaces the previous builder. It is cleared once a
     * selection is delivered or the popup is dismissed.
     */
    private static WmSxPopupBuilder mBuilder;         //菜单构建器
    protected PopupWindow mPopupWindow = null;        //PopupWindow容器
    protected Context mContext = null;                //上下文
    LinearLayout layout;
    ScrollView scrollView;
    private String sxStr;
    HashMap<String, String> hoverMap;//选中值
    List<HashMap<String, String>> list;
    PopupWindow.OnDismissListener listener;

    private WmSxPopup(Context context) {
        mContext = context;
    }

    /**
     * Replaces any earlier static builder, even one whose popup is still open.
     */
    public static WmSxPopupBuilder builder(Context context) {
        mBuilder = new WmSxPopupBuilder(context);
        return mBuilder;
    }

    private OnResult onResult;

    private void setOnResultListener(OnResult _onResult) {
        onResult = _onResult;
    }


    /**
     * @param _hoverMap 选中值map
     * @param selStr 选中值在map中的key
     */
    public void setHoverValue(HashMap<String, String> _hoverMap, String selStr) {
        hoverMap = _hoverMap;

        sxStr = selStr;
    }

    /**
     * 设置初始化map
     *
     * @param _list list<map<key值>>
     */
    public void setInitMap(List<HashMap<String, String>> _list) {
        list = _list;
    }

    /**
     * Runs on every showMenu, so each show inflates new content and creates a new window. load()
     * runs before the window exists, so the scroll height is set on the not-yet-shown view.
     */
    private void DrawContent() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.wm_sx_layout, null);
        layout = (LinearLayout) view.findViewById(R.id.sx_layout);
        scrollView = (ScrollView) view.findViewById(R.id.sx_scroll);
        load();
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                false);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with focusable and outside-touchable, the background lets a tap outside the
        // window or the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clears the static builder only if it still belongs to this popup, so dismissing
                // an old window does not drop a newer builder.
                if (mBuilder != null && mBuilder.mPopup == WmSxPopup.this) {
                    mBuilder = null;
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    private void load() {
        if (list != null && list.size() != 0) {
            // Used to turn the 180 dp height cap below into pixels.
            final float scale = layout.getResources().getDisplayMetrics().density;
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                // A row is marked when its "value" equals hoverMap.get(sxStr); hoverMap and each
                // row's "value" must be set.
                Boolean selected = map.get("value").equals(hoverMap.get(sxStr)) ;
                PxData data = new PxData(layout.getContext(), layout).setMap(map).setHover(selected);
                layout.setTag(data);
            }
            // Fewer than six rows let the scroll view wrap its content. Six or more cap it at 180
            // dp, for example 360 px at density 2.0, and the remaining rows scroll.
            if(list.size()<6){
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams .WRAP_CONTENT);
                scrollView.setLayoutParams(l);

            } else {
                LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (180 * scale));
                scrollView.setLayoutParams(l);

            }

        }
    }

    //菜单显示
    public void showMenu(View v) {
        // A null anchor does nothing and no window is built.
        if (v != null) {

            DrawContent();
            mPopupWindow.showAsDropDown(v, 0, 0);
        }
    }


    /**
     * Wraps one popup, forwards each setter to it and returns itself for chaining.
     */
    public static class WmSxPopupBuilder {
        WmSxPopup mPopup;

        public WmSxPopupBuilder(Context context) {
            mPopup = new WmSxPopup(context);
        }

        /**
         * 设置菜单回调事件
         *
         * @param onResult 选项回调对象
         * @return WmSxPopupBuilder
         */
        public WmSxPopupBuilder setOnResultListener(OnResult onResult) {
            mPopup.setOnResultListener(onResult);
            return this;
        }

        /**
         * 设置菜单消失事件
         *
         * @param listener 消失回调对象
         * @return WmSxPopupBuilder
         */
        public WmSxPopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            mPopup.listener = listener;
            return this;
        }

        /**
         * 设置初始化map
         *
         * @param list list<map<key值>>
         * @return WmSxPopupBuilder
         */
        public WmSxPopupBuilder setInitMap(List<HashMap<String, String>> list) {
            mPopup.setInitMap(list);
            return this;
        }

        /**
         * @param val 选中值map
         * @param selStr 选中值在map中的key
         * @return WmSxPopupBuilder
         */
        public WmSxPopupBuilder setHoverValue(HashMap<String, String> val, String selStr) {
            mPopup.setHoverValue(val,selStr);
            return this;
        }


        /**
         * 显示菜单
         *
         * @param v 触发点击事件的View
         */
        public void show(View v) {
            mPopup.showMenu(v);
        }

    }

    /**
     * 透传菜单选项回调对象
     */
    public interface OnResult {
        /**
         * Receives the "value" entry of the clicked row.
         */
        void onFinish(String seletStr);

    }

    private class PxData extends LinearLayout {
        HashMap<String, String> map;
        private TextView nameText;
        private ImageView state;
        private Boolean hover;


        private View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an unmarked cell marks it, and since hover is then true, the same
                // click also delivers the result. A click on the already marked cell delivers it
                // again.
                if (!hover) {
                    setHover(true);
                }
                if (hover) {
                    // Without an OnResult, the click only moves the mark and the window stays
                    // open. Otherwise the window is closed, which fires the dismiss listener set
                    // in DrawContent. The static builder is then released and the value is sent.
                    if (onResult != null) {
                        mPopupWindow.dismiss();
                        mBuilder = null;
                        onResult.onFinish(map.get("value"));
                    }
                }

            }
        };

        public PxData(Context context, LinearLayout layout) {
            super(context);
            init(LayoutInflater.from(context), layout);
        }


        private void init(LayoutInflater inflater, LinearLayout layout) {
            inflater.inflate(R.layout.wm_sx_cell_view, this);
            layout.addView(this);
            nameText = (TextView) findViewById(R.id.name);
            state = (ImageView) findViewById(R.id.state);
            setClickable(true);
            setOnClickListener(onClick);
        }

        public PxData setMap(HashMap<String, String> _map) {
            map = _map;
            loadData();
            return this;
        }

        public HashMap<String, String> getMap() {
            return map;
        }


        /**
         * Marking shows the state icon, unmarks the previous curPx and takes its place; unmarking
         * hides the icon. The first call from load() always applies because hover starts null.
         */
        public PxData setHover(Boolean hover) {
            if (hover != this.hover) {
                this.hover = hover;
                if (this.hover) {
                    state.setVisibility(View.VISIBLE);
                    if (curPx != null) {
                        curPx.setHover(false);
                    }
                    curPx = this;
                } else {
                    state.setVisibility(GONE);
                }
            }

            return this;
        }

        private void loadData() {
            if (map != null) {
                nameText.setText(map.get("name"));
            } else {
                nameText.setText("");
            }
            // Cells start unselected; the mark is shown only through the state icon.
            setSelected(false);

        }

    }

    /**
     * Marked cell, shared by all cells of this popup and not reset between shows.
     */
    PxData curPx = null;  //当前选中数据
}

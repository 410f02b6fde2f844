/*
 * Builds an in-place single-choice list inside a given LinearLayout. Each row of the initial list
 * becomes an inflated cell showing its "name". The row whose "value" equals the hover map's entry
 * under the chosen key starts out marked. Callers set the hover value and the list, then call
 * show(), which rebuilds the cells and reveals the container and its scroll view. All cells share
 * the outer curPx field, so marking one cell unmarks the previously marked one, and a click only
 * moves the mark without reporting anything back.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdemex.R;

import java.util.HashMap;
import java.util.List;

public class WmSx {
    LinearLayout parent;
    ScrollView scroll;
    HashMap<String, String> hoverMap;//选中值
    List<HashMap<String, String>> list;
    private String sxStr = "";
    /**
     * Cell currently marked. It is kept across show() calls, so after a rebuild the first marked
     * cell unmarks the old, already removed one.
     */
    PxData curPx = null;

    /**
     * The container starts hidden and empty and only becomes visible in show().
     */
    public WmSx(LinearLayout parent, ScrollView scroll) {
        parent.setVisibility(View.GONE);
        parent.removeAllViews();
        this.parent = parent;
        this.scroll = scroll;
    }

    /**
     * 设置选中值
     * @param map 选中值map
     * @param selStr 选中值在map中的key
     * @return WmSx
     */
    public WmSx setHoverValue(HashMap<String, String> map, String selStr ){
        hoverMap = map;
        sxStr = selStr;
        return this;
    }
    /**
     * 设置初始化map
     * @param list list<map<key值>>
     * @return WmSx
     */
    public WmSx setInitMap(List<HashMap<String, String>> list) {
        this.list = list;
        return this;
    }

    public void show() {
        // Clearing first keeps repeated calls from stacking duplicate cells.
        parent.removeAllViews();
        load();
        parent.setVisibility(View.VISIBLE);
        scroll.setVisibility(View.VISIBLE);
    }

    private void load() {
        if (list != null && list.size() != 0) {
            LayoutInflater.from(parent.getContext());
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                // A row is marked when its "value" equals hoverMap.get(sxStr); for example, values
                // a, b and c with hover value b mark only b. This needs hoverMap set and a "value"
                // in each row.
                Boolean selected = map.get("value").equals(hoverMap.get(sxStr)) ;
                PxData data = new PxData(parent.getContext(), parent).setMap(map).setHover(selected);
                // Each pass overwrites the tag, so after the loop it holds the last cell.
                parent.setTag(data);
            }
        }
    }



    private class PxData extends LinearLayout {
        HashMap<String, String> map;
        private TextView nameText;
        private ImageView state;
        private Boolean hover;


        private View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!hover){
                    setHover(true);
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
         * A cell starts with hover null, so the first call from load() always applies. Marking
         * shows the state icon, unmarks the previous curPx and then takes its place; unmarking
         * just hides the icon.
         */
        public PxData setHover(Boolean hover) {
            if(hover!=this.hover){
                this.hover = hover;
                if(this.hover){
                    state.setVisibility(View.VISIBLE);
                    if(curPx!=null){
                        curPx.setHover(false);
                    }
                    curPx = this;
                }else{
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
            setSelected(false);
        }
    }

}

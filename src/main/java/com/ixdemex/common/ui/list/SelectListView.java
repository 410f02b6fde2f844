/*
 * ListView subclass for single- or multi-select lists of JSONObject rows, optionally broken up by
 * caption rows. Items store title and data under the configurable titleKey and dataKey, plus name,
 * data2 and isCaption. Selection state is kept on each item through CustomJSONObject. onItemClick
 * toggles the selection in multi-select mode or moves it in single-select mode and then reloads.
 * setSelectedData and setSelectedDatas set the selection from data strings, and getSelList reads
 * it back. Caption rows get their own view type and layout and ignore clicks.
 */
package com.ixdemex.common.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.common.ui.custom.CustomJSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectListView extends ListView {

    /**
     * Three view types: position 0, caption rows, and ordinary rows.
     */
    private static final int TYPE_IMEM_FIRST = 0;
    private static final int TYPE_IMEM_CAPTION = 1;
    private static final int TYPE_IMEM = 2;
    private static final int TYPE_COUNT = 3;

    private boolean isMutiSelect = false;

    /**
     * In single-select mode this is the item most recently set as selected; onItemClick clears it
     * before selecting a new one.
     */
    private Object joPrevSelected = null;

    /**
     * addItem writes under the current keys and the getters read under the current keys, so set
     * them before adding items.
     */
    private String titleKey = "title";
    private String dataKey = "data";

    private boolean hasCaption = false;

    public SelectListView(LayoutInflater inflater, RelativeLayout parent, boolean drag) {
        super(inflater, parent, drag);
    }

    /**
     * In this class's addItem overloads, titles and data go under titleKey and dataKey, and the
     * caption flag is stored under "isCaption".
     */
    public JSONObject addItem(String title, String name, Object data, Object data2, boolean caption) {
        JSONObject joItem = null;
        try {
            joItem = new JSONObject();
            joItem.put(titleKey, title);
            joItem.put("name", name);
            joItem.put(dataKey, data);
            joItem.put("data2", data2);
            joItem.put("isCaption", caption);
            addItem(joItem);
        } catch (JSONException e) {
            e.printStackTrace();
            joItem = null;
        }
        return joItem;
    }

    public JSONObject addItem(String title, String name, Object data) {
        return addItem(title, name, data, null, false);
    }

    public JSONObject addCaption(String title) {
        hasCaption = true;
        return addItem(title, null, null, null, true);
    }

    /**
     * Every item must be a JSONObject or the cast throws; an item without the flag counts as not a
     * caption.
     */
    private boolean isCaption(Object data) {
        JSONObject joItem = (JSONObject) data;
        return joItem.optBoolean("isCaption");
    }

    private boolean isCaption(int position) {
        return isCaption(listData.get(position));
    }

    @Override
    protected int onItemViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    protected int onItemViewType(int position) {
        // Position 0 gives 0 even for a caption, a caption at position 3 gives 1, and any other
        // row gives 2.
        return position == 0 ? TYPE_IMEM_FIRST : ((isCaption(position)) ? TYPE_IMEM_CAPTION : TYPE_IMEM);
    }

    public String getItemTitle(JSONObject item) {
        return item.optString(titleKey);
    }

    public String getItemValue(JSONObject item) {
        return item.optString("value");
    }

    public String getItemName(JSONObject item) {
        return item.optString("name");
    }

    public Object getItemData(JSONObject item) {
        return item.opt(dataKey);
    }

    public String getItemDataString(JSONObject item) {
        return item.optString(dataKey);
    }

    public int getItemDataInt(JSONObject item) {
        return item.optInt(dataKey);
    }

    public Object getItemData2(JSONObject item) {
        return item.opt("data2");
    }

    public String getItemData2String(JSONObject item) {
        return item.optString("data2");
    }

    public int getItemData2Int(JSONObject item) {
        return item.optInt("data2");
    }

    @Override
    protected ListViewItemDelegate initItemDelegate(int position) {
        return new ListViewItemDelegate() {
            protected TextView title;
            protected ImageView select;

            @SuppressWarnings("rawtypes")
            @Override
            public View init(int position, LayoutInflater inflater, HashMap cbData) {
                View view = null;
                // The layout is chosen from the row at creation time. Because captions have their
                // own view type, a caption view is recycled only for caption rows, apart from
                // position 0.
                if (isCaption(position)) {
                    view = inflater.inflate(R.layout.cell_caption, null);
                    title = (TextView) view.findViewById(R.id.title);
                    select = null;
                } else {
                    view = inflater.inflate(R.layout.cell_select, null);
                    title = (TextView) view.findViewById(R.id.title);
                    select = (ImageView) view.findViewById(R.id.select);
                }
                return view;
            }

            @SuppressWarnings("rawtypes")
            @Override
            public void show(int position, Object data, HashMap cbData) {
                CustomJSONObject jsonObject = CustomJSONObject.wrap(data);

                jsonObject.fillString(title, "", "", titleKey);

                // select is null for caption rows, so captions never show a mark.
                if (select != null) {
                    // INVISIBLE keeps the mark's space so that titles stay aligned whether or not
                    // a row is selected.
                    select.setVisibility(jsonObject.isSelected() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        };
    }

    public void setIsMutiSelect(boolean isMutiSelect) {
        this.isMutiSelect = isMutiSelect;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    /**
     * Only a selection is remembered; setting an item to unselected leaves joPrevSelected as it
     * was.
     */
    protected void setSelected(Object item, boolean selected) {
        CustomJSONObject jsonObject = CustomJSONObject.wrap(item);
        jsonObject.setSelected(selected);
        if (!isMutiSelect && selected) {
            joPrevSelected = item;
        }
    }

    /**
     * Returns the selected items in list order.
     */
    public ArrayList getSelList() {
        ArrayList selList = new ArrayList();
        for (Object data : listData) {
            CustomJSONObject jsonObject = CustomJSONObject.wrap(data);
            if (jsonObject.isSelected()) {
                selList.add(data);
            }
        }
        return selList;
    }

    /**
     * Every item whose data equals selectedData exactly is selected and all others are cleared. If
     * several match in single-select mode, the last match is remembered.
     */
    public void setSelectedData(String selectedData) {
        // A null selectedData never equals an item's string, so every item ends up unselected.
        for (Object data : listData) {
            JSONObject joItem = (JSONObject) data;
            String itemData = joItem.optString(dataKey);
            setSelected(joItem, itemData.equals(selectedData));
        }
    }

    /**
     * Splits on commas without trimming, so "a, b" matches "a" and " b". A null selectedDatas
     * throws NullPointerException.
     */
    public void setSelectedDatas(String selectedDatas) {
        // Each item is cleared first and then selected on its first match. For example, "a,b"
        // against items with data a, b and c selects a and b. In single-select mode several items
        // can match, and the last one is remembered.
        String[] datas = selectedDatas.split(",");
        for (Object data : listData) {
            JSONObject joItem = (JSONObject) data;
            setSelected(joItem, false);
            String itemData = getItemDataString(joItem);
            for (String selectedData : datas) {
                if (selectedData.equals(itemData)) {
                    setSelected(joItem, true);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onItemClick(String name, Object param, Object data, HashMap cbData) {
        // Clicks are ignored in readonly mode and on caption rows. In single-select mode, clicking
        // the selected row again clears it and then selects it again, so it stays selected.
        if (!isReadonly && !isCaption(data)) {
            if (isMutiSelect) {
                CustomJSONObject jsonObject = CustomJSONObject.wrap(data);
                setSelected(data, !jsonObject.isSelected());
            } else {
                if (joPrevSelected != null) {
                    setSelected(joPrevSelected, false);
                }
                setSelected(data, true);
            }
            // Redraws so that the selection marks match the new state.
            reload();
        }
    }

}

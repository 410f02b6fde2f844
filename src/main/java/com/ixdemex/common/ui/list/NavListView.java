/*
 * ListView subclass for navigation rows, each a JSONObject with the fixed keys title, value,
 * number, right, type, name, data and data2. The addItem overloads build and append these objects,
 * the setters and getters read or change the keys, and NavItemDelegate draws them from cell_nav.
 * The setters change the object in place without reloading, so call reload() or updateItem
 * afterwards to redraw. Every row uses the inherited view types, so only position 0 is kept apart
 * when views are recycled.
 */
package com.ixdemex.common.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.common.ui.custom.CustomJSONObject;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NavListView extends ListView {

    public NavListView(LayoutInflater inflater, RelativeLayout parent, boolean drag) {
        super(inflater, parent, drag);
    }

    /**
     * With org.json, putting a null value removes the key, so a null type, name or data leaves
     * that key absent and the string getters return "". If a put throws, nothing is added and null
     * is returned.
     */
    public JSONObject addItem(String title, String value, int number, boolean rIndicator, String type, String name, Object data,
            Object data2) {
        JSONObject joItem = null;
        try {
            joItem = new JSONObject();
            joItem.put("title", title);
            joItem.put("value", value);
            joItem.put("number", number);
            joItem.put("right", rIndicator);
            joItem.put("type", type);
            joItem.put("name", name);
            joItem.put("data", data);
            joItem.put("data2", data2);
            addItem(joItem);
        } catch (JSONException e) {
            e.printStackTrace();
            joItem = null;
        }
        return joItem;
    }

    public JSONObject addItem(String title, String value, int number, boolean rIndicator, String name, Object data) {
        return addItem(title, value, number, rIndicator, null, name, data, null);
    }

    /**
     * A negative number hides the badge in show, so -1 gives a row with no count, while 0 shows
     * "0".
     */
    public JSONObject addItem(String title, String value, int number, boolean rIndicator, String name) {
        return addItem(title, value, number, rIndicator, name, null);
    }

    public void setItemValue(JSONObject item, String value) {
        try {
            item.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemNumber(JSONObject item, int number) {
        try {
            item.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemData(JSONObject item, Object data) {
        try {
            item.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemData2(JSONObject item, Object data2) {
        try {
            item.put("data2", data2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optString returns "" when the key is missing.
     */
    public String getItemTitle(JSONObject item) {
        return item.optString("title");
    }

    public String getItemValue(JSONObject item) {
        return item.optString("value");
    }

    public String getItemType(JSONObject item) {
        return item.optString("type");
    }

    public String getItemName(JSONObject item) {
        return item.optString("name");
    }

    public Object getItemData(JSONObject item) {
        return item.opt("data");
    }

    public String getItemDataString(JSONObject item) {
        return item.optString("data");
    }

    /**
     * optInt returns 0 when data is missing or cannot be read as a number.
     */
    public int getItemDataInt(JSONObject item) {
        return item.optInt("data");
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
        return new NavItemDelegate();
    }

    public class NavItemDelegate extends ListViewItemDelegate {

        protected TextView title;
        protected TextView value;
        protected TextView number;
        protected ImageView right;

        @Override
        public View init(int position, LayoutInflater inflater, @SuppressWarnings("rawtypes") HashMap cbData) {
            View view = inflater.inflate(R.layout.cell_nav, null);
            title = (TextView) view.findViewById(R.id.title);
            value = (TextView) view.findViewById(R.id.value);
            number = (TextView) view.findViewById(R.id.number);
            right = (ImageView) view.findViewById(R.id.right);
            return view;
        }

        @Override
        public void show(int position, Object data, @SuppressWarnings("rawtypes") HashMap cbData) {
            CustomJSONObject jsonObject = CustomJSONObject.wrap(data);

            // The right indicator is shown when the fill succeeds; otherwise it is made INVISIBLE,
            // which keeps its space in the row.
            jsonObject.fillString(title, "", "", "title").fillString(value, "", "", "value").fillBoolean("right", new CustomJSONObject.OnFillBooleanListener() {
                @Override
                public void onSucc() {
                    right.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail() {
                    right.setVisibility(View.INVISIBLE);
                }
            });

            // A missing number reads as -1 and hides the badge with GONE, which frees its space.
            // For example, 5 shows "5" and 0 shows "0".
            int n = jsonObject.jo.optInt("number", -1);
            if (n >= 0) {
                number.setVisibility(View.VISIBLE);
                number.setText(String.valueOf(n));
            } else {
                number.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Base holder for one row: init builds the row view once, show fills it for a data item, and click
 * forwards to the listener with the data and cbData from the latest setListener. Because
 * ListView's adapter calls setListener before every show, click reports the row the view currently
 * shows.
 */
package com.ixdemex.common.ui.list;

import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;

public class ListViewItemDelegate {

    @SuppressWarnings("rawtypes")
    private HashMap cbData;

    private Object data;

    private ListViewItemClickListener listener;

    @SuppressWarnings("rawtypes")
    protected View init(int position, LayoutInflater inflater, HashMap cbData) {
        return null;
    }

    @SuppressWarnings({ "unused", "rawtypes" })
    protected void show(int position, Object data, HashMap cbData) {

    }

    @SuppressWarnings("rawtypes")
    protected void click(String name, Object param) {
        if (listener != null) {
            listener.onItemClick(name, param, data, cbData);
        }
    }

    public void setListener(Object data, @SuppressWarnings("rawtypes") HashMap cbData, ListViewItemClickListener listener) {
        this.data = data;
        this.cbData = cbData;
        this.listener = listener;
    }
}

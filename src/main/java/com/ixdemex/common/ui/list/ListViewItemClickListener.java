/*
 * Receives clicks with a name, an optional param, the row data and cbData.
 */
package com.ixdemex.common.ui.list;

import java.util.HashMap;

public interface ListViewItemClickListener {
    @SuppressWarnings("rawtypes")
    public void onItemClick(String name, Object param, Object data, HashMap cbData);
}

/*
 * A Robolectric test of the nearby restaurant list that the mall home's order button opens. Rows
 * are read at a fixed location. Each screening choice in the extra panel is then applied through
 * confirm, which waits for the list to reload and returns the shop names in order.
 */
package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixdemex.R;
import com.ixdemex.controll.DoubleSeekBar;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class OrderMakeTest extends MallCase {

    /** The shops listed once the screening's choice is confirmed. */
    static List<String> confirm(ListView list, View extra) {
        return texts(rowsAfter(list, () -> click(extra, R.id.confirm)), R.id.dm);
    }

    /** "order" lists the restaurants near the fix; the screening filters by distance, cuisine and price, and sorts. */
    @Test
    public void nearbyRestaurantsFilteredAndSorted() {
        HallHome hall = hallAtFix();
        click(MallHomeTest.home(hall), R.id.order);
        Activity order = next(hall);
        ListView list = (ListView) order.findViewById(R.id.list);
        List<View> rows = rows(list, 2);
        assertEquals(Arrays.asList("老码头火锅", "蜀香面馆"), texts(rows, R.id.dm));
        assertEquals(Arrays.asList("206m", "2.8km"), texts(rows, R.id.jl));
        assertEquals("人均:85元", text(rows.get(0), R.id.rj));
        // performItemClick counts header rows, so the position adds the header count; index 1 is
        // the second shop.
        list.performItemClick(rows.get(1), 1 + list.getHeaderViewsCount(), 1);
        assertEquals("202", opened(order, ShJiaHome.class).getStringExtra("id"));

        View extra = order.findViewById(R.id.extra);
        click(order, R.id.sx);
        ((SeekBar) extra.findViewById(R.id.distance)).setProgress(1); // 1 km
        // At 1 km only the shop 206 m away stays, and the one 2.8 km away drops out.
        assertEquals(Arrays.asList("老码头火锅"), confirm(list, extra));

        click(order, R.id.sx);
        ((SeekBar) extra.findViewById(R.id.distance)).setProgress(4); // any
        tap(withText(extra, "面食"));
        assertEquals(Arrays.asList("蜀香面馆"), confirm(list, extra));

        click(order, R.id.sx);
        // Going back to 全部 lets the price range alone decide the next result.
        tap(withText(extra, "全部"));
        ((DoubleSeekBar) extra.findViewById(R.id.seek)).setLowValue(50);
        // A low bound of 50 keeps 老码头火锅, whose average is 85.
        assertEquals(Arrays.asList("老码头火锅"), confirm(list, extra));

        click(order, R.id.sx);
        ((DoubleSeekBar) extra.findViewById(R.id.seek)).setLowValue(0);
        click(extra, R.id.jgl_layout); // cheapest first
        assertEquals(Arrays.asList("蜀香面馆", "老码头火锅"), confirm(list, extra));
    }
}

package com.ixdemex.goods;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sc.SpHome;

import org.junit.Test;

public class MallTest extends GoodsCase {

    /** The hall's mall tab: category strip and pages, sub-category → SpHome; the type list → SpHome by sort. */
    @Test
    public void categoriesAndTypesOpenGoodsLists() {
        HallHome hall = hall("13800000001", "123456");
        click(hall, R.id.main_tab_sc);
        View root = hall.getWindow().getDecorView();
        text(root, "休闲零食");
        text(root, "地方特产").performClick();
        near(text(root, "川味调料"), R.id.pic).performClick();
        Activity list = next(hall);
        assertEquals(SpHome.class, list.getClass());
        assertEquals("川味调料", text(list.getWindow().getDecorView(), R.id.title));
        text(list.getWindow().getDecorView(), "郫县豆瓣酱");
        text(list.getWindow().getDecorView(), "2件商品");

        click(hall, R.id.list_type);
        tap(text(popup(), "特价兑换"));
        Activity bySort = next(hall);
        text(bySort.getWindow().getDecorView(), "火锅底料");
        text(bySort.getWindow().getDecorView(), "郫县豆瓣酱");
    }
}

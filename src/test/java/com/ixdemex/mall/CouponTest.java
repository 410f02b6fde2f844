/*
 * Robolectric tests of the coupon screens reached from the mall home's go_mall button. They cover
 * the list of shops with their coupons, its type and cuisine filters, a coupon's detail, one
 * shop's coupons and the user's own coupons. Each filter step goes through rowsAfter, so the
 * assertions read rows only after the adapter reports a change.
 */
package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdemex.R;
import com.ixdemex.view.card.CardMerchantActivity;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CouponTest extends MallCase {

    /** go_mall lists the shops' coupons near the fix, filtered by type and cuisine; a coupon opens its detail. */
    @Test
    public void couponsListedFilteredAndShown() {
        // hallAtFix sets the location, so the distances below come out the same on every run.
        HallHome hall = hallAtFix();
        click(MallHomeTest.home(hall), R.id.go_mall);
        Activity cards = next(hall);
        ListView list = (ListView) cards.findViewById(R.id.list);
        List<View> rows = rows(list, 2);
        assertEquals(Arrays.asList("老码头火锅", "蜀香面馆"), texts(rows, R.id.card_home_business_name));
        // 206m follows from that location.
        assertEquals("206m", text(rows.get(0), R.id.card_home_business_distance));
        View card1 = rows.get(0).findViewById(R.id.card_home_card1);
        assertEquals("火锅8.5折券", text(card1, R.id.title));
        assertEquals("8.5折", text(card1, R.id.price));

        click(cards, R.id.card_home_type);
        // The type menu's 代金券 choice leaves only voucher coupons; the first shop then has just
        // one, so its second card slot is hidden.
        rows = rowsAfter(list, () -> click(cards, R.id.card_home_type_djq));
        card1 = rows.get(0).findViewById(R.id.card_home_card1);
        assertEquals("100元代金券", text(card1, R.id.title));
        assertEquals("88元", text(card1, R.id.price));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.card_home_card2).getVisibility());

        click(cards, R.id.card_home_sx);
        View extra = cards.findViewById(R.id.extra);
        // Tapping the 面食 chip only selects it; confirm applies the choice and the list reloads.
        tap(withText(extra, "面食"));
        rows = rowsAfter(list, () -> click(extra, R.id.confirm));
        assertEquals(Arrays.asList("蜀香面馆"), texts(rows, R.id.card_home_business_name));

        rows.get(0).findViewById(R.id.card_home_card1).performClick();
        Activity detail = next(cards);
        assertEquals("20元面馆代金券", text(detail, R.id.title));
        assertEquals("已售：29", text(detail, R.id.sell_count));
        assertEquals("蜀香面馆", text(detail, R.id.business_name));
        click(detail, R.id.business);
        // The detail's shop link and the row's more button both carry shop id 202.
        assertEquals("202", opened(detail, ShJiaHome.class).getStringExtra("id"));
        rows.get(0).findViewById(R.id.card_home_more).performClick();
        assertEquals("202", opened(cards, CardMerchantActivity.class).getStringExtra("id"));
    }

    /** A shop's coupons, then mine; a coupon of mine opens, and coming back reloads the list. */
    @Test
    public void shopCouponsThenMine() {
        HallHome hall = hall("13800000001", "123456");
        click(MallHomeTest.home(hall), R.id.go_mall);
        Activity cards = next(hall);
        // The first row's more button opens that shop's coupons.
        rows((ListView) cards.findViewById(R.id.list), 2).get(0).findViewById(R.id.card_home_more).performClick();
        Activity shop = next(cards);
        assertEquals("老码头火锅卡券", text(shop, R.id.title));
        List<View> rows = rows((ListView) shop.findViewById(R.id.list), 2);
        assertEquals(Arrays.asList("火锅8.5折券", "100元代金券"), texts(rows, R.id.title));

        // ok on the shop screen leads to the user's own coupons.
        click(shop, R.id.ok);
        Activity mine = next(shop);
        ListView list = (ListView) mine.findViewById(R.id.list);
        rows = rows(list, 2);
        assertEquals(Arrays.asList("火锅8.5折券", "100元代金券"), texts(rows, R.id.title));
        assertEquals(Arrays.asList("已过期", "已支付"), texts(rows, R.id.sell_count));
        // The paid coupon's row shows its order number in the old_price view.
        assertEquals("订单号：C2024050100841", text(rows.get(1), R.id.old_price));
        rows.get(1).performClick();
        Activity apply = next(mine);
        assertEquals("已支付", text(apply, R.id.card_title));
        assertEquals("100元代金券", text(apply, R.id.title));
        click(apply, R.id.back);
        // Handing the detail's result back makes the list reload; rowsAfter waits for that change,
        // and the same two rows come back.
        rows = rowsAfter(list, () -> returnResult(mine, apply));
        assertEquals(2, rows.size());
    }
}

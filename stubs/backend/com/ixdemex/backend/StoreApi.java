// Stand-in for the app's server: shops, dishes, tables, the cart and every kind of order.
// A shop keeps "lauds" and "favorites" (user ids), "comments" [{id, userId, content, type ("0"
// normal, "1" after the meal), createTime, picIds, address, picked (editor's pick)}] and
// "editorComments" (as the app reads them). A cart line is "carts" entry {id, userId, goodsId,
// unitId, amount}. An order is "orders" entry {orderId, kind ("mall", "dc" dine-in, "yd" booking,
// "wm" takeaway), userId, orderCode, createTime, stats, orderPaytype, orderPay, orderPayScore,
// orderCount, businessId, businessName, picId, phoneNo, outerAddress, outerComeEndTime, mealsTime,
// mealsRealTime, mealsDeskId, mealsDeskName, mealsNum, detail [{productId, unitId (goods size),
// productName, unit, amount, price, picId}]}; its total comes from the shop's dishes or the goods.
package com.ixdemex.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Serves the shop, cart and order endpoints from the JSON lists that Backend hands out, and
 * changes those lists in place. register attaches one handler per action path. Each handler reads
 * request params or a posted JSON object and looks up rows in the shops, users, goods, carts,
 * orders and scores lists. Most handlers answer with a success/msg object built by ok and fail.
 * newOrder appends orders with a status that later actions test: pay and move find an order only
 * while the posted orderStatus equals its current stats, so a request with a stale status fails
 * instead of changing anything. A mall order checks stock and points before it changes anything,
 * and giveBack restores them when that order is cancelled from status 1.
 */
class StoreApi {

    /** Orders a list page holds. */
    static final int PAGE = 10;

    static void register(Backend b) {
        shop(b);
        cart(b);
        orders(b);
    }

    // ---- the shop page (homeController), dishes and tables ----

    private static void shop(Backend b) {
        b.on("/homeController.do?getBusinessDetail", r -> {
            JSONObject shop = b.find("shops", r.param("businessId"));
            if (shop == null) {
                return fail("商家不存在");
            }
            String me = r.param("userId");
            JSONArray lauds = FoundApi.ids(shop, "lauds");
            JSONArray laudInfo = new JSONArray();
            for (int i = 0; i < lauds.length(); i++) {
                JSONObject u = b.find("users", lauds.optString(i));
                laudInfo.put(new JSONObject().put("USER_ID", lauds.optString(i)).put("ID", u == null ? "" : u.optString("headPicId")));
            }
            // Newest first; the page shows three of the newest and of the after-meal comments.
            JSONArray after = new JSONArray();
            JSONArray newest = new JSONArray();
            JSONArray picked = new JSONArray();
            JSONArray comments = FoundApi.ids(shop, "comments");
            for (int i = comments.length() - 1; i >= 0; i--) {
                JSONObject c = comment(b, shop, comments.getJSONObject(i));
                if (newest.length() < 3) {
                    newest.put(c);
                }
                if ("1".equals(c.optString("commentType")) && after.length() < 3) {
                    after.put(c);
                }
                if (comments.getJSONObject(i).optBoolean("picked")) {
                    picked.put(c);
                }
            }
            // The friends (users followed) who like or commented on the shop.
            JSONArray friends = new JSONArray();
            JSONObject user = b.find("users", me);
            JSONArray follows = user == null ? new JSONArray() : FoundApi.ids(user, "follows");
            for (int i = 0; i < follows.length(); i++) {
                String f = follows.optString(i);
                boolean commented = false;
                for (int j = 0; j < comments.length(); j++) {
                    commented |= f.equals(comments.getJSONObject(j).optString("userId"));
                }
                JSONObject u = b.find("users", f);
                if (u != null && (commented || FoundApi.has(lauds, f))) {
                    friends.put(new JSONObject().put("PICID", u.optString("headPicId")).put("USERID", f));
                }
            }
            // The recommended dishes are those of the shop's first dish group (its signature dishes).
            JSONArray recommend = new JSONArray();
            JSONArray types = FoundApi.ids(shop, "dishTypes");
            JSONArray dishes = types.length() == 0 ? new JSONArray() : FoundApi.ids(types.getJSONObject(0), "dishes");
            for (int i = 0; i < dishes.length(); i++) {
                JSONObject d = dishes.getJSONObject(i);
                recommend.put(new JSONObject().put("ID", d.optString("id")).put("CNAME", d.optString("name"))
                        .put("PICID", d.optString("picId")));
            }
            JSONObject env = new JSONObject();
            JSONArray envs = FoundApi.ids(shop, "env");
            for (int i = 0; i < envs.length(); i++) {
                env.put(String.valueOf(i), envs.optString(i));
            }
            return ok().put("businessInfo", businessInfo(shop))
                    .put("pics", FoundApi.ids(shop, "pics"))
                    .put("isLaud", FoundApi.has(lauds, me))
                    .put("isFavorite", FoundApi.has(FoundApi.ids(shop, "favorites"), me))
                    .put("laudInfo", laudInfo)
                    .put("afterComment", after).put("newComment", newest).put("editSelected", picked)
                    .put("editComment", FoundApi.ids(shop, "editorComments"))
                    .put("friendsRecommand", friends).put("recommandProduct", recommend).put("eatEnv", env);
        });

        // The page a shared shop link opens: the shop's name, address, phone and notice.
        b.on("/shareSubject.do?shareBusiness", r -> {
            JSONObject shop = b.find("shops", r.param("businessId"));
            if (shop == null) {
                return null;
            }
            return ("<html><head><meta charset=\"utf-8\"><title>" + shop.optString("name") + "</title></head><body>"
                    + "<h1>" + shop.optString("name") + "</h1><p>" + shop.optString("address") + "</p><p>"
                    + shop.optString("phone") + "</p><p>" + shop.optString("notice") + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        });

        // Like (value "1") or unlike ("0") a shop; likewise the favourites.
        b.on("/homeController.do?optBusinessLaud", r -> mark(b, r, "lauds"));
        b.on("/homeController.do?optUserFavorite", r -> mark(b, r, "favorites"));

        // A page of a shop's comments, newest first: typeId "0" all, "1" after-meal, "2" editor picks.
        b.on("/homeController.do?getBusinessMoreComment", r -> {
            JSONObject shop = b.find("shops", r.param("businessId"));
            if (shop == null) {
                return fail("商家不存在");
            }
            String type = r.param("typeId");
            JSONArray comments = FoundApi.ids(shop, "comments");
            JSONArray out = new JSONArray();
            int skip = (Math.max(r.intParam("pageNo", 1), 1) - 1) * PAGE;
            for (int i = comments.length() - 1; i >= 0 && out.length() < PAGE; i--) {
                JSONObject c = comments.getJSONObject(i);
                if ("1".equals(type) && !"1".equals(c.optString("type")) || "2".equals(type) && !c.optBoolean("picked")) {
                    continue;
                }
                if (skip-- > 0) {
                    continue;
                }
                out.put(comment(b, shop, c));
            }
            return ok().put("comment", out);
        });

        // The dish groups of a shop; takeAway 1 keeps the dishes sold for takeaway. nlaudAmount is
        // the number sold in orders that were not cancelled.
        b.on("/homeController.do?getBusinessProducts", r -> {
            JSONObject shop = b.find("shops", r.param("businessId"));
            if (shop == null) {
                return fail("商家不存在");
            }
            boolean takeAway = r.intParam("takeAway", 0) == 1;
            JSONArray out = new JSONArray();
            JSONArray types = FoundApi.ids(shop, "dishTypes");
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                JSONArray ps = new JSONArray();
                JSONArray dishes = FoundApi.ids(t, "dishes");
                for (int j = 0; j < dishes.length(); j++) {
                    JSONObject d = dishes.getJSONObject(j);
                    if (takeAway && d.optInt("takeaway", 1) == 0) {
                        continue;
                    }
                    ps.put(new JSONObject().put("id", d.optString("id")).put("cname", d.optString("name"))
                            .put("nprice", d.optDouble("price")).put("cunit", d.optString("unit"))
                            .put("picid", d.optString("picId")).put("nlaudAmount", sold(b, d.optString("id")))
                            .put("ndiscount", d.optDouble("originalPrice", d.optDouble("price"))).put("norder", shop.optInt("order"))
                            .put("ntakeaway", d.optInt("takeaway", 1)).put("creserveDesc", "")
                            .put("cnote", d.optString("note")).put("cdistritutionDesc", ""));
                }
                if (ps.length() > 0) {
                    out.put(new JSONObject().put("id", t.optString("id")).put("name", t.optString("name")).put("products", ps));
                }
            }
            return ok().put("products", out);
        });

        // A shop's tables (NTYPE 0 lunch, 1 dinner, 2 late night).
        b.on("/orderInfoController.do?getDeskInfo", r -> {
            JSONObject shop = b.find("shops", r.param("businessId"));
            if (shop == null || shop.optInt("reserve") == 0) {
                return fail("该商家暂不支持预订");
            }
            JSONArray out = new JSONArray();
            JSONArray tables = FoundApi.ids(shop, "tables");
            for (int i = 0; i < tables.length(); i++) {
                JSONObject t = tables.getJSONObject(i);
                out.put(new JSONObject().put("ID", t.optString("id")).put("NMIN", t.optInt("min"))
                        .put("NMAX", t.optInt("max")).put("NTYPE", t.optInt("type"))
                        .put("NMIN_PRICE", t.optDouble("minPrice")).put("CNOTE", t.optString("note")));
            }
            return ok().put("deskInfo", out);
        });
    }

    /** The shop row as the shop page and the order screens read it (businessInfo). */
    static JSONObject businessInfo(JSONObject shop) throws JSONException {
        return new JSONObject().put("ID", shop.optString("id")).put("CNAME", shop.optString("name"))
                .put("PIC_ID", shop.optString("picId"))
                .put("COOK_LABEL", shop.optString("cookLabel")).put("CCOOKING_STYLE", shop.optString("cookStyle"))
                .put("CADDRESS1", shop.optString("address"))
                .put("CLONGITUDE", shop.optDouble("longitude")).put("CLATITUDE", shop.optDouble("latitude"))
                .put("CPHONE_NUM", shop.optString("phone"))
                .put("COPEN_TIME", shop.optString("openTime")).put("CCLOSE_TIME", shop.optString("closeTime"))
                .put("NORDER", String.valueOf(shop.optInt("order"))).put("NRESERVE", String.valueOf(shop.optInt("reserve")))
                .put("NOUTORDER", String.valueOf(shop.optInt("takeaway")))
                .put("NPAY", String.valueOf(shop.optInt("pay")))
                .put("NLAUD_AMOUNT", String.valueOf(FoundApi.ids(shop, "lauds").length()))
                .put("NASSESSMENT_AMOUNT", String.valueOf(FoundApi.ids(shop, "comments").length()))
                .put("CSPECIAL", shop.optString("special")).put("NOTICE", shop.optString("notice"))
                .put("SEND_COST", shop.optDouble("sendCost", 0)).put("SEND_MIN_PRICE", shop.optDouble("sendMinPrice", 0))
                .put("SEND_MAX_PRICE", shop.optDouble("sendMaxPrice", 0)).put("SEND_TIME", shop.optString("sendTime"));
    }

    /** A stored shop comment {id, userId, content, type, createTime, picIds, address, picked} as the app reads it. */
    private static JSONObject comment(Backend b, JSONObject shop, JSONObject c) throws JSONException {
        JSONObject u = b.find("users", c.optString("userId"));
        JSONArray pics = FoundApi.ids(c, "picIds");
        return new JSONObject().put("id", c.optString("id")).put("businessId", shop.optString("id"))
                .put("userId", c.optString("userId"))
                .put("nickName", u == null ? "" : u.optString("nickname"))
                .put("userHeadId", u == null ? "" : u.optString("headPicId"))
                .put("commentContent", c.optString("content")).put("commentTime", c.optString("createTime"))
                .put("editCommentTime", c.optString("createTime"))
                .put("commentAddress", c.optString("address")).put("commentType", c.optString("type"))
                .put("picIds", pics).put("picNum", String.valueOf(pics.length()));
    }

    /** Adds (value "1") or takes out the user in the shop's list (lauds, favorites). */
    private static JSONObject mark(Backend b, Backend.Request r, String list) throws JSONException {
        JSONObject shop = b.find("shops", r.param("businessId"));
        String user = r.param("userId");
        if (shop == null || b.find("users", user) == null) {
            return fail("操作失败");
        }
        JSONArray ids = FoundApi.ids(shop, list);
        FoundApi.remove(ids, user);
        if ("1".equals(r.param("value"))) {
            ids.put(user);
        }
        return ok();
    }

    /** Whether a booking not cancelled holds the table at that time. */
    private static boolean booked(Backend b, String tableId, String time) throws JSONException {
        JSONArray all = b.list("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if ("yd".equals(o.optString("kind")) && o.optInt("stats") > 0
                    && tableId.equals(o.optString("mealsDeskId")) && time.equals(o.optString("mealsTime"))) {
                return true;
            }
        }
        return false;
    }

    /** How many of a dish the orders not cancelled hold. */
    private static int sold(Backend b, String dishId) throws JSONException {
        int n = 0;
        JSONArray all = b.list("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            JSONArray d = FoundApi.ids(o, "detail");
            for (int j = 0; !"mall".equals(o.optString("kind")) && o.optInt("stats") > 0 && j < d.length(); j++) {
                if (dishId.equals(d.getJSONObject(j).optString("productId"))) {
                    n += d.getJSONObject(j).optInt("amount");
                }
            }
        }
        return n;
    }

    // ---- the cart (mallInfoController) ----

    private static void cart(Backend b) {
        // Adds a goods size to the user's cart (to its line when there is one); the count is the
        // number of lines.
        b.on("/mallInfoController.do?saveShoppingChart", r -> {
            JSONObject s = r.json("shopping");
            String user = s.optString("userId");
            JSONObject[] gs = size(b, s.optString("goodsUnitId"));
            int count = s.optInt("orderCount");
            if (b.find("users", user) == null || gs == null || count <= 0) {
                return fail("购物车添加失败！");
            }
            JSONObject line = null;
            JSONArray carts = b.list("carts");
            for (int i = 0; i < carts.length(); i++) {
                JSONObject c = carts.getJSONObject(i);
                if (c.optString("userId").equals(user) && c.optString("unitId").equals(gs[1].optString("id"))) {
                    line = c;
                }
            }
            int amount = count + (line == null ? 0 : line.optInt("amount"));
            if (amount > gs[1].optInt("stock")) {
                return fail("库存不足");
            }
            if (line == null) {
                line = new JSONObject().put("id", b.nextId()).put("userId", user)
                        .put("goodsId", gs[0].optString("id")).put("unitId", gs[1].optString("id"));
                carts.put(line);
            }
            line.put("amount", amount);
            return ok().put("msg", "已加入购物车").put("shoppingCount", String.valueOf(cartOf(b, user).length()));
        });

        b.on("/mallInfoController.do?showShoppingCartByUserId", r -> {
            JSONArray out = new JSONArray();
            JSONArray lines = cartOf(b, r.param("userId"));
            for (int i = 0; i < lines.length(); i++) {
                JSONObject c = lines.getJSONObject(i);
                JSONObject[] gs = size(b, c.optString("unitId"));
                out.put(new JSONObject().put("id", c.optString("id"))
                        .put("picId", gs[0].optString("picId"))
                        .put("goodsName", gs[0].optString("name"))
                        .put("goodsId", gs[0].optString("id"))
                        .put("unitName", gs[1].optString("name"))
                        .put("unitId", gs[1].optString("id"))
                        .put("amount", c.optInt("amount"))
                        .put("salePrice", gs[1].optDouble("salePrice"))
                        .put("marketPrice", gs[1].optDouble("marketPrice")));
            }
            return ok().put("shoppingCart", out);
        });

        b.on("/mallInfoController.do?updateShoppingCartCount", r -> {
            JSONObject c = b.find("carts", r.param("scId"));
            int count = r.intParam("count", 0);
            if (c == null || count < 1) {
                return fail("修改失败");
            }
            if (count > size(b, c.optString("unitId"))[1].optInt("stock")) {
                return fail("库存不足");
            }
            c.put("amount", count);
            return ok();
        });

        b.on("/mallInfoController.do?delProFromChart", r -> {
            JSONObject c = b.find("carts", r.param("scId"));
            if (c == null) {
                return fail("删除失败");
            }
            remove(b.list("carts"), c);
            return ok();
        });

        // A mall order from cart lines (orderAttribute "2", shoppingCar) or from one goods size
        // bought at once ("good"); prices, points and stock from the goods, the cart lines are
        // taken out. A special offer costs its special price and points; the points are taken at
        // once, and an order with nothing left to pay is paid.
        b.on("/mallInfoController.do?genOrderFromSC", r -> {
            JSONObject in = r.json("chartInfo");
            JSONObject user = b.find("users", in.optString("userId"));
            JSONArray lines = in.optJSONArray("shoppingCar");
            boolean one = lines == null;
            if (one) {
                lines = new JSONArray().put(in.optJSONObject("good"));
            }
            JSONArray detail = new JSONArray();
            double total = 0;
            int score = 0;
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.optJSONObject(i);
                JSONObject[] gs = l == null ? null : size(b, l.optString("unitId"));
                int count = l == null ? 0 : l.optInt("goodCount");
                if (user == null || gs == null || count <= 0) {
                    return fail("订单提交失败，请重试！");
                }
                if (count > gs[1].optInt("stock")) {
                    return fail(gs[0].optString("name") + "库存不足");
                }
                boolean special = gs[0].optInt("isSpecial") == 1;
                double price = special ? gs[0].optDouble("specialPrice") : gs[1].optDouble("salePrice");
                total += price * count;
                // one item bought at once pays its goods' postage below noSendCount pieces (none when 0)
                if (one && count < gs[0].optInt("noSendCount")) {
                    total += gs[0].optDouble("sendPay");
                }
                score += special ? gs[0].optInt("specialScore") * count : 0;
                detail.put(new JSONObject().put("productId", gs[0].optString("id")).put("unitId", gs[1].optString("id"))
                        .put("productName", gs[0].optString("name")).put("unit", gs[1].optString("name"))
                        .put("amount", count).put("price", price).put("picId", gs[0].optString("picId")));
            }
            if (score > points(b, user.optString("id"))) {
                return fail("积分不足");
            }
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject gsize = size(b, l.optString("unitId"))[1];
                gsize.put("stock", gsize.optInt("stock") - l.optInt("goodCount"));
                JSONObject c = b.find("carts", l.optString("id"));
                if (c != null && c.optString("userId").equals(user.optString("id"))) {
                    remove(b.list("carts"), c);
                }
            }
            JSONObject o = newOrder(b, "mall", user.optString("id"), total > 0 ? 1 : 2, in.optString("orderPaytype"), total, detail)
                    .put("outerAddress", in.optString("outerAddress"))
                    .put("orderPayScore", score);
            if (score > 0) {
                b.list("scores").put(new JSONObject().put("userId", user.optString("id"))
                        .put("createDate", o.optString("createTime").substring(0, 10))
                        .put("typeDesc", "积分兑换").put("direction", 1).put("score", score));
            }
            JSONObject reply = ok().put("orderId", o.optString("orderId"));
            if (unpaid(o)) {
                reply.put("credential", charge(o));
            }
            return reply;
        });
    }

    // ---- orders ----

    private static void orders(Backend b) {
        // Dine-in ("1"), booking ("0") or takeaway ("2") order of a shop's dishes.
        b.on("/orderInfoController.do?saveOrder", r -> {
            JSONObject in = r.json("orderInfo");
            JSONObject user = b.find("users", in.optString("userId"));
            JSONObject shop = b.find("shops", in.optString("businessId"));
            String type = in.optString("norderType");
            if (user == null || shop == null) {
                return fail("订单提交失败，请重试！");
            }
            JSONArray lines = in.optJSONArray("orderDetail");
            JSONArray detail = new JSONArray();
            double total = 0;
            for (int i = 0; lines != null && i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                JSONObject dish = dish(shop, l.optString("productId"));
                int count = l.optInt("productCount");
                if (dish == null || count <= 0) {
                    return fail("订单提交失败，请重试！");
                }
                total += dish.optDouble("price") * count;
                detail.put(new JSONObject().put("productId", dish.optString("id"))
                        .put("productName", dish.optString("name")).put("unit", dish.optString("unit"))
                        .put("amount", count).put("price", dish.optDouble("price"))
                        .put("picId", dish.optString("picId")));
            }
            JSONObject o;
            if ("1".equals(type)) {
                if (shop.optInt("order") == 0 || detail.length() == 0) {
                    return fail("该商家暂不支持点菜");
                }
                o = newOrder(b, "dc", user.optString("id"), 1, "3", total, detail);
            } else if ("0".equals(type)) {
                // The table must fit the party and the meal, and not be booked for that time.
                JSONObject table = find(shop.optJSONArray("tables"), in.optString("mealsDeskId"));
                int people = in.optInt("mealsNum");
                if (shop.optInt("reserve") == 0 || table == null || table.optInt("type") != in.optInt("mealsType", -1)
                        || people < table.optInt("min") || people > table.optInt("max")
                        || booked(b, table.optString("id"), in.optString("mealsTime"))) {
                    return fail("该餐桌不可预订");
                }
                // Below the table's minimum spend the minimum is added, as the booking screen shows.
                if (total < table.optDouble("minPrice")) {
                    total += table.optDouble("minPrice");
                }
                o = newOrder(b, "yd", user.optString("id"), 1, in.optString("orderPaytype"), total, detail)
                        .put("mealsTime", in.optString("mealsTime")).put("mealsRealTime", "")
                        .put("mealsDeskId", table.optString("id")).put("mealsNum", people)
                        .put("mealsDeskName", table.optInt("min") + "-" + table.optInt("max") + "人桌"
                                + (table.optString("note").isEmpty() ? "" : "(" + table.optString("note") + ")"));
            } else if ("2".equals(type)) {
                if (shop.optInt("takeaway") == 0 || detail.length() == 0) {
                    return fail("该商家暂不支持外卖");
                }
                if (total < shop.optDouble("sendMinPrice", 0)) {
                    return fail("未达到起送价");
                }
                // Delivery costs sendCost until the goods reach sendMaxPrice (none: always).
                double free = shop.optDouble("sendMaxPrice", 0);
                if (free == 0 || total < free) {
                    total += shop.optDouble("sendCost", 0);
                }
                // Cash on delivery (paytype 4) is listed as 1, an order to pay online as 2 (unpaid).
                String paytype = in.optString("orderPaytype");
                o = newOrder(b, "wm", user.optString("id"), "4".equals(paytype) ? 1 : 2, paytype, total, detail)
                        .put("outerAddress", in.optString("outerAddress"))
                        .put("outerComeEndTime", in.optString("outerComeEndTime"));
            } else {
                return fail("订单提交失败，请重试！");
            }
            o.put("businessId", shop.optString("id")).put("businessName", shop.optString("name"))
                    .put("picId", shop.optString("picId")).put("phoneNo", shop.optString("phone"));
            JSONObject reply = ok().put("orderId", o.optString("orderId"));
            if (unpaid(o)) {
                reply.put("credential", charge(o));
            }
            return reply;
        });

        list(b, "/mallInfoController.do?getMallOrderByUserId", "mall");
        list(b, "/orderInfoController.do?getOrderByUserId", "dc");
        list(b, "/orderInfoController.do?getReserveOrderByUserId", "yd");
        list(b, "/orderInfoController.do?getTakeOrderByUserId", "wm");

        // Paying gives the charge of an unpaid order; the order is paid once the payment is made.
        b.on("/mallInfoController.do?payOrder", r -> pay(order(b, r, "mall")));
        b.on("/orderInfoController.do?payOrder", r -> pay(order(b, r, null)));

        // The actions that move an order from one status to the next.
        move(b, "/mallInfoController.do?cancelMallOrder", "mall", -1, 1);
        move(b, "/mallInfoController.do?refundOrder", "mall", -22, 2);
        move(b, "/mallInfoController.do?confirmMallOrder", "mall", 4, 3);
        move(b, "/mallInfoController.do?returnOrder", "mall", -33, 3);
        move(b, "/orderInfoController.do?cancelDishesOrder", "dc", -1, 1);
        move(b, "/orderInfoController.do?cancelReserveOrder", "yd", -1, 1);
        move(b, "/orderInfoController.do?cancelTakeOrder", "wm", -1, 1, 2);
        move(b, "/orderInfoController.do?refundOrder", "wm", -22, 3);
        move(b, "/orderInfoController.do?confirmTakeOrder", "wm", 5, 4);
    }

    /** A list of the user's orders of one kind, newest first, paged; "status" keeps one status. */
    private static void list(Backend b, String action, String kind) {
        b.on(action, r -> {
            String user = r.param("userId");
            String status = r.param("status");
            JSONArray all = b.list("orders");
            JSONArray out = new JSONArray();
            int skip = (Math.max(r.intParam("pageNo", 1), 1) - 1) * PAGE;
            for (int i = all.length() - 1; i >= 0 && out.length() < PAGE; i--) {
                JSONObject o = all.getJSONObject(i);
                if (!o.optString("kind").equals(kind) || !o.optString("userId").equals(user)
                        || !status.isEmpty() && !status.equals(o.optString("stats"))) {
                    continue;
                }
                if (skip > 0) {
                    skip--;
                    continue;
                }
                JSONObject item = new JSONObject(o.toString());
                item.remove("kind");
                item.remove("userId");
                out.put(item);
            }
            return ok().put("orderInfo", out);
        });
    }

    private static JSONObject pay(JSONObject o) throws JSONException {
        if (o == null || !unpaid(o)) {
            return fail("订单状态已变更");
        }
        return ok().put("credential", charge(o));
    }

    /** Whether the order waits to be paid online: takeaway in status 2, mall and booking in 1. */
    private static boolean unpaid(JSONObject o) {
        String kind = o.optString("kind");
        int stats = o.optInt("stats");
        return "wm".equals(kind) ? stats == 2 : stats == 1 && !"dc".equals(kind);
    }

    /** Moves an order of the kind from one of the from statuses to the status to. */
    private static void move(Backend b, String action, String kind, int to, int... from) {
        b.on(action, r -> {
            JSONObject o = order(b, r, kind);
            if (o != null) {
                for (int f : from) {
                    if (o.optInt("stats") == f) {
                        o.put("stats", to);
                        if ("mall".equals(kind) && to == -1) {
                            giveBack(b, o);
                        }
                        // a refund answers with the order's charge, which the app hands on as it does a payment's
                        return action.endsWith("refundOrder") ? ok().put("credential", charge(o)) : ok();
                    }
                }
            }
            return fail("订单状态已变更");
        });
    }

    /** A cancelled mall order gives its goods back to the stock and its points to the user. */
    private static void giveBack(Backend b, JSONObject o) throws JSONException {
        JSONArray d = FoundApi.ids(o, "detail");
        for (int i = 0; i < d.length(); i++) {
            JSONObject[] gs = size(b, d.getJSONObject(i).optString("unitId"));
            if (gs != null) {
                gs[1].put("stock", gs[1].optInt("stock") + d.getJSONObject(i).optInt("amount"));
            }
        }
        if (o.optInt("orderPayScore") > 0) {
            b.list("scores").put(new JSONObject().put("userId", o.optString("userId"))
                    .put("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))
                    .put("typeDesc", "取消兑换").put("direction", 0).put("score", o.optInt("orderPayScore")));
        }
    }

    /** The order named by orderId, of the kind (any when null), as long as orderStatus is still its status. */
    private static JSONObject order(Backend b, Backend.Request r, String kind) throws JSONException {
        JSONArray all = b.list("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optString("orderId").equals(r.param("orderId")) && (kind == null || kind.equals(o.optString("kind")))
                    && o.optString("stats").equals(r.param("orderStatus"))) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject newOrder(Backend b, String kind, String user, int stats, String paytype,
                                       double total, JSONArray detail) throws JSONException {
        String id = b.nextId();
        Date now = new Date();
        JSONObject o = new JSONObject().put("orderId", id).put("kind", kind).put("userId", user)
                .put("orderCode", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id)
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
                .put("stats", stats).put("orderPaytype", paytype)
                .put("orderPay", Math.round(total * 100) / 100.0)
                .put("orderCount", detail.length()).put("detail", detail);
        b.list("orders").put(o);
        return o;
    }

    /** The Ping++ charge of an order: its number, the amount in fen and the WeChat channel. */
    private static JSONObject charge(JSONObject o) throws JSONException {
        // Unlike a charge created through the Ping++ API, this one is built locally from the order
        // code, so the same order always gives the same id. Its wx credential holds only a
        // prepayId, without the appId, partnerId, nonceStr, timeStamp, packageValue and sign
        // fields that a real WeChat credential carries, and the extra top-level wechat key is not
        // part of a Ping++ charge.
        JSONObject wx = new JSONObject().put("prepayId", "wx" + o.optString("orderCode"));
        return new JSONObject().put("object", "charge").put("id", "ch_" + o.optString("orderCode"))
                .put("order_no", o.optString("orderCode"))
                .put("amount", Math.round(o.optDouble("orderPay") * 100)).put("channel", "wx")
                .put("credential", new JSONObject().put("object", "credential").put("wx", wx))
                .put("wechat", wx);
    }

    // ---- data look-ups ----

    /** The goods and its size of a size id, or null. */
    private static JSONObject[] size(Backend b, String unitId) throws JSONException {
        JSONArray goods = b.list("goods");
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            JSONObject s = find(g.optJSONArray("sizes"), unitId);
            if (s != null) {
                return new JSONObject[] {g, s};
            }
        }
        return null;
    }

    private static JSONObject dish(JSONObject shop, String id) {
        JSONArray types = shop.optJSONArray("dishTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONObject d = find(types.optJSONObject(i).optJSONArray("dishes"), id);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    /** The user's points: gains less the deductions (direction 1) of "scores". */
    private static int points(Backend b, String user) throws JSONException {
        int n = 0;
        JSONArray all = b.list("scores");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.optString("userId").equals(user)) {
                n += s.optInt("direction") == 1 ? -s.optInt("score") : s.optInt("score");
            }
        }
        return n;
    }

    private static JSONArray cartOf(Backend b, String user) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray carts = b.list("carts");
        for (int i = 0; i < carts.length(); i++) {
            if (carts.getJSONObject(i).optString("userId").equals(user)) {
                out.put(carts.getJSONObject(i));
            }
        }
        return out;
    }

    static JSONObject find(JSONArray a, String id) {
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == o) {
                a.remove(i);
                return;
            }
        }
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("success", false).put("msg", msg);
    }
}

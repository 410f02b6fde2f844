// Stand-in for the app's server: the mall home, notices, rankings, nearby restaurants, search and coupons.
// Seeds of this part: "adverts" {id, place ("home" banner or "mall" tile), advType, picId, targetId, advUrl};
// "ranks" {id, listType (0 shops, 1 goods, 3 a web page), title, content, picId, url, items [{id, remark}]};
// "notices" (broadcasts to everyone) {id, content, msgUrl, picId, createTime}; "cards" {id, businessId,
// picId, title, cardType (0 discount, 1 voucher), discount, price, realPrice, amount, saled}; "myCards"
// {id, userId, cardId, orderCode, status, validTime}.
package com.ixdemex.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MallApi {

    static final int PAGE = 10;

    static void register(Backend b) {
        // The home tab: banners, the shops of the city (editor picks by likes, newest by id),
        // rankings, mall tiles and the users with most followers.
        b.on("/v2/client.do?homepage", r -> {
            String area = r.param("areaId");
            List<JSONObject> shops = shops(b, s -> area.isEmpty() || area.equals(s.optString("areaId")));
            List<JSONObject> newest = new ArrayList<JSONObject>(shops);
            newest.sort(Comparator.comparing((JSONObject s) -> Long.parseLong(s.optString("id"))).reversed());
            shops.sort(Comparator.comparing((JSONObject s) -> FoundApi.count(s, "lauds")).reversed());
            JSONArray homeAdv = new JSONArray();
            JSONArray mallAdv = new JSONArray();
            JSONArray adverts = b.list("adverts");
            for (int i = 0; i < adverts.length(); i++) {
                JSONObject a = adverts.getJSONObject(i);
                if ("mall".equals(a.optString("place"))) {
                    mallAdv.put(new JSONObject()
                            .put("advType", a.optInt("advType"))
                            .put("url", a.optString("advUrl"))
                            .put("targetId", a.optString("targetId"))
                            .put("targetName", targetName(b, a))
                            .put("picId", a.optString("picId")));
                } else {
                    homeAdv.put(banner(b, a));
                }
            }
            JSONArray listInfo = new JSONArray();
            JSONArray ranks = b.list("ranks");
            for (int i = 0; i < ranks.length(); i++) {
                JSONObject k = ranks.getJSONObject(i);
                listInfo.put(new JSONObject()
                        .put("id", k.optString("id"))
                        .put("picId", k.optString("picId"))
                        .put("listType", k.optInt("listType"))
                        .put("listUrl", k.optString("url")));
            }
            JSONArray famous = new JSONArray();
            for (JSONObject u : FoundApi.page(FoundApi.byFollowers(b), 1, 4)) {
                famous.put(new JSONObject()
                        .put("id", u.optString("id"))
                        .put("nickname", u.optString("nickname"))
                        .put("headId", u.optString("headPicId"))
                        .put("followCount", FoundApi.followers(b, u.optString("id"))));
            }
            return new JSONObject().put("success", true)
                    .put("homeAdv", homeAdv)
                    .put("editorRecommend", recommend(FoundApi.page(shops, 1, 4)))
                    .put("listInfo", listInfo)
                    .put("newestRecommend", recommend(FoundApi.page(newest, 1, 4)))
                    .put("mallAdv", mallAdv)
                    .put("famousPerson", famous);
        });

        // A ranking: its goods by sales, or its shops by likes with the distance from the fix.
        b.on("/v2/client.do?showListDetail", r -> {
            JSONObject k = b.find("ranks", r.param("listId"));
            if (k == null) {
                return new JSONObject().put("success", false).put("msg", "榜单不存在");
            }
            JSONArray goods = new JSONArray();
            JSONArray business = new JSONArray();
            List<JSONObject> rows = new ArrayList<JSONObject>();
            JSONArray items = FoundApi.ids(k, "items");
            boolean isGoods = k.optInt("listType") == 1;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject o = b.find(isGoods ? "goods" : "shops", item.optString("id"));
                if (o != null) {
                    rows.add(new JSONObject().put("o", o).put("remark", item.optString("remark")));
                }
            }
            if (isGoods) {
                rows.sort(Comparator.comparing((JSONObject x) -> x.optJSONObject("o").optInt("saleAmount")).reversed());
                for (JSONObject x : rows) {
                    JSONObject g = x.getJSONObject("o");
                    JSONObject size = FoundApi.ids(g, "sizes").optJSONObject(0);
                    goods.put(new JSONObject()
                            .put("ID", g.optString("id"))
                            .put("PICID", g.optString("picId"))
                            .put("CNAME", g.optString("name"))
                            .put("NSALE_PRICE", size == null ? 0 : size.optDouble("salePrice"))
                            .put("NMARKET_PRICE", size == null ? 0 : size.optDouble("marketPrice"))
                            .put("NSALE_AMOUNT", g.optInt("saleAmount"))
                            .put("NLAUD_AMOUNT", FoundApi.count(g, "lauds")));
                }
            } else {
                rows.sort(Comparator.comparing((JSONObject x) -> FoundApi.count(x.optJSONObject("o"), "lauds")).reversed());
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject x = rows.get(i);
                    business.put(businessRow(x.getJSONObject("o"), i + 1, distance(r, x.getJSONObject("o")))
                            .put("REMARK", x.optString("remark")));
                }
            }
            return new JSONObject().put("success", true)
                    .put("listInfo", new JSONObject().put("TITLE", k.optString("title")).put("CONTENT", k.optString("content")))
                    .put("proListDetail", goods)
                    .put("businessListDetail", business);
        });

        // The cuisines of the shops; code "0" is all of them.
        b.on("/homeController.do?getFlavor", r -> {
            JSONArray flavor = new JSONArray().put(new JSONObject().put("TYPENAME", "全部").put("TYPECODE", "0"));
            List<String> seen = new ArrayList<String>();
            for (JSONObject s : shops(b, s -> true)) {
                String style = s.optString("cookStyle");
                if (!style.isEmpty() && !seen.contains(style)) {
                    seen.add(style);
                    flavor.put(new JSONObject().put("TYPENAME", style).put("TYPECODE", style));
                }
            }
            return new JSONObject().put("success", true).put("flavor", flavor);
        });

        // Restaurants filtered by distance from the fix (needDistince "1"), price per person and
        // cuisine, sorted by orderType: 1 likes, 2 distance, 3 cheapest, 4 dearest.
        b.on("/homeController.do?searchBusiness", r -> {
            boolean near = "1".equals(r.param("needDistince"));
            double max = r.doubleParam("distance", Double.MAX_VALUE);
            double minPrice = r.doubleParam("minPrice", 0);
            double maxPrice = r.doubleParam("maxPrice", Double.MAX_VALUE);
            String flavor = r.param("flavor");
            List<JSONObject> shops = shops(b, s -> (!near || distance(r, s) <= max)
                    && s.optInt("pay") >= minPrice && s.optInt("pay") <= maxPrice
                    && (flavor.isEmpty() || "0".equals(flavor) || flavor.equals(s.optString("cookStyle"))));
            switch (r.param("orderType")) {
                case "1":
                    shops.sort(Comparator.comparing((JSONObject s) -> FoundApi.count(s, "lauds")).reversed());
                    break;
                case "2":
                    if (near) {
                        shops.sort(Comparator.comparing((JSONObject s) -> distance(r, s)));
                    }
                    break;
                case "3":
                    shops.sort(Comparator.comparing((JSONObject s) -> s.optInt("pay")));
                    break;
                case "4":
                    shops.sort(Comparator.comparing((JSONObject s) -> s.optInt("pay")).reversed());
                    break;
                default:
                    break;
            }
            return businessPage(r, shops, r.intParam("pageNo", 1), near);
        });

        // Shops whose name holds the keyword.
        b.on("/homeController.do?getBusinessByKeyword", r -> {
            String key = r.param("keyword").trim();
            return businessPage(r, shops(b, s -> !key.isEmpty() && s.optString("name").contains(key)),
                    r.intParam("pageNo", 1), false);
        });

        // Goods whose name holds the keyword, with userId's likes.
        b.on("/mallInfoController.do?searchGoodsByKeyword", r -> {
            String key = r.param("keyword").trim();
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray all = b.list("goods");
            for (int i = 0; i < all.length(); i++) {
                if (!key.isEmpty() && all.getJSONObject(i).optString("name").contains(key)) {
                    found.add(all.getJSONObject(i));
                }
            }
            JSONArray goods = new JSONArray();
            for (JSONObject g : FoundApi.page(found, r.intParam("pageNo", 1), PAGE)) {
                goods.put(GoodsApi.goodsJson(b, g, r.param("userId")));
            }
            return new JSONObject().put("success", true).put("goods", goods);
        });

        // Users whose nickname holds the text; followed tells whether userId follows them.
        b.on("/socialContactController.do?getUserBasicInfoByNickName", r -> {
            String key = r.param("nickName").trim();
            JSONObject me = b.find("users", r.param("userId"));
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray all = b.list("users");
            for (int i = 0; i < all.length(); i++) {
                if (!key.isEmpty() && all.getJSONObject(i).optString("nickname").contains(key)) {
                    found.add(all.getJSONObject(i));
                }
            }
            JSONArray users = new JSONArray();
            for (JSONObject u : FoundApi.page(found, r.intParam("page", 1), r.intParam("row", 20))) {
                users.put(new JSONObject()
                        .put("id", u.optString("id"))
                        .put("cnickname", u.optString("nickname"))
                        .put("cimageUrl", u.optString("headPicId"))
                        .put("caddress", u.optString("address"))
                        .put("signature", u.optString("signature"))
                        .put("caresCount", FoundApi.ids(u, "follows").length())
                        .put("subjectsCount", PersonApi.posts(b, u.optString("id")).size())
                        .put("followed", PersonApi.follows(me, u)));
            }
            return new JSONObject().put("success", true).put("users", users);
        });

        // The notices of userId, newest first: broadcasts, comments and likes on the user's posts,
        // and the users who follow them.
        b.on("/pushToolController.do?getNotifyList", r -> {
            String me = r.param("userId");
            List<JSONObject> all = new ArrayList<JSONObject>();
            JSONArray notices = b.list("notices");
            for (int i = 0; i < notices.length(); i++) {
                JSONObject n = notices.getJSONObject(i);
                all.add(notice(n.optString("createTime"), new JSONObject().put("type", 2)
                        .put("content", n.optString("content"))
                        .put("msgUrl", n.optString("msgUrl"))
                        .put("picId", n.optString("picId"))));
            }
            if (b.find("users", me) != null) {
                for (JSONObject p : PersonApi.posts(b, me)) {
                    JSONArray comments = FoundApi.ids(p, "comments");
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject c = comments.getJSONObject(i);
                        JSONObject from = b.find("users", c.optString("fromUserId"));
                        if (from != null && !me.equals(from.optString("id"))) {
                            all.add(notice(c.optString("createTime"), fromUser(from, 7, "评论了你：" + c.optString("content"))
                                    .put("picId", p.optString("picId")).put("subjectId", p.optString("id"))));
                        }
                    }
                    for (JSONObject from : PersonApi.users(b, FoundApi.ids(p, "lauds"))) {
                        if (!me.equals(from.optString("id"))) {
                            all.add(notice("", fromUser(from, 8, "赞了你的主题")
                                    .put("picId", p.optString("picId")).put("subjectId", p.optString("id"))));
                        }
                    }
                }
                JSONArray users = b.list("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (FoundApi.has(FoundApi.ids(u, "follows"), me)) {
                        // CircleNotify opens the person of a follow by subjectId, NoticeFragment by userId
                        all.add(notice("", fromUser(u, 9, "关注了你").put("subjectId", u.optString("id"))));
                    }
                }
            }
            all.sort(Comparator.comparing((JSONObject n) -> n.optString("createTimeStr")).reversed());
            return new JSONObject().put("success", true)
                    .put("notifies", new JSONArray(FoundApi.page(all, r.intParam("page", 1), r.intParam("row", 20))));
        });

        // Shops with coupons, grouped by shop; near the fix when needDistince is "1".
        b.on("/v2/client.do?getCardList", r -> cardPage(b, r, c -> true, "2"));

        // The same, filtered: cardType (-1 all), the card's price, the shop's cuisine; sorted by
        // orderType: 1 most sold, 2 distance, 3 cheapest, 4 dearest.
        b.on("/v2/client.do?searchCard", r -> {
            int type = r.intParam("cardType", -1);
            double minPrice = r.doubleParam("minPrice", 0);
            double maxPrice = r.doubleParam("maxPrice", Double.MAX_VALUE);
            String flavor = r.param("flavor");
            return cardPage(b, r, c -> {
                JSONObject s = b.find("shops", c.optString("businessId"));
                return (type < 0 || c.optInt("cardType") == type)
                        && c.optDouble("realPrice", 0) >= minPrice && c.optDouble("realPrice", 0) <= maxPrice
                        && (flavor.isEmpty() || "0".equals(flavor) || flavor.equals(s.optString("cookStyle")));
            }, r.param("orderType"));
        });

        // One shop and a page of its coupons.
        b.on("/v2/client.do?getCardsByBusinessId", r -> {
            JSONObject s = b.find("shops", r.param("businessId"));
            if (s == null) {
                return new JSONObject().put("success", false).put("msg", "商家不存在");
            }
            List<JSONObject> cards = where(b, "cards", c -> c.optString("businessId").equals(s.optString("id")));
            JSONArray out = new JSONArray();
            for (JSONObject c : FoundApi.page(cards, r.intParam("page", 1), r.intParam("row", PAGE))) {
                out.put(card(c));
            }
            return new JSONObject().put("success", true).put("card", new JSONArray().put(new JSONObject()
                    .put("businessId", s.optString("id"))
                    .put("businessName", s.optString("name"))
                    .put("cards", out)));
        });

        // The coupons userId holds, with the days left; a coupon past its day shows 已过期.
        b.on("/v2/client.do?getMyCards", r -> {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            JSONArray all = b.list("myCards");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i).optString("userId").equals(r.param("userId"))) {
                    mine.add(all.getJSONObject(i));
                }
            }
            JSONArray out = new JSONArray();
            for (JSONObject m : FoundApi.page(mine, r.intParam("pageNo", 1), r.intParam("row", PAGE))) {
                JSONObject c = b.find("cards", m.optString("cardId"));
                JSONObject s = c == null ? null : b.find("shops", c.optString("businessId"));
                long days = daysLeft(m.optString("validTime"));
                out.put(new JSONObject()
                        .put("id", m.optString("id"))
                        .put("picId", c == null ? "" : c.optString("picId"))
                        .put("title", c == null ? "" : c.optString("title"))
                        .put("businessId", s == null ? "" : s.optString("id"))
                        .put("businessName", s == null ? "" : s.optString("name"))
                        .put("validTime", m.optString("validTime"))
                        .put("validTimeDesc", Math.max(0, days) + "天")
                        .put("orderCode", m.optString("orderCode"))
                        .put("statusDesc", days < 0 ? "已过期" : m.optString("status")));
            }
            return new JSONObject().put("success", true).put("cards", out);
        });
    }

    interface Test {
        boolean test(JSONObject entry) throws JSONException;
    }

    static List<JSONObject> shops(Backend b, Test test) throws JSONException {
        return where(b, "shops", test);
    }

    /** The entries of the named list that pass test. */
    static List<JSONObject> where(Backend b, String list, Test test) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = b.list(list);
        for (int i = 0; i < all.length(); i++) {
            if (test.test(all.getJSONObject(i))) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** Metres from the request's fix (longitude, latitude) to the shop; 0 when there is no fix. */
    static double distance(Backend.Request r, JSONObject shop) {
        double lat = r.doubleParam("latitude", 0);
        double lon = r.doubleParam("longitude", 0);
        if (lat == 0 || lon == 0) {
            return 0;
        }
        return FoundApi.distance(lat, lon, shop.optDouble("latitude"), shop.optDouble("longitude"));
    }

    /** A shop as the lists read it (ID, CNAME, DISTANCE...). */
    static JSONObject businessRow(JSONObject s, int rowNum, double distance) throws JSONException {
        return new JSONObject()
                .put("ID", s.optString("id"))
                .put("CNAME", s.optString("name"))
                .put("PIC_ID", s.optString("picId"))
                .put("DISTANCE", Math.round(distance))
                .put("COOK_LABEL", s.optString("cookLabel"))
                .put("CADDRESS1", s.optString("address"))
                .put("CLONGITUDE", s.optDouble("longitude"))
                .put("CLATITUDE", s.optDouble("latitude"))
                .put("NOUTORDER", s.optInt("takeaway"))
                .put("NRESERVE", s.optInt("reserve"))
                .put("NORDER", s.optInt("order"))
                .put("NLAUD_AMOUNT", FoundApi.count(s, "lauds"))
                .put("NASSESSMENT_AMOUNT", FoundApi.count(s, "comments"))
                .put("CCOOKING_STYLE", s.optString("cookStyle"))
                .put("ROWNUM_", rowNum)
                .put("NPAY", String.valueOf(s.optInt("pay")));
    }

    static JSONObject businessPage(Backend.Request r, List<JSONObject> shops, int pageNo, boolean near) throws JSONException {
        JSONArray out = new JSONArray();
        int row = (pageNo - 1) * PAGE;
        for (JSONObject s : FoundApi.page(shops, pageNo, PAGE)) {
            out.put(businessRow(s, ++row, near ? distance(r, s) : 0));
        }
        return new JSONObject().put("success", true).put("business", out);
    }

    /** The home's shop rows (GoodsInfo). */
    static JSONArray recommend(List<JSONObject> shops) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : shops) {
            out.put(new JSONObject()
                    .put("ID", s.optString("id"))
                    .put("CNAME", s.optString("name"))
                    .put("TYPENAME", s.optString("cookStyle"))
                    .put("PICID", s.optString("picId"))
                    .put("NASSESSMENT_AMOUNT", FoundApi.count(s, "comments"))
                    .put("NLAUD_AMOUNT", FoundApi.count(s, "lauds"))
                    .put("CCOOKING_STYLE", s.optString("cookStyle")));
        }
        return out;
    }

    /** A home banner (Advert); an activity banner carries its tag's fields. */
    static JSONObject banner(Backend b, JSONObject a) throws JSONException {
        JSONObject out = new JSONObject()
                .put("advType", a.optString("advType"))
                .put("advUrl", a.optString("advUrl"))
                .put("picId", a.optString("picId"))
                .put("targetId", a.optString("targetId"))
                .put("targetName", targetName(b, a));
        if ("1".equals(a.optString("advType"))) {
            JSONObject t = b.find("tags", a.optString("targetId"));
            if (t != null) {
                JSONObject intro = FoundApi.tagIntro(b, t);
                out.put("actPicId", intro.optString("picId"))
                        .put("actDescription", intro.optString("description"))
                        .put("actCount", intro.optString("tagCount"))
                        .put("canJoin", intro.optBoolean("canJoin"));
            }
        } else if ("5".equals(a.optString("advType"))) {
            JSONObject k = b.find("ranks", a.optString("targetId"));
            out.put("listType", k == null ? 0 : k.optInt("listType"));
            if (k != null && k.optInt("listType") == 3) {
                out.put("advUrl", k.optString("url"));
            }
        }
        return out;
    }

    /** The name of what an advert opens: a tag, goods category, goods, shop, ranking or post. */
    static String targetName(Backend b, JSONObject a) throws JSONException {
        String id = a.optString("targetId");
        boolean tile = "mall".equals(a.optString("place"));
        JSONObject o = null;
        String name = "name";
        switch ((tile ? "t" : "") + a.optString("advType")) {
            case "1":
                o = b.find("tags", id);
                name = "tagName";
                break;
            case "2":
            case "t1":
                o = category(b, id);
                break;
            case "3":
            case "t2":
                o = b.find("goods", id);
                break;
            case "4":
                o = b.find("shops", id);
                break;
            case "5":
                o = b.find("ranks", id);
                name = "title";
                break;
            case "6":
                o = b.find("posts", id);
                name = "content";
                break;
            default:
                break;
        }
        return o == null ? "" : o.optString(name);
    }

    /** A goods category or sub-category by id. */
    static JSONObject category(Backend b, String id) throws JSONException {
        JSONArray all = b.list("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("id").equals(id)) {
                return c;
            }
            JSONArray subs = FoundApi.ids(c, "list");
            for (int j = 0; j < subs.length(); j++) {
                if (subs.getJSONObject(j).optString("id").equals(id)) {
                    return subs.getJSONObject(j);
                }
            }
        }
        return null;
    }

    static JSONObject notice(String time, JSONObject push) throws JSONException {
        return new JSONObject().put("createTimeStr", time).put("pushContent", push.toString());
    }

    static JSONObject fromUser(JSONObject u, int type, String text) throws JSONException {
        return new JSONObject().put("type", type)
                .put("content", u.optString("nickname") + text)
                .put("userId", u.optString("id"))
                .put("userPicId", u.optString("headPicId"));
    }

    static JSONObject card(JSONObject c) throws JSONException {
        return new JSONObject()
                .put("id", c.optString("id"))
                .put("picId", c.optString("picId"))
                .put("title", c.optString("title"))
                .put("cardType", c.optInt("cardType"))
                .put("discount", c.opt("discount") == null ? 0 : c.opt("discount"))
                .put("price", c.opt("price") == null ? 0 : c.opt("price"))
                .put("realPrice", c.opt("realPrice") == null ? 0 : c.opt("realPrice"))
                .put("saledAmount", c.optInt("saled"))
                .put("unSaledAmount", c.optInt("amount") - c.optInt("saled"));
    }

    /** A page of shops with their cards that pass, within "distance" of the fix when asked. */
    static JSONObject cardPage(Backend b, Backend.Request r, Test test, String orderType) throws JSONException {
        boolean near = "1".equals(r.param("needDistince"));
        double max = r.doubleParam("distance", Double.MAX_VALUE);
        Map<JSONObject, List<JSONObject>> byShop = new LinkedHashMap<JSONObject, List<JSONObject>>();
        for (JSONObject c : where(b, "cards", test)) {
            JSONObject s = b.find("shops", c.optString("businessId"));
            if (s != null && (!near || distance(r, s) <= max)) {
                byShop.computeIfAbsent(s, k -> new ArrayList<JSONObject>()).add(c);
            }
        }
        List<JSONObject> shops = new ArrayList<JSONObject>(byShop.keySet());
        Comparator<JSONObject> cheapest = Comparator.comparing((JSONObject s) ->
                byShop.get(s).stream().mapToDouble(c -> c.optDouble("realPrice", 0)).min().orElse(0));
        switch (orderType) {
            case "1":
                shops.sort(Comparator.comparing((JSONObject s) ->
                        byShop.get(s).stream().mapToInt(c -> c.optInt("saled")).sum()).reversed());
                break;
            case "2":
                if (near) {
                    shops.sort(Comparator.comparing((JSONObject s) -> distance(r, s)));
                }
                break;
            case "3":
                shops.sort(cheapest);
                break;
            case "4":
                shops.sort(cheapest.reversed());
                break;
            default:
                break;
        }
        JSONArray out = new JSONArray();
        for (JSONObject s : FoundApi.page(shops, r.intParam("pageNo", 1), PAGE)) {
            JSONArray cards = new JSONArray();
            for (JSONObject c : byShop.get(s)) {
                cards.put(card(c));
            }
            out.put(new JSONObject()
                    .put("businessId", s.optString("id"))
                    .put("businessName", s.optString("name"))
                    .put("distance", near ? Math.round(distance(r, s)) : 0)
                    .put("cards", cards));
        }
        return new JSONObject().put("success", true).put("card", out);
    }

    /** Whole days from today to the day "yyyy-MM-dd"; negative once it has passed. */
    static long daysLeft(String day) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            long today = f.parse(f.format(new java.util.Date())).getTime();
            return (f.parse(day).getTime() - today) / 86400000L;
        } catch (Exception e) {
            return 0;
        }
    }
}

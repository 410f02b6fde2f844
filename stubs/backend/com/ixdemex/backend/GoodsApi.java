// Stand-in for the app's server: takeaway shops and the goods mall: categories, goods, likes, comments.
// A goods entry is "goods" {id, typeId (a category of "categories" or one of its "list"), sort (a
// "mallTypes" id), name, picId, pics, unit, saleAmount (sold before the orders kept here), lauds and
// favs [user ids], isSpecial, specialPrice, specialScore, needShare, valid, sendPay, noSendCount,
// desc, sizes [{id, name, salePrice, marketPrice, stock}]}. Goods comments are "goodsComments" {id,
// goodsId, userId, content, address, picIds, createTime}; a shop comment goes to the shop's "comments"
// (see StoreApi); shares are "shares" {userId, targetId}; takeaway adverts "takeoutAdvs" {id, picId,
// shops [shop ids]}. Orders are StoreApi's.
package com.ixdemex.backend;

import static com.ixdemex.backend.FoundApi.has;
import static com.ixdemex.backend.FoundApi.ids;
import static com.ixdemex.backend.FoundApi.page;
import static com.ixdemex.backend.FoundApi.remove;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class GoodsApi {

    static final int SHOP_ROWS = 10;
    static final int GOODS_ROWS = 20;
    static final int COMMENT_ROWS = 10;

    static void register(Backend b) {
        // Takeaway home: the most liked takeaway shop as banner, the advert tiles, and the takeaway
        // shops nearest first, each with its dishes.
        b.on("/v2/client.do?getTakeOut", r -> {
            List<JSONObject> shops = takeawayShops(b, r, null);
            shops.sort((x, y) -> Double.compare(distance(r, x), distance(r, y)));
            JSONObject adv = new JSONObject();
            JSONObject top = null;
            for (JSONObject s : shops) {
                if (top == null || FoundApi.count(s, "lauds") > FoundApi.count(top, "lauds")) {
                    top = s;
                }
            }
            if (top != null) {
                adv.put("advType", "4").put("picId", top.optString("picId"))
                        .put("businessId", top.optString("id")).put("businessName", top.optString("name"));
            }
            JSONArray adv2 = new JSONArray();
            JSONArray advs = b.list("takeoutAdvs");
            for (int i = 0; i < advs.length(); i++) {
                adv2.put(new JSONObject().put("ID", advs.getJSONObject(i).optString("id"))
                        .put("PIC_ID", advs.getJSONObject(i).optString("picId")));
            }
            JSONArray adv3 = new JSONArray();
            for (JSONObject s : shops) {
                JSONArray pros = new JSONArray();
                for (JSONObject d : dishes(s)) {
                    pros.put(new JSONObject().put("proId", d.optString("id")).put("proName", d.optString("name"))
                            .put("proPicId", d.optString("picId")).put("proPrice", d.optDouble("price"))
                            .put("proDiscountPrice", d.optDouble("price")).put("saleCount", sold(b, d.optString("id"), false)));
                }
                adv3.put(new JSONObject().put("businessId", s.optString("id")).put("businessName", s.optString("name"))
                        .put("distantce", (int) distance(r, s)).put("favCount", FoundApi.count(s, "lauds"))
                        .put("showMore", pros.length() > 2).put("proList", pros)
                        .put("SEND_COST", s.optDouble("sendCost", 0)).put("SEND_MIN_PRICE", s.optDouble("sendMinPrice", 0))
                        .put("SEND_MAX_PRICE", s.optDouble("sendMaxPrice", 0)));
            }
            return new JSONObject().put("success", true).put("adv", adv).put("adv2", adv2)
                    .put("title", "附近外卖").put("adv3", adv3);
        });

        // Takeaway shops by cuisine (cookStyle "0": all), free delivery only (sendCost "1"), sorted by
        // distance (ordeType 0), orders (1) or minimum order (2).
        b.on("/homeController.do?searchOuterBusiness", r -> {
            String style = r.param("cookStyle");
            List<JSONObject> shops = new ArrayList<JSONObject>();
            for (JSONObject s : takeawayShops(b, r, null)) {
                if ((style.isEmpty() || "0".equals(style) || style.equals(s.optString("cookStyle")))
                        && (!"1".equals(r.param("sendCost")) || s.optDouble("sendCost", 0) == 0)) {
                    shops.add(s);
                }
            }
            int order = r.intParam("ordeType", 0);
            shops.sort((x, y) -> order == 1 ? orders(b, y) - orders(b, x)
                    : order == 2 ? Double.compare(x.optDouble("sendMinPrice"), y.optDouble("sendMinPrice"))
                    : Double.compare(distance(r, x), distance(r, y)));
            return shopRows(b, r, shops);
        });

        // The takeaway shops of a takeaway advert (a tile of getTakeOut), nearest first.
        b.on("/v2/client.do?getBusinessListByAdvId", r -> {
            JSONObject adv = b.find("takeoutAdvs", r.param("advId"));
            List<JSONObject> shops = takeawayShops(b, r, adv == null ? new JSONArray() : adv.optJSONArray("shops"));
            shops.sort((x, y) -> Double.compare(distance(r, x), distance(r, y)));
            return shopRows(b, r, shops);
        });

        // The goods categories with their sub-categories.
        b.on("/orderInfoController.do?getCategories", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = b.list("categories");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                JSONArray list = new JSONArray();
                JSONArray subs = c.optJSONArray("list");
                for (int j = 0; subs != null && j < subs.length(); j++) {
                    JSONObject s = subs.getJSONObject(j);
                    list.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name"))
                            .put("picId", s.optString("picId")).put("fullName", c.optString("name") + s.optString("name")));
                }
                out.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
                        .put("picId", c.optString("picId")).put("list", list));
            }
            return new JSONObject().put("success", true).put("catetory", out);
        });

        b.on("/mallInfoController.do?getMallTypes", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = b.list("mallTypes");
            for (int i = 0; i < all.length(); i++) {
                out.put(new JSONObject().put("CSORT", all.getJSONObject(i).optString("id"))
                        .put("CSORT_NAME", all.getJSONObject(i).optString("name")));
            }
            return new JSONObject().put("success", true).put("types", out);
        });

        b.on("/mallInfoController.do?getGoodsByType", r -> goodsPage(b, r, goodsOf(b, r, "typeId")));
        b.on("/mallInfoController.do?getGoodsBySort", r -> goodsPage(b, r, goodsOf(b, r, "sort")));
        b.on("/mallInfoController.do?getGoodsCountByType", r -> new JSONObject().put("count", goodsOf(b, r, "typeId").size()));
        b.on("/mallInfoController.do?getGoodsCountBySort", r -> new JSONObject().put("count", goodsOf(b, r, "sort").size()));

        // One goods with its likers, goods of the same category and the newest comments.
        b.on("/mallInfoController.do?getGoodsDetail", r -> {
            JSONObject g = b.find("goods", r.param("goodsId"));
            if (g == null) {
                return new JSONObject().put("success", false).put("msg", "商品不存在");
            }
            String me = r.param("userId");
            JSONObject info = goodsJson(b, g, me).put("cname", g.optString("name"))
                    .put("nsalePrice", firstSize(g).optDouble("salePrice")).put("nmarketPrice", firstSize(g).optDouble("marketPrice"))
                    .put("nsaleAmount", saleAmount(b, g));
            JSONArray lauds = new JSONArray();
            JSONArray laudIds = ids(g, "lauds");
            for (int i = 0; i < laudIds.length(); i++) {
                JSONObject u = b.find("users", laudIds.optString(i));
                if (u != null) {
                    lauds.put(new JSONObject().put("ID", u.optString("headPicId")).put("USER_ID", u.optString("id")));
                }
            }
            JSONArray same = new JSONArray();
            JSONArray all = b.list("goods");
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o != g && parentType(b, o).equals(parentType(b, g))) {
                    same.put(new JSONObject().put("ID", o.optString("id")).put("PICID", o.optString("picId"))
                            .put("CNAME", o.optString("name")).put("NSALE_AMOUNT", saleAmount(b, o))
                            .put("NMARKET_PRICE", firstSize(o).optDouble("marketPrice")));
                }
            }
            return new JSONObject().put("success", true)
                    .put("isLaud", has(laudIds, me)).put("isFavorite", has(ids(g, "favs"), me))
                    .put("goodsInfo", new JSONArray().put(info)).put("laudInfo", lauds).put("sameGoods", same)
                    .put("comment", comments(b, g.optString("id"), 1, 3));
        });

        // Like (value "1") or unlike ("0") a goods, and the same for the favourites.
        b.on("/mallInfoController.do?optUserLaud", r -> mark(b, r, "lauds"));
        b.on("/mallInfoController.do?optUserFavorite", r -> mark(b, r, "favs"));

        // A share of a goods (or anything else) that was sent: it lets goods needing a share be bought.
        b.on("/v2/client.do?shareTarget", r -> {
            if (b.find("users", r.param("userId")) == null) {
                return new JSONObject().put("success", false).put("msg", "请先登录");
            }
            if (!shared(b, r.param("userId"), r.param("targetId"))) {
                b.list("shares").put(new JSONObject().put("userId", r.param("userId")).put("targetId", r.param("targetId")));
            }
            return new JSONObject().put("success", true).put("msg", "分享成功");
        });

        // Whether the user may buy the goods now: on sale, in stock, shared when it needs a share
        // (then the detail page is the place to share it), and enough points for its score.
        b.on("/v2/client.do?checkBuy", r -> {
            JSONObject g = b.find("goods", r.param("goodsId"));
            String me = r.param("userId");
            int stock = 0;
            JSONArray sizes = g == null ? new JSONArray() : g.optJSONArray("sizes");
            for (int i = 0; i < sizes.length(); i++) {
                stock += sizes.getJSONObject(i).optInt("stock");
            }
            JSONObject out = new JSONObject().put("canBuy", false);
            if (g == null || !g.optBoolean("valid")) {
                return out.put("msg", "商品已失效");
            }
            if (stock <= 0) {
                return out.put("msg", "商品已售完");
            }
            if (g.optInt("needShare") == 1 && !shared(b, me, g.optString("id"))) {
                return out.put("msg", "分享后才能购买").put("showDetail", true);
            }
            if (g.optInt("specialScore") > points(b, me)) {
                return out.put("msg", "积分不足");
            }
            return out.put("canBuy", true);
        });

        b.on("/mallInfoController.do?getGoodsDesc", r -> webPage(b.find("goods", r.param("goodsId")), false));
        b.on("/shareSubject.do?shareProduct", r -> webPage(b.find("goods", r.param("productId")), true));

        b.on("/mallInfoController.do?getProMoreComment", r -> new JSONObject().put("success", true)
                .put("comment", comments(b, r.param("goodsId"), r.intParam("pageNo", 1), COMMENT_ROWS)));

        // A goods comment with its photos (file1..fileN).
        b.on("/mallInfoController.do?saveGoodsComment", r -> {
            if (b.find("goods", r.param("goodsId")) == null || b.find("users", r.param("userId")) == null
                    || r.param("content").isEmpty()) {
                return new JSONObject().put("success", false).put("msg", "评论失败");
            }
            b.list("goodsComments").put(new JSONObject().put("id", b.nextId()).put("goodsId", r.param("goodsId"))
                    .put("userId", r.param("userId")).put("content", r.param("content"))
                    .put("address", r.param("address")).put("picIds", pictures(b, r)).put("createTime", FoundApi.now()));
            return new JSONObject().put("success", true);
        });

        // A shop comment with its photos, of the kind "type" (the tabs of the shop's comments).
        b.on("/homeController.do?saveBusinessComment", r -> {
            JSONObject shop = b.find("shops", r.param("businessId"));
            if (shop == null || b.find("users", r.param("userId")) == null || r.param("content").isEmpty()) {
                return new JSONObject().put("success", false).put("msg", "评论失败");
            }
            ids(shop, "comments").put(new JSONObject().put("id", b.nextId()).put("userId", r.param("userId"))
                    .put("content", r.param("content")).put("type", r.param("type"))
                    .put("createTime", FoundApi.now()).put("picIds", pictures(b, r)).put("address", r.param("address")));
            return new JSONObject().put("success", true);
        });
    }

    /** The takeaway shops of the asked city (all when none is asked), only those of ids when given. */
    static List<JSONObject> takeawayShops(Backend b, Backend.Request r, JSONArray ids) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = b.list("shops");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.optInt("takeaway") == 1 && (r.param("areaId").isEmpty() || r.param("areaId").equals(s.optString("areaId")))
                    && (ids == null || has(ids, s.optString("id")))) {
                out.add(s);
            }
        }
        return out;
    }

    /** A page of takeaway shop rows as WmHome reads them. */
    static JSONObject shopRows(Backend b, Backend.Request r, List<JSONObject> shops) throws JSONException {
        JSONArray out = new JSONArray();
        int row = (r.intParam("pageNo", 1) - 1) * SHOP_ROWS;
        for (JSONObject s : page(shops, r.intParam("pageNo", 1), SHOP_ROWS)) {
            out.put(new JSONObject().put("ID", s.optString("id")).put("CNAME", s.optString("name"))
                    .put("PIC_ID", s.optString("picId")).put("DISTANCE", distance(r, s))
                    .put("COOK_LABEL", s.optString("cookLabel")).put("CADDRESS1", s.optString("address"))
                    .put("CLONGITUDE", s.optDouble("longitude")).put("CLATITUDE", s.optDouble("latitude"))
                    .put("NOUTORDER", s.optInt("takeaway")).put("NRESERVE", s.optInt("reserve"))
                    .put("NORDER", s.optInt("order")).put("NLAUD_AMOUNT", FoundApi.count(s, "lauds"))
                    .put("NASSESSMENT_AMOUNT", FoundApi.count(s, "comments")).put("CCOOKING_STYLE", s.optString("cookStyle"))
                    .put("ROWNUM_", ++row).put("NPAY", s.optString("pay"))
                    .put("SEND_COST", s.optDouble("sendCost", 0)).put("SEND_TIME", s.optString("sendTime"))
                    .put("SEND_MIN_PRICE", s.optDouble("sendMinPrice", 0)).put("SEND_MAX_PRICE", s.optDouble("sendMaxPrice", 0))
                    .put("NORDER_AMOUNT", orders(b, s)));
        }
        return new JSONObject().put("success", true).put("business", out);
    }

    /** Metres from the asked longitude/latitude to the shop; 0 without a fix (none sent, or 0,0). */
    static double distance(Backend.Request r, JSONObject s) {
        double lat = r.doubleParam("latitude", 0);
        double lon = r.doubleParam("longitude", 0);
        return lat == 0 && lon == 0 ? 0 : FoundApi.distance(lat, lon, s.optDouble("latitude"), s.optDouble("longitude"));
    }

    /** The dishes the shop sells for takeaway. */
    static List<JSONObject> dishes(JSONObject shop) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray types = shop.optJSONArray("dishTypes");
        for (int i = 0; types != null && i < types.length(); i++) {
            JSONArray ds = types.getJSONObject(i).optJSONArray("dishes");
            for (int j = 0; ds != null && j < ds.length(); j++) {
                if (ds.getJSONObject(j).optInt("takeaway", 1) == 1) {
                    out.add(ds.getJSONObject(j));
                }
            }
        }
        return out;
    }

    /** The named list of the data, empty when there is none. */
    static JSONArray all(Backend b, String name) {
        JSONArray a = b.data.optJSONArray(name);
        return a == null ? new JSONArray() : a;
    }

    /** The orders placed with the shop and not cancelled. */
    static int orders(Backend b, JSONObject shop) {
        int n = 0;
        JSONArray all = all(b, "orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            if (o.optString("businessId").equals(shop.optString("id")) && o.optInt("stats") > 0) {
                n++;
            }
        }
        return n;
    }

    /** How many of a dish, or of a goods when goods, were ordered and not cancelled. */
    static int sold(Backend b, String id, boolean goods) {
        int n = 0;
        JSONArray all = all(b, "orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.optJSONObject(i);
            JSONArray lines = o.optJSONArray("detail");
            for (int j = 0; lines != null && o.optInt("stats") > 0 && goods == "mall".equals(o.optString("kind"))
                    && j < lines.length(); j++) {
                if (lines.optJSONObject(j).optString("productId").equals(id)) {
                    n += lines.optJSONObject(j).optInt("amount");
                }
            }
        }
        return n;
    }

    /**
     * The goods of the asked category (field "typeId": the category or its sub-categories) or mall
     * type ("sort") whose price lies within minPrice..maxPrice, in the asked order: 1 most liked,
     * 2 cheapest, 3 dearest, 4 newest, 5 oldest.
     */
    static List<JSONObject> goodsOf(Backend b, Backend.Request r, String field) throws JSONException {
        String id = r.param(field);
        double min = r.doubleParam("minPrice", 0);
        double max = r.doubleParam("maxPrice", Double.MAX_VALUE);
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = b.list("goods");
        for (int i = 0; i < all.length(); i++) {
            JSONObject g = all.getJSONObject(i);
            boolean of = "sort".equals(field) ? id.equals(g.optString("sort"))
                    : id.equals(g.optString("typeId")) || id.equals(parentType(b, g));
            if (of && price(g) >= min && price(g) <= max) {
                out.add(g);
            }
        }
        int order = r.intParam("orderBy", 1);
        out.sort((x, y) -> order == 2 ? Double.compare(price(x), price(y))
                : order == 3 ? Double.compare(price(y), price(x))
                : order == 4 ? y.optInt("id") - x.optInt("id")
                : order == 5 ? x.optInt("id") - y.optInt("id")
                : FoundApi.count(y, "lauds") - FoundApi.count(x, "lauds"));
        return out;
    }

    static JSONObject goodsPage(Backend b, Backend.Request r, List<JSONObject> goods) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject g : page(goods, r.intParam("pageNo", 1), GOODS_ROWS)) {
            out.put(goodsJson(b, g, r.param("userId")));
        }
        return new JSONObject().put("success", true).put("goods", out);
    }

    /** A goods as the lists, the buy popup and the payment read it. */
    static JSONObject goodsJson(Backend b, JSONObject g, String me) throws JSONException {
        JSONArray sizes = new JSONArray();
        JSONArray all = g.optJSONArray("sizes");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            sizes.put(new JSONObject().put("id", s.optString("id")).put("goodsId", g.optString("id"))
                    .put("cname", s.optString("name")).put("nsalePrice", s.optDouble("salePrice"))
                    .put("nmarketPrice", s.optDouble("marketPrice")).put("stock", s.optInt("stock")));
        }
        JSONArray pics = new JSONArray();
        JSONArray picIds = ids(g, "pics");
        for (int i = 0; i < picIds.length(); i++) {
            pics.put(new JSONObject().put("picId", picIds.optString(i)));
        }
        return new JSONObject().put("id", g.optString("id")).put("name", g.optString("name"))
                .put("picId", g.optString("picId")).put("pics", pics)
                .put("laudAmount", FoundApi.count(g, "lauds")).put("lauded", has(ids(g, "lauds"), me) ? 1 : 0)
                .put("saleAmount", saleAmount(b, g)).put("cunit", g.optString("unit"))
                .put("valid", g.optBoolean("valid")).put("isSpecial", g.optInt("isSpecial"))
                .put("specialPrice", g.optDouble("specialPrice", 0)).put("specialScore", g.optInt("specialScore"))
                .put("needShare", g.optInt("needShare")).put("goodSize", sizes)
                .put("sendPay", g.optDouble("sendPay", 0)).put("noSendCount", g.optInt("noSendCount"));
    }

    static int saleAmount(Backend b, JSONObject g) {
        return g.optInt("saleAmount") + sold(b, g.optString("id"), true);
    }

    static JSONObject firstSize(JSONObject g) {
        JSONArray sizes = g.optJSONArray("sizes");
        return sizes == null || sizes.length() == 0 ? new JSONObject() : sizes.optJSONObject(0);
    }

    /** The price shown for the goods: the special price, or that of its first size. */
    static double price(JSONObject g) {
        return g.optInt("isSpecial") == 1 ? g.optDouble("specialPrice", 0) : firstSize(g).optDouble("salePrice", 0);
    }

    /** The top category the goods belongs to. */
    static String parentType(Backend b, JSONObject g) throws JSONException {
        String type = g.optString("typeId");
        JSONArray all = b.list("categories");
        for (int i = 0; i < all.length(); i++) {
            JSONArray subs = all.getJSONObject(i).optJSONArray("list");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                if (subs.getJSONObject(j).optString("id").equals(type)) {
                    return all.getJSONObject(i).optString("id");
                }
            }
        }
        return type;
    }

    /** Page pageNo of the goods' comments, newest first, with their authors. */
    static JSONArray comments(Backend b, String goodsId, int pageNo, int rows) throws JSONException {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        JSONArray all = b.list("goodsComments");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).optString("goodsId").equals(goodsId)) {
                mine.add(all.getJSONObject(i));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : page(mine, pageNo, rows)) {
            JSONObject u = b.find("users", c.optString("userId"));
            out.put(new JSONObject().put("userId", c.optString("userId"))
                    .put("nickName", u == null ? "" : u.optString("nickname"))
                    .put("userHeadId", u == null ? "" : u.optString("headPicId"))
                    .put("commentTime", c.optString("createTime")).put("commentContent", c.optString("content"))
                    .put("commentAddress", c.optString("address")).put("picIds", ids(c, "picIds")));
        }
        return out;
    }

    /** Adds (value "1") or removes the user in the goods' id list of that name. */
    static JSONObject mark(Backend b, Backend.Request r, String list) throws JSONException {
        JSONObject g = b.find("goods", r.param("targetId"));
        String me = r.param("userId");
        if (g == null || b.find("users", me) == null) {
            return new JSONObject().put("success", false).put("msg", "操作失败");
        }
        JSONArray marks = ids(g, list);
        remove(marks, me);
        if ("1".equals(r.param("value"))) {
            marks.put(me);
        }
        return new JSONObject().put("success", true);
    }

    static boolean shared(Backend b, String userId, String targetId) throws JSONException {
        JSONArray all = b.list("shares");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.optString("userId").equals(userId) && s.optString("targetId").equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    /** The user's points: what was gained less what was spent. */
    static int points(Backend b, String userId) throws JSONException {
        int total = 0;
        JSONArray all = b.list("scores");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.optString("userId").equals(userId)) {
                total += s.optInt("direction") == 1 ? -s.optInt("score") : s.optInt("score");
            }
        }
        return total;
    }

    /** The uploaded photos file1..fileN, stored as pictures. */
    static JSONArray pictures(Backend b, Backend.Request r) {
        JSONArray out = new JSONArray();
        for (int i = 1; i <= r.intParam("picNum", 0); i++) {
            byte[] bytes = r.files.get("file" + i);
            if (bytes != null && bytes.length > 0) {
                out.put(b.putPicture(bytes));
            }
        }
        return out;
    }

    /** The web page of a goods: its name, pictures and description, with the price when shared. */
    static byte[] webPage(JSONObject g, boolean withPrice) throws JSONException {
        if (g == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(FoundApi.escape(g.optString("name"))).append("</title></head><body><h1>")
                .append(FoundApi.escape(g.optString("name"))).append("</h1>");
        if (withPrice) {
            html.append("<p>¥").append(price(g)).append("</p>");
        }
        JSONArray pics = ids(g, "pics");
        for (int i = 0; i < pics.length(); i++) {
            html.append("<img src=\"/homeController.do?getPicByIdAndDpi&picId=").append(pics.optString(i)).append("\">");
        }
        html.append("<p>").append(FoundApi.escape(g.optString("desc"))).append("</p></body></html>");
        return html.toString().getBytes(StandardCharsets.UTF_8);
    }
}

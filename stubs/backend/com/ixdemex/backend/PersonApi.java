// Stand-in for the app's server: profiles, follows, favourites, points, feedback, chat and addresses.
package com.ixdemex.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PersonApi {

    static void register(Backend b) {
        // The profile header: counts, name, signature, address, sex and phone.
        b.on("/socialContactController.do?getUserBaseInfoById", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            if (u == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            int friends = friends(b, u).size();
            return new JSONObject().put("success", true)
                    .put("subjectCount", posts(b, u.optString("id")).size())
                    .put("followCount", FoundApi.ids(u, "follows").length())
                    .put("friendCount", friends)
                    .put("user", new JSONObject()
                            .put("cnickname", u.optString("nickname"))
                            .put("signature", u.optString("signature"))
                            .put("caddress", u.optString("address"))
                            .put("ncareCount", friends)
                            .put("nsex", u.optInt("sex", 2))
                            .put("cphoneCode", u.optString("phone")));
        });

        // A user's page: header, whether myId follows the user, counts and a page of the posts.
        b.on("/socialContactController.do?getUserFullInfoById", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            if (u == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            List<JSONObject> posts = posts(b, u.optString("id"));
            return new JSONObject().put("success", true)
                    .put("isFollowd", follows(b.find("users", r.param("myId")), u))
                    .put("subjectCount", posts.size())
                    .put("friendCount", friends(b, u).size())
                    .put("followCount", FoundApi.ids(u, "follows").length())
                    .put("user", new JSONObject()
                            .put("cimageUrl", u.optString("headPicId"))
                            .put("cnickname", u.optString("nickname"))
                            .put("signature", u.optString("signature"))
                            .put("caddress", u.optString("address")))
                    .put("subjects", FoundApi.subjects(b, FoundApi.page(posts, r.intParam("page", 1), r.intParam("row", 20)), r.param("myId")));
        });

        // All posts of a user.
        b.on("/socialContactController.do?getSubjectsByUserid", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            if (u == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            return new JSONObject().put("success", true)
                    .put("subjects", FoundApi.subjects(b, posts(b, u.optString("id")), r.param("myId")));
        });

        // A new head picture: stored, and made the user's head.
        b.on("/socialContactController.do?uploadHeadPic", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            byte[] file = r.files.get("files");
            if (u == null || file == null || file.length == 0) {
                return new JSONObject().put("success", false).put("msg", "头像上传失败");
            }
            String id = b.putPicture(file);
            u.put("headPicId", id);
            return new JSONObject().put("success", true).put("userHeadId", id);
        });

        // updateInfo = {"id","nickName","sex":"0"/"1"/"2","phone","address","signature"}.
        b.on("/socialContactController.do?updateUserBasicInfo", r -> {
            JSONObject info = r.json("updateInfo");
            JSONObject u = b.find("users", info.optString("id"));
            if (u == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            u.put("nickname", info.optString("nickName"));
            u.put("sex", info.optInt("sex", 2));
            u.put("phone", info.optString("phone"));
            u.put("address", info.optString("address"));
            u.put("signature", info.optString("signature"));
            return new JSONObject().put("success", true);
        });

        // The users userId follows; followed tells whether myId follows each of them.
        b.on("/socialContactController.do?getCaresByUserid", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            JSONObject me = b.find("users", r.param("myId"));
            JSONArray users = new JSONArray();
            if (u != null) {
                for (JSONObject o : FoundApi.page(users(b, FoundApi.ids(u, "follows")), r.intParam("page", 1), r.intParam("row", 20))) {
                    users.put(new JSONObject()
                            .put("customerId", o.optString("id"))
                            .put("cusHeadPicId", o.optString("headPicId"))
                            .put("cusNickname", o.optString("nickname"))
                            .put("caresCount", FoundApi.ids(o, "follows").length())
                            .put("subjectsCount", posts(b, o.optString("id")).size())
                            .put("followed", follows(me, o))
                            .put("caddress", o.optString("address")));
                }
            }
            return new JSONObject().put("success", u != null).put("users", users);
        });

        // Friends: the users who follow userId and whom userId follows back.
        b.on("/socialContactController.do?getfriends", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            JSONObject me = b.find("users", r.param("myId"));
            JSONArray users = new JSONArray();
            if (u != null) {
                for (JSONObject o : FoundApi.page(friends(b, u), r.intParam("page", 1), r.intParam("row", 20))) {
                    int posts = posts(b, o.optString("id")).size();
                    users.put(new JSONObject()
                            .put("id", o.optString("id"))
                            .put("cimageUrl", o.optString("headPicId"))
                            .put("cnickname", o.optString("nickname"))
                            .put("caresCount", FoundApi.ids(o, "follows").length())
                            .put("subjectsCount", posts)
                            .put("nfootCount", posts)
                            .put("followed", follows(me, o))
                            .put("caddress", o.optString("address")));
                }
            }
            return new JSONObject().put("success", u != null).put("users", users);
        });

        // The users who liked a post, in the order they liked it.
        b.on("/socialContactController.do?getLaudUsersBySubjectId", r -> {
            JSONObject post = b.find("posts", r.param("subjectId"));
            JSONObject me = b.find("users", r.param("myId"));
            JSONArray users = new JSONArray();
            if (post != null) {
                for (JSONObject o : FoundApi.page(users(b, FoundApi.ids(post, "lauds")), r.intParam("page", 1), r.intParam("row", 20))) {
                    users.put(new JSONObject()
                            .put("id", o.optString("id"))
                            .put("nickName", o.optString("nickname"))
                            .put("headPicId", o.optString("headPicId"))
                            .put("careCount", FoundApi.ids(o, "follows").length())
                            .put("subjectCount", posts(b, o.optString("id")).size())
                            .put("followed", follows(me, o)));
                }
            }
            return new JSONObject().put("success", post != null).put("laudUsers", users);
        });

        // The shops (ntype 2) and goods (ntype 1) the user keeps as favourites.
        b.on("/socialContactController.do?getMyFavorit", r -> {
            String me = r.param("userId");
            List<JSONObject> all = new ArrayList<JSONObject>();
            String[][] kinds = {{"shops", "favorites", "2"}, {"goods", "favs", "1"}};
            for (String[] kind : kinds) {
                JSONArray targets = b.list(kind[0]);
                for (int i = 0; i < targets.length(); i++) {
                    JSONObject t = targets.getJSONObject(i);
                    if (FoundApi.has(FoundApi.ids(t, kind[1]), me)) {
                        all.add(new JSONObject().put("ntype", Integer.parseInt(kind[2]))
                                .put("targetId", t.optString("id"))
                                .put("targetPicId", t.optString("picId"))
                                .put("targetName", t.optString("name")));
                    }
                }
            }
            JSONArray favorite = new JSONArray();
            for (JSONObject f : FoundApi.page(all, r.intParam("page", 1), r.intParam("row", 20))) {
                favorite.put(f);
            }
            return new JSONObject().put("success", true).put("favorite", favorite);
        });

        // The points: the total of the user's history, gains minus deductions (direction 1).
        b.on("/customerScoreController.do?getScoreByUserId", r -> {
            if (b.find("users", r.param("userId")) == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            return new JSONObject().put("success", true).put("score", score(scores(b, r.param("userId"))));
        });

        // The total and one page of the history, newest first.
        b.on("/v2/client.do?getScoreByUserId", r -> {
            if (b.find("users", r.param("userId")) == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            List<JSONObject> all = scores(b, r.param("userId"));
            List<JSONObject> newest = new ArrayList<JSONObject>();
            for (int i = all.size() - 1; i >= 0; i--) {
                newest.add(all.get(i));
            }
            JSONArray history = new JSONArray();
            for (JSONObject s : FoundApi.page(newest, r.intParam("pageNo", 1), r.intParam("pageCount", 20))) {
                history.put(new JSONObject()
                        .put("createDate", s.optString("createDate"))
                        .put("typeDesc", s.optString("typeDesc"))
                        .put("direction", s.optInt("direction"))
                        .put("score", s.optInt("score")));
            }
            return new JSONObject().put("success", true)
                    .put("basic", new JSONObject().put("score", score(all)))
                    .put("scoreHistory", history);
        });

        b.on("/feedBackController.do?saveFeedBack", r -> {
            if (r.param("content").trim().isEmpty()) {
                return new JSONObject().put("success", false).put("msg", "请填写反馈意见");
            }
            b.list("feedback").put(new JSONObject()
                    .put("id", b.nextId())
                    .put("userId", r.param("userId"))
                    .put("userName", r.param("userName"))
                    .put("content", r.param("content"))
                    .put("createTime", FoundApi.now()));
            return new JSONObject().put("success", true);
        });

        // Signing out forgets the push client the device registered for the user.
        b.on("/homeController.do?mobileLogout", r -> {
            JSONObject u = b.find("users", r.param("id"));
            if (u != null && u.optString("clientId").equals(r.param("clientId"))) {
                u.remove("clientId");
            }
            return new JSONObject().put("success", true);
        });

        // One message from fromUserId to toUserId.
        b.on("/socialChatController.do?doChat", r -> {
            if (!chat(b, r.param("fromUserId"), r.param("toUserId"), r.param("content"))) {
                return new JSONObject().put("success", false).put("msg", "发送失败");
            }
            return new JSONObject().put("success", true);
        });

        // The same message to each user of toUserIds = {"list":["id",...]}.
        b.on("/socialChatController.do?doChats", r -> {
            JSONArray to = r.json("toUserIds").optJSONArray("list");
            boolean sent = to != null && to.length() > 0;
            for (int i = 0; sent && i < to.length(); i++) {
                sent = b.find("users", to.optString(i)) != null;
            }
            for (int i = 0; sent && i < to.length(); i++) {
                chat(b, r.param("fromUserId"), to.optString(i), r.param("content"));
            }
            return new JSONObject().put("success", sent);
        });

        // The talk between fromUserId (the reader) and toUserId: sort 0 gives the latest page;
        // direct 0 the messages after sort, oldest first; direct 1 a page before sort, newest first.
        // What the reader receives is marked read.
        b.on("/socialChatController.do?getChatDetail", r -> {
            String me = r.param("fromUserId");
            String peer = r.param("toUserId");
            int sort = r.intParam("sort", 0);
            boolean older = r.intParam("direct", 0) == 1;
            List<JSONObject> talk = new ArrayList<JSONObject>();
            JSONArray all = b.list("chats");
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                int s = c.getInt("sort");
                if (between(c, me, peer) && (sort == 0 || (older ? s < sort : s > sort))) {
                    talk.add(c);
                }
            }
            if (sort == 0 || older) {
                talk = talk.subList(Math.max(0, talk.size() - CHAT_PAGE), talk.size());
            }
            JSONArray chats = new JSONArray();
            for (int i = 0; i < talk.size(); i++) {
                JSONObject c = talk.get(older ? talk.size() - 1 - i : i);
                if (c.optString("toUserId").equals(me)) {
                    c.put("read", true);
                }
                JSONObject from = b.find("users", c.optString("fromUserId"));
                chats.put(new JSONObject()
                        .put("sort", c.getInt("sort"))
                        .put("fromUserId", c.optString("fromUserId"))
                        .put("fromUserHeadPicId", from == null ? "" : from.optString("headPicId"))
                        .put("content", c.optString("content"))
                        .put("createTime", c.optString("createTime")));
            }
            return new JSONObject().put("success", true).put("chats", chats);
        });

        // One row per person userId talks with: the last message and how many of theirs are unread,
        // the latest talk first.
        b.on("/socialChatController.do?getChatSesssions", r -> {
            String me = r.param("userId");
            List<String> peers = new ArrayList<String>();
            List<JSONObject> last = new ArrayList<JSONObject>();
            List<Integer> unread = new ArrayList<Integer>();
            JSONArray all = b.list("chats");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject c = all.getJSONObject(i);
                String peer = c.optString("fromUserId").equals(me) ? c.optString("toUserId")
                        : c.optString("toUserId").equals(me) ? c.optString("fromUserId") : null;
                if (peer == null) {
                    continue;
                }
                int at = peers.indexOf(peer);
                if (at < 0) {
                    peers.add(peer);
                    last.add(c);
                    unread.add(0);
                    at = peers.size() - 1;
                }
                if (c.optString("toUserId").equals(me) && !c.optBoolean("read")) {
                    unread.set(at, unread.get(at) + 1);
                }
            }
            JSONArray chats = new JSONArray();
            for (int i = 0; i < peers.size(); i++) {
                JSONObject c = last.get(i);
                JSONObject from = b.find("users", c.optString("fromUserId"));
                JSONObject to = b.find("users", c.optString("toUserId"));
                chats.put(new JSONObject()
                        .put("fromUserId", c.optString("fromUserId"))
                        .put("fromUserHeadPicId", from == null ? "" : from.optString("headPicId"))
                        .put("fromUserName", from == null ? "" : from.optString("nickname"))
                        .put("toUserId", c.optString("toUserId"))
                        .put("toUserHeadPicId", to == null ? "" : to.optString("headPicId"))
                        .put("toUserName", to == null ? "" : to.optString("nickname"))
                        .put("content", c.optString("content"))
                        .put("createTime", c.optString("createTime"))
                        .put("unReadCount", unread.get(i)));
            }
            return new JSONObject().put("success", true).put("chats", chats);
        });

        // The user's addresses (upper-case columns) and the id of the default one.
        b.on("/customserInfoController.do?getAddByUserId", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            if (u == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            JSONArray address = new JSONArray();
            for (JSONObject a : addresses(b, u.optString("id"))) {
                address.put(new JSONObject()
                        .put("ID", a.optString("id"))
                        .put("USER_ID", a.optString("userId"))
                        .put("CONTACT_NAME", a.optString("contactName"))
                        .put("PHONE_NUM", a.optString("phoneNum"))
                        .put("CONTACT_ADD", a.optString("contactAdd"))
                        .put("LONGITUDE", a.optString("longitude"))
                        .put("LATITUDE", a.optString("latitude")));
            }
            return new JSONObject().put("success", true)
                    .put("selectAddresId", u.optString("defaultAddressId"))
                    .put("address", address);
        });

        b.on("/customserInfoController.do?setDefaultAddress", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            JSONObject a = address(b, u, r.param("id"));
            if (a == null) {
                return new JSONObject().put("success", false).put("msg", "地址不存在");
            }
            u.put("defaultAddressId", a.optString("id"));
            return new JSONObject().put("success", true);
        });

        b.on("/customserInfoController.do?delContactAdd", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            JSONObject a = address(b, u, r.param("id"));
            if (a == null) {
                return new JSONObject().put("success", false).put("msg", "地址不存在");
            }
            JSONArray all = b.list("addresses");
            for (int i = all.length() - 1; i >= 0; i--) {
                if (all.getJSONObject(i) == a) {
                    all.remove(i);
                }
            }
            if (u.optString("defaultAddressId").equals(a.optString("id"))) {
                u.remove("defaultAddressId");
            }
            return new JSONObject().put("success", true);
        });

        // Adds (empty id) or changes an address of the user; isDefault "1" makes it the default.
        b.on("/customserInfoController.do?saveContactAdd", r -> {
            JSONObject u = b.find("users", r.param("userId"));
            JSONObject a;
            if (r.param("id").isEmpty() && u != null) {
                a = new JSONObject().put("id", b.nextId()).put("userId", u.optString("id"));
                b.list("addresses").put(a);
            } else {
                a = address(b, u, r.param("id"));
            }
            if (a == null) {
                return new JSONObject().put("success", false).put("msg", "地址不存在");
            }
            a.put("contactName", r.param("contactName"))
                    .put("phoneNum", r.param("phoneNum"))
                    .put("contactAdd", r.param("contactAdd"))
                    .put("longitude", r.param("longitude"))
                    .put("latitude", r.param("latitude"));
            if ("1".equals(r.param("isDefault"))) {
                u.put("defaultAddressId", a.optString("id"));
            }
            return new JSONObject().put("success", true).put("msg", "保存成功");
        });
    }

    private static final int CHAT_PAGE = 20;

    /** The posts written by the user, newest first. */
    static List<JSONObject> posts(Backend b, String userId) throws JSONException {
        return FoundApi.postsWhere(b, p -> p.optString("authorId").equals(userId));
    }

    /** The users u follows who follow u back. */
    static List<JSONObject> friends(Backend b, JSONObject u) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : users(b, FoundApi.ids(u, "follows"))) {
            if (follows(o, u)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The stored users of an id list, in its order; unknown ids are skipped. */
    static List<JSONObject> users(Backend b, JSONArray ids) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject o = b.find("users", ids.optString(i));
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }

    static boolean follows(JSONObject who, JSONObject whom) throws JSONException {
        return who != null && FoundApi.has(FoundApi.ids(who, "follows"), whom.optString("id"));
    }

    private static List<JSONObject> scores(Backend b, String userId) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = b.list("scores");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.optString("userId").equals(userId)) {
                out.add(s);
            }
        }
        return out;
    }

    private static int score(List<JSONObject> history) {
        int total = 0;
        for (JSONObject s : history) {
            total += s.optInt("direction") == 1 ? -s.optInt("score") : s.optInt("score");
        }
        return total;
    }

    private static boolean chat(Backend b, String from, String to, String content) throws JSONException {
        if (b.find("users", from) == null || b.find("users", to) == null || from.equals(to) || content.isEmpty()) {
            return false;
        }
        JSONArray all = b.list("chats");
        int sort = all.length() == 0 ? 1 : all.getJSONObject(all.length() - 1).getInt("sort") + 1;
        all.put(new JSONObject().put("sort", sort).put("fromUserId", from).put("toUserId", to)
                .put("content", content).put("createTime", FoundApi.now()).put("read", false));
        return true;
    }

    private static boolean between(JSONObject c, String a, String b) {
        String from = c.optString("fromUserId");
        String to = c.optString("toUserId");
        return (from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a));
    }

    private static List<JSONObject> addresses(Backend b, String userId) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray all = b.list("addresses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("userId").equals(userId)) {
                out.add(a);
            }
        }
        return out;
    }

    /** The user's address with the id, or null. */
    private static JSONObject address(Backend b, JSONObject u, String id) throws JSONException {
        if (u == null) {
            return null;
        }
        for (JSONObject a : addresses(b, u.optString("id"))) {
            if (a.optString("id").equals(id)) {
                return a;
            }
        }
        return null;
    }
}

// Stand-in for the app's server: photo posts, tags, activities, likes, comments, follows and circles.
// A post is "posts" entry {id, authorId, picId, content, createTime, type, linkId, linkName, address,
// longitude, latitude, recommendType ("1" picked), tags [{id, name, type, x, y, picId}], lauds [user
// ids], comments [{id, fromUserId, toUserId, content, createTime}]}; a user follows the ids in "follows".
package com.ixdemex.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FoundApi {

    /** Posts within this distance of the fix are "near". */
    static final double NEAR_METRES = 5000;

    static void register(Backend b) {
        // Follow (isfollow "1") or unfollow ("0") userId as myId; answers the stored state.
        b.on("/socialContactController.do?followUserByid", r -> {
            JSONObject me = b.find("users", r.param("myId"));
            String target = r.param("userId");
            if (me == null || b.find("users", target) == null || target.equals(me.optString("id"))) {
                return new JSONObject().put("success", false).put("msg", "用户不存在");
            }
            JSONArray follows = ids(me, "follows");
            remove(follows, target);
            if ("1".equals(r.param("isfollow"))) {
                follows.put(target);
            }
            return new JSONObject().put("success", true).put("isfollow", has(follows, target));
        });

        // Like toggle of a post by userId; siLaud 1 when it is now liked, 0 when not.
        b.on("/socialContactController.do?laudSubject", r -> {
            JSONObject post = b.find("posts", r.param("subjectId"));
            String user = r.param("userId");
            if (post == null || b.find("users", user) == null) {
                return new JSONObject().put("success", false).put("msg", "点赞失败");
            }
            JSONArray lauds = ids(post, "lauds");
            boolean liked = !has(lauds, user);
            if (liked) {
                lauds.put(user);
            } else {
                remove(lauds, user);
            }
            return new JSONObject().put("success", true).put("siLaud", liked ? 1 : 0);
        });

        // Discover home: the activities and the other tags.
        b.on("/socialContactController.do?findHome", r -> {
            JSONArray activity = new JSONArray();
            JSONArray tagActivity = new JSONArray();
            JSONArray tags = b.list("tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject t = tags.getJSONObject(i);
                (t.optBoolean("activity") ? activity : tagActivity).put(tagIntro(b, t));
            }
            return new JSONObject().put("success", true).put("activity", activity).put("tagActivity", tagActivity);
        });

        b.on("/socialContactController.do?findActivities", r -> {
            List<JSONObject> acts = new ArrayList<JSONObject>();
            JSONArray tags = b.list("tags");
            for (int i = 0; i < tags.length(); i++) {
                if (tags.getJSONObject(i).optBoolean("activity")) {
                    acts.add(tagIntro(b, tags.getJSONObject(i)));
                }
            }
            return new JSONObject().put("success", true)
                    .put("activities", new JSONArray(page(acts, r.intParam("page", 1), r.intParam("row", 20))));
        });

        // Users by number of followers, with their newest posts.
        b.on("/socialContactController.do?findMostFollowedUser", r -> {
            JSONObject me = b.find("users", r.param("myId"));
            List<JSONObject> users = byFollowers(b);
            JSONArray out = new JSONArray();
            for (JSONObject u : users) {
                JSONArray recent = new JSONArray();
                for (JSONObject p : page(postsWhere(b, p -> p.optString("authorId").equals(u.optString("id"))), 1, 3)) {
                    recent.put(new JSONObject().put("id", p.optString("id")).put("picId", p.optString("picId")));
                }
                out.put(new JSONObject()
                        .put("userId", u.optString("id"))
                        .put("userName", u.optString("nickname"))
                        .put("userHeadPicId", u.optString("headPicId"))
                        .put("followCount", followers(b, u.optString("id")))
                        .put("isfollowed", me != null && has(ids(me, "follows"), u.optString("id")))
                        .put("recentSubjects", recent));
            }
            return new JSONObject().put("success", true).put("users", out);
        });

        b.on("/socialContactController.do?findMostLaudSubject", r -> {
            List<JSONObject> posts = postsWhere(b, p -> true);
            posts.sort((x, y) -> count(y, "lauds") - count(x, "lauds"));
            return new JSONObject().put("success", true).put("subjects",
                    subjects(b, page(posts, r.intParam("page", 1), r.intParam("row", 10)), r.param("myId")));
        });

        // Newest posts: pageType 2 the picked ones, 1 all.
        b.on("/v2/client.do?recentSubjects", r -> {
            boolean picked = "2".equals(r.param("pageType"));
            List<JSONObject> posts = postsWhere(b, p -> !picked || isPicked(p));
            return new JSONObject().put("success", true).put(picked ? "recentRecommandSubjects" : "recentAllSubjects",
                    subjects(b, page(posts, r.intParam("pageNo", 1), r.intParam("row", 10)), r.param("myId")));
        });

        // Posts near the given fix, nearest first.
        b.on("/v2/client.do?getLocalSubjectsByTagName", r -> {
            boolean picked = "2".equals(r.param("pageType"));
            double lon = r.doubleParam("longitudeStr", 0);
            double lat = r.doubleParam("latitudeStr", 0);
            List<JSONObject> posts = postsWhere(b, p -> (!picked || isPicked(p))
                    && distance(lat, lon, p.optDouble("latitude", 0), p.optDouble("longitude", 0)) <= NEAR_METRES);
            posts.sort((x, y) -> Double.compare(
                    distance(lat, lon, x.optDouble("latitude", 0), x.optDouble("longitude", 0)),
                    distance(lat, lon, y.optDouble("latitude", 0), y.optDouble("longitude", 0))));
            return new JSONObject().put("success", true).put(picked ? "localRecommandSubjects" : "localAllSubjects",
                    subjects(b, page(posts, r.intParam("pageNo", 1), r.intParam("pageCount", 20)), r.param("myId")));
        });

        b.on("/socialContactController.do?getSubjectsByTagName", r -> {
            String tag = r.param("tagName");
            return new JSONObject().put("success", true).put("subjects", subjects(b,
                    page(postsWhere(b, p -> hasTag(p, tag)), r.intParam("pageNum", 1), r.intParam("pageRow", 20)),
                    r.param("myId")));
        });

        b.on("/v2/client.do?getSubjectsByTagName", r -> {
            String tag = r.param("tagName");
            boolean picked = "2".equals(r.param("pageType"));
            List<JSONObject> posts = postsWhere(b, p -> hasTag(p, tag) && (!picked || isPicked(p)));
            return new JSONObject().put("success", true).put(picked ? "recommandSubjects" : "allSubjects", subjects(b,
                    page(posts, r.intParam("pageNum", 1), r.intParam("pageRow", 20)), r.param("myId")));
        });

        // One post with a page of its comments, newest first.
        b.on("/socialContactController.do?getSubjectById", r -> {
            JSONObject post = b.find("posts", r.param("subjectId"));
            if (post == null) {
                return new JSONObject().put("success", false).put("msg", "主题不存在");
            }
            JSONObject s = subject(b, post, r.param("myId"));
            s.put("cc", comments(b, post, r.intParam("commentPage", 1), r.intParam("commentRow", 20)));
            return new JSONObject().put("success", true).put("subject", s);
        });

        b.on("/socialContactController.do?putCommentBySubjectId", r -> {
            JSONObject post = b.find("posts", r.param("subjectId"));
            String content = r.param("content").trim();
            if (post == null || b.find("users", r.param("fromUserId")) == null || content.isEmpty()) {
                return new JSONObject().put("success", false).put("msg", "评论失败");
            }
            JSONObject c = new JSONObject()
                    .put("id", b.nextId())
                    .put("fromUserId", r.param("fromUserId"))
                    .put("toUserId", r.param("toUserId"))
                    .put("content", content)
                    .put("createTime", now());
            ids(post, "comments").put(c);
            return new JSONObject().put("success", true).put("comment", comment(b, post, c));
        });

        b.on("/socialContactController.do?getWaterImageList", r -> {
            JSONArray out = new JSONArray();
            JSONArray waters = b.list("waters");
            for (int i = 0; i < waters.length(); i++) {
                if (waters.getJSONObject(i).optString("type").equals(r.param("type"))) {
                    out.put(waters.getJSONObject(i));
                }
            }
            return new JSONObject().put("success", true).put("waters", out);
        });

        // A new post: the picture ("file") and subjectInfo with its text, place and tags.
        b.on("/socialContactController.do?generateSubject", r -> {
            JSONObject info = r.json("subjectInfo");
            byte[] pic = r.files.get("file");
            if (b.find("users", info.optString("CUSTOMERID")) == null) {
                return new JSONObject().put("success", false).put("msg", "请先登录");
            }
            if (pic == null || pic.length == 0) {
                return new JSONObject().put("success", false).put("msg", "图片上传失败");
            }
            JSONArray tags = new JSONArray();
            JSONArray sent = info.optJSONArray("tags");
            for (int i = 0; sent != null && i < sent.length(); i++) {
                JSONObject t = sent.getJSONObject(i);
                JSONObject coord = t.optJSONObject("coordinate");
                JSONObject water = b.find("waters", t.optString("waterId"));
                tags.put(new JSONObject()
                        .put("id", b.nextId())
                        .put("name", t.optString("name"))
                        .put("type", t.optString("type"))
                        .put("x", coord == null ? 0 : coord.optInt("x"))
                        .put("y", coord == null ? 0 : coord.optInt("y"))
                        .put("picId", water == null ? "" : water.optString("picId")));
            }
            JSONObject post = new JSONObject()
                    .put("id", b.nextId())
                    .put("authorId", info.optString("CUSTOMERID"))
                    .put("picId", b.putPicture(pic))
                    .put("content", info.optString("content"))
                    .put("createTime", now())
                    .put("type", info.optInt("TYPE"))
                    .put("linkId", "")
                    .put("linkName", "")
                    .put("address", info.optString("ADDRESS"))
                    .put("longitude", info.optDouble("CLONGITUDE", 0))
                    .put("latitude", info.optDouble("CLATITUDE", 0))
                    .put("recommendType", "0")
                    .put("tags", tags)
                    .put("lauds", new JSONArray())
                    .put("comments", new JSONArray());
            b.list("posts").put(post);
            return new JSONObject().put("success", true).put("msg", "发布成功").put("id", post.getString("id"));
        });

        // The shared web page of a post (the share target of the UMeng board).
        b.on("/shareSubject.do?genPage", r -> {
            JSONObject post = b.find("posts", r.param("subjectId"));
            if (post == null) {
                return null;
            }
            JSONObject author = b.find("users", post.optString("authorId"));
            String html = "<html><head><meta charset=\"utf-8\"></head><body><img src=\"/homeController.do?getPicByIdAndDpi&picId="
                    + post.optString("picId") + "&dpi=\"><p>" + escape(author == null ? "" : author.optString("nickname"))
                    + "</p><p>" + escape(post.optString("content")) + "</p></body></html>";
            return html.getBytes(StandardCharsets.UTF_8);
        });

        // The newest posts of the users that userId follows.
        b.on("/socialContactController.do?getSubjectsOfCaredUsers", r -> {
            JSONObject me = b.find("users", r.param("userId"));
            if (me == null) {
                return new JSONObject().put("success", false).put("msg", "请先登录");
            }
            JSONArray follows = ids(me, "follows");
            return new JSONObject().put("success", true).put("allSubjects", subjects(b,
                    page(postsWhere(b, p -> has(follows, p.optString("authorId"))), r.intParam("page", 1), r.intParam("row", 10)),
                    r.param("userId")));
        });

        // The circle tab: most followed people, activities with a few of their posts, the newest
        // posts and the newest posts of the current city (areaId). A newest post's "content" is
        // the label the tab shows under it and opens as an activity page: its first #tag#.
        b.on("/v2/client.do?showCircles", r -> {
            String myId = r.param("userId");
            JSONArray famous = new JSONArray();
            for (JSONObject u : page(byFollowers(b), 1, 4)) {
                famous.put(new JSONObject().put("ID", u.optString("id")).put("HEADER_ID", u.optString("headPicId")));
            }
            JSONArray activity = new JSONArray();
            JSONArray tags = b.list("tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject t = tags.getJSONObject(i);
                if (!t.optBoolean("activity")) {
                    continue;
                }
                JSONArray few = new JSONArray();
                for (JSONObject p : page(postsWhere(b, p -> hasTag(p, t.optString("tagName"))), 1, 3)) {
                    few.put(new JSONObject().put("id", p.optString("id")).put("picId", p.optString("picId")));
                }
                long left = parse(t.optString("endTime")) - System.currentTimeMillis();
                activity.put(tagIntro(b, t)
                        .put("endTimeStr", left <= 0 ? "已结束" : (left / 86400000L + 1) + "天")
                        .put("cirSubjectsList", few));
            }
            JSONArray newest = new JSONArray();
            for (JSONObject p : page(postsWhere(b, p -> true), 1, 4)) {
                JSONObject author = b.find("users", p.optString("authorId"));
                newest.put(new JSONObject()
                        .put("id", p.optString("id"))
                        .put("picId", p.optString("picId"))
                        .put("myLauded", has(ids(p, "lauds"), myId))
                        .put("authorId", p.optString("authorId"))
                        .put("authorHeadPicId", author == null ? "" : author.optString("headPicId"))
                        .put("authorNickName", author == null ? "" : author.optString("nickname"))
                        .put("content", firstTag(p.optString("content"))));
            }
            JSONObject area = b.find("areas", r.param("areaId"));
            String city = area == null ? null : area.optString("areaName");
            JSONArray local = new JSONArray();
            for (JSONObject p : page(postsWhere(b, p -> city != null && p.optString("address").startsWith(city)), 1, 4)) {
                local.put(new JSONObject().put("id", p.optString("id")).put("picId", p.optString("picId")));
            }
            return new JSONObject().put("success", true)
                    .put("famousPerson", famous)
                    .put("activity", activity)
                    .put("newestSubjects", newest)
                    .put("localNewestSubjects", local);
        });

        // The Weibo friends of the Weibo account uid: those who use the app and whom userId
        // follows (careness) or not yet (careless), and the others, to invite (strangers).
        b.on("/socialContactController.do?discoverWeiBoUser", r -> {
            JSONObject me = b.find("users", r.param("userId"));
            JSONObject account = b.find("weiboUsers", r.param("uid"));
            if (me == null || account == null || r.param("accessToken").isEmpty()) {
                return new JSONObject().put("success", false).put("msg", "微博授权无效");
            }
            JSONArray careless = new JSONArray();
            JSONArray careness = new JSONArray();
            JSONArray strangers = new JSONArray();
            JSONArray friends = ids(account, "friends");
            for (int i = 0; i < friends.length(); i++) {
                JSONObject wb = b.find("weiboUsers", friends.optString(i));
                if (wb == null) {
                    continue;
                }
                JSONObject u = userByWeibo(b, wb.optString("id"));
                JSONObject row = new JSONObject()
                        .put("weiboId", wb.optString("id"))
                        .put("weiboName", wb.optString("name"))
                        .put("profileImageUrl", wb.optString("profileImageUrl"));
                if (u == null) {
                    strangers.put(row);
                } else {
                    row.put("id", u.optString("id"))
                            .put("headPicId", u.optString("headPicId"))
                            .put("cnickname", u.optString("nickname"))
                            .put("phone_number", u.optString("phone"));
                    (has(ids(me, "follows"), u.optString("id")) ? careness : careless).put(row);
                }
            }
            return new JSONObject().put("success", true).put("users", new JSONObject()
                    .put("careless", careless).put("strangers", strangers).put("careness", careness));
        });
    }

    /** A post as the app reads it (Subject), with its three newest comments. */
    static JSONObject subject(Backend b, JSONObject p, String myId) throws JSONException {
        JSONObject author = b.find("users", p.optString("authorId"));
        JSONObject me = b.find("users", myId);
        JSONArray tags = new JSONArray();
        JSONArray stored = ids(p, "tags");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject t = stored.getJSONObject(i);
            tags.put(new JSONObject()
                    .put("id", t.optString("id"))
                    .put("createTime", p.optString("createTime"))
                    .put("customerId", p.optString("authorId"))
                    .put("coordinateX", t.optInt("x"))
                    .put("coordinateY", t.optInt("y"))
                    .put("subjectId", p.optString("id"))
                    .put("name", t.optString("name"))
                    .put("picId", t.optString("picId"))
                    .put("type", t.optString("type")));
        }
        JSONArray laudUsers = new JSONArray();
        JSONArray lauds = ids(p, "lauds");
        for (int i = 0; i < lauds.length(); i++) {
            JSONObject u = b.find("users", lauds.optString(i));
            laudUsers.put(new JSONObject().put("id", lauds.optString(i)).put("headPicId", u == null ? "" : u.optString("headPicId")));
        }
        return new JSONObject()
                .put("id", p.optString("id"))
                .put("createTime", p.optString("createTime"))
                .put("laudCount", lauds.length())
                .put("sort", "")
                .put("sharedPicId", "")
                .put("myLauded", has(lauds, myId))
                .put("authorHeadPicId", author == null ? "" : author.optString("headPicId"))
                .put("authorNickName", author == null ? "" : author.optString("nickname"))
                .put("commentsCount", ids(p, "comments").length())
                .put("picId", p.optString("picId"))
                .put("type", p.optInt("type"))
                .put("recommendType", p.optString("recommendType", "0"))
                .put("authorId", p.optString("authorId"))
                .put("title", "")
                .put("content", p.optString("content"))
                .put("linkId", p.optString("linkId"))
                .put("linkName", p.optString("linkName"))
                .put("customerId", p.optString("authorId"))
                .put("authorV", false)
                .put("address", p.optString("address"))
                .put("followAuthor", me != null && has(ids(me, "follows"), p.optString("authorId")))
                .put("tags", tags)
                .put("cc", comments(b, p, 1, 3))
                .put("laudUsers", laudUsers);
    }

    static JSONArray subjects(Backend b, List<JSONObject> posts, String myId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : posts) {
            out.put(subject(b, p, myId));
        }
        return out;
    }

    /** A page of the post's comments, newest first. */
    static JSONArray comments(Backend b, JSONObject p, int page, int rows) throws JSONException {
        JSONArray stored = ids(p, "comments");
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (int i = stored.length() - 1; i >= 0; i--) {
            all.add(stored.getJSONObject(i));
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : page(all, page, rows)) {
            out.put(comment(b, p, c));
        }
        return out;
    }

    static JSONObject comment(Backend b, JSONObject p, JSONObject c) throws JSONException {
        JSONObject from = b.find("users", c.optString("fromUserId"));
        JSONObject to = b.find("users", c.optString("toUserId"));
        return new JSONObject()
                .put("id", c.optString("id"))
                .put("content", c.optString("content"))
                .put("createTime", c.optString("createTime"))
                .put("validFlag", "1")
                .put("subjectId", p.optString("id"))
                .put("type", "0")
                .put("fromCustomerId", c.optString("fromUserId"))
                .put("fromCustomerName", from == null ? "" : from.optString("nickname"))
                .put("fromCustomerHeadPicId", from == null ? "" : from.optString("headPicId"))
                .put("toCustomerId", c.optString("toUserId"))
                .put("toCustomerName", to == null ? "" : to.optString("nickname"))
                .put("toCustomerHeadPicId", to == null ? "" : to.optString("headPicId"));
    }

    /** A tag or activity as the app reads it (TagIntroduction); tagCount counts its posts. */
    static JSONObject tagIntro(Backend b, JSONObject t) throws JSONException {
        String name = t.optString("tagName");
        return new JSONObject()
                .put("id", t.optString("id"))
                .put("tagId", t.optString("id"))
                .put("type", t.optBoolean("activity") ? "1" : "0")
                .put("tagName", name)
                .put("description", t.optString("description"))
                .put("startTime", t.optString("startTime"))
                .put("endTime", t.optString("endTime"))
                .put("startTimeStr", day(t.optString("startTime")))
                .put("endTimeStr", day(t.optString("endTime")))
                .put("picId", t.optString("picId"))
                .put("previewPicId", t.optString("previewPicId"))
                .put("tagCount", String.valueOf(postsWhere(b, p -> hasTag(p, name)).size()))
                .put("sort", "")
                .put("createTime", t.optString("startTime"))
                .put("canJoin", t.optBoolean("canJoin") && parse(t.optString("endTime")) > System.currentTimeMillis());
    }

    interface PostTest {
        boolean test(JSONObject post) throws JSONException;
    }

    /** The posts that pass, newest first. */
    static List<JSONObject> postsWhere(Backend b, PostTest test) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray posts = b.list("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (test.test(posts.getJSONObject(i))) {
                out.add(posts.getJSONObject(i));
            }
        }
        out.sort((x, y) -> y.optString("createTime").compareTo(x.optString("createTime")));
        return out;
    }

    /** The first "#name#" of a post's text, or "". */
    static String firstTag(String content) {
        int start = content.indexOf('#');
        int end = start < 0 ? -1 : content.indexOf('#', start + 1);
        return end < 0 ? "" : content.substring(start, end + 1);
    }

    static boolean isPicked(JSONObject p) {
        return "1".equals(p.optString("recommendType"));
    }

    /** A post carries a tag by a tag of that name on its picture or #name# in its text. */
    static boolean hasTag(JSONObject p, String name) throws JSONException {
        if (name.isEmpty()) {
            return false;
        }
        JSONArray tags = ids(p, "tags");
        for (int i = 0; i < tags.length(); i++) {
            if (tags.getJSONObject(i).optString("name").equals(name)) {
                return true;
            }
        }
        return p.optString("content").contains("#" + name + "#");
    }

    static int followers(Backend b, String userId) throws JSONException {
        int n = 0;
        JSONArray users = b.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (has(ids(users.getJSONObject(i), "follows"), userId)) {
                n++;
            }
        }
        return n;
    }

    static List<JSONObject> byFollowers(Backend b) throws JSONException {
        List<JSONObject> users = new ArrayList<JSONObject>();
        JSONArray all = b.list("users");
        for (int i = 0; i < all.length(); i++) {
            users.add(all.getJSONObject(i));
        }
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (JSONObject u : users) {
            counts.put(u.optString("id"), followers(b, u.optString("id")));
        }
        users.sort((x, y) -> counts.get(y.optString("id")) - counts.get(x.optString("id")));
        return users;
    }

    static JSONObject userByWeibo(Backend b, String weiboId) throws JSONException {
        JSONArray users = b.list("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).optString("weiboId").equals(weiboId)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Page pageNo (from 1) of rows entries. */
    static <T> List<T> page(List<T> all, int pageNo, int rows) {
        int from = Math.max(0, (pageNo - 1) * rows);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    /** Metres between two fixes (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String day(String time) {
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static int count(JSONObject o, String name) {
        JSONArray a = o.optJSONArray(name);
        return a == null ? 0 : a.length();
    }

    /** The id list held under name, created empty when absent. */
    static JSONArray ids(JSONObject o, String name) throws JSONException {
        JSONArray a = o.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            o.put(name, a);
        }
        return a;
    }

    static boolean has(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    static void remove(JSONArray ids, String id) {
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (ids.optString(i).equals(id)) {
                ids.remove(i);
            }
        }
    }
}

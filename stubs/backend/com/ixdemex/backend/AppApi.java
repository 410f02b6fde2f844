// Stand-in for the app's server: the endpoints shared by the whole app (the city list and the
// pictures), sign-in and sign-up, the version check and the push client id.
package com.ixdemex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class AppApi {

    /** The user field that holds the sign-in code of a login type (0 phone, 1 WeChat, 2 Weibo). */
    static String codeField(String type) {
        return "1".equals(type) ? "weixin" : "2".equals(type) ? "weibo" : "phone";
    }

    static JSONObject userBy(Backend b, String field, String value) throws Exception {
        JSONArray users = b.list("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (!value.isEmpty() && value.equals(u.optString(field))) {
                return u;
            }
        }
        return null;
    }

    /** The reply of a sign-in (login and saveRegister): the account as LoginService stores it. */
    static JSONObject signedIn(Backend b, JSONObject u, String type, String clientId) throws Exception {
        if (!clientId.isEmpty()) {
            u.put("clientId", clientId);
        }
        JSONArray cart = new JSONArray();
        JSONArray lines = b.list("carts");
        for (int i = 0; i < lines.length(); i++) {
            if (u.optString("id").equals(lines.getJSONObject(i).optString("userId"))) {
                cart.put(lines.getJSONObject(i));
            }
        }
        return new JSONObject()
                .put("success", true)
                .put("id", u.optString("id"))
                .put("userHeadId", u.optString("headPicId"))
                .put("nickname", u.optString("nickname"))
                .put("mobilePhone", u.optString("phone"))
                .put("login_type", type)
                .put("login_phone", u.optString("phone"))
                .put("login_weixin", u.optString("weixin"))
                .put("login_weibo", u.optString("weibo"))
                .put("shoppingCart", cart);
    }

    /** The sign-up code state of a phone (list "phoneCodes": phone, validCode, valid). */
    static JSONObject codeOf(Backend b, String phone) throws Exception {
        JSONArray codes = b.list("phoneCodes");
        for (int i = 0; i < codes.length(); i++) {
            if (codes.getJSONObject(i).optString("phone").equals(phone)) {
                return codes.getJSONObject(i);
            }
        }
        JSONObject c = new JSONObject().put("phone", phone);
        codes.put(c);
        return c;
    }

    static void register(Backend b) {
        // Phone accounts sign in with their password; WeChat and Weibo ones by their openid / uid.
        b.on("/customserInfoController.do?login", r -> {
            String type = r.param("type").isEmpty() ? "0" : r.param("type");
            JSONObject u = userBy(b, codeField(type), r.param("code"));
            if (u == null) {
                return new JSONObject().put("success", false).put("msg", "用户不存在!");
            }
            if ("0".equals(type) && !u.optString("password").equals(r.param("password"))) {
                return new JSONObject().put("success", false).put("msg", "密码错误!");
            }
            return signedIn(b, u, type, r.param("clientId"));
        });

        // Whether a phone is registered; for a new phone a sign-up code is sent (here: printed on
        // the console) and kept for validPhoneCode. The resend buttons call it again.
        b.on("/customserInfoController.do?register", r -> {
            String phone = r.param("code");
            if (userBy(b, "phone", phone) != null) {
                return new JSONObject().put("success", true).put("exist", true);
            }
            String code = String.format("%06d", new java.util.Random().nextInt(1000000));
            codeOf(b, phone).put("validCode", code);
            System.out.println("sign-up code for " + phone + ": " + code);
            return new JSONObject().put("success", true).put("exist", false).put("msg", "验证码已发送");
        });

        b.on("/customserInfoController.do?validPhoneCode", r -> {
            JSONObject sent = codeOf(b, r.param("code"));
            boolean valid = !sent.optString("validCode").isEmpty()
                    && sent.optString("validCode").equals(r.param("validCode"));
            if (valid) {
                sent.put("valid", true);
            }
            return new JSONObject().put("success", true).put("valid", valid).put("msg", valid ? "" : "验证码错误");
        });

        // A new account (multipart, the avatar in "files"): type 0 a checked phone with its
        // password, 1 a WeChat openid, 2 a Weibo uid; it is signed in at once.
        b.on("/customserInfoController.do?saveRegister", r -> {
            String type = r.param("type").isEmpty() ? "0" : r.param("type");
            String code = r.param("code");
            if (code.isEmpty() || userBy(b, codeField(type), code) != null) {
                return new JSONObject().put("success", false).put("msg", "该账号已注册");
            }
            if ("0".equals(type) && !codeOf(b, code).optBoolean("valid")) {
                return new JSONObject().put("success", false).put("msg", "手机号未验证");
            }
            JSONObject u = new JSONObject()
                    .put("id", b.nextId())
                    .put(codeField(type), code)
                    .put("nickname", r.param("nickName"))
                    .put("headPicId", r.files.containsKey("files") ? b.putPicture(r.files.get("files")) : "")
                    .put("follows", new JSONArray());
            if ("0".equals(type)) {
                u.put("password", r.param("password"));
            } else if (!r.param("phone").isEmpty()) {
                u.put("phone", r.param("phone"));
            }
            b.list("users").put(u);
            return signedIn(b, u, type, r.param("clientId"));
        });

        // The newest version (data "version"), its download as a full url on this server.
        b.on("/homeController.do?newVersion", r -> {
            JSONObject v = b.data.getJSONObject("version");
            return new JSONObject().put("success", true).put("updateInfo", new JSONArray().put(new JSONObject()
                    .put("newVersion", v.getString("newVersion"))
                    .put("updatePath", "http://127.0.0.1:" + b.port() + v.getString("updatePath"))));
        });

        // The push client id of a device (MessionSever), kept with its device facts.
        b.on("/pushToolController.do?logoClientId", r -> {
            JSONArray devices = b.list("devices");
            JSONObject device = null;
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getJSONObject(i).optString("clientId").equals(r.param("clientId"))) {
                    device = devices.getJSONObject(i);
                }
            }
            if (device == null) {
                device = new JSONObject().put("clientId", r.param("clientId"));
                devices.put(device);
            }
            device.put("sysType", r.param("sysType"))
                    .put("systemVersion", r.param("systemVersion"))
                    .put("phoneType", r.param("phoneType"))
                    .put("phoneDpi", r.param("phoneDpi"));
            return new JSONObject().put("success", true);
        });

        // The cities XetApplication.getCityList keeps as cityList (id, areaName).
        b.on("/v2/client.do?listArea", r -> new JSONObject()
                .put("success", true)
                .put("area", b.list("areas")));

        // A picture scaled to dpi "W*H" as PNG; the stored bytes as they are when dpi gives no size.
        b.on("/homeController.do?getPicByIdAndDpi", r -> {
            byte[] bytes = b.picture(r.param("picId"));
            if (bytes == null) {
                return null;
            }
            String[] wh = r.param("dpi").split("\\*");
            int w = 0, h = 0;
            try {
                w = Integer.parseInt(wh[0].trim());
                h = Integer.parseInt(wh[1].trim());
            } catch (RuntimeException e) {
                // no size asked
            }
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (w <= 0 || h <= 0 || src == null) {
                return bytes;
            }
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", out);
            return out.toByteArray();
        });
    }
}

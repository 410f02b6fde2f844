// Stand-in for the app's server: the endpoints shared by the whole app (the city list and the
// pictures).
package com.ixdemex.backend;

import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

class AppApi {

    static void register(Backend b) {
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

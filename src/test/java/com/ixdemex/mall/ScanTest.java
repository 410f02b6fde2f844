package com.ixdemex.mall;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdemex.R;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.mall.order.ErcodeScanActivity;

import org.junit.Test;

import java.util.Arrays;

public class ScanTest extends MallCase {

    static final int W = 320, H = 240;

    /** A camera frame (NV21: the Y plane, then grey chroma) of a white scene, with the code in its middle if given. */
    static byte[] frame(String code) throws Exception {
        byte[] nv21 = new byte[W * H * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        if (code != null) {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    nv21[(y + 20) * W + x + 60] = (byte) (m.get(x, y) ? 0 : 255);
                }
            }
        }
        return nv21;
    }

    /** The code button opens the scanner; a frame without a code shows nothing, a frame with one shows its text. */
    @Test
    public void scannedCodeTextIsShown() throws Exception {
        HallHome hall = hall("13800000001", "123456");
        click(hall, R.id.mall_code);
        ErcodeScanActivity scan = (ErcodeScanActivity) next(hall);
        scan.decode(frame(null), W, H);
        assertEquals("", text(scan, R.id.result));
        scan.decode(frame("https://www.example.com/shop/201"), W, H);
        assertEquals("https://www.example.com/shop/201", text(scan, R.id.result));
    }
}

package com.ixdemex.common.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a picture from a URL. The picture is fetched on a background thread
 * and shown on the main thread; until then the view keeps what it showed.
 */
public class SmartImageView extends ImageView {
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);

    /** The URL last asked for; a load that finishes after another request is dropped. */
    private String mUrl;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        mUrl = url;
        final SmartImage image = new WebImage(url);
        final Context context = getContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = image.getBitmap(context);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(mUrl)) {
                            SmartImageView.super.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** A bitmap set directly replaces any picture still loading. */
    @Override
    public void setImageBitmap(Bitmap bm) {
        mUrl = null;
        super.setImageBitmap(bm);
    }

    /** A picture at a URL, fetched when asked for; null when it cannot be fetched or decoded. */
    private static class WebImage implements SmartImage {
        private final String url;

        WebImage(String url) {
            this.url = url;
        }

        @Override
        public Bitmap getBitmap(Context context) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}

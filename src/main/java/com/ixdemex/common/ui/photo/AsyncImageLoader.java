/*
 * Loads a Drawable for an ImageView from an http URL or a local file path, and keeps the results
 * in a process-wide cache of soft references keyed by that string. A cache hit is applied to the
 * view at once and returned. A miss starts a background thread that loads the image and stores it,
 * then posts it back through a Handler, which sets it on the view and calls the optional callback.
 * loadImageFromUrl is the network step and can also be called on its own.
 */
package com.ixdemex.common.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An asynchronous image loader.
 */
public class AsyncImageLoader {

    public static final String TAG = AsyncImageLoader.class.getName();
    /**
     * Shared by every caller. A key can stay in the map after its Drawable has been reclaimed
     * under memory pressure; loadDrawable then treats it as a miss and loads it again.
     */
    private static ConcurrentHashMap<String, SoftReference<Drawable>> imageCache =
            new ConcurrentHashMap<String, SoftReference<Drawable>>();

    /**
     * view must be an ImageView, since both paths cast it. The Drawable is returned only on a
     * cache hit; otherwise null is returned at once and the image arrives later through the
     * Handler.
     */
    public static Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final View view) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                Log.d(TAG, "display image from cache: " + imageUrl);
                ((ImageView) view).setImageDrawable(drawable);
                if (imageCallback != null) {
                    imageCallback.imageLoaded(drawable, imageUrl);
                }
                return drawable;
            }
        }
        // Created on the calling thread, so it binds to that thread's Looper. The call must come
        // from a thread that has one, such as the UI thread, and setImageDrawable then runs on
        // that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Drawable drawable = (Drawable) message.obj;
                ((ImageView) view).setImageDrawable(drawable);
                if (imageCallback != null) {
                    imageCallback.imageLoaded(drawable, imageUrl);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Log.d(AsyncImageLoader.class.getName(), "display image: " + imageUrl);
                Drawable drawable = null;
                // Any string starting with "http", which includes https, goes to the network;
                // anything else is read as a file path. A failed decode leaves drawable null.
                if (imageUrl.startsWith("http")) {
                    drawable = loadImageFromUrl(imageUrl);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(null, bitmap);
                    }
                }
                // On failure nothing is cached, the view is left unchanged and the callback is not
                // called.
                if (drawable == null) {
                    Log.d(AsyncImageLoader.class.getName(), "display imageUrl error: " + imageUrl);
                } else {
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }
        }.start();
        return null;
    }

    /**
     * Blocking network I/O, so it belongs off the UI thread, as loadDrawable does. Malformed-URL
     * and I/O errors while connecting are printed and not thrown.
     */
    public static Drawable loadImageFromUrl(String url) {
        URL requestUrl;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();
            inputStream = (InputStream) connection.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The finally block closes the stream and disconnects after decoding, whether
        // createFromStream returns or throws.
        try {
            return Drawable.createFromStream(inputStream, "src");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ImageCallback {

        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}

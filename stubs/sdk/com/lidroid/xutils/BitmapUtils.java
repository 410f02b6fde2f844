// Stand-in for xUtils 2's BitmapUtils: downloads a picture with Apache httpclient on a background thread, keeps it in memory and disk caches, scales it to the max size and shows it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = HttpUtils.newExecutor();

    private final Context context;
    private final File diskCacheDir;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    /** Holds an eighth of the heap, counted in KB. */
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
    /** The last uri asked for each view (read and written on the main thread only). */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    public BitmapUtils(Context context) {
        this(context, "xBitmapCache");
    }

    /** diskCachePath: the disk cache folder, under the app's cache folder. */
    public BitmapUtils(Context context, String diskCachePath) {
        this.context = context;
        this.diskCacheDir = new File(context.getCacheDir(), diskCachePath);
    }

    public void configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
    }

    public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        defaultConfig.setBitmapMaxSize(maxWidth, maxHeight);
    }

    public void configDefaultImageLoadAnimation(Animation animation) {
        defaultConfig.setAnimation(animation);
    }

    /**
     * Shows the picture at uri in container through callBack: at once from memory, else the
     * loading image first and the picture (from disk or downloaded) later. When the view has been
     * given another uri meanwhile (a recycled row), the late picture is not shown.
     */
    public void display(final ImageView container, final String uri,
            final DefaultBitmapLoadCallBack<ImageView> callBack) {
        final BitmapDisplayConfig config = defaultConfig;
        wanted.put(container, uri);
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        container.setImageDrawable(config.getLoadingDrawable());
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                BitmapLoadFrom from = BitmapLoadFrom.DISK_CACHE;
                try {
                    File file = new File(diskCacheDir, md5(uri));
                    byte[] data;
                    if (file.exists()) {
                        data = Files.readAllBytes(file.toPath());
                    } else {
                        from = BitmapLoadFrom.URI;
                        data = download(uri);
                        final long length = data.length;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (uri.equals(wanted.get(container))) {
                                    // This is reported only once, after the whole body has
                                    // arrived, with total and current both equal to its length.
                                    // xUtils calls onLoading repeatedly as bytes arrive, so a
                                    // progress display here jumps straight to full.
                                    callBack.onLoading(container, uri, config, length, length);
                                }
                            }
                        });
                        // Files written here are never evicted or expired. xUtils keeps its disk
                        // cache within a size limit.
                        diskCacheDir.mkdirs();
                        Files.write(file.toPath(), data);
                    }
                    bitmap = decode(data, config);
                } catch (IOException e) {
                    Log.w("BitmapUtils", "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom loadFrom = from;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            memoryCache.put(uri, result);
                        }
                        if (!uri.equals(wanted.get(container))) {
                            return;
                        }
                        wanted.remove(container);
                        if (result != null) {
                            callBack.onLoadCompleted(container, uri, result, config, loadFrom);
                        } else {
                            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    private static byte[] download(String uri) throws IOException {
        DefaultHttpClient client = HttpUtils.newClient();
        try {
            HttpResponse response = client.execute(new HttpGet(uri));
            int status = response.getStatusLine().getStatusCode();
            if (status != 200 || response.getEntity() == null) {
                throw new IOException("HTTP " + status);
            }
            return EntityUtils.toByteArray(response.getEntity());
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /** Decodes data no larger than the max size (keeping the aspect ratio); null if not a picture. */
    private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
        int maxWidth = config.getBitmapMaxWidth();
        int maxHeight = config.getBitmapMaxHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth
                    && options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config.getBitmapConfig();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap != null && maxWidth > 0 && maxHeight > 0
                && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(),
                    (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

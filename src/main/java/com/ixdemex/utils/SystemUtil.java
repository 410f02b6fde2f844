package com.ixdemex.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixdemex.app.XetApplication;
import com.ixdemex.view.app.AppEntry;

/**
 * App-wide helpers: cached pictures, stored preferences, the last known position, the sign-in
 * screen and the soft keyboard.
 */
public class SystemUtil {

    // The last position the location listeners reported; 0 until the first fix.
    private static double latitude = 0;
    private static double longitude = 0;
    private static String street = "";

    /**
     * Shows the cached picture dir/id on the view.
     *
     * @return false when the file is absent or cannot be decoded, so the caller downloads it
     */
    public static boolean loadBitmap(ImageView view, String dir, String id) {
        File file = new File(dir + "/" + id);
        if (!file.isFile()) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    public static void writePreferences(String file, String key, String val) {
        getPreferences(file).edit().putString(key, val).commit();
    }

    /**
     * @return the stored value, or "" when the key was never written
     */
    public static String readPreferences(String file, String key) {
        return getPreferences(file).getString(key, "");
    }

    private static SharedPreferences getPreferences(String file) {
        return XetApplication.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static double getLatitude() {
        return latitude;
    }

    public static void setLatitude(double lat, String pStreet) {
        latitude = lat;
        street = pStreet;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void setLongitude(double lon, String pStreet) {
        longitude = lon;
        street = pStreet;
    }

    /**
     * @return the street of the last position, "" before the first fix
     */
    public static String getLocation() {
        return street;
    }

    /**
     * @return true once a position is known
     */
    public static boolean hasWz() {
        return latitude != 0 || longitude != 0;
    }

    /**
     * Opens the sign-in screen. AppEntry reads the extras: type "0" opens the login directly,
     * nextClass (may be null) is started with bundle once signed in.
     */
    public static void openLogin(Context context, String type, Class<?> nextClass, Bundle bundle) {
        Intent intent = new Intent(context, AppEntry.class);
        intent.putExtra("type", type);
        intent.putExtra("nextClass", nextClass);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    public static void showSoftInput(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hiddenSoftInput(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Writes a JPEG copy of the picture at path, scaled down to at most maxWidth pixels wide, into
     * the upload cache folder.
     *
     * @return the copy's path, or null when the picture cannot be read or written
     */
    public static String CompBitmap(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that stays at least maxWidth wide.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() > maxWidth) {
            int height = (int) ((long) bitmap.getHeight() * maxWidth / bitmap.getWidth());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, maxWidth, Math.max(height, 1), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        String outPath = LocalPath.getLocalDir("/tempUpload/") + UUID.randomUUID().toString() + ".jpg";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outPath);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outPath;
    }
}

package com.ixdemex.controll.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plain stand-in for the GPUImage library, whose filters are GL shaders drawn by a renderer that
 * is not rebuilt here: the filter is kept but not applied, so getBitmapWithFilterApplied()
 * returns the image unchanged, and saveToPictures() writes that image as a JPEG file.
 */
public class GPUImage {
    private Bitmap mCurrentBitmap;
    private GPUImageFilter mFilter;

    public interface OnPictureSavedListener {
        void onPictureSaved(String dir, String fileName, Uri uri);
    }

    public GPUImage(final Context context) {
        mFilter = new GPUImageFilter();
    }

    public void setImage(final Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void setFilter(final GPUImageFilter filter) {
        mFilter = filter;
        mFilter.onInit();
    }

    public Bitmap getBitmapWithFilterApplied() {
        return mCurrentBitmap;
    }

    /**
     * Writes the image to dir/fileName as a JPEG (dir is created) and reports the file to the
     * listener. Nothing is reported when the file cannot be written.
     */
    public void saveToPictures(final String dir, final String fileName,
            final OnPictureSavedListener listener) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            getBitmapWithFilterApplied().compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        if (listener != null) {
            listener.onPictureSaved(dir, fileName, Uri.fromFile(file));
        }
    }
}

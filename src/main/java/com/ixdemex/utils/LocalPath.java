package com.ixdemex.utils;

import java.io.File;

import com.ixdemex.app.XetApplication;

/**
 * Folders of the app's file cache (downloaded pictures, photos, uploads). Writers pass the sub
 * folder with a trailing slash ("/imgCache/") and append the file name; readers pass it without
 * ("/imgCache") and add "/" + name.
 */
public class LocalPath {

    /**
     * The cache root plus sub, created if missing. The root is the app's external cache folder,
     * so that a camera app can write a photo there, or the internal cache folder when no external
     * storage is mounted.
     */
    public static String getLocalDir(String sub) {
        XetApplication app = XetApplication.getInstance();
        File root = app.getExternalCacheDir();
        if (root == null) {
            root = app.getCacheDir();
        }
        String path = root.getAbsolutePath() + sub;
        new File(path).mkdirs();
        return path;
    }
}

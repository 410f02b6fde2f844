/*
 * Loads a picture file named by an id from a directory and decodes it into a Bitmap. Decoded
 * bitmaps are kept in a static map keyed by the full file path and held through weak references,
 * so the garbage collector can reclaim them. loadBitmap takes a shared lock around each lookup and
 * decode, so calls are serialized.
 */
package com.ixdemex.view.thumb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class ThumbBitmap {
	
	/**
	 * The key is path + "/" + picId; for example, path "/c" and picId "a.png" give "/c/a.png". It
	 * is created on the first loadBitmap call.
	 */
	private static HashMap<String, WeakReference<Bitmap>> mImgCache = null;
	private static ReentrantLock mLock = new ReentrantLock();
	
	public static Bitmap loadBitmap(String pathTMP, String picId){
		Bitmap bitmap = null;
		if(mImgCache == null){
			mImgCache = new HashMap<String, WeakReference<Bitmap>>();
		}
		mLock.lock();
		try {
			bitmap = getBitmap(picId, pathTMP);
		} finally {
			mLock.unlock();
		}
		return bitmap;
	}
	
	private static Bitmap getBitmap(final String picId, final String path){
		String filePath = path + "/" + picId;
		Bitmap bmp = null;
		// An entry whose bitmap has been reclaimed is removed, and the file is decoded again.
		if(mImgCache.containsKey(filePath)){
			WeakReference<Bitmap> wr = mImgCache.get(filePath);
			bmp = wr.get();
			if(bmp != null)
				return bmp;
			else 
				mImgCache.remove(filePath);
		}
		File dir = new File(path);
		// listFiles returns null when the path is not a readable directory, and then no bitmap is
		// returned.
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		Boolean isExist = false;
		// The file must match picId by exact name in the directory listing before it is opened.
		for(int i = 0; i < files.length; i++) {
			if (picId.equals(files[i].getName()))
				isExist = true;
		}
		if (isExist) {
			InputStream fs = null;
			try{
				fs = new FileInputStream(filePath);
				// decodeStream yields null for data it cannot decode, and any exception also
				// leaves bmp null.
				bmp = BitmapFactory.decodeStream(fs);
			}catch(Exception e){
				bmp = null;
			}finally{
				if(fs != null){
					try {
						fs.close();
					} catch (Exception e) {
						;
					}
				}
			}
			// Only a successful decode is cached, so a file that failed to decode is tried again
			// on the next call.
			if(bmp != null)
				mImgCache.put(filePath, new WeakReference<Bitmap>(bmp));
		}

		return bmp;
	}
}

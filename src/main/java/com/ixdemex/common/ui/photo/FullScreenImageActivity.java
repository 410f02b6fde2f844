/*
 * Shows a full-screen, swipeable set of zoomable images that opens at a chosen page, with a close
 * button that finishes the activity. The intent supplies an array of image ids under "URL" and a
 * start index under "ImageIndex". The pager adapter inflates one page per id and first tries to
 * load the picture from the local big-image cache. On a miss it shows a spinner and downloads the
 * picture into that cache through a file request. On success it reloads the picture from disk into
 * the page.
 */
package com.ixdemex.common.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.dalvinia.jarlibrary.photoview.PhotoView;
import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

/**
 * Full screen activity to browse images.
 */
public class FullScreenImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag and the no-title feature are both set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.full_screen_image);

        // The array must be present, because getCount reads its length. The index defaults to 0
        // and selects the page shown first.
        String imageUrls[] = getIntent().getStringArrayExtra("URL");
        int imageIndex = getIntent().getIntExtra("ImageIndex", 0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.full_screen_view_pager);
        viewPager.setAdapter(new FullScreenImagePager(this, imageUrls));
        viewPager.setCurrentItem(imageIndex);

        (findViewById(R.id.full_screen_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FullScreenImageActivity.this.finish();
            }
        });
    }

    /**
     * Each page is the inflated item layout itself, which is why isViewFromObject compares by
     * identity.
     */
    static class FullScreenImagePager extends PagerAdapter {
        private LayoutInflater mLayoutInflater;
        private String mImageUrls[];
        private AsyncImageLoader imageLoader = new AsyncImageLoader();

        public FullScreenImagePager(Context context, String imageUrls[]) {
            mImageUrls = imageUrls;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = mLayoutInflater.inflate(R.layout.item_full_screen_image, container, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.full_screen_photo_view);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.photo_view_load_progress);
            // Loading starts before the page is attached. The download callback later updates the
            // imageView and progressBar captured here.
            loadImage(mImageUrls[position], imageView, progressBar);
            container.addView(imageLayout);
            return imageLayout;
        }

        private void loadImage(final String id, final PhotoView imageView, final ProgressBar progressBar) {
            // A null or empty id leaves the page without an image and sends no request.
            if (id == null || id.length() == 0) {
                return;
            }
            // Download the picture only when it is not cached locally yet
            if (!SystemUtil.loadBitmap(imageView, LocalPath.getLocalDir("/BigImageCache"), id)) {
                progressBar.setVisibility(View.VISIBLE);
                FileHttpPackage fileRequest = new FileHttpPackage() {
                    @Override
                    public void onProgress(FileHttpMessage message) {
                    }

                    @Override
                    public void onResponse(FileHttpMessage message) {
                        progressBar.setVisibility(View.GONE);
                        // Code 0 counts as success: the file now sits under the id, so it is read
                        // back from disk and the zoom is reset to 1. Any other code only hides the
                        // spinner.
                        if (message.getCode() == 0) {
                            SystemUtil.loadBitmap(imageView, LocalPath.getLocalDir("/BigImageCache"), id);
                            imageView.setScale(1);
                        }
                    }
                };
                // The response is saved under the id as file name in the cache directory that
                // loadBitmap reads, so a later page for the same id can skip the download.
                fileRequest.setUrl("/homeController.do?getPicByIdAndDpi")
                        .addParam("picId", id)
                        .setLocalDir(LocalPath.getLocalDir("/BigImageCache/"))
                        .setLocalName(id)
                        .commit();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mImageUrls.length;
        }
    }
}

/*
 * Lets the user take a photo or pick one from the gallery, shrinks it, lets them clip it, then
 * shows it with a choice of filters and watermarks before saving it. The PicAdapter passed in the
 * intent under "pic" picks the source: onCreate calls initCamera, which starts the camera or the
 * picker, and onActivityResult loads the returned image through a sample-size decode and quality
 * compression, then opens ClipFragment. Clipping hands the cropped bitmap to WatermarkFragment,
 * which fetches watermark entries from the server, lists built-in filters and saves the filtered
 * image to a cache directory. Both fragments swap inside R.id.camera_layout through
 * changeFragment, and the adapter's local directory is emptied after each camera or gallery result
 * is handled.
 */
package com.ixdemex.view.found.tag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.TagClipImageView;
import com.ixdemex.controll.gpu.FilterTools;
import com.ixdemex.controll.gpu.GPUImage;
import com.ixdemex.controll.gpu.GPUImageFilter;
import com.ixdemex.domain.TagCustomData;
import com.ixdemex.domain.WaterData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.pic.PicAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagNewThumb extends FragmentActivity {

    /**
     * Read from the intent in onCreate; it supplies the mode, directory and file name used by
     * openCamera, loadCameraImage and clearDir, which all dereference it without a null check.
     */
    PicAdapter adapter = null;
    Bitmap saveBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag_camera_layout);
        // The extra must be a Serializable PicAdapter; if the extra is absent, adapter stays null.
        adapter = (PicAdapter) getIntent().getSerializableExtra("pic");

        // finish() does not return from onCreate, so initCamera still runs and repeats this null
        // check before touching the adapter.
        if (adapter == null) {
            finish();
        }

        initCamera();
    }

    /**
     * Chooses the image source from the adapter's mode: "0" starts the camera, "1" the gallery
     * picker, and any other value closes the activity. WatermarkFragment's retake button also
     * calls this, so it can run again after an image has been shown.
     */
    private void initCamera() {
        if (adapter == null) {
            finish();
        } else {
            if ("0".equals(adapter.getMode())) {
                openCamera();
            } else if ("1".equals(adapter.getMode())) {
                openLocal();
            } else {
                finish();
            }
        }
    }

    public void openTagShareFragment(WaterData waterData, ArrayList<TagCustomData> tagArray,
                                     String dir, String fileName) {
    }

    private void openTagDrawFragment(WaterData waterData, String dir, String fileName,Uri uri) {
    }

    /**
     * Both open methods go through changeFragment, so the new fragment replaces whatever is
     * currently in camera_layout.
     */
    private void openWatermarkView(Bitmap bm) {
        changeFragment(new WatermarkFragment(bm));
    }

    private void openClipView(Bitmap bm) {
        changeFragment(new ClipFragment(bm));
    }

    /**
     * Asks the camera app to write the full-size photo to the adapter's directory and file name
     * through EXTRA_OUTPUT, so for request 5001 loadCameraImage reads it back from that same path
     * rather than from the result intent.
     */
    private void openCamera() {
        final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(adapter.getLocalDir(),
                adapter.getLocalName())));
        startActivityForResult(intent, 5001);
    }

    /**
     * Opens a picker for any image type; the chosen content Uri comes back in the result intent
     * under request code 5002 and is read by loadFromContent.
     */
    private void openLocal() {
        final Intent intent = new Intent();
        intent.setType("image/*");// 设定选择格式，调用系统图库
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 5002);
    }

    /**
     * Handles the gallery result: a null intent, a null Uri or an IOException while reading closes
     * the activity; otherwise the full image is read through the content resolver, shrunk by comp
     * and shown in ClipFragment.
     */
    private void loadFromContent(final Intent data) {
        if (data == null) {
            finish();
            return;
        }

        final Uri mImageCaptureUri = data.getData();
        if (mImageCaptureUri == null) {
            finish();
        } else {
            try {
                Bitmap bm = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                        mImageCaptureUri);
                // comp bounds both the pixel size and the encoded size before the bitmap reaches
                // the clip view.
                bm = comp(bm);

                openClipView(bm);
            } catch (final IOException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Re-encodes the bitmap to JPEG, reads its dimensions from those bytes, decodes them again
     * with a sample size chosen against a 720 by 1028 limit, and finally passes the result to
     * compressImage. If the quality-100 JPEG exceeds 1024 KB, the bytes decoded afterwards come
     * from the quality-50 encoding instead.
     */
    private Bitmap comp(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if( baos.toByteArray().length / 1024>1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 1028f;//这里设置高度为1028f
        float maxWidth = 720f;//这里设置宽度为720f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int sampleSize = 1;//sampleSize=1表示不缩放
        // Only a dimension over its limit sets the sample size. For example, 3000x2000 gives
        // sampleSize = (int)(3000 / 720) = 4. A square image matches neither branch and is never
        // downsampled here.
        if (w > h && w > maxWidth) {//如果宽度大的话根据宽度固定大小缩放
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {//如果高度高的话根据高度固定大小缩放
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        // The decoder may round this down to a power of two, so sampleSize = 3 can still decode at
        // half size.
        newOpts.inSampleSize = sampleSize;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    /**
     * Lowers JPEG quality in steps of ten until the encoded size is small enough or the quality
     * floor is reached, then decodes those bytes into a new bitmap. The first pass re-encodes at
     * 100 again, then 90, 80 and so on; options is decremented after each encode, so the lowest
     * quality actually used is 10, after which options becomes 0 and the loop ends.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means the loop stops once the buffer is below 101 KB (103424 bytes),
        // not at exactly 100 KB.
        while ( baos.toByteArray().length / 1024>100 && options >= 10) {  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options-=10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the camera or gallery closes this screen.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            // Request codes match those passed by openCamera (5001) and openLocal (5002); any
            // other code closes the activity.
            switch (requestCode) {
                case 5001:
                    loadCameraImage();
                    // clearDir runs after the image has been decoded into memory, so deleting the
                    // camera file here does not affect the bitmap passed to ClipFragment.
                    clearDir();
                    break;
                case 5002:
                    loadFromContent(data);
                    clearDir();
                    break;
                default:
                    finish();
            }
        }
    }

    /**
     * Deletes every entry inside the adapter's local directory through DeleteFile, but leaves the
     * directory itself in place.
     */
    private void clearDir() {
        File file = new File(adapter.getLocalDir());
        if (file.exists() && file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile != null && childFile.length != 0)
                for (File f : childFile) {
                    DeleteFile(f);
                }

        }
    }

    /**
     * Removes a file, or removes a directory only after its contents have been removed
     * depth-first, since File.delete succeeds only on an empty directory. Return values of delete
     * are ignored, so a failed deletion goes unreported; a path that does not exist is left alone.
     */
    public void DeleteFile(File file) {

        if (file.exists()) {//判断是否存在
            if (file.isFile()) {//判断是否是一个文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] childFile = file.listFiles();//声明目录下所有的文件 files[];
                if (childFile != null && childFile.length != 0) {
                    for (File f : childFile) {

                        DeleteFile(f);//遍历目录下所有的文件

                        //把每个文件用这个方法进行迭代
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
    }

    /**
     * Reads the photo the camera wrote to the adapter's path, using the same bounds-then-sample
     * decode as comp but straight from the file, then applies compressImage and opens
     * ClipFragment. Decoding from the file avoids the full-resolution in-memory bitmap that
     * loadFromContent creates first.
     */
    private void loadCameraImage() {
        String filePath = adapter.getLocalDir() + "/" + adapter.getLocalName();

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // Bounds pass only: fills outWidth and outHeight without decoding pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 1028f;//这里设置高度为1028f
        float maxWidth = 720f;//这里设置宽度为720f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int sampleSize = 1;//sampleSize=1表示不缩放
        if (w > h && w > maxWidth) {//如果宽度大的话根据宽度固定大小缩放
            // Example: a 2448x3264 portrait photo takes the height branch below: 3264 / 1028 =
            // 3.17, so sampleSize = 3.
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {//如果高度高的话根据高度固定大小缩放
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        newOpts.inSampleSize = sampleSize;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        bitmap = BitmapFactory.decodeFile(filePath, newOpts);

        openClipView(compressImage(bitmap));//压缩好比例大小后再进行质量压缩
    }

    /**
     * Each call replaces the current fragment in camera_layout under the tag "fragment" with a
     * fade; nothing is added to the back stack, and no transaction is started once the activity is
     * finishing.
     */
    private void changeFragment(Fragment targetFragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.camera_layout,
                    targetFragment,
                    "fragment").setTransition(
                    FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    /**
     * Shows the shrunk image in a TagClipImageView; OK crops it with clip() and passes the crop to
     * WatermarkFragment, while back closes the whole activity.
     */
    private class ClipFragment extends Fragment {
        Bitmap saveBitmap = null;
        View parentView;
        TagClipImageView clipImg;
        Bitmap bm;

        public ClipFragment(Bitmap bm) {
            this.bm = bm;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {

            // Inflated with no parent, so the layout's root is not attached here and is returned
            // for the fragment to place.
            parentView = inflater.inflate(R.layout.tag_clip_fragment_layout, null);

            init();

            return parentView;
        }

        /**
         * Runs on each onCreateView and fills the new view from the bm held since construction.
         */
        private void init() {
            clipImg = (TagClipImageView) parentView.findViewById(R.id.src_pic);

            Button button = (Button) parentView.findViewById(R.id.back);
            button.setOnClickListener(onCancel);

            button = (Button) parentView.findViewById(R.id.ok);
            button.setOnClickListener(onOk);

            clipImg.setImageBitmap(bm);
        }

        View.OnClickListener onCancel = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        View.OnClickListener onOk = new View.OnClickListener() {
            public void onClick(View v) {
                // The crop is stored in this fragment's own saveBitmap field, which shadows the
                // activity's field of the same name.
                saveBitmap = clipImg.clip();
                final float density = getResources().getDisplayMetrics().density;

                openWatermarkView(saveBitmap);
            }
        };

        /**
         * Lowers JPEG quality until the encoded size is at most 10 KB, dividing quality by three
         * after each encode, so the qualities tried are 100, 33, 11, 3, 1 and then 0.
         */
        private Bitmap convertToThumb(Bitmap image) {
            final float density = getResources().getDisplayMetrics().density;
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while ( baos.toByteArray().length / 1024>10) {  //循环判断如果压缩后图片是否大于10kb,大于继续压缩
                baos.reset();//重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options/=3;
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
            Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
            return bitmap;
        }
    }

    /**
     * mGpuImage holds the clipped image. srcImg always shows that image with the current filter,
     * and waterImg shows the chosen watermark picture.
     */
    private class WatermarkFragment extends Fragment {
        Bitmap saveBitmap = null;
        /**
         * Null until the first filter tap; switchFilter compares the tapped filter's class against
         * this one.
         */
        GPUImageFilter currentFilter = null;
        View parentView;
        ImageView srcImg;
        ImageView waterImg;
        LinearLayout filterLayout;
        /**
         * Set by switchWater and passed on when the picture is saved; stays null if no watermark
         * is tapped.
         */
        WaterData currentWater;
        /**
         * Icon bitmap on which each built-in TagFilter renders its own filter to make its preview.
         */
        Bitmap thumbBm = null;
        GPUImage mGpuImage = null;

        /**
         * The clipped bitmap becomes both the source of mGpuImage and the size reference for
         * watermark downloads in loadWaterImage.
         */
        public WatermarkFragment(Bitmap bm) {
            saveBitmap = bm;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {

            parentView = inflater.inflate(R.layout.tag_watermark_fragment_layout, null);

            init();

            return parentView;
        }

        private void init() {
            srcImg = (ImageView) parentView.findViewById(R.id.src_pic);
            waterImg = (ImageView) parentView.findViewById(R.id.water_img);

            TextView textView = (TextView) parentView.findViewById(R.id.reside_camera);
            textView.setOnClickListener(onReside);

            ImageView imageView = (ImageView) parentView.findViewById(R.id.camera_ok);
            imageView.setOnClickListener(onOk);

            Button button = (Button) parentView.findViewById(R.id.back);
            button.setOnClickListener(onCancel);

            // mGpuImage keeps the unfiltered source, so each switchFilter renders from the
            // original rather than on top of the last filtered result.
            mGpuImage = new GPUImage(getActivity());
            mGpuImage.setImage(saveBitmap);
            srcImg.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());


            // The cast holds only while an_filter_icon resolves to a BitmapDrawable; any other
            // drawable type would throw ClassCastException.
            final Drawable d = getResources().getDrawable(R.drawable.an_filter_icon);
            final BitmapDrawable bd = (BitmapDrawable) d;
            thumbBm = bd.getBitmap();
            filterLayout = (LinearLayout) parentView.findViewById(R.id.water_mark_layout);
            // requestWater fills filterLayout asynchronously; the built-in filters are appended
            // only in its response, after any server watermarks.
            requestWater();
        }

        View.OnClickListener onReside = new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the camera or picker again by the adapter's mode; the new result replaces
                // this fragment through ClipFragment.
                initCamera();
            }
        };

        View.OnClickListener onCancel = new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };

        View.OnClickListener onOk = new View.OnClickListener() {
            public void onClick(View v) {
                // Saves the currently filtered image under a random UUID file name in the
                // waterCache directory; the listener forwards the saved directory, name and Uri
                // together with the selected watermark.
                String filePath = LocalPath.getLocalDir("/waterCache");
                mGpuImage.saveToPictures(filePath, UUID.randomUUID().toString(),
                        new GPUImage.OnPictureSavedListener() {
                            @Override
                            public void onPictureSaved(String dir, String fileName, Uri uri) {
                                openTagDrawFragment(currentWater, dir, fileName,uri);
                            }
                        });
            }
        };

        /**
         * Parses the server reply: when success is true, each object in the waters array becomes a
         * WaterData and a TagFilter entry, with missing keys read as empty strings through
         * optString. Any parse error is caught and leaves the entries already added in place.
         */
        private void readWaterData(String data) {
            if (data != null && data.length() == 0) {

            }
            try {
                JSONObject jData = new JSONObject(data);
                if (jData.optBoolean("success")) {
                    JSONArray jsonArray = jData.optJSONArray("waters");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jWater = jsonArray.getJSONObject(i);
                            WaterData wData = new WaterData();
                            wData.id = jWater.optString("id");
                            wData.createTime = jWater.optString("createTime");
                            wData.previewPicId = jWater.optString("previewPicId");
                            wData.name = jWater.optString("name");
                            wData.picId = jWater.optString("picId");
                            wData.type = jWater.optString("type");
                            filterLayout.addView(new TagFilter(parentView.getContext(), wData));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        /**
         * Adds one TagFilter per built-in FilterType, each shown with the label beside it; it runs
         * after readWaterData, so these follow the watermark entries in the row.
         */
        private void readFilter() {
            filterLayout.addView(new TagFilter(parentView.getContext(), "原图",
                    FilterTools.FilterType.FILTER_NONE));
            filterLayout.addView(new TagFilter(parentView.getContext(), "苞蕾", FilterTools.FilterType
                    .CONTRAST));
            filterLayout.addView(new TagFilter(parentView.getContext(), "大海", FilterTools.FilterType
                    .INVERT));
            filterLayout.addView(new TagFilter(parentView.getContext(), "柔和", FilterTools.FilterType
                    .PIXELATION));
            filterLayout.addView(new TagFilter(parentView.getContext(), "森林", FilterTools.FilterType
                    .HUE));
            filterLayout.addView(new TagFilter(parentView.getContext(), "幸运草", FilterTools
                    .FilterType.GAMMA));
            filterLayout.addView(new TagFilter(parentView.getContext(), "怀旧", FilterTools.FilterType
                    .SEPIA));
            filterLayout.addView(new TagFilter(parentView.getContext(), "古典", FilterTools.FilterType
                    .GRAYSCALE));
            filterLayout.addView(new TagFilter(parentView.getContext(), "皮克斯", FilterTools
                    .FilterType.SHARPEN));
            filterLayout.addView(new TagFilter(parentView.getContext(), "概念", FilterTools.FilterType
                    .SOBEL_EDGE_DETECTION));
            filterLayout.addView(new TagFilter(parentView.getContext(), "情迷", FilterTools.FilterType
                    .POSTERIZE));
            filterLayout.addView(new TagFilter(parentView.getContext(), "破晓", FilterTools.FilterType
                    .FILTER_GROUP));
            filterLayout.addView(new TagFilter(parentView.getContext(), "沙滩", FilterTools.FilterType
                    .MONOCHROME));
            filterLayout.addView(new TagFilter(parentView.getContext(), "阳光", FilterTools.FilterType
                    .RGB));
            filterLayout.addView(new TagFilter(parentView.getContext(), "望远镜", FilterTools
                    .FilterType.VIGNETTE));
            filterLayout.addView(new TagFilter(parentView.getContext(), "牛奶", FilterTools.FilterType
                    .TONE_CURVE));
        }

        /**
         * One tappable entry in the row: built with WaterData it selects a watermark, built with a
         * name and a filter type it applies that filter to the main image. isFilter records which
         * constructor ran and routes the click.
         */
        private class TagFilter extends LinearLayout {
            ImageView filterImg;
            GPUImageFilter mFilter;
            Boolean isFilter = false;
            GPUImage gpuImage = null;
            WaterData waterData = null;

            public TagFilter(Context context, WaterData waterData) {
                super(context);
                isFilter = false;
                this.waterData = waterData;
                initFromWater();
            }

            public TagFilter(Context context, String name, FilterTools.FilterType filterType) {
                super(context);
                isFilter = true;
                // Each built-in entry owns its own GPUImage over thumbBm to render its preview
                // icon.
                gpuImage = new GPUImage(getContext());
                gpuImage.setImage(thumbBm);

                // Two separate filter instances are created: mFilter is kept for the main image on
                // click, while the other goes to the preview GPUImage, so the two renderers never
                // share one filter object.
                mFilter = FilterTools.createFilterForType(getContext(), filterType);
                gpuImage.setFilter(FilterTools.createFilterForType(getContext(), filterType));

                init(name);
            }


            View.OnClickListener onFilter = new View.OnClickListener() {
                public void onClick(View v) {
                    if (isFilter) {
                        switchFilter(mFilter);
                    } else {
                        switchWater(waterData);
                    }
                }
            };


            /**
             * Inflates the shared entry layout into this view, labels it with the watermark name
             * and starts loading its preview.
             */
            private void initFromWater() {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.tag_filter_view, this);

                filterImg = (ImageView) findViewById(R.id.filter_img);

                TextView textView = (TextView) findViewById(R.id.filter_name);
                textView.setText(waterData.name);

                setOnClickListener(onFilter);

                loadPreImage();
            }

            private void init(String name) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.tag_filter_view, this);

                filterImg = (ImageView) findViewById(R.id.filter_img);
                filterImg.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                setOnClickListener(onFilter);

                TextView textView = (TextView) findViewById(R.id.filter_name);
                textView.setText(name);
            }

            /**
             * Shows the watermark preview from the imgCache directory if SystemUtil.loadBitmap
             * finds it; otherwise downloads it at 80 dp square and retries the load when the
             * response code is 0. Example: at density 2.0 the dpi parameter is "160*160". An empty
             * previewPicId leaves the icon unset.
             */
            private void loadPreImage() {
                if (waterData != null && waterData.previewPicId != null &&
                        waterData.previewPicId.length() != 0) {
                    if (!SystemUtil.loadBitmap(filterImg, LocalPath.getLocalDir("/imgCache"),
                            waterData.previewPicId)) {
                        final float scale = getResources().getDisplayMetrics().density;
                        int height = (int) (80 * scale);
                        int width = (int) (80 * scale);
                        String pix = String.valueOf(width) + "*" + String.valueOf(height);

                        new FileHttpPackage() {
                            @Override
                            public void onProgress(FileHttpMessage msg) {

                            }

                            @Override
                            public void onResponse(FileHttpMessage msg) {
                                if (msg.getCode() == 0) {
                                    SystemUtil.loadBitmap(filterImg,
                                            LocalPath.getLocalDir("/imgCache"), waterData
                                                    .previewPicId);
                                }
                            }
                        }.setUrl("/homeController.do?getPicByIdAndDpi")
                                .addParam("picId", waterData.previewPicId)
                                .addParam("dpi", pix).setLocalDir(LocalPath.getLocalDir
                                ("/imgCache/")).setLocalName
                                (waterData.previewPicId).commit();

                    }
                }
            }
        }

        /**
         * Asks the server for the watermark list with type "0"; readFilter is called in every
         * response, so the built-in filters appear whether the request returns data, returns an
         * error message shown as a toast, or returns no data.
         */
        private void requestWater() {
            new AsyHttpReqPackage() {
                @Override
                public void onResponse(AsyHttpMessage msg) {
                    if (msg.getData() != null) {
                        if (msg.getCode() == 0) {
                            readWaterData(msg.getData());
                        } else {
                            Toast.makeText(getActivity(), msg.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    readFilter();
                }
            }.setUrl("/socialContactController.do?getWaterImageList").addParam("type", "0")
                    .commit();
        }


        /**
         * Loads the chosen watermark's picture into waterImg from the image cache, or downloads it
         * and loads it once the response code is 0. The dpi parameter is built from the clipped
         * bitmap's width alone; for a 720-pixel-wide image it is "720*720".
         */
        private void loadWaterImage() {
            if (currentWater != null && currentWater.picId != null && currentWater.picId
                    .length() != 0) {
                if (!SystemUtil.loadBitmap(waterImg, LocalPath.getLocalDir("/imgCache"),
                        currentWater.picId)) {
                    String pix = String.valueOf(saveBitmap.getWidth()) + "*" + String.valueOf
                            (saveBitmap.getWidth());

                    new FileHttpPackage() {
                        @Override
                        public void onProgress(FileHttpMessage msg) {

                        }

                        @Override
                        public void onResponse(FileHttpMessage msg) {
                            if (msg.getCode() == 0) {
                                SystemUtil.loadBitmap(waterImg,
                                        LocalPath.getLocalDir("/imgCache"), currentWater.picId);
                            }
                        }
                    }.setUrl("/homeController.do?getPicByIdAndDpi")
                            .addParam("picId", currentWater.picId)
                            .addParam("dpi", pix).setLocalDir
                            (LocalPath.getLocalDir("/imgCache/")).setLocalName(currentWater
                            .picId).commit();

                }
            }
        }

        /**
         * Choosing a watermark leaves the current filter unchanged; the two selections are
         * independent.
         */
        public void switchWater(WaterData waterData) {
            currentWater = waterData;
            loadWaterImage();
        }

        /**
         * Applies a filter only when none is set yet or the tapped one is of a different class, so
         * tapping the current filter again does nothing. On the first call a null filter is still
         * stored and passed to setFilter; after that, a null filter is ignored.
         */
        public void switchFilter(GPUImageFilter filter) {
            if (currentFilter == null || (filter != null && !currentFilter.getClass().equals
                    (filter.getClass
                            ()))) {
                currentFilter = filter;
                mGpuImage.setFilter(currentFilter);
                srcImg.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
            }
        }
    }

}

/*
 * Lets the user write a comment on a business item, attach photos from the camera or a gallery
 * picker, and post it as a multipart form. onCreate reads the item's ids from the launching
 * Intent, and init wires the buttons. onActivityResult fills mCameraPath, the list of chosen photo
 * paths that most methods share and that survives activity recreation. publishDiscuss checks the
 * input, builds the form and hands it to send. If the shareSelfImg toggle is selected when the
 * post succeeds, publishToThumb and createThumb make a second request built from the first photo;
 * otherwise the screen closes.
 */
package com.ixdemex.view.mall.comment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.Bimp;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.pic.ImageGridActivity;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentEditHome extends XetBaseActivity {

    /**
     * Sent as "businessId" with the comment and as "linkid" in the subject JSON.
     */
    String businessId;            // 业务ID
    /**
     * Used only as the "TYPE" field of the subject JSON.
     */
    String businessType;          // 业务类型
    /**
     * Sent as the "type" field of the comment post.
     */
    String commentType;           // 评论类型
    String inputType;

    EditText commEdit           = null;
    TextView cameraCountText    = null;
    Button shareButton          = null;
    ImageView shareSelfImg      = null;
    ImageView shareTenXImg      = null;
    ImageView shareWxImg        = null;
    ImageView shareWeiBoImg     = null;

    private RelativeLayout loadLayout;
    Loading loading             = null;
    /**
     * Paths of the photos to upload. Camera captures are appended to it, while a gallery pick
     * replaces it.
     */
    ArrayList<String> mCameraPath = null;
    /**
     * Holds the path of a camera capture still in progress. It is kept apart from mCameraPath so
     * that a cancelled capture never adds a path.
     */
    ArrayList<String> mTempPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching Intent must carry a Bundle under "bundle"; without it the screen closes at
        // once.
        Bundle arg = this.getIntent().getBundleExtra("bundle");
        if (arg == null) {
            this.finish();
            return;
        }

        businessId = arg.getString("businessId");
        businessType = arg.getString("businessType");
        commentType = arg.getString("commentType");
        inputType = arg.getString("inputType");

        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.sj_comment_home_layout);
        mCameraPath = new ArrayList<String>();
        mTempPath = new ArrayList<String>();
        // When the activity is recreated while the camera or picker is open, both lists are
        // restored. This lets a 5001 result still find its pending path in mTempPath.
        if (savedInstanceState != null) {
            mCameraPath = savedInstanceState.getStringArrayList("camera_path");
            mTempPath = savedInstanceState.getStringArrayList("temp_path");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putStringArrayList("camera_path", mCameraPath);
        outState.putStringArrayList("temp_path", mTempPath);
    }

    private void init() {
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(onBack);

        Button okButton = (Button) findViewById(R.id.ok);
        okButton.setOnClickListener(onOk);

        Button addTagButton = (Button) findViewById(R.id.comm_add_tag);
        addTagButton.setOnClickListener(onAddTag);

        Button addCameraButton = (Button) findViewById(R.id.comm_add_camera);
        addCameraButton.setOnClickListener(onAddCamera);

        loadLayout = (RelativeLayout) findViewById(R.id.load_layout);

        shareButton = (Button) findViewById(R.id.comm_share_location);
        shareButton.setOnClickListener(onShareLocation);

        shareSelfImg = (ImageView) findViewById(R.id.share_to_self);
        shareSelfImg.setOnClickListener(onShareSelf);

        shareTenXImg = (ImageView) findViewById(R.id.share_to_tenx);
        shareTenXImg.setOnClickListener(onShareTenX);

        shareWxImg = (ImageView) findViewById(R.id.share_to_wx);
        shareWxImg.setOnClickListener(onShareWx);

        shareWeiBoImg = (ImageView) findViewById(R.id.share_to_weibo);
        shareWeiBoImg.setOnClickListener(onShareWeiBo);

        commEdit = (EditText) findViewById(R.id.comm_edit);

        cameraCountText = (TextView) findViewById(R.id.count);
        // The photo count badge stays hidden until changeCameraCount finds at least one path.
        cameraCountText.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a cancel, mTempPath keeps its unused path; the next openCamera clears it.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            // 拍照
            case 5001: {
                // Moves the one pending capture into the accepted list. For example, with two
                // photos already taken, a third capture makes the badge show 3.
                mCameraPath.addAll(mTempPath);
                mTempPath.clear();
                changeCameraCount();
                break;
            }
            // 本地相册
            case 5002: {
                // A gallery result replaces the list. Three camera photos followed by picking two
                // gives two paths, and picking none leaves the list empty.
                mCameraPath.clear();
                if (Bimp.selectBitmap.size() > 0) {
                    mCameraPath.clear();
                    for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
                        mCameraPath.add(Bimp.selectBitmap.get(i).getImagePath());
                    }
                    // Clearing the static selection here, and again in openLocalCamera, keeps
                    // picks from one visit out of the next.
                    Bimp.selectBitmap.clear();
                }
                changeCameraCount();
                break;
            }
        }
    }

    View.OnClickListener onBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentEditHome.this.finish();
        }
    };

    View.OnClickListener onOk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            publishDiscuss();
        }
    };

    View.OnClickListener onAddTag = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hiddenSoftInput(CommentEditHome.this, commEdit);
            // The tag search draws inside loadLayout. Both callbacks empty and hide that layout so
            // it is free for the Loading overlay later.
            TagSearch tagSearch = new TagSearch(CommentEditHome.this) {

                @Override
                public void onSearchSuccess(String Msg) {
                    String editContent = commEdit.getText().toString();
                    if (Msg != null && Msg.length() > 0) {
                        // The tag is wrapped in # marks and appended to the end. For example,
                        // "nice" plus the tag "food" gives "nice#food#", and the cursor moves to
                        // the end.
                        editContent += "#" + Msg + "#";
                        commEdit.setText(editContent);
                        commEdit.setSelection(editContent.length());
                    }

                    loadLayout.removeAllViews();
                    loadLayout.setVisibility(View.GONE);
                }

                @Override
                public void onSearchCancel() {
                    loadLayout.removeAllViews();
                    loadLayout.setVisibility(View.GONE);
                }

            };

            tagSearch.show(loadLayout);
        }
    };

    View.OnClickListener onAddCamera = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SystemUtil.hiddenSoftInput(CommentEditHome.this, commEdit);
            appendCamera();
        }

    };

    View.OnClickListener onShareLocation = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These toggles keep their state only in the view's selected flag. publishDiscuss and
            // send read that flag for shareButton and shareSelfImg.
            v.setSelected(!v.isSelected());
        }

    };

    View.OnClickListener onShareSelf = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    View.OnClickListener onShareTenX = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    View.OnClickListener onShareWx = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    View.OnClickListener onShareWeiBo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
        }
    };

    // 发布内容
    public void publishDiscuss() {
        String pubContent = commEdit.getText().toString();

        if (pubContent == null || pubContent.length() == 0) {
            // An empty comment stops the post before any request is made.
            Toast.makeText(CommentEditHome.this, "请填写评论内容", 1000).show();
            return;
        }

        // A subject needs a photo, because createThumb uploads the first entry of mCameraPath.
        if (shareSelfImg.isSelected()) {
            if (mCameraPath.size() == 0) {
                Toast.makeText(CommentEditHome.this, "请添加图片", 1000).show();
                return;
            }
        }

        RequestParams params = new RequestParams();
        // Fields are named file1, file2, ... by index in mCameraPath, and missing or empty files
        // are skipped without renumbering. With three paths where the second file is gone, the
        // fields are file1 and file3, while picNum below still says 3.
        for (int i = 0; i < mCameraPath.size(); i++) {
            File myfile = new File(mCameraPath.get(i));
            if (myfile.exists() && myfile.length() > 0) {
                try {
                    params.addBodyParameter("file"+String.valueOf(i+1), myfile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        params.addBodyParameter("businessId", businessId);
        params.addBodyParameter("userId", AccountService.getUserId());
        params.addBodyParameter("content", pubContent);
        params.addBodyParameter("type", commentType);

        // The address field is always sent. It holds the device location only when the location
        // toggle is on, and is empty otherwise.
        if (shareButton.isSelected()) {
            params.addBodyParameter("address", SystemUtil.getLocation());
        } else {
            params.addBodyParameter("address", "");
        }
        // isShare is sent as "1" whatever the toggles are set to.
        params.addBodyParameter("isShare", "1");
        params.addBodyParameter("picNum", String.valueOf(mCameraPath.size()));

        // One Loading instance is created lazily and reused by createThumb.
        if (this.loading == null) {
            loading = new Loading(CommentEditHome.this);
        }
        loading.show(loadLayout, "正在发布...");

        this.send(params, pubContent);
    }

    /**
     * Posts the form to the comment endpoint on the configured host. pubContent is final so the
     * success callback can pass it on to publishToThumb.
     */
    public void send(RequestParams params, final String pubContent) {
        HttpUtils http = new HttpUtils();
        http.send(
                HttpRequest.HttpMethod.POST,
                AsyHttpCaseManager.getHost() + "/homeController.do?saveBusinessComment",
                params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        if (loading != null) {
                            loading.hide();
                        }

                        // The toggle is read when the response arrives, not when the post began.
                        if (shareSelfImg.isSelected()) {
                            publishToThumb(pubContent);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (loading != null) {
                            loading.hide();
                        }

                        // On failure the screen stays open with the text intact, so the user can
                        // press Ok again.
                        Toast.makeText(CommentEditHome.this, "发布失败", 1000).show();
                    }
                });
    }

    /**
     * Builds the subject description as JSON: coordinates as strings, user id, address, the
     * business id as linkid, a literal TITLE, the business type, the comment text and an empty
     * tags array. A put that throws is ignored, so an object missing some fields can still be
     * sent.
     */
    public void publishToThumb(String content) {

        JSONObject jRoot = new JSONObject();

        try {
            jRoot.put("CLONGITUDE", String.valueOf(SystemUtil.getLongitude()));
            jRoot.put("CLATITUDE", String.valueOf(SystemUtil.getLatitude()));
            jRoot.put("CUSTOMERID", AccountService.getUserId());
            jRoot.put("ADDRESS", SystemUtil.getLocation());
            jRoot.put("linkid", businessId);
            jRoot.put("TITLE", "TITLE");
            jRoot.put("TYPE", businessType);
            jRoot.put("content", content);

            JSONArray jArray = new JSONArray();
            jRoot.put("tags", jArray);
        } catch (Exception e) {
        }

        String param = jRoot.toString();
        if (param != null) {
            createThumb(param);
        } else {
            finish();
        }
    }

    /**
     * Uploads the first photo together with the subject JSON. This relies on mCameraPath being
     * non-empty, which publishDiscuss checks when the toggle is selected. If anything fails before
     * the request, the activity just closes, because the comment itself has already been saved.
     */
    private void createThumb(final String thumbInfo) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        RequestParams params = new RequestParams();

        // CompBitmap is given the screen width in pixels. Its result serves only as a gate, since
        // the file attached below is the original path.
        String picPath = SystemUtil.CompBitmap(mCameraPath.get(0), dm.widthPixels);
        if (picPath == null || picPath.length() == 0) {
            finish();
            return;
        }
        File myfile = new File(mCameraPath.get(0));
        if (myfile.exists()) {
            try {
                params.addBodyParameter("file", myfile);
            } catch (Exception e) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        HttpUtils http = new HttpUtils();
        // The JSON goes as a plain form field next to the file.
        params.addBodyParameter("subjectInfo", thumbInfo);

        if (this.loading == null) {
            loading = new Loading(CommentEditHome.this);
        }
        loading.show(loadLayout, "正在发布...");

        http.send(HttpRequest.HttpMethod.POST,
                AsyHttpCaseManager.getHost() + "/socialContactController.do?generateSubject",
                params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        if (loading != null) {
                            loading.hide();
                        }

                        // The screen closes only after the subject request succeeds; a failure
                        // leaves it open.
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (loading != null) {
                            loading.hide();
                        }

                        Toast.makeText(CommentEditHome.this, "主题发布失败", 1000).show();
                    }
                });
    }

    private void appendCamera() {
        // Offers a choice between camera and gallery; cancelling the popup does nothing.
        PicPopup.builder(this)
                .setOnResultListener(new PicPopup.OnResult() {

                    @Override
                    public void onPhotograph() {
                        openCamera();
                    }

                    @Override
                    public void onLocal() {
                        openLocalCamera();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    private void openCamera() {
        // The five-photo limit is checked here for the camera. The gallery gets the same limit as
        // maxCount, and its result replaces the list.
        if (mCameraPath.size() >= 5) {
            Toast.makeText(CommentEditHome.this, "照片不能超过五张", 1000).show();
            return;
        }
        mTempPath.clear();
        // A random UUID file name keeps each capture from overwriting an earlier one. EXTRA_OUTPUT
        // tells the camera app to write the full image to that file.
        String filePath = LocalPath.getLocalDir("/FileCache/")
                + UUID.randomUUID().toString() + ".jpg";
        mTempPath.add(filePath);
        Intent localIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        localIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        startActivityForResult(
                localIntent,
                5001);
    }

    private void openLocalCamera() {
        // The picker reports back through the static Bimp.selectBitmap, so it is emptied before
        // launch.
        Bimp.selectBitmap.clear();
        Intent wallIntent = new Intent(this, ImageGridActivity.class);
        wallIntent.putExtra("maxCount", 5);
        startActivityForResult(
                wallIntent,
                5002);
    }

    private void changeCameraCount() {
        // Shows the number of paths, or hides the badge when there are none.
        if (mCameraPath.size() > 0) {
            cameraCountText.setText(String.valueOf(mCameraPath.size()));
            cameraCountText.setVisibility(View.VISIBLE);
        } else {
            cameraCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes everything inside the adapter's local directory but keeps the directory itself.
     */
    private void clearDir(PicAdapter picAdapter) {

        File file = new File(picAdapter.getLocalDir());
        if (file.exists() && file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (null != childFile && childFile.length != 0) {
                for (File f : childFile) {
                    DeleteFile(f);
                }
            }
        }
    }

    /**
     * Deletes depth-first, with children before their directory, because java.io.File.delete does
     * not remove a non-empty directory.
     */
    public void DeleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] childFile = file.listFiles();
                if (childFile != null && childFile.length != 0) {
                    for (File f : childFile) {
                        DeleteFile(f);
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            }
        }
    }
}

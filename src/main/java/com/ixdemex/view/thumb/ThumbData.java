/*
 * Binds one feed post to a row view and handles the row's taps: the photo, author, tags, likers,
 * comments and an optional link. setView copies the public fields into the widgets and installs
 * the click listeners. It then calls loadHeadImg and loadThumbTag, which work on the view stored
 * through setThumbView. Like and follow taps first check login, then post to the server and update
 * myLauded, mHeadArray and laudCount, or pass the follow state to the owning adapter. If the reply
 * is empty or unreadable, the local state is toggled instead. FileHttpPackage downloads land in
 * local cache folders and are shown only if the view still holds the same thumbId.
 */
package com.ixdemex.view.thumb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.person.LaudPerson;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class ThumbData {
    /**
     * Key passed to UMServiceFactory.getUMSocialService, so initConfig and the share listener both
     * get the service registered under this name.
     */
    public static final String DESCRIPTOR = "com.umeng.share";
    
    /**
     * Enabled state of the follow button; setView applies it and changeAttend sets it.
     */
    public Boolean flowButtonState = true;
    
    private ThumbViewData thumbView;
    public String thumbId;
    public String recommendType;
    public String authorId;
    
    public String authorHeadPicId;
    public String authorNickName;
    public Boolean authorV;
    public String createTime;
    public String address;
    public String customerId;
    public String picId;
    public String sort;
    
    public String linkId;
    public String linkName;
    public int type;
    
    public String content;
    public String title;
    public String sharedPicId;
    public int laudCount;
    
    public ArrayList<ThumbLaudUser> mHeadArray;
    public ArrayList<ThumbTag> mTagArray;
    public ArrayList<ThumbComment> mCommArray;
    
    public int commentsCount;
    
    public Boolean followAuthor;
    public Boolean myLauded;
    
    /**
     * Owning list adapter; it supplies mLength for picture sizes and receives follow-state changes
     * and data-changed notices.
     */
    ThumbListAdapter adapter;
    
    public String banAuthId;
    
    private static BitmapUtils bitmapUtils;
    /**
     * Shared first layer of every fade-in made by fadeInDisplay, so the cross-fade always starts
     * from a fully transparent image.
     */
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
            android.graphics.Color.TRANSPARENT);
    /**
     * Set by every constructor call to the single instance returned by getBitmapUtils, so all
     * items share one loader.
     */
    public static BitmapUtils mBitmapUtils;
    
    /**
     * Tag whose type is "2", picked out in loadThumbTag; its picId names the overlay picture that
     * loadWater and loadWaterPic fetch.
     */
    private ThumbTag mWaterTag = null;
    
    /**
     * Held across the whole of setView so that two bindings of this item don't interleave.
     */
    private ReentrantLock mLock;
    
    public int picWidth = 0;
    public int picHeight = 0;
    Context mContext;
    
    /**
     * While true, setView disables the like button; changeLaudState writes it.
     */
    boolean lauding = false;

    private String mShareContent = "";
    private UMImage mUMImgBitmap = null;
    private UMSocialService mController = null;
    
    String wxAppID = "YOUR_WX_APP_ID";
    
    /**
     * adapter must be non-null, because its mLength sets the starting picture size and the maximum
     * bitmap size of the shared loader.
     */
    public ThumbData(Context mContext, String banAuthId, ThumbListAdapter adapter) {
        this.adapter = adapter;
        this.mContext = mContext;
        this.picWidth = adapter.mLength;
        this.picHeight = adapter.mLength;
        mBitmapUtils = getBitmapUtils(mContext.getApplicationContext(),adapter.mLength);
        this.banAuthId = banAuthId;
        
        mHeadArray = new ArrayList<ThumbLaudUser>();
        mTagArray = new ArrayList<ThumbTag>();
        mCommArray = new ArrayList<ThumbComment>();
        
        mLock = new ReentrantLock();
    }
    
    public void changeAttend(Boolean follow,Boolean state)
    {
        this.followAuthor = follow;
        flowButtonState = state;
    }

    public void setThumbView(ThumbViewData thumbView) {
        this.thumbView = thumbView;
    }
    
    public ThumbViewData getThumbView() {
        return this.thumbView;
    }
    
    /**
     * Gets the shared social service and registers Sina, WeChat, WeChat Moments and QQ handlers,
     * then drops QZONE and TENCENT from the platform list. It sets no target URLs or share
     * content.
     */
    private void initConfig()
    {
        //获取分享服务
        mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        //关闭SIM卡检查
        mController.getConfig().enableSIMCheck(false);
        
        //设置新浪SSO handler
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler((Activity) mContext, wxAppID);
        mController.getConfig().setSsoHandler(wxHandler);
        
        // 添加微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler((Activity) mContext, wxAppID);
        //分享到朋友圈
        wxCircleHandler.setToCircle(true);
        
        mController.getConfig().setSsoHandler(wxCircleHandler);
        
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        mController.getConfig().setSsoHandler(qqSsoHandler);  
        
        //隐藏平台
        mController.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
    }
    
    /**
     * Fully rebinds view for this item, so every widget is reset or set whether or not it was
     * changed before. For a recycled row this leaves nothing from an earlier item.
     */
    public void setView(ThumbViewData view) {
        mLock.lock();
        
        view.setThumbData(this);
        
        // A like request in flight (lauding true) keeps the like button disabled on every rebind.
        view.likeFill.setEnabled(!lauding);
        
        view.tagLayout.removeAllViews();
        view.tagLayout.setVisibility(View.VISIBLE);
        view.thumbPic.setOnClickListener(onShowWater);
        view.tagLayout.setOnClickListener(onHiddenWater);
        view.authImg.setOnClickListener(onAuthImgClick);
        view.linkLayout.setOnClickListener(onLinkClick);
        view.thumbWaterPic.setImageBitmap(null);
        
        if (authorV) {
            view.authVImg.setVisibility(View.VISIBLE);
        } else {
            view.authVImg.setVisibility(View.GONE);
        }
        
        // When the author is banAuthId, the follow button is hidden and tapping the avatar is
        // turned off.
        if (authorId.equals(banAuthId)) {
            view.attendButton.setVisibility(View.GONE);
            view.authImg.setEnabled(false);
        } else {
            view.attendButton.setVisibility(View.VISIBLE);
            view.authImg.setEnabled(true);
        }
        
        view.attendButton.setEnabled(flowButtonState);
        view.attendButton.setSelected(followAuthor);
        
        // Label follows followAuthor: "已关注" (following) when true, "关注" (follow) when false.
        if (followAuthor) {
            view.attendButton.setText("已关注");
        } else {
            view.attendButton.setText("关注");
        }

        // loadHeadImg and loadThumbTag act on the thumbView field, not on the view argument, so
        // thumbView must already point at the row being bound.
        loadHeadImg();
        
        view.authName.setText(authorNickName);
        view.createTime.setText(createTime);
        view.addressText.setText(address);
        
        loadThumbTag();
        
        // Any non-zero type shows the link row, but linkToCase opens a screen only for types 1 and
        // 2.
        if (type != 0) {
            view.linkLayout.setVisibility(View.VISIBLE);
            view.linkName.setText(linkName);
        } else {
            view.linkLayout.setVisibility(View.GONE);
            view.linkName.setText("");
        }
        
        // Null or empty content hides the text block; otherwise the text is set with clickable
        // spans between paired '#' marks.
        if (content == null || content.length() == 0) {
            view.contentText.setText("");
            view.contentLayout.setVisibility(View.GONE);
        } else {
            changeAtSpan(view.contentText, content);
            view.contentLayout.setVisibility(View.VISIBLE);
        }
        
        view.userCountText.setOnClickListener(onPerson);
        
        // The count shown is mHeadArray.size(), not laudCount. For example, three liker entries
        // show "3" and three head views.
        if (mHeadArray.size() == 0) {
            view.userHeadLayout.removeAllViews();
            view.userCountText.setText("0");
            view.userLayout.setVisibility(View.GONE);
        } else {
            view.userHeadLayout.removeAllViews();
            view.userCountText.setText(String.valueOf(mHeadArray.size()));
            view.userLayout.setVisibility(View.VISIBLE);
            
            for (ThumbLaudUser user : mHeadArray) {
                ThumbUserHead head = new ThumbUserHead(mContext, banAuthId, user);
                view.userHeadLayout.addView(head);
            }
        }
        
        view.commLayout.setVisibility(View.GONE);
        view.commAllLayout.setVisibility(View.GONE);
        
        // The comment list stays hidden. Only the "see all" row appears, and only when
        // commentsCount is above zero; for example, 5 gives "查看全部5条评论" and a tap opens the detail
        // screen.
        if (commentsCount > 0) {
            view.commAllLayout.setVisibility(View.VISIBLE);
            view.commLook.setText("查看全部" + String.valueOf(commentsCount) +"条评论");
            view.commLook.setOnClickListener(onCommLook);
        }
        
        if (myLauded) {
            view.likeFill.setSelected(true);
        } else {
            view.likeFill.setSelected(false);
        }
        
        view.commFill.setOnClickListener(onCommFillClick);
        view.likeFill.setOnClickListener(onLikeFillClick);
        view.otherFill.setOnClickListener(onShareFillClick);
        view.attendButton.setOnClickListener(onAttendClick);

        mLock.unlock();
    }

    /**
     * Rebuilds the tag overlay from mTagArray. Each tag of type "2" becomes mWaterTag instead of a
     * view, and each other tag becomes a ThumbTagView sized to the adapter's mLength. If several
     * type "2" tags exist, the last one wins. If there is none, mWaterTag keeps its earlier value,
     * and loadWater then uses that value.
     */
    public void loadThumbTag()
    {
        thumbView.tagLayout.removeAllViews();
        
        for (ThumbTag tag : mTagArray) {
            if (tag.type.equals("2")) {
                mWaterTag = tag;
            } else {
                ThumbTagView tagItem = new ThumbTagView(mContext, tag,adapter.mLength,adapter.mLength);
                thumbView.tagLayout.addView(tagItem);
            }
        }

        loadWater();
    }
    
    private void loadWater()
    {
        // Returns without drawing when there is no overlay tag or its picId is null or empty.
        if (mWaterTag == null || mWaterTag.picId == null || mWaterTag.picId.length() == 0) return;
        String pic = mWaterTag.picId;
        String url = AsyHttpCaseManager.getHost()+"/homeController.do?getPicByIdAndDpi&picId="+pic+"&dpi=&"+pic+".png";        
        // Loaded through the shared BitmapUtils, which caches, downsamples to its configured max
        // size and calls CustomBitmapLoadCallBack when done.
        mBitmapUtils.display(thumbView.thumbWaterPic, url,new CustomBitmapLoadCallBack(this.getThumbView()));
    }
    
    /**
     * Shows bitmap by cross-fading from the transparent layer to the bitmap over 500 ms.
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        
        final TransitionDrawable transitionDrawable =
            new TransitionDrawable(new Drawable[]{
                TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap)
        });
        
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
    
    /**
     * xUtils load callback that replaces the default display of a finished bitmap with the fade-in
     * from fadeInDisplay.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
        private final ThumbViewData holder;

        public CustomBitmapLoadCallBack(ThumbViewData holder) {
            this.holder = holder;
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }
        
        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            fadeInDisplay(container,bitmap);
        }
    }
    
    /**
     * Shows the overlay picture from the "/thumbWaterCache" file named picId plus thumbId. If that
     * file is missing, it downloads the picture at the current picWidth by picHeight and shows it
     * from the cache afterwards.
     */
    private void loadWaterPic() {
        if (mWaterTag == null || mWaterTag.picId == null || mWaterTag.picId.length() == 0) return;

        Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbWaterCache"), mWaterTag.picId+thumbId);
        
        if (bitmap != null){
            thumbView.thumbWaterPic.setImageBitmap(bitmap);
            return;
        }

        // Size string sent as dpi; for example, picWidth 720 and picHeight 720 give "720*720".
        String pixel = String.valueOf(picWidth) + "*" + String.valueOf(picHeight);
        
        new FileHttpPackage() {
            public void onProgress(FileHttpMessage message) {
                
            }
            
            public void onResponse(FileHttpMessage message) {
                if (message.getCode() == 0) {
                    // The row may have been rebound to another post while the download ran. The
                    // picture is set only if the view's data still has this thumbId.
                    if (thumbView.getThumbData().thumbId.equals(thumbId)) {
                        Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbWaterCache"), mWaterTag.picId+thumbId);
                        if (bitmap != null) {
                            thumbView.thumbWaterPic.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        }          
        .setUrl("/homeController.do?getPicByIdAndDpi")
        .addParam("picId", mWaterTag.picId)
        .addParam("dpi", pixel)
        .setLocalDir(LocalPath.getLocalDir("/thumbWaterCache/"))
        .setLocalName(mWaterTag.picId+thumbId)
        .commit();
    }
    
    /**
     * Resets the avatar to the default head drawable before anything else, so a rebound row never
     * keeps the previous author's face when there is no id or the load fails.
     */
    private void loadHeadImg() {      
        thumbView.authImg.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.an_user_head));
        
        if (authorHeadPicId == null || authorHeadPicId.length() == 0) {
            return;
        }
        
        // Tries the "/imgCache" copy first; the network is used only when this returns false.
        Boolean loaded = SystemUtil.loadBitmap(thumbView.authImg, LocalPath.getLocalDir("/imgCache"), authorHeadPicId);
        
        if (!loaded) {
            float density = this.mContext.getResources().getDisplayMetrics().density;
            // Asks the server for a 60 dp square in pixels; at density 2.0 this gives "120*120",
            // and at 1.5 it gives "90*90" after truncation.
            int height = (int)(60 * density);
            int width = (int)(60 * density);
            String pixel = String.valueOf(width) + "*" + String.valueOf(height);
            
            new FileHttpPackage() {
                public void onProgress(FileHttpMessage message) {
                    
                }
                
                public void onResponse(FileHttpMessage message) {
                    if (message.getCode() == 0) {
                        // Writes the downloaded avatar only if the view is still bound to this
                        // post.
                        if (thumbView.getThumbData().thumbId.equals(thumbId)) {
                            SystemUtil.loadBitmap(thumbView.authImg, LocalPath.getLocalDir("/imgCache"), authorHeadPicId);
                        }
                    }
                }
            }          
            .setUrl("/homeController.do?getPicByIdAndDpi")
            .addParam("picId", authorHeadPicId)
            .addParam("dpi", pixel)
            .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
            .setLocalName(authorHeadPicId)
            .commit();           
        }
    }
    
    /**
     * Shows the post picture, first a placeholder, then the cached or downloaded bitmap. After a
     * picture is set, it redraws the tags, which depend on picWidth and picHeight.
     */
    private void loadPic(int length) {      
        thumbView.thumbPic.setImageDrawable(this.mContext.getResources().getDrawable(R.drawable.an_thumb_pic_bg));
        
        if (picId == null || picId.length() == 0) {
            return;
        }
        
        Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbPicCache"), picId);

        // A cache hit sets the size to the square length passed in, not to the bitmap's real size.
        if (bitmap != null) {
            picWidth = length;
            picHeight = length;
            thumbView.thumbPic.setImageBitmap(bitmap);
            loadThumbTag();
        } else {
            new FileHttpPackage() {
                public void onProgress(FileHttpMessage message) {
                    
                }
                
                public void onResponse(FileHttpMessage message) {
                    if (message.getCode() == 0) {
                        if (thumbView.getThumbData().thumbId.equals(thumbId)) {
                            Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbPicCache"), picId);
                            if (bitmap != null) {
                                // A fresh download takes the bitmap's real width and height before
                                // the tags are redrawn.
                                picWidth = bitmap.getWidth();
                                picHeight = bitmap.getHeight();
                                thumbView.thumbPic.setImageBitmap(bitmap);
                                loadThumbTag();
                            }
                        }
                    }
                }
            }          
            .setUrl("/homeController.do?getPicByIdAndDpi")
            .addParam("picId", picId)
            .addParam("dpi", null)
            .setLocalDir(LocalPath.getLocalDir("/thumbPicCache/"))
            .setLocalName(picId)
            .commit();
        }
    }
    
    private void changeTempLaudState(View view, Boolean laud) {
        view.setSelected(laud);
    }
    
    /**
     * Passes authorId along with the new state to the adapter rather than changing only this
     * item's fields.
     */
    private void changedFollowState(Boolean follow, Boolean state) {
        adapter.changeAttendState(authorId, follow, state);
    }
    
    /**
     * Reads the follow reply. Success with "isfollow" sets following on or off. An empty reply,
     * success false or a parse error flips the current followAuthor, so a user who was following
     * becomes not following. The button is re-enabled (state true) in every case.
     */
    private void changeFollow(String json) {
        if (json == null || json.length() == 0)
        {
            changedFollowState(followAuthor ? false : true, true);
            return;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optBoolean("success")) {
                Boolean isFollow = jsonObject.optBoolean("isfollow");
                if (!isFollow) {
                    changedFollowState(false, true);
                } else {
                    changedFollowState(true, true);
                }
            } else {
                changedFollowState(followAuthor ? false : true, true);
            }
        } catch(Exception e){
            changedFollowState(followAuthor ? false : true, true);
        }
    }
    
    private void attendUser() {
        // Sends the opposite of the current state: when not following, isfollow is "1", a follow
        // request; when following, it is "0".
        int follow = followAuthor ? 0 : 1;
        
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage mesage) {
                if (mesage.getData() != null) {
                    changeFollow(mesage.getData());
                } else {
                    // A reply with no data is handled like a failed reply: followAuthor is
                    // flipped.
                    changedFollowState(followAuthor ? false : true, true);
                }
            }
        }
        .setUrl("/socialContactController.do?followUserByid")      
        .addParam("userId", authorId)
        .addParam("myId", AccountService.getUserId())
        .addParam("isfollow", String.valueOf(follow))
        .commit(); 
    }
    
    /**
     * Linear search of mHeadArray; returns the first liker with the same userId, or null.
     */
    private ThumbLaudUser findLaudUser(String userId) {
        ThumbLaudUser laudUserd = null;
        
        for (ThumbLaudUser user : mHeadArray) {
            if (user.userId.equals(userId)) {
                laudUserd = user;
                break;
            }
        }
        
        return laudUserd;
    }
    
    /**
     * Finds the head view for userId among userHeadLayout's children. Children that are not
     * ThumbUserHead fail the cast and are skipped. Returns null for a null userId or when no child
     * matches.
     */
    private View findHeadViewByUserId(String userId) {
        ThumbUserHead head = null;
        
        if (userId == null) {
            return head;
        }
        
        int count = thumbView.userHeadLayout.getChildCount();
        
        for (int i = 0; i < count; i++) {
            try {
                head = (ThumbUserHead)thumbView.userHeadLayout.getChildAt(i);
                if (userId.equals(head.getUserId())) {
                    break;
                } else {
                    head = null;
                }
            } catch  (Exception e) {
                
            }
        }
        
        return head;
    }
    
    /**
     * Applies a like result. lauding is set before the null check, so it changes even when
     * laudUser is null. Adding is skipped if the user is already listed, and removing is skipped
     * if not. In both of those cases laudCount stays the same and the adapter is not notified.
     */
    private void changeLaudState(ThumbLaudUser laudUser,Boolean myLaud,Boolean laud) {
        lauding = laud;
        if (laudUser == null) return;

        myLauded = myLaud;
                
        ThumbLaudUser laudUserd = findLaudUser(laudUser.userId);
        
        if (myLaud) {
            if (laudUserd != null ){
                return;
            }
            mHeadArray.add(laudUser);
            laudCount++;
        } else {
            if (laudUserd == null) {
                return;
            }
            
            mHeadArray.remove(laudUserd);
            laudCount--;
            // Keeps the counter from going negative when it was already zero.
            if (laudCount < 0) {
                laudCount = 0;
            }
        }
        
        adapter.notifyDataSetChanged();
    }
    
    private void laudThumb() {
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage mesage) {
                if (mesage.getData() != null) {
                     changeLaudThumb(mesage.getData());
                } else {
                    ThumbLaudUser laudUser = new ThumbLaudUser();
                    laudUser.userId = AccountService.getUserId();
                    laudUser.headId = AccountService.getHeaderurl();
                    // With no data, the current user's like is flipped locally and the server
                    // message is shown as a toast.
                    changeLaudState(laudUser, myLauded ? false : true, false);
                    Toast.makeText(mContext, mesage.getMsg(), 1000).show();
                }
            }
        }
        .setUrl("/socialContactController.do?laudSubject")      
        .addParam("userId", AccountService.getUserId())
        .addParam("subjectId", thumbId)
        .commit(); 
    }
    
    /**
     * Builds a liker for the current account and applies the server's answer. "siLaud" 0 means not
     * liked; any other value means liked. An empty reply, success false or a parse error flips
     * myLauded. For example, with myLauded true and an empty reply, the user is removed from
     * mHeadArray and laudCount drops by one.
     */
    private void changeLaudThumb(String json) {
        ThumbLaudUser laudUser = new ThumbLaudUser();
        laudUser.userId = AccountService.getUserId();
        laudUser.headId = AccountService.getHeaderurl();
        
        if (json == null || json.length() == 0)
        {
            changeLaudState(laudUser, myLauded ? false : true, false);
            return;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.optBoolean("success")) {
                int laud = jsonObject.optInt("siLaud");
                if (laud == 0) {
                    changeLaudState(laudUser, false, false);
                } else {
                    changeLaudState(laudUser, true, false);
                }
            } else {
                changeLaudState(laudUser, myLauded ? false : true, false);
            }
        } catch(Exception e){
            changeLaudState(laudUser, myLauded ? false : true, false);
        }
    }
    
    private void linkToCase() {
        Intent intent = null;

        // Type 1 opens ShJiaHome with "id" and "name"; type 2 opens SpDetail with "goodsId" and
        // "name". Other types, or a null linkId, leave intent null, and nothing starts.
        switch (type) {
            case 1:
            {
                if (linkId != null) {
                    intent = new Intent(mContext, ShJiaHome.class);
                    intent.putExtra("id", linkId);
                    intent.putExtra("name", linkName);
                }
            }
            break;
            case 2:{
                if (linkId != null) {
                    intent = new Intent(mContext, SpDetail.class);
                    intent.putExtra("goodsId", linkId);
                    intent.putExtra("name", linkName);
                }
            }
            break;
            default:
                break;
        }
        
        if (intent != null) {
            mContext.startActivity(intent);
        }
    }
    
    private Boolean checkLogin() {
        String state = AccountService.getState();
        // Any state other than "1", null included, opens the login screen and stops the caller's
        // action.
        if (!"1".equals(state)) {
            SystemUtil.openLogin(mContext, "0", null, null);
            return false;
        }
        return true;
    }
    
    /**
     * Turns each pair of '#' marks in commText, with the text between them, into one clickable
     * AtEditSpan. A lone '#' is left as plain text.
     */
    private void changeAtSpan(TextView textView,String commText){
        SpannableString sp = new SpannableString(commText);
        //把成对的#之间的文字设为可点击的span
        int curPos = 0;
        
        //定位第一个#的位置
        int start = commText.indexOf('#', curPos);
        // Example: for "a #b# c", start is 2 and end is 4, so the span covers indices 2 to 4 and
        // holds "b". A '#' as the last character stops the loop before it searches for a partner.
        while (start >= 0 && start + 1 < commText.length()) {
          //定位与之配对的#的位置
          int end = commText.indexOf('#', start + 1);
          // indexOf returns -1 when no closing '#' exists, which is always below start, so an
          // unmatched '#' ends the scan.
          if (end < start) {
            break;
          }
           String spContent = "";
           // Two adjacent marks, as in "##", still get a span, with empty text.
           if (start + 1 < end) {
                spContent = commText.substring(start + 1, end);
            } 
            sp.setSpan(new AtEditSpan(spContent), start, end + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          // Stops when the closing '#' is the last character; otherwise the search resumes just
          // after it.
          if (end + 1 >= commText.length())
                  break;
          else
                  curPos = end + 1;
          
          //定位下一个#的位置
          start = commText.indexOf('#', curPos);
        }
        textView.setText(sp);
        // LinkMovementMethod lets the TextView pass taps to the clickable spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    View.OnClickListener onPerson = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, LaudPerson.class);
            intent.putExtra("subjectId", thumbId);
            mContext.startActivity(intent);
        }
    };
    
    /**
     * Tapping the picture shows the tag overlay, and tapping the overlay hides it again.
     */
    View.OnClickListener onShowWater = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            thumbView.tagLayout.setVisibility(View.VISIBLE);
        }
    };
    
    View.OnClickListener onHiddenWater = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            thumbView.tagLayout.setVisibility(View.GONE);
        }
    };
    
    /**
     * Both comment entries open ThumbDetailEdit for this post; this one passes openInput true, and
     * onCommLook passes false.
     */
    View.OnClickListener onCommFillClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, ThumbDetailEdit.class);
            intent.putExtra("thumbId", thumbId);
            intent.putExtra("openInput", true);
            mContext.startActivity(intent);
        }
    };
    
    View.OnClickListener onCommLook = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, ThumbDetailEdit.class);
            intent.putExtra("thumbId", thumbId);
            intent.putExtra("openInput", false);
            mContext.startActivity(intent);
        }
    };
    
    View.OnClickListener onLikeFillClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (!checkLogin()) {
                return;
            }
            
            laudThumb();
        }
    };
    
    View.OnClickListener onShareFillClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {            
            String userId = AccountService.getUserId();
            // A null user id becomes "" so the share URLs don't contain the text "null".
            if (userId == null) {
                userId = "";
            }
            
            //配置SSO
            mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
            //关闭SIM卡检查
            mController.getConfig().enableSIMCheck(false);
            
            //设置新浪SSO handler
            SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
            // Every platform handler gets the same page URL, built from the host, thumbId and the
            // user id.
            sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId+"&userId="+userId);
            mController.getConfig().setSsoHandler(sinaSsoHandler);
            
            // 添加微信平台
            UMWXHandler wxHandler = new UMWXHandler((Activity) mContext, wxAppID);
            wxHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId+"&userId="+userId);
            mController.getConfig().setSsoHandler(wxHandler);
            
            // 添加微信朋友圈
            UMWXHandler wxCircleHandler = new UMWXHandler((Activity) mContext, wxAppID);
            //设置微信朋友圈分享内容
            wxCircleHandler.setToCircle(true);
            wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId+"&userId="+userId);
            // The Moments title and the share text are both the content, then ":", then the page
            // URL; for example, content "hi" gives "hi:" followed by the URL.
            wxCircleHandler.setTitle((content == null ? "" : content)+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId+"&userId="+userId);
            mController.getConfig().setSsoHandler(wxCircleHandler);
            
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)mContext, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId+"&userId="+userId);
            mController.getConfig().setSsoHandler(qqSsoHandler);   
            
            //隐藏平台
            mController.getConfig().removePlatform(SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT);
            
            //设置要分享的内容
            mController.setShareContent((content == null ? "" : content)+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId+"&userId="+userId);
            // The share image is always the app's launcher icon, not the post picture.
            mController.setShareMedia(new UMImage(mContext, R.drawable.ic_launcher));//设置分享图片
            mController.openShare((Activity)mContext, false);
        }
    };
    
    View.OnClickListener onAttendClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (checkLogin()) {
                attendUser();
            }
        }
    };
    
    View.OnClickListener onAuthImgClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, PersonOtherHome.class);
            intent.putExtra("userId", authorId);
            intent.putExtra("headId", authorHeadPicId);
            mContext.startActivity(intent);
        }
    };
    
    View.OnClickListener onLinkClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            linkToCase();
        }
    };
    
    /**
     * Creates the shared BitmapUtils once and returns that same instance after. length is used
     * only on the first call, so later calls with another length keep the first maximum size.
     */
    public static BitmapUtils getBitmapUtils(Context appContext,int length) {
        if(bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);

            bitmapUtils.configDefaultLoadingImage(R.drawable.trans);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.trans);
            // RGB_565 uses two bytes per pixel instead of four, halving bitmap memory at the cost
            // of alpha.
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
            
            // Images grow from zero to full size around their centre over 800 ms when they finish
            // loading.
            ScaleAnimation animation = new ScaleAnimation( 0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            
            animation.setDuration(800);
            
            bitmapUtils.configDefaultImageLoadAnimation(animation);
            
            // Limits decoded bitmaps to a length by length box; for example, the first length of
            // 720 caps every image loaded through this instance at 720 by 720.
            bitmapUtils.configDefaultBitmapMaxSize(length, length);
        }
        
        return bitmapUtils;
    }
}

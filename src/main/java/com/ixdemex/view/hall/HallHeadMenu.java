/*
 * A header item for a reside side menu that shows the account's avatar, a flag icon and a name,
 * and acts as one of the menu items. Each time it becomes visible or the menu opens with the
 * account state "1", it reads AccountService. The first such pass turns the item on and loads the
 * avatar; later passes reload the avatar only when its id changed and always refresh the name. The
 * avatar comes from the local image cache, or is downloaded there first, and headImg is then
 * passed to the side menu as its overlay image.
 */
package com.ixdemex.view.hall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.ResideMenu;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.app.AppEntry;
import com.ixdemex.view.person.PersonMeHome;

/**
 * 个人信息缩略图
 */
public class HallHeadMenu extends LinearLayout implements MenuItem{
    ImageView headImg;
    ImageView flagImg;
    TextView nameText;

    private String headId;
    private MenuListener listener = null;
    private HallFragment fragment = null;
    private Class<?> pageClass;
    private String userName;
    private boolean chEnable;
    private String key;
    private boolean hover;
    ResideMenu resideMenu;
    private boolean loadedImg = false;

    /**
     * resideMenu must be assigned before initViews, because initViews passes headImg to it. The
     * item starts off with the placeholder login text and AppEntry as its page.
     */
    public HallHeadMenu(Context context, ResideMenu resideMenu) {
        super(context);
        this.resideMenu=resideMenu;
        fragment = null;
        pageClass = AppEntry.class;
        initViews(context);
        setChEnable(false, "点击登录");
    }

    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.hall_head_menu, this);
        headImg     = (ImageView) findViewById(R.id.head);
        flagImg     = (ImageView) findViewById(R.id.flag);
        nameText    = (TextView) findViewById(R.id.userName);
        headImg.setOnClickListener(onClick);
        flagImg.setOnClickListener(onClick);
        nameText.setOnClickListener(onClick);
        resideMenu.setOverlayImg(headImg);
    }

    /**
     * One handler is shared by the avatar, the flag and the name. The key is reported only when
     * the item is enabled and a listener is set; in every other case it opens the login screen
     * instead.
     */
    OnClickListener onClick=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(chEnable&&listener!=null){
                listener.onChange(key);
            }else{
                SystemUtil.openLogin(getContext(),"0",null,null);
            }
        }
    };

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // The account state is read on every visibility change, but nothing changes unless it
            // equals "1".
            if(AccountService.getState().equals("1")) {
                //若该界面未加载过图片
                if (!loadedImg) {
                    // loadedImg is set first, so later passes take the refresh branch. headId must
                    // be assigned before setChEnable(true), because setChEnable calls loadImage,
                    // which reads headId.
                    loadedImg = true;
                    headId = AccountService.getHeaderurl();
                    setChEnable(true, AccountService.getName());
                    fragment = null;
                    pageClass = PersonMeHome.class;
                } else {
                    //检查头像是否需要更新。若需要，则更新
                    String newHeadId = AccountService.getHeaderurl();
                    // A null id from the service keeps the current avatar. Only a different
                    // non-null id triggers a reload.
                    if(newHeadId!=null&&!newHeadId.equals(headId)) {
                        headId=AccountService.getHeaderurl();
                        loadImage();
                    }
                    //若存在昵称被更新的情况，检测并更新
                    nameText.setText(AccountService.getName());
                }
            }
        }
    }

    @Override
    public MenuItem setChEnable(Boolean chEnable,String text) {
        this.chEnable = chEnable;
        this.userName=text;
        if(chEnable){
            flagImg.setVisibility(VISIBLE);
            loadImage();
        }else{
            flagImg.setVisibility(GONE);
        }
        nameText.setText(userName);
        return this;
    }

    private void loadImage() {
        //  头像有了，加载头像
        if(headId!=null&&!headId.isEmpty()) {
            // A true result means the cached file was shown, so no download is made.
            if (SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId)) {
                resideMenu.setOverlayImg(headImg);
            } else {
                float density = getResources().getDisplayMetrics().density;
                // The requested size is 60 density-independent pixels per side. For example, a
                // density of 2.0 gives 120 and the dpi parameter "120*120".
                final int height = (int) (60 * density);
                final int width = (int) (60 * density);
                String pix = String.valueOf(width) + "*" + String.valueOf(height);
                new FileHttpPackage() {
                    @Override
                    public void onProgress(FileHttpMessage msg) {
                    }

                    @Override
                    public void onResponse(FileHttpMessage msg) {
                        // The bitmap is reloaded from the cache directory only when the response
                        // code is 0. Any other code leaves the image unchanged.
                        if (msg.getCode() == 0) {
                            resideMenu.setOverlayImg(headImg);
                            SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId);
                        }
                    }
                }.setUrl("/homeController.do?getPicByIdAndDpi")
                        .addParam("picId", headId)
                        .addParam("dpi", pix)
                        .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
                        .setLocalName(headId)
                        .commit();
            }
        }
    }

    @Override
    public Boolean getChEnable() {
        return this.chEnable;
    }

    @Override
    public MenuItem setHover(Boolean hover) {
        // The hover flag is only stored here and does not change how the item looks.
        this.hover=hover;
        return this;
    }

    @Override
    public Boolean getHover() {
        return hover;
    }

    @Override
    public MenuItem setKey(String key) {
        this.key=key;
        return this;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public MenuItem setFragment(HallFragment fragment) {
        this.fragment=fragment;
        return this;
    }

    @Override
    public HallFragment getFragment() {
        return fragment;
    }

    @Override
    public MenuItem setPageClass(Class<?> pageClass) {
        this.pageClass=pageClass;
        return this;
    }

    @Override
    public Class<?> getPageClass() {
        return pageClass;
    }

    @Override
    public MenuItem setListener(MenuListener listener) {
        this.listener=listener;
        return this;
    }

    /**
     * Messages do nothing for this item.
     */
    @Override
    public void notifyMsg() {
    }

    @Override
    public void notifyUpdate() {
        // The call is forwarded only when a fragment is set. Turning the item on clears the
        // fragment, so nothing is forwarded until setFragment is called again.
        if(fragment != null) {
            fragment.notifyUpdate();
        }
    }

    @Override
    public void onWindowFocusChanged() {
        if(fragment != null) {
            fragment.onWindowFocusChanged();
        }
    }

    @Override
    public void onOpenChange(Boolean show) {
        // This repeats the visibility logic when the side menu opens and shares the same loadedImg
        // and headId state. A closing menu (false) changes nothing.
        if(show) {
            if (AccountService.getState().equals("1")) {
                if (!loadedImg) {
                    loadedImg = true;
                    headId = AccountService.getHeaderurl();
                    setChEnable(true, AccountService.getName());
                    fragment = null;
                    pageClass = PersonMeHome.class;
                } else {
                    //检查头像是否需要更新。若需要，则更新
                    String newHeadId = AccountService.getHeaderurl();
                    if (newHeadId != null && !newHeadId.equals(headId)) {
                        headId = AccountService.getHeaderurl();
                        loadImage();
                    }
                    //若存在昵称被更新的情况，检测并更新
                    nameText.setText(AccountService.getName());
                }
            }
        }
    }
}

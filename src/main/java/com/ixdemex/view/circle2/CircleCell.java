/*
 * Shows the user's head image and an unread-push badge, and opens CircleHome when tapped. The
 * badge count comes from XetApplication. A broadcast receiver created in init is registered while
 * the view is attached to a window and unregistered when it is detached, and each broadcast
 * re-reads the count. The head image is drawn from the local image cache; if it is not there, it
 * is downloaded into that cache and then drawn.
 */
package com.ixdemex.view.circle2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.circle.CircleHome;

public class CircleCell extends RelativeLayout{

    RoundImageView userHead;
    TextView badge;
    BroadcastReceiver messageReceiver;

    public CircleCell(Context context){
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_circle, this);

        init();
    }

    private void init(){
        userHead = (RoundImageView)findViewById(R.id.user_head);
        badge = (TextView)findViewById(R.id.number);

        // Each broadcast delivered to this receiver re-reads the count, so the badge follows new
        // messages while the cell is on screen.
        messageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBadge();
            }
        };
        updateBadge();
        loadImage();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), CircleHome.class);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reading the count on attach picks up messages that arrived while the view was
        // detached and the receiver was not registered.
        XetApplication.getInstance().registerReceiverMessage(messageReceiver);
        updateBadge();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Every detach unregisters what the matching attach registered, and a later attach
        // registers the same receiver again.
        XetApplication.getInstance().unregisterReceiver(messageReceiver);
        super.onDetachedFromWindow();
    }

    private void updateBadge(){
        int messageCount = XetApplication.getInstance().getPushMessageCount();
        if (messageCount>0){
            badge.setText(String.valueOf(messageCount));
            badge.setVisibility(VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // when the count drops to zero.
            badge.setVisibility(INVISIBLE);
        }
    }

    private void loadImage(){
        final String headId = AccountService.getHeaderurl();
        // With no head id there is nothing to load, so the image view keeps whatever the layout
        // gives it.
        if (headId==null || headId.length()==0){
            return;
        }
        // Download the head image only when it is not cached locally yet
        if (!SystemUtil.loadBitmap(userHead, LocalPath.getLocalDir("/imgCache"), headId)){

            // The requested size is 60 units scaled by display density. At density 2.0 both sides
            // are 120 and pix is "120*120".
            float scale = getResources().getDisplayMetrics().density;
            int height = (int)(60 * scale);
            int width = (int)(60 * scale);
            String pix = String.valueOf(width) + "*" + String.valueOf(height);

            new FileHttpPackage(){
                @Override
                public void onProgress(FileHttpMessage message) { }

                @Override
                public void onResponse(FileHttpMessage message) {
                    // On code 0 the bitmap is loaded again from the cache directory, where the
                    // request stores the file under headId. Other codes leave the image unchanged.
                    if (message.getCode() == 0){
                        SystemUtil.loadBitmap(userHead, LocalPath.getLocalDir("/imgCache"), headId);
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

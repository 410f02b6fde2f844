/*
 * Shows one subject as a rounded thumbnail that opens its detail screen when tapped. updateData
 * loads the image and stores the subject JSON as the view's tag, and the click listener reads that
 * tag back, so a tap before updateData does nothing. ActivityItem and LocalSubjectCell place these
 * views inside their containers.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import org.json.JSONObject;

public class ActivityInfo extends LinearLayout {

    RoundedImageView imgSubject;

    public ActivityInfo(Context context){
        super(context);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_activity_info, this);
        imgSubject = (RoundedImageView)findViewById(R.id.img_subject);

        setOnClickListener(onViewClick);
    }

    /**
     * This field initializer runs before the constructor body, so init already sees a non-null
     * listener.
     */
    OnClickListener onViewClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            JSONObject sub = (JSONObject)view.getTag();
            if (sub!=null){
                Intent intent = new Intent(view.getContext(), ThumbDetailEdit.class);
                // The detail screen gets the subject's id and is told not to open its input.
                intent.putExtra("thumbId", sub.optString("id"));
                intent.putExtra("openInput", false);
                view.getContext().startActivity(intent);
            }
        }
    };

    public void updateData(JSONObject subject){
        XetApplication.getInstance().loadImageDP(imgSubject, subject.optString("picId"), 100, 100);
        setTag(subject);
    }
}

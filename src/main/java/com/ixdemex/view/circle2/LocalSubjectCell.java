/*
 * Shows nearby subjects as a row of thumbnails and opens NearThumb when the cell is tapped.
 * updateData appends one ActivityInfo per array element to the image container. Each thumbnail
 * keeps its own listener, so tapping one opens that subject instead of NearThumb.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.view.found.NearThumb;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalSubjectCell extends RelativeLayout {

    LinearLayout container;

    public LocalSubjectCell(Context context){
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_local_subject, this);

        init();
    }

    private void init(){
        container = (LinearLayout)findViewById(R.id.container_image);
        setOnClickListener(openNear);
    }

    OnClickListener openNear = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), NearThumb.class);
            getContext().startActivity(intent);
        }
    };

    public void updateData(JSONArray data){

        // Children already in the container are kept, so calling this again adds to them.
        for (int i=0;i<data.length();i++){
            JSONObject jsub = data.optJSONObject(i);

            ActivityInfo info = new ActivityInfo(getContext());
            info.updateData(jsub);
            container.addView(info);
        }
    }
}

/*
 * Lists the newest subjects two per row using SubjectItem. Only the header and the more control
 * open LastThumb; the cell body has no listener of its own. updateData appends rows to the
 * container and never removes existing ones.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.view.found.LastThumb;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectCell extends RelativeLayout {

    LinearLayout container;

    public SubjectCell(Context context){
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_subject, this);

        init();
    }

    private void init(){
        container = (LinearLayout)findViewById(R.id.container);
        findViewById(R.id.circle2_subject_head).setOnClickListener(openNew);
        findViewById(R.id.circle2_subject_more).setOnClickListener(openNew);
    }

    OnClickListener openNew = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), LastThumb.class);
            getContext().startActivity(intent);
        }
    };

    public void updateData(JSONArray data){
        // Two subjects per row
        for (int i=0;i<data.length();i+=2){
            // For an odd count the last row gets null as its second entry, because optJSONObject
            // returns null past the end. Five entries give the rows (0,1), (2,3) and (4,null).
            JSONObject ji1 = data.optJSONObject(i);
            JSONObject ji2 = data.optJSONObject(i+1);
            SubjectItem item = new SubjectItem(getContext());
            item.updateData(ji1, ji2);
            container.addView(item);
        }
    }
}

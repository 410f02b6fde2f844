/*
 * Lists activities as a vertical stack inside one section cell. The layout is inflated into the
 * cell before init looks up the container, so init must run after inflation. Each array element
 * becomes an ActivityItem that shows the activity and its subject thumbnails. Tapping the cell
 * outside those items opens FoundAction.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.view.found.FoundAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityCell extends RelativeLayout {

    LinearLayout container;

    public ActivityCell(Context context){
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_activity, this);

        init();
    }

    private void init(){
        container = (LinearLayout)findViewById(R.id.container);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FoundAction.class);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Appends one ActivityItem per element, in array order. Rows already in the container are
     * kept, so a second call adds to them.
     */
    public void updateData(JSONArray data){
        for (int i=0;i<data.length();i++){
            JSONObject ji = data.optJSONObject(i);
            ActivityItem item = new ActivityItem(getContext());
            item.updateData(ji);
            container.addView(item);
        }
    }
}

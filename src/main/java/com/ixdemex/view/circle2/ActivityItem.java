/*
 * Renders one activity: its tag name, participant count, remaining time and a row of subject
 * thumbnails. updateData fills the views and stores the source JSON as the tag. The click listener
 * copies fields from that tag into a TagIntroduction and opens ActionDetail with it. Thumbnails
 * are ActivityInfo views with their own listeners, so tapping one opens the subject rather than
 * the activity.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.view.found.action.ActionDetail;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityItem extends LinearLayout {

    TextView tagName, tagCount, endTime;
    LinearLayout container;

    public ActivityItem(Context context){
        super(context);

        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_activity_item, this);

        container = (LinearLayout)findViewById(R.id.container_image);
        tagName = (TextView)findViewById(R.id.tag_name);
        tagCount = (TextView)findViewById(R.id.tag_count);
        endTime = (TextView)findViewById(R.id.end_time);

        setOnClickListener(onViewClick);
    }

    OnClickListener onViewClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            JSONObject activity = (JSONObject) view.getTag();
            if (activity!=null){
                // Copies the keys that updateData reads, plus description, canJoin and id, which
                // this view does not display.
                TagIntroduction action = new TagIntroduction();
                action.picId = activity.optString("picId");
                action.tagName = activity.optString("tagName");
                action.description = activity.optString("description");
                action.tagCount = activity.optString("tagCount");
                action.endTimeStr = activity.optString("endTimeStr");
                action.canJoin = activity.optBoolean("canJoin");
                action.id = activity.optString("id");

                Intent intent = new Intent(getContext(), ActionDetail.class);
                // The putExtra overload used here requires TagIntroduction to be Serializable or
                // Parcelable.
                intent.putExtra("action", action);
                getContext().startActivity(intent);
            }
        }
    };

    public void updateData(JSONObject data){

        tagName.setText(data.optString("tagName"));
        tagCount.setText(data.optString("tagCount") + "人参加");

        String end = data.optString("endTimeStr");
        // A case-insensitive match against the fixed literal shows the text unchanged in opaque
        // red. Any other value is wrapped in the format template and drawn in grey.
        if (!end.equalsIgnoreCase("已结束")){
            end = String.format("还有%s结束", end);
            endTime.setTextColor(0xffc7c7cc);
        }else{
            endTime.setTextColor(0xffff0000);
        }
        endTime.setText(end);

        JSONArray ss = data.optJSONArray("cirSubjectsList");
        // A missing or non-array cirSubjectsList yields null, which the loop condition stops on,
        // so no thumbnails are added.
        for (int i=0;ss!=null && i<ss.length();i++){
            JSONObject s = ss.optJSONObject(i);

            ActivityInfo info = new ActivityInfo(getContext());
            info.updateData(s);
            container.addView(info);
        }

        setTag(data);
    }
}

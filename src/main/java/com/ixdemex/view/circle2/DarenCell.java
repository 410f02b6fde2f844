/*
 * Shows up to four round avatars from an array of people and opens FoundMaster when the cell
 * itself is tapped. updateData fills the layout's four image slots and stores each person's JSON
 * as that slot's tag. Each slot's own listener reads the tag and opens PersonOtherHome for that
 * person. The JSON keys for the image id and the user id are held in the public fields picId and
 * Id, so callers can point the cell at other keys before calling updateData.
 */
package com.ixdemex.view.circle2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.view.found.FoundMaster;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DarenCell extends RelativeLayout {

    /**
     * Slot order follows the layout ids daren1 to daren4, and updateData depends on both this
     * order and this size.
     */
    ArrayList<RoundImageView> darens = new ArrayList<RoundImageView>();
    public String picId = "HEADER_ID";
    public String Id = "ID";


    public DarenCell(Context context){
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_circle2_daren, this);

        init();
    }

    private void init(){
        darens.add((RoundImageView)findViewById(R.id.daren1));
        darens.add((RoundImageView)findViewById(R.id.daren2));
        darens.add((RoundImageView)findViewById(R.id.daren3));
        darens.add((RoundImageView)findViewById(R.id.daren4));

        // A tap on an avatar goes to that avatar's own listener; taps elsewhere in the cell reach
        // this one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FoundMaster.class);
                getContext().startActivity(intent);
            }
        });
    }

    public void setTitle(String title){
        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(title);
    }

    /**
     * Replaces the FoundMaster listener set in init.
     */
    public void setClick(OnClickListener listener){
        setOnClickListener(listener);
    }

    /**
     * E.g. with 2 entries firstFilled is 2, so slots 0 and 1 are hidden and slots 2 and 3 show
     * entries 0 and 1. With more than four entries firstFilled is negative, and only the last four
     * are shown.
     */
    public void updateData(JSONArray data){

        // Entries fill the last slots; leading slots stay hidden
        int firstFilled = darens.size() - data.length();

        for (int i=0; i<darens.size(); i++){
            RoundImageView img = darens.get(i);
            // The listener is set on every slot, including hidden ones. A hidden slot's tag is
            // null, so the listener ignores any click it receives.
            img.setOnClickListener(openDaren);

            if (i>=firstFilled){
                JSONObject dr = data.optJSONObject(i - firstFilled);
                XetApplication.getInstance().loadImageDP(img, dr.optString(picId), 30, 30);
                img.setTag(dr);
                img.setVisibility(VISIBLE);
            }else{
                img.setTag(null);
                img.setVisibility(INVISIBLE);
            }
        }
    }

    View.OnClickListener openDaren = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JSONObject dr = (JSONObject)view.getTag();
            if (dr!=null){
                Intent intent = new Intent(getContext(), PersonOtherHome.class);
                // Both extras are read with the keys held in Id and picId, so changing those
                // fields changes what is passed.
                intent.putExtra("userId", dr.optString(Id));
                intent.putExtra("headId", dr.optString(picId));
                getContext().startActivity(intent);
            }
        }
    };
}

/*
 * Activity for one tag, titled with the tagName intent extra, with a toggle between a thumbnail
 * fragment and a list fragment. init wires the back button and both toggle areas, then opens
 * thumbnail mode. Each fragment is created lazily once and then reused. A switch replaces the
 * container's fragment and flips which indicator image is selected. currentFragment stops a
 * repeated tap from replacing a fragment with itself.
 */
package com.ixdemex.view.found.tag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;

public class TagHome extends XetBaseActivity {
    ThumbnailFragment thumbnailFragment = null;
    ListFragment listFragment = null;
    
    TagFragment currentFragment = null;
    ImageView gridImg;
    ImageView listImg;
    
    String tagName;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_home_layout);
        tagName = getIntent().getStringExtra("tagName");
        init();
    }
    
    private void init() {
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(onBack);
        LinearLayout thumbnailLayout = (LinearLayout) findViewById(R.id.thumbnail_layout);
        thumbnailLayout.setOnClickListener(onThumbnail);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.list_layout);
        listLayout.setOnClickListener(onList);
        gridImg = (ImageView) findViewById(R.id.thumbnail_flag);
        listImg = (ImageView) findViewById(R.id.list_flag);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(tagName);
        // currentFragment is still null here, so this first call always selects thumbnail mode and
        // commits it.
        changeToThumbnail();
    }
    
    View.OnClickListener onThumbnail = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            changeToThumbnail();
        }
    };
    
    View.OnClickListener onList = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            changeToList();
        }
    };
    
    View.OnClickListener onBack = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    private void changeToThumbnail() {
        // The null check matters on the first call: thumbnailFragment is then also null, so the
        // inequality alone would be false and nothing would be shown.
        if (currentFragment == null || currentFragment != thumbnailFragment) {
            gridImg.setSelected(true);
            listImg.setSelected(false);
            if (thumbnailFragment == null) {
                thumbnailFragment = new ThumbnailFragment();
            }
            changeFragment(thumbnailFragment);
            currentFragment = thumbnailFragment;
        }
    }
    
    private void changeToList() {
        if (currentFragment == null || currentFragment != listFragment) {
            gridImg.setSelected(false);
            listImg.setSelected(true);
            if (listFragment == null) {
                listFragment = new ListFragment();
            }
            changeFragment(listFragment);
            currentFragment = listFragment;
        }
    }
    
    private void changeFragment(Fragment target) {
        // No transaction is committed while the activity is finishing. The fixed tag lets the
        // shown fragment be found under one name in either mode.
        if (!this.isFinishing()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.tag_fragment, target, "fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .commit();
        }
    }
}

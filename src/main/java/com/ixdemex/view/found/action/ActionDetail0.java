/*
 * A second tag detail screen on layout action_detail_layout0 with back and share icons. It reads
 * the same "action" extra and swaps list or grid fragments into R.id.action_fragment, opening on
 * the grid, with fragments created lazily and reused.
 */
package com.ixdemex.view.found.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;

public class ActionDetail0 extends FragmentActivity{
	TagIntroduction introduction;
	
	private ActionGridFragment gridFragment;
	private ActionListFragment listFragment;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_detail_layout0);
        
        // The same "action" extra contract as ActionDetail; the fragments receive this object when
        // they are first built.
        introduction = (TagIntroduction) getIntent().getSerializableExtra("action");
        
        init();
	}
    private void init(){
    	ImageView back = (ImageView) findViewById(R.id.back);
    	back.setOnClickListener(onBack);
    	ImageView share = (ImageView) findViewById(R.id.share);
    	share.setOnClickListener(onShare);
    	
    	// Starts on the grid fragment, the opposite of ActionDetail, which opens on the list.
    	changeGridFragment();
    }

	public void changeListFragment(){
		if (listFragment == null){
			listFragment = new ActionListFragment(introduction);
		}
		changeFragment(listFragment);
	}
	
	/**
	 * Created only on first use; later calls reuse the instance.
	 */
	public void changeGridFragment(){
		if (gridFragment == null){
			gridFragment = new ActionGridFragment(introduction);
		}
		changeFragment(gridFragment);
	}
	
	/**
	 * Skipped while finishing, so no transaction is committed on a closing activity.
	 */
	private void changeFragment(Fragment target) {  
        if (!this.isFinishing()) {  
            android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();  
            trans.replace(R.id.action_fragment, target, "fragment");  
            trans.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE);  
            trans.commit();  
        }  
    }  
	
    View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActionDetail0.this.finish();
		}
	};
	
	
	View.OnClickListener onShare = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
}

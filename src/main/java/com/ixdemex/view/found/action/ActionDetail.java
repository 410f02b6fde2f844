/*
 * Shows one tag's detail screen: the TagIntroduction passed under the "action" extra supplies the
 * title and decides whether a join button appears, and the area R.id.action_fragment hosts a list
 * or a grid fragment. The join button opens PicPopup, and either picture source starts ThumbCreate
 * for a result. ThumbCreate gets a PicAdapter mode and the tag name, and a matching result shows a
 * toast. Both fragments are created on first use and kept in fields, so later switches reuse the
 * same instances.
 */
package com.ixdemex.view.found.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicPopup;

public class ActionDetail extends FragmentActivity{
	TagIntroduction introduction;
	
	private ActionGridFragment gridFragment;
	private ActionListFragment listFragment;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_detail_layout);
        
        // The caller must put a TagIntroduction under "action"; init reads its tagName and canJoin
        // straight away.
        introduction = (TagIntroduction) getIntent().getSerializableExtra("action");
        
        init();
	}
    private void init(){
    	((TextView) findViewById(R.id.title)).setText(introduction.tagName);
        
        findViewById(R.id.back).setOnClickListener(onBack);
    	
    	View join = findViewById(R.id.action_join);
    	// The join button is shown and wired only when the tag allows joining; otherwise it is
    	// GONE and takes no space.
    	if (introduction.canJoin){
    		join.setVisibility(View.VISIBLE);
    		join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openNewZhuTi();
				}
			});
    	}else{
    		join.setVisibility(View.GONE);
    	}
    	
    	// The list fragment is the first content, so the grid is only built if changeGridFragment
    	// is called later.
    	changeListFragment();
    }

	/**
	 * Created once and reused, so switching back and forth keeps the fragment instance and its
	 * arguments.
	 */
	public void changeListFragment(){
		if (listFragment == null){
			listFragment = new ActionListFragment(introduction);
		}
		changeFragment(listFragment);
	}
	
	public void changeGridFragment(){
		if (gridFragment == null){
			gridFragment = new ActionGridFragment(introduction);
		}
		changeFragment(gridFragment);
	}
	
	/**
	 * Replaces whatever sits in the container under the tag "fragment"; nothing is committed once
	 * the activity is finishing.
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
			ActionDetail.this.finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5 is the request code both picture paths pass to startActivityForResult, and only result
		// code 19 from that request produces the toast.
		if (requestCode == 5){
			if (resultCode == 19){
				Toast.makeText(this, "发布成功！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Cancelling the popup does nothing, so the screen stays as it was.
	 */
	private void openNewZhuTi(){
		PicPopup.builder(this)
		.setOnResultListener(new PicPopup.OnResult() {
			@Override
			public void onPhotograph() {
				camera();
			}
			@Override
			public void onLocal() {
				localCamera();
			}
			@Override
			public void onCancel() {
			}
		})
		.show();
	}
	

	/**
	 * Differs from localCamera only in the PicAdapter mode ("0" here, "1" there); both send the
	 * tag name as "selectTagName" and use request code 5.
	 */
	private void camera(){
		Intent intent = new Intent(this, ThumbCreate.class);
		PicAdapter picAdapter = new PicAdapter();
		picAdapter.setMode("0");
		intent.putExtra("pic", picAdapter);
		intent.putExtra("selectTagName", introduction.tagName);
		startActivityForResult(intent, 5);
	}
	
	private void localCamera(){
		Intent intent = new Intent(this, ThumbCreate.class);
		PicAdapter picAdapter = new PicAdapter();
		picAdapter.setMode("1");
		intent.putExtra("pic", picAdapter);
		intent.putExtra("selectTagName", introduction.tagName);
		startActivityForResult(intent, 5);
	}
	
	View.OnClickListener onShare = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
}

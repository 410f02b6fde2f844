/*
 * Shows one liker's round avatar and opens PersonOtherHome for that user on tap. The constructor
 * inflates the layout and then loads the image. It first tries the local imgCache folder by the
 * laud's id, and only on a miss downloads a 32dp-square version into that folder and loads it from
 * there.
 */
package com.ixdemex.view.mall.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.domain.LaudInfo;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

public class LaudHead extends LinearLayout {

	RoundImageView headImg;
	public LaudInfo laud;
	public LaudHead(Context context,LaudInfo laud) {
		super(context);
		this.laud = laud;
		init();
		loadImage();
	}
	
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.laud_head_layout, this);
		headImg = (RoundImageView) this.findViewById(R.id.head);
		this.setOnClickListener(onClick);
	}
	
	private void loadImage(){
		// Without an id there is no image to look up, so the avatar stays as inflated.
		if(this.laud==null||this.laud.getId()==null||this.laud.getId().length()==0){
			return;
		}
		// A cache hit ends here without a network request.
		if(SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), this.laud.getId())){
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();    
        ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);    
        float density  = getResources().getDisplayMetrics().density; 
		// The requested size is 32dp converted to pixels and sent as width*height: at a density of
		// 2.0 this gives "64*64".
		int height = (int) (32*density);
		int width = (int) (32*density);
		String pix = String.valueOf(width)+"*"+String.valueOf(height);
		new FileHttpPackage(){
			@Override
			public void onResponse(FileHttpMessage msg) {
				// On code 0 the image is read back from the same cache folder and name the
				// download targeted.
				if(msg.getCode()==0){
					SystemUtil.loadBitmap(headImg,LocalPath.getLocalDir("/imgCache"),laud.getId());
				}
			}
			
			@Override
			public void onProgress(FileHttpMessage msg) {
			}
		}.setUrl("/homeController.do?getPicByIdAndDpi")
		.addParam("picId", this.laud.getId())
		.addParam("dpi", pix)
		.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
		.setLocalName(this.laud.getId())
		.commit();
	}
	
	View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LaudHead.this.getContext(),PersonOtherHome.class);
			intent.putExtra("userId", LaudHead.this.laud.getUserId());
			intent.putExtra("headId", laud.getId());
			LaudHead.this.getContext().startActivity(intent);
		}
	};
}

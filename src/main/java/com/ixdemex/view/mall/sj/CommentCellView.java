/*
 * Builds one comment row from a Comment. The row layout is inflated, and the name and time come
 * from either the editor fields or the commenter fields, chosen by the editor flag. The address
 * line is hidden when the address is empty, one CommPic is added per picture id, and a divider
 * shows when split is set. The avatar is drawn from a local cache folder; on a cache miss it is
 * downloaded at a 28dp square size into that folder and drawn again once the download reports code
 * 0. All work happens during construction, so the row shows the Comment as it was when built.
 */
package com.ixdemex.view.mall.sj;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.Comment;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

import java.util.ArrayList;

/**
 * 评论单元格
 */
public class CommentCellView extends LinearLayout {
	/**
	 * The same flag also picks the update time over the comment time in init.
	 */
	Boolean editor=false;//小编评论的类型，类型为true，则显示评论小编用户名，类型为false，则显示评论评论用户名
	Comment comment;
	ImageView headImg;
	Button soundButton;
	/**
	 * When true, init shows the split image under the row; IntroEditorCell passes false only for
	 * the last row of its list.
	 */
	Boolean split=false;
	/**
	 * Uses the commenter's name and comment time, since editor is forced to false.
	 */
	public  CommentCellView(Context context,Comment comment,Boolean split){
		super(context);
		this.comment=comment;
		this.editor=false;
		this.split=split;
		init();
	}
	public  CommentCellView(Context context,Comment comment,Boolean edit,Boolean split){
		super(context);
		this.comment=comment;
		this.editor=edit;
		this.split=split;
		init();
	}
	/**
	 * init reads comment, editor and split, so both constructors assign all three before calling
	 * it.
	 */
	private void init(){
		 LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   inflater.inflate(R.layout.sj_comm_intr_layout, this);
		   headImg = (ImageView)findViewById(R.id.user_head);//用户头像
		   TextView name=(TextView)findViewById(R.id.user_name);//用户名
		   if(editor){
			   name.setText(comment.getEditor());
		   }else{
			   name.setText(comment.getNickName());
		   }
		   TextView time=(TextView)findViewById(R.id.time);//评论时间
		   if(editor){
			   time.setText(comment.getUpdateTime());
		   }else{
			   time.setText(comment.getCommentTime());
		   }
		   TextView content=(TextView)findViewById(R.id.content);//评论内容
		   content.setText(comment.getContent());
		   //地址
		   if(comment.getAddress()==null || comment.getAddress().length()==0){
			   findViewById(R.id.address_icon).setVisibility(View.GONE);
			   findViewById(R.id.address_name).setVisibility(View.GONE);
		   }else{
			   findViewById(R.id.address_icon).setVisibility(View.VISIBLE);
			   findViewById(R.id.address_name).setVisibility(View.VISIBLE);
			   TextView address=(TextView)findViewById(R.id.address_name);
			   address.setText(comment.getAddress());
		   }
		   //评论图
		   LinearLayout picLayout=(LinearLayout)findViewById(R.id.pic_layout);
		   // The Comment must supply a non-null list here; an empty list hides the picture area.
		   ArrayList<String> pics=comment.getPicIds();
		   if(pics.size()==0){
			   picLayout.setVisibility(View.GONE);
		   }else{
			   picLayout.setVisibility(View.VISIBLE);
			   for(String picName:pics){
				   CommPic pic=new CommPic(getContext(),picName);
				   picLayout.addView(pic);
			   }
		   }
		   soundButton=(Button)findViewById(R.id.sound);
		   soundButton.setVisibility(View.GONE);
		   ImageView img=(ImageView)findViewById(R.id.split);
		   if(split){
			   img.setVisibility(View.VISIBLE);
		   }else{
			   img.setVisibility(View.GONE);
		   }
		   // Runs last because it draws into headImg, which is looked up above.
		   loadImage();
	}
	/*
	 * 加载图片
	 */
	private void loadImage(){
		// With a null or empty head id the avatar keeps whatever the layout shows and nothing is
		// downloaded.
		if(comment.getUserHeadId()==null || comment.getUserHeadId().length()==0){
			return;
		}
		// A false result from loadBitmap starts the download below.
		Boolean has=SystemUtil.loadBitmap(headImg,LocalPath.getLocalDir("/CommentimgCache"), comment.getUserHeadId());
		if(!has){
			DisplayMetrics dm = new DisplayMetrics();
	        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	      	float scale = this.getResources().getDisplayMetrics().density;  
	           int height=(int) (28*scale);
	           int width=(int) (28*scale);
	           // Example: at density 2.0 both sides are 56 pixels and the dpi parameter becomes
	           // "56*56".
	           String pix=String.valueOf(width)+"*"+String.valueOf(height);
	           new FileHttpPackage() {
					
					@Override
					public void onProgress(FileHttpMessage msg) {
						
					}
					
					@Override
					public void onResponse(FileHttpMessage msg) {
						// Code 0 is taken as success; the bitmap is then read back from the same
						// folder and name the request saved it under.
						if(msg.getCode()==0){
							SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/CommentimgCache"), comment.getUserHeadId());
						}
						
					}
				}
					.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", comment.getUserHeadId())
					.addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/CommentimgCache/"))
					.setLocalName(comment.getUserHeadId())
					.commit();
		}
	}
}

/*
 * Lets a user write a comment on the goods item named by the "spId" bundle extra, attach photos
 * from the camera or a gallery picker, insert "#tag#" text through a TagSearch overlay, and post
 * the comment. Attached photo paths live in mCameraPath, while mTempPath holds the camera's output
 * path between openCamera and the 5001 result; both lists are kept across recreation by
 * onSaveInstanceState. On OK, publishDiscuss checks the input and builds a multipart request,
 * which send posts to the comment endpoint. If the share-to-self toggle is selected, a successful
 * post goes on to publishToThumb and createThumb, which post the first photo with a JSON
 * description to a second endpoint before the activity closes.
 */
package com.ixdemex.view.mall.comment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.Bimp;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.pic.ImageGridActivity;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpCommentEditHome extends XetBaseActivity {
	private RelativeLayout loadLayout;
	Button shareButton;
	ImageView shareSelfImg;
	ImageView shareTenXImg;
	ImageView shareWxImg;
	ImageView shareWeiBoImg;
	EditText commEdit;
	String mSpId;
	String inputType;
	HttpUtils mHttp;
	Loading loading=null;
	
	/**
	 * Holds the output path of the photo being taken; openCamera resets it to one entry, and a
	 * 5001 result moves that entry into mCameraPath.
	 */
	ArrayList<String> mTempPath;
	/**
	 * Paths of the attached photos, in order; index i is uploaded as "file(i+1)", and index 0 is
	 * the only one createThumb uses.
	 */
	ArrayList<String> mCameraPath;
	TextView cameraCountText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the "bundle" extra there is no goods id to comment on, so the activity closes
		// before inflating the layout.
		Bundle bundle=getIntent().getBundleExtra("bundle");
		if(bundle==null){finish();return;}
		mSpId=bundle.getString("spId");
		inputType=bundle.getString("inputType");
		setContentView(R.layout.sj_comment_home_layout);
		mCameraPath=new ArrayList<String>();
		mTempPath=new ArrayList<String>();
		// Restoring after the lists are created brings back photos already attached and the
		// pending camera path, because the activity can be recreated while the camera app is in
		// front.
		if(savedInstanceState!=null){
			mCameraPath=savedInstanceState.getStringArrayList("camera_path");
			mTempPath=savedInstanceState.getStringArrayList("temp_path");
		}
		init();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("camera_path",mCameraPath);
		outState.putStringArrayList("temp_path",mTempPath);
	}
	
	private void init(){
		Button b=(Button)findViewById(R.id.back);
		b.setOnClickListener(onBack);
		b=(Button)findViewById(R.id.ok);
		b.setOnClickListener(onOk);
		b=(Button)findViewById(R.id.comm_add_tag);
		b.setOnClickListener(onAddTag);
		b=(Button)findViewById(R.id.comm_add_camera);
		b.setOnClickListener(onAddCamera);
		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		shareButton = (Button) findViewById(R.id.comm_share_location);
		shareButton.setOnClickListener(onShareLocation);
		shareSelfImg=(ImageView)findViewById(R.id.share_to_self);
		shareSelfImg.setOnClickListener(onShareSelf);
		shareTenXImg=(ImageView)findViewById(R.id.share_to_tenx);
		shareTenXImg.setOnClickListener(onShareTenX);
		shareWxImg=(ImageView)findViewById(R.id.share_to_wx);
		shareWxImg.setOnClickListener(onShareWx);
		shareWeiBoImg=(ImageView)findViewById(R.id.share_to_weibo);
		shareWeiBoImg.setOnClickListener(onShareWeiBo);
		commEdit=(EditText)findViewById(R.id.comm_edit);
		cameraCountText= (TextView) findViewById(R.id.count);
		cameraCountText.setVisibility(View.GONE);
	}


	OnClickListener onBack=new OnClickListener(){
		@Override
		public void onClick(View v) {
			finish();
		}};
	OnClickListener onOk=new OnClickListener(){
		@Override
		public void onClick(View v) {
			publishDiscuss();
		}};
		
	OnClickListener onAddTag=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SystemUtil.hiddenSoftInput(SpCommentEditHome.this, commEdit);
			// TagSearch is abstract, so this anonymous subclass appends the chosen tag wrapped in
			// "#" and moves the cursor to the end; for example, "nice" plus the tag "tea" gives
			// "nice#tea#". Both callbacks empty and hide loadLayout, which also hosts the loading
			// view.
			TagSearch tag=new TagSearch(SpCommentEditHome.this){
				@Override
				public void onSearchSuccess(String value){
					String text=commEdit.getText().toString();
					if(value!=null&&value.length()>0){
						text+="#"+value+"#";
						commEdit.setText(text);
						commEdit.setSelection(text.length());						
					}
					loadLayout.removeAllViews();
					loadLayout.setVisibility(View.GONE);
				}
				@Override
				public void onSearchCancel() {
					loadLayout.removeAllViews();
					loadLayout.setVisibility(View.GONE);
					
				}};
			tag.show(loadLayout);
		}};
		
	OnClickListener onAddCamera=new OnClickListener(){
		@Override
		public void onClick(View v) {
			SystemUtil.hiddenSoftInput(SpCommentEditHome.this, commEdit);
			appendCamera();
		}};	
		
	OnClickListener onShareLocation=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The selected state of shareButton is the only record of the location choice;
			// publishDiscuss reads it to decide whether to send an address.
			v.setSelected(!v.isSelected());
		}};
		
	OnClickListener onShareSelf=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// shareSelfImg's selected state is read by publishDiscuss, which then requires a
			// photo, and by send, which decides whether to publish a subject.
			v.setSelected(!v.isSelected());
		}};	
	OnClickListener onShareTenX=new OnClickListener(){
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
		}};	
	OnClickListener onShareWx=new OnClickListener(){
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
		}};
		
	OnClickListener onShareWeiBo=new OnClickListener(){
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
		}};	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or picker changes neither list, and the next openCamera call clears
		// the pending path.
		if (resultCode == RESULT_CANCELED) {return;}
		// For 5001 the camera wrote to the path in mTempPath, so that path is appended. For 5002
		// the picker's selection in the static Bimp.selectBitmap replaces the attachments, and the
		// shared list is cleared so the next pick starts empty.
		switch (requestCode) {
			case 5001:
				mCameraPath.addAll(mTempPath);
				mTempPath.clear();
				changeCameraCount();
				break;
		
			case 5002:
				mCameraPath.clear();
				if (Bimp.selectBitmap.size() > 0) {
					mCameraPath.clear();
					for (int i = 0; i < Bimp.selectBitmap.size(); i++) {
						mCameraPath.add(Bimp.selectBitmap.get(i).getImagePath());
					}
					Bimp.selectBitmap.clear();
				}
				changeCameraCount();
				break;
		}
	}
	
	/**
	 * Requires non-empty text, and at least one photo when share-to-self is selected, because
	 * createThumb reads mCameraPath.get(0). Missing or empty files are skipped but keep their
	 * numbering: with paths a, b (missing) and c, the parts are file1 and file3, while picNum
	 * still reports 3.
	 */
	public void publishDiscuss(){
		String pubContent=commEdit.getText().toString();
		if(pubContent==null||pubContent.length()==0){
			Toast.makeText(this, "请填写评论内容", 1000).show();
			return;
		}
		if(shareSelfImg.isSelected()&&mCameraPath.size()==0){
			Toast.makeText(this, "请添加图片", 1000).show();
			return;
		}
		RequestParams params = new RequestParams();
		int size=mCameraPath.size();
        for(int i=0;i<size;i++){
        	File myfile=new File(mCameraPath.get(i));
 	        if(!myfile.exists() || myfile.length()<=0){continue;}
 	        else {
 	        	try {
 	        		params.addBodyParameter("file"+String.valueOf(i+1), myfile);		        			
 	        	} catch (Exception e) {
 	        		e.printStackTrace();
 	        	}	
 	        }
        }
        params.addBodyParameter("goodsId",mSpId);
        params.addBodyParameter("userId",AccountService.getUserId());
        params.addBodyParameter("content", pubContent);
        params.addBodyParameter("type","0");
        // An address is sent only when the location toggle is selected; otherwise the field is
        // present but empty.
        if(shareButton.isSelected()){
        	params.addBodyParameter("address",SystemUtil.getLocation());
        }
        else{
        	params.addBodyParameter("address","");
        }
        params.addBodyParameter("isShare","1");
        params.addBodyParameter("picNum",String.valueOf(mCameraPath.size()));
		// The Loading view is created once and reused by createThumb for the second request.
		if(loading==null){loading=new Loading(SpCommentEditHome.this);}
		loading.show(loadLayout, "正在发布...");
		send(params,pubContent);
	}
	
	/**
	 * Posts the comment asynchronously. On success the activity closes, unless share-to-self is
	 * selected, in which case pubContent is passed on to build the subject. On failure a toast is
	 * shown and the activity stays open with the text intact, so OK can be pressed again.
	 */
	public void send(RequestParams params,final String pubContent){
        mHttp = new HttpUtils();
        mHttp.send(HttpMethod.POST, AsyHttpCaseManager.getHost()+"/mallInfoController.do?saveGoodsComment", params,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                    	if(loading!=null){loading.hide();}
                    	//发布主题
                    	if(SpCommentEditHome.this.shareSelfImg.isSelected()){
                			publishToThumb(pubContent);
                		}
                		else{
                			finish();
                		}
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    	if(loading!=null){loading.hide();}
                    	Toast.makeText(SpCommentEditHome.this, "发布失败", 1000).show();
                    }
                });	
	}
	
	/**
	 * Builds the subject description as JSON: current coordinates and address from SystemUtil, the
	 * user id, the goods id as "linkid", the comment text and an empty "tags" array. A failing put
	 * is swallowed, and whatever was put before it is still passed to createThumb.
	 */
	public void publishToThumb(String content){
		JSONObject jRoot=new JSONObject();
		try {
			 jRoot.put("CLONGITUDE", String.valueOf(SystemUtil.getLongitude()));
			 jRoot.put("CLATITUDE", String.valueOf(SystemUtil.getLatitude()));
			 jRoot.put("CUSTOMERID", AccountService.getUserId());
			 jRoot.put("ADDRESS",SystemUtil.getLocation());
			 jRoot.put("linkid",mSpId);
			 jRoot.put("TITLE","TITLE");
			 jRoot.put("TYPE","2");
			 jRoot.put("content",content);
			 JSONArray jArray=new JSONArray();
			 jRoot.put("tags",jArray);
		
		} catch (Exception e) {}
		
		if(jRoot!=null){
			String param=jRoot.toString();
			createThumb(param);
		}
		else{
			finish();
		}
	}
	
	/**
	 * Posts the first attached photo and the JSON from publishToThumb to the subject endpoint. If
	 * CompBitmap, called with the screen width, returns null or empty, if the file is missing, or
	 * if addBodyParameter throws, the activity closes without posting the subject, although the
	 * comment has already been saved. The activity closes only when this post succeeds; on failure
	 * it shows a toast and stays open.
	 */
	private void createThumb(final String thumbInfo){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        RequestParams params = new RequestParams();
        String picPath=SystemUtil.CompBitmap(mCameraPath.get(0),dm.widthPixels);
        if(picPath==null||picPath.length()==0){finish();return;}
        File myfile=new File(mCameraPath.get(0));
        if(myfile.exists()){
        	try {
        		params.addBodyParameter("file", myfile);
			} catch (Exception e) {
				finish();
				return;
			}
        }
        else{
        	finish();
        	return;
        }
        HttpUtils http=new HttpUtils();
        params.addBodyParameter("subjectInfo",thumbInfo);
        if(loading==null){loading=new Loading(SpCommentEditHome.this);}
		loading.show(loadLayout, "正在发布...");
        http.send(HttpMethod.POST,AsyHttpCaseManager.getHost()+"/socialContactController.do?generateSubject",params,new RequestCallBack<Object>(){
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
            	if(loading!=null){loading.hide();}
            	finish();
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            	if(loading!=null){loading.hide();}
            	Toast.makeText(SpCommentEditHome.this, "主题发布失败", 1000).show();
            }
        });
	}

	private void appendCamera(){
		PicPopup.builder(this)
		.setOnResultListener(
			new PicPopup.OnResult(){
				@Override
				public void onPhotograph() {
					openCamera();
				}
				@Override
				public void onLocal() {
					openLocalCamera();				
				}
				@Override
				public void onCancel() {				
				}
		}).show();
	}

	/**
	 * Refuses once five photos are attached. Otherwise a fresh UUID-named .jpg path under the
	 * local FileCache directory is recorded in mTempPath and handed to the camera as EXTRA_OUTPUT.
	 * onActivityResult takes the image path from mTempPath, not from the result intent.
	 */
	private void openCamera() {
		if (mCameraPath.size()>=5) {
			Toast.makeText(this,"照片不能超过五张", 1000).show();
		} else {
			mTempPath.clear();
			String filePath = LocalPath.getLocalDir("/FileCache/") + UUID.randomUUID().toString() + ".jpg";
			mTempPath.add(filePath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
			startActivityForResult(intent, 5001);
		}

	}

	/**
	 * Clears the shared selection first so the 5002 result holds only this pick; the picker is
	 * given 5 as its maxCount.
	 */
	private void openLocalCamera() {
		Bimp.selectBitmap.clear();
		Intent intent = new Intent(this, ImageGridActivity.class);
		intent.putExtra("maxCount", 5);
		startActivityForResult(intent, 5002);
	}
	
	/**
	 * The badge shows the number of attached photos and is hidden when there are none.
	 */
	private void changeCameraCount() {
		if (mCameraPath.size() > 0) {
			cameraCountText.setText(String.valueOf(mCameraPath.size()));
			cameraCountText.setVisibility(View.VISIBLE);
		} else {
			cameraCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes every entry inside the adapter's local directory but keeps the directory itself; an
	 * empty or unlistable directory is left as is.
	 */
	private void clearDir(PicAdapter picAdapter) {
		File file = new File(picAdapter.getLocalDir());
		if (file.exists() && (file.isDirectory())) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {return;}
			for (File f : childFile) {
				DeleteFile(f);
			}
		}
	}

	/**
	 * Deletes depth first, because a directory is only removed once its children are gone; the
	 * results of delete are ignored.
	 */
	public void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files == null || files.length == 0) {
					file.delete();
					return;
				}
				for (int i = 0; i < files.length; i++) {
					DeleteFile(files[i]);
				}
				file.delete();
			}
		}
	}
}

/*
 * Settings screen that links its rows and buttons to the profile, address and comment screens, and
 * also handles logout, cache clearing and an update check. For an update, checkVersion's request
 * feeds updateVersion, which compares the server version with the installed one and offers a
 * download. installApk then stores the target path on the receiver registered in onCreate and
 * queues a DownloadManager download. When a download-complete broadcast arrives, the receiver
 * installs the file only if its signature matches the running app. Logout, update checks and cache
 * clearing share one lazily created Loading overlay, which the HTTP callbacks or clearHandler
 * hide.
 */
package com.ixdemex.view.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.update.Version;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonSetting extends Activity {
	
	/**
	 * Created on first use by exitSystem, checkVersion or clearCache and reused after that, so
	 * every long action shows the same overlay inside loadLayout.
	 */
	Loading loading = null;
	private RelativeLayout loadLayout;
	/**
	 * Registered in onCreate; installApk writes its save_path before each enqueue so the
	 * completion callback knows which file to check.
	 */
	CompleteReceiver completeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_setting_layout);
		completeReceiver = new CompleteReceiver();
		// The filter matches every finished DownloadManager download, not only this screen's; the
		// receiver ignores the download id and acts only on save_path.
		registerReceiver(completeReceiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		init();
	}

	private void init() {
		loadLayout = (RelativeLayout) this.findViewById(R.id.load_layout);
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(onBack);
		
		Button exit = (Button) this.findViewById(R.id.exit);
		exit.setOnClickListener(onExit);
		
		LinearLayout zl = (LinearLayout) this.findViewById(R.id.my_zl);
		zl.setOnClickListener(onZl);

		LinearLayout account = (LinearLayout) this.findViewById(R.id.my_account);
		account.setOnClickListener(onAccount);
		
		LinearLayout address = (LinearLayout) this.findViewById(R.id.my_adress);
		address.setOnClickListener(onAddress);
		
		LinearLayout clear = (LinearLayout) this.findViewById(R.id.my_clear);
		clear.setOnClickListener(onClear);
		
		LinearLayout version = (LinearLayout) this.findViewById(R.id.my_version);
		version.setOnClickListener(onVersion);
		
		LinearLayout comment = (LinearLayout) this.findViewById(R.id.my_comment);
		comment.setOnClickListener(onComment);
		
		TextView user = (TextView) this.findViewById(R.id.user);
		user.setText(AccountService.getName());
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// init sets the name only once, so it is read again each time the screen returns to the
		// foreground.
		TextView user = (TextView) this.findViewById(R.id.user);
		user.setText(AccountService.getName());
		
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener onZl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonSetting.this, PersonMeDetail.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener onAccount = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	View.OnClickListener onAddress = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonSetting.this, PersonAddrEditHome.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener onClear = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clearCache();
		}
	};
	
	View.OnClickListener onVersion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			checkVersion();
		}
	};
	
	View.OnClickListener onComment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonSetting.this, PersonComment.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onExit = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			exitSystem();
		}
	};
	
	/**
	 * Sends the logout with the stored push client id and the user id. Non-null response data
	 * counts as success: the account is cleared, RESULT_OK is returned to the caller and the
	 * screen closes. Otherwise the server message is shown as a toast. The overlay is hidden in
	 * both cases.
	 */
	private void exitSystem() {
		
		if(loading == null){
			loading = new Loading(this);
		}
		loading.show(loadLayout, "加载中...");
		
		
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (msg.getData() != null) {
					AccountService.clear();
					PersonSetting.this.setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(PersonSetting.this, msg.getMsg(), 1000).show();
				}
				
				PersonSetting.this.loading.hide();
			}
		}.setUrl("/homeController.do?mobileLogout")
		 .addParam("clientId", SystemUtil.readPreferences("pushClient", "clientId"))
		 .addParam("id", AccountService.getUserId())
		 .commit();
	}
	
	private void checkVersion() {
		
		if(loading == null){
			loading = new Loading(this);
		}
		loading.show(loadLayout, "正在检查...");
		
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// Hidden before the result is handled, so the overlay is gone before either the
				// toast or the upgrade dialog appears.
				if(PersonSetting.this.loading != null)
					PersonSetting.this.loading.hide();
				
				if (msg.getData() != null) {
					updateVersion(msg.getData());
				} else {
					Toast.makeText(PersonSetting.this, msg.getMsg(), 1000).show();
				}
			}
		}.setUrl("/homeController.do?newVersion&system_type=1")
		.commit();
	}
	
	/**
	 * Expects an object whose "updateInfo" array holds at least one entry with "updatePath" and
	 * "newVersion"; only the first entry is read. For example, newVersion "1.3" against an
	 * installed 1.2 opens the upgrade dialog, while 1.2 or lower shows the already-latest toast. A
	 * missing entry, a missing version or a JSON error throws into the catch, and nothing is
	 * shown.
	 */
	private void updateVersion(String version) {
		try {
			JSONArray updateInfos = new JSONObject(version).optJSONArray("updateInfo");
			if(updateInfos != null){
				JSONObject updateInfo = updateInfos.optJSONObject(0);
				Version v = new Version();
				// The app name also becomes the download file name, so installApk saves the file
				// as com.ixdemex.apk.
				v.setAppName("com.ixdemex");
				v.setUpdateUrl(updateInfo.optString("updatePath").replace("\\/", "/"));
				v.setVersion(Float.valueOf(updateInfo.optString("newVersion")));
				
				if(localVersion().getVersion() < v.getVersion()){
					updateToInstall(v);
				}else{
					Toast.makeText(this, "已经是最新版本，无需更新!", 1000).show();
				}
			}
			
		} catch (Exception e) {	}
	}
	
	private void updateToInstall(final Version version){
		new AlertDialog.Builder(this)
		.setTitle("软件升级")
		.setMessage("有新版本，您需要进行升级吗？")
		.setPositiveButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The download goes to the public external directory, so it only starts when
				// external storage is mounted.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(PersonSetting.this, "设备无SDCard，无法完成自动升级", Toast.LENGTH_LONG).show();
				} else {
					installApk(version);
				}
			}
		})
		.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}
	
	private void installApk(Version version){
		DownloadManager downloadManager = (DownloadManager)(getSystemService(Context.DOWNLOAD_SERVICE));
		String dir = isFolderExist("ixdemexDownload");
		// The receiver reads this path when the download finishes, so it is set before enqueue and
		// built like the destination below, e.g. <public dir>/ixdemexDownload/com.ixdemex.apk.
		completeReceiver.save_path = dir + "/" + version.getAppName() + ".apk";
		
		// Removes an apk left by an earlier run, so a file found at save_path after completion
		// comes from the new download.
		File f= new File(dir + "/" + version.getAppName() + ".apk");
		if(f.exists()){
			f.delete();
		}
		
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(version.getUpdateUrl()));
		// The same folder name and file name used for save_path, so the receiver looks exactly
		// where DownloadManager writes.
		request.setDestinationInExternalPublicDir("ixdemexDownload", version.getAppName() + ".apk");
		request.allowScanningByMediaScanner();
		request.setTitle("伙食团更新");
		request.setDescription("伙食团更新正在下载中");
		// Shows the notification while the download runs and after it completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadManager.enqueue(request);
	}
	
	/**
	 * Returns the absolute path of the named public external directory and creates it first if it
	 * is missing. The result of mkdirs is not checked, so the path is returned even if creation
	 * failed.
	 */
	private String isFolderExist(String str){
		File destDir = Environment.getExternalStoragePublicDirectory(str);
		if (!destDir.exists()||!destDir.isDirectory()) {
			destDir.mkdirs();
		} 
		return destDir.getAbsolutePath();
	}
	
	/**
	 * Opens the system package installer for the given path. FLAG_ACTIVITY_NEW_TASK lets the start
	 * come from any ContextWrapper, not only an activity.
	 */
	public void installApk(ContextWrapper activity,String filename){
		File file = new File(filename);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}

	/**
	 * Reads the signatures from the downloaded archive and from the installed package and requires
	 * them to be equal in count and order. An unparsable archive, a missing or empty signature
	 * list, or any exception gives false, which blocks the install.
	 */
	private boolean hasSameSignature(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Builds the comparison baseline from the application object; only its version is read by
	 * updateVersion.
	 */
	private Version localVersion() {
		Version v = new Version();
		v.setAppName(XetApplication.getInstance().getAppName());
		v.setVersion(XetApplication.getInstance().getAppVersion());
		v.setUpdateUrl("");
		return v;
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch the overlay; 1009
	 * matches the code ClearThread sends when it finishes.
	 */
	Handler clearHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1009){
				if(loading != null)
					loading.hide();
			}
			
			super.handleMessage(msg);
		}
	};
	
	private void clearCache() {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(loadLayout, "正在清除...");

		// Deleting runs off the UI thread; the overlay stays visible until clearHandler receives
		// the finish message.
		new ClearThread().start();

	}

	/**
	 * 清除本地缓存目录后通知界面
	 */
	public class ClearThread extends Thread {
		@Override
		public void run() {
			clearDir();
			Message msg = new Message();
			msg.what = 1009;
			clearHandler.sendMessage(msg);
		}

		/**
		 * Deletes everything inside the local cache root but keeps the root itself. A missing
		 * root, an empty root or a failed listing ends early without touching anything.
		 */
		private void clearDir() {
			File file = new File(LocalPath.getLocalDir(""));
			if (file.exists() && file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
			}
		}

		/**
		 * Depth-first: children go before their directory because File.delete fails on a non-empty
		 * directory. For a/b/c.txt the order is c.txt, then b, then a. Individual delete failures
		 * are not reported.
		 */
		public void DeleteFile(File file){
			if(file.exists()){
				if(file.isFile()){
					file.delete();
				}else if(file.isDirectory()){
					File files[] = file.listFiles();
					if(files == null || files.length == 0){
						file.delete();
					}else{
						for(File f:files){
							DeleteFile(f);
						}
						file.delete();
					}
				}
			}
		}
	}

	/**
	* 广播接收者
	*/
	class CompleteReceiver extends BroadcastReceiver {
	 
		public String save_path="";
		@Override
		public void onReceive(Context context, Intent intent) {
	 
			System.out.println("download OK: "+save_path);
			downComplete(save_path);
		}
		
		/**
		 * 下载完成启用安装
		 * @param filePath
		 */
		private void downComplete(String filePath){
			System.out.println("filePath : " + filePath);
			final File _file = new File(filePath);
			// Anything that is not a regular file signed like the running app is deleted rather
			// than installed, so a later completion cannot pick it up.
			if (!_file.isFile() || !hasSameSignature(_file.getAbsolutePath())) {
				if (_file.exists()) {
					_file.delete();
				}
				return;
			}

            Intent intent = new Intent();
            System.out.println("安装apk ："+ _file.getName()+" : "+_file.length()+"--"+_file.getPath()+"--"+_file.canRead()+"--"+_file.exists());
   		 	intent.setAction("android.intent.action.VIEW");
   		 	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   		 	intent.addCategory("android.intent.category.DEFAULT");
   		 	Uri apkUri=Uri.fromFile(_file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Uses the outer activity to start the installer; the intent carries a file URI for
            // the saved apk.
            startActivity(intent);
		}
	}
}

/*
 * Base activity group that adds each instance to the shared Const activity list in onCreate and
 * ends the process when the last one is destroyed. It gives subclasses preferences in the private
 * "share" file and a core Context whose service URL follows the stored SVC_HOST. It also manages a
 * single tracked progress dialog and copies bundled assets recursively to the app's external files
 * folder. msgHandler is created in onCreate, so subclasses must call super.onCreate before they
 * use it.
 */
package com.selvelix.jwt.acty;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;

import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.bean.DictBean;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class CommonActivity extends ActivityGroup {
	
	public static String context_cache = "jwt.temp";
	
	
	protected Context ctx;

	/** 文件信息存放路径 **/
	private String TARGET_BASE_PATH;

	/** 消息处理 */
	public MessageHandler msgHandler;
	
	public NewProgressDialog pdDialog = null;
	
	public SharedPreferences getSharedPreferences() {
		return getSharedPreferences("share", Context.MODE_PRIVATE);
	}
	
	public DictBean getDictBean() throws Exception {
		return new DictBean(getContext(),this.ctx);
	}

	/**
	 * Returns the application's shared core Context. Its service URL is first overwritten with
	 * SVC_HOST when CommonUtil.isnotnull accepts the stored value, and an absent preference reads
	 * as an empty string.
	 */
	public cn.gov.dalvenia.jwt.core.Context getContext(){ 
		ApplicationEx app = (ApplicationEx)this.getApplication();
		cn.gov.dalvenia.jwt.core.Context ctx = app.getContext();
		String svc_url = getSharedPreferences("share", MODE_PRIVATE)
				.getString("SVC_HOST", "");
		if (CommonUtil.isnotnull(svc_url)) {
			ctx.setServiceURL(svc_url);
		}
		return ctx;
	}

	public void setContext(cn.gov.dalvenia.jwt.core.Context ctx){ 
		ApplicationEx app = (ApplicationEx)this.getApplication();
		app.setContext(ctx);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Const.getConst().activityList.add(this);
		ctx =getApplicationContext();
		
		//消息处理提示框
		if(msgHandler == null){
			msgHandler = new MessageHandler(this);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removal happens before the size check, so destroying the last tracked activity finds an
		// empty list and kills the process.
		Const.getConst().activityList.remove(this);
		super.onDestroy();
 
		if (Const.getConst().activityList.size() == 0) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	public int dip2px(float dipValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.0, so 5 rather than 4.
		return (int) (dipValue * scale + 0.5f);
	}
	
	 /**
     * 复制文件
     */
    protected void copyFilesToSdCard() {
    	// The base path must be set first, because copyFileOrDir and copyFile build every target
    	// path from it.
    	TARGET_BASE_PATH = getAssetsPathFromSD();

		File file = new File(TARGET_BASE_PATH);
		// 如果存在，先删除
		if (file.exists()) {
			file.delete();
		}

		copyFileOrDir("");
    }
   
	public String getAssetsPathFromSD() {
		return Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/files/";
	}

	private void copyFileOrDir(String path) {
		AssetManager assetManager = this.getAssets();
		String assets[] = null;  
		try {
			// An empty listing marks path as a file to copy, and a non-empty one as a folder to
			// walk recursively. The root is listed with an empty path, so its children get no
			// leading slash.
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyFile(path);
			} else {
				String fullPath = TARGET_BASE_PATH + path;

				File dir = new File(fullPath);

				// Paths starting with images, sounds or webkit get no folder created, and their
				// contents are not copied.
				if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit")) { 
					dir.mkdirs();
				}

				for (int i = 0; i < assets.length; ++i) {
					String p;

					if (path.equals("")) {
						p = "";
					} else {
						p = path + "/";
					}

					if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit")) {
						copyFileOrDir( p + assets[i]);
					}
				}
			}
		} catch (IOException ex) {
		}
	}

	private void copyFile(String filename) {
		AssetManager assetManager = this.getAssets();

		InputStream in = null;
		OutputStream out = null;

		try {
			in = assetManager.open(filename);
			String newFileName = null;
			// .jpg 后缀的资源复制时去掉后缀
			if (filename.endsWith(".jpg")){
				// A .jpg suffix is removed on copy, so logo.jpg is written as logo.
				newFileName = TARGET_BASE_PATH + filename.substring(0, filename.length() - 4);
			}else {
				newFileName = TARGET_BASE_PATH + filename;
			}
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;
		} catch (Exception e) {
		}
	}

	public void showProgressDialog() {
		// Any open dialog is dismissed first so that only one is tracked. The dismiss listener
		// clears pdDialog however the dialog is closed.
		if(pdDialog != null){
			pdDialog.dismiss();
			pdDialog = null;
		}
		String msg = "获取数据中,请稍等...";
		pdDialog = 	NewProgressDialog.show(this, msg);
		pdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				pdDialog = null;
			}
		});
	}
	public void showProgressDialog(String msg) {
		if(pdDialog != null){
			pdDialog.dismiss();
			pdDialog = null;
		}
		pdDialog = 	NewProgressDialog.show(this, msg);
		pdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				pdDialog = null;
			}
		});
	}
	public void closeProgressDialog(){
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
	}
	
	public void openProgressDialog(){
		if (pdDialog != null) {
			pdDialog.dismiss();
			pdDialog = null;
		}
	}
}

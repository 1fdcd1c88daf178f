/*
 * Launches a separately installed patrol module activity, after checking the server for a newer
 * package. checkService does nothing unless SVC_HOST is stored. Otherwise it builds the Update for
 * that host and starts a JwtTask with this object as its Executeable: at once when the module is
 * installed, or after the user taps download in an alert. executeTask relies on the update field
 * that checkService sets. Its Boolean result gates showResult, which launches the module with the
 * stored host, officer number and user info.
 */
package com.selvelix.jwt.core;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.setting.Update;

import java.util.HashMap;

/**
 * 巡逻盘查
 */
public class XLPCManager implements Executeable{

    private static final String APP_PACKAGE = "com.selvelix.jwt.acty";
    private static final String APP_ACTION = "com.selvelix.jwt.acty.Login";

	private JWTActivity activity;
	private Update update;
	
	/**
	 * 构造方法
	 */
	public XLPCManager(JWTActivity activity){
		this.activity = activity;
	}
	
	/**
	 * 检查服务地址
	 */
	public void checkService() {
		String host = activity.getSharedPreferences().getString("SVC_HOST",null);
		if (host != null) {
			String version_url = "http://" + host + "/xlpc_apk/";	
			update = new Update(activity, APP_PACKAGE, version_url, activity.msgHandler);
			
			if (!this.isActivityAvailable(APP_PACKAGE, APP_ACTION)) {
				activity.alert("尚未安装巡逻盘查模块，请下载安装！", "下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Inside the listener, this would be the click listener, so the outer
						// instance is named explicitly.
						JwtTask task = new JwtTask(activity, activity.msgHandler, XLPCManager.this);
						task.execute(); 
					}
				});
			}else{
				JwtTask task = new JwtTask(activity, activity.msgHandler, this);
				task.execute(); 
			}
		}
	}
	
	/**
	 * 启动巡逻盘查模块
	 */
	private void startActivity() {

		Intent intent = new Intent();
		ComponentName cn = new ComponentName(APP_PACKAGE, APP_ACTION);
		intent.setComponent(cn);
		
		//获取服务地址
		String host = activity.getSharedPreferences().getString("SVC_HOST",null);
		//获取警号
		String jh = activity.getSharedPreferences().getString("USER_JH",null);
		
		Bundle bundle = new Bundle();
		bundle.putString("USER_JH", jh);
		bundle.putString("SVC_HOST", host);
		
		HashMap<String,String> userInfo = activity.getContext().getUserInfo();
		bundle.putSerializable("USER_INFO", userInfo);  

		// Everything travels in one nested bundle under XLPC_CONFIG, so the module reads its
		// settings from that key.
		intent.putExtra("XLPC_CONFIG", bundle);
		activity.startActivity(intent);
	}
	
	/**
	 * 是否能处理指定的INTENT
	 */
	public boolean isActivityAvailable(){
		return this.isActivityAvailable(APP_PACKAGE,APP_ACTION);
	}
	
	/**
	 * 是否能处理指定的INTENT
	 */
	private boolean isActivityAvailable(String packageName, String activityName) {
	    boolean result = false;
	    PackageManager pm = activity.getPackageManager();
	    PackageInfo packageInfo;
	    try {
	        // GET_ACTIVITIES fills the activities array; a missing package throws
	        // NameNotFoundException, which is caught and leaves the result false.
	        packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
	       
	        for(ActivityInfo info : packageInfo.activities){
	        	// APP_ACTION is matched against the fully qualified class name of each declared
	        	// activity.
	        	if(activityName.equals(info.name)){
	        		 result = true;
	           	     break;
	        	}
	        }
	       
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return result;
	}

	//------------------------------------实现Executeable接口的方法 ------------------------------------
	
	@Override
	public Object executeTask(String... params) throws Exception {
		try {
			if (update.checkVersion()) {
				update.update();
				// False keeps showResult from launching the module while an update is being
				// installed; a failed check falls through to true.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void showResult(Object result) {
		if ((Boolean) result && isActivityAvailable()) {
			startActivity();
		}
	}
}

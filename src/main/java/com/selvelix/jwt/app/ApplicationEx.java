/*
 * Keeps app-wide state: a back-end Context held in a static field, the Bluetooth chat service with
 * its open flag, and one battery component. getContext builds the Context lazily. It takes the
 * server address from saved preferences and the user info from a cache file. It opens the login
 * screen when neither the cache nor an open Login activity supplies a user. reset clears the
 * service, the flag and the Context, so the next getContext starts over.
 */
package com.selvelix.jwt.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.FileUtil;

import com.selvelix.jwt.acty.CommonActivity;
import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.core.SharedPref;
import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;
import com.selvelix.jwt.printer.batteryComponent;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.Const;
import com.selvelix.jwt.util.ToastUtil;

import java.util.HashMap;

public class ApplicationEx extends Application {

	public SharedPref m_sharedPref;
	static final String FIRST_START = "first_start";
	static final String COUNTS_KEY = "app运行次数";
	

	/**
	 * Static, so setContext, getContext and reset on any instance share one value.
	 */
	private  static Context context;
	private CommonBluetoothChatServ mChatService = null;
	private batteryComponent mbatteryComponent = null;
	private boolean isOpen;
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("DEBUG","启用 自定义   ApplicationEx!!!");
		m_sharedPref  = new SharedPref(this);
	}


	public void setContext(Context context) {
		ApplicationEx.context = context;
	}

	
	/**
	 * 获取全局 后台交互 的 上下文对象。
	 */
	public Context getContext() {
		// Rebuilt whenever there is no user info, so until a user is set each call makes a new
		// Context and may launch Login again.
		if (null == this.context || context.getUserInfo() == null) {
			
			context = new Context();
			/**
			 * 如果用户明确设置了 服务器地址，并且保存到了 公共配置文件中， 则使用该地址
			 */
			String address = this.getSharedPreferences("share", MODE_PRIVATE).getString(
					"SVC_HOST", "");
			
			if(CommonUtil.isnotnull(address)){
				context.setServiceURL(address);
			}else{
			    ToastUtil.showToast(getApplicationContext(),"服务器地址读取失败!");
			}
				
			
			HashMap userInfo = null;
			try {
				userInfo = (HashMap) FileUtil.readObject(this,
						CommonActivity.context_cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("DEBUG", "读取缓存内容:" + userInfo);
			// 读取不出缓存的用户信息时，跳转到登录界面

			if (null != userInfo) {
				context.setUserInfo(userInfo);
				// The cache is deleted once it is read, so it restores a user only once.
				FileUtil.delete(this, CommonActivity.context_cache);

			} else if (!isLoginOpen()) {
				// 启动登录 activity
				Intent intent = new Intent();
				// Starting an activity from the Application rather than from an Activity needs
				// this flag.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(this, Login.class);
				startActivity(intent);

			}

		}

		return context;

	}

	private boolean isLoginOpen() {
		for (Activity acty : Const.getConst().activityList) {
			if (acty instanceof Login) {
				return true;
			}
		}
		return false;
	}

	public CommonBluetoothChatServ getmChatService() {
		return mChatService;
	}


	public void setmChatService(CommonBluetoothChatServ mChatService) {
		this.mChatService = mChatService;
	}


	public boolean isOpen() {
		// Both must hold: setOpen(true) still reports false while no service is set.
		return this.mChatService != null &&  this.isOpen;
	}


	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}


	
	public void setActivity(Activity currentActivity){
		// The battery icon starts with the first connect screen.
		if(this.mbatteryComponent == null){
			this.mbatteryComponent = new batteryComponent(this);
			this.mbatteryComponent.start();
		}
		this.mbatteryComponent.setChatService(this);
		this.mbatteryComponent.setActivity(currentActivity);
		
	}

   public  void reset() {
		
	    this.mChatService = null;
	    this.isOpen = false;
		this.context = null;
	}
	
}

/*
 * Makes sure an external push service app is installed, current and running for this client.
 * checkPushService reads SVC_HOST and, if the service is missing, asks the user before running a
 * JwtTask; otherwise it runs one at once. That task calls executeTask to check for and apply an
 * update in the background, then showResult starts the service. A package receiver registered in
 * the constructor also starts the service as soon as the push package is installed.
 */
package com.selvelix.jwt.core;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.setting.Update;

public class PushSrvManager implements PackageEventsReceiver.ReceiveListener, Executeable {
	private static final String PUSH_PACKAGE = "cn.gov.dalvenia.notice";
	private static final String PUSH_SERVICE = "cn.gov.dalvenia.notice.service.PushService";
	private JWTActivity activity;
	private Update update;

	public PushSrvManager(JWTActivity activity) {
		super();
		this.activity = activity;
		registerIntentReceivers();
	}
	
	public void checkPushService(){
		// Without SVC_HOST nothing happens: there is no update check and no service start.
		String svrHost = activity.getSharedPreferences().getString("SVC_HOST", null);
		if(svrHost != null){
			String version_url = "http://" + svrHost + "/push_apk/";
			this.update = new Update(activity, PUSH_PACKAGE, version_url, activity.msgHandler);
			//检测推送服务是否存在
			boolean has = isServiceAvailable(PUSH_PACKAGE, PUSH_SERVICE);
			if(!has){
				activity.alert("尚未安装消息推送服务，请下载安装！", "下载", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
				        JwtTask t = new JwtTask(activity, activity.msgHandler, PushSrvManager.this);
				        t.execute(new String[]{});
					}
				});
			}else{
				JwtTask t = new JwtTask(activity, activity.msgHandler, this);
		        t.execute(new String[]{});
			}
		}
	}
	
	private void startMsgService(){
		Intent service = new Intent();
		ComponentName cn = new ComponentName(PUSH_PACKAGE, PUSH_SERVICE);
		service.setComponent(cn);
		
		String push_host = activity.getSharedPreferences().getString("PUSH_HOST", null);
		String msg_host = activity.getSharedPreferences().getString("MSG_HOST", null);
		
		String[] push_hosts = push_host.split(":");
		service.putExtra("host", push_hosts[0]);
		service.putExtra("port", Integer.parseInt(push_hosts[1]));
		service.putExtra("msg", msg_host);
		service.putExtra("topic", "police");

		service.setAction("police.START");
		//用户警号
		String jh = activity.getSharedPreferences().getString("USER_JH", "128000");
		service.putExtra("deviceID", jh);
		
		Log.d("DEBUG", "启动cn.gov.ngga.notice.service.PushService");
		
		activity.startService(service);
	}
	
	public boolean isServiceAvailable(String packageName, String serviceName) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
			// service.name holds the fully qualified class name, which is why PUSH_SERVICE is
			// compared whole; an uninstalled package lands in the catch and gives false.
			for(ServiceInfo service : pi.services) {
				if(serviceName.equals(service.name)) return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		
		PackageEventsReceiver packageEventsReceiver = new PackageEventsReceiver(this);
		activity.registerReceiver(packageEventsReceiver, filter);
	}	

	@Override
	public void onPackageEvent(Intent intent) {
		String action = intent.getAction();
		String pkg = intent.getData().getSchemeSpecificPart();
		boolean replace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		
		Log.d("DEBUG", "" + action + "||" + pkg + "||" + replace);
		
        // Only an install of the push package starts the service; removals and changes are logged
        // and ignored.
        if (pkg.equals(PUSH_PACKAGE)){
            if(action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            	this.startMsgService();
            	return;
			}
        }
	}

	@Override
	public Object executeTask(String ... params) throws Exception {
		// Update errors are swallowed and null is returned, so JwtTask still reports success and
		// showResult starts the service even when the update failed.
		try{
			if (update.checkVersion()) {
				//进行下载更新
				update.update();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void showResult(Object rst) {
		this.startMsgService();
	}
}

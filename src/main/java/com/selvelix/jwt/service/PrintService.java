/*
 * Prints text received by broadcast on a device printer through RskApi. A receiver registered in
 * onCreate handles the "com.selvelix.jwt.action.to_print_msg" action. It powers the printer on
 * and, after 500 ms, hands the "param" text to a handler that opens the printer, applies the print
 * settings and prints. onDestroy unregisters the receiver, then closes and powers down the
 * printer.
 */
package com.selvelix.jwt.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.rsk.api.RskApi;

public class PrintService extends Service {

	/**
	 * Consecutive failed open attempts for the current job; reset after a successful open and
	 * after the failure toast.
	 */
	private int m_count;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is driven only by the broadcast.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		regBroadCast(true);
	}
	
	private void regBroadCast(boolean bReg)
	{
		if(bReg)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.selvelix.jwt.action.to_print_msg");
			filter.setPriority(999);
			registerReceiver(m_receiver, filter);
		}
		else
		{
			unregisterReceiver(m_receiver);
		}
		
	}
	
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String sAction = intent.getAction();
			if(TextUtils.isEmpty(sAction)) return;
			
            if("com.selvelix.jwt.action.to_print_msg".compareTo(sAction) == 0)
            {
				String printMsg = intent.getStringExtra("param");
				RskApi.ZGOpenPower();
				//必须要延时在发消息
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = printMsg;
				m_handler.sendMessageDelayed(msg, 500);
            }
		}
	};
	
	public void doPrint(String printMsg){
		doPrintInfo(printMsg);
	}
	
	/**字符打印
	 * */
	private void doPrintInfo(String printMsg){
		RskApi.PrintChars(printMsg);
	}
	
	private void setParams(){
		RskApi.PrintSetMarginRight((byte)0);
		RskApi.PrintSetMarginLeft((byte)0);
		RskApi.PrintSetDotLine((byte)16);
		RskApi.PrintSetLayout((byte)72);
		RskApi.PrintSetGray((byte)70);
		RskApi.PrintSetColor((byte)0);
		RskApi.PrintSetCharMode((byte)0,(byte)1);//set the font mode, four in one line
		RskApi.PrintSetSpeed((byte)49);
	}
	
	/**send messages **/
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A failed open is retried every 800 ms, up to 10 times. That makes 11 attempts in
				// all, the last about 500 + 10×800 = 8500 ms after the broadcast, before a toast
				// on the main thread reports failure.
				int ret = RskApi.PrintOpen();
				if(ret==0){
					// 打开成功，下一次打印重新计重试次数
					m_count = 0;
					setParams();
					String printMsg = (String) msg.obj;
					if(!TextUtils.isEmpty(printMsg))
					{
						doPrint(printMsg);
					}
				}else{
					if(m_count < 10){
						// 重试时带上待打印内容
						m_handler.sendMessageDelayed(Message.obtain(m_handler, 0, msg.obj), 800);
						m_count++;
					}else{
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable(){

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "初始化打印失败！", Toast.LENGTH_LONG).show();
								m_count = 0;
							}
						});
					}
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		regBroadCast(false);
		RskApi.PrintClose();
		RskApi.ZGClosePower();
	}
}

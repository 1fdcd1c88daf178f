/*
 * Runs one Executeable off the UI thread inside an AsyncTask, keeping the screen awake and
 * reporting through a MessageHandler. onPreExecute shows a progress text and takes the wake lock.
 * doInBackground optionally brings up the APN link, then calls executeTask. onPostExecute releases
 * the lock, closes the progress, and either passes the result to showResult or sends the stored
 * error text as an INFO message. Each instance can run once, as with any AsyncTask.
 */
package com.selvelix.jwt.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.os.PowerManager;

import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.setting.ApnConfig;

import java.net.SocketTimeoutException;
import java.util.Date;

public class JwtTask extends AsyncTask<String, Integer, Boolean> {
	protected Object rst;
	protected float takeTime = 0.0F;
	public boolean needNetWork = true;
	public boolean showProgress = true;
	
	private MessageHandler msgHandler;
	private Context ctx;
	private Exception exception;
	/**
	 * One Message is shared by the failure paths and info(); doInBackground only fills obj, and
	 * onPostExecute sets what and sends it.
	 */
	protected Message msg = new Message();
	private Executeable exe;
	PowerManager.WakeLock wakeLock;

	/**
	 * This constructor leaves exe unset, so setExe must be called before execute.
	 */
	public JwtTask(Context ctx, MessageHandler msgHandler) {
	  setCtx(ctx); 
	  setMsgHandler(msgHandler); 
	}
	
	public JwtTask(Context ctx, MessageHandler msgHandler, Executeable exe) {
	  setCtx(ctx); 
	  setMsgHandler(msgHandler); 
	  setExe(exe);
	}

	protected void onPreExecute() {
		if (showProgress) {
			Message message = getMsgHandler().obtainMessage(MessageHandler.UPDATE);
			message.obj = "执行中...";
            getMsgHandler().sendMessage(message);
		}
		PowerManager pm = (PowerManager) getCtx().getSystemService(Context.POWER_SERVICE);
		// The lock is acquired here and released only in onPostExecute, so the screen stays bright
		// for the whole run.
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE |
		  PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SearchTask"); //保持屏幕高亮，释放后延迟熄屏
		wakeLock.acquire();
	}

	protected Boolean doInBackground(String... params) {
		try {
			boolean initNetWork = true;
			if (needNetWork) {
				initNetWork = ApnConfig.init(getCtx(), getMsgHandler()); //连接APN
			}
			// If the APN link can't be set up, false is returned with msg.obj still null, so
			// onPostExecute sends no INFO text.
			if (initNetWork) {
				Date startTime = new Date();
				rst = getExe().executeTask(params); //请求指定服务
				// Elapsed time is in seconds: a 2500 ms call gives 2500 / 1000.0F = 2.5.
				this.takeTime = (new Date().getTime() - startTime.getTime()) / 1000.0F;
			} else {
				return false;
			}
		} catch (SocketTimeoutException e) {
			msg.obj = "服务器繁忙,连接超时";
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			msg.obj = e.getMessage();
			e.printStackTrace();
			return false;
		} 
        return true;
	}

	protected void onPostExecute(Boolean result) {
		wakeLock.release();
		if (showProgress) {
			Message message = getMsgHandler().obtainMessage(MessageHandler.CLOSE_PD);
			getMsgHandler().sendMessage(message);
		}
		if (result) {
			getExe().showResult(this.rst);
		} else {
			if (msg.obj != null) {
				msg.what = MessageHandler.INFO;
				getMsgHandler().sendMessage(msg);
			}
			onExecuteException(this.exception);
		}
	}

	protected void onExecuteException(Exception exception) {
	}

	protected void info(String txt) {
		this.msg.obj = txt;
		this.msg.what = MessageHandler.INFO;
		getMsgHandler().sendMessage(this.msg);
	}

	public Executeable getExe() {
		return exe;
	}

	public void setExe(Executeable exe) {
		this.exe = exe;
	}

	public MessageHandler getMsgHandler() {
		return msgHandler;
	}

	public void setMsgHandler(MessageHandler msgHandler) {
		this.msgHandler = msgHandler;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
	
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}

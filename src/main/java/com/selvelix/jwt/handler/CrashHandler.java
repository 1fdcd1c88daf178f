/*
 * Installs itself as the process-wide uncaught-exception handler: init stores both contexts and
 * the previously installed default handler, then registers this singleton. When a thread dies with
 * an uncaught exception, uncaughtException first writes the current user info to a cache file.
 * handleException then appends the stack trace to a log file on external storage, shows the
 * exception message as a toast on the activity last given to setActivity, and ends the process
 * with status 1.
 */
package com.selvelix.jwt.handler;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.FileUtil;

import com.selvelix.jwt.acty.CommonActivity;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.util.ToastUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误日志.
 */

@SuppressLint("SdCardPath")
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private static Thread.UncaughtExceptionHandler mDefaultHandler;
	// CrashHandler实例
	private static CrashHandler INSTANCE;
	private Context context;
	private android.content.Context ctx;

	private JWTActivity activity;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	/**
	 * 初始化
	 */
	public void init(android.content.Context ctx, Context context) {
		this.ctx = ctx;
		this.context = context;
		// Only the first call captures the previous default; on a later call the current default
		// is already this handler, and storing it would make the fallback call back into itself.
		if (mDefaultHandler == null) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Log.d(TAG, mDefaultHandler.getClass().getName());
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		// User info is written before the exception is handled, so it is saved before
		// handleException ends the process.
		Log.d(TAG, "写入数据:" + context.getUserInfo());
		FileUtil.writeObject(ctx, context.getUserInfo(),
				CommonActivity.context_cache);

		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果自定义错误处理没有处理则交给系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}
		}
	}

	/**
	 * 自定义错误处理,将错误信息写入日志并提示后退出.
	 * 
	 * @param ex
	 * @return 总是返回true
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		ex.printStackTrace();
		try {
			// Created when absent so the append writer below always has a file to extend.
			File f = new File("/sdcard/err.log");
			if (!f.exists()) {
				f.createNewFile();
			}

			// Opened in append mode, so each crash adds its trace after the traces of earlier
			// crashes.
			FileWriter wr = new FileWriter(f, true);
			PrintWriter w = new PrintWriter(wr);
			ex.printStackTrace(w);
			w.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		String msg = ex.getMessage();
		ToastUtil.showToast(getActivity(), msg);
		System.exit(1);// 非正常退出

		return true;
	}

	public JWTActivity getActivity() {
		return activity;
	}

	public void setActivity(JWTActivity activity) {
		this.activity = activity;
	}

}

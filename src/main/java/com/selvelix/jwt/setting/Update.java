/*
 * Checks a server for a newer build of the package named at construction and, if told to,
 * downloads, verifies and installs it. checkVersion fetches a one-line JSON file, stores it in
 * verJson and compares its versionCode with the installed one. update must come after a true
 * checkVersion because the download reads the APK name from that stored JSON. The download sends
 * progress text and a close signal through the MessageHandler, holds a wake lock while it runs,
 * and checks the file's package name and signatures before it launches the installer and kills
 * this process.
 */
package com.selvelix.jwt.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Message;
import android.os.PowerManager;

import com.selvelix.jwt.handler.MessageHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressLint({ "Wakelock", "SdCardPath" })
public class Update
{
	public boolean toDownload = false;
	private Context context;
	private String server_url;
	// Set only by checkVersion and read by downNewApk, so update does nothing while this is null.
	private JSONObject verJson;

	//////////////////////////////////////////////////////////////////////////////
	private MessageHandler msgHandler;
	
	// Download directory; isInsideStore resolves it canonically, so every target file must land
	// beneath it.
	private String store = "/sdcard";
	
	private String packname;
	
	// Replaced by the server's apkName before downloading, and installApk rebuilds the same path
	// from it.
	private String m_apkName = "jwt.apk";

	public Update(Context context,String packname, String version_url,MessageHandler msgHandler)
	{
		this.context = context;
		this.server_url = version_url;
		this.msgHandler = msgHandler;
		this.packname = packname;
	}

	/**
	 * 
	 * <方法说明>下载并安装新版本<br>
	 */
	public void update() throws Exception
	{
		downNewApk();
	}

	/**
	 * 
	 * <方法说明>检测服务器版本是否高于本地版本<br>
	 */
	public boolean checkVersion() throws Exception
	{
		verJson = getServerVersion();
		if (verJson != null)
		{	
			int serverVerCode = verJson.getInt("versionCode");
			// getLocalVerCode returns -1 when the package is not installed, so any server code of
			// 0 or more counts as newer.
			if(serverVerCode > getLocalVerCode())
			{
				return true;
			}
		}
		
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////
	private JSONObject getServerVersion() throws Exception
	{
		String url = server_url + "/version_jwt.txt";

		HttpGet get = new HttpGet(url);
		HttpClient client = new DefaultHttpClient();

		HttpResponse response = client.execute(get);
		InputStream is = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		// Only the first line is read, so the server file must hold the whole JSON object on one
		// line; anything not wrapped in braces yields null and checkVersion returns false.
		String s = reader.readLine();
		client.getConnectionManager().shutdown();

		JSONObject json = null;
		if (s != null && s.startsWith("{") && s.endsWith("}"))
		{
			json = new JSONObject(s);
		}
		return json;
	}

	private void downNewApk() throws Exception
	{
		// 申请CPU锁
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "SearchTask");
		// JSONObject.getString throws when apkName is missing, and that happens outside the try
		// below, so the exception reaches the caller of update.
		if (verJson != null && verJson.getString("apkName") != null)
		{
			wakeLock.acquire();
			m_apkName = verJson.getString("apkName");
			// The name is appended with no separator, unlike the version file path, which adds its
			// own slash.
			String downloadUrl = server_url + m_apkName;

			showProgressDialog();
			HttpGet get = new HttpGet(downloadUrl);
			HttpClient client = new DefaultHttpClient();
			try
			{
				File file = new File(store + "/" + m_apkName);
				// The name comes from the server, so a value like "../data/x.apk" resolves outside
				// the store directory and aborts the download before any request is sent.
				if (!isInsideStore(file))
				{
					throw new Exception("下载错误:" + downloadUrl);
				}

				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				int code = response.getStatusLine().getStatusCode();
				if (code == 200)
				{
					long length = entity.getContentLength();
					InputStream is = entity.getContent();

					FileOutputStream fos = null;
					if (is != null)
					{
						fos = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1)
						{
							fos.write(buf, 0, ch);
							count += ch;

							// Gives an integer percentage of the declared length; for example, 512
							// of 2048 bytes gives 25. The long literal keeps count times 100 from
							// overflowing int.
							updateProgress((int) (count * 100L / length));
						}
						fos.flush();
						if (fos != null)
						{
							fos.close();
						}

						// A file is kept only if it is for the same package and is signed exactly
						// like the installed copy; otherwise it is deleted and installation is
						// skipped.
						if (!isSameSigner(file))
						{
							file.delete();
							throw new Exception("下载错误:" + downloadUrl);
						}

						installApk();
					}
				}
				else
				{
					closeProgressDialog();
					throw new Exception("下载错误:" + downloadUrl + "\t"
							+ response.getStatusLine().getStatusCode());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				client.getConnectionManager().shutdown();
				closeProgressDialog();

				// 释放CPU锁
				wakeLock.release();
			}
		}
	}

	private boolean isInsideStore(File file) throws IOException
	{
		String base = new File(store).getCanonicalPath();
		String target = file.getCanonicalPath();
		// A separator is appended before the prefix test, so "/sdcard" does not match
		// "/sdcardX/a.apk", while "/sdcard/jwt.apk" passes.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private boolean isSameSigner(File apk)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !packname.equals(archive.packageName))
		{
			return false;
		}
		try
		{
			Signature[] installed = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals compares element by element and in order, so both sides must list the
			// same signatures in the same order.
			return installed != null && Arrays.equals(installed, archive.signatures);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	private void updateProgress(int percent)
	{
		Message msg = new Message();
		msg.what = MessageHandler.UPDATE;
		msg.obj = "下载中:" + percent+"%";
		msgHandler.sendMessage(msg);
	}

	private void showProgressDialog()
	{
		Message msg = new Message();
		msg.what = MessageHandler.UPDATE;
		msg.obj = "开始下载";
		
		msgHandler.sendMessage(msg);
	}

	private void closeProgressDialog()
	{
		msgHandler.sendEmptyMessage(MessageHandler.CLOSE_PD);
	}

	public void installApk()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(store+ "/" + m_apkName)), "application/vnd.android.package-archive");
        context.startActivity(intent);
        // The process ends right after the installer is started, so code after installApk never
        // runs.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	// /////////////////////////////////////////////////////////////////
	
	/**
	 * 
	 * <方法说明>取本地程序版本号<br>
	 */
	private int getLocalVerCode()
	{
		int ver = -1;
		try
		{
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packname, 0);
			ver = pi.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return ver;
	}

}

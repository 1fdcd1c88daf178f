/*
 * On each broadcast, uploads pending history records to the server in the background, then
 * schedules the next broadcast, forming a repeating sync. Records whose zt is not 0, 1 or 3 are
 * sent one by one through XCZFBean. A record is deleted locally only after the server accepts it
 * and its pictures have been sent, so failed records are tried again on the next run. Progress and
 * failures are appended to upload.log on external storage.
 */
package com.selvelix.jwt.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.dao.DatabaseHelper;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.util.AlarmManagerUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sender must attach the user context under "user_context"; it is passed on to the
		// next scheduled broadcast.
		final cn.gov.dalvenia.jwt.core.Context userContext = (cn.gov.dalvenia.jwt.core.Context)intent.getSerializableExtra("user_context");
		
		AsyncTask<Object, Void, Object> task = new AsyncTask<Object, Void, Object>(){

			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					XCZFBean xczfBean = new XCZFBean(userContext, context);
					
					HistoryMgr historyMgr = new HistoryMgr(context);
					historyMgr.setUserContext(userContext);
					
					QueryBuilder<HistoryEntity, String> qb = historyMgr.dao.queryBuilder();
					Where<HistoryEntity, String> where = qb.where();
					where.notIn("zt", 0, 1, 3);

					List<HistoryEntity> list = where.query();
					
					//上传勤务数据列表
					uploadList(xczfBean, historyMgr, list);
				} catch (Exception e) {
					e.printStackTrace();
					writeLog("同步任务失败!" + e.getMessage());
				}
				return null;
			}
			
			protected void onPostExecute(Object result) {	
				// This runs whether the upload succeeded or not, so the sync keeps repeating.
				AlarmManagerUtil.sendUpdateBroadcast(userContext, context);		        
			}
			
			
			private void uploadList(XCZFBean xczfBean, HistoryMgr historyMgr, List<HistoryEntity> list) {
				Log.e("dev debug!!!","in uploadList");
				if (list != null) {
				if(list.size() > 0){
					Log.e("dev debug!!!","待上传数据:" + (list==null?"null":String.valueOf(list.size())));
					writeLog("待上传数据:" + (list==null?"null":String.valueOf(list.size())));
				}
				// Each record has its own catch, so one failure doesn't stop the rest and leaves
				// that record in the store.
				for (HistoryEntity item : list) {
					try {
						//获取数据信息
						HashMap<String, Object> data = item.getDataMap();
						String result = xczfBean.saveXCZF(item.getWslb(), item.getWsbh(), data);
						// "-100" marks a rejected record, which is kept for the next run.
						if ("-100".equals(result)) {
							Log.d("DEBUG", "数据同步失败!");
							writeLog(item + "数据同步失败!");
						} else {
							// When JJPIC is present, YJPIC and WSZJPIC are read too; an exception
							// from any picture upload skips the delete below, and the record is
							// sent again next run.
							if(data.containsKey("JJPIC")){//可能包含图片
								uploadPic(data.get("JJPIC").toString(), xczfBean);
								uploadPic(data.get("YJPIC").toString(), xczfBean);
								uploadPic(data.get("WSZJPIC").toString(), xczfBean);
							}
							writeLog(item + "数据同步成功!");
							Log.e("dev debug!!!","数据同步成功!");
							historyMgr.delete(item.getGuid(), item.getWslb(),item.getWsbh());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						writeLog("单条数据同步失败!" + e.getMessage());
						Log.e("dev debug!!!","单条数据同步失败!" + e.getMessage());
					}
				}
				} else return;
			}};		

		task.execute();
		
	}
	protected void writeLog(String text) {
		Log.d("background", text);
		
		String path = DatabaseHelper.getExtStore() + "/jwt/logs/";	
		
		try {
			//获取日志文件路径
			File logFile = new File(path, "upload.log");
			
			if (!logFile.exists()) {
				logFile.getParentFile().mkdirs();
				logFile.createNewFile();
			} else if (logFile.length() > 20971520) {
				//log 文件已经超出20M,删除日志文件
				logFile.delete();
				logFile.createNewFile();
			}
			
			if (logFile.canWrite()) {
				FileWriter fw = new FileWriter(logFile, true);
				fw.write(new Date() + "::" + text + "\n\r");
				fw.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void uploadPic(String strImgName, XCZFBean xczfBean) throws Exception {
		String strImgPath = Environment.getExternalStorageDirectory().toString() + "/jwt/upload_pic/";
		File fileImg = new File(strImgPath, strImgName);
		String memo="PDA_XCZF_FXCZF";
		// A picture missing locally is skipped without a log line.
		if (fileImg.exists()) {
			writeLog("检测是否上传 ...");
			// "0" leads to an upload and "1" means already stored; after SavePic returns "1",
			// CheckPic is asked again to confirm the server holds the file.
			String result =  xczfBean.CheckPic(strImgName, fileImg.length(), memo);
			if ("0".equals(result)) {
				byte[] data = getBytes(strImgPath, strImgName);
				if (data == null){
					writeLog("无本地缓存 ...");
				} else {
					writeLog("上传中 ...");
					result = xczfBean.SavePic(strImgName, memo, data);
					if ("1".equals(result)) {
						writeLog("验证中 ...");
						result =  xczfBean.CheckPic(strImgName, fileImg.length(), memo);
						if ("1".equals(result)) {
							writeLog("上传成功...");
						} else
							writeLog(strImgName+"图片上传失败！\n");
					} else if ("-1".equals(result)){
						writeLog("不存在图片对应的记录!");
					} else
						writeLog(strImgName+"图片上传失败！\n");
				}					
			} else if ("1".equals(result)) {
				writeLog("已经上传");
			} else 
				writeLog("检测失败！");
		}
	}
	
	/**
	 * Reads the file in 32000-byte chunks and returns null if it can't be opened or read. The size
	 * is logged in whole KB, so 50000 bytes logs as 48 kb.
	 */
	public byte[] getBytes(String picpath,String picname) {
		writeLog("读取图片"+picname);
		byte[] buffer = null;
		try {
			File file = new File(picpath, picname);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[32000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
			writeLog("图片大小"+buffer.length/1024+"kb");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}


}

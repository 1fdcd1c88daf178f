/*
 * Uploads up to three evidence pictures for one record to the server and reports the outcome in a
 * dialog. The upload Executeable is installed in the constructor. It reads picture file names from
 * the shared data map and, for each non-empty one, asks XCZFBean whether the server already holds
 * it. If not, it sends the bytes from the local upload_pic folder and checks again. Failures
 * collect in sb, which decides the boolean that showResult expects; on success the record is saved
 * to local history and the user returns to the parking main screen.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

public class UploadImageTask extends JwtTask{
	private String wslb;
	private HistoryMgr history;
	/**
	 * Gets one line per picture whose save did not verify; nothing here clears it between runs, so
	 * it alone decides the returned result.
	 */
	StringBuffer sb = new StringBuffer();
	private Map<String, Object> dataMap;
	private XCZFBean xczfbean;
	private String strImgPath;
	
	public UploadImageTask(Context ctx, MessageHandler msgHandler,
			String wslb,Map<String, Object> dataMap,XCZFBean xczfbean) throws Exception {
		super(ctx, msgHandler);
		// Field initializers run after super() returns, so upload is already built when it is
		// installed here.
		this.setExe(upload);
		this.xczfbean=xczfbean;
		this.dataMap=dataMap;
		this.wslb=wslb;
		this.history = new HistoryMgr(ctx);
		// Picture names from the data map are resolved against this folder by both uploadPic and
		// getBytes.
		this.strImgPath =  Environment.getExternalStorageDirectory().toString()+"/jwt/upload_pic/" ;
	}
	
	Executeable upload = new Executeable() {
		String prex=null;		
		@Override
		public Object executeTask(String... param) throws Exception {
		// Keys are handled in the fixed order JJPIC, YJPIC, WSZJPIC; an empty value skips that
		// picture without counting as a failure.
		if(!CommonUtil.isEmpty(getDataMap().get("JJPIC")))
		{
			prex = "上传 1/3";
			info(prex+ " ...");
			uploadPic(getDataMap().get("JJPIC").toString());
		}		
		if(!CommonUtil.isEmpty(getDataMap().get("YJPIC")))
		{
			prex = "上传 2/3";
			info(prex+ " ...");
			uploadPic(getDataMap().get("YJPIC").toString());
		}		
		if(!CommonUtil.isEmpty(getDataMap().get("WSZJPIC")))
		{
			prex = "上传 3/3";
			info(prex+ " ...");
			uploadPic(getDataMap().get("WSZJPIC").toString());
		}		 
			// A picture whose upload failed (collected in sb) makes the result false.
			return sb.length() == 0;				
		}

		private void uploadPic(String picName) throws Exception
		{
			File file = new File(strImgPath,picName);
			info("检测是否上传 ...");
			// The local file size is part of the server check; File.length() gives 0 when the file
			// is missing.
			String retCheck = xczfbean.CheckPic(picName, file.length(), wslb); 
			if("0".equals(retCheck))  //未上传
			{
				byte[] bytePic = getBytes(picName);
	
				// A null buffer means the file could not be read; this is not added to sb, so it
				// does not make the result false.
				if(bytePic==null)
				{
					info("无本地缓存 ...");
				}
				else
				{
					info("上传中 ...");
					// "1" leads to a second check of the stored copy, "-1" ends without recording
					// a failure, and any other value, or a second check other than "1", falls
					// through to the failure record below.
					retCheck = xczfbean.SavePic(picName, wslb,bytePic);
					if("1".equals(retCheck)) //上传成功，继续验证 
					{
						info("验证中 ...");
						retCheck = xczfbean.CheckPic(picName, file.length(), wslb);
						if("1".equals(retCheck))
						{
							info("上传成功...");
							return;
						}
					}
					else if("-1".equals(retCheck))
					{
						info("不存在图片对应的记录!");
						return;
					}
					//否则上传失败
					sb.append(picName+"图片上传失败！\n");
					info(picName + "图片上传失败！");
				}
				
			}
			else if("1".equals(retCheck)) //已经上传
			{
				info("已经上传");
			}
			else //失败
			{
				info("检测失败！");
			}
		}
		
		 public byte[] getBytes(String filePath) {
			 info("读取图片"+filePath);
				byte[] buffer = null;
				try {
					 File file = new File(strImgPath,filePath);
					FileInputStream fis = new FileInputStream(file);
					ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
					// Reads in 32000-byte chunks; a 70000-byte file takes at least three reads,
					// and its size shows as 70000/1024 = 68 kb by integer division.
					byte[] b = new byte[32000];
					int n;
					while ((n = fis.read(b)) != -1) {

						bos.write(b, 0, n);
					}
					fis.close();
					bos.close();
					buffer = bos.toByteArray();
					info("图片大小"+(buffer.length/1024)+"kb");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return buffer;
			}

		@Override
		public void showResult(Object rst) {
			boolean checkResult = (Boolean) rst;
			NewCustomDialog.Builder b = new NewCustomDialog.Builder(getCtx());
			b.setTitle("执行结果");
			if (!checkResult) {
				Toast.makeText(getCtx(), "验证失败！", Toast.LENGTH_SHORT).show();
				b.setMessage("验证失败！");
			} else {
				b.setMessage("上传完毕！");
				try {
					// Needs a BH entry in the map and stores the record with status 2; a
					// SQLException still counts as uploaded and only changes the message.
					history.saveIndb(wslb, getDataMap().get("BH").toString(),
							dataMap,2);
				} catch (SQLException e) {
					e.printStackTrace();
					b.setMessage("上传完毕！,本地数据更改失败" + e.getMessage());
					
				}
				// Only the success dialog gets this button; it starts the parking main activity
				// with FLAG_ACTIVITY_CLEAR_TOP and finishes this one.
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 返回违法停车主页面，并关闭当前页面
						Intent intent = new Intent();
						intent.setClass((Activity) getCtx(),
								WFTCTabMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						((Activity) getCtx()).startActivity(intent);
						((Activity) getCtx()).finish();

					}
				});
			}
			b.show();			
		}
		

		private void info(String msg)
		{
		}
	};
	
	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}	


}

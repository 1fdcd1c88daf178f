/*
 * Background upload of up to three pictures named in dataMap under JJPIC, YJPIC and WSZJPIC, read
 * from the upload folder and sent through XCZFBean. Each picture is first checked with CheckPic.
 * Only a "-1" reply leads to SavePic and a second check, and failure lines are gathered in sb.
 * Progress goes to the message handler as UPDATE messages. showResult shows a toast and finishes
 * the context, so the context must be an Activity.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.widget.Toast;

import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class TestUpdateTask extends JwtTask{
	protected Map<String,Object> dataMap;
	private XCZFBean xczfbean;
	private String wslb;
	private String strImgPath;
	
	public TestUpdateTask(Context ctx, MessageHandler msgHandler,String wslb, Map<String,Object> dataMap,XCZFBean xczfbean) throws Exception {
		super(ctx, msgHandler);
		this.setExe(upload);
		this.dataMap = dataMap;
		this.xczfbean = xczfbean;
		this.wslb = wslb;
		strImgPath = Environment.getExternalStorageDirectory().toString() + "/jwt/upload_pic/";
	}
	
	/**
	 * Gathers a line for each failed picture; executeTask uses only whether it is empty.
	 */
	StringBuffer sb = new StringBuffer();
	Executeable upload = new Executeable() {
		
		// Step label such as "上传 2/3"; it stays set to the last picture started.
		String prex = null;
		@Override
		public void showResult(Object rst) {
			String checkResult = (String)rst;
			// Any reply other than "-100" is reported as saved, and the activity closes in both
			// cases.
			if("-100".equals(checkResult))
				Toast.makeText(getCtx(), "验证失败！", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getCtx(), "保存成功！", Toast.LENGTH_SHORT).show();
			((Activity)getCtx()).finish();
		}
		
		@Override
		public Object executeTask(String... params) throws Exception {
			//上传图片
			if(!CommonUtil.isEmpty(dataMap.get("JJPIC"))){
				prex = "上传 1/3";
				info(prex+" ...");
				uploadPic(dataMap.get("JJPIC").toString());
			}
			if(!CommonUtil.isEmpty(dataMap.get("YJPIC"))){
				prex = "上传 2/3";
				info(prex+" ...");
				uploadPic(dataMap.get("YJPIC").toString());
			}
			if(!CommonUtil.isEmpty(dataMap.get("WSZJPIC"))){
				prex = "上传 3/3";
				info(prex+" ...");
				uploadPic(dataMap.get("WSZJPIC").toString());
			}
			// A picture whose upload failed (collected in sb) gives "-100", reported as failed
			return sb.length() > 0 ? "-100" : "0";
		}
		
		private void info(String msg){
			Message info = getMsgHandler().obtainMessage();
			// With prex "上传 2/3" and msg "上传中 ...", the handler receives "上传 2/3:上传中 ...".
			info.obj = prex!=null?(prex+":"+msg):msg;
			info.what = MessageHandler.UPDATE;
			getMsgHandler().sendMessage(info);
		}
		
		private void uploadPic(String picName) throws Exception{
			File file = new File(strImgPath, picName);
			info("检测是否上传 ...");
			// Reply codes: "-1" means not yet on the server, "1" means already there, and anything
			// else ends this picture.
			String retCheck = xczfbean.CheckPic(picName, file.length(), wslb);
			if("-1".equals(retCheck)){//没有上传
				byte[] pic = getBytes(picName);
				info("上传中 ...");
				// Without a local copy (pic null) nothing is sent, and the picture counts as failed.
				retCheck = pic == null ? null : xczfbean.SavePic(picName, wslb, pic);
				// An upload counts only when SavePic returns "1" and the recheck then returns "1";
				// any other result falls through to the failure lines.
				if("1".equals(retCheck)){
					info("验证中 ...");
					retCheck = xczfbean.CheckPic(picName, file.length(), wslb);
					if("1".equals(retCheck)){
						info("上传成功...");
						getMsgHandler().sendMessage(msg);
						return;
					}
				}else if("-1".equals(retCheck)){
					info("不存在图片对应的记录!");
				}
			}else if("1".equals(retCheck)){
				info("已经上传");
				// This return and the one below skip sb, so "already uploaded" and a failed check
				// never make the result "-100".
				return;
			}else{
				info("检测失败！");
				return;
			}
			sb.append(picName+"图片上传失败！\n");
			info(picName+"图片上传失败！");
		}
		
		public byte[] getBytes(String filePath){
			info("读取图片"+filePath);
			byte[] buffer = null;
			try {
				File file = new File(strImgPath ,filePath);
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
				// Copies the file in 32000-byte chunks until read returns -1.
				byte[] b = new byte[32000];
				int n;
				while ((n = fis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				fis.close();
				bos.close();
				buffer = bos.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A missing or unreadable file leaves buffer null.
			if(buffer!=null)
				info("图片大小"+(buffer.length/1024)+"kb");
			return buffer;
		}
		
	};
	

}

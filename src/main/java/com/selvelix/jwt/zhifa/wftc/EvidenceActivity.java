/*
 * Runs the evidence tab of a tab screen: it photographs two evidence shots, stamps a watermark on
 * each, and records their file names for saving. capture takes the violation place from the
 * sibling "wftc.wf" activity and starts the camera with a target file in the upload folder.
 * onActivityResult then runs ImageHandleTask in the background, which shrinks the photo,
 * watermarks it, overwrites the file and shows a thumbnail tagged with the capture's uuid. save
 * and showOld convert between those tags and "<uuid>.JPG" names under JJPIC and YJPIC, while
 * WSZJPIC carries fd_fileName.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.gov.dalvenia.jwt.core.Context;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.util.Auth;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ImageUtil;
import com.selvelix.jwt.zhifa.common.AbsSaveActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class EvidenceActivity extends AbsSaveActivity{
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	protected static final int TAKE_PHOTO_WITH_DATA = 0;
	/**
	 * The image view that gets the thumbnail, chosen by the latest capture and written in
	 * showResult.
	 */
	ImageView capTarget;
	/**
	 * Holds the upload folder after init, then each capture replaces it with that photo's target
	 * file, which onActivityResult and the task read.
	 */
	protected File out;
	protected String fd_fileName;
	protected String strImgPath;
	/**
	 * Set fresh by each capture; the view's tag only becomes this value when the task's showResult
	 * runs.
	 */
	private String uuid;
	/**
	 * Place and time data for the watermark, read by ImageHandleTask.
	 */
	protected HashMap<String, Object> dataMap;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xczf_tab_zhengju);
        // Random name ending in ".JPG", stored as WSZJPIC by save; showOld and the subclass
        // replace it with a saved name.
        fd_fileName = UUID.randomUUID().toString()+".JPG";
        init();
    }

    private void init() {
    	// Ends in a slash, so file names are appended directly to build full paths.
    	strImgPath = Environment.getExternalStorageDirectory().toString() + "/jwt/upload_pic/";
		out = new File(strImgPath);
		// The folder must exist before the camera or saveImage writes photos into it.
		if (!out.exists()) {
			out.mkdirs();
		}     
	}
	
    
    
	public void delete(View target) {
		// The button's grandparent row holds the photo at child 2, as in capture; clearing the tag
		// makes save() write "null.JPG" for it.
		ImageView photo = (ImageView)(((LinearLayout)target.getParent().getParent()).getChildAt(2)); 
		photo.setTag(null);
		photo.setImageDrawable(getResources().getDrawable(R.drawable.photo_96));
	}
	
	public void capture(View target) {
		// Requires this activity to be hosted by a TabMainActivity; the weifa lookup returns null
		// until that tab's activity has been created.
		TabMainActivity tab = (TabMainActivity)getParent();
		WFTCWeifaActivity weifa = (WFTCWeifaActivity)tab.getLocalActivityManager().getActivity("wftc.wf");
		if(weifa == null)
			info("请先填写违法地点!");
		else{
			EditText wfdddm = (EditText)weifa.findViewById(R.id.xczf_weifa_wfdddm);
			if(!CommonUtil.isnotnull(wfdddm))
				info("请先填写违法地点!");
			else{
				// Each capture gets a new map, which saveWFDD is given to fill; the task reads
				// WFLDDM, WFDDMC, GL, M, WFLDMC and WFSJ from it.
				dataMap = new HashMap<String,Object>();
				weifa.saveWFDD(dataMap);
		        // The photo view is found the same way delete finds it: child 2 of the button's
		        // grandparent row.
		        capTarget = (ImageView)(((LinearLayout)target.getParent().getParent()).getChildAt(2));
		        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        // If the capture is cancelled, the view keeps its previous tag, because the tag
		        // changes only after processing.
		        uuid = UUID.randomUUID().toString();
		        String fileName = uuid + ".JPG";
		        String imgPath = strImgPath + fileName;
		        out = new File(imgPath);
		        imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		        // The camera writes the full-size photo straight to out, so the result intent's
		        // data is not used.
		        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		        startActivityForResult(imageCaptureIntent, TAKE_PHOTO_WITH_DATA);
			}
		}
		
	}
	
	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	       if((requestCode == TAKE_PHOTO_WITH_DATA) && (resultCode == RESULT_OK)) {
	           try {
	        	  Log.d("DEBUG", "::::::camera::::-->回调");
               // A RESULT_OK with no file at the target path is reported as a capture error, as is
               // one reaching a recreated screen, whose out is still the folder.
               if(out!=null && out.isFile()){
    	    	    ImageHandleTask task = new ImageHandleTask(EvidenceActivity.this,msgHandler);
    	    		task.execute();
               }else{
            	   info("拍照出错");
               }
	           } catch (Exception e) {
	               Toast.makeText(this.ctx, "拍照出错...", Toast.LENGTH_LONG).show() ;
	           }
	       }
	   }
	/**
	 * Overwrites the file with a quality-100 JPEG; an IOException is only printed.
	 */
	private void saveImage(File file,Bitmap mBitmap){
	    try {
	        FileOutputStream out = new FileOutputStream(file);
	        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
	        out.close(); 
	    } catch (IOException e) {
	        e.printStackTrace();
	    } 
	}
	
	/**
	 * Background job with no network need that turns the captured file into a watermarked file and
	 * a thumbnail.
	 */
	class ImageHandleTask extends JwtTask{
		Executeable execute = new Executeable() {
				@Override
				public Object executeTask(String... params) throws Exception {
					// Caps the decode near 512x384, so later steps work on a reduced bitmap rather
					// than the full camera image.
					int reqWidth = 512;
					int reqHeight = 384;
					Bitmap bitmap = CommonUtil.decodeSampledBitmapFromResource(out.getAbsolutePath(), reqWidth, reqHeight);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Context context = EvidenceActivity.this.getContext();
					String DZDQ = context.getUserInfo().get("DZDQ");
					String location = "";
					// An empty or "0000" WFLDDM uses the place name plus kilometres and metres;
					// otherwise the road name plus metres. For example, WFDDMC "A", GL 3 and M 0
					// give "A3公里", and a zero part is left out.
					if(CommonUtil.isEmpty(CommonUtil.getString(dataMap,"WFLDDM")) || "0000".equals(CommonUtil.getString(dataMap,"WFLDDM")))
						location = CommonUtil.getString(dataMap,"WFDDMC") + (CommonUtil.getInt(dataMap, "GL")>0?dataMap.get("GL")+"公里":"") + (CommonUtil.getInt(dataMap, "M")>0?dataMap.get("M")+"米":"");
					else
						location = CommonUtil.getString(dataMap,"WFLDMC") + (CommonUtil.getInt(dataMap, "M")>0?dataMap.get("M")+"米":"");
					Date wfsj = (Date) dataMap.get("WFSJ");
					// Placeholder stamped when the map has no violation time.
					String date = "--:--:--";
					if(wfsj!=null)
						date = sdf.format(wfsj);
					// The check code is the MD5 of device, location and date joined by "||"; only
					// the first half of the digest string is printed on the image.
					String md5 = Auth.MD5(DZDQ+"||"+location+"||"+date);
					bitmap = ImageUtil.createWatermark(bitmap,null,new String[]{"设备编号:"+DZDQ,"日期:"+date,"位置:"+location,"校验码:"+md5.substring(0,md5.length()/2)});
					saveImage(out,bitmap);
					BitmapFactory.Options opt = new BitmapFactory.Options(); 
					// Reads the saved file back at one-eighth of each side, just for the on-screen
					// thumbnail.
					opt.inSampleSize = 8; 
					Bitmap show = BitmapFactory.decodeFile(out.getAbsolutePath(), opt);
					return show;
				}
				@Override
				public void showResult(Object rst) {
					Bitmap result = (Bitmap) rst;
					capTarget.setImageBitmap(result);
					// After this tag is set, save writes the photo name as this uuid plus ".JPG",
					// matching the file written by capture.
					capTarget.setTag(uuid);
				}
	        };
		public ImageHandleTask(android.content.Context ctx, MessageHandler msgHandler) {
			super(ctx, msgHandler);
			this.needNetWork = false;
			this.setExe(execute);
		}
		
	}
	
	@Override
	public void save(Map<String,Object> dataMap){
		// An image never captured, or one cleared by delete, has a null tag, so its name saves as
		// "null.JPG".
		String jj = (String) findViewById(R.id.img_jj).getTag();
		String yj = (String) findViewById(R.id.img_yj).getTag();
		dataMap.put("JJPIC", jj+".JPG");
		dataMap.put("YJPIC", yj+".JPG");
		dataMap.put("WSZJPIC", fd_fileName);
	}
	
	@Override
	public void showOld(Map<String,Object> dataMap) throws Exception{
		String jjpic = CommonUtil.getString(dataMap, "JJPIC");
		String yjpic = CommonUtil.getString(dataMap, "YJPIC");
		// Restoring the name keeps a later save writing the same WSZJPIC file name.
		this.fd_fileName = CommonUtil.getString(dataMap, "WSZJPIC");
		showPic(R.id.img_jj, jjpic);
		showPic(R.id.img_yj, yjpic);
	}
	
	private void showPic(int id,String fileName){
		ImageView view = (ImageView) findViewById(id);
		BitmapFactory.Options opt = new BitmapFactory.Options(); 
		// Loads saved photos at a quarter of each side to keep memory low.
		opt.inSampleSize = 4; 
		String imgPath = strImgPath + fileName;
		Bitmap img = BitmapFactory.decodeFile(imgPath, opt);
		view.setImageBitmap(img);
		// Cuts the four-character ".JPG" ending, so the tag matches the uuid form that save
		// appends to again.
		String tag = fileName.substring(0, fileName.length()-4);
		view.setTag(tag);
	}
}

/*
 * Evidence screen for the penalty-notice stage, built on EvidenceActivity. It takes the record map
 * and document type from the launching intent, captures one photo under the fixed WSZJPIC name,
 * and reuses the parent's onActivityResult and watermark task. save then stores the record in
 * local history, broadcasts to UpdateReceiver and, once the dialog is confirmed, returns to the
 * list or tab screen.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvelix.jwt.R;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.core.UpdateReceiver;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.HistoryListActivity;

import java.io.File;
import java.util.HashMap;

public class EvidenceFadanActivity extends EvidenceActivity {
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the parent's layout; the upload folder was already created by super.onCreate.
        setContentView(R.layout.xczf_tab_zhengju_fd);
        Intent intent = getIntent();
        // The DATA extra must be a HashMap; the inherited watermark task reads its place fields
        // from this same map.
        dataMap = (HashMap<String, Object>) intent.getSerializableExtra("DATA");
        this.fd_fileName = CommonUtil.getString(dataMap, "WSZJPIC");
        wslb = intent.getStringExtra("wslb");
    }

	
	@Override
	public void capture(View target) {
		capTarget = (ImageView)(((LinearLayout)target.getParent().getParent()).findViewById(R.id.img_fd));
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No location check and no new uuid here: every capture writes to the same WSZJPIC file,
        // so retaking the photo overwrites it.
        String imgPath = strImgPath + fd_fileName;
        out = new File(imgPath);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        startActivityForResult(imageCaptureIntent, TAKE_PHOTO_WITH_DATA);
	}
	
	private String wslb;
	
	/**
	 * Click handler separate from the inherited save(Map); a missing BH entry throws, and the
	 * error message is shown by info.
	 */
	public void save(View target){
		try{
			HistoryMgr history = new HistoryMgr(ctx);
			history.saveIndb(wslb, dataMap.get("BH").toString(), dataMap,2);
			// Hands the user context to UpdateReceiver, which the dialog text links to uploading
			// pictures in the background.
			Intent i= new Intent(ctx,UpdateReceiver.class);
			i.putExtra("user_context", this.getContext()); 
			this.sendBroadcast(i); 
			NewCustomDialog.Builder b = new NewCustomDialog.Builder(this);
			b.setTitle("执行结果");
			b.setMessage("处理成功，图片后台上传，请点击确定返回");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// Records marked FROM "REMOTE" go back to the history list, reusing its
					// running instance; all others clear back to the WFTC tab screen.
					if("REMOTE".equals(CommonUtil.getString(dataMap, "FROM"))){
						intent.setClass(EvidenceFadanActivity.this, HistoryListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					}else{
						intent.setClass(EvidenceFadanActivity.this, WFTCTabMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
					finish();
				}
			});
			b.show();
		}catch(Exception e){
			info(e.getMessage());
		}
	}
	
}

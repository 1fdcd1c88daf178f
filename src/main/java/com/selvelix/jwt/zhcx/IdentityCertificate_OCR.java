/*
 * Reads an ID-card number from a bitmap with Tesseract OCR and posts it to a Handler. run sets up
 * the engine, takes the recognised text, keeps the first token that IDValidateUtil accepts, or an
 * empty string if none, and sends it as msg.obj. After sending, it drops the bitmap and handler,
 * so an instance supports a single run.
 */
package com.selvelix.jwt.zhcx;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.selvelix.jwt.acty.CommonActivity;
import com.selvelix.jwt.util.IDValidateUtil;

public class IdentityCertificate_OCR implements Runnable{
    private Handler handler;
    private Bitmap bitmap;
    private static final String DEFAULT_LANGUAGE = "sfz";
    CommonActivity activity;

    public IdentityCertificate_OCR(CommonActivity activity, Handler handler, Bitmap bitmap){
        this.handler = handler;
        this.bitmap = bitmap;
        this.activity = activity;
    }

    @Override
    public void run(){
        TessBaseAPI baseApi = new TessBaseAPI();
        baseApi.setDebug(true);
        // The whitelist limits recognition to digits and X, the characters that appear in an ID
        // number.
        baseApi.setVariable("tessedit_char_whitelist", "0123456789X");
        baseApi.init(activity.getAssetsPathFromSD(), DEFAULT_LANGUAGE, 3);
        //按单个文本块识别
        baseApi.setPageSegMode(6);
        baseApi.setImage(bitmap);
        String ret = "";
        String str = baseApi.getUTF8Text();
        // Tokens are split on single spaces and newlines, so a number broken by a space inside it
        // will not pass isIdcard.
        String[] strs = str.split(" |\n");
        for(String s:strs) {
            Log.d("DEBGU","识别内容:"+s);
            //筛选身份证号码
            if(IDValidateUtil.isIdcard(s)) {
                ret = s;
                Log.d("DEBGU","提取:"+s);
                break;
            }
        }
        // clear and end release the engine's image and native resources before the result is
        // posted.
        baseApi.clear();
        baseApi.end();
        Message msg = new Message();
        msg.obj =ret;
        handler.sendMessage(msg);

        bitmap = null;
        handler=null;

    }
}

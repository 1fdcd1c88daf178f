/*
 * Shows a modal progress dialog built from one style and layout, with a message line and an
 * animated image. One static instance is shared: createDialog cancels any dialog still showing,
 * builds a new centered one and stores it, and the static show overloads call createDialog, set
 * the message and show it. setMessage, setTitle, setNotLoad and onWindowFocusChanged act on that
 * static instance rather than on this. show and dismiss cast the context to Activity and call
 * through only while that Activity is not finishing.
 */
package com.selvelix.jwt.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.jwt.R;

public class NewProgressDialog extends Dialog{

	/**
	 * Last dialog built by createDialog; the instance methods below read it instead of this, so
	 * they act on whichever dialog was created most recently.
	 */
	private  static   NewProgressDialog progressDialog = null;
	private Context context = null;

	public NewProgressDialog(Context context){
		super(context);
		this.context = context;
	}

	public NewProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static NewProgressDialog createDialog(Context context){
		// A dialog still showing is cancelled before its reference is overwritten, as nothing
		// could close it afterwards.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		progressDialog = new NewProgressDialog(context, R.style.Dialog);
		 progressDialog.setContentView(R.layout.ui_myprogressdialog);
		 progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		 // Only outside touches are ignored here; cancelable is left at its default.
		 progressDialog.setCanceledOnTouchOutside(false);
		return progressDialog;
	}

	public void updateProgress(String value){
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		if (progressDialog == null){
			return;
		}
		// The animation can start only once the window has focus; the image's background must be
		// an AnimationDrawable or the cast throws.
		ImageView imageView = (ImageView) progressDialog.findViewById(R.id.imageView1);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
		animationDrawable.start();
	}

    @Override
    public void dismiss() {
    	if (context!=null) {
            // A context that is not an Activity throws ClassCastException here; with a finishing
            // Activity the dialog is simply left alone.
            if (!((Activity) context).isFinishing()) {
                super.dismiss();
            }
        }
    }
    
    public NewProgressDialog setTitle(String strTitle){
    	setMessage(strTitle);
    	// Returns the static instance, which differs from this if createDialog has run again
    	// since.
    	return progressDialog;
    	
    }
    
    public NewProgressDialog setMessage(String strMessage){
    	TextView tvMsg = (TextView) progressDialog.findViewById(R.id.title);
    	
    	// The title view may be absent from the layout, in which case the message is silently
    	// dropped.
    	if (tvMsg != null){
    		tvMsg.setText(strMessage);
    	}
    	
    	return progressDialog;
    }
    
    public  static NewProgressDialog setNotLoad (){
    	// Static, so calling it before any createDialog throws a NullPointerException.
    	ImageView imageView = (ImageView) progressDialog.findViewById(R.id.imageView1);
    	imageView.setVisibility(View.GONE);
    	return progressDialog;
    }
    public  static  NewProgressDialog  show(Context ctx,String msg){    
        NewProgressDialog  pd = NewProgressDialog.createDialog(ctx);     
         pd.setMessage(msg);
         pd.show();    
        return pd;  
    }  
    
    public  static  NewProgressDialog  show(Context ctx,String msg,boolean isLoad ){    
        NewProgressDialog  pd = NewProgressDialog.createDialog(ctx);
        // The image is hidden before show; onWindowFocusChanged still starts its animation, just
        // invisibly.
        if(!isLoad){
        	ImageView imageView = (ImageView) progressDialog.findViewById(R.id.imageView1);
        	imageView.setVisibility(View.GONE);
        }
         pd.setMessage(msg);
         pd.show();    
        return pd;  
    }  
    
    @Override
    public void show() {
    	if(context!=null){
    		if(!((Activity) context).isFinishing()){
    			super.show();
    		}
    	}
    }
}

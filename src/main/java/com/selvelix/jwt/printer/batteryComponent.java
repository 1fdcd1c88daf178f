/*
 * Shows the printer battery level as one of six images in the ImageView with id battery in the
 * current activity. VolCalculate reads a percentage through the service passed to setChatService.
 * getBattery maps that percentage to an image index held in a static field, and updateBattery
 * posts index + OFFSET to mHandler, which sets the image on the handler's thread. start must run
 * before setActivity or updateBattery, because mHandler is created there. start also launches a
 * thread that refreshes the level every five minutes while isRunning is true.
 */
package com.selvelix.jwt.printer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.ApplicationEx;

import java.util.concurrent.ExecutorService;

public class batteryComponent {
	/**
	 * Message codes are OFFSET plus the imagelist index, so 100 maps to image 0 and 105 to image
	 * 5.
	 */
	public final static int BATTERY_DEFAULT = 100;
	public final static  int BATTERY_POWER_LOW = 101;
	public final static  int BATTERY_TWOBLOCK = 102;
	public final static  int BATTERY_THREEBLOCK = 103;
	public final static  int BATTERY_FOURBLOCK = 104;
	public final static  int BATTERY_POWER_FULL = 105;
	public final static  int OFFSET = 100;
	/**
	 * Static, so every instance shares the last computed level, and updateActivity shows it
	 * without recalculating.
	 */
	private static int index = 0;
	private final static Integer imagelist[]={
		    R.drawable.defaultstatus,
		    R.drawable.batterypowerlow,
		    R.drawable.twoblock,
		    R.drawable.threeblock,
		    R.drawable.fourblock, 
		    R.drawable.powerfull
		};
	ExecutorService ThreadPool = null;
	private  VoltageCalculate VolCalculate    = null;
	private  Activity   mcurrentActivity      = null;
	private  ImageView  imageview             = null;
	private  Handler    mHandler              = null;	
	boolean isRunning = false;
    public batteryComponent(ApplicationEx application)
    {
    	VolCalculate    = new VoltageCalculate();
    	
    }  
    public void setActivity(Activity currentActivity)//设置Activity
    {
    	mcurrentActivity = currentActivity; 
    	updateActivity();
    	updateBattery();
    }
    public void updateActivity() //更新Activity
    {
    	// The current activity's layout must contain a view with id battery; otherwise imageview
    	// is null and the next line throws.
    	imageview = (ImageView)mcurrentActivity.findViewById(R.id.battery);
    	imageview.setImageResource(imagelist[index]);
    }
    public void setChatService(ApplicationEx application)    //设置透传服务
    {     	
    	if (VolCalculate!= null)
    		VolCalculate.setChatService(application.getmChatService());
	} 
    public void start() 
    {
    	isRunning = true;
    	new Thread(new Runnable() {
    		public void run() {
    			while (isRunning) {
    				try {
    					// 300000 ms is five minutes, and the first refresh comes only after a full
    					// wait.
    					Thread.sleep(300000);
    					// Runs on the background thread; posting through mHandler moves the image
    					// change onto the handler's thread.
    					updateBattery();
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
    		}
    	}).start();
		// A Handler built without a Looper binds to the calling thread's looper, so start must be
		// called on a thread that has one, normally the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case BATTERY_DEFAULT:
					if (imageview != null) {
						imageview.setImageResource(imagelist[0]);
					}
					break;
				case BATTERY_POWER_LOW:
					if (imageview != null) {
						imageview.setImageResource(imagelist[1]);
					}
					break;
				case BATTERY_TWOBLOCK:
					if (imageview != null) {
						imageview.setImageResource(imagelist[2]);
					}
					break;
				case BATTERY_THREEBLOCK:
					if (imageview != null) {
						imageview.setImageResource(imagelist[3]);
					}
					break;
				case BATTERY_FOURBLOCK:
					if (imageview != null) {
						imageview.setImageResource(imagelist[4]);
					}
					break;
				case BATTERY_POWER_FULL:
					if (imageview != null) {
						imageview.setImageResource(imagelist[5]);
					}
					break;
				}
				if (imageview != null) {
					imageview.invalidate();
				}
			}
		};
	}
    public void getBattery()//更新电量信息
    {
    	//计算电量
    	int Percent = VolCalculate.getBatteryPercent();
    	// For example, 75 gives index 4 (fourblock), both 15 and 5 give 1, and 0 or any negative
    	// value gives 0.
    	if (Percent > 80) {
    		index = 5;
    	} else if (Percent <= 80 && Percent > 60) {
    		index = 4;
    	} else if (Percent <= 60 && Percent > 40) {
    		index = 3;
    	} else if (Percent <= 40 && Percent > 20) {
    		index = 2;
    	} else if (Percent <= 20 && Percent > 10) {
    		index = 1;
    	} else if (Percent <= 10 && Percent > 0) {
    		index = 1;
    	} else if (Percent <= 0) {
    		index = 0;
    	}
	}
    public void updateBattery()
    {
    	getBattery();
    	// For example, index 3 sends message 103, which the handler matches as BATTERY_THREEBLOCK
    	// and shows imagelist[3].
    	mHandler.sendMessage(mHandler.obtainMessage(index + OFFSET));    	
	} 
}

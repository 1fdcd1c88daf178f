/*
 * Home screen. On creation it starts GpsService and PrintService, schedules the periodic upload
 * broadcast, and shows a three-image carousel that AutoThread advances every second. The thread
 * only posts messages; handler, running on the main thread, moves the ViewPager and lights the
 * matching indicator dot. itemId is shared: the thread increments it after each post, and
 * onPageSelected overwrites it on a swipe, so auto-advance continues from the chosen page. Back
 * asks for confirmation, clears power_status and calls exit.
 */
package com.selvelix.jwt.acty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.dalvenia.util.SDCardInfo;
import cn.gov.dalvenia.util.SDCardUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.adapter.MyViewPagerAdapter;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.service.GpsService;
import com.selvelix.jwt.service.PrintService;
import com.selvelix.jwt.util.AlarmManagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

@SuppressWarnings("deprecation")
public class MainWindow extends MenuActivity {
	TextView appName;
	Button bt_skbd;
	Button bt_txcs;
	private ImageView jzcj_iv;
	ViewPager viewPager;
	List<View> lists;
	public ImageView one;
	public ImageView two;
	public ImageView three;
	/**
	 * Next page to show; it is taken modulo lists.size(), so with three pages it cycles through 0,
	 * 1 and 2.
	 */
	int itemId = 1;
	Set<String> tfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// 启动定位服务
		startGpsService();
		doStartPrintService();
		// 启动定时上传数据
		AlarmManagerUtil.sendUpdateBroadcast(getContext(), ctx, 0);
		viewPager = (ViewPager) findViewById(R.id.vp_picture);
		// Must run before the adapter is built and before AutoThread starts, since the thread uses
		// lists.size() for the modulo.
		initList();
		one = (ImageView) findViewById(R.id.one);
		two = (ImageView) findViewById(R.id.two);
		three = (ImageView) findViewById(R.id.three);
		// Raises the three dots above the pager in drawing order so they stay visible.
		MoveTofront();
		PagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(this, lists);
		viewPager.setAdapter(myViewPagerAdapter);
		viewPager.setCurrentItem(0);
		AutoThread autoThread = new AutoThread();
		// Started only after lists is filled; it loops until isDestroyed() returns true.
		autoThread.start();
		// 设置一个监听器，当ViewPaper中的页面改变时调用
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 这个方法会在屏幕滚动过程中不断被调用
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 此方法是在状态改变的时候调用
			public void onPageScrollStateChanged(int arg0) {
			}

			// 此方法是页面跳转完以后调用
			public void onPageSelected(int position) {
				// Syncing itemId lets a manual swipe decide where auto-advance resumes.
				itemId = position;
			}
		});

	}

	private void doStartPrintService() {
		Intent intent = new Intent();
		intent.setClass(this, PrintService.class);
		startService(intent);
	}

	/**
	 * Built when the activity is constructed, so it uses that thread's looper, the main thread,
	 * which is where view changes must happen.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				// msg.obj holds a boxed Integer, read back through toString and valueOf.
				int id = Integer.valueOf(msg.obj.toString());
				viewPager.setCurrentItem(id);
				SpotImage(id);
			}
			return true;
		}

		// Ids 0, 1 and 2 give dot one, two or three ic_point_p and the others ic_point_n; any
		// other id leaves the dots as they are.
		private void SpotImage(int id) {
			if (id == 0) {
				one.setBackgroundResource(R.drawable.ic_point_p);
				two.setBackgroundResource(R.drawable.ic_point_n);
				three.setBackgroundResource(R.drawable.ic_point_n);
			} else if (id == 1) {
				one.setBackgroundResource(R.drawable.ic_point_n);
				two.setBackgroundResource(R.drawable.ic_point_p);
				three.setBackgroundResource(R.drawable.ic_point_n);
			} else if (id == 2) {
				one.setBackgroundResource(R.drawable.ic_point_n);
				two.setBackgroundResource(R.drawable.ic_point_n);
				three.setBackgroundResource(R.drawable.ic_point_p);
			}
		}
	});

	class AutoThread extends Thread {
		public void run() {
			// Ends with the screen.
			while (!isDestroyed()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = 0;
				// The page is posted before the increment. For example, itemId 4 with three pages
				// posts page 1, then itemId becomes 5.
				msg.obj = itemId % lists.size();
				handler.sendMessage(msg);
				itemId++;
			}
		}
	}

	private void MoveTofront() {
		one.bringToFront();
		two.bringToFront();
		three.bringToFront();

	}

	private void initList() {
		// The order jwt03, jwt02, jwt01 maps to pages 0, 1, 2 and to the dots one, two, three.
		lists = new ArrayList<View>();
		ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.drawable.jwt03);
		ImageView iv2 = new ImageView(this);
		iv2.setImageResource(R.drawable.jwt02);
		ImageView iv3 = new ImageView(this);
		iv3.setImageResource(R.drawable.jwt01);
		lists.add(iv1);
		lists.add(iv2);
		lists.add(iv3);
	}

	@SuppressWarnings("unused")
	private String getIMSIB() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsib = tm.getSubscriberId();
		info("IMSI:" + imsib);
		// The subscriber id is shown in an info dialog first, and a null id is returned as "0".
		if (imsib == null) {
			imsib = "0";
		}
		return imsib;
	}

	@SuppressWarnings("unused")
	private String getIMEIB() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeib = tm.getDeviceId();
		// Unlike getIMSIB, a null device id is returned as is.
		info("IMEI:" + imeib);
		return imeib;
	}

	@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
	private Set<String> getTFB() {
		HashMap<String, SDCardInfo> tfb = SDCardUtil.getSDCardInfo(this);
		return (Set) tfb;
	}

	private void startGpsService() {

		Intent service = new Intent();
		service.setClass(this, GpsService.class);
		startService(service);
	}

	private void stopGpsService() {

		Intent service = new Intent();
		service.setClass(this, GpsService.class);
		stopService(service);
	}

	private void stopPrintService() {
		Intent service = new Intent();
		service.setClass(this, PrintService.class);
		stopService(service);
	}

	void enterSearch() {
		Intent intent = new Intent();
		intent.setClass(this, Search.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		DialogInterface.OnClickListener yes = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only 确定 acts: it writes power_status=false to the private "power" preferences
				// with commit, which blocks until written, then calls exit. No listener is given
				// for the no button, so the activity stays.
				SharedPreferences.Editor power_editor = getSharedPreferences(
						"power", MODE_PRIVATE).edit();
				power_editor.putBoolean("power_status", false);
				power_editor.commit();
				exit();
			}
		};
		dialogYesNo("是否要注销退出?", yes, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only PrintService is stopped here; GpsService and the upload alarm are stopped by exit.
		stopPrintService();
	}

	public void showAbout(View target) {
		NewCustomDialog.Builder cb = new NewCustomDialog.Builder(this);
		// Only the 关于 title is set; the dialog gets no message and no buttons.
		cb.setTitle("关于");
		cb.show();
	}

	/**
	 * 打开消息列表
	 * 
	 * @param view
	 */
	public void openMsgList(View view) {
		// Uses an implicit action string, so some activity must declare that action in the
		// manifest to receive it.
		Intent t = new Intent("com.selvelix.jwt.notic.NoticeListActivity");
		startActivity(t);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only jly_layt responds, with a toast; every other id is ignored.
		case R.id.jly_layt:
			Toast.makeText(this, "功能正在开发中. . .", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
	
		

}

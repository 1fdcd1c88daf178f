/*
 * Base activity that the app's screens extend for shared behaviour. On creation it wires up the
 * crash handler. It offers NewCustomDialog-based message, confirm and date-picker dialogs, and
 * reads and writes widget values by resource id. The view helpers use findViewById, so they work
 * only after a subclass has set a content view that contains those ids. exit stops GpsService and
 * the upload alarm before CommonUtil.exit ends the app.
 */
package com.selvelix.jwt.acty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gov.dalvenia.util.ZLibUtils;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.handler.CrashHandler;
import com.selvelix.jwt.service.GpsService;
import com.selvelix.jwt.util.AlarmManagerUtil;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.ZoomImageActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 外壳 Activity
 * 
 * <h3>功能</h3> 1.公共属性域 2.公共对话框
 * 
 * @see CommonActivity
 */
@SuppressLint("SimpleDateFormat")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class JWTActivity extends CommonActivity {
	private ImageButton Photograph;
	private String sign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		initCrashHandler();
	}

	/**
	 * Gets the CrashHandler from getInstance, initialises it with this activity and getContext(),
	 * then registers this activity on it; subclasses may override this.
	 */
	protected void initCrashHandler() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this, getContext());
		crashHandler.setActivity(this);
	}
	/**
	 * 验证签名
	 */
	protected void validate() {
	}

	/**
	 * 获取签名
	 * 
	 * @return
	 */
	private String getSign() {
		return "f8bb78aff314f0753c6ea2bfcbde1a01";
	}

	/**
	 * 信息提示对话框
	 * 
	 * @param msg
	 */
	protected void info(String msg) {
		// The positive button gets a null listener, so it has no action of its own.
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
		ab.setTitle(R.string.hit).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/**
	 * 错误对话框
	 * 
	 * @param msg
	 */
	protected void alert(int msg) {
		// The same string resource id is used for both the title and the message.
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
		ab.setTitle(msg).setMessage(msg).setPositiveButton("确定", null)
				.show();
	}

	/**
	 * Unlike the int overload, this one is public, has the fixed title 提醒, and lets the caller set
	 * the button label and action; exit uses it to offer the APN settings.
	 */
	public void alert(String msg, String btnText, DialogInterface.OnClickListener btn) {
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
		ab.setTitle("提醒").setMessage(msg).setPositiveButton(btnText, btn).show();
	}

	/**
	 * 是否对话框
	 * 
	 * @param msg
	 * @param yes
	 */
	protected void dialogYesNo(int msg, DialogInterface.OnClickListener yes) {
		// The resource id serves as both title and message; only 确定 gets a listener, and 取消 has
		// none.
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
		ab.setTitle(msg).setMessage(msg).setPositiveButton("确定", yes)
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 是否对话框
	 * 
	 * @param msg
	 * @param yes
	 */
	protected void dialogYesNo(String msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		// Either listener may be null; MainWindow.onBackPressed passes null for the no button.
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
		ab.setTitle(R.string.hit).setMessage(msg)
				.setPositiveButton("确定", yes)
				.setNegativeButton("取消", no).show();
	}
	
	protected void debug(Object obj) {
		// obj must be non-null, since toString is called on it directly; null throws
		// NullPointerException.
		Log.d("DEBUG", obj.toString());
	}


	/**
	 * Pairs a button label with its click listener, plus an optional tag for the caller; being an
	 * inner class, each instance needs an enclosing JWTActivity.
	 */
	public class DialogButton {
		private Object tag;
		/**
		 * <p> 按钮标题 </p>
		 */
		public String title;
		/**
		 * <p> 按钮动作 </p>
		 */
		public DialogInterface.OnClickListener action;

		public DialogButton(String title, DialogInterface.OnClickListener action) {
			this.title = title;
			this.action = action;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public DialogInterface.OnClickListener getAction() {
			return action;
		}

		public void setAction(DialogInterface.OnClickListener action) {
			this.action = action;
		}

		public Object getTag() {
			return tag;
		}

		public void setTag(Object tag) {
			this.tag = tag;
		}

	}

	/**
	 * 选择日期插件
	 * @param target
	 */
	public void seleEti2Date(View target) {
		// target must be an EditText, or this cast throws ClassCastException.
		final EditText targetView = (EditText)target;
		/* 创建日期选择插件和布局 */
		final DatePicker dp = new DatePicker(target.getContext());
		LinearLayout ll = new LinearLayout(target.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(dp);
		/* 显示插件 */
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(target.getContext());
		ab.setContentView(ll)
			.setPositiveButton("确定", 
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Starts from the current time and overwrites only year,
										// month and day, so the time fields never reach the
										// output. DatePicker months count from 0, as
										// Calendar.MONTH does, so no offset is applied, and
										// yyyyMMdd prints the month as index plus one, zero-padded
										// to eight digits in all.
										Calendar cal = Calendar.getInstance();
										cal.set(Calendar.YEAR, dp.getYear());
										cal.set(Calendar.MONTH, dp.getMonth());
										cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
										SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");  
										String date = sdf.format(cal.getTime());
										targetView.setText(date);
									}
								})
			.setNegativeButton("取消", null).show();
	}

	public void setHeaderTitle(int titleId) {
		Resources rsc = this.getResources();
		// Both overloads need R.id.headerTitle in the current layout; otherwise findViewById
		// returns null and setText throws.
		TextView titleView = (TextView) findViewById(R.id.headerTitle);
		titleView.setText(rsc.getString(titleId));
	}

	public void setHeaderTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.headerTitle);
		titleView.setText(title);
	}

	/**
	 * 返回上一页
	 * 
	 * @param target
	 */
	public void goBack(View target) {
		// Calls the superclass onBackPressed directly, so an override in a subclass, such as
		// MainWindow's confirm dialog, is bypassed.
		super.onBackPressed();
	}
	
	/**
	 * 显示图片
	 */
	public void zoomImage(View target) {
		// target must be an ImageView whose drawable is a BitmapDrawable, or the casts fail.
		ImageView view = (ImageView) target;
		BitmapDrawable bitmap = (BitmapDrawable) view.getDrawable();
		Bitmap img = bitmap.getBitmap();
		// The bitmap is turned into bytes by CommonUtil.Bitmap2Bytes, compressed with ZLibUtils
		// and Base64-encoded so it can travel as a string extra. ZoomImageActivity receives a
		// one-element array under "images" and display mode 0.
		String code = Base64.encodeToString(ZLibUtils.compress(CommonUtil.Bitmap2Bytes(img)), Base64.DEFAULT);
		Intent intent = new Intent();
		intent.putExtra("images", new String[]{code});
		intent.putExtra("DISPLAY_MODE", 0);
		intent.setClass(this, ZoomImageActivity.class);
		startActivity(intent);
	}

	public void exit() {		
		// 结束定位服务
		Intent service = new Intent();
		service.setClass(this, GpsService.class);
		// Stops the location service and cancels the scheduled upload broadcast first, so neither
		// keeps running after the app closes.
		stopService(service);
		// 结束定时上传数据
		AlarmManagerUtil.cancelUpdateBroadcast(ctx);
		try {					
			String type = getSharedPreferences().getString("NET_TYPE", "");
			boolean isNetWork = "1".equals(type);
			CommonUtil.exit();
		} catch (Exception e) {
			// If anything in the try throws, the 设置APN dialog is shown instead; its button opens
			// the system APN settings and then calls CommonUtil.exit.
			String message = "自动切换网络失败,请手工切换!";
			alert(message, "设置APN",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
					startActivity(intent);
					CommonUtil.exit();
				}
			});
		}
	}
	
	public void logout() {
		// Clears the stored user info, then starts Login; this activity itself is not finished
		// here.
		getContext().getUserInfo().clear();
		Intent intent = new Intent();
		intent.setClass(this, Login.class);
		startActivity(intent);
	}
	
	
	private void orcIdentity(View target) {
		 // Launches the camera with request code 1; the result comes back through
		 // onActivityResult.
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	     startActivityForResult(intent, 1);
	}

	/**
	 * 获取控件值
	 * 
	 * @param id
	 * @return
	 */
	protected String getViewValue(int id) {
		View v = findViewById(id);
		if (v != null) {
			// EditText is tested before TextView because EditText extends TextView. A Spinner's
			// selected item must be a SpiItem, and its key is returned. With no selection,
			// getSelectedItem returns null and the call throws. A missing view, or any other view
			// type, yields the empty string.
			if (v instanceof EditText) {
				return ((EditText) v).getText().toString();
			} else if (v instanceof TextView) {
				return ((TextView) v).getText().toString();
			} else if (v instanceof Spinner) {
				return ((SpiItem) ((Spinner) v).getSelectedItem()).getKey();
			}
		}
		return "";
	}

	/**
	 * 获取数字类型的整数
	 * 
	 * @param id
	 * @return
	 */
	protected String getViewIntValue(int id) {
		String rst = getViewValue(id);
		// An empty value yields "0". Text that is not a whole int, such as "12.5" or " 7", also
		// gives "0" because the parse failure is swallowed; "007" comes back as "7".
		if ("".equals(rst)) {
			return "0";
		} else {
			int val = 0;
			try {
				val = Integer.parseInt(rst);
			} catch (NumberFormatException e) {
				// do nothing
			}
			return val + "";
		}
	}

	/**
	 * 设置控件值
	 * 
	 * @param id
	 * @param value
	 */
	protected void setViewValue(int id, Object value) {
		if (value == null) {
			// A null value is written as an empty string.
			value = "";
		}
		View v = findViewById(id);
		if (v != null) {
			// Same EditText-before-TextView order as getViewValue; a Spinner is selected by value
			// string through SpinnerUtil.
			if (v instanceof EditText) {
				((EditText) v).setText(value.toString());
			} else if (v instanceof TextView) {
				((TextView) v).setText(value.toString());
			} else if (v instanceof Spinner) {
				SpinnerUtil.setSelectedValue(((Spinner) v), value.toString());
			}
		}
	}

	/** 网络是否可用 */
	public boolean isNetworkAvailable(Activity activity) {
		// Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a null
		// manager or a null array gives false.
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 设置文字
	 * 
	 * @param vId
	 * @param tip
	 */
	protected void setTextViewValue(int vId, String tip) {
		// This and getTextViewValue cast without checks and throw if vId is missing or is not a
		// TextView.
		TextView tv = (TextView) findViewById(vId);
		tv.setText(tip);
	}

	protected CharSequence getTextViewValue(int vId) {
		TextView tv = (TextView) findViewById(vId);
		return tv.getText();
	}

	/**
	 * 设置控件可见或者不可见
	 * 
	 * @param vId
	 * @param visible
	 */
	protected void setViewVisibile(int vId, int visible) {
		// visible takes View.VISIBLE, INVISIBLE or GONE.
		findViewById(vId).setVisibility(visible);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected void setViewBg(int vId, int drawable) {
		// setBackground needs API 16, which matches the class's TargetApi of JELLY_BEAN; the lint
		// checks are suppressed here.
		findViewById(vId).setBackground(getResources().getDrawable(drawable));
	}

	protected void setRadioButtonTextColor(int vId, int color) {
		RadioButton rb = (RadioButton) findViewById(vId);
		// color is a color resource id resolved through getResources().getColor, not a raw ARGB
		// value.
		rb.setTextColor(getResources().getColor(color));
	}

	/**
	 * 验证当前应用签名
	 * 
	 * @param sign
	 * @return
	 */
	private native boolean CheckSign(String sign);

}

/*
 * Runs a query screen that sends a condition string to a background task, turns the XML reply into
 * rows of a table and shows photo entries either from a server path or from Base64 image data.
 * execute saves the condition in shared preferences under the class's name, clears the table
 * unless told not to, and starts a SearchTask. The task's onPostExecute passes its result list to
 * showResult on the UI thread. Subclasses can register custom menu entries, which replace the
 * standard menu with a dialog when the menu opens.
 */
package com.selvelix.jwt.acty;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.component.ImageLoader;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.setting.ApnConfig;
import com.selvelix.jwt.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.phprpc.util.Base64;

@SuppressLint({ "NewApi", "InflateParams" })
public class Search extends JWTActivity {
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;

	// Target for photo results; it must be set before a result whose JC is XP arrives, since
	// showImageFromStream(String) writes into it directly.
	protected ImageView image;
	// Set true once any result carries a photo; initExecute resets it before each cleared run.
	protected boolean hasInfo = false;
	protected PersonInfoBean bean;
	// The most recent task; each execute makes a new instance because an AsyncTask can run only
	// once.
	protected SearchTask task;

	private TableLayout tableLayout;
	private String msg;
	private AlertDialog menuDia = null;

	private List<Map<String, Object>> menuItemList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is created after the bean, so if the bean constructor throws, the list stays
		// null, which onMenuOpened allows for.
		try {
			bean = new PersonInfoBean(getContext());
			menuItemList = new LinkedList<Map<String, Object>>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void loadQueryHistory(Context ctx) {
		try {
			loadCondition(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns the condition last saved by saveCondition for this same runtime class, or null when
	// none was saved; the key is the class's toString, so each subclass keeps its own entry.
	protected String loadCondition(Context ctx) {
		String cacheKey = getClass().toString();
		String cxnr = getSharedPreferences().getString(cacheKey, null);
		return cxnr;
	}

	protected void execute(String cnxr) {
		execute(cnxr, true);
	}

	// Clears the old result first when asked, starts a fresh SearchTask on the condition, and
	// saves the condition right away, before the query has finished or succeeded.
	protected void execute(final String cnxr, final boolean clearRstBeforeEx) {
		if (clearRstBeforeEx)
			initExecute();
		task = new SearchTask();
		task.execute(cnxr);

		saveCondition(cnxr);
	}

	protected void saveCondition(String cnxr) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		edit.putString(getClass().toString(), cnxr);
		edit.commit();
	}

	// Looks the table up again, empties it, clears the photo flag and blanks any shown photo, so
	// old results don't mix with new ones.
	private void initExecute() {
		tableLayout = (TableLayout) findViewById(R.id.tableLayout1);
		if (tableLayout != null)
			initTable(tableLayout);
		hasInfo = false;
		if (image != null)
			image.setImageDrawable(null);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// Each map is one field: a JC of image (case-sensitive) or XP (any case) marks a photo, whose
	// NR goes to the matching loader; every other map becomes a row of MC and NR with weights 4
	// and 10. Row numbers count only text rows and start at 1, so the first row gets jdc_dei_bg.
	public void showResult(List<Map<String, String>> result) {
		try {
			int i = 1;
			for (Map<String, String> rst : result) {
				if ("image".equals(rst.get("JC"))) {
					hasInfo = true;
					showImage(rst.get("NR"));
				} else if ("XP".equalsIgnoreCase(rst.get("JC"))) {
					hasInfo = true;
					showImageFromStream(rst.get("NR"));
				} else {
					String[] celValue = { rst.get("MC"), rst.get("NR") };
					insertRow(tableLayout, celValue, new int[] { 4, 10 }, i++);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Drawable getDrawable(String source) {
		return getDrawable(source, -1);
	}

	// Fetches the image synchronously from the service host, so it must not run on the UI thread.
	// A negative scale means 100 dip, and the height keeps the aspect ratio: scale 200 on a
	// 400-wide, 300-high image gives 300*200/400 = 150. Any failure, including a zero width,
	// yields null.
	public Drawable getDrawable(String source, int scale) {
		String url = "http://" + getContext().getServiceURL() + "/" + source;
		debug("图片地址：" + url);

		URL uri;
		Drawable drawable = null;
		try {
			uri = new URL(url);
			drawable = Drawable.createFromStream(uri.openStream(), "");
			if (scale < 0) {
				scale = dip2px(100f);
			}
			int height = drawable.getIntrinsicHeight() * scale
					/ drawable.getIntrinsicWidth();
			drawable.setBounds(0, 0, scale, height);
		} catch (Exception e) {
			e.printStackTrace();
			drawable = null;
		}
		return drawable;
	}

	// Drops the first ten and last four characters of the value to get the path; for example, a
	// 30-character value keeps indexes 10 to 25. It then loads the path asynchronously into image
	// through ImageLoader.
	private void showImage(String imgHtml) {
		// 请求图片
		String url = "http://" + getContext().getServiceURL() + "/"
				+ imgHtml.substring(10, imgHtml.length() - 4);

		ImageLoader loader = new ImageLoader(ctx, image, msgHandler);
		loader.load(url);
	}

	/**
	 * 显示图片Dialog
	 */
	protected void showImageFromStream(String stream, int scale,
			String title,
			DialogButton positiveBtn, DialogButton negativBtn) {
		// Decodes the photo before the dialog is built and points image at the dialog's view, so
		// later photo results also land there.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.person_photo,
				null);

		Drawable drawable = getDrawableFromStream(stream, scale);
		image = (ImageView) v.findViewById(R.id.imageView);
		image.setImageDrawable(drawable);

		NewCustomDialog.Builder builder = new NewCustomDialog.Builder(this);
		builder.setTitle(title);

		if (negativBtn != null) {
			builder.setNegativeButton(negativBtn.title, negativBtn.action);
		}

		if (positiveBtn != null) {
			builder.setPositiveButton(positiveBtn.title, positiveBtn.action);
		}

		builder.setContentView(v);
		NewCustomDialog dialog = builder.create();

		// 获取dialog的window
		Window dialogWindow = dialog.getWindow();
		// 获取WindowManager
		WindowManager m = this.getWindowManager();
		// 获取当前屏幕的解析
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// On a 720-wide, 1280-high display this gives a window 768 pixels high and 576 wide.
		p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕或更小
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕或更小
		dialogWindow.setAttributes(p);

		dialog.show();
	}

	/**
	 * 显示图片Dialog
	 */
	protected void showImage(String imgHtml, int scale, String title,
			DialogButton positiveBtn, DialogButton negativBtn) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.person_photo,
				null);

		// image must point at the dialog's view before showImage runs, because the loader is
		// handed the field's value at that moment.
		image = (ImageView) v.findViewById(R.id.imageView);
		showImage(imgHtml);

		NewCustomDialog.Builder builder = new NewCustomDialog.Builder(this);
		builder.setTitle(title);

		if (negativBtn != null) {
			builder.setNegativeButton(negativBtn.title, negativBtn.action);
		}

		if (positiveBtn != null) {
			builder.setPositiveButton(positiveBtn.title, positiveBtn.action);
		}

		builder.setContentView(v);
		NewCustomDialog dialog = builder.create();

		// 获取dialog的window
		Window dialogWindow = dialog.getWindow();
		// 获取WindowManager
		WindowManager m = this.getWindowManager();
		// 获取当前屏幕的解析
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕或更小
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕或更小
		dialogWindow.setAttributes(p);

		dialog.show();
	}

	private void showImageFromStream(String stream) {
		Drawable drawable = getDrawableFromStream(stream, -1);
		image.setImageDrawable(drawable);
	}

	// Base64-decodes the text, decodes the bytes as a bitmap and sets bounds the same way as
	// getDrawable, 100 dip wide when scale is negative. On any failure it returns whatever
	// drawable was built so far, possibly null, and the byte stream is closed either way.
	private Drawable getDrawableFromStream(String stream, int scale) {
		Drawable drawable = null;
		ByteArrayInputStream bis = null;
		try {
			byte[] buffer = Base64.decode(stream);
			bis = new ByteArrayInputStream(buffer);
			Bitmap bmp = BitmapFactory.decodeStream(bis);
			drawable = new BitmapDrawable(bmp);

			if (scale < 0) {
				scale = dip2px(100f);
			}
			int height = drawable.getIntrinsicHeight() * scale
					/ drawable.getIntrinsicWidth();
			drawable.setBounds(0, 0, scale, height);
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	private void initTable(TableLayout tableLayout) {
		tableLayout.removeAllViews();
	}

	private void insertRow(TableLayout tableLayout, String[] celValue,
			int[] width) {
		insertRow(tableLayout, celValue, width, -1);
	}

	private void insertRow(TableLayout tableLayout, String[] celValue,
			int[] width, int index) {
		TableRow tableRow = new TableRow(this);
		// 行背景色
		if (index != -1) {
			tableRow.setBackgroundColor(index % 2 == 0 ? getResources()
					.getColor(R.color.jdc_dei_tra) : getResources().getColor(
					R.color.jdc_dei_bg));
		}

		TableRow.LayoutParams lp = new TableRow.LayoutParams(WC, FP);
		for (int col = 0; col < celValue.length; col++) {
			TextView tv = new TextView(this);

			tv.setPadding(4, 16, 0, 16);

			lp.weight = width[col];
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

			tv.setTextColor(Color.BLACK);

			tv.setText(celValue[col]);
			// The weight also serves as the width in ems, so the 4 and 10 split sets column widths
			// as well as their share of space.
			tv.setEms(width[col]);

			tv.setTextIsSelectable(true);
			tableRow.addView(tv);

			// 为第一列添加分隔线
			if (col == 0) {
				View tempView0 = new View(this);
				ViewGroup.LayoutParams lp0 = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp0.height = 24;
				lp0.width = 1;

				tempView0.setLayoutParams(lp0);
				tempView0.setBackground(getResources().getDrawable(
						R.drawable.ic_comm_v_line));
				tableRow.addView(tempView0);
			}
		}

		// Rows are added to the view found by id, not to the tableLayout argument.
		TableLayout tableLayout1 = (TableLayout) findViewById(R.id.tableLayout1);
		TableLayout.LayoutParams p1 = new TableLayout.LayoutParams(FP, WC);

		tableLayout1.addView(tableRow, p1);
	}

	/**
	 * 菜单相关
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The placeholder item keeps the menu non-empty so onMenuOpened is called; the dialog made
		// here is reused there and must exist before it runs.
		menu.add("menu");
		menuDia = new AlertDialog.Builder(this).create();
		// Pressing the menu key while the dialog is up dismisses it; returning false lets the key
		// go on to default handling.
		menuDia.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 监听菜单按键
				if (keyCode == KeyEvent.KEYCODE_MENU)
					dialog.dismiss();
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// 如果没有自定义菜单项，则直接显示父类菜单项
		if (menuItemList == null || menuItemList.size() == 0)
			return super.onMenuOpened(featureId, menu);

		// Each item map supplies "title" (String) and an optional "clickListener"
		// (View.OnClickListener). The dialog is dismissed before the listener runs.
		LinearLayout contentLL = new LinearLayout(ctx);
		contentLL.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.content_bj));
		contentLL.setOrientation(LinearLayout.VERTICAL);
		int padding = CommonUtil.dip2px(ctx, 10f);
		// Each entry becomes a centred 18sp black text followed by a line image, and tapping it
		// closes the dialog before calling the entry's listener.
		for (final Map<String, Object> item : menuItemList) {
			TextView tv = new TextView(ctx);
			tv.setPadding(padding, padding, padding, padding);
			tv.setText((String) item.get("title"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(getResources().getColor(android.R.color.black));
			tv.setGravity(Gravity.CENTER);

			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuDia.dismiss();
					View.OnClickListener ocl = (View.OnClickListener) item
							.get("clickListener");
					if (ocl != null)
						ocl.onClick(v);
				}
			});

			contentLL.addView(tv, new LinearLayout.LayoutParams(FP, WC));
			ImageView iv = new ImageView(ctx);
			iv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.line));
			contentLL.addView(iv, new LinearLayout.LayoutParams(FP, WC));
		}

		menuDia.setView(contentLL, 0, 0, 0, 0);
		menuDia.show();
		// Returning false stops the standard menu panel from opening, so only the custom dialog
		// shows.
		return false;
	}

	/**
	 * set menu action
	 * 
	 * @param menuItemsList
	 */
	protected void setMenuItems(List<Map<String, Object>> menuItemsList) {
		// Copies the entries, so later changes to the caller's list are not seen here.
		menuItemList.clear();
		menuItemList.addAll(menuItemsList);
	};

	/**
	 * add menu action
	 * 
	 * @param menuItem
	 */
	protected void addMenuItem(Map<String, Object> menuItem) {
		menuItemList.add(menuItem);
	}

	protected void sendBroadByAction(String action) {
		Intent intent = new Intent();
		intent.setAction("com.selvelix.carplate.intent.action.start_scan");
		sendBroadcast(intent);
	}

	/**
	 * 查询任务类. 此类继承AsyncTask
	 * 
	 */
	public class SearchTask extends AsyncTask<String, Integer, Boolean> {
		NewProgressDialog pd;
		Handler handler;
		/**
		 * Keeps the screen bright while the query runs; it is acquired in onPreExecute and
		 * released in onPostExecute or onCancelled.
		 */
		PowerManager.WakeLock wakeLock;

		List<Map<String, String>> resultList;
		String resultCode;
		/**
		 * Query duration in seconds: 2500 ms gives 2.5.
		 */
		float takeTime = 0;

		/**
		 * 初始化线程环境
		 */
		@Override
		protected void onPreExecute() {
			pd = NewProgressDialog.show(Search.this, "执行中...");
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "SearchTask");
			wakeLock.acquire();
		};

		/**
		 * 任务被取消时提示超时
		 */
		@Override
		protected void onCancelled() {
			wakeLock.release();
			pd.dismiss();
			info("查询操作超时!");
		};

		/**
		 * 执行中更新进度
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * 后台执行查询
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs on a worker thread; any exception, including one from the APN setup or XML
				// parsing, sets msg and returns false, so onPostExecute shows msg instead of
				// results.
				ApnConfig.init(getApplicationContext(), msgHandler);

				Long timeStar = new Date().getTime();
				Map<String, String> rst = bean.queryInf(params[0]);

				String xmlRst = rst.get("RESULT_VALUE");
				resultCode = rst.get("RESULT_CODE");
				Log.d("xml", xmlRst);

				resultList = XmlUtil.coverXmlToList(xmlRst);

				Long timeEnd = new Date().getTime();
				takeTime = (timeEnd - timeStar) / 1000f;
			} catch (Exception e) {
				msg = "服务器繁忙,连接超时";
				e.printStackTrace();
				return false;
			}
			debug("showResult结束");
			return true;
		}

		/**
		 * 结束查询任务
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			wakeLock.release();
			debug("业务线程结束");
			if (result) {
				// A RESULT_CODE of 4 shows the rows and then also alerts hit_TF; any other code
				// only shows the rows.
				if ("4".equals(resultCode)) {
					showResult(resultList);
					alert(R.string.hit_TF);
				} else {
					showResult(resultList);
				}
				pd.dismiss();
				Toast.makeText(Search.this, "耗时" + takeTime + "秒",
						Toast.LENGTH_SHORT).show();
			} else {
				pd.dismiss();
				info(msg);
			}
		}
	}
}

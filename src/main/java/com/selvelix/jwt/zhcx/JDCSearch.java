/*
 * Looks up a vehicle by plate number and plate type and shows what the server returns, split
 * across three tabbed tables. search() checks the input, then starts three SearchTask runs, each
 * with its own query prefix. Each task queries the server off the UI thread, turns the XML reply
 * into a list of rows, and passes it to showResult() for the table it was tagged with. The owner's
 * certificate number (sfzh) is taken from the result rows and used by the "车主信息" popup and menu
 * entries; the other entries read the current plate input and type. Plate and type are saved on
 * each search and restored when the screen opens without extras, and a broadcast receiver fills
 * them in from a plate-recognition result.
 */
package com.selvelix.jwt.zhcx;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.component.CPHM;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.popupwindow.ActionItem;
import com.selvelix.jwt.popupwindow.TitlePopup;
import com.selvelix.jwt.setting.ApnConfig;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.IDValidateUtil;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机动车查询
 * 
 */
@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
@TargetApi(16)
public class JDCSearch extends Search {

	// Cleared in execute() before each query when it is non-null.
	ImageView image;
	// Runs the server queries through queryInf(); created in init().
	PersonInfoBean bean;
	// Failure text set by a failed SearchTask and appended to its failure toast; all tasks share
	// it.
	String msg;
	private CPHM cphm;
	Spinner sp_cx;
	ImageButton searchBtn;
	// WC and FP are the wrap and fill sizes used for the rows of the custom menu dialog.
	private final int WC = WindowManager.LayoutParams.WRAP_CONTENT;
	private final int FP = WindowManager.LayoutParams.FILL_PARENT;
	// Created in onCreateOptionsMenu(); filled with fresh content and shown on each
	// onMenuOpened().
	AlertDialog menuDia = null;
	private TitlePopup titlePopup;
	// Short notice dialog; each show replaces the reference, and m_handle dismisses it after a
	// delay.
	private NewProgressDialog m_dialog;

	/** 车辆的证件号码，用于关联人口 */
	private String sfzh;
	// Message 0 dismisses the current notice; the callback returns false, so the Handler's own
	// handleMessage still runs afterwards.
	private Handler m_handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (m_dialog != null) {
					m_dialog.dismiss();
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_jdc);
		// Registered before init(), so the receiver can fire once cphm and sp_cx exist; it is
		// unregistered in onDestroy().
		regBroadCast(true);
		// An exception from init() or from the extras branch is printed and then ends in logout();
		// initView() and initData() still run afterwards.
		try {
			init();
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			// An intent with operation "searchJDC" fills in the plate and its type and searches at once.
			// History is loaded only when the intent has no extras at all.
			if (extras != null) {
				String op = extras.getString("operation");
				if ("searchJDC".equals(op)) {
					cphm.setCPHMValue(intent.getExtras().getString("cphm"));
					SpinnerUtil.setSelectedValue(sp_cx, extras.getString("hpzl"));
					search(null);// 执行查询
				}
			} else {
				this.loadQueryHistory(ctx);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logout();
		}

		initView();
		initData();
	}

	private void initView() {
		// The popup behind the top-right icon; its actions are added in initData().
		titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		setTextViewColor(R.id.top_car_info_tv, R.color.tab_host_bg_p);
	}

	private void initData() {
		// The order of these actions fixes the positions 0 to 3 handled in the click listener
		// below.
		titlePopup.addAction(new ActionItem(this, "车主信息", R.drawable.ic_pop_czxx));
		titlePopup.addAction(new ActionItem(this, "关联逃犯", R.drawable.ic_pop_tf));
		titlePopup.addAction(new ActionItem(this, "关联违法犯罪", R.drawable.ic_pop_qk));
		titlePopup.addAction(new ActionItem(this, "关联涉毒人员", R.drawable.ic_pop_sd));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					Intent intent = new Intent(JDCSearch.this, SearchByID.class);
					// sfzh is null until a result of this search containing a zjhm row has been
					// shown, so before one this branch only shows the message.
					if (IDValidateUtil.isIdcard(sfzh)) {
						intent.putExtra("sfzh", sfzh);
						startActivity(intent);
					} else {
						info("证件无法关联人口信息:" + sfzh);
					}
					break;
				case 1:
					Intent intent2 = new Intent(JDCSearch.this, SearchByID.class);
					// Related queries read the plate field and spinner as they are now, not the
					// last searched values: with plate "A12345" and type "02", cxnr becomes
					// "JDCSYR#A12345#02#TF".
					String lx = SpinnerUtil.getSelectedValue(sp_cx);
					String cxnr = "JDCSYR#" + cphm.getCPHMValue() + "#" + lx + "#TF";
					intent2.putExtra("cxnr", cxnr);
					intent2.putExtra("operation", "searchByJDC");
					startActivity(intent2);
					break;
				case 2:
					Intent intent3 = new Intent(JDCSearch.this, SearchByID.class);
					String lx3 = SpinnerUtil.getSelectedValue(sp_cx);
					String cxnr3 = "JDCSYR#" + cphm.getCPHMValue() + "#" + lx3 + "#WFFZ";
					intent3.putExtra("cxnr", cxnr3);
					intent3.putExtra("operation", "searchByJDC");
					startActivity(intent3);
					break;
				case 3:
					Intent intent4 = new Intent(JDCSearch.this, SearchByID.class);
					String lx4 = SpinnerUtil.getSelectedValue(sp_cx);
					String cxnr4 = "JDCSYR#" + cphm.getCPHMValue() + "#" + lx4 + "#SDRY";
					intent4.putExtra("cxnr", cxnr4);
					intent4.putExtra("operation", "searchByJDC");
					startActivity(intent4);
					break;
				default:
					break;
				}
			}

		});
	}

	// Handles the back button, the popup icon and the three tab titles; a tab title shows exactly
	// one of tab1 to tab3 and highlights only its own title.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhcx_jdccx_check_back:
			finish();
			break;
		case R.id.top_jdccx_iv:
			titlePopup.show(v);
			break;
		case R.id.top_car_info_tv:
			setViewVisible(R.id.tab1, View.VISIBLE);
			setViewVisible(R.id.tab2, View.GONE);
			setViewVisible(R.id.tab3, View.GONE);
			setTextViewColor(R.id.top_car_info_tv, R.color.tab_host_bg_p);
			setTextViewColor(R.id.top_car_info2_tv, R.color.tab_host_bg_n);
			setTextViewColor(R.id.top_car_info3_tv, R.color.tab_host_bg_n);
			break;
		case R.id.top_car_info2_tv:
			setViewVisible(R.id.tab1, View.GONE);
			setViewVisible(R.id.tab2, View.VISIBLE);
			setViewVisible(R.id.tab3, View.GONE);
			setTextViewColor(R.id.top_car_info_tv, R.color.tab_host_bg_n);
			setTextViewColor(R.id.top_car_info2_tv, R.color.tab_host_bg_p);
			setTextViewColor(R.id.top_car_info3_tv, R.color.tab_host_bg_n);
			break;
		case R.id.top_car_info3_tv:
			setViewVisible(R.id.tab1, View.GONE);
			setViewVisible(R.id.tab2, View.GONE);
			setViewVisible(R.id.tab3, View.VISIBLE);
			setTextViewColor(R.id.top_car_info_tv, R.color.tab_host_bg_n);
			setTextViewColor(R.id.top_car_info2_tv, R.color.tab_host_bg_n);
			setTextViewColor(R.id.top_car_info3_tv, R.color.tab_host_bg_p);
			break;
		default:
			break;
		}
	}

	// Throws if the id is not in the current layout, since findViewById would return null.
	private void setViewVisible(int vId, int visible) {
		findViewById(vId).setVisibility(visible);
	}

	// color is a color resource id, resolved here to an actual color value.
	private void setTextViewColor(int vId, int color) {
		TextView tv = (TextView) findViewById(vId);
		tv.setTextColor(getResources().getColor(color));
	}

	// Runs only the superclass onCreate, without this screen's layout, receiver or setup.
	protected void onSuperCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	// Clears the target table and starts a new SearchTask tagged with that table's id; each call
	// replaces the task field, so it keeps only the most recently started task.
	protected void execute(String cnxr, int id) {
		TableLayout tableLayout = (TableLayout) findViewById(id);
		initTable(tableLayout);
		if (image != null) {
			image.setImageDrawable(null);
		}
		task = new SearchTask();
		// 记录结果要显示到的表格ID
		task.setTabel_id(id);
		task.execute(cnxr);
	}

	// One background query: it takes the full query string and puts its rows into the table given
	// by setTabel_id(), which must be called before execute().
	class SearchTask extends AsyncTask<String, Integer, Boolean> {
		ProgressDialog pd;
		String resultCode;
		List<Map<String, String>> resultList;
		/**
		 * Elapsed query time in seconds, for example 2350 ms becomes 2.35.
		 */
		float takeTime = 0;
		private int tabel_id;// 用于显示表格
		/**
		 * When true, message 1 with "执行中..." is posted to msgHandler before the query and message
		 * 3 after it.
		 */
		public boolean showProgress = true;
		PowerManager.WakeLock wakeLock;

		@Override
		protected void onPreExecute() {
			Log.e("DB", "------------执行中...---------");
			if (showProgress) {
				Message message = msgHandler.obtainMessage(1);
				message.obj = "执行中...";
				msgHandler.sendMessage(message);
			}
			// 设置后台不自动休眠
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// Keeps the screen on and bright while the query runs; released in onPostExecute() or
			// onCancelled().
			wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SearchTask");
			wakeLock.acquire();
		}

		@Override
		protected void onCancelled() {
			wakeLock.release();
			info("查询操作超时!");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// ApnConfig is initialised again before every query, still on the background
				// thread.
				ApnConfig.init(getApplicationContext(), msgHandler);
				Long timeStar = new Date().getTime();
				Map<String, String> rst = bean.queryInf(params[0]);
				// RESULT_VALUE holds the XML reply and RESULT_CODE is only logged; XmlUtil turns
				// the XML into one map per row.
				String xmlRst = rst.get("RESULT_VALUE");
				resultCode = rst.get("RESULT_CODE");
				Log.i(JDCSearch.class.getName(), "code:" + resultCode + ";value:" + xmlRst);
				resultList = XmlUtil.coverXmlToList(xmlRst);
				Long timeEnd = new Date().getTime();
				takeTime = (float) (timeEnd - timeStar) / 1000;
			} catch (Exception e) {
				msg = "服务器繁忙,连接超时";
				e.printStackTrace();
				return false;
			}
			debug("showResult结束");
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread, so showResult() can touch views here.
			wakeLock.release();
			if (showProgress) {
				Message message = msgHandler.obtainMessage(3);
				msgHandler.sendMessage(message);
			}
			debug("业务线程结束");
			// On success the rows go to the table chosen in execute(); the elapsed-time toast
			// appears for each of the three tasks.
			if (result) {
				showResult(resultList, this.getTabel_id());
				Toast.makeText(JDCSearch.this, "耗时" + takeTime + "秒", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(JDCSearch.this, "查询失败" + msg, Toast.LENGTH_LONG).show();
			}
		}

		public void setTabel_id(int tabel_id) {
			this.tabel_id = tabel_id;
		}

		public int getTabel_id() {
			return tabel_id;
		}

	}

	// target is unused, so onCreate can call this with null.
	public void search(View target) {
		String lx = SpinnerUtil.getSelectedValue(sp_cx);
		// With plate "A12345" and type "02" the condition is "A12345#02"; the query prefixes are
		// added per table below.
		String condition = new StringBuilder(String.valueOf(cphm.getCPHMValue())).append("#").append(lx).toString();
		// An empty plate shows a notice for 2 seconds and starts no query, and the history is not
		// saved.
		if (TextUtils.isEmpty(cphm.getCPHMValue())) {
			m_dialog = NewProgressDialog.show(this, "车牌号码不能为空！", false);
			m_handle.sendEmptyMessageDelayed(0, 2000);
			return;// 输入检查
		}
		// The last search's owner is forgotten until this one shows its own.
		sfzh = null;
		// Three queries run at the same time, in no fixed order of completion: BDQCPHM fills
		// tableLayout2, JDC fills tableLayout1 and TPCL fills tableLayout3.
		execute("BDQCPHM#" + condition, R.id.tableLayout2);
		execute("JDC#" + condition, R.id.tableLayout1);
		execute("TPCL#" + condition, R.id.tableLayout3);
		// The plate and type are saved as soon as the queries start, whatever their outcome.
		this.saveCondition();
	}

	// Only the last task started by execute().
	SearchTask task;

	public void OnCheckCarNum(View v) {
		Log.e("TRYZ", "--------------------------");
		// Sends a broadcast through the superclass helper with an empty action string.
		sendBroadByAction("");
	}

	// cphm must exist before loadQueryHistory() and the extras branch in onCreate() use it; sp_cx
	// is found in initSpinner().
	private void init() throws Exception {
		this.initMenu();

		bean = new PersonInfoBean(getContext());
		cphm = new CPHM(this);
		this.initSpinner();
	}

	// Each entry holds a "title" string and a "clickListener"; the entries match the four popup
	// actions.
	List<Map<String, Object>> menuItemList = null;

	private void initMenu() {
		menuItemList = new LinkedList<Map<String, Object>>();

		Map<String, Object> itemMap0 = new HashMap<String, Object>();
		itemMap0.put("title", "车主信息");
		itemMap0.put("clickListener", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JDCSearch.this, SearchByID.class);
				if (IDValidateUtil.isIdcard(sfzh)) {
					intent.putExtra("sfzh", sfzh);
					startActivity(intent);
				} else {
					info("证件无法关联人口信息:" + sfzh);
				}
			}
		});

		Map<String, Object> itemMap1 = new HashMap<String, Object>();
		itemMap1.put("title", "关联逃犯");
		itemMap1.put("clickListener", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JDCSearch.this, SearchByID.class);
				String lx = SpinnerUtil.getSelectedValue(sp_cx);
				String cxnr = "JDCSYR#" + cphm.getCPHMValue() + "#" + lx + "#TF";
				intent.putExtra("cxnr", cxnr);
				intent.putExtra("operation", "searchByJDC");
				startActivity(intent);
			}
		});

		Map<String, Object> itemMap2 = new HashMap<String, Object>();
		itemMap2.put("title", "关联违法犯罪");
		itemMap2.put("clickListener", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JDCSearch.this, SearchByID.class);
				String lx = SpinnerUtil.getSelectedValue(sp_cx);
				String cxnr = "JDCSYR#" + cphm.getCPHMValue() + "#" + lx + "#WFFZ";
				intent.putExtra("cxnr", cxnr);
				intent.putExtra("operation", "searchByJDC");
				startActivity(intent);
			}
		});

		Map<String, Object> itemMap3 = new HashMap<String, Object>();
		itemMap3.put("title", "关联涉毒人员");
		itemMap3.put("clickListener", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(JDCSearch.this, SearchByID.class);
				String lx = SpinnerUtil.getSelectedValue(sp_cx);
				String cxnr = "JDCSYR#" + cphm.getCPHMValue() + "#" + lx + "#SDRY";
				intent.putExtra("cxnr", cxnr);
				intent.putExtra("operation", "searchByJDC");
				startActivity(intent);
			}
		});

		menuItemList.add(itemMap0);
		menuItemList.add(itemMap1);
		menuItemList.add(itemMap2);
		menuItemList.add(itemMap3);
	}

	// Fills the plate-type spinner from the jdcxh array with its default, and restyles the
	// selected item's text on each selection.
	private void initSpinner() throws Exception {
		sp_cx = (Spinner) this.findViewById(R.id.spinner2);
		SpinnerUtil.initSpinner(ctx, sp_cx, R.array.jdcxh, R.integer.defaultXH);
		sp_cx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view;
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
				tv.setTextSize(17);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * 显示查询结果
	 */
	public void showResult(List<Map<String, String>> result, int id) {
		// The content area is hidden for empty or error results.
		if (result == null || result.size() == 0) {
			// No 被盗抢 or 套牌 record is the usual answer: only the vehicle query empties the screen.
			if (id != R.id.tableLayout1)
				return;
			// Only an empty vehicle (JDC) result shows "没有相关结果" for 1.8 seconds and hides the
			// content area.
			m_dialog = NewProgressDialog.show(this, "没有相关结果", false);
			m_handle.sendEmptyMessageDelayed(0, 1800);
			setViewVisibile(R.id.content_layt, View.GONE);
			return;
		}
		// Matches "错误" anywhere in the list's string form, then shows the NR value of the first
		// row as the message.
		if (result.toString().contains("错误")) {// 结果提示
			m_dialog = NewProgressDialog.show(this, result.get(0).get("NR"), false);
			m_handle.sendEmptyMessageDelayed(0, 1800);
			setViewVisibile(R.id.content_layt, View.GONE);
			return;
		}
		setViewVisibile(R.id.content_layt, View.VISIBLE);
		try {
			// Counts inserted rows for alternating backgrounds; skipped image rows do not advance
			// it.
			int i = 0;
			for (Map<String, String> rst : result) {
				if ("image".equals(rst.get("JC"))) {
					continue;
				}
				// A zjhm row sets the owner's certificate number used by the "车主信息" entries.
				if ("zjhm".equals(rst.get("JC"))) {
					sfzh = rst.get("NR");
				}
				String mc = rst.get("MC");// 名称
				String jc = rst.get("JC");
				String nr = rst.get("NR");
				// A "提醒" row shows its text and stops, so rows after it are not added.
				if ("提醒".equals(mc)) {
					info(nr);
					return;
				}
				// The pattern accepts one- or two-digit month and day. The date is compared with
				// today's, so a vehicle inspected until today still counts. A parse failure is only
				// logged, and the row is still inserted.
				if ("jyyxqz".equals(jc)) {
					try {
						// The pattern "yyyy-M-d" accepts one- or two-digit month and day.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
						Date date = sdf.parse(nr);
						// Formatting and re-parsing today drops the time of day, so a date one day
						// before today warns, while a date equal to today does not.
						if (date.before(sdf.parse(sdf.format(new Date())))) {
							info("车辆未年检!\n");
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Each row has two cells, name and value, 4 and 10 ems wide.
				String[] celValue = new String[] { rst.get("MC"), rst.get("NR") };
				TableLayout tableLayout = (TableLayout) findViewById(id);
				this.insertRow(tableLayout, celValue, new int[] { 4, 10 }, i);
				i++;
			}

		} catch (Exception e) {
		}
	}

	// Builds an image getter that fetches the source path from the service host and scales the
	// image to a width of 100.
	private void showImage(String imgHtml) {
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				String url = "http://" + getContext().getServiceURL() + "/" + source;
				debug("图片地址：" + url);
				Drawable drawable = null;
				try {
					URL imageUrl = new URL(url);
					drawable = Drawable.createFromStream(imageUrl.openStream(), "");
					// Keeps the aspect ratio: a 400x300 image gives h = 300 * 100 / 400 = 75.
					int h = drawable.getIntrinsicHeight() * 100 / drawable.getIntrinsicWidth();
					drawable.setBounds(0, 0, 100, h);
				} catch (Exception e) {
					e.printStackTrace();
					drawable = null;
				}
				return drawable;
			}
		};
	}

	private void initTable(TableLayout tableLayout) {
		tableLayout.removeAllViews();// 清空所有视图
	}

	// An index of -1 leaves the row without a background color.
	private void insertRow(TableLayout tableLayout, String[] celValue, int[] width) {
		this.insertRow(tableLayout, celValue, width, -1);
	}

	private void insertRow(TableLayout tableLayout, String[] celValue, int[] width, int index) {

		TableRow tableRow = new TableRow(this);
		if (index != -1) {
			// Even rows get jdc_dei_tra and odd rows get jdc_dei_bg, so index 0 uses jdc_dei_tra.
			int bg = (index % 2 == 0) ? getResources().getColor(R.color.jdc_dei_tra) : getResources().getColor(R.color.jdc_dei_bg);
			tableRow.setBackgroundColor(bg);
		}
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
		for (int col = 0; col < celValue.length; col++) {
			TextView tv = new TextView(this);
			tv.setPadding(4, 16, 0, 16);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.BLACK);
			tv.setText(celValue[col]);
			tv.setEms(width[col]);

			tv.setTextIsSelectable(true);
			tableRow.addView(tv);
			// A vertical divider 1 wide and 24 high follows the first cell only.
			if (col == 0) {
				View tempView0 = new View(this);
				ViewGroup.LayoutParams param0 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				param0.height = 24;
				param0.width = 1;
				tempView0.setLayoutParams(param0);
				tempView0.setBackground(getResources().getDrawable(R.drawable.ic_comm_v_line));
				tableRow.addView(tempView0);
			}
		}
		tableLayout.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Each row is followed by a horizontal divider 1 high, added straight to the table.
		View tempView = new View(this);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param.height = 1;
		tempView.setLayoutParams(param);

		tempView.setBackground(getResources().getDrawable(R.drawable.ic_comm_h_line));
		tableLayout.addView(tempView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item lets the menu open, and the real menu is shown by onMenuOpened() in
		// menuDia.
		menu.add("menu");
		menuDia = new AlertDialog.Builder(this).create();
		menuDia.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				// Returning false lets the key go on to normal handling after the dismiss.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	// Rebuilds the dialog content on every open as a vertical list of the menuItemList titles with
	// a divider under each, and returns false so the system menu is not shown.
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuItemList == null || menuItemList.size() == 0) {
			super.onMenuOpened(featureId, menu);
		}
		LinearLayout contentLL = new LinearLayout(ctx);
		contentLL.setBackgroundDrawable(getResources().getDrawable(R.drawable.content_bj));
		contentLL.setOrientation(LinearLayout.VERTICAL);
		int padding = CommonUtil.dip2px(ctx, 10);

		for (final Map<String, Object> item : menuItemList) {
			TextView tv = new TextView(ctx);
			tv.setPadding(padding, padding, padding, padding);
			String titleStr = (String) item.get("title");
			tv.setText(titleStr);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setTextColor(this.getResources().getColor(android.R.color.black));
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The dialog is closed before the entry's listener runs, so that listener can
					// start another activity.
					menuDia.dismiss();
					View.OnClickListener ocl = (View.OnClickListener) item.get("clickListener");
					if (ocl != null) {
						ocl.onClick(v);
					}

				}
			});
			contentLL.addView(tv, new LinearLayout.LayoutParams(FP, WC));
			ImageView iv = new ImageView(ctx);
			iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.line));
			contentLL.addView(iv, new LinearLayout.LayoutParams(FP, WC));
		}

		// Replaces the view set on any earlier open.
		menuDia.setView(contentLL, 0, 0, 0, 0);

		menuDia.show();
		// 返回true则显示系统menu
		return false;
	}

	/**
	 * 加载上次查询输入的条件
	 */
	protected void loadQueryHistory(Context ctx) {
		// A failure while restoring is only printed, leaving the fields as they are.
		try {
			this.loadCondition2(ctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Returns false with nothing set if no plate was saved; if a plate exists but no type, the
	// plate is set and false is returned.
	private boolean loadCondition2(Context ctx) {
		String cphmValue = this.getSharedPreferences().getString("JDC_SEARCH_CPHM_VALUE", null);
		if (cphmValue == null) {
			return false;
		}
		cphm.setCPHMValue(cphmValue);

		String cphmType = this.getSharedPreferences().getString("JDC_SEARCH_CPHM_LX", null);
		if (cphmType == null) {
			return false;
		}
		SpinnerUtil.setSelectedValue(sp_cx, cphmType);
		return true;
	}

	// commit() writes synchronously, so the values are stored before search() returns.
	protected void saveCondition() {
		String cphmValue = cphm.getCPHMValue();
		String lx = SpinnerUtil.getSelectedValue(sp_cx);
		SharedPreferences.Editor edit = this.getSharedPreferences().edit();
		edit.putString("JDC_SEARCH_CPHM_VALUE", cphmValue);
		edit.putString("JDC_SEARCH_CPHM_LX", lx);
		edit.commit();
	}

	// Passing true registers for the plate-result action with priority 1000, and false
	// unregisters; the receiver must be registered before it is unregistered.
	private void regBroadCast(boolean bReg) {
		if (bReg) {
			IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
			filter.setPriority(1000);
			filter.addAction("com.selvelix.carplate.intent.action.result");

			registerReceiver(m_receiver, filter);
		} else {
			unregisterReceiver(m_receiver);
		}
	}

	// Reads the JSON in the "param" extra: "number" sets the plate, and "color" "蓝" selects type
	// "02" while any other color selects "01"; invalid JSON is only printed.
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			if (TextUtils.isEmpty(sAction))
				return;

			if ("com.selvelix.carplate.intent.action.result".compareTo(sAction) == 0) {
				String value = intent.getStringExtra("param");
				Log.e("TRYZ", value);
				if (!TextUtils.isEmpty(value)) {
					try {
						JSONObject jsonObject = new JSONObject(value);
						if (jsonObject.has("number")) {
							String num = jsonObject.getString("number");
							cphm.setCPHMValue(num);
						}
						if (jsonObject.has("color")) {
							String color = jsonObject.getString("color");
							if ("蓝".equals(color))
								SpinnerUtil.setSelectedValue(sp_cx, "02");
							else
								SpinnerUtil.setSelectedValue(sp_cx, "01");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate().
		super.onDestroy();
		regBroadCast(false);
	}

}

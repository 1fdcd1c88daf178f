/*
 * Hosts one child activity per tab through the local activity manager, and concrete subclasses
 * supply the document type code and the print and notice text. Subclasses add tabs in display
 * order with addActivityTab, which keeps intentList index-aligned with the tab widget. getData
 * builds a map from user info and then lets each visible tab's SaveListener write into it. preview
 * sends that map to PrintManagerActivity under request MODFIY and saves a draft, and
 * onActivityResult either relaunches a blank form or prepares an appended ticket. Horizontal
 * flings, caught in dispatchTouchEvent, switch tabs with slide animations.
 */
package com.selvelix.jwt.zhifa.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.SaveListener;
import com.selvelix.jwt.zhifa.dccf.DCCFWeiFaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 用于监听滑动实现的抽象类
 * 
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public abstract class TabMainActivity extends JWTActivity {
	// MODFIY is the request code for the print screen, and CREATE_NEW and APPEND are result codes
	// from it. CURRENT_STATE is static, so it holds the last result code seen by any instance.
	public static final int MODFIY = 0;
	public static final int CREATE_NEW = 1;
	public static final int APPEND = 2;
	public static int CURRENT_STATE = -1;
	
	// Fling limits in pixels and pixels per second. For example, a 100 px horizontal move at 200
	// px/s switches tabs, while more than 250 px of vertical drift cancels the switch.
	private static final int SWIPE_MIN_DISTANCE = 80;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 80;

	/** 用于切换标签展示布局 */
	protected TabHost tabHost = null;
	protected LayoutInflater inflater;
	
	private GestureDetector gestureDetector;
	// Forwards raw touches to gestureDetector, the same detector that dispatchTouchEvent feeds.
	View.OnTouchListener gestureListener;
	// Content container made visible on the last tab change; it is hidden before the next one is
	// shown.
	private View lastView;

	private Animation slideLeftIn; // 向左滑动
	private Animation slideLeftOut;
	private Animation slideRightIn; // 向右滑动
	private Animation slideRightOut;
	
	// Read from the intent in onCreate; it is null when the form is opened without a saved record.
	protected HistoryEntity historyEntity; // 打开的历史文件
	public boolean isJDC = true;
	public boolean loadHistory = false;
	protected HistoryMgr history; // 存储管理模块
	
	// Timestamp taken at the start of each preview call.
	long previewTime;
	
	private XCZFBean xczfbean;
	
	/** 页签对应的Intent序列 */
	protected ArrayList<Intent> intentList = new ArrayList<Intent>();

	public abstract String getWSLB();
	public abstract String formatPrintString(Map<String, Object> dataMap);
	public abstract String formatNoticeString(Map<String, Object> dataMap);
	
	/** 
	 * 加载要显示的暂存档数据到主界面
	 * @throws Exception
	 */
	protected void initHistoryData() throws Exception {
		if(historyEntity != null) {
			if(historyEntity.getZt() != 2) {
				// 初始化Tab内容
				int count = tabHost.getTabWidget().getChildCount();
				for (int i = 0; i < count; i++) {
					View tab = tabHost.getTabWidget().getChildTabViewAt(i);
					// 当前对应的Activity不可见，则跳过这个页签
					if (tab.getVisibility() == View.VISIBLE) {
						String tag = tab.getTag().toString();
						// Every tab's activity must extend AbsSaveActivity, or this cast throws.
						AbsSaveActivity temp = (AbsSaveActivity) getLocalActivityManager().getActivity(tag);
						// 如果当前标签未加载,则先运行Activity
						if (temp == null) {
							Intent t = intentList.get(i);
							getLocalActivityManager().startActivity(tag, t);
							temp = (AbsSaveActivity) getLocalActivityManager().getActivity(tag);
						} 
						
						// This sets the same map on every pass, so getOldData returns the saved
						// record's map.
						setOldData(historyEntity.getDataMap());
						temp.showOld(getOldData());
					} 
				}
				
				// Set only after all visible tabs received the saved data.
				loadHistory = true;
			} else {
				gotoPrintMgr(historyEntity.getDataMap());
			}
		}
		
	}

	/** 用于存放老数据 */
	private HashMap<String, Object> oldData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide android.R.id.tabhost, textView1 and the back button used by
		// onClick.
		setContentView(R.layout.qzcs_tab_main);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// 必须设置
		tabHost.setup(getLocalActivityManager());
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				// Hide old view
				if (lastView != null) {
					lastView.setVisibility(View.GONE);
				}

				// Hides the previous container, shows the current one, then recolours the
				// indicators.
				FrameLayout currentView = tabHost.getTabContentView();
				currentView.setVisibility(View.VISIBLE);
				lastView = currentView;
				
				updateUI(tabHost);

			}
		});
		
		// Gesture detection
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		
		slideLeftIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.
                loadAnimation(ctx, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.
                loadAnimation(ctx, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.
                loadAnimation(ctx, R.anim.slide_right_out);
		
		// An absent extra leaves historyEntity null, which makes initHistoryData do nothing.
		historyEntity = (HistoryEntity) getIntent().getSerializableExtra("HistoryEntity");
		try {
			// If storage cannot be opened, the activity closes instead of running with a null
			// history.
			history = new HistoryMgr(ctx);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	
	// Relies on indicators inflated from xczf_tabwidget_item in addActivityTab. The divider is
	// hidden only on tab 0, and only the current tab shows its highlight view and selected colour.
	protected void updateUI(TabHost tabHost) {
		for ( int i = 0; i < tabHost.getTabWidget().getChildCount(); i++ ) {
            View view = tabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.xczf_twi_tv);
            View subView = view.findViewById(R.id.xczf_twi_view);
            View checkView = view.findViewById(R.id.tab_layt);
            if(i == 0) subView.setVisibility(View.GONE);
            else subView.setVisibility(View.VISIBLE);
            
            if (tabHost.getCurrentTab() == i) {
            	checkView.setVisibility(View.VISIBLE);
                tv.setTextColor(getResources().getColor(R.color.tab_host_bg_p));//选中字体颜色  
            } else {
            	checkView.setVisibility(View.GONE);
                tv.setTextColor(getResources().getColor(R.color.tab_host_bg_n));//非选中字体颜色
            }
        }
	}
	
	protected void setHeader(String header) {
		TextView textView1 = (TextView)this.findViewById(R.id.textView1);
		textView1.setText(header);
	}
	
	// Click handler; only the back button acts, by closing the screen.
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.xczf_comm_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Recorded for every request code, before the MODFIY check.
		CURRENT_STATE = resultCode;
		
		if (requestCode == MODFIY) {
			switch (resultCode) {
			// Relaunches this same intent without the saved record so a blank form opens, and
			// closes the current screen.
			case CREATE_NEW: // 创建新文件
				Intent intent = getIntent();
				intent.removeExtra("HistoryEntity");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case APPEND: // 同一车辆补单
				// 清空编号: the added ticket is a record of its own, with a new number and GUID
				String baseTag = (String) tabHost.getTabWidget().getChildTabViewAt(0).getTag();
				// Tab 0's activity must be a BaseInfoActivity. It gets a fresh random GUID, and
				// getWSBH(null) is called for the new ticket.
				Activity a = getLocalActivityManager().getActivity(baseTag);
				((BaseInfoActivity) a).GUID = UUID.randomUUID().toString();
				((BaseInfoActivity) a).getWSBH(null);
				
				String tag;
				int count = tabHost.getTabWidget().getChildCount();
				// Clears the first DCCFWeiFaActivity found after tab 0 and stops there.
				for (int i = 1; i < count; i++) {
					tag = (String) tabHost.getTabWidget().getChildTabViewAt(i).getTag();
					a = getLocalActivityManager().getActivity(tag);
					if (a instanceof DCCFWeiFaActivity) {
						((DCCFWeiFaActivity) a).clearWfxw();
						break;
					}
				}
				break;
			default:
				break;
			}
		} 

		// The superclass still receives every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 添加一个页签
	 * 
	 * @param id 页签ID
	 * @param text 页签标题
	 * @param clz 页签对应的Activity
	 */
	protected void addActivityTab(String id, String text, Class<?> clz) {
		// The id becomes both the indicator tag and the local activity id, which getData and
		// initHistoryData use to look the activity up. The intent carries the subclass's "wslb"
		// code to the child, and is appended to intentList so list index i matches tab i.
		LinearLayout temTab = (LinearLayout) inflater.inflate(R.layout.xczf_tabwidget_item, null);
		((TextView) temTab.findViewById(R.id.xczf_twi_tv)).setText(text);
		Intent intent = new Intent();
		intent.putExtra("wslb", this.getWSLB());// 传所有的业务代码
		intent.setClass(this, clz);
		temTab.setTag(id);
		tabHost.addTab(tabHost.newTabSpec(id).setIndicator(temTab).setContent(intent));
		intentList.add(intent);
	}
	
	/**
	 * 采集所有数据，然后组成当前业务类型的要打印的样式数据
	 * 
	 * @param obj
	 */
	public void preview(View obj) {
		previewTime = System.currentTimeMillis();
		try {
			// If any tab's save throws, the message is shown and neither printing nor the draft
			// save happens.
			HashMap<String,Object> dataMap = (HashMap<String,Object>) getData();
			gotoPrintMgr(dataMap);
			// Runs after the print screen was started and collects the tab data a second time.
			saveTemp(obj);
		} catch (Exception e) {
			info(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void cancel(View obj) {
		finish();
	}
	
	public void saveTemp(View obj) {
		try {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> dataMap = (HashMap<String, Object>) getData();
			// Saves under the document type and the "BH" value with state 0. A missing "BH" entry
			// throws and ends up in the failure dialog.
			history.saveIndb(this.getWSLB(), dataMap.get("BH").toString(), dataMap, 0);
    		m_dialog = NewProgressDialog.show(TabMainActivity.this, "临时文件已保存", false);
	        // Message 0 tells m_handler to dismiss the dialog, after 2 s on success and 3 s on
	        // failure.
	        m_handler.sendEmptyMessageDelayed(0, 2000);
		} catch (Exception e) {
			m_dialog = NewProgressDialog.show(TabMainActivity.this, "临时文件失败:"+e.getMessage(), false);
	        m_handler.sendEmptyMessageDelayed(0, 3000);
		}
	}
	
	public void gotoPrintMgr(HashMap<String, Object> dataMap) {
		Intent intent = new Intent();
		// Both strings come from the subclass formatters applied to the same map that is sent as
		// "DATA".
		String print_stream = formatPrintString(dataMap);
		intent.putExtra("print_stream", print_stream);
		intent.putExtra("notice", formatNoticeString(dataMap));
		intent.putExtra("WSLB", this.getWSLB());
		intent.putExtra("DATA", dataMap);
		intent.setClass(this, PrintManagerActivity.class);
		// Uses request code MODFIY, so onActivityResult handles what the print screen returns.
		TabMainActivity.this.startActivityForResult(intent, MODFIY);
	}

	/**
	 * 采集所有页签数据
	 */
	protected Map<String, Object> getData() throws Exception {
		// The map starts with user info, then each visible tab writes its fields in tab order.
		// Hidden tabs contribute nothing.
		Map<String, Object> dataMap = initData();
		
		String tag;
		int count = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = tabHost.getTabWidget().getChildTabViewAt(i);
			// 当前对应的Activity不可见，则跳过这个页签
			if (tab.getVisibility() == View.VISIBLE) {
				tag = tab.getTag().toString();
				// A tab not yet created is started from the intent at the same index, which is why
				// intentList must match the tab order.
				SaveListener temp = (SaveListener) getLocalActivityManager().getActivity(tag);
				if (temp == null) {
					Intent intent = intentList.get(i);
					getLocalActivityManager().startActivity(tag, intent);
					temp = (SaveListener) getLocalActivityManager().getActivity(tag);
				} 
				
				temp.save(dataMap);
			}
		}
		
		return dataMap;
	}
	
	/**
	 * 一些初始化的代码
	 */
	protected Map<String,Object> initData() {
		Map<String,Object> dataMap = new HashMap<String,Object>();
		// User info goes in first, so the values the tabs write come after it.
		dataMap.putAll(this.getContext().getUserInfo());
		return dataMap;
	}

	/**
	 * 这个方法用来捕获Touch事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a consumed fling, the event is turned into ACTION_CANCEL so
		// child views drop their touch. Every event still reaches the superclass.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 设置某个页签的可见性
	 * 
	 * @param index 页签索引
	 * @param visibility 是否可见
	 */
	public void toggleTab(int index, boolean visibility) {
		// Hidden tabs are skipped by getData and initHistoryData and stepped over by flings.
		View tab = tabHost.getTabWidget().getChildTabViewAt(index);
		tab.setVisibility(visibility ? View.VISIBLE : View.GONE);
		tab.setEnabled(visibility);
		tab.setClickable(visibility);
	}
	
	public void toggleTab(String labelName, boolean visibility) {
		int count = tabHost.getTabWidget().getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = tabHost.getTabWidget().getChildTabViewAt(i);
			TextView nameLabel = (TextView) tab.findViewById(R.id.xczf_twi_tv);
			// Matches only the first tab whose title equals labelName; with no match nothing
			// changes.
			if(labelName.equals(nameLabel.getText())) {
				tab.setVisibility(visibility ? View.VISIBLE : View.GONE);
				tab.setEnabled(visibility);
				tab.setClickable(visibility);
				break;
			}
		}
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private int currentView;
		private int maxTabIndex;
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Both values are read fresh on each fling, so tabs added or hidden later are
			// respected.
			currentView = tabHost.getCurrentTab();
			maxTabIndex = tabHost.getTabWidget().getChildCount() - 1;
			try {

				// right to left swipe
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				} else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test", "right");
					// A right-to-left swipe moves to the next tab and steps over one hidden tab.
					// For example, with tabs 0 to 3 and tab 2 hidden, a swipe from tab 1 lands on
					// tab 3.
					if(currentView != maxTabIndex) {
						currentView = currentView + 1;
						View tab = tabHost.getTabWidget().getChildTabViewAt(currentView);
						if (tab.getVisibility() == View.GONE) {
							// 像左滑动没有数据，滑动到最右侧
							if(currentView == 0) return true; 
							currentView = currentView + 1;
						}
						
						// The out animation is started before the switch, because getCurrentView
						// returns the new tab's view after setCurrentTab.
						tabHost.getCurrentView().startAnimation(slideLeftOut);
						tabHost.setCurrentTab(currentView);
						tabHost.getCurrentView().startAnimation(slideRightIn);
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.i("test", "left");
					// A left-to-right swipe moves to the previous tab, again stepping over one
					// hidden tab.
					if(currentView != 0) {
						currentView = currentView - 1;
						View tab = tabHost.getTabWidget().getChildTabViewAt(currentView);
						if (tab.getVisibility() == View.GONE) {
							// 像右滑动没有数据，滑动到最左侧
							if(currentView == maxTabIndex) return true;
							currentView = currentView - 1;
						}
						
						tabHost.getCurrentView().startAnimation(slideRightOut);
						tabHost.setCurrentTab(currentView);
						tabHost.getCurrentView().startAnimation(slideLeftIn);
					}
				}

			} catch (Exception e) {
			}

			// Normal switches return false, so dispatchTouchEvent does not cancel the touch.
			return false;
		}

	}

	/** 弹出遮罩层 */
	private NewProgressDialog m_dialog;
	// Dismisses the dialog from saveTemp when the delayed message 0 arrives.
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(m_dialog != null) m_dialog.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	// Returns null until initHistoryData has loaded a saved record.
	public HashMap<String, Object> getOldData() {
		return oldData;
	}

	public void setOldData(HashMap<String, Object> oldData) {
		this.oldData = oldData;
	}

	
	
}

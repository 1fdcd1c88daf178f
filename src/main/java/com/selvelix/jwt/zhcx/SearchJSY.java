/*
 * Runs "JSY" queries from a typed document number and a document-type spinner, and also accepts
 * numbers supplied through the SFZH fragment's ID and QR callbacks. showResult checks the reply
 * for errors, takes the returned ID number into sfzh, and passes the rest to the base Search
 * display. The same four follow-up queries can be started from a title popup or from the menu, and
 * both use getSfzh. The last number and type are saved to shared preferences and restored into the
 * fields. Leaving or returning to the "居民身份证" type sends a broadcast.
 */
package com.selvelix.jwt.zhcx;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SFZH;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.popupwindow.ActionItem;
import com.selvelix.jwt.popupwindow.TitlePopup;
import com.selvelix.jwt.util.IDValidateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 驾驶证查询 */
public class SearchJSY extends Search {

	private EditText id;
	private Spinner zjlx;
	/**
	 * Holds the ID used by saveCondition; search, showResult and getSfzh overwrite it, and getSfzh
	 * sets it to "" for an invalid number.
	 */
	private String sfzh;
	private SFZH sfzhFrag;
	private TitlePopup titlePopup;
	/**
	 * The spinner text seen last. It is compared with each new selection to decide whether a
	 * type-change broadcast is needed.
	 */
	private String m_lastZjType;
	private ApplicationEx m_app;
	/**
	 * A message dialog that m_handle closes when message 0 arrives; the callers post that message
	 * after 1800 or 2000 ms.
	 */
	private NewProgressDialog m_dialog;
	/**
	 * The fragment's type decides the format: -1 sends "JSYTM#<id>", 0 sends "JSY#<id>#", and any
	 * other type sends nothing.
	 */
	private SFZH.callBack callback = new SFZH.callBack() {
		@Override
		public void execute(String sfzh) {
			if (sfzhFrag.type == -1) {
				SearchJSY.this.execute("JSYTM#" + sfzh);
			} else if (sfzhFrag.type == 0) {
				SearchJSY.this.execute("JSY#" + sfzh + "#");
			}
		}
	};
	private Handler m_handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (m_dialog != null) {
					m_dialog.dismiss();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (ApplicationEx) getApplication();
		// Resets the shared "zj_type" preference to 0 each time this screen is created.
		m_app.m_sharedPref.setPrefValue("zj_type", 0);
		setContentView(R.layout.search_jsy);
		init();
		loadQueryHistory(ctx);
		// initView must run before initData, because initData adds actions to the titlePopup that
		// initView creates.
		initView();
		initData();
	}

	private void initView() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	private void initData() {
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "逃犯信息",
				R.drawable.ic_pop_tf));
		titlePopup.addAction(new ActionItem(this, "违法前科",
				R.drawable.ic_pop_qk));
		titlePopup
				.addAction(new ActionItem(this, "涉毒信息", R.drawable.ic_pop_sd));
		titlePopup.addAction(new ActionItem(this, "拥有车辆",
				R.drawable.ic_pop_yycl));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions 0 to 3 follow the order in which the actions were added above.
				switch (position) {
				case 0:
					execute("TF#" + getSfzh());
					break;
				case 1:
					execute("WFFZ#" + getSfzh());

					break;
				case 2:
					execute("SDRY#" + getSfzh());

					break;
				case 3:
					execute("JDCSFZH#" + getSfzh());
					break;
				default:
					break;
				}
			}
		});
	}

	private void init() {
		zjlx = (Spinner) findViewById(R.id.spinner1);
		zjlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selected view is cast to TextView and restyled. The first selection is only
				// recorded. After that, "1" is broadcast when moving away from "居民身份证" and "0"
				// when moving back to it; a switch between two other types only updates
				// m_lastZjType.
				TextView tv = (TextView) view;
				tv.setTextSize(17.0f);
				tv.setTextColor(getResources().getColor(
						R.color.color_new_comm_content));

				String tempType = tv.getText().toString();
				Log.e("TRYZ", "----------tv------------"+tempType);
				if (TextUtils.isEmpty(m_lastZjType)) {
					m_lastZjType = tempType;
				} else {
					if (!tempType.equals(m_lastZjType)) {
						if ("居民身份证".equals(m_lastZjType)
								&& !"居民身份证".equals(tempType)) {
							sendBoradCast("1");
						} else if (!"居民身份证".equals(m_lastZjType)
								&& "居民身份证".equals(tempType)) {
							sendBoradCast("0");
						}

						m_lastZjType = tempType;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// If the dictionary fails to load into the spinner, a message is shown and setup
		// continues.
		try {
			SpinnerUtil.initSpinner(this, getDictBean(), zjlx,
					"DICT_XCZF_ZJLX");
		} catch (Exception e) {
			info("DICT_XCZF_ZJLX初始化错误!");
			e.printStackTrace();
		}

		id = (EditText) findViewById(R.id.editText1);
		image = (ImageView) findViewById(R.id.imageView);
		// The fragment comes from the layout, so R.id.fragment1 must exist before both callbacks
		// are set; the QR callback always sends "JSYTM#<id>".
		sfzhFrag = (SFZH) getFragmentManager().findFragmentById(R.id.fragment1);
		sfzhFrag.setSFZCallBack(callback);
		sfzhFrag.setQRCallBack(new SFZH.callBack() {

			@Override
			public void execute(String sfzh) {
				SearchJSY.this.execute("JSYTM#" + sfzh);
			}
		});

		initMenu();
	}

	private void initMenu() {
		Map<String, Object> itemMap2 = new HashMap<String, Object>();
		itemMap2.put("title", "逃犯信息");
		itemMap2.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("TF#" + getSfzh());
			}
		});
		Map<String, Object> itemMap3 = new HashMap<String, Object>();
		itemMap3.put("title", "违法前科");
		itemMap3.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("WFFZ#" + getSfzh());
			}
		});
		Map<String, Object> itemMap4 = new HashMap<String, Object>();
		itemMap4.put("title", "涉毒信息");
		itemMap4.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("SDRY#" + getSfzh());
			}
		});
		Map<String, Object> itemMap5 = new HashMap<String, Object>();
		itemMap5.put("title", "拥有车辆");
		itemMap5.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("JDCSFZH#" + getSfzh());
			}
		});
		addMenuItem(itemMap2);
		addMenuItem(itemMap3);
		addMenuItem(itemMap4);
		addMenuItem(itemMap5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhcx_jsy_check_back:
			finish();
			break;
		case R.id.title_jsy:
			titlePopup.show(v);
			break;
		default:
			break;
		}
	}

	/**
	 * An empty number shows a message for 2 seconds. Type "A" sends "JSY#<number>#" and stores the
	 * number in sfzh; any other type sends "JSY#<number>#<type>".
	 */
	public void search(View target) {
		String lx = SpinnerUtil.getSelectedValue(zjlx);
		Editable zjh = id.getEditableText();
		if (TextUtils.isEmpty(zjh)) {
			m_dialog = NewProgressDialog.show(this, "证件号不能为空！", false);
			m_handle.sendEmptyMessageDelayed(0, 2000);
		} else {
			if ("A".equals(lx)) {
				setSfzh(zjh.toString());
				execute("JSY#" + zjh + "#");
			} else {
				execute("JSY#" + zjh + "#" + lx);
			}
		}
	}

	public void OnCheckCarNum(View v) {
		Log.e("TRYZ", "--------------------------");
	}

	@Override
	public void showResult(List<Map<String, String>> result) {
		if (result == null || result.size() == 0) {
			m_dialog = NewProgressDialog.show(this, "没有相关结果", false);
			m_handle.sendEmptyMessageDelayed(0, 1800);
			setViewVisibile(R.id.content_layt, View.GONE);
			return;
		}
		
		// The whole result list is searched as text for "错误"; if it is found, the first row's NR
		// is shown as the message and the content stays hidden.
		if(result.toString().contains("错误")){
			m_dialog = NewProgressDialog.show(this, result.get(0).get("NR"), false);
			m_handle.sendEmptyMessageDelayed(0, 1800);
			setViewVisibile(R.id.content_layt, View.GONE);
		}else{			
			setViewVisibile(R.id.content_layt, View.VISIBLE);
			// The first row keyed "zjhm" supplies the ID that later menu queries and saveCondition
			// use.
			for (Map<String, String> rst : result) {
				if ("zjhm".equals(rst.get("JC"))) {
					String sfzh = rst.get("NR");
					setSfzh(sfzh);
					break;
				}
			}
			super.showResult(result);
		}

	}

	public String getSfzh() {
		String zjh = id.getText().toString();
		if (IDValidateUtil.isIdcard(zjh)) {
			sfzh = zjh;
		} else {
			info("非身份证号码不能进行查询:" + zjh);
			sfzh = "";
		}
		return sfzh;
	}

	public void setSfzh(String sfzh) {
		this.sfzh = sfzh;
	}

	/**
	 * Puts the saved ID into the text field and selects the saved type only if one was stored.
	 */
	@Override
	protected String loadCondition(Context ctx) {
		String sfzh = getSharedPreferences().getString("JSY_SEARCH_SFZH", "");
		id.setText(sfzh);
		String zjlxValue = getSharedPreferences().getString("JSY_SEARCH_ZJLX",
				null);
		if (zjlxValue != null) {
			SpinnerUtil.setSelectedValue(zjlx, zjlxValue);
		}
		return super.loadCondition(ctx);
	}

	@Override
	protected void saveCondition(String cnxr) {
		SharedPreferences.Editor edit = getSharedPreferences().edit();
		// Saves the sfzh field, not the current text in the box.
		edit.putString("JSY_SEARCH_SFZH", sfzh);
		String lx = SpinnerUtil.getSelectedValue(zjlx);
		edit.putString("JSY_SEARCH_ZJLX", lx);
		edit.commit();
		super.saveCondition(cnxr);
	}

	private void sendBoradCast(String param) {
		Intent intent = new Intent();
		intent.setAction("com.selvelix.action.change_zj_type");
		intent.putExtra("param", param);
		sendBroadcast(intent);
	}
}

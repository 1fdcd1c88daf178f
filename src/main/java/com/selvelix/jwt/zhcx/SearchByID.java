/*
 * Looks up a person by ID number and shows the result, with follow-up queries on the same ID. The
 * ID comes from the input field, from the SFZH fragment's callbacks, or from intent extras. Each
 * lookup goes to the inherited execute() as a type code followed by '#'-separated fields, and
 * check() runs a separate JwtTask with the same ID. showResult either reveals the content layout
 * through the superclass or shows a short dialog that m_handle dismisses after a delay. The last
 * ID is kept in shared preferences under "SEARCH_SFZH".
 */
package com.selvelix.jwt.zhcx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SFZH;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.popupwindow.ActionItem;
import com.selvelix.jwt.popupwindow.TitlePopup;
import com.selvelix.jwt.util.IDValidateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchByID extends Search {

	private EditText input;
	private ImageView m_query_iv;
	private NewProgressDialog m_dialog;
	private ApplicationEx m_app;
	/**
	 * Holds the "operation" extra; showResult reads it to copy the ID out of results when the
	 * lookup started as a vehicle search.
	 */
	private String op = null;
	private TitlePopup titlePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_app = (ApplicationEx) getApplication();
		m_app.m_sharedPref.setPrefValue("zj_type", 0);
		setContentView(R.layout.search);
		// init() must run before the extras are handled below, because they write into input; if
		// it throws, the user is logged out.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
			logout();
		}
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		if (extras != null) {
			String sfzh = extras.getString("sfzh");
			op = extras.getString("operation");
			// There are three cases. "searchByJDC" runs the given cxnr unchanged. An empty or
			// missing sfzh does nothing. Any other sfzh fills the field and runs "RK#" plus the
			// ID, so an extra "X" gives "RK#X", followed by check().
			if ("searchByJDC".equals(op)) {
				String cxnr = extras.getString("cxnr");
				execute(cxnr);
			} else if (sfzh == null || "".equals(sfzh))
				;
			else {
				input.setText(sfzh);
				execute("RK#" + sfzh);
				check(sfzh);
			}
		} else {
			// Query history is restored only when the activity was opened without extras.
			loadQueryHistory(ctx);
		}
		// initView must come before initData, since initData adds items to the popup that initView
		// creates.
		initView();
		initData();
	}

	private void initView() {
		titlePopup = new TitlePopup(this,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (titlePopup != null) {
			titlePopup.dismiss();
		}

		return super.onTouchEvent(event);
	}

	private void initData() {
		titlePopup.addAction(new ActionItem(this, "前科", R.drawable.ic_pop_qk));
		titlePopup.addAction(new ActionItem(this, "涉毒", R.drawable.ic_pop_sd));
		titlePopup.addAction(new ActionItem(this, "逃犯", R.drawable.ic_pop_tf));
		titlePopup.addAction(new ActionItem(this, "驾照", R.drawable.ic_pop_jz));
		titlePopup.addAction(new ActionItem(this, "车辆", R.drawable.ic_pop_car));

		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				String id = input.getText().toString();
				// Positions follow the order of the addAction calls above. The ID is read from the
				// field at click time and is not validated, so an empty field still sends a query
				// such as "TF#".
				switch (position) {
					case 0://前科
						execute("WFFZ"
								+ "#" + id);
						break;
					case 1://涉毒
						execute("SDRY"
								+ "#" + id);
						break;
					case 2://逃犯
						execute("TF"
								+ "#" + id);
						break;
					case 3://驾照
						// Unlike the other codes, the licence query ends with a trailing '#', so
						// the ID "X" gives "JSY#X#".
						execute("JSY"
								+ "#" + id
								+ "#");
						break;
					case 4://车辆
						execute("JDCSFZH"
								+ "#" + id);
						break;
				}
			}
		});
	}

	private void initMenu() {
		// Each map carries a "title" and a "clickListener" that addMenuItem receives; the queries
		// match the popup items but appear in a different order.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "驾驶证");
		map.put("clickListener", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = input.getText().toString();
				execute("JSY" + "#" + id
						+ "#");
			}
		});
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("title", "逃犯信息");
		map1.put("clickListener", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = input.getText().toString();
				execute("TF" + "#" + id);
			}
		});
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("title", "违法前科");
		map2.put("clickListener", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = input.getText().toString();
				execute("WFFZ" + "#" + id);
			}
		});
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("title", "涉毒信息");
		map3.put("clickListener", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = input.getText().toString();
				execute("SDRY" + "#" + id);
			}
		});
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("title", "拥有车辆");
		map4.put("clickListener", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = input.getText().toString();
				execute("JDCSFZH" + "#" + id);
			}
		});

		addMenuItem(map);
		addMenuItem(map1);
		addMenuItem(map2);
		addMenuItem(map3);
		addMenuItem(map4);
	}

	private void check(String sfzh) {
		// Runs the extra task on the same person bean through msgHandler, without a progress
		// indicator, passing the bare ID rather than a coded query.
		JwtTask task = new JwtTask(ctx, msgHandler, new ExecuteableImplementation(bean, this));
		task.setShowProgress(false);
		task.execute(sfzh);
	}

	private void init() throws Exception {
		// If the fragment is missing, the call below throws, and the exception reaches onCreate's
		// catch, which logs out.
		SFZH sfzhFragment = (SFZH) getFragmentManager().findFragmentById(R.id.fragment1);
		sfzhFragment.setSFZCallBack(new SFZH.callBack() {

			@Override
			public void execute(String sfzh) {
				SearchByID.this.execute("RK" + "#"
						+ sfzh);
				check(sfzh);
			}
		});
		// A scanned code sends "JSYTM#" plus the scanned value instead of the "RK" query.
		sfzhFragment.setQRCallBack(new SFZH.callBack() {

			@Override
			public void execute(String sfzh) {
				SearchByID.this.execute("JSYTM"
						+ "#" + sfzh);
				check(sfzh);
			}
		});

		bean = new PersonInfoBean(getContext());
		// The field is found through the fragment's host activity, which is this activity.
		input = (EditText) sfzhFragment.getActivity()
				.findViewById(R.id.editText1);

		image = (ImageView) findViewById(R.id.imageView);

		m_query_iv = (ImageView) findViewById(R.id.query_iv);
		m_query_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = input.getText().toString();
				// An empty ID and an ID that IDValidateUtil.isIdcard rejects each show a message
				// that m_handle closes after 2000 ms. Only a valid ID starts the "RK" query and
				// check().
				if (TextUtils.isEmpty(id)) {
					m_dialog = NewProgressDialog.show(SearchByID.this, "身份证号码不能为空", false);
					m_handle.sendEmptyMessageDelayed(0, 2000);
				} else if (!IDValidateUtil.isIdcard(id)) {
					m_dialog = NewProgressDialog.show(SearchByID.this, "身份证号码有误!", false);
					m_handle.sendEmptyMessageDelayed(0, 2000);
				} else {
					execute("RK" + "#" + id);
					check(id);
				}
			}
		});
	}

	/**
	 * Message 0 dismisses whichever dialog m_dialog last held. Returning false lets the Handler's
	 * own handleMessage run as well.
	 */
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
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.zhcx_ic_back:
			finish();
			break;
		case R.id.zhcx_ic_more_iv:
			titlePopup.show(view);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void showResult(List<Map<String, String>> result) {
		Log.e("TRYZ", "--------------result-"+result);
		// For a vehicle search, the first row whose JC is "sfzh" supplies the ID in NR. That ID
		// goes into the field so the popup's follow-up queries use it.
		if ("searchByJDC".equals(op)) {
			for (Map<String, String> rst : result) {
				if ("sfzh".equals(rst.get("JC"))) {
					String sfzh = rst.get("NR");
					input.setText(sfzh);
					break;
				}
			}
		}
		if (result != null && result.size() != 0) {
			// Any "错误" in the list's string form marks an error. The first row's NR is then shown
			// as the message, the content is hidden, and the dialog closes after 1800 ms.
			if(!result.toString().contains("错误")){
				setViewVisibile(R.id.show_content_layt, View.VISIBLE);
				super.showResult(result);
			} else {
				m_dialog = NewProgressDialog.show(SearchByID.this,
						result.get(0).get("NR"), false);
				setViewVisibile(R.id.show_content_layt, View.GONE);
				m_handle.sendEmptyMessageDelayed(0, 1800);
			}
		} else {
			m_dialog = NewProgressDialog.show(SearchByID.this,
					"没有相关结果", false);
			setViewVisibile(R.id.show_content_layt, View.GONE);
			m_handle.sendEmptyMessageDelayed(0, 1800);
		}
	}

	@Override
	public void zoomImage(View target) {
		// When the superclass reports no person info, a message is shown instead of the zoomed
		// image.
		if (!hasInfo)
			info("暂无人员信息!");
		else
			super.zoomImage(target);
	}

	@Override
	protected String loadCondition(Context _ctx) {
		// The field is filled from the saved ID, or left empty if none was saved, before the
		// superclass loads its own condition.
		input.setText(getSharedPreferences().getString("SEARCH_SFZH", ""));
		return super.loadCondition(_ctx);
	}

	@Override
	protected void saveCondition(String cnxr) {
		// commit() writes the preference synchronously before the superclass saves the query
		// string.
		getSharedPreferences().edit().putString("SEARCH_SFZH", input.getText().toString())
				.commit();
		super.saveCondition(cnxr);
	}
}

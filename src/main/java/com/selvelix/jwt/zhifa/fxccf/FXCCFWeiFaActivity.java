/*
 * Violation-entry tab of an on-site fine form, hosted inside a tab parent. onCreate fills the
 * violation time, place, code, name, fine and points from a Bundle held by the parent activity.
 * save writes the place and time first, then the violation fields, into the shared map. showOld
 * refills the same views and fields from a saved map. seleCFDD opens a place selector, and its
 * result fills the penalty-place field.
 */
package com.selvelix.jwt.zhifa.fxccf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.SelectorCFDDActivity;
import com.selvelix.jwt.zhifa.common.AbsSaveActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 现场罚款违法行为录入TAB
 * 
 */
@SuppressLint("SimpleDateFormat")
public class FXCCFWeiFaActivity extends AbsSaveActivity {
	/** 违法代码 **/
	private String WFXWDM;

	/** 违法行为 **/
	private String WFXWMC;

	/** 罚款 **/
	private String FK;

	/** 扣分 **/
	private String KF;

	private String CFYJ;

	public EditText cfdd;

	public EditText wfkf;// 违法扣分

	private Bundle wfxw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with these
		// views already in place.
		setContentView(R.layout.fxczf_tab_weifa);
		super.onCreate(savedInstanceState);
		// Looked up before init, because init and jifen both write to this field.
		wfkf = (EditText) findViewById(R.id.xczf_weifa_wfkf);
		initFXCCF();
		try {
			// Without a Bundle from the parent, the views stay blank and the code, name, fine and
			// points fields stay null.
			if (wfxw != null) {
				((EditText) findViewById(R.id.xczf_weifa_wfsj)).setText(wfxw.getString("fxsj"));
				init();
			}
		} catch (Exception e) {
			// Any exception thrown while filling the views is shown through info and logged,
			// rather than stopping the activity.
			info(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 获取父类传过来的参数
	 */
	private void initFXCCF() {
		cfdd = (EditText) findViewById(R.id.xczf_weifa_cfdd);
		Activity parent = getParent();
		if (parent instanceof FXCCFTabMainActivity) {
			FXCCFTabMainActivity activity = (FXCCFTabMainActivity) parent;
			wfxw = activity.wfxw;
		}
	}

	private void init() throws Exception {
		String code = wfxw.getString("wfxwdddm");
		String name = wfxw.getString("fxdd");
		EditText wfdddm = (EditText) findViewById(R.id.xczf_weifa_wfdddm);
		EditText wfdd = (EditText) findViewById(R.id.xczf_weifa_wfdd);
		wfdddm.setText(code);
		wfdd.setText(name);
		CFYJ = wfxw.getString("CFYJ");

		code = wfxw.getString("wfxwdm");
		name = wfxw.getString("wfxw");
		EditText wfxwdm = (EditText) findViewById(R.id.xczf_weifa_wfxwdm);
		EditText wfxwText = (EditText) findViewById(R.id.xczf_weifa_wfxw);
		EditText wffk = (EditText) findViewById(R.id.xczf_weifa_wffk);
		wfxwdm.setText(code);
		WFXWDM = code;
		wfxwText.setText(name);
		WFXWMC = name;
		FK = wfxw.getString("fkje");
		KF = wfxw.getString("jf");
		wffk.setText(FK);
		wfkf.setText(KF);
		// This cast fails if the host is not a TabMainActivity; onCreate catches that failure.
		TabMainActivity parent = (TabMainActivity) getParent();
		// The lookup returns null when that tab has not been created yet, so the points stay at
		// the record's KF.
		FXCZFBCFRActivity bcfr = (FXCZFBCFRActivity) parent.getLocalActivityManager().getActivity("fxccf.dsr");
		if (bcfr != null) {
			SpiItem item = (SpiItem) bcfr.dsr_ryfl_spi.getSelectedItem();
			if (item != null) {
				// If the "fxccf.dsr" tab started first, its person category decides the points
				jifen(item.getKey());
			}
		}
	}

	/** Shows the record's points (KF) for a driver, person category "4", and 0 for anyone else; save keeps what is shown. */
	void jifen(String ryfl) {
		wfkf.setText("4".equals(ryfl) ? KF : "0");
	}

	@Override
	public void save(Map<String, Object> dataMap) {
		saveWFDD(dataMap);
		saveWFXW(dataMap);
	}

	private void saveWFXW(Map<String, Object> dataMap) {
		// The points shown: the record's for a driver, else 0
		String kf = wfkf.getText().toString();
		dataMap.put("WFXWDM", WFXWDM);
		dataMap.put("WFXWMC", WFXWMC);
		dataMap.put("CFYJ", CFYJ);
		dataMap.put("FK", FK);
		dataMap.put("KF", kf);
		if (!CommonUtil.isEmpty(dataMap.get("JFGZ")))
			dataMap.put("JFGZ", Integer.parseInt(dataMap.get("JFGZ").toString()) + (CommonUtil.isnull(kf) ? 0 : Integer.parseInt(kf)));
		dataMap.put("CFJG", "1");
		dataMap.put("CFDDMC", getViewValue(R.id.xczf_weifa_cfdd));
		dataMap.put("M", "0");
		dataMap.put("JKFS", "2");
		dataMap.put("SGDJ", "0");
		dataMap.put("JSJQBJ", "00");
	}

	public void saveWFDD(Map<String, Object> dataMap) {
		try {
			// If the time text does not match the pattern, the ParseException is caught and none
			// of the five keys below are written.
			Date wfsj = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getViewValue(R.id.xczf_weifa_wfsj));
			dataMap.put("WFSJ", wfsj);
			dataMap.put("WFLDDM", "0000");
			dataMap.put("WFLDMC", "");
			dataMap.put("WFDDDM", getViewValue(R.id.xczf_weifa_wfdddm));
			dataMap.put("WFDDMC", getViewValue(R.id.xczf_weifa_wfdd));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void seleCFDD(View target) {
		Intent t = new Intent();
		t.setClass(this, SelectorCFDDActivity.class);
		startActivityForResult(t, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one seleCFDD uses.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				cfdd.setText(data.getStringExtra("CFDDMC"));
			}
		}
	}

	@Override
	public void showOld(Map<String, Object> dataMap) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting needs WFSJ to be a Date or a number; any other value throws out of showOld.
		setViewValue(R.id.xczf_weifa_wfsj, sdf.format(dataMap.get("WFSJ")));
		WFXWDM = CommonUtil.getString(dataMap, "WFXWDM");
		WFXWMC = CommonUtil.getString(dataMap, "WFXWMC");
		setViewValue(R.id.xczf_weifa_wfxwdm, WFXWDM);
		setViewValue(R.id.xczf_weifa_wfxw, WFXWMC);
		String WFDDDM = CommonUtil.getString(dataMap, "WFDDDM");
		String WFDDMC = CommonUtil.getString(dataMap, "WFDDMC");
		setViewValue(R.id.xczf_weifa_wfdddm, WFDDDM);
		setViewValue(R.id.xczf_weifa_wfdd, WFDDMC);
		setViewValue(R.id.xczf_weifa_cfdd, dataMap.get("CFDDMC"));
		FK = CommonUtil.getString(dataMap, "FK");
		KF = CommonUtil.getString(dataMap, "KF");
		// The saved points are shown as they are, without going through jifen.
		wfkf.setText(KF);
		CFYJ = CommonUtil.getString(dataMap, "CFYJ");
	}
}

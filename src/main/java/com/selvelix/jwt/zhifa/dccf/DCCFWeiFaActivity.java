/*
 * Screen inside a tab host that collects a violation's place, behaviour, fine, points, penalty
 * result, payment method and vehicle certificate values, and writes them into a shared data map.
 * Selector activities return a code, a name and a serialized map through onActivityResult. The
 * request 110 branch fills fine and points, checks the fine radio button and narrows the payment
 * spinner by fine amount. save writes place fields before behaviour fields. showOld rebuilds the
 * screen by replaying the same onActivityResult branches with built intents, then sets the
 * remaining views, so the payment value is matched against whatever list the replay left.
 */
package com.selvelix.jwt.zhifa.dccf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.QzcsValidate;
import com.selvelix.jwt.zhifa.SelectorCFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFLD;
import com.selvelix.jwt.zhifa.SelectorWFXWActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.common.WeifaActivity;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "SimpleDateFormat" })
public class DCCFWeiFaActivity extends WeifaActivity implements RadioGroup.OnCheckedChangeListener{

	// Host tab activity; its isJDC flag decides which payment codes initJKFS offers.
	private TabMainActivity parent;
	
	// The same pattern parses the time text in saveWFDD and formats it back in showOld, so a saved
	// time shows in the form it was typed.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private SelectorWFLD wfld;
	
	private EditText wfxw;
	private EditText cfdd;
	private EditText wffk;
	private EditText wfkf;
	private EditText wfxwdm;
	
	private EditText sczEdit;
	private EditText bzzEdit;
	private LinearLayout clz;
	
	// Raw maps from the behaviour and place selectors; both stay null until a selection or a
	// replay, and each is saved only when non-null.
	private HashMap<String, String> wfxwData;
	private HashMap<String, String> wfddData;
	
	/** 处罚决定  **/
	private String FK;  //罚款
	private String KF;  //扣分
	private String CFYJ;
	
	RadioGroup cfjg;
	
	Spinner sgdjSpinner;
	Spinner jsjqSpinner;
	Spinner jkfsSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xczf_tab_dccf_weifa);
		super.onCreate(savedInstanceState);
		parent = ((TabMainActivity) getParent());
		
		sgdjSpinner = (Spinner) findViewById(R.id.sp_sgdj);
		jsjqSpinner = (Spinner) findViewById(R.id.spinner2);
		cfjg = (RadioGroup) findViewById(R.id.radioGroup1);
		cfjg.setOnCheckedChangeListener(this);
		
		wffk =  (EditText) findViewById(R.id.xczf_weifa_wffk);
		wfxwdm = (EditText) findViewById(R.id.xczf_weifa_wfxwdm);
		wfxw =  (EditText) findViewById(R.id.xczf_weifa_wfxw);
		wfkf = (EditText) findViewById(R.id.xczf_weifa_wfkf);
		cfdd = (EditText) findViewById(R.id.xczf_weifa_cfdd);
		clz = (LinearLayout) findViewById(R.id.linearLayout_clz);
		sczEdit = (EditText) findViewById(R.id.xczf_weifa_scz);
		bzzEdit = (EditText) findViewById(R.id.xczf_weifa_bzz);
		wffk.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty or "0" fine checks radio0, which through onCheckedChanged selects
				// payment "0" and disables the spinner; clearWfxw relies on this by writing "0".
				if("0".equals(s.toString()) || s.length() == 0 || s == null){
					RadioButton btn = (RadioButton)cfjg.findViewById(R.id.radio0);
					btn.setChecked(true);
				}
			}
		});
		
		// Any exception from the dictionary-backed spinner setup is shown through info and logged,
		// and onCreate returns without rethrowing.
		try{
			wfld = (SelectorWFLD) findViewById(R.id.view_wfld);
			
			// Defaults are code "0" for SGDJ and "00" for JSJQ.
			SpinnerUtil.initSpinner(ctx, getDictBean(), sgdjSpinner, "DICT_XCZF_SGDJ", "0");
			SpinnerUtil.initSpinner(ctx, getDictBean(), jsjqSpinner, "DICT_XCZF_JSJQ", "00");
			
			initJKFS();
			
		}catch(Exception e){
			info(e.getLocalizedMessage());
			e.printStackTrace();
		}
	}
	
	public void initJKFS() throws SQLException, Exception{
		jkfsSpinner = (Spinner) findViewById(R.id.spinner3);
		// Codes "0" and "2" when isJDC is true; code "1" is added otherwise.
		List<String> types = Arrays.asList(new String[]{"0","2"});
		if(!parent.isJDC){
			types = Arrays.asList(new String[]{"0","1","2"});
		}
		List<SpiItem> list = filterJKFS(types);
		jkfsSpinner.setAdapter(SpinnerUtil.getAdapter(ctx, list));
		SpinnerUtil.setSelectedValue(jkfsSpinner, "0");
		// Starts disabled because no fine is chosen yet; onCheckedChanged enables it when radio1
		// is checked.
		jkfsSpinner.setEnabled(false);
		jkfsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view,
					int arg2, long arg3) {
				TextView tv = (TextView)view;
				// Removes every space, not just runs: "a  b c" becomes "abc".
				String temp = tv.getText().toString().replaceAll(" +", "");
				tv.setText(temp);
				tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				//调整字体、字体大小、颜色
				tv.setTextSize(17);
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	// Keeps dictionary order and returns only items whose DM is in types; if none match, the list
	// is empty.
	private List<SpiItem> filterJKFS(List<String> types) throws SQLException, Exception{
		DictEntity dict = getDictBean().getDictEntity("DICT_XCZF_JKFS");
		List<Map<String, String>> items = dict.getItems();
		Iterator<Map<String, String>> iterator = items.iterator();
		List<SpiItem> list = new ArrayList<SpiItem>();
		while(iterator.hasNext()){
			Map<String, String> item = iterator.next();
			String dm = item.get("DM");
			if(types.contains(dm)){
				String text = item.get("MC");
				list.add(new SpiItem(dm,text));
			}
		}
		return list;
	}
	
	// Request codes 140, 110 and 0 used by these three handlers are the ones onActivityResult
	// branches on.
	public void seleQZCSWFDD(View target) {
		Intent intent = new Intent(this, SelectorWFDDActivity.class);
		startActivityForResult(intent, 140);
	}
	
	public void seleWFXW(View target){
		Intent intent = new Intent(this, SelectorWFXWActivity.class);
		startActivityForResult(intent, 110);
	}
	
	public void seleCFDD(View target){
		Intent t = new Intent();
		t.setClass(this, SelectorCFDDActivity.class);
		startActivityForResult(t,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 0 carries only the penalty place name.
		if(requestCode == 0 && resultCode == RESULT_OK){
			cfdd.setText(data.getStringExtra("CFDDMC"));
		}else if(requestCode == 140 && resultCode == RESULT_OK){
			String code = data.getStringExtra("code");
			String name = data.getStringExtra("name");
			wfddData = (HashMap<String, String>) data.getSerializableExtra("data");
			// DLDM from the place map reloads the road list in wfld, so a road chosen earlier may
			// no longer be listed.
			String dldm = wfddData.get("DLDM");
			wfld.refresh(dldm);
			EditText wfdddm = (EditText) findViewById(R.id.xczf_weifa_wfdddm);
			EditText wfdd = (EditText) findViewById(R.id.xczf_weifa_wfdd);
			wfdddm.setText(code);
			wfdd.setText(name);
		}else if(requestCode == 110 && resultCode == 200){
			String code = data.getStringExtra("code");
			String name = data.getStringExtra("name");
			// Shows the certificate section before the fields are filled, so saveWFXW and showOld
			// see the right visibility.
			showClz(code);
			CFYJ = data.getStringExtra("cfyj");
			wfxwData = (HashMap<String, String>) data.getSerializableExtra("data");
			wfxwdm.setText(code);
			// WFXWDM and WFXWMC are inherited fields; saveWFXW reads them, not the text views.
			WFXWDM = code;
			wfxw.setText(name);
			WFXWMC = name;
			FK = data.getStringExtra("fakuan");
			KF = data.getStringExtra("koufen");
			wffk.setText(FK);
			wfkf.setText(KF);
			// JGBJ not equal to 1 disables radio0, leaving the fine as the only choice.
			int jgbj = CommonUtil.getInt(wfxwData, "JGBJ");
			RadioButton jg = (RadioButton)cfjg.findViewById(R.id.radio0);
			RadioButton fk = (RadioButton)cfjg.findViewById(R.id.radio1);
			// Checking radio1 fires onCheckedChanged, which enables jkfsSpinner and selects code "2" in
			// the current list. The adapter swap below then replaces that list, so it must come
			// after this call. This call also runs after the wffk setText above, so a zero fine
			// does not leave radio0 checked.
			fk.setChecked(true);
			if(jgbj != 1){
				jg.setEnabled(false);
			}else{
				jg.setEnabled(true);
			}
			//修改缴款方式
			if(50 < Integer.parseInt(FK)){
				try {
					List<String> types = Arrays.asList(new String[]{"2"});
					List<SpiItem> list = filterJKFS(types);
					jkfsSpinner.setAdapter(SpinnerUtil.getAdapter(ctx, list));
					jkfsSpinner.setSelection(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(Integer.parseInt(FK) == 0 && jgbj != 1){
				try {
					List<String> types = Arrays.asList(new String[]{"0"});
					List<SpiItem> list = filterJKFS(types);
					jkfsSpinner.setAdapter(SpinnerUtil.getAdapter(ctx, list));
					jkfsSpinner.setSelection(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// Joins each map's value for key with a full-width semicolon and cuts the last one: values "A"
	// and "B" give "A；B"; a null or empty set gives "".
	private String joinSet(HashSet<Map<String, String>> set, String key){
		if(set == null || set.size() == 0){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(Map<String, String> map: set){
			sb.append(map.get(key) + "；");
		}
		return sb.substring(0, sb.length() - 1);
	}
	
	@Override
	public void save(Map<String, Object> dataMap){
		// Both helpers write YWYY from the same view, so the order leaves one value.
		saveWFDD(dataMap);
		saveWFXW(dataMap);
	}

	private void saveWFXW(Map<String, Object> dataMap) {
		dataMap.put("WFXWDM", WFXWDM);
		dataMap.put("WFXWMC", WFXWMC);
		if(wfxwData != null){
			dataMap.put("WFXW_DATA", wfxwData);
		}
		dataMap.put("CFYJ", CFYJ);
		dataMap.put("FK", FK);
		dataMap.put("KF", KF);
		if(!CommonUtil.isEmpty(dataMap.get("JFGZ"))){
			// JFGZ already in the map has the points added: JFGZ 3 and KF "6" give 9; a null KF
			// adds 0.
			dataMap.put("JFGZ", Integer.parseInt(dataMap.get("JFGZ").toString()) + (CommonUtil.isnull(KF) ? 0 : Integer.parseInt(KF)));
		}
		// radio0 overrides the FK written above with "0"; with neither button checked, CFJG is not
		// written.
		if(cfjg.getCheckedRadioButtonId() == R.id.radio0){
		dataMap.put("CFJG", "0");
		dataMap.put("FK", "0");
		}else if(cfjg.getCheckedRadioButtonId() == R.id.radio1){
		dataMap.put("CFJG", "1");
		}
		dataMap.put("JKFS", getViewValue(R.id.spinner3));
		dataMap.put("SGDJ", getViewValue(R.id.sp_sgdj));
		dataMap.put("JSJQBJ", getViewValue(R.id.spinner2));
		dataMap.put("YWYY", getViewValue(R.id.xczf_weifa_ywyy));
		// Certificate values are saved only while the section is shown, matching showOld.
		if(clz.getVisibility() == View.VISIBLE){
			dataMap.put("SCZ", getViewValue(R.id.xczf_weifa_scz));
			dataMap.put("BZZ", getViewValue(R.id.xczf_weifa_bzz));
		}
	}

	public void saveWFDD(Map<String, Object> dataMap) {
		try {
			// If the time text fails to parse, the exception skips every later put in this method,
			// so no place fields are written.
			Date wfsj = sdf.parse(getViewValue(R.id.xczf_weifa_wfsj));
			dataMap.put("WFSJ", wfsj);
			SpiItem wfldItem = wfld.getSelectWFLD();
			if(wfldItem != null){
				dataMap.put("WFLDDM", wfldItem.getKey());
				dataMap.put("WFLDMC", wfldItem.getValue());
			}else{
				// With no road chosen, code "0000" and an empty name are stored.
				dataMap.put("WFLDDM", "0000");
				dataMap.put("WFLDMC", "");
			}
			if(wfddData != null){
				dataMap.put("WFDD_DATA", wfddData);
			}
			dataMap.put("WFDDDM", getViewValue(R.id.xczf_weifa_wfdddm));
			dataMap.put("WFDDMC", getViewValue(R.id.xczf_weifa_wfdd));
			dataMap.put("CFDDMC", getViewValue(R.id.xczf_weifa_cfdd));
			dataMap.put("GL", getViewIntValue(R.id.wfld_km));
			dataMap.put("M", getViewIntValue(R.id.wfld_m));
			dataMap.put("YWYY", getViewValue(R.id.xczf_weifa_ywyy));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// radio0 fixes payment at "0" and hides the icon; any other id enables the spinner, shows
		// the icon and selects "2".
		if(checkedId == R.id.radio0){
			SpinnerUtil.setSelectedValue(jkfsSpinner, "0");
			jkfsSpinner.setEnabled(false);
			setViewVisibile(R.id.jg_fk_iv, View.GONE);
			setRadioButtonTextColor(R.id.radio0, R.color.color_new_comm_text_view);
			setRadioButtonTextColor(R.id.radio1, R.color.color_new_comm_content);
		}else{
			setRadioButtonTextColor(R.id.radio0, R.color.color_new_comm_content);
			setRadioButtonTextColor(R.id.radio1, R.color.color_new_comm_text_view);
			jkfsSpinner.setEnabled(true);
			setViewVisibile(R.id.jg_fk_iv, View.VISIBLE);
			SpinnerUtil.setSelectedValue(jkfsSpinner, "2");
		}
	}

	@Override
	public void showOld(Map<String, Object> dataMap) throws Exception {
		//显示违法地点
		String WFDDDM = CommonUtil.getString(dataMap, "WFDDDM");
		String WFDDMC = CommonUtil.getString(dataMap, "WFDDMC");
		cfdd.setText(CommonUtil.getString(dataMap, "CFDDMC"));
		HashMap<String,String> wfddMap = (HashMap<String, String>) dataMap.get("WFDD_DATA");
		// The place replay runs only when WFDD_DATA is non-empty; the road is selected after it
		// because the replay's refresh reloads the road list.
		if(!CommonUtil.isEmpty(wfddMap)){
			Intent wfddData = new Intent();
			wfddData.putExtra("code", WFDDDM);
			wfddData.putExtra("name", WFDDMC);
			wfddData.putExtra("data", wfddMap);
			onActivityResult(140, RESULT_OK, wfddData);
			wfld.setSelectWFLD(CommonUtil.getString(dataMap, "WFLDDM"));
		}
		
		// The saved violation time, also for a record saved before its behaviour was chosen
		if(dataMap.get("WFSJ") != null){
			setViewValue(R.id.xczf_weifa_wfsj, sdf.format(dataMap.get("WFSJ")));
		}
		HashMap<String,String> wfxwMap = (HashMap<String, String>) dataMap.get("WFXW_DATA");
		if(!CommonUtil.isEmpty(wfxwMap)){
			String WFXWDM = CommonUtil.getString(dataMap, "WFXWDM");
			String WFXWMC = CommonUtil.getString(dataMap, "WFXWMC");
			String FK = CommonUtil.getString(dataMap, "FK");
			String KF = CommonUtil.getString(dataMap, "KF");
			Intent wfxwData = new Intent();
			wfxwData.putExtra("code", WFXWDM);
			wfxwData.putExtra("name", WFXWMC);
			wfxwData.putExtra("fakuan", FK);
			wfxwData.putExtra("koufen", KF);
			wfxwData.putExtra("cfyj", CommonUtil.getString(dataMap, "CFYJ"));
			wfxwData.putExtra("data", wfxwMap);
			// Result code 200 is what the request 110 branch expects, not RESULT_OK.
			onActivityResult(110, 200, wfxwData);
			// The replay checks radio1, so a saved warning (CFJG "0") is checked again here
			if("0".equals(CommonUtil.getString(dataMap, "CFJG"))){
				((RadioButton)cfjg.findViewById(R.id.radio0)).setChecked(true);
			}
		}
		
		// Distance values are restored whether or not a place was replayed.
		setViewValue(R.id.wfld_km, dataMap.get("GL"));
		setViewValue(R.id.wfld_m, dataMap.get("M"));
		
		setViewValue(R.id.xczf_weifa_ywyy, dataMap.get("YWYY"));
		
		
		// JKFS is restored after the replay, which may have replaced jkfsSpinner's adapter, so the value
		// is matched against the current list.
		setViewValue(R.id.spinner3, dataMap.get("JKFS"));
		setViewValue(R.id.sp_sgdj, dataMap.get("SGDJ"));
		setViewValue(R.id.spinner2, dataMap.get("JSJQBJ"));
		//车辆证件信息
		if(clz.getVisibility() == View.VISIBLE){
			setViewValue(R.id.xczf_weifa_scz, dataMap.get("SCZ"));
			setViewValue(R.id.xczf_weifa_bzz, dataMap.get("BZZ"));
		}
	}
	
	// The certificate section is shown when the code is in any of the three QzcsValidate lists and
	// hidden otherwise.
	public void showClz(String code){
		if(QzcsValidate.find(QzcsValidate.jiu_code, code) || QzcsValidate.find(QzcsValidate.over_code, code) || QzcsValidate.find(QzcsValidate.weight, code) ){
			clz.setVisibility(View.VISIBLE);
		}else{
			clz.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 清空违法行为
	 */
	public void clearWfxw(){
		// Resetting wffk to "0" sets off the fine watcher, which checks radio0 and returns payment
		// to "0".
		WFXWDM = "";
		WFXWMC = "";
		CFYJ = "";
		KF = "";
		FK = "";
		wfxw.setText("");
		wfxwdm.setText("");
		wfkf.setText("");
		wffk.setText("0");
	}
}

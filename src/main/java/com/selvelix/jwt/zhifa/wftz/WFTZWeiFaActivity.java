/*
 * Collects and restores a violation record's place, time, road section, accident level and list of
 * violation items. onCreate sets the layout before super.onCreate and wires both spinners. A place
 * picked through seleQZCSWFDD comes back in onActivityResult, which fills the place fields and
 * refreshes the road-section selector. Results for request 120 add items to wfListView. save
 * writes place and time fields, then the item list, into the shared map. showOld reverses this,
 * replaying a stored place through onActivityResult before selecting the stored section.
 */
package com.selvelix.jwt.zhifa.wftz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.component.xczf.WftzExpandableListView;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFLD;
import com.selvelix.jwt.zhifa.common.WeifaActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class WFTZWeiFaActivity extends WeifaActivity {
    private WftzExpandableListView wfListView;
    Spinner sgdjSpinner;
    Spinner jsjqSpinner;
    /**
     * Extra map returned by the place picker; it is kept so that saveWFDD can store it as
     * WFDD_DATA and showOld can replay it.
     */
    private HashMap<String, String> wfddData;
    /**
     * The same pattern parses WFSJ in saveWFDD and formats it in showOld, so the time round-trips
     * through one text form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SelectorWFLD wfld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when
        // WeifaActivity.onCreate runs.
        setContentView(R.layout.xczf_tab_wftz_weifa);
        super.onCreate(savedInstanceState);
        View container = findViewById(R.id.expand_container_wfcf);
        // wfListView is created only when the layout has this container.
        if (null != container) {
            wfListView = new WftzExpandableListView(this, container);
        }
        sgdjSpinner = (Spinner) findViewById(R.id.sp_sgdj);
        jsjqSpinner = (Spinner) findViewById(R.id.spinner2);

        try {
            wfld = (SelectorWFLD) findViewById(R.id.view_wfld);
            // If filling either spinner throws, the message is shown through info and setup
            // carries on to attach the listeners.
            SpinnerUtil.initSpinner(ctx, getDictBean(), sgdjSpinner, "DICT_XCZF_SGDJ",
                    "0");
            SpinnerUtil.initSpinner(ctx, getDictBean(), jsjqSpinner, "DICT_XCZF_JSJQ",
                    "00");
        } catch (Exception e) {
            info(e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Each selection restyles the shown view. All spaces are removed (for example "A  B"
        // becomes "AB"), and the text is right-aligned at 17 with the content colour.
        sgdjSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                    int arg2, long arg3) {
                TextView tv = (TextView) view;
                String temp = tv.getText().toString().replaceAll(" +", "");
                tv.setText(temp);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                tv.setTextSize(17.0f);
                tv.setTextColor(getResources().getColor(
                        R.color.color_new_comm_content));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Same restyling as the level spinner.
        jsjqSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view,
                    int arg2, long arg3) {
                TextView tv = (TextView) view;
                String temp = tv.getText().toString().replaceAll(" +", "");
                tv.setText(temp);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                tv.setTextSize(17.0f);
                tv.setTextColor(getResources().getColor(
                        R.color.color_new_comm_content));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * 140 is the request code that onActivityResult matches for the place picker.
     */
    public void seleQZCSWFDD(View v) {
        Intent intent = new Intent(WFTZWeiFaActivity.this,
                SelectorWFDDActivity.class);
        startActivityForResult(intent, 140);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The code and name fill the two place fields, and DLDM from the returned map refreshes
        // the road-section selector. showOld also calls this branch directly.
        if (requestCode == 140 && resultCode == Activity.RESULT_OK) {
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");
            wfddData = (HashMap<String, String>) data
                    .getSerializableExtra("data");
            String dldm = wfddData.get("DLDM");
            wfld.refresh(dldm);
            EditText wfdddm = (EditText) findViewById(R.id.xczf_weifa_wfdddm);
            EditText wfdd = (EditText) findViewById(R.id.xczf_weifa_wfdd);
            wfdddm.setText(code);
            wfdd.setText(name);
        } else if (requestCode == 120 && resultCode == 200) {
            HashMap bundle = (HashMap) data
                    .getSerializableExtra("data");
            wfListView.addItemData(bundle);
        }
    }

    /**
     * 将Set<Map<String,String>>拼接为分号隔开的字符串
     * 
     * @param set
     *            待拼接Set
     * @param key
     *            在每个map字典中的key
     * @return
     */
    private String joinSet(HashSet<Map<String, String>> set, String key) {
        // A null or empty set gives "". Otherwise values are joined with "；" in the set's
        // iteration order: values "a" and "b" give "a；b", with the one-character trailing
        // separator cut off.
        if (set == null || set.size() == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        for (Map<String, String> map : set) {
            sb.append(map.get(key) + "；");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * These are set by toWfxwNr. The code and name keep the value from an earlier call when the
     * list is empty, and save then leaves them out.
     */
    private String WFXWDM;
    private String WFXWMC;
    private String CFYJ;

    @Override
    public void save(Map<String, Object> dataMap) {
        // Place and time fields are written first, then the violation items.
        saveWFDD(dataMap);
        saveWFXW(dataMap);
    }

    /**
     * 保存违法行为内容
     * 
     * @param dataMap
     */
    @SuppressWarnings("unchecked")
    private void saveWFXW(Map<String, Object> dataMap) {
        // The joined code, name and basis go into the map only when the list has items. SGDJ is
        // written in every case.
        int size = toWfxwNr(dataMap);
        if (size > 0) {
            dataMap.put("WFXWDM", WFXWDM);
            dataMap.put("WFXWMC", WFXWMC);
            dataMap.put("CFYJ", CFYJ);
        }
        dataMap.put("SGDJ", getViewValue(R.id.sp_sgdj));
    }

    public void saveWFDD(Map<String, Object> dataMap) {
        try {
            // Text not in yyyy-MM-dd HH:mm:ss form throws ParseException. That skips every put
            // below it in this block, so no time, section or place keys are written, and the error
            // is only printed.
            Date wfsj = sdf.parse(getViewValue(R.id.xczf_weifa_wfsj));
            dataMap.put("WFSJ", wfsj);
            SpiItem wfldItem = wfld.getSelectWFLD();
            // With no section selected, code "0000" and an empty name are stored.
            if (wfldItem != null) {
                dataMap.put("WFLDDM", wfldItem.getKey());
                dataMap.put("WFLDMC", wfldItem.getValue());
            } else {
                dataMap.put("WFLDDM", "0000");
                dataMap.put("WFLDMC", "");
            }
            // WFDD_DATA is stored only after a place has been picked or replayed.
            if (wfddData != null) {
                dataMap.put("WFDD_DATA", wfddData);
            }
            dataMap.put("WFDDDM", getViewValue(R.id.xczf_weifa_wfdddm));
            dataMap.put("WFDDMC", getViewValue(R.id.xczf_weifa_wfdd));
            dataMap.put("GL", getViewIntValue(R.id.wfld_km));
            dataMap.put("M", getViewIntValue(R.id.wfld_m));
            dataMap.put("YWYY", getViewValue(R.id.xczf_weifa_ywyy));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * ListView的数据转换成按序号编号的WFXWDM、WFXWMC内容及分号拼接的汇总内容
     * 
     * @param dataMap
     * @return 有多少条数据
     */
    private int toWfxwNr(Map<String, Object> dataMap) {
        // A null list puts nothing and returns 0. Otherwise each item also gets 1-based keys. For
        // example, items (A, x, basis r) and (B, y, no basis) give WFXWDM1=A, WFXWDM2=B, WFXWDM
        // "A；B", WFXWMC "x；y" and CFYJ "r".
        List<HashMap<String, Object>> list = wfListView.getList();
        if (null != list) {
            dataMap.put("wfxw_list", list);
            StringBuffer dm = new StringBuffer();
            StringBuffer mc = new StringBuffer();
            StringBuffer cfyj = new StringBuffer();
            int index = 1;
            for (Map<String, Object> map : list) {
                // A missing value is appended as the text "null" by string concatenation.
                dm.append(map.get("WFXWDM") + "；");
                mc.append(map.get("WFXW") + "；");
                String yj = (String) map.get("CFYJ");
                // Items whose basis fails CommonUtil.isnotnull add nothing to CFYJ.
                if (CommonUtil.isnotnull(yj))
                    cfyj.append(yj + "；");
                dataMap.put("WFXWDM" + index, map.get("WFXWDM"));
                dataMap.put("WFXWMC" + index, map.get("WFXW"));
                index++;
            }
            // The trailing separator is cut only when something was appended.
            if (dm.length() > 0)
                WFXWDM = dm.substring(0, dm.length() - 1);
            if (mc.length() > 0)
                WFXWMC = mc.substring(0, mc.length() - 1);
            // A list whose items have no legal basis keeps none from an earlier save.
            CFYJ = cfyj.length() > 0 ? cfyj.substring(0, cfyj.length() - 1) : "";
            return list.size();
        } else
            return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void showOld(Map<String, Object> dataMap) throws Exception {
        // WFSJ must be a value sdf can format, as saveWFDD stores a Date.
        setViewValue(R.id.xczf_weifa_wfsj,
                sdf.format(dataMap.get("WFSJ")));
        String WFDDDM = CommonUtil.getString(dataMap, "WFDDDM");
        String WFDDMC = CommonUtil.getString(dataMap, "WFDDMC");
        HashMap<String, String> wfdd = (HashMap<String, String>) dataMap.get("WFDD_DATA");
        // The stored place is replayed as a 140 result, so the text fields are set and the
        // selector is refreshed from DLDM before setSelectWFLD runs.
        if (!CommonUtil.isEmpty(wfdd)) {
            Intent data = new Intent();
            data.putExtra("code", WFDDDM);
            data.putExtra("name", WFDDMC);
            data.putExtra("data", wfdd);
            onActivityResult(140, Activity.RESULT_OK, data);
            wfld.setSelectWFLD(CommonUtil.getString(dataMap, "WFLDDM"));
        }
        // The place fields are set again here so they are filled even when no WFDD_DATA was
        // stored.
        setViewValue(R.id.xczf_weifa_wfdddm, CommonUtil.getString(dataMap, "WFDDDM"));
        setViewValue(R.id.xczf_weifa_wfdd, CommonUtil.getString(dataMap, "WFDDMC"));
        setViewValue(R.id.wfld_km, CommonUtil.getString(dataMap, "GL"));
        setViewValue(R.id.wfld_m, CommonUtil.getString(dataMap, "M"));
        setViewValue(R.id.xczf_weifa_ywyy, CommonUtil.getString(dataMap, "YWYY"));
        setViewValue(R.id.sp_sgdj, CommonUtil.getString(dataMap, "SGDJ"));

        // The saved items are added back one at a time, in list order.
        List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap
                .get("wfxw_list");
        for (Map<String, Object> map : list) {
            wfListView.addItemData(map);
        }

    }

}

/*
 * Records a traffic violation with the coercive measures taken. A location picked in
 * SelectorWFDDActivity returns under request code 140 and a measure item returns under 120; each
 * item's "qznr" and "kywp" sets are merged into qzcsSet and sjwpSet, whose "MC" values fill the
 * qznr and kywp labels. save writes the location, the numbered violation fields and both sets into
 * the caller's map. showOld reads the same keys back, replays the location result and re-adds each
 * saved item to the list view.
 */
package com.selvelix.jwt.qzcs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.xczf.QzcsExpandableListView;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFLD;
import com.selvelix.jwt.zhifa.common.WeifaActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 违法登记窗口
 */
@SuppressLint("SimpleDateFormat")
public class QZCSWeiFaActivity extends WeifaActivity {

    /**
     * Penalty basis built by toWfxwNr from the items' non-empty "cfpz" values joined with "；"; it
     * keeps its previous value when no item has one.
     */
    private String CFYJ;

    /**
     * 强制措施选择节点
     */
    private QzcsExpandableListView qzcs;


    /**
     * 强制措施内容
     */
    public HashSet<HashMap<String, Object>> qzcsSet = new HashSet<HashMap<String, Object>>();

    /**
     * 强制措施数据，显示用
     */
    public HashSet<HashMap<String, Object>> sjwpSet = new HashSet<HashMap<String, Object>>();

    /**
     * 选中的违法地点数据
     */
    private HashMap<String, String> wfddData;

    /**
     * 违法路段选择控件
     */
    private SelectorWFLD wfld;

    /**
     * The layout is set before super.onCreate, so the base class already finds this screen's
     * views. qzcs exists only when the layout has expand_container_wfcf, and the methods below
     * assume it does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.xczf_tab_qzcs_weifa);
        super.onCreate(savedInstanceState);
        View container = findViewById(R.id.expand_container_wfcf);
        wfld = (SelectorWFLD) findViewById(R.id.view_wfld);
        if (container != null) {
            qzcs = new QzcsExpandableListView(this, container);
        }
    }

    /***
     * 移除项目 内部接口
     *
     * @param location
     */
    public void onRemoveItem(int location) {
        // location indexes the list view's items; that item's "qznr" and "kywp" collections are
        // subtracted from the shared sets, and both labels are rebuilt from what remains.
        Map bundle = (Map) qzcs.getList().get(location);
        qzcsSet.removeAll((Collection) bundle.get("qznr"));
        TextView qznrTxtView = (TextView) findViewById(R.id.qznr);
        String qznr = joinSet(qzcsSet, "MC");
        qznrTxtView.setText(qznr);
        sjwpSet.removeAll((Collection) bundle.get("kywp"));
        //显示文字
        String kywp = joinSet(sjwpSet, "MC");
        TextView kywpTxtView = (TextView) findViewById(R.id.kywp);
        kywpTxtView.setText(kywp);
    }

    /**
     * 选择强制措施的违法地点
     */
    public void seleQZCSWFDD(View target) {
        Intent intent = new Intent(this, SelectorWFDDActivity.class);
        startActivityForResult(intent, 140);
    }

    /**
     * 结果响应
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Location result: "DLDM" from the extra "data" map reloads the road-section selector, and
        // code and name fill the two location fields; wfddData is kept for saveWFDD. showOld also
        // enters this branch directly.
        if (requestCode == 140 && resultCode == RESULT_OK) {
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");
            wfddData = (HashMap<String, String>) data.getSerializableExtra("data");
            String dldm = wfddData.get("DLDM");
            wfld.refresh(dldm);
            EditText wfdddm = (EditText) findViewById(R.id.xczf_weifa_wfdddm);
            EditText wfdd = (EditText) findViewById(R.id.xczf_weifa_wfdd);
            wfdddm.setText(code);
            wfdd.setText(name);

        } else if (requestCode == 120 && resultCode == RESULT_OK) {
            // Measure item result: the "QZCS" map is added to the list view as is. Its "kywp" and
            // "qznr" sets, when present, are merged into the shared HashSets, where equal entries
            // from two items are kept once.
            HashMap<String, Object> bundle = (HashMap<String, Object>) data
                    .getSerializableExtra("QZCS");
            qzcs.addQZCS(bundle);

            HashSet<HashMap<String, Object>> kywpSet = (HashSet<HashMap<String, Object>>) bundle
                    .get("kywp");
            if (kywpSet != null) {
                Log.d("DEBUG", kywpSet.toString());
                sjwpSet.addAll(kywpSet);
            }
            HashSet<HashMap<String, Object>> qznrSet = (HashSet<HashMap<String, Object>>) bundle
                    .get("qznr");
            if (qznrSet != null) {
                Log.d("DEBUG", qznrSet.toString());
                qzcsSet.addAll(qznrSet);
            }
            TextView qznrTxtView = (TextView) findViewById(R.id.qznr);
            String qznr = joinSet(qzcsSet, "MC");
            qznrTxtView.setText(qznr);


            String kywp = joinSet(sjwpSet, "MC");
            TextView kywpTxtView = (TextView) findViewById(R.id.kywp);
            kywpTxtView.setText(kywp);
        }

    }


    /**
     * Joins each map's value for key with split between them and cuts the trailing separator. With
     * split "" the codes run together, e.g. "01" and "02" give "0102" or "0201", since HashSet
     * order is not defined. A null or empty set gives "".
     */
    private String joinSet(HashSet<HashMap<String, Object>> set, String key, String split) {
        if (set == null || set.size() == 0) return "";
        StringBuffer sb = new StringBuffer();
        for (Iterator<HashMap<String, Object>> iterator = set
                .iterator(); iterator.hasNext(); ) {
            Map<String, Object> map = iterator.next();
            sb.append(map.get(key) + split);
        }
        return sb.substring(0, sb.length() - (split == null ? 0 : split.length()));
    }

    /**
     * Same join with the one-character "；", so names A and B give "A；B".
     */
    private String joinSet(HashSet<HashMap<String, Object>> set, String key) {
        if (set == null || set.size() == 0) return "";
        StringBuffer sb = new StringBuffer();
        for (Iterator<HashMap<String, Object>> iterator = set
                .iterator(); iterator.hasNext(); ) {
            Map<String, Object> map = iterator.next();
            sb.append(map.get(key) + "；");
        }
        return sb.substring(0, sb.length() - 1);
    }


    /**
     * saveWFXW must run toWfxwNr before the WFXWDM, WFXWMC and CFYJ fields are written. Both sets
     * are stored as new ArrayLists and the list view's list is stored as is, under the keys
     * showOld reads.
     */
    @Override
    public void save(Map<String, Object> dataMap) {
        saveWFDD(dataMap);
        saveWFXW(dataMap);
        dataMap.put("QZNR_SET", new ArrayList<HashMap<String, Object>>(qzcsSet));
        dataMap.put("SJWP_SET", new ArrayList<HashMap<String, Object>>(sjwpSet));
        List<HashMap<String, Object>> list = qzcs.getList();
        dataMap.put("QZCS_LIST", list);

    }

    private void saveWFXW(Map<String, Object> dataMap) {
        // Joined violation fields are written only when the list has items; the measure and item
        // strings below are written in every case.
        if (toWfxwNr(dataMap) > 0) {
            dataMap.put("WFXWDM", WFXWDM);
            dataMap.put("WFXWMC", WFXWMC);
            dataMap.put("CFYJ", CFYJ);
        }
        dataMap.put("QZCSDM", joinSet(qzcsSet, "DM", ""));
        dataMap.put("QZCSMC", joinSet(qzcsSet, "MC"));
        dataMap.put("WPLB", joinSet(sjwpSet, "DM"));
        dataMap.put("WPLBMC", joinSet(sjwpSet, "MC"));
    }

    /**
     * 保存违法地点及路段信息
     */
    public void saveWFDD(Map<String, Object> dataMap) {
        // The time field must match yyyy-MM-dd HH:mm:ss; if it fails to parse, the catch ends the
        // method and none of the location keys below are written.
        try {
            Date wfsj = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(
                    getViewValue(R.id.xczf_weifa_wfsj)
            );
            dataMap.put("WFSJ", wfsj);
            SpiItem wfldItem = wfld.getSelectWFLD();
            if (wfldItem != null) {
                dataMap.put("WFLDDM", wfldItem.getKey());
                dataMap.put("WFLDMC", wfldItem.getValue());
            } else {
                // Without a selected road section, WFLDDM is "0000" and WFLDMC is empty.
                dataMap.put("WFLDDM", "0000");
                dataMap.put("WFLDMC", "");
            }
            if (wfddData != null) {
                dataMap.put("WFDD_DATA", wfddData);
            }
            dataMap.put("WFDDDM", getViewValue(R.id.xczf_weifa_wfdddm));
            dataMap.put("WFDDMC", getViewValue(R.id.xczf_weifa_wfdd));
            dataMap.put("GL", getViewIntValue(R.id.wfld_km));
            dataMap.put("M", getViewIntValue(R.id.wfld_m));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Numbers the list view's items from 1: items with codes A and B give WFXWDM1 and WFXW1 = A,
     * WFXWDM2 and WFXW2 = B, and WFXWDM = "A；B". The trailing "；" is cut, and a field is
     * reassigned only when its buffer is non-empty. Returns the item count, or 0 for a null list.
     */
    private int toWfxwNr(Map<String, Object> dataMap) {
        //违法行为
        List<HashMap<String, String>> list = qzcs.getList();
        if (list != null) {
            StringBuffer dm = new StringBuffer();
            StringBuffer mc = new StringBuffer();
            StringBuffer cfyj = new StringBuffer();
            int i = 1;
            for (Map<String, String> b : list) {
                dm.append(b.get("code") + "；");
                mc.append(b.get("wfxw") + "；");
                String cfpz = b.get("cfpz");
                if (CommonUtil.isnotnull(cfpz)) {
                    cfyj.append(cfpz + "；");
                }

                dataMap.put("WFXWDM" + i, b.get("code"));
                dataMap.put("WFXW" + i, b.get("code"));
                dataMap.put("WFXWMC" + i, b.get("wfxw"));

                dataMap.put("BZZ" + i, b.get("bzz"));//标准值
                dataMap.put("SCZ" + i, b.get("scz"));//实测值
                i++;
            }
            if (dm.length() > 0) {
                WFXWDM = dm.substring(0, dm.length() - 1);
            }
            if (mc.length() > 0) {
                WFXWMC = mc.substring(0, mc.length() - 1);
            }
            if (cfyj.length() > 0) {
                CFYJ = cfyj.substring(0, cfyj.length() - 1);
            }
            return list.size();
        }
        return 0;
    }

    @Override
    public void showOld(Map<String, Object> dataMap) throws Exception {
        // The saved violation time, not the time the record is reopened
        if (dataMap.get("WFSJ") != null) {
            // Uses the same pattern saveWFDD parses, so the saved time reappears in the same text
            // form.
            setViewValue(R.id.xczf_weifa_wfsj, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dataMap.get("WFSJ")));
        }
        qzcsSet.addAll((ArrayList) dataMap.get("QZNR_SET"));
        sjwpSet.addAll((ArrayList) dataMap.get("SJWP_SET"));

        String WFDDDM = CommonUtil.getString(dataMap, "WFDDDM");
        String WFDDMC = CommonUtil.getString(dataMap, "WFDDMC");
        // Replays the saved location through the code-140 branch of onActivityResult, which
        // refreshes the road-section selector from DLDM; only after that refresh is the saved
        // section selected.
        HashMap wfdd = (HashMap<String, String>) dataMap.get("WFDD_DATA");
        if (!CommonUtil.isEmpty(wfdd)) {
            Intent wfddData = new Intent();
            wfddData.putExtra("code", WFDDDM);
            wfddData.putExtra("name", WFDDMC);
            wfddData.putExtra("data", wfdd);
            onActivityResult(140, RESULT_OK, wfddData);
            wfld.setSelectWFLD(CommonUtil.getString(dataMap, "WFLDDM"));
        }
        //显示文字
        TextView qznrTxtView = (TextView) findViewById(R.id.qznr);
        String qznr = joinSet(qzcsSet, "MC");
        qznrTxtView.setText(qznr);


        String kywp = joinSet(sjwpSet, "MC");
        TextView kywpTxtView = (TextView) findViewById(R.id.kywp);
        kywpTxtView.setText(kywp);

        // Saved items are re-added to the list view; the sets are not rebuilt from them, since
        // they were restored above.
        ArrayList<Map<String, Object>> list = (ArrayList) dataMap.get("QZCS_LIST");
        if (list == null) return;
        for (Iterator<Map<String, Object>> iterator = list.iterator(); iterator.hasNext(); ) {
            Map<String, Object> map = iterator.next();
            qzcs.addQZCS(map);
        }
    }


}

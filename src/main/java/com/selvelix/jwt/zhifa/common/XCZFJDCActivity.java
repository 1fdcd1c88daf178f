/*
 * Shows a vehicle form: it builds dictionary-backed spinners and text fields, looks a vehicle up
 * in the background through PersonInfoBean, and copies the result rows into the fields. The query
 * key is the plate from cphm and the sp_cx value, joined as plate#value. save and showOld move the
 * same fields to and from a data map, and only for the wslb value "PDA_XCZF_DCCF" do they include
 * wzcs as WFGZ. OnCheckCarNum broadcasts a scan request, and m_receiver writes the returned plate
 * and color into cphm and sp_cx. The call order matters: the layout is set before initJDC, initJDC
 * runs before initFXCCF because both use cphm, and the receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.selvelix.jwt.zhifa.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.CPHM;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SimpleDateFormat is built without a Locale in search's result handler, which is the lint warning
 * this suppresses.
 */
@SuppressLint("SimpleDateFormat")
public class XCZFJDCActivity extends AbsSaveActivity {
    /**
     * These text fields are looked up in initJDC and filled from search result rows; lxdh is never
     * assigned in this class, so search skips it while it is null.
     */
    protected EditText cz = null;
    protected EditText clpp = null;
    protected EditText jyqz = null;
    protected EditText csys = null;
    protected EditText wzcs = null;
    protected EditText lxdh = null;

    protected EditText clxh = null;
    protected EditText cjh = null;
    protected EditText fdj = null;
    protected EditText zkl = null;
    protected EditText hzzl = null;
    protected EditText clzt = null;

    /**
     * Created in initJDC; every query in search's background step goes through it.
     */
    private PersonInfoBean bean;
    private Spinner jdc_hphm_spi = null;
    /**
     * Assigned in initJDC to the same Spinner object as cphm.sp_hpzl, so selecting an item here
     * also changes the plate component.
     */
    private Spinner jdc_hpzl_spi = null;
    private Spinner jdc_cllx_spi = null;            //车辆类型
    private Spinner jdc_clfl_spi = null;            //车辆分类
    protected Spinner jdc_syxz_spi = null;            //使用性质
    private Spinner jdc_clsc_spi = null;            //车辆生产

    private CheckBox cb_lshp;
    private CPHM cphm;
    /**
     * Read from the launching intent; save and showOld call wslb.equals, so the intent must carry
     * this extra or those calls throw NullPointerException.
     */
    private String wslb;
    /**
     * Bound to R.id.spinner2; its selected value is the second part of the search condition and is
     * saved as HPZL.
     */
    private Spinner sp_cx;
    /**
     * save writes nothing while this is false; showOld sets it back to true.
     */
    public boolean enable = true;
    /**
     * Hold the last NR values from the hdzk and hdzzl result rows of search; they stay empty until
     * a search returns those rows.
     */
    public String HDZK = "";
    public String HDZZL = "";
    /**
     * Not assigned in this class; search only selects a value in it when it is non-null.
     */
    protected Spinner hpys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wslb = getIntent().getStringExtra("wslb");

        // Must run before initJDC, whose findViewById calls return null without this layout.
        setContentView();
        // Any failure here, including a missing dictionary, is only printed, so onCreate carries
        // on with whatever fields were set before the failure.
        try {
            initJDC();
            initFXCCF();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // tabMain comes from AbsSaveActivity; when it is this tab host type, every field marked
        // for disabling is made read-only.
        if (tabMain instanceof FXCCFTabMainActivity) {
            disableInput();
        }
        // Paired with regBroadCast(false) in onDestroy; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        regBroadCast(true);
    }

    /**
     * Public, so it can be overridden; any replacement layout must still hold every id that
     * initJDC and initSpinner look up.
     */
    public void setContentView() {
        setContentView(R.layout.xczf_tab_jidongche);
    }

    private void initJDC() throws SQLException, Exception {
        // cphm must exist before initSpinner, because jdc_hpzl_spi is taken from cphm.sp_hpzl.
        cphm = new CPHM(this);
        bean = new PersonInfoBean(getContext());

        cb_lshp = (CheckBox) this.findViewById(R.id.cb_lshp);

        /* 号牌种类 */
        sp_cx = (Spinner) this.findViewById(R.id.spinner2);
        // Items come from an array resource; the default selection comes from an integer resource.
        SpinnerUtil.initSpinner(ctx, sp_cx, R.array.jdcxh, R.integer.defaultXH);

        this.jdc_hpzl_spi = cphm.sp_hpzl;
        this.initSpinner();

        this.cz = (EditText) this.findViewById(R.id.xczf_jidongche_cz);
        this.clpp = (EditText) this.findViewById(R.id.xczf_jidongche_clpp);
        this.jyqz = (EditText) this.findViewById(R.id.xczf_jidongche_jyqz);
        this.csys = (EditText) this.findViewById(R.id.xczf_jidongche_csys);
        this.wzcs = (EditText) this.findViewById(R.id.xczf_jidongche_wzcs);

        this.clxh = (EditText) this.findViewById(R.id.xczf_jidongche_clxh);
        this.cjh = (EditText) this.findViewById(R.id.xczf_jidongche_cjh);
        this.fdj = (EditText) this.findViewById(R.id.xczf_jidongche_fdj);
        this.zkl = (EditText) this.findViewById(R.id.xczf_jidongche_zkl);
        this.hzzl = (EditText) this.findViewById(R.id.xczf_jidongche_hzzl);
        this.clzt = (EditText) this.findViewById(R.id.xczf_jidongche_clzt);

        // Keeps check_iv and the checkbox text color in step with the checked state; showOld sets
        // both directly as well, because setChecked only fires this listener when the state
        // actually changes.
        cb_lshp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                XCZFJDCActivity.this.setViewVisibile(R.id.check_iv, isCheck ? View.VISIBLE : View.GONE);
                cb_lshp.setTextColor(isCheck ? getResources().getColor(R.color.color_new_comm_text_view)
                        : getResources().getColor(R.color.color_new_comm_content));
            }
        });
    }

    /**
     * Throws whatever the dictionary lookups throw; onCreate only prints it.
     */
    private void initSpinner() throws SQLException, Exception {
        //号牌种类
        SpinnerUtil.initSpinner(this, this.getDictBean(), jdc_hpzl_spi, "DICT_XCZF_HPZL", "02");
        //初始话车辆类型
        this.jdc_cllx_spi = (Spinner) this.findViewById(R.id.xczf_jidongche_cllx);
        // in=false keeps every dictionary item except these codes, labels each kept item with its
        // NR column, and preselects K33.
        filterSpinner(jdc_cllx_spi, "DICT_XCZF_CLLX", new String[]{"A01", "C01", "F01", "F02", "F03", "F04", "F05", "F06", "F07", "F09"}, "NR", "K33",
                false);

        //初始化车辆分类
        this.jdc_clfl_spi = (Spinner) this.findViewById(R.id.xczf_jidongche_clfl);
        // in=true keeps only codes 2 to 6, labels them with the MC column, and preselects "3".
        filterSpinner(jdc_clfl_spi, "DICT_XCZF_CLFL", new String[]{"2", "3", "4", "5", "6"}, "MC", "3", true);

        //初始化使用性质
        this.jdc_syxz_spi = (Spinner) this.findViewById(R.id.xczf_jidongche_syxz);
        SpinnerUtil.initSpinner(ctx, this.getDictBean(), jdc_syxz_spi, "DICT_XCZF_SYXZ");

        //初始化车辆生产
        this.jdc_clsc_spi = (Spinner) this.findViewById(R.id.xczf_jidongche_clsc);
        SpinnerUtil.initSpinner(ctx, this.getDictBean(), jdc_clsc_spi, "DICT_XCZF_CLSC", "99");

        // Restyles the selected item's view on every selection: each run of spaces is removed (for
        // example "A  B" becomes "AB"), the text is right-aligned and set to 17 and the content
        // color is applied; the three listeners below do the same.
        jdc_cllx_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter's item views are TextViews.
                TextView tv = (TextView) view;
                String temp = tv.getText().toString().replaceAll(" +", "");
                tv.setText(temp);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tv.setTextSize(17);
                tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //监听车辆分类spinner变化进而改变选中项样式
        jdc_clfl_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;
                String temp = tv.getText().toString().replaceAll(" +", "");
                tv.setText(temp);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tv.setTextSize(17);
                tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //监听使用性质spinner变化进而改变选中项样式
        jdc_syxz_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;
                String temp = tv.getText().toString().replaceAll(" +", "");
                tv.setText(temp);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tv.setTextSize(17);
                tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //监听车辆生产spinner变化进而改变选中项样式
        jdc_clsc_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) view;
                String temp = tv.getText().toString().replaceAll(" +", "");
                tv.setText(temp);
                tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tv.setTextSize(17);
                tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * findViewsWithText with the content-description flag gathers every view whose content
     * description contains "disable"; the platform matches this case-insensitively as a substring.
     */
    private void disableInput() {
        View root = this.findViewById(android.R.id.content);
        ArrayList<View> outViews = new ArrayList<View>();
        root.findViewsWithText(outViews, "disable", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : outViews) {
            view.setEnabled(false);
        }
        // The plate component is disabled separately because it is not found through the
        // content-description search.
        cphm.disable();
    }

    /**
     * getParent returns the hosting activity only when this activity is embedded in a tab host;
     * otherwise the method does nothing.
     */
    private void initFXCCF() {
        Activity parent = getParent();
        if (parent instanceof FXCCFTabMainActivity) {
            FXCCFTabMainActivity activity = (FXCCFTabMainActivity) parent;
            String cp = activity.cphm;
            String hpzl = activity.hpzl;

            // The search runs only when the host supplies a non-empty plate, and hpzl is selected
            // before it.
            if (!CommonUtil.isEmpty(cp)) {
                cphm.setCPHMValue(cp);
                SpinnerUtil.setSelectedValue(cphm.sp_hpzl, hpzl);
                this.search(null);
            }
        }
    }

    @Override
    public void save(Map<String, Object> dataMap) {
        if (enable) {
            dataMap.put("JTFS", this.getViewValue(R.id.xczf_jidongche_cllx));
            dataMap.put("CLPH", cphm.getCPHMValue());
            dataMap.put("HPZL", this.getViewValue(R.id.spinner2));  //车型
            dataMap.put("HPZLMC", ((SpiItem) sp_cx.getSelectedItem()).toString());//车型名称
            dataMap.put("CLLX", this.getViewValue(R.id.xczf_jidongche_cllx));
            dataMap.put("CLLXMC", jdc_cllx_spi.getSelectedItem().toString());
            dataMap.put("CLFL", this.getViewValue(R.id.xczf_jidongche_clfl));
            dataMap.put("SYXZ", this.getViewValue(R.id.xczf_jidongche_syxz));
            dataMap.put("CLSC", this.getViewValue(R.id.xczf_jidongche_clsc));
            dataMap.put("CLFLMC", ((SpiItem) jdc_clfl_spi.getSelectedItem()).toString());
            dataMap.put("CSYS", this.getViewValue(R.id.xczf_jidongche_csys));
            dataMap.put("LSHP", cb_lshp.isChecked() ? "1" : "0");
            // WFGZ is written only for this wslb value, matching the same check in showOld.
            if (wslb.equals("PDA_XCZF_DCCF")) {
                dataMap.put("WFGZ", this.getViewValue(R.id.xczf_jidongche_wzcs));
            }
        }
    }

    /**
     * Builds a spinner from one dictionary, keeping an item when "its DM is in values" equals in.
     * For example, with in=false, DM "A01" is found in the list, true does not equal false, and
     * the item is dropped, while "K33" is kept. Each kept item becomes SpiItem(DM, item[column]),
     * and defValue is selected after the adapter is set.
     */
    private void filterSpinner(Spinner sp, String dictName, String[] values, String column, String defValue, boolean in) throws Exception {
        DictEntity dictEntity = this.getDictBean().getDictEntity(dictName);
        List<Map<String, String>> items = dictEntity.getItems();
        Iterator<Map<String, String>> iterator = items.iterator();
        List<SpiItem> list = new ArrayList<SpiItem>();
        List<String> types = Arrays.asList(values);
        while (iterator.hasNext()) {
            Map<String, String> item = iterator.next();
            String dm = item.get("DM");
            if (types.contains(dm) == in) {
                String text = item.get(column);
                list.add(new SpiItem(dm, text));
            }
        }
        ArrayAdapter<SpiItem> adapter = SpinnerUtil.getAdapter(ctx, list);
        sp.setAdapter(adapter);
        SpinnerUtil.setSelectedValue(sp, defValue);

    }

    /**
     * target is ignored, so initFXCCF and showOld call this with null. With plate P and type 02
     * the condition is "P#02", and the main query becomes "JDC#P#02".
     */
    public void search(View target) {
        String lx = SpinnerUtil.getSelectedValue(this.sp_cx);
        final String condition = cphm.getCPHMValue() + "#" + lx;

        // The Executeable keeps all its state in its own fields, so each search collects results,
        // counts and alarms from scratch.
        JwtTask task = new JwtTask(this, msgHandler, new Executeable() {
            String resultCode;
            List<Map<String, String>> resultList;

            // Filled during executeTask and shown from showResult, so it joins background results
            // to UI output.
            StringBuffer alarm = new StringBuffer();
            String wfcs = "";

            // Matched with msg by index: a positive result code for cxnrArr[i] appends msg[i] to
            // alarm.
            String[] cxnrArr = new String[]{"BDQ#" + condition,
                    "JDCSYR#" + condition + "#TF",   //逃犯
                    "JDCSYR#" + condition + "#WFFZ", //违法犯罪前科
                    "JDCSYR#" + condition + "#SDRY"  //涉毒人员
            };


            String[] msg = new String[]{"此车是被盗抢车，请详细盘查！", "车辆所有人是逃犯", "车辆所有人有违法犯罪前科", "车辆所有人是涉毒人员"};

            @Override
            public void showResult(Object rst) {
                // Any result other than Boolean true shows the failure message. A row whose MC
                // equals the literal below shows its NR and returns at once, skipping later rows
                // and the debug log.
                if (rst.equals(true)) {
                    for (Map<String, String> map : resultList) {
                        String mc = map.get("MC");
                        String jc = map.get("JC");
                        String nr = map.get("NR");
                        if ("提醒".equals(mc)) {
                            info(nr);
                            return;
                        }
                        // The pattern yyyy-M-d accepts one- or two-digit months and days. A date
                        // earlier than now appends a message; a string that cannot be parsed is
                        // only printed.
                        if ("jyyxqz".equals(jc)) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                                Date date = sdf.parse(nr);
                                if (date.before(new Date())) {
                                    alarm.append("车辆未年检!\n");
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // alarm is never cleared inside the loop, so once it holds text, info is
                        // called with the same text for this row and for each row after it.
                        if (CommonUtil.isnotnull(alarm.toString())) {
                            info(alarm.toString());
                        }

                        // wfcs stays empty when the CLWF query returned no list.
                        XCZFJDCActivity.this.wzcs.setText(wfcs);
                        if ("syr".equals(jc)) {
                            XCZFJDCActivity.this.cz.setText(nr);
                        } else if ("clpp".equals(jc)) {
                            XCZFJDCActivity.this.clpp.setText(nr);
                        } else if ("clxh".equals(jc)) {
                            XCZFJDCActivity.this.clxh.setText(nr);
                        } else if ("cpxh".equals(jc)) {
                            // The value is split on single spaces. Exactly two parts go to clxh
                            // and clpp, so "X Y" sets clxh to X and clpp to Y, while "X Y Z" has
                            // three parts and goes whole to clpp.
                            String[] cpxh = nr.split(" ");
                            if (cpxh.length == 2) {
                                XCZFJDCActivity.this.clxh.setText(cpxh[0]);
                                XCZFJDCActivity.this.clpp.setText(cpxh[1]);
                            } else {
                                XCZFJDCActivity.this.clpp.setText(nr);
                            }
                        } else if ("jyyxqz".equals(jc)) {
                            XCZFJDCActivity.this.jyqz.setText(nr);
                        } else if ("csyc".equals(jc)) {
                            XCZFJDCActivity.this.csys.setText(nr);
                        } else if ("fdjh".equals(jc)) {
                            XCZFJDCActivity.this.fdj.setText(nr);
                        } else if ("hdzk".equals(jc)) {
                            XCZFJDCActivity.this.zkl.setText(nr);
                            HDZK = nr;
                        } else if ("clsbm".equals(jc)) {
                            XCZFJDCActivity.this.cjh.setText(nr);
                        } else if ("hdzzl".equals(jc)) {
                            XCZFJDCActivity.this.hzzl.setText(nr);
                            HDZZL = nr;
                        } else if ("zt".equals(jc)) {
                            XCZFJDCActivity.this.clzt.setText(nr);
                        } else if ("lxdh".equals(jc) && XCZFJDCActivity.this.lxdh != null) {
                            XCZFJDCActivity.this.lxdh.setText(nr);
                        } else if ("hpzl".equals(jc)) {
                            // Selects the first plate-kind item whose value contains nr as a
                            // substring, so nr "2" would match an item valued "02".
                            ArrayAdapter<SpiItem> adapter = (ArrayAdapter<SpiItem>) XCZFJDCActivity.this.jdc_hpzl_spi.getAdapter();
                            for (int i = 0; i < adapter.getCount(); i++) {
                                if (adapter.getItem(i).getValue().indexOf(nr) >= 0) {
                                    XCZFJDCActivity.this.jdc_hpzl_spi.setSelection(i);
                                    break;
                                }
                            }
                        } else if ("syxz".equals(jc) && XCZFJDCActivity.this.jdc_syxz_spi != null) {
                            SpinnerUtil.setSelectedText(XCZFJDCActivity.this.jdc_syxz_spi, nr);
                        } else if ("hpys".equals(jc) && XCZFJDCActivity.this.hpys != null) {
                            SpinnerUtil.setSelectedText(XCZFJDCActivity.this.hpys, nr);
                        } else if ("cllx".equals(jc)) {
                            // An empty cllx value falls back to K33, the same default that
                            // filterSpinner preselects.
                            if (CommonUtil.isnull(nr)) {
                                SpinnerUtil.setSelectedValue(XCZFJDCActivity.this.jdc_cllx_spi, "K33");
                            } else {
                                SpinnerUtil.setSelectedValue(XCZFJDCActivity.this.jdc_cllx_spi, nr);
                            }
                        }
                    }
                    Log.d("DEBUG", resultList.toString());
                } else {
                    info("查询失败,稍后再试!");
                }
            }

            @Override
            public Object executeTask(String... params) throws Exception {
                // params[0] is the "JDC#" string passed to execute below.
                Map<String, String> rst = bean.queryInf(params[0]);
                String xmlRst = rst.get("RESULT_VALUE");
                resultCode = rst.get("RESULT_CODE");
                resultList = XmlUtil.coverXmlToList(xmlRst);

                // 车辆违法次数
                String clwfXml = (String) bean.queryInf("CLWF#" + condition).get("RESULT_VALUE");
                List<Map<String, String>> list = XmlUtil.coverXmlToList(clwfXml);
                // coverXmlToList can return null here, in which case wfcs keeps its empty value.
                if (list != null) {
                    wfcs = XmlUtil.countRstSize(list) + "";
                }

                for (int i = 0; i < cxnrArr.length; i++) {
                    String rstCode = (String) bean.queryInf(cxnrArr[i]).get("RESULT_CODE");
                    // A null or non-numeric RESULT_CODE throws NumberFormatException, which leaves
                    // executeTask.
                    int code = Integer.parseInt(rstCode);
                    if (code > 0) {
                        alarm.append(msg[i] + "\n");
                    }
                }
                return true;
            }
        });
        task.execute("JDC#" + condition);
    }

    /**
     * Takes a View so that a layout click handler can call it; the scan result arrives later in
     * m_receiver.
     */
    public void OnCheckCarNum(View v) {
        Log.e("TRYZ", "--------------------------");
        sendBroadByAction("");
    }

    @Override
    public void showOld(Map<String, Object> dataMap) throws Exception {
        enable = true;

        this.setViewValue(R.id.xczf_jidongche_cllx, dataMap.get("JTFS"));
        cphm.setCPHMValue(dataMap.get("CLPH").toString());
        this.setViewValue(R.id.spinner2, dataMap.get("HPZL"));
        this.setViewValue(R.id.xczf_jidongche_cllx, dataMap.get("CLLX"));
        this.setViewValue(R.id.xczf_jidongche_clfl, dataMap.get("CLFL"));
        this.setViewValue(R.id.xczf_jidongche_syxz, dataMap.get("SYXZ"));
        this.setViewValue(R.id.xczf_jidongche_clsc, dataMap.get("CLSC"));
        this.setViewValue(R.id.xczf_jidongche_csys, dataMap.get("CSYS"));

        // LSHP is stored as "1" or "0" by save; only 1 counts as checked.
        final int lshp = CommonUtil.getInt(dataMap, "LSHP");
        cb_lshp.setChecked(lshp == 1);
        setViewVisibile(R.id.check_iv, lshp == 1 ? View.VISIBLE : View.GONE);
        cb_lshp.setTextColor(lshp == 1 ? getResources().getColor(R.color.color_new_comm_text_view)
                : getResources().getColor(R.color.color_new_comm_content));
        if (wslb.equals("PDA_XCZF_DCCF")) {
            this.setViewValue(R.id.xczf_jidongche_wzcs, dataMap.get("WFGZ"));
        }

        String hp = CommonUtil.getString(dataMap, "CLPH");
        if (!CommonUtil.isnull(hp) && hp.length() == 7) {
            search(null);
        }
    }


    //接收车牌识别返回数据
    private BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the scan-result action that regBroadCast registers; an empty param
            // extra is ignored.
            String sAction = intent.getAction();
            if (!TextUtils.isEmpty(sAction)) {
                if ("com.selvelix.carplate.intent.action.result".compareTo(sAction) == 0) {
                    String value = intent.getStringExtra("param");
                    Log.e("TRYZ", value);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            // The payload is JSON with optional "number" and "color" keys. A color
                            // equal to the literal below selects "02" in sp_cx, and any other
                            // color selects "01". Malformed JSON is only printed.
                            JSONObject jsonObject = new JSONObject(value);
                            if (jsonObject.has("number")) {
                                String num = jsonObject.getString("number");
                                cphm.setCPHMValue(num);
                            }
                            if (jsonObject.has("color")) {
                                String color = jsonObject.getString("color");
                                if ("蓝".equals(color)) {
                                    SpinnerUtil.setSelectedValue(sp_cx, "02");
                                } else {
                                    SpinnerUtil.setSelectedValue(sp_cx, "01");
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * The intent carries only the scan-start action and no extras, so param does not reach the
     * receiver.
     */
    private void sendBroadByAction(String param) {
        Intent intent = new Intent();
        intent.setAction("com.selvelix.carplate.intent.action.start_scan");
        sendBroadcast(intent);
    }

    private void regBroadCast(boolean bReg) {
        if (bReg) {
            IntentFilter filter = new IntentFilter();
            // The priority only affects ordered broadcasts, where it places this receiver ahead of
            // lower-priority ones.
            filter.setPriority(1000);
            filter.addAction("com.selvelix.carplate.intent.action.result");
            registerReceiver(m_receiver, filter);
        } else {
            unregisterReceiver(m_receiver);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the registration made at the end of onCreate.
        super.onDestroy();

        regBroadCast(false);
    }
}

/*
 * Fills in and restores the measures tab of a record form that runs inside an ActivityGroup. init
 * prefills the location and officer fields from the logged-in user's info and from the last saved
 * accompanying officer. It also wires the checkboxes and radio group so that they recolor their
 * labels and show or hide icons or the notice panel. onResume reads the item set held by the
 * sibling "qzcs.wf" activity to decide which of three extra inputs to show. save writes the form
 * into the data map as coded values, and showOld reverses that encoding to fill the views again.
 */
package com.selvelix.jwt.qzcs;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.selvelix.jwt.R;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.common.AbsSaveActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class QZCSCuoshiActivity extends AbsSaveActivity {

    private Spinner sgdjSpinner, jsjqSpinner;
    private RadioGroup tzjs;
    /**
     * tzRadio decides in save whether family name and phone are stored; wtzRadio is only set
     * programmatically, by showOld.
     */
    private RadioButton tzRadio, wtzRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xczf_tab_cuoshi);
        init();
    }

    /**
     * Assigned in init, which runs from onCreate, so onResume can rely on these being set before
     * it hides or enables them.
     */
    private EditText ffzz;
    private EditText ffpz;
    private EditText jdc;
    private EditText txtJsxm;
    private EditText txtJslxdh;
    private CheckBox jyxy;
    private CheckBox jyny;

    private void init() {
        try {
            sgdjSpinner = (Spinner) findViewById(R.id.sp_sgdj);
            jsjqSpinner = (Spinner) findViewById(R.id.spinner2);
            // Each spinner is filled from its own dictionary key, with "0" and "00" passed as the
            // initial selection.
            SpinnerUtil.initSpinner(ctx, getDictBean(), sgdjSpinner, "DICT_XCZF_SGDJ", "0");
            SpinnerUtil.initSpinner(ctx, getDictBean(), jsjqSpinner, "DICT_XCZF_JSJQ", "00");

            // Both location fields start with the same CLDW value of the current user.
            EditText kldd = (EditText) findViewById(R.id.editText1);
            kldd.setText(getContext().getUserInfo().get("CLDW"));
            EditText cfdd = (EditText) findViewById(R.id.editText2);
            cfdd.setText(getContext().getUserInfo().get("CLDW"));
            EditText name = (EditText) findViewById(R.id.editText3);
            name.setText(getContext().getUserInfo().get("NAME"));

            // The accompanying officer is remembered per user, keyed by the user's jh plus "_TXMJ", so
            // the last value is prefilled on the next record.
            String jh = getContext().getUserInfo().get("jh");
            String txmj = getSharedPreferences().getString(jh + "_TXMJ", "");
            setViewValue(R.id.editText6, txmj);

            ffzz = (EditText) findViewById(R.id.editFFZZ);
            ffpz = (EditText) findViewById(R.id.editFFPZ);
            jdc = (EditText) findViewById(R.id.editJDC);
            txtJsxm = (EditText) findViewById(R.id.editText4);
            txtJslxdh = (EditText) findViewById(R.id.editText5);
            jyxy = (CheckBox) findViewById(R.id.checkBox1);
            jyny = (CheckBox) findViewById(R.id.checkBox2);

            tzjs = (RadioGroup) findViewById(R.id.radioGroup1);
            tzjs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View view = findViewById(R.id.linearLayout_notice);
                    // Selecting radio0 shows the notice layout and highlights radio0's label; any
                    // other checked id hides the layout and moves the highlight to radio1.
                    if (checkedId == R.id.radio0) {
                        view.setVisibility(View.VISIBLE);
                        setRadioButtonTextColor(R.id.radio0, R.color.color_new_comm_text_view);
                        setRadioButtonTextColor(R.id.radio1, R.color.color_new_comm_content);
                    } else {
                        setRadioButtonTextColor(R.id.radio0, R.color.color_new_comm_content);
                        setRadioButtonTextColor(R.id.radio1, R.color.color_new_comm_text_view);
                        view.setVisibility(View.GONE);
                    }

                }
            });

            tzRadio = (RadioButton) findViewById(R.id.radio0);
            wtzRadio = (RadioButton) findViewById(R.id.radio1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // While checked, each box shows its check icon and uses the highlight text color;
        // unchecking hides the icon and restores the content color.
        jyxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isCheck) {
                setViewVisibile(R.id.check_iv, isCheck ? View.VISIBLE
                        : View.GONE);

                jyxy.setTextColor(isCheck ? getResources().getColor(
                        R.color.color_new_comm_text_view) : getResources()
                        .getColor(R.color.color_new_comm_content));
            }
        });
        jyny.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isCheck) {
                setViewVisibile(R.id.check2_iv, isCheck ? View.VISIBLE
                        : View.GONE);
                jyny.setTextColor(isCheck ? getResources().getColor(
                        R.color.color_new_comm_text_view) : getResources()
                        .getColor(R.color.color_new_comm_content));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All three optional inputs are hidden and disabled on every resume, so an input shown on
        // an earlier visit disappears once the sibling set no longer contains its code.
        findViewById(R.id.editFFZZ_layt).setVisibility(View.GONE);
        ffzz.setEnabled(false);
        findViewById(R.id.editFFPZ_laty).setVisibility(View.GONE);
        ffpz.setEnabled(false);
        findViewById(R.id.editJDC_laty).setVisibility(View.GONE);
        jdc.setEnabled(false);

        // The parent must be an ActivityGroup or the cast fails. The sibling is looked up by the
        // id "qzcs.wf" and may be null if it was never started, in which case all three inputs
        // stay hidden.
        ActivityGroup parent = (ActivityGroup) getParent();
        QZCSWeiFaActivity wfActivity = (QZCSWeiFaActivity) parent.getLocalActivityManager().getActivity("qzcs.wf");

        HashSet<HashMap<String, Object>> sjwpSet = null;
        if (wfActivity == null) sjwpSet = null;
        else sjwpSet = wfActivity.sjwpSet;


        if (sjwpSet != null) {
            Iterator<HashMap<String, Object>> iter = sjwpSet.iterator();
            while (iter.hasNext()) {
                HashMap<String, Object> map = iter.next();
                // Codes "1", "2" and "3" each reveal, enable and hint one input; any other code is
                // ignored, and a repeated code just repeats the same step.
                String dm = (String) map.get("DM");
                if ("1".equals(dm)) {
                    findViewById(R.id.editFFZZ_layt).setVisibility(View.VISIBLE);
                    ffzz.setEnabled(true);
                    ffzz.setHint("请输入非法装置名称...");
                } else if ("2".equals(dm)) {
                    findViewById(R.id.editFFPZ_laty).setVisibility(View.VISIBLE);
                    ffpz.setEnabled(true);
                    ffpz.setHint("请输入非法牌证名称...");
                } else if ("3".equals(dm)) {
                    findViewById(R.id.editJDC_laty).setVisibility(View.VISIBLE);
                    jdc.setEnabled(true);
                    jdc.setHint("请输入机动车名称...");
                }
            }
        }
    }

    @Override
    public void save(Map<String, Object> dataMap) {
        dataMap.put("KLCFDD", getViewValue(R.id.editText1));
        dataMap.put("WPCFDD", getViewValue(R.id.editText2));
        // Default value, overwritten below when either box is checked.
        dataMap.put("JY", "0");

        // JY encodes the two boxes: only jyxy gives "1", only jyny gives "2", both give "3", and
        // neither keeps "0".
        if (jyxy.isChecked() && jyny.isChecked()) {
            dataMap.put("JY", "3");
        } else if (jyxy.isChecked()) {
            dataMap.put("JY", "1");
        } else if (jyny.isChecked()) {
            dataMap.put("JY", "2");
        }

        // The notify-family keys are written only when at least one box is checked; with neither
        // checked, WFTZJS, TZJS, JSXM and JSLXDH are not put at all.
        if (jyxy.isChecked() || jyny.isChecked()) {
            // WFTZJS and TZJS carry the same flag; showOld reads back only WFTZJS.
            dataMap.put("WFTZJS", tzRadio.isChecked() ? "1" : "0");//违法通知家属
            if (tzRadio.isChecked()) {
                dataMap.put("TZJS", "1");
                dataMap.put("JSXM", txtJsxm.getText().toString());//家属姓名
                dataMap.put("JSLXDH", txtJslxdh.getText().toString());//家属联系电话
            } else {
                dataMap.put("TZJS", "0");
                dataMap.put("JSXM", "");//家属姓名
                dataMap.put("JSLXDH", "");//家属联系电话
            }
        }

        dataMap.put("YWYY", "");
        String txmj = getViewValue(R.id.editText6);//同行民警
        String zqmj = getViewValue(R.id.editText3);//执勤民警
        // A non-empty accompanying officer is saved under jh + "_TXMJ" for the next prefill, using
        // commit so it is written before save returns. It is also appended with a comma, so "A"
        // and "B" become ZQMJXM "A,B".
        if (CommonUtil.isnotnull(txmj)) {
            String jh = getContext().getUserInfo().get("jh");
            getSharedPreferences().edit().putString(jh + "_TXMJ", txmj).commit();
            dataMap.put("ZQMJXM", zqmj + "," + txmj);
        } else {
            dataMap.put("ZQMJXM", zqmj);
        }

        // Spinner selections are read back through getViewValue and stored as the record's values.
        dataMap.put("SGDJ", getViewValue(R.id.sp_sgdj));//事故等级
        dataMap.put("JSJQBJ", getViewValue(R.id.spinner2));
    }

    @Override
    public void showOld(Map<String, Object> dataMap) throws Exception {
        setViewValue(R.id.editText1, dataMap.get("KLCFDD"));
        setViewValue(R.id.editText2, dataMap.get("WPCFDD"));

        // Reverses the comma join from save: "A,B" puts "A" in editText3 and "B" in editText6. A
        // value without a comma fills only editText3, and any parts after the second one are
        // dropped.
        String zqmj = CommonUtil.getString(dataMap,"ZQMJXM");
        if(zqmj != null){
            String [] arr =  zqmj.split(",");
            setViewValue(R.id.editText3, arr[0]);
            if(arr.length>1){
                setViewValue(R.id.editText6, arr[1]);
            }
        }

        setViewValue(R.id.sp_sgdj, dataMap.get("SGDJ"));
        setViewValue(R.id.spinner2, dataMap.get("JSJQBJ"));

        // Mirrors the JY encoding in save. Color and icon are set here directly for each box that
        // gets checked. A value of 0 or any unknown value leaves both boxes as they are.
        int jy = CommonUtil.getInt(dataMap, "JY");
        switch (jy) {
            case 1:
                jyxy.setChecked(true);
                jyxy.setTextColor(jyxy.isChecked() ? getResources().getColor(
                        R.color.color_new_comm_text_view) : getResources()
                        .getColor(R.color.color_new_comm_content));
                setViewVisibile(R.id.check_iv, !jyxy.isChecked() ? View.GONE : View.VISIBLE);
                break;
            case 2:
                jyny.setChecked(true);
                jyny.setTextColor(jyny.isChecked() ? getResources().getColor(
                        R.color.color_new_comm_text_view) : getResources()
                        .getColor(R.color.color_new_comm_content));
                setViewVisibile(R.id.check2_iv, !jyny.isChecked() ? View.GONE : View.VISIBLE);
                break;
            case 3:
                jyxy.setChecked(true);
                jyny.setChecked(true);
                jyxy.setTextColor(jyxy.isChecked() ? getResources().getColor(
                        R.color.color_new_comm_text_view) : getResources()
                        .getColor(R.color.color_new_comm_content));
                jyny.setTextColor(jyny.isChecked() ? getResources().getColor(
                        R.color.color_new_comm_text_view) : getResources()
                        .getColor(R.color.color_new_comm_content));
                setViewVisibile(R.id.check_iv, jyxy.isChecked() ? View.VISIBLE : View.GONE);
                setViewVisibile(R.id.check2_iv, !jyny.isChecked() ? View.GONE : View.VISIBLE);
                break;

        }
        // Only WFTZJS equal to 1 restores the family fields, and in that case JSXM and JSLXDH must
        // be present, since toString is called on them. Any other value selects wtzRadio.
        int wftzjs = CommonUtil.getInt(dataMap, "WFTZJS");
        if (wftzjs == 1) {
            tzRadio.setChecked(true);
            txtJsxm.setText(dataMap.get("JSXM").toString());
            txtJslxdh.setText(dataMap.get("JSLXDH").toString());
        } else {
            wtzRadio.setChecked(true);
        }
    }

}

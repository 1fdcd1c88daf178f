/*
 * Lets the user pick an offence code in a child screen and tick measure items, then returns them
 * all to the caller in one serializable map. onActivityResult fills the code, name and cfyj from
 * the child's result, may prefill bzz from the HDZK or HDZZL extras, and rebuilds the first
 * checkbox table, pre-ticking items listed in QZCSLX. Ticking the item with DM "5" builds a second
 * table. Ticks feed qzcsSet and sjwpSet through CheckBoxChangeAdapter. save validates the inputs
 * and packs the fields and both sets under the extra "QZCS".
 */
package com.selvelix.jwt.zhifa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("InflateParams")
public class SelectorQzcsActivity extends JWTActivity {

    /**
     * Set from the picked offence's CFPZ and sent as "cfpz" by save; when it is empty the save
     * button is disabled.
     */
    private String cfyj;// 处罚依据
    /**
     * Both come from the launching intent; setJCZ copies one into bzz when the picked code is
     * found in QzcsValidate.over_code (HDZK) or QzcsValidate.weight (HDZZL).
     */
    private String HDZK;
    private String HDZZL;

    private EditText wfxwdm;
    private EditText wfxw;
    private EditText bzz;
    private EditText scz;

    /**
     * Keeps a set of ticked dictionary items in step with the checkboxes. Each checkbox's tag is
     * its ImageView, and that view's tag is the item map, so a toggle adds or removes that map and
     * shows or hides the mark.
     */
    class CheckBoxChangeAdapter implements CompoundButton.OnCheckedChangeListener {
        Set set;

        public CheckBoxChangeAdapter(Set set) {
            this.set = set;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            ImageView iv = (ImageView) buttonView.getTag();
            Map<String, String> tag = (Map<String, String>) iv.getTag();
            if (isChecked) {
                set.add(tag);
                iv.setVisibility(View.VISIBLE);
            } else {
                set.remove(tag);
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * HashSet of maps compares by map content, so two identical dictionary items count as one
     * selection.
     */
    private HashSet<Map<String, String>> qzcsSet = new HashSet<Map<String, String>>();
    private HashSet<Map<String, String>> sjwpSet = new HashSet<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_qzcs);

        Intent intent = getIntent();
        HDZK = intent.getStringExtra("HDZK");
        HDZZL = intent.getStringExtra("HDZZL");

        wfxwdm = (EditText) findViewById(R.id.xczf_weifa_wfxwdm);
        wfxw = (EditText) findViewById(R.id.xczf_weifa_wfxw);
        scz = (EditText) findViewById(R.id.editText2);
        bzz = (EditText) findViewById(R.id.editText3);
        label = (TextView) findViewById(R.id.textView3);
        label2 = (TextView) findViewById(R.id.textView4);
        tabLayout1 = (TableLayout) findViewById(R.id.table_layout1);
        tabLayout2 = (TableLayout) findViewById(R.id.table_layout2);
    }

    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.add_wfxw_layt:
            finish();
            break;
        }
    }

    private NewProgressDialog m_dialog;
    /**
     * Routes QzcsValidate's messages to the activity's own info display.
     */
    QzcsValidate valid = new QzcsValidate() {
        @Override
        public void info(String msg) {
            SelectorQzcsActivity.this.info(msg);
        }
    };
    /**
     * Message 0 closes the progress dialog that save shows for an empty code; returning false lets
     * the handler's default handling run too.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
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

    /**
     * Builds the first table from DICT_XCZF_QZCSLB. The listener calls the base adapter first, so
     * qzcsSet is already updated before the DM "5" branch runs.
     */
    private void initCheckBox() {
        try {
            CheckBoxChangeAdapter listener = new CheckBoxChangeAdapter(qzcsSet) {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    super.onCheckedChanged(buttonView, isChecked);
                    ImageView iv = (ImageView) buttonView.getTag();
                    Map<String, String> tag = (Map<String, String>) iv.getTag();

                    try {
                        // Ticking DM "5" builds the second table from DICT_XCZF_SJWP, tracked in
                        // sjwpSet. Unticking removes and hides it and clears sjwpSet, so save
                        // sends no items from a table that is gone.
                        if ("5".equals(tag.get("DM"))) {
                            if (isChecked) {
                                iv.setVisibility(View.VISIBLE);
                                initCheckBox("DICT_XCZF_SJWP", tabLayout2,
                                        new CheckBoxChangeAdapter(sjwpSet));
                            } else {
                                tabLayout2.removeAllViews();
                                ((View) tabLayout2.getParent())
                                        .setVisibility(View.GONE);
                                iv.setVisibility(View.GONE);
                                sjwpSet.clear();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Any failure, such as a missing dictionary, is only printed; the table may be left
            // visible but empty.
            initCheckBox("DICT_XCZF_QZCSLB", tabLayout1, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the table and shows its container, then places items two per row. Example: 5 items
     * give new rows at i = 0, 2 and 4, so the rows hold 2, 2 and 1 boxes.
     */
    private void initCheckBox(String tableName, TableLayout parent,
            CompoundButton.OnCheckedChangeListener listener) throws Exception {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        parent.removeAllViews();
        ((View) parent.getParent()).setVisibility(View.VISIBLE);
        List<Map<String, String>> items = getDictBean()
                .getDictEntity(tableName).getItems();
        TableRow row = null;
        {
            int i = 0;
            for (Map<String, String> item : items) {
                if (i % 2 == 0) {
                    row = new TableRow(this);
                    row.setLayoutParams(layoutParams);
                    parent.addView(row);
                }
                LinearLayout checkView = (LinearLayout) LayoutInflater.from(
                        this).inflate(R.layout.ui_new_check_box, null);
                CheckBox cb = (CheckBox) checkView.findViewById(R.id.cb_nr);
                ImageView check_iv = (ImageView) checkView
                        .findViewById(R.id.check_iv);
                cb.setText(item.get("MC"));
                // This tag chain is what CheckBoxChangeAdapter and onActivityResult read back to
                // reach the item map.
                check_iv.setTag(item);
                cb.setTag(check_iv);
                cb.setOnCheckedChangeListener(listener);
                // The table name as content description lets onActivityResult find these boxes
                // with findViewsWithText.
                cb.setContentDescription(tableName);
                row.addView(checkView);
                i++;
            }
        }
    }

    private boolean hasSJWP = false;

    // 确定添加整个违法行为
    @SuppressWarnings("unchecked")
    public void save(View target) {
        String bzzString = bzz.getText().toString();
        String sczString = scz.getText().toString();
        String code = wfxwdm.getText().toString();
        // An empty code shows the progress dialog as a short notice and queues message 0 so the
        // handler closes it after 2000 ms.
        if (TextUtils.isEmpty(code)) {
            m_dialog = NewProgressDialog.show(SelectorQzcsActivity.this,
                    "违法行为代码不能为空", false);
            m_handler.sendEmptyMessageDelayed(0, 2000);
            return;
        }
        // QzcsValidate checks the code against the two measure values; on failure it reports
        // through info and nothing is returned.
        if (!valid.validate(code, bzzString, sczString)) {
            return;
        }

        Intent data = new Intent();
        // HashMap and HashSet are Serializable, which lets the whole map travel as one Intent
        // extra.
        HashMap<String, Object> qzcs = new HashMap<String, Object>();

        qzcs.put("code", code);
        qzcs.put("wfxw", wfxw.getText().toString());
        qzcs.put("bzz", bzzString);
        qzcs.put("scz", sczString);
        qzcs.put("cfpz", cfyj);
        qzcs.put("qznr", qzcsSet);
        qzcs.put("kywp", sjwpSet);

        data.putExtra("QZCS", qzcs);

        setResult(Activity.RESULT_OK, data);

        finish();
    }

    /**
     * Leaves through the normal back path, so no RESULT_OK data is set.
     */
    public void cancel(View target) {
        onBackPressed();
    }

    public void seleWFXW(View target) {
        Intent intent = new Intent(this, SelectorWFXWActivity.class);
        // Request code 110 is the one onActivityResult accepts.
        startActivityForResult(intent, 110);
    }

    /**
     * A null value leaves bzz as typed, but both labels are always overwritten; both callers pass
     * an empty unit.
     */
    private void setJCZ(String str, String unit) {
        if (str != null) {
            bzz.setText(str);
        }

        label.setText(unit);
        label2.setText(unit);
    }

    private TextView label;
    private TextView label2;
    private TableLayout tabLayout1;
    private TableLayout tabLayout2;

    /**
     * Only request 110 with result code 200 is handled. The result carries "code", "name" and the
     * offence's map under "data".
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110 && resultCode == 200) {
            String code = data.getStringExtra("code");
            String name = data.getStringExtra("name");
            HashMap<String, String> rsc = (HashMap<String, String>) data
                    .getSerializableExtra("data");
            Log.d("DEBUG", rsc.toString());
            cfyj = CommonUtil.getString(rsc, "CFPZ");
            CommonUtil.getString(rsc, "DMZL");
            CommonUtil.getString(rsc, "DMFL");

            // over_code is tried first, so HDZZL is used only for codes not found in over_code.
            if (QzcsValidate.find(QzcsValidate.over_code, code)) {
                setJCZ(HDZK, "");
            } else if (QzcsValidate.find(QzcsValidate.weight, code)) {
                setJCZ(HDZZL, "");
            }

            // With no CFPZ the method returns before filling the fields or clearing the tables, so
            // the screen keeps the previous pick while save stays disabled.
            if (CommonUtil.isnull(cfyj)) {
                String msg = "此违法行为处罚凭证未填写，请联系管理员！";
                NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
                ab.setTitle("提示");
                ab.setMessage(msg);
                ab.setPositiveButton("确定", null);
                ab.show();
                findViewById(R.id.save_all_btn).setEnabled(false);
                return;
            } else {
                findViewById(R.id.save_all_btn).setEnabled(true);
            }
            wfxwdm.setText(code);
            wfxw.setText(name);

            String qzcslx = CommonUtil.getString(rsc, "QZCSLX");
            // Both tables and their picks are emptied and hidden before anything is rebuilt, so
            // views and measures from an earlier pick never remain.
            tabLayout1.removeAllViews();
            ((View) tabLayout1.getParent()).setVisibility(View.GONE);
            tabLayout2.removeAllViews();
            ((View) tabLayout2.getParent()).setVisibility(View.GONE);
            qzcsSet.clear();
            sjwpSet.clear();
            // Runs only when QZCSLX is non-empty; otherwise both tables stay hidden and empty.
            if (CommonUtil.isnotnull(qzcslx)) {

                initCheckBox();

                // The search covers the whole content view but matches only boxes from the first
                // table by their description.
                View root = this.findViewById(android.R.id.content);
                ArrayList<View> checkBoxs = new ArrayList<View>();
                root.findViewsWithText(checkBoxs, "DICT_XCZF_QZCSLB",
                        View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                for (View cb : checkBoxs) {
                    ImageView iv = (ImageView) cb.getTag();
                    Map<String, String> tag = (Map<String, String>) iv.getTag();
                    String dm = tag.get("DM");
                    // The match is a substring test. Example: QZCSLX "15" ticks items with DM "1",
                    // "5" and "15". setChecked fires the listener, so ticked items enter qzcsSet
                    // and DM "5" also builds the second table.
                    if (qzcslx.indexOf(dm) >= 0
                            && !((CheckBox) cb).isChecked()) {
                        ((CheckBox) cb).setChecked(true);
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}

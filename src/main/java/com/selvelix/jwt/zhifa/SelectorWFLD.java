/*
 * Custom layout that shows a spinner of sections for a given DLDM, loaded once from DICT_XCZF_WFLD
 * when it is built. refresh fills the spinner and switches between two inner layouts:
 * linearLayout2 holds the spinner and linearLayout1 shows when there are no sections.
 * getSelectWFLD reads the choice only while the spinner layout is visible.
 */
package com.selvelix.jwt.zhifa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.CommonActivity;
import com.selvelix.jwt.bean.DictBean;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectorWFLD extends LinearLayout {
    /**
     * Null when the dictionary could not be loaded, which makes every refresh show the empty
     * layout.
     */
    private List<Map<String, String>> list;

    public SelectorWFLD(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.view_wfld_selector,
                this);
        try {
            // The context must be a CommonActivity. Otherwise the exception is caught, list stays
            // null and refresh finds no sections.
            cn.gov.dalvenia.jwt.core.Context c = ((CommonActivity) context).getContext();
            list = new DictBean(c, context)
                    .getDictEntity("DICT_XCZF_WFLD").getItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        spi = (Spinner) this.findViewById(R.id.spinner1);
    }

    /**
     * Collects the LDDM and LDMC of entries whose DLDM matches; entries with DLDM "000000" never
     * match, even when that is the argument.
     */
    public void refresh(String dldm) {
        ArrayList<SpiItem> al = new ArrayList<SpiItem>();
        if (CommonUtil.isnotnull(dldm) && list != null) {
            SpiItem item;
            for (Map<String, String> map : list) {
                if (dldm.equals(map.get("DLDM"))
                        && !"000000".equals(map.get("DLDM"))) {
                    String dm = map.get("LDDM");
                    String text = map.get("LDMC");
                    item = new SpiItem(dm, text);
                    al.add(item);
                }
            }
        }

        // An empty result hides the spinner layout, which in turn makes getSelectWFLD return null.
        if (al.size() == 0) {
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
            findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
        } else {
            ArrayAdapter<SpiItem> adapter = SpinnerUtil.getAdapter(
                    getContext(), al);
            spi.setAdapter(adapter);
            spi.setSelection(0);

            findViewById(R.id.linearLayout1).setVisibility(View.GONE);
            findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
        }
    }

    public Spinner spi;

    /**
     * Returns null unless the spinner layout is showing and the spinner has items.
     */
    public SpiItem getSelectWFLD() {
        if (findViewById(R.id.linearLayout2).getVisibility() == View.VISIBLE) {
            if (spi != null && spi.getCount() != 0) {
                return (SpiItem) spi.getSelectedItem();
            }
        }
        return null;
    }

    /**
     * Hands the value to SpinnerUtil to select in the spinner's current items, so refresh must run
     * first for it to match anything.
     */
    public void setSelectWFLD(String value) {
        if (spi != null) {
            SpinnerUtil.setSelectedValue(spi, value);
        }
    }
}

/*
 * Lets the user pick a place: first a category, then an entry from DICT_XCZF_WFDD shown in an
 * overlay list. The first category, "9999", shows places picked before, read from a JSON list in
 * shared preferences. The tapped entry's map is kept in m_selected, and select saves it to that
 * list and returns it with its code and name. Leaving by the back or exit buttons returns code 200
 * with empty values.
 */
package com.selvelix.jwt.zhifa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.adapter.XczfChooseAdapter;
import com.selvelix.jwt.adapter.XczfSubChooseAdapter;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class SelectorWFDDActivity extends JWTActivity {
    private View m_sub_list_layt;
    private ListView m_swfdd_dl_lv;
    private ListView m_sub_list_view;

    private XczfChooseAdapter m_adapter;
    private XczfSubChooseAdapter m_subAdapter;
    private XCZFBean m_xczfbean;
    /**
     * The full DICT_XCZF_WFDD dictionary, used for every category except the first.
     */
    private List<Map<String, String>> m_wfddList = null;
    /**
     * Matches the sub adapter position by position, so a tapped row's position indexes it directly.
     */
    private List<HashMap<String, String>> m_wfddListFilter = null;
    /**
     * Set only by tapping an entry; select returns it and adds it to the stored list.
     */
    private HashMap<String, String> m_selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selector_wfdd);
        initView();
        initData();
    }

    private void initView() {
        m_sub_list_layt = findViewById(R.id.sub_list_layt);
        m_swfdd_dl_lv = (ListView) findViewById(R.id.swfdd_dl_lv);
        m_sub_list_view = (ListView) findViewById(R.id.sub_list_view);

        m_swfdd_dl_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Rebuilds the entry list and its parallel map list for the tapped category, then
                // opens the overlay.
                SpiItem seledItem = m_adapter.getItem(position);
                String dlCode = seledItem.getKey();

                List<SpiItem> list = new ArrayList<SpiItem>();

                m_wfddListFilter = new ArrayList<HashMap<String, String>>();

                // The stored list is read and reversed on every click so the newest pick comes
                // first, though only position 0 uses it.
                List<Map<String, String>> filterList = getLastWfdd();
                Collections.reverse(filterList);
                setViewVisibile(R.id.sub_list_layt, View.VISIBLE);
                list.clear();
                m_wfddListFilter.clear();

                if (position != 0) {
                    filterList = m_wfddList;
                }

                // Code "9999" passes every entry. Example: at position 0 the key is "9999", so all
                // stored places show; another category with key X shows only full-dictionary
                // entries whose DLLX is X.
                for (Map<String, String> map : filterList) {
                    if (dlCode.equals(map.get("DLLX"))
                            || dlCode.equals("9999")) {
                        list.add(new SpiItem(map.get("DLDM"), map.get("DLMC")));
                        // Added in the same order as list, so an entry's position in the overlay
                        // indexes its map here.
                        m_wfddListFilter.add((HashMap<String, String>) map);
                    }
                }

                // No match shows the warning text in place of the list.
                if (list == null || list.size() == 0) {
                    setViewVisibile(R.id.warn_tv, View.VISIBLE);
                    setViewVisibile(R.id.sub_list_view, View.GONE);
                } else {
                    setViewVisibile(R.id.sub_list_view, View.VISIBLE);
                    setViewVisibile(R.id.warn_tv, View.GONE);
                    m_subAdapter.setListData(list);
                }

            }

        });

        m_sub_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                SpiItem seledItem = m_subAdapter.getItem(position);
                // keep the chosen entry: a later category click rebuilds the list
                m_selected = m_wfddListFilter.get(position);
                setTextViewValue(R.id.swfdd_dd_code, seledItem.getKey());
                setTextViewValue(R.id.swfdd_dd_luduan, seledItem.getValue());
                setViewVisibile(R.id.sub_list_layt, View.GONE);
            }

        });

        // Any touch on the overlay hides it and is consumed, so it acts as a dismiss area.
        m_sub_list_layt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                setViewVisibile(R.id.sub_list_layt, View.GONE);
                return true;
            }
        });
    }

    /**
     * The category list starts with "9999" (常用), then each DICT_XCZF_DLLB item as DM and NR. A
     * failure is swallowed, so the list handed to the adapter may be null or partly filled.
     */
    private void initData() {
        m_adapter = new XczfChooseAdapter(this, null);
        m_subAdapter = new XczfSubChooseAdapter(this, null);
        m_swfdd_dl_lv.setAdapter(m_adapter);
        m_sub_list_view.setAdapter(m_subAdapter);
        List<SpiItem> list = null;
        try {
            m_xczfbean = new XCZFBean(getContext(), this);

            List<Map<String, String>> dllbList = m_xczfbean.getDictEntity(
                    "DICT_XCZF_DLLB").getItems();

            // DICT_XCZF_WFDD
            m_wfddList = m_xczfbean.getDictEntity("DICT_XCZF_WFDD").getItems();

            list = new ArrayList<SpiItem>();
            list.add(new SpiItem("9999", "常用"));
            for (Map<String, String> map : dllbList) {
                list.add(new SpiItem(map.get("DM"), map.get("NR")));
            }
        } catch (Exception e) {
        }
        m_adapter.setListData(list);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.xczf_wfdd_back:
            cancel();
            break;
        case R.id.wfdd_ok_tv:
            select();
            break;
        case R.id.wfdd_exit_tv:
            cancel();
            break;
        }
    }

    private void select() {
        String code = getTextViewValue(R.id.swfdd_dd_code).toString();
        String name = getTextViewValue(R.id.swfdd_dd_luduan).toString();
        // Both shown values must be non-empty before anything is returned or saved.
        if (CommonUtil.isnull(code) || CommonUtil.isnull(name)) {
            Toast.makeText(getApplicationContext(), "请选择违法地点！",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("name", name);
        // The entry of the place shown, whichever category was opened after it was picked.
        HashMap<String, String> wfdd = m_selected;
        saveLastWfdd(wfdd);
        intent.putExtra("data", wfdd);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Appends the place to the stored list unless an entry with the same DLDM is already there,
     * then writes it back with commit, which returns only after the write.
     */
    private void saveLastWfdd(Map<String, String> wfdd) {
        SharedPreferences sp = getSharedPreferences();
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.enableComplexMapKeySerialization();
        Gson gson = gsonb.create();
        Type type = new TypeToken<List<HashMap<String, String>>>() {
        }.getType();
        List<Map<String, String>> list = getLastWfdd();
        // 检查是否已经有了
        for (Map<String, String> map : list) {
            if (wfdd.get("DLDM").equals(map.get("DLDM"))) {
                Log.d("DEBUG", wfdd.get("DLDM") + "已经缓存");
                return;
            }
        }
        list.add(wfdd);
        String jsonString = gson.toJson(list, type);
        sp.edit().putString("JSON_LAST_WFDD", jsonString).commit();
    }

    /**
     * Result code 200 with an empty code and name, unlike select's RESULT_OK.
     */
    private void cancel() {
        Intent intent = new Intent();
        intent.putExtra("code", "");
        intent.putExtra("name", "");
        setResult(200, intent);
        finish();
    }

    /**
     * Reads the stored JSON list; when nothing is stored or parsing gives null, an empty list is
     * returned, so callers can always iterate and add.
     */
    private List<Map<String, String>> getLastWfdd() {
        String json = getSharedPreferences().getString("JSON_LAST_WFDD", "");
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.enableComplexMapKeySerialization();
        Gson gson = gsonb.create();
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType();
        List<Map<String, String>> list = gson.fromJson(json, type);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
        }

        return list;
    }
}

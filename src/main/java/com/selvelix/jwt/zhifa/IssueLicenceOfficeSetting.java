/*
 * Lets the user pick an issuing office in two steps and hands it back to the caller. InitData
 * loads province rows from dictionary DICT_XCZF_FZSF into the main list. Tapping a province
 * filters the DICT_XCZF_FZJG rows whose SFDM equals that province's DM and shows them in an
 * overlay list. Tapping an office fills the abbreviation and name fields and keeps its DM and MC,
 * which the OK button returns as result extras, while the back and exit buttons return cancel.
 * InitData runs in onCreate before any tap can reach the click listeners, which use both adapters
 * it creates.
 */
package com.selvelix.jwt.zhifa;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.adapter.BzjgChooseAdapter;
import com.selvelix.jwt.adapter.BzjgSubChooseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IssueLicenceOfficeSetting extends JWTActivity implements View.OnClickListener {

	private ListView m_lvProvinceList, m_sub_list_view;
	private BzjgChooseAdapter m_adapter;
	private List<Map<String, String>> m_lmProvinceList;
	private BzjgSubChooseAdapter m_subAdapter;
	private View m_sub_list_layt;
	private String m_strDm;
	private String m_strUnitName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_issue_licence_office_setting);

		InitView();
		InitData();
	}

	private void InitView() {
		m_sub_list_layt = findViewById(R.id.sub_list_layt);
		m_lvProvinceList = (ListView) findViewById(R.id.listView_IssueLicenceProvince);
		m_sub_list_view = (ListView) findViewById(R.id.sub_list_view);
		m_lvProvinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				String strSfDm = m_adapter.getItem(position).get("DM");
				List<Map<String, String>> lmTemp = new ArrayList<Map<String,String>>();
				setViewVisibile(R.id.sub_list_layt, View.VISIBLE);
				setViewVisibile(R.id.sub_list_view, View.VISIBLE);
				// If the dictionary lookup throws, lmTemp stays the empty list made above, so the
				// overlay opens with no offices.
				try {
					lmTemp = getDictBean().getDictEntity("DICT_XCZF_FZJG").getItems();
				} catch (Exception e) {
					e.printStackTrace();
				}
				List<Map<String, String>> lmOfficeList = new ArrayList<Map<String,String>>();
				lmOfficeList.clear();
				for (Map<String, String> mTemp : lmTemp) {
					if (strSfDm.equals(mTemp.get("SFDM"))) {
						lmOfficeList.add(mTemp);
					}
				}

				ViewGroup.LayoutParams param = m_sub_list_view.getLayoutParams();
				// More than six offices gives a fixed list height of 1175 pixels; six or fewer
				// gives 64 * 3 = 192 pixels.
				if (lmOfficeList.size() > 6) {
					param.height = 1175;
				} else {
					param.height = 64 * 3;
				}
				m_sub_list_view.setLayoutParams(param);
				m_subAdapter.setListData(lmOfficeList);
			}
		});

		m_sub_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Map<String, String> map = m_subAdapter.getItem(position);
				// DM and MC are kept so the OK button can return them; if OK is pressed before any
				// office is picked, both extras are null.
				m_strDm = map.get("DM");
				m_strUnitName = map.get("MC");
				String strJc = map.get("JC");
				setTextViewValue(R.id.editText_Abbreviation, strJc);
				setTextViewValue(R.id.editText_UnitName, m_strUnitName);
				setViewVisibile(R.id.sub_list_layt, View.GONE);
				setViewVisibile(R.id.sub_list_view, View.GONE);
			}
		});

		// Any touch on the overlay background hides the overlay, and returning true consumes the
		// event.
		m_sub_list_layt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				setViewVisibile(R.id.sub_list_layt, View.GONE);
				setViewVisibile(R.id.sub_list_view, View.GONE);
				return true;
			}
		});
	}

	private void InitData() {
		m_adapter = new BzjgChooseAdapter(IssueLicenceOfficeSetting.this, null);
		m_subAdapter = new BzjgSubChooseAdapter(IssueLicenceOfficeSetting.this, null);
		m_lvProvinceList.setAdapter(m_adapter);
		m_sub_list_view.setAdapter(m_subAdapter);
		try {
			// If this lookup throws, the province adapter keeps the data it was constructed with.
			m_lmProvinceList = getDictBean().getDictEntity("DICT_XCZF_FZSF").getItems();
			m_adapter.setListData(m_lmProvinceList);
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xczf_bzjg_back:
			setResult(RESULT_CANCELED);
			break;
		case R.id.bzjg_ok_tv:
			setResult(RESULT_OK, new Intent().putExtra("DM", m_strDm).putExtra("MC", m_strUnitName));
			break;
		case R.id.bzjg_exit_tv:
			setResult(RESULT_CANCELED);
			break;

		default:
			break;
		}
		// Every click, including ids not matched above, closes the screen after any result has
		// been set.
		finish();
	}

}

/*
 * Builds the violation tab of the form. On creation it restores a draft saved in shared
 * preferences under WFTC_DATA, then looks up a fixed violation-code entry in the dictionary on a
 * background task. The selector screens for violation and location send their results through
 * onActivityResult, which fills the fields and the inherited WFXWDM/WFXWMC values. showOld replays
 * a draft by calling that same method with intents it builds. save writes these values into the
 * given map along with time, officer, road-section and location fields, then stores the map back
 * as JSON under the same key so the next onCreate can restore it.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFLD;
import com.selvelix.jwt.zhifa.SelectorWFXWActivity;
import com.selvelix.jwt.zhifa.common.WeifaActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class WFTCWeifaActivity extends WeifaActivity {

	/**
	 * Road-section picker: saveWFDD reads its selection, and the location branch of
	 * onActivityResult refreshes it with the chosen location's DLDM.
	 */
	private SelectorWFLD wfld;
	/**
	 * Full dictionary rows of the last chosen location and violation, which save copies into the
	 * draft as WFDD_DATA and WFXW_DATA so that showOld can replay them.
	 */
	private HashMap<String, String> wfddData, wfxwData;
	/**
	 * Value taken from the violation's CFYJ entry, set by setWFXW or by a selector result and
	 * saved with the draft.
	 */
	private String CFYJ;

	/**
	 * Shared by saveWFDD, which parses the time field with it, and by showOld, which formats a
	 * Date back. If the field text does not match, the parse exception ends saveWFDD before any
	 * later key is written.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.xczf_tab_weifa);
		try {
			wfld = (SelectorWFLD) this.findViewById(R.id.view_wfld);
			SharedPreferences sp = this.getSharedPreferences();
			String draftJson = sp.getString("WFTC_DATA", "");
			HashMap<String, Object> parseObject = CommonUtil
					.json2map(draftJson);
			if (!CommonUtil.isEmpty(parseObject)) {
				// WFSJ is dropped, so showOld's null check skips the time field and it keeps what
				// the layout shows.
				parseObject.remove("WFSJ");
				showOld(parseObject);
			}
			// Starts after the draft restore, so a found entry later overwrites any restored
			// violation code and name.
			loadWFXW loadWFXW = new loadWFXW();
			loadWFXW.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs queryWFXW off the UI thread and passes the result to setWFXW on it. A failed or
	 * unmatched lookup gives null, which setWFXW ignores.
	 */
	class loadWFXW extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> wfxw = null;
			try {
				wfxw = queryWFXW();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return wfxw;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			setWFXW(result);
		}

	}

	/**
	 * Mirrors the code and name into the inherited WFXWDM/WFXWMC that save reads, and keeps the
	 * whole row for the draft.
	 */
	private void setWFXW(HashMap<String, String> map) {
		if (map != null) {
			String wfxwdm = map.get("WFXWDM");
			String wfxw = map.get("WFXW");
			CFYJ = map.get("CFYJ");
			wfxwData = map;
			EditText wfxwdm_edit = (EditText) WFTCWeifaActivity.this
					.findViewById(R.id.xczf_weifa_wfxwdm);
			EditText wfxw_edit = (EditText) WFTCWeifaActivity.this
					.findViewById(R.id.xczf_weifa_wfxw);
			wfxwdm_edit.setText(wfxwdm);
			this.WFXWDM = wfxwdm;
			wfxw_edit.setText(wfxw);
			this.WFXWMC = wfxw;
		}
	}

	// Returns the first still-valid dictionary entry with the fixed violation code
	public HashMap<String, String> queryWFXW() throws Exception {
		String dm = "10393";
		List<Map<String, String>> result = new XCZFBean(this.getContext(),
				getApplicationContext()).getDictEntity("DICT_XCZF_WFXW").getItems();
		for (Map<String, String> entry : result) {
			// This cast sits outside the per-entry try, so an item that is not a HashMap ends the
			// whole query; doInBackground then catches the exception and returns null.
			HashMap<String, String> item = (HashMap<String, String>) entry;
			try {
				String yxqz = item.get("YXQZ");
				Date _yxqz = XmlUtil.parseDate(yxqz);
				// Only entries whose parsed YXQZ is later than the current time are compared. A
				// null date skips the entry, and any exception in this block skips just that
				// entry.
				if (_yxqz != null && _yxqz.after(new Date())) {
					String wfxwdm = item.get("WFXWDM");
					if (dm.equals(wfxwdm)) {
						return item;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void save(Map<String, Object> map) {
		map.put("WFXWDM", WFXWDM);
		map.put("WFXWMC", WFXWMC);
		map.put("CFYJ", CFYJ);
		if (wfxwData != null) {
			map.put("WFXW_DATA", wfxwData);
		}
		// Runs before serialization, so the stored JSON holds the time, officer and location keys
		// as well.
		saveWFDD(map);

		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor edit = sp.edit();
		// The cast requires the caller to pass a HashMap.
		String jsonString = CommonUtil.map2json((HashMap<String, Object>) map);
		edit.putString("WFTC_DATA", jsonString);
		edit.commit();
	}

	public void saveWFDD(Map<String, Object> map) {
		try {
			map.put("WFSJ", sdf.parse(getViewValue(R.id.xczf_weifa_wfsj)));
			map.put("ZQMJDM",
					getContext().getUserInfo().get("JH"));
			SpiItem selectWFLD = wfld.getSelectWFLD();
			if (selectWFLD != null) {
				map.put("WFLDDM", selectWFLD.getKey());
				map.put("WFLDMC", selectWFLD.getValue());
			} else {
				map.put("WFLDDM", "0000");
				map.put("WFLDMC", "");
			}
			if (wfddData != null) {
				map.put("WFDD_DATA", wfddData);
			}
			map.put("WFDDDM", getViewValue(R.id.xczf_weifa_wfdddm));
			map.put("WFDDMC", getViewValue(R.id.xczf_weifa_wfdd));
			map.put("GL", getViewIntValue(R.id.wfld_km));
			map.put("M", getViewIntValue(R.id.wfld_m));
			map.put("YWYY",getViewValue(R.id.xczf_weifa_ywyy));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void seleWFXW(View view) {
		Intent intent = new Intent(this, SelectorWFXWActivity.class);
		// Request code 110 is matched in onActivityResult only with result code 200, not
		// RESULT_OK.
		startActivityForResult(intent, 110);
	}

	public void seleWFDD(View view) {
		Intent intent = new Intent(this, SelectorWFDDActivity.class);
		startActivityForResult(intent, 140);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Also called directly by showOld. The data extra must hold a map, because DLDM is read
		// from it without a null check.
		if (requestCode == 140 && resultCode == RESULT_OK) {
			String wfddcode = data.getStringExtra("code");
			String wfddname = data.getStringExtra("name");
			wfddData = (HashMap<String, String>) data
					.getSerializableExtra("data");
			String dldm = wfddData.get("DLDM");
			wfld.refresh(dldm);
			EditText wfdddm = (EditText) this
					.findViewById(R.id.xczf_weifa_wfdddm);
			EditText wfdd = (EditText) this.findViewById(R.id.xczf_weifa_wfdd);
			wfdddm.setText(wfddcode);
			wfdd.setText(wfddname);
		} else if (requestCode == 110 && resultCode == 200) {
			String wfxwcode = data.getStringExtra("code");
			String wfxwname = data.getStringExtra("name");
			CFYJ = data.getStringExtra("cfyj");
			wfxwData = (HashMap<String, String>) data
					.getSerializableExtra("data");
			EditText wfxwdm = (EditText) this
					.findViewById(R.id.xczf_weifa_wfxwdm);
			EditText wfxw = (EditText) this.findViewById(R.id.xczf_weifa_wfxw);
			wfxwdm.setText(wfxwcode);
			this.WFXWDM = wfxwcode;
			wfxw.setText(wfxwname);
			this.WFXWMC = wfxwname;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showOld(Map<String, Object> map) throws Exception {
		// These locals shadow the inherited WFXWDM/WFXWMC. The fields change only when the
		// replayed onActivityResult below runs.
		String WFXWDM = CommonUtil.getString(map, "WFXWDM");
		String WFXWMC = CommonUtil.getString(map, "WFXWMC");
		String WFDDDM = CommonUtil.getString(map, "WFDDDM");
		String WFDDMC = CommonUtil.getString(map, "WFDDMC");
		HashMap<String, String> wfddData = (HashMap<String, String>) map
				.get("WFDD_DATA");
		// The location is replayed only when the draft holds WFDD_DATA, since the 140 branch needs
		// it. The road section is selected after that branch has refreshed wfld.
		if (!CommonUtil.isEmpty(wfddData)) {
			Intent a_wfdd = new Intent();
			a_wfdd.putExtra("code", WFDDDM);
			a_wfdd.putExtra("name", WFDDMC);
			a_wfdd.putExtra("data", wfddData);
			this.onActivityResult(140, RESULT_OK,a_wfdd);
			wfld.setSelectWFLD(CommonUtil.getString(map, "WFLDDM"));
		}
		String FK = CommonUtil.getString(map, "FK");
		String KF = CommonUtil.getString(map, "KF");
		Intent a_wfxw = new Intent();
		a_wfxw.putExtra("code", WFXWDM);
		a_wfxw.putExtra("name", WFXWMC);
		a_wfxw.putExtra("fakuan", FK);
		a_wfxw.putExtra("koufen",KF);
		a_wfxw.putExtra("cfyj", CommonUtil.getString(map, "CFYJ"));
		a_wfxw.putExtra("data", (HashMap<String, String>) map.get("WFXW_DATA"));
		
		Date wfsj = (Date)map.get("WFSJ");
		if (wfsj != null) {
			setViewValue(R.id.xczf_weifa_wfsj, sdf.format(wfsj));
		}
		// Always replays the violation branch, so the fields, CFYJ and wfxwData are reset even
		// when the draft has no code.
		onActivityResult(110, 200,a_wfxw);
		setViewValue(R.id.wfld_km,map.get("GL"));
		setViewValue(R.id.wfld_m,map.get("M"));
		setViewValue(R.id.xczf_weifa_ywyy, map.get("YWYY"));
	}

}

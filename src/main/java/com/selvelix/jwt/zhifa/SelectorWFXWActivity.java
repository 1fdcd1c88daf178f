/*
 * Lets the user pick one traffic-violation entry from dictionary data and returns it to the
 * calling screen. A category spinner filters the subcategory spinner, and search() filters the
 * full violation dictionary by both spinner keys plus code and keyword text. Tapping a result row
 * stores that row in fields and shows its code and name. select() passes these back with result
 * code 200 and also saves the row into a recent-choices list of up to 20 in SharedPreferences,
 * which is shown when the screen opens. cancel() returns 210 with empty code and name.
 */
package com.selvelix.jwt.zhifa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.dalvenia.util.XmlUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**违法信息选择列表**/
public class SelectorWFXWActivity extends JWTActivity {
	private ListView resultLV = null;
	private Spinner dlSpi = null,xlSpi = null;
	private TextView seledWFXWCode, seledWFXWName;
	/**
	 * Dictionary source created in onCreate; search() depends on it, so onCreate must have got
	 * past its try block.
	 */
	private XCZFBean xczfbean = null;
	/**
	 * Category items (DM, MC) and subcategory items, where each subcategory's WFDL holds the DM of
	 * its category.
	 */
	private List<Map<String,String>> dlDictList = null,xlDictList = null;
	/**
	 * Row map from the last tap; it stays null until a row is tapped, and select() sends and saves
	 * it.
	 */
	private HashMap<String, String> map;
	/**
	 * Copied from the tapped row's KF, FK and CFYJ entries and returned as koufen, fakuan and
	 * cfyj.
	 */
	private String koufen, fakuan, cfyj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.selector_wfxw);
		resultLV = (ListView)findViewById(R.id.swfxw_result_lv);
		dlSpi = (Spinner)findViewById(R.id.swfxw_dl_spi);
		xlSpi = (Spinner)findViewById(R.id.swfxw_xl_spi);
		seledWFXWCode = (TextView)findViewById(R.id.swfxw_seled_code);
		seledWFXWName = (TextView)findViewById(R.id.swfxw_seled_name);
		// The tap sets the highlighted position and calls notifyDataSetChanged so getView repaints
		// the gray background on the new row and white on the others.
		resultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				MyAdapter myadapter = (MyAdapter)adapter.getAdapter();
				myadapter.setCurrPos(position);
				myadapter.notifyDataSetChanged();
				// The cast requires each row map to be a HashMap; both the dictionary lists and
				// the Gson-read recent list feed this adapter.
				map = (HashMap<String, String>)myadapter.getItem(position);
				String dm = map.get("WFXWDM");
				seledWFXWCode.setText(dm);
				seledWFXWName.setText(map.get("WFXW"));
				cfyj  = map.get("CFYJ");
				fakuan = map.get("FK");
				koufen = map.get("KF");
			}
		});
		// If any dictionary load fails, the screen returns RESULT_OK with empty code and name, and
		// the return skips the rest of the setup.
		try {
			xczfbean = new XCZFBean(getContext(), getApplicationContext());
			dlDictList = xczfbean.getDictEntity("DICT_XCZF_WFXW_WFDL").getItems();
			List<SpiItem> list = new ArrayList<SpiItem>();
			for(Map<String, String> map : dlDictList){
				list.add(new SpiItem(map.get("DM"), map.get("NR")));
				Log.i("SelectorWFDDActivity", map.toString());
			}
			xlDictList = xczfbean.getDictEntity("DICT_XCZF_WFXW_WFXL").getItems();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "查询字典信息出错！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("code", "");
			intent.putExtra("name", "");
			this.setResult(RESULT_OK, intent);
			finish();
			return;
		}
		
		// Spinner items use DM as the key and MC as the shown label.
		List<SpiItem> list = new ArrayList<SpiItem>();
		for(Map<String, String> map : dlDictList){
			list.add(new SpiItem(map.get("DM"), map.get("MC")));
		}
		ArrayAdapter<SpiItem> adapter = new ArrayAdapter<SpiItem>(getApplicationContext(), 
				R.layout.simple_spinner_item, list);		
		
		dlSpi.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		// On a category change, the subcategory spinner gets a new adapter holding only entries
		// whose WFDL equals the chosen key. For example, key "1" keeps only subcategories with
		// WFDL "1". If none match, xlSpi ends up with no selection, which search() sends as "".
		dlSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				TextView tv = (TextView)view;
				// Runs of spaces are removed from the shown label before it is restyled.
				String temp = tv.getText().toString().replaceAll(" +", "");
				tv.setText(temp);
				tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				tv.setTextSize(17f);
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
				
				// 按所选大类过滤细类
				SpiItem item = (SpiItem)adapter.getSelectedItem();
				List<SpiItem> list = new ArrayList<SpiItem>();
				for(Map<String, String> map : xlDictList){
					if (item.getKey().equals(map.get("WFDL")))
						list.add(new SpiItem(map.get("DM"), map.get("MC")));
				}
				ArrayAdapter<SpiItem> xlAdapter = new ArrayAdapter<SpiItem>(getApplicationContext(), 
						R.layout.simple_spinner_item, list);
				xlSpi.setAdapter(xlAdapter);
				xlAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Restyles the selected label only; the chosen subcategory is read later by search().
		xlSpi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				TextView tv = (TextView)view;
				String temp = tv.getText().toString().replaceAll(" +", "");
				tv.setText(temp);
				tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				tv.setTextSize(17f);
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Until the first search, the list shows recent choices instead of dictionary results.
		showLastWfxw();
	}
	
	/**
	 * Recent entries are appended when saved, so reversing the list puts the newest first. An
	 * empty history leaves the list without an adapter.
	 */
	private void showLastWfxw() {
		resultLV.setAdapter(null);
		List<Map<String, String>> lastWfxwList = getLastWfxw();
		Collections.reverse(lastWfxwList);
		if(lastWfxwList!=null && lastWfxwList.size()>0)
			resultLV.setAdapter(new MyAdapter(getApplicationContext(), lastWfxwList));
	}
	
	/**
	 * With no stored value the default "" makes Gson return null, which is replaced by an empty
	 * list, so callers get a list.
	 */
	private List<Map<String,String>> getLastWfxw(){
		String lastWfxwJSON = getSharedPreferences().getString("JSON_LAST_WFXW", "");
		GsonBuilder builder = new GsonBuilder();
		builder.enableComplexMapKeySerialization();
		Gson gson = builder.create();
		Type type = new TypeToken<ArrayList<HashMap<String,String>>>(){}.getType();
		List<Map<String,String>> lastWfxwList = gson.fromJson(lastWfxwJSON, type);
		if(lastWfxwList==null) lastWfxwList = new ArrayList<Map<String,String>>();
		return lastWfxwList;
	}
	
	/**
	 * A row whose WFXWDM is already stored is not added again and keeps its old place. Otherwise
	 * it is appended and only the last 20 are kept. For example, 21 entries give subList(1, 21),
	 * which drops the oldest. commit() writes synchronously before select() finishes.
	 */
	private void saveLastWfxw(Map<String, String> wfxwMap) {
		SharedPreferences sp = getSharedPreferences();
		GsonBuilder builder = new GsonBuilder();
		builder.enableComplexMapKeySerialization();
		Gson gson = builder.create();
		Type type = new TypeToken<List<HashMap<String,String>>>(){}.getType();
		
		List<Map<String,String>> lastWfxwList = getLastWfxw();
		for(Map<String,String> map : lastWfxwList)
			if(wfxwMap.get("WFXWDM").equals(map.get("WFXWDM"))){
				Log.d("DEBUG", wfxwMap.get("WFXWDM")+"已经缓存");
				return;
			}
		lastWfxwList.add(wfxwMap);
		// 只保留最近的20条
		int len = lastWfxwList.size();
		if(len>20) lastWfxwList = lastWfxwList.subList(len-20, len);
		String lastWfxwJSON = gson.toJson(lastWfxwList,type);
		sp.edit().putString("JSON_LAST_WFXW", lastWfxwJSON).commit();
	}
	
	/**
	 * Clears the shown selection first, so after a new search select() refuses until a row is
	 * tapped again. Any exception, such as a null category selection, is shown as a toast.
	 */
	public void search(View v){
		try {
			seledWFXWCode.setText("");
			seledWFXWName.setText("");
			resultLV.setAdapter(null);
			
			List<Map<String, String>> searchList = null;
			searchList = getWFXWByCondition("DICT_XCZF_WFXW", ((SpiItem)dlSpi.getSelectedItem()).getKey(),
					xlSpi.getSelectedItem() == null ? "" : ((SpiItem)xlSpi.getSelectedItem()).getKey(), ((EditText)findViewById(R.id.swfxw_wfdm_et)).getText().toString(),
					((EditText)findViewById(R.id.swfxw_gjz_et)).getText().toString());
			Log.e("TRYZ", "--------------------search---"+searchList);
			if(searchList!=null && searchList.size()>0)
				resultLV.setAdapter(new MyAdapter(getApplicationContext(), searchList));
			
			// Hides the keyboard for both text fields so the results are visible.
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.swfxw_wfdm_et)).getWindowToken(), 0);
			imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.swfxw_gjz_et)).getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	public void OnCheckCarNum(View v){
		Log.e("TRYZ", "--------------------------");
	}
	/**
	 * Takes the full violation dictionary and removes expired rows and rows that fail any
	 * non-blank criterion. Category and subcategory must match exactly, while code and keyword
	 * only need to be substrings. For example, code "100" keeps "1001" and "10083". Rows are
	 * removed from the list that getItems returned, not from a copy made here.
	 */
	public List<Map<String, String>> getWFXWByCondition(String dm, String wfdl, String xwfl, String wfdm,
			String gjz) throws Exception {
		List<Map<String, String>> searchList = new ArrayList<Map<String, String>>();
		searchList.clear();
		
		searchList = xczfbean.getDictEntity("DICT_XCZF_WFXW").getItems();
		Map<String, String> map = new HashMap<String, String>();
		if (CommonUtil.isnotnull(wfdl)) map.put("DMZL", wfdl.trim());
		if (CommonUtil.isnotnull(xwfl)) map.put("DMFL", xwfl.trim());
		if (CommonUtil.isnotnull(wfdm)) map.put("WFXWDM", wfdm.trim());
		if (CommonUtil.isnotnull(gjz))  map.put("WFXW", gjz.trim());
		Log.e("TRYZ", "-----------search----1-"+map);
		// m only limits the debug log to the first row.
		int m = 0;
		Iterator<Map<String, String>> iter = searchList.iterator();
		while (iter.hasNext()) {
			Map<String, String> mapItem = iter.next();
			if (m==0) {
				Log.e("TRYZ", "---------------search-----2-"+mapItem);
				m++;
			}
			// 去掉已过有效期的记录
			try {
				// A row is dropped when its YXQZ date is before now. A null date or a parse
				// exception leaves the row to the other filters.
				String yxqz = mapItem.get("YXQZ");
				Date dateyxqz = XmlUtil.parseDate(yxqz);
				if (dateyxqz != null && dateyxqz.before(new Date())) {
					iter.remove();
					continue;
				}
			} catch (Exception e) {
			}
			// Blank inputs never put a key into map, so that criterion is skipped.
			if (map.containsKey("DMZL") && !mapItem.get("DMZL").equals(map.get("DMZL"))) {
				iter.remove();
				continue;
			}
			if (map.containsKey("DMFL") && !mapItem.get("DMFL").equals(map.get("DMFL"))) {
				iter.remove();
				continue;
			}
			if (map.containsKey("WFXWDM")&& !mapItem.get("WFXWDM").contains(map.get("WFXWDM"))) {
				iter.remove();
				continue;
			}
			if (map.containsKey("WFXW")&& !mapItem.get("WFXW").contains(map.get("WFXW"))) {
				iter.remove();
				continue;
			}
		}
		return searchList;
	}
	
	/**
	 * Finishing here sets no result, so the caller gets the platform default result.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.wfxw_layt:
			finish();
			break;
		}
	}
	
	/**
	 * Reads the shown code and name rather than the map, so both must be non-blank. They are set
	 * only by a row tap and cleared by search().
	 */
	public void select(View v){
		String code = ((TextView)findViewById(R.id.swfxw_seled_code)).getText().toString();
		String name = ((TextView)findViewById(R.id.swfxw_seled_name)).getText().toString();
		if (CommonUtil.isnull(code) || CommonUtil.isnull(name))
			Toast.makeText(getApplicationContext(), "请选择违法类型！", Toast.LENGTH_SHORT).show();
		else {
			Intent intent = new Intent();
			intent.putExtra("code", code);
			intent.putExtra("name", name);
			intent.putExtra("cfyj", cfyj);
			intent.putExtra("fakuan", fakuan);
			intent.putExtra("koufen", koufen);
			intent.putExtra("data", map);
			saveLastWfxw(map);
			this.setResult(200, intent);
			finish();
		}
	}
	
	/**
	 * 210 tells the caller nothing was chosen; the empty extras keep the same keys as a selection.
	 */
	public void cancel(View v){
		Intent intent = new Intent();
		intent.putExtra("code", "");
		intent.putExtra("name", "");
		this.setResult(210, intent);
		finish();
	}
	
	/**
	 * 获得临时数据
	 * @param type
	 * 		1为违法行为大类，2为违法行为细类，3为违法行为
	 */
	private List<Map<String, String>> getTemData(String type){
		// Builds fixed rows using the same keys as the dictionary data. Type "1" gives DM and MC,
		// "2" also adds WFDL, and "3" gives WFXWDM and WFXW. Any other type returns an empty list.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if ("1".equals(type)){
			String[][] data = new String[][]{
					{"1","机动车违法"},
					{"2","非机动车违法"},
					{"3","行人乘车人违法"},
					{"4","道路"},
					{"5","其他违法"},
					{"6","非违法过错"},
					{"7","意外"},
					{"9","其他"},
			};
			for (String[] ss : data){
				Map<String, String> map = new HashMap<String, String>();
				map.put("DM", ss[0]);
				map.put("MC", ss[1]);
				list.add(map);
			}
		} else if ("2".equals(type)){
			String[][] data = new String[][]{
					{"11","不按规定使用灯光","1"},
					{"12","超速行驶","1"},
					{"13","饮酒驾驶","1"},
					{"14","逆行","1"},
					{"15","疲劳驾驶","1"},
					
					{"51","超速行驶","2"},
					{"52","酒后驾驶","2"},
					{"53","逆行","2"},
					
					{"55","违法超车","2"},
					{"56","违法牵引","2"},
					{"57","违法抢行","2"},
			};
			for (String[] ss : data){
				Map<String, String> map = new HashMap<String, String>();
				map.put("DM", ss[0]);
				map.put("MC", ss[1]);
				map.put("WFDL", ss[2]);
				list.add(map);
			}
		} else if ("3".equals(type)){
			String[][] data = new String[][]{
				{"1001","驾驶拼装的机动车上道路行驶的"},
				{"1002","驾驶已达报废标准的机动车上道路行驶的"},
				{"10083","把拖拉机、摩托车等其他机动车交给机动车驾驶证被吊销的人驾驶的"},
				{"10084","将摩托车交由机动车驾驶证被吊销的人驾驶的"},
				{"10085","将汽车、拖拉机、摩托车以外的其他机动车交由机动车驾驶证被吊销的人驾驶的"},
				{"10086","将拖拉机交由机动车驾驶证被吊销的人驾驶的"},
				{"10091","把营运汽车交给机动车驾驶证被暂扣期间的人驾驶的"},
				{"21001","2驾驶拼装的机动车上道路行驶的"},
				{"21002","2驾驶已达报废标准的机动车上道路行驶的"},
				{"210083","2把拖拉机、摩托车等其他机动车交给机动车驾驶证被吊销的人驾驶的"},
				{"210084","2将摩托车交由机动车驾驶证被吊销的人驾驶的"},
				{"210085","2将汽车、拖拉机、摩托车以外的其他机动车交由机动车驾驶证被吊销的人驾驶的"},
				{"210086","2将拖拉机交由机动车驾驶证被吊销的人驾驶的"},
				{"210091","2把营运汽车交给机动车驾驶证被暂扣期间的人驾驶的"},
			};
			for (String[] ss : data){
				Map<String, String> map = new HashMap<String, String>();
				map.put("WFXWDM", ss[0]);
				map.put("WFXW", ss[1]);
				list.add(map);
			}
		}
		return list;
	}
	
	/**
	 * Shows each row as "WFXWDM-WFXW" and highlights the row at currPos. The default currPos of -1
	 * highlights nothing.
	 */
	class MyAdapter extends BaseAdapter{
		private Context ctx;
		private List<Map<String, String>> list = null;
		private int currPos = -1;
		public MyAdapter(Context ctx, List<Map<String, String>> list){
			this.ctx = ctx;
			this.list = list;
		}
		public void setCurrPos(int currPos) {
			this.currPos = currPos;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list==null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built as a LinearLayout holding one padded TextView. A recycled view
			// is expected to have that TextView as child 0, which is then reused.
			Map<String, String> map = list.get(position);
			if(convertView==null){
				convertView = new LinearLayout(ctx);
				TextView tv = new TextView(ctx);
				tv.setText(map.get("WFXWDM")+"-"+map.get("WFXW"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
				tv.setTextColor(ctx.getResources().getColor(R.color.color_new_comm_content));
				int hdp = CommonUtil.dip2px(ctx, 14);
				int vdp = CommonUtil.dip2px(ctx, 10);
				tv.setPadding(hdp, vdp, hdp, vdp);
				((LinearLayout) convertView).addView(tv, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				TextView tv = (TextView)((LinearLayout) convertView).getChildAt(0);
				tv.setText(map.get("WFXWDM")+"-"+map.get("WFXW"));
			}
			// The row map is kept as the view's tag along with the position-based background.
			convertView.setTag(map);
			if(currPos==position)
				convertView.setBackgroundColor(ctx.getResources().getColor(R.color.gray));
			else
				convertView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
			return convertView;
		}
		/**
		 * Removes from the backing list shared with the caller and refreshes; currPos is not moved
		 * along with it.
		 */
		public void remove(int pos) {
			list.remove(pos);
			this.notifyDataSetChanged();
		}
	}
}

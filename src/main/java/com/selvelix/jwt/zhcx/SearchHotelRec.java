/*
 * Runs a hotel-stay lookup by either ID number or name plus age, within a date range, and lists
 * the people found. search builds a '#'-separated query string and runs it on a new SearchTask.
 * showResult splits the flat result rows into one map per person, collects field labels into meta,
 * and gives the list to MyAdapter; toggleExpand opens or closes each row's detail text. The menu
 * entries send further query codes joined to the ID number that getSfzh validates.
 */
package com.selvelix.jwt.zhcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.util.IDValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询入住旅馆记录
 */
@SuppressLint({ "InflateParams", "ViewHolder" })
public class SearchHotelRec extends Search {
	// Gets a new MyAdapter for each non-empty result; an empty or null result leaves the previous
	// list on screen.
	private ListView listView;
	// Position 0 means search by ID and 1 means search by name; both the visibility listener and
	// search depend on this order of items.
	Spinner sp;
	// Maps each field key (JC) to its display label (MC), taken from the first person's rows only;
	// it is rebuilt on every non-empty result and read by MyAdapter.getView.
	private HashMap<String, String> meta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception during layout or menu setup is printed and ends in logout() instead of
		// showing the screen.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_hotel_rec);
			setHeaderTitle("旅馆住宿");
			init();
			initMenu();
		} catch (Exception e) {
			e.printStackTrace();
			logout();
		}
	}

	private void init() throws Exception {
		sp = (Spinner) findViewById(R.id.spinner1);
		String[] items = new String[] { "证件", "姓名" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setDividerHeight(0);
		// Shows only the input row for the chosen mode; any position other than 0 or 1 leaves both
		// rows as they were.
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				View cond1 = findViewById(R.id.linearLayout1);
				View cond2 = findViewById(R.id.linearLayout2);
				if (position == 0) {
					cond1.setVisibility(View.VISIBLE);
					cond2.setVisibility(View.GONE);
				} else if (position == 1) {
					cond1.setVisibility(View.GONE);
					cond2.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	// Returns the ID text only when IDValidateUtil accepts it; otherwise it shows a message and
	// returns "", so a menu query is sent as just its code, for example "TF#".
	public String getSfzh() {
		EditText sfzh = (EditText) findViewById(R.id.editText1);
		String zjh = sfzh.getText().toString();		
		if (!IDValidateUtil.isIdcard(zjh)) {
			info("非身份证号码不能进行查询:" + zjh);
			zjh = "";
		}
		return zjh;
	}
	
	// Each menu entry is a map with "title" and "clickListener" keys passed to addMenuItem; every
	// click joins a query code, '#', and the validated ID number.
	private void initMenu() {
		Map<String, Object> itemMap2 = new HashMap<String, Object>();
		itemMap2.put("title", "逃犯信息");
		itemMap2.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("TF#" + getSfzh());
			}
		});
		Map<String, Object> itemMap3 = new HashMap<String, Object>();
		itemMap3.put("title", "违法前科");
		itemMap3.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("WFFZ#" + getSfzh());
			}
		});
		Map<String, Object> itemMap4 = new HashMap<String, Object>();
		itemMap4.put("title", "涉毒信息");
		itemMap4.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("SDRY#" + getSfzh());
			}
		});
		Map<String, Object> itemMap5 = new HashMap<String, Object>();
		itemMap5.put("title", "拥有车辆");
		itemMap5.put("clickListener", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				execute("JDCSFZH#" + getSfzh());
			}
		});
		addMenuItem(itemMap2);
		addMenuItem(itemMap3);
		addMenuItem(itemMap4);
		addMenuItem(itemMap5);
	}
	
	@Override
	public void showResult(List<Map<String, String>> result) {
		Log.d("DEBUG", "执行结果:" + result);
		if (result == null || result.size() == 0) {
			info("没有相关结果");
			return;
		}
		// Each row holds a field key (JC), value (NR) and label (MC); a row whose BH is "空" closes
		// the current person and starts a new one. For example, rows xm, xb, 空, xm, xb, 空 give two
		// persons. Rows after the last separator are never added.
		List personList = new ArrayList();
		Map<String, String> person = new HashMap<String, String>();
		int index = 0;
		meta = new HashMap<String, String>();
		for (Map<String, String> map : result) {
			// A row titled "提醒" stops parsing: its NR text is shown and the list is not replaced.
			if ("提醒".equals(map.get("MC"))) {
				info(map.get("NR"));
				return;
			}
			if("空".equals(map.get("BH"))){
				personList.add(person);
				index++;
				person = new HashMap<String, String>();				
				continue;
			}
			// index counts the persons already closed, so labels are recorded only while the first
			// person is being read.
			if(index == 0){
				meta.put(map.get("JC"), map.get("MC"));
			}
			person.put(map.get("JC"), map.get("NR"));
		}
		Log.d("DEBUG", "模糊查询结果数量:" + personList.size());
		listView.setAdapter(new MyAdapter(this, personList));
	}

	// Type 0 sends "LGZSSFZH#<id>#<start>#<end>" and type 1 sends
	// "LGZSXM#<name>#<age>#<start>#<end>"; any other position sends "". The ID here is not passed
	// through getSfzh.
	public void search(View target) {
		int type = sp.getSelectedItemPosition();
		EditText sfzh = (EditText) findViewById(R.id.editText1);
		EditText name = (EditText) findViewById(R.id.editText4);
		EditText startDate = (EditText) findViewById(R.id.editText2);
		EditText endDate = (EditText) findViewById(R.id.editText3);
		String sfzhStr = sfzh.getEditableText().toString();
		String nameStr = name.getEditableText().toString();
		EditText age = (EditText) findViewById(R.id.editText5);
		task = new SearchTask();
		String cxnr = "";
		if (type == 0) {
			cxnr += "LGZSSFZH#" + sfzhStr + "#";
			cxnr += startDate.getEditableText() + "#";
			cxnr += endDate.getEditableText();
		} else if (type == 1) {
			cxnr += "LGZSXM#" + nameStr + "#"
					+ age.getEditableText() + "#";
			cxnr += startDate.getEditableText() + "#";
			cxnr += endDate.getEditableText();
		}
		task.execute(new String[] { cxnr });
	}

	public void OnCheckCarNum(View v) {
		Log.e("TRYZ", "--------------------------");
	}
	
	// Renders each person map as one hotel_item row; getItem and getItemId return null and 0, so
	// rows are reached only by position.
	class MyAdapter extends BaseAdapter{
		private List list;
		LayoutInflater lay;

		public MyAdapter(Context context, List personList) {
			list = personList;
			lay = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> person = (Map<String, String>) list
					.get(position);
			// A new hotel_item view is inflated for each position and convertView is not reused.
			View view = lay.inflate(R.layout.hotel_item, null);
			TextView sfzh = (TextView) view.findViewById(R.id.sfzh);
			TextView person_name = (TextView) view
					.findViewById(R.id.person_name);
			TextView person_sex = (TextView) view.findViewById(R.id.person_sex);
			TextView rzsj = (TextView) view.findViewById(R.id.person_rzsj);
			TextView tfsj = (TextView) view.findViewById(R.id.person_tfsj);
			TextView person_native = (TextView) view
					.findViewById(R.id.person_native);
			TextView detailInfo = (TextView) view.findViewById(R.id.detail_text);

			sfzh.setText(person.get("zjbh"));
			person_name.setText(person.get("xm"));
			person_sex.setText(person.get("xb"));
			rzsj.setText(person.get("rzsj"));
			tfsj.setText(person.get("tfsj"));
			// Hotel name and room number are joined with no separator.
			person_native.setText(person.get("lgmc") + person.get("fjhm"));
			StringBuffer detail = new StringBuffer();
			// Every key of the person becomes a detail line, with its meta label right-aligned to
			// 10 characters. For example, a two-character label gets 8 leading spaces before " : "
			// and the value.
			for(String key:person.keySet()){
				detail.append(String.format("%10s", meta.get(key)) + " : " + person.get(key) + "\n");
			}
			detailInfo.setText(detail);
			return view;
		}
		
	}

	public void toggleExpand(View target) {		
		// The clicked view sits three levels below the row that holds the arrow and detail_box. If
		// the item layout's nesting changes, this climb finds the wrong view.
		View view = (View) target.getParent().getParent().getParent();
		ImageView arrow = (ImageView) view.findViewById(R.id.imageView1);
		View detailView = view.findViewById(R.id.detail_box);
		// Switches between GONE and VISIBLE and sets the arrow to point down when open and right
		// when closed.
		if (detailView.getVisibility() == View.GONE) {
			arrow.setImageDrawable(ctx.getResources().getDrawable(R.drawable.arrow_down_32));
			detailView.setVisibility(View.VISIBLE);			
		} else {
			arrow.setImageDrawable(ctx.getResources().getDrawable(R.drawable.arrow_right_32));
			detailView.setVisibility(View.GONE);			
		}
	}
}

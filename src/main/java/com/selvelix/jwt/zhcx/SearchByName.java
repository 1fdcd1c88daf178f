/*
 * Searches for people by name, an age or birth text, and a province, then lists the matches. Each
 * match can open a photo dialog and then SearchByID for details. The query is built as
 * "RKXM#name#year#pp", where pp is the first two characters of the chosen province code. The
 * chosen province is held as a map in provinceSp's tag; the picker dialog sets this tag and the
 * query reads it. showResult turns the flat JC/NR rows into one map per person for MyAdapter. The
 * form is saved as JSON in shared preferences and restored from there.
 */
package com.selvelix.jwt.zhcx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class SearchByName extends Search {

	private EditText name;
	private EditText year;
	private View zhcx_name_check_back;
	private ListView listView;
	private ImageView m_zhcx_name_query_iv;
	private NewProgressDialog m_dialog;
	// Message 0 dismisses the current m_dialog; the dialogs below post this message after 1800 or
	// 2000 ms.
	private Handler m_handle = new Handler(new Handler.Callback() {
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
	private TextView provinceSp;
	// Rebuilt by initPopWindow each time the province picker is opened.
	private NewCustomDialog window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.search_by_name);
			init();
			loadQueryHistory(ctx);
		} catch (Exception e) {
			e.printStackTrace();
			logout();
		}
		// Runs even if setup failed and the user was logged out, so it depends on the layout
		// having been set.
		addListener();
	}

	private void addListener() {
		zhcx_name_check_back = findViewById(R.id.zhcx_name_check_back);
		zhcx_name_check_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the Menu activity rather than finishing this one, so this screen stays on
				// the back stack.
				Intent intent=new Intent(SearchByName.this,Menu.class);
				startActivity(intent);
			}
		});
	}

	private void init() throws Exception {
		bean = new PersonInfoBean(getContext());
		name = (EditText) findViewById(R.id.editText1);
		year = (EditText) findViewById(R.id.editText2);
		provinceSp = (TextView) findViewById(R.id.spinner1);
		// The default province has code "000000", so a search without a choice sends "00" as the
		// province part.
		Map<String, String> map = new HashMap<String, String>();
		map.put("NR", "全国");
		map.put("DM", "000000");
		provinceSp.setTag(map);
		listView = (ListView) findViewById(R.id.listView1);
		listView.setDividerHeight(0);
		m_zhcx_name_query_iv = (ImageView) findViewById(R.id.zhcx_name_query_iv);
		m_zhcx_name_query_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A validation failure shows its own message for 2000 ms and stops the query.
					SearchByName.this.validate(name, year, provinceSp);
				} catch (Exception e1) {
					SearchByName.this.m_dialog = NewProgressDialog.show(SearchByName.this, e1.getMessage(), false);
					m_handle.sendEmptyMessageDelayed(0, 2000);
					return;
				}
				@SuppressWarnings("unchecked")
				Map<String, String> provinceInfo = (Map<String, String>) SearchByName.this.provinceSp.getTag();
				String name_str = SearchByName.this.name.getText().toString();
				String year_str = SearchByName.this.year.getText().toString();
				// A null code becomes empty; otherwise the first two characters are kept, so
				// "110000" gives "11".
				String province_code = provinceInfo.get("DM");
				if (province_code == null) {
					province_code = "";
				} else {
					province_code = province_code.substring(0, 2);
				}
				// For example, name "A", year "1980" and the default province build
				// "RKXM#A#1980#00".
				String cxnr = new StringBuilder("RKXM").append("#").append(name_str).append("#").append(year_str)
						.append("#").append(province_code).toString();
				try {
					SearchByName.this.execute(cxnr, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Focus and click open the picker the same way. Each builds a fresh dialog from the
		// province dictionary, anchors it to the top of the screen and shows it; a failure to load
		// the dictionary shows a message instead.
		provinceSp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					try {
						SearchByName.this.initPopWindow(SearchByName.this.getContext().getProvinceDict());
						WindowManager.LayoutParams params = SearchByName.this.window.getWindow().getAttributes();
						params.y = 20;
						SearchByName.this.window.getWindow().setAttributes(params);
						// The dialog sits 20 px below the top of the screen.
						SearchByName.this.window.getWindow().setGravity(Gravity.TOP);
						SearchByName.this.window.show();
					} catch (Exception e) {
						SearchByName.this.info("身份数据加载失败");
						e.printStackTrace();
					}
				}
			}
		});
		provinceSp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SearchByName.this.initPopWindow(SearchByName.this.getContext().getProvinceDict());
					WindowManager.LayoutParams params = SearchByName.this.window.getWindow().getAttributes();
					params.y = 20;
					SearchByName.this.window.getWindow().setAttributes(params);
					SearchByName.this.window.getWindow().setGravity(Gravity.TOP);
					SearchByName.this.window.show();
				} catch (Exception e) {
					SearchByName.this.info("身份数据加载失败");
					e.printStackTrace();
				}
			}
		});
	}

	// Only checks that name and year are non-empty, with name checked first. The year's format and
	// the province are not checked.
	protected void validate(EditText name, EditText year, TextView provinceSp) throws Exception {
		if (name.getText().length() == 0) {
			throw new Exception("请输入查询的姓名");
		} else if (year.getText().length() == 0) {
			throw new Exception("请输入查询的年龄或出生年月");
		}
	}

	// Lays the dictionary entries out in rows of three inside the dialog. The loop makes count/3 +
	// 1 rows: 7 entries give three rows of 3, 3 and 1, while 6 entries give a third, empty row.
	private void initPopWindow(List<Map<String, String>> list) {
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.provice_item, null);
		LinearLayout container = (LinearLayout) v.findViewById(R.id.linearLayout1);
		container.setGravity(Gravity.CENTER);
		int count = list.size();
		int index = 0;
		int cel = 3;
		for (int i = 0; i <= count / cel; i++) {
			LinearLayout liner = new LinearLayout(v.getContext());
			liner.setOrientation(LinearLayout.HORIZONTAL);
			liner.setGravity(Gravity.LEFT);
			liner.setWeightSum(cel);
			container.addView(liner);
			for (int j = 0; j < cel; j++) {
				if (index < list.size()) {
					String name = list.get(index).get("NR");
					if (name != null && !"".equals(name)) {
						TextView text = new TextView(v.getContext());
						text.setTextAppearance(v.getContext(), android.R.style.TextAppearance_Medium);
						text.setTag(list.get(index));
						text.setText(name);
						text.setGravity(Gravity.CENTER_HORIZONTAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.weight = 1.0f;
						text.setLayoutParams(params);
						text.setOnClickListener(new View.OnClickListener() {
							// A tap highlights the cell, copies the entry's NR to the field and
							// its whole map to the tag read by the query, then closes the dialog.
							public void onClick(View v) {
								((TextView) v).setTextColor(Color.YELLOW);
								Map<String, String> map = (Map) v.getTag();
								SearchByName.this.provinceSp.setText(map.get("NR"));
								SearchByName.this.provinceSp.setTag(map);
								SearchByName.this.window.dismiss();
							}
						});
						liner.addView(text);
						index++;
					} else {
						// skip entries without a name, keeping the column slot free
						j--;
						index++;
					}
				}
			}
		}
		this.window = new NewCustomDialog.Builder(this).setContentView(v).setTitle("选择省份").create();
	}

	@Override
	public void showResult(List<Map<String, String>> params) {
		// Each row whose JC is "xm" starts a new person map, and the following rows add JC→NR to
		// it until the next "xm". Rows before the first "xm" are dropped. For example, xm=A,
		// sfzh=1, xm=B gives {xm:A, sfzh:1} and {xm:B}.
		if (params != null && params.size() != 0) {
			if (!params.toString().contains("错误")) {
				listView.setVisibility(View.VISIBLE);
				List<Map<String, String>> personList = new ArrayList<Map<String, String>>();
				Map<String, String> person = null;
				for (Map<String, String> map : params) {
					if ("xm".equals(map.get("JC"))) {
						person = new HashMap<String, String>();
						personList.add(person);
					}
					if (person != null) {
						person.put(map.get("JC"), map.get("NR"));
					}
				}
				listView.setAdapter(new MyAdapter(this, personList));
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
						@SuppressWarnings("unchecked")
						Map<String, String> person = (Map<String, String>) view.getTag();
					}
				});
				return;
			} else {
				// As in SearchByID, any "错误" in the results shows the first row's NR and hides the
				// list.
				listView.setVisibility(View.GONE);
				m_dialog = NewProgressDialog.show(this, params.get(0).get("NR"), false);
				m_handle.sendEmptyMessageDelayed(0, 1800);
				return;
			}
		}
		// Reached only when the result is null or empty.
		m_dialog = NewProgressDialog.show(this, "没有相关结果", false);
		m_handle.sendEmptyMessageDelayed(0, 1800);
	}

	// SearchByID receives the ID as "sfzh" and runs "RK#" plus the ID; an empty or missing ID
	// leads to no query there.
	public void showMoreInfo(Map<String, String> person) {
		Intent intent = new Intent();
		intent.setClass(this, SearchByID.class);
		intent.putExtra("sfzh", person.get("sfzh"));
		startActivity(intent);
	}

	// Binds each person map to a person_item row. getItem and getItemId return fixed values, so
	// rows pass the person through view tags instead.
	class MyAdapter extends BaseAdapter {
		private List<Map<String, String>> list;
		LayoutInflater lay;

		public MyAdapter(Context context, List<Map<String, String>> personList) {
			this.list = personList;
			this.lay = LayoutInflater.from(context);
		}

		public int getCount() {
			return this.list == null ? 0 : this.list.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Map<String, String> person = this.list.get(position);
			// Each call inflates a new row, and convertView is never reused.
			View view = lay.inflate(R.layout.person_item, null);
			TextView sfzh = (TextView) view.findViewById(R.id.sfzh);
			TextView person_name = (TextView) view.findViewById(R.id.person_name);
			TextView person_sex = (TextView) view.findViewById(R.id.person_sex);
			TextView person_birth = (TextView) view.findViewById(R.id.person_birth);
			TextView person_nation = (TextView) view.findViewById(R.id.person_nation);
			TextView person_native = (TextView) view.findViewById(R.id.person_native);
			ImageButton infoBtn = (ImageButton) view.findViewById(R.id.imageButton1);
			sfzh.setText(person.get("sfzh"));
			person_name.setText(person.get("xm"));
			person_sex.setText(person.get("xb"));
			person_birth.setText(person.get("csrq"));
			person_nation.setText(person.get("mz"));
			// Police station fields zzpcs and sspcsmc are joined with no separator.
			person_native.setText(
					new StringBuilder(String.valueOf(person.get("zzpcs"))).append(person.get("sspcsmc"))
							.toString());
			infoBtn.setTag(person);
			infoBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					@SuppressWarnings("unchecked")
					final Map<String, String> person = (Map) v.getTag();
					// "关闭" has no listener. "详情" closes the dialog and opens the detail screen for
					// this person.
					DialogButton negative = new DialogButton("关闭", null);
					DialogButton moreInfo = new DialogButton("详情", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SearchByName.this.showMoreInfo(person);
						}
					});
					DisplayMetrics dm = new DisplayMetrics();
					SearchByName.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
					String imgHtml = person.get("image");
					String imgStream;
					// The photo is read from "XP", or from "xp" if "XP" is missing. The "image"
					// HTML is used only when neither holds data; with no photo at all the dialog opens
					// without one.
					if (person.get("XP") == null)
						imgStream = person.get("xp");
					else
						imgStream = person.get("XP");
					// The photo stream is used when it has data or when there is no HTML image.
					// The dialog is 70% of the screen width, so a 1080 px display gives 756.
					if (imgStream != null && imgStream.length() > 0 || imgHtml == null) {
						SearchByName.this.showImageFromStream(imgStream, (int) (0.7 * dm.widthPixels),
								person.get("xm"), moreInfo, negative);
					} else {
						SearchByName.this.showImage(imgHtml, (int) (0.7 * dm.widthPixels), person.get("xm"), moreInfo,
								negative);
					}
				}
			});
			// The tag carries the person map so the list's item click can read it.
			view.setTag(person);
			return view;
		}
		
	}

	@Override
	protected String loadCondition(Context _ctx) {
		// Form fields are restored from the JSON saved under "COND_SEARCH_BY_NAME", and the stored
		// cond_code becomes provinceSp's tag. When nothing is saved, the form keeps its defaults.
		String sd = getSharedPreferences().getString("COND_SEARCH_BY_NAME", null);
		if (sd != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> cond = (HashMap<String, Object>) CommonUtil.json2map(sd);
			name.setText(CommonUtil.getString(cond, "cond_name"));
			year.setText(CommonUtil.getString(cond, "cond_year"));
			provinceSp.setText(CommonUtil.getString(cond, "cond_province"));
			provinceSp.setTag(cond.get("cond_code"));
		}
		return super.loadCondition(_ctx);
	}

	@Override
	protected void saveCondition(String cnxr) {
		String cond_name = name.getText().toString();
		String cond_year = year.getText().toString();
		String cond_province = provinceSp.getText().toString();
		@SuppressWarnings("unchecked")
		Map<String, String> cond_code = (Map<String, String>) provinceSp.getTag();
		HashMap<String, Object> cond = new HashMap<String, Object>();
		cond.put("cond_name", cond_name);
		cond.put("cond_year", cond_year);
		cond.put("cond_province", cond_province);
		cond.put("cond_code", cond_code);
		String json = CommonUtil.map2json(cond);
		// commit() writes synchronously before the superclass saves the query string.
		getSharedPreferences().edit().putString("COND_SEARCH_BY_NAME", json).commit();
		super.saveCondition(cnxr);
	}
}

/*
 * Runs a contact search screen. A spinner of search categories is loaded from the DICT_XCZF_ZHCX
 * dictionary and filtered by the checked radio button. Tapping the query icon checks the input,
 * builds "category#text" and hands it to a JwtTask. The task's executeTask calls
 * PersonInfoBean.queryInf and turns the RESULT_VALUE XML into row maps. showResult then groups
 * those rows into one map per person, using a rule chosen by the checked radio button, and passes
 * the maps to ContactAdapter. Short notices go into m_dialog, and m_handle closes them after a
 * delay.
 */
package com.selvelix.jwt.zhcx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.util.IDValidateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "ResourceAsColor", "InflateParams" })
public class Contact extends JWTActivity {
	private EditText cxnr;   	//查询内容
	private Spinner sp; 	//查询参数
	private RadioGroup rg;      //本地通讯录/国华线
	private Button clear;
	private TextView department;
	private AlertDialog window;
	private ListView listView;
	private StringBuffer condition;
	// Maps each field code (JC) to its label (MC), taken only from the first person of the latest
	// radio1 result.
	private HashMap<String,String> meta;
	private List<Map<String, String>> deptList;
	private PersonInfoBean bean;
	private NewProgressDialog m_dialog;
	private View zhcx_contact_back;//返回
	private ImageButton searchBtn;
	private ImageView m_query_iv;
	// Only message 0 is acted on: it dismisses the current m_dialog, so the notices posted below
	// close themselves after 1800 to 2000 ms.
	private Handler m_handle = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (null != m_dialog) m_dialog.dismiss();
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhcx_contact);
		// InitView must run before InitData, because initSp reads rg and sets the adapter on sp,
		// and both are looked up in InitView.
		InitView();
		InitData();
	}
	
	
	
	private void InitView() {
		sp = (Spinner) findViewById(R.id.spinner1);
		rg = (RadioGroup) findViewById(R.id.radioGroup1);
		cxnr = (EditText) findViewById(R.id.editText1);
		listView = (ListView) findViewById(R.id.listView1);
		zhcx_contact_back = findViewById(R.id.zhcx_note_book_back);
		//字段分割线设置为0
		listView.setDividerHeight(0);
		m_query_iv = (ImageView) findViewById(R.id.query_iv);
		addListener();
	}
	
	private void InitData() {
		try {
			bean = new PersonInfoBean(getContext());
			initSp(null);
		} catch (Exception e) {
			// Any failure while creating the bean or loading the spinner dictionary logs the user
			// out instead of showing a half-built screen.
			logout();
		}
	}
	
	private void addListener() {
		//查询
		m_query_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String cxnr_str = cxnr.getText().toString();
				// This is the c_code of the selected SpiItem, as loaded by initSp.
				String cxlb = SpinnerUtil.getSelectedValue(sp);
				
				// An empty text stops the search before any query is sent.
				if (TextUtils.isEmpty(cxnr_str)) {
					m_dialog = NewProgressDialog.show(Contact.this, "请输入查询内容!", false);
					m_handle.sendEmptyMessageDelayed(0, 2000);
					return;
				//身份证查询,先简单验证
				} else if ("JYSFZH".equals(cxlb)) {
					// The ID-number category is rejected locally when IDValidateUtil fails, so no
					// remote query is made for a malformed number.
					if (!IDValidateUtil.isIdcard(cxnr_str)) {
						m_dialog = NewProgressDialog.show(Contact.this, "身份证号码有误!", false);
						m_handle.sendEmptyMessageDelayed(0, 2000);
						return;
					}
				} 
				// For example, category code C and text 123 give "C#123", which executeTask passes
				// as params[0] to bean.queryInf.
				String cx = cxlb+"#"+cxnr_str;
				searchContact(cx);
			}
		});
		zhcx_contact_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Contact.this, Menu.class);
				startActivity(intent);
			}
		});
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Swaps the two text colours so the checked option uses color_new_comm_text_view
				// and the other uses color_new_comm_content.
				if (R.id.radio0 == checkedId) {
					setRadioButtonTextColor(R.id.radio0,R.color.color_new_comm_text_view);
					setRadioButtonTextColor(R.id.radio1,R.color.color_new_comm_content);
				} else {
					setRadioButtonTextColor(R.id.radio0,R.color.color_new_comm_content);
					setRadioButtonTextColor(R.id.radio1,R.color.color_new_comm_text_view);
				}
			}
		});
	}
	
	
	
	

	
	public void initSp(View target) throws Exception{
		String lb = "TXLBD";
		// The category group defaults to TXLBD and becomes TXLQG only when radio1 is checked, so
		// this reads the radio state at call time.
		if(rg.getCheckedRadioButtonId() == R.id.radio1) {
			lb = "TXLQG";
		}
		DictEntity entity = getDictBean().getDictEntity("DICT_XCZF_ZHCX");
		
		ArrayList<SpiItem> arr = new ArrayList<SpiItem>();
		List<Map<String, String> > items = entity.getItems();
		for(Map<String, String> item : items) {
			// Keeps only dictionary rows whose c_lb matches the group; each one becomes a spinner
			// item with c_code as value and c_name as label.
			if(lb.equals(item.get("c_lb"))) {
				SpiItem spiItem = new SpiItem(item.get("c_code"),item.get("c_name"));
				arr.add(spiItem);
			}
		}
		ArrayAdapter<SpiItem> adapter = SpinnerUtil.getAdapter(this, arr);
		sp.setAdapter(adapter);
	}
	//查询结果
	protected void searchContact(String cx) {
		JwtTask task = new JwtTask(ctx, msgHandler, new Executeable(){

			@Override
			public void showResult(Object rst) {
				List<Map<String,String>> resultList = (List<Map<String,String>>)rst;
				
				// A null or empty result shows a notice and hides the list, leaving no stale rows
				// from an earlier search visible.
				if(null == resultList || resultList.size() == 0) {
					m_dialog = NewProgressDialog.show(Contact.this, "没有相关结果", false);
					m_handle.sendEmptyMessageDelayed(0, 1800);
					setViewVisibile(R.id.listView1, View.GONE);
					return;
				} else if(resultList.toString().contains("错误")) {
					Map<String,String> rst_map = resultList.get(0);
					m_dialog = NewProgressDialog.show(Contact.this, rst_map.get("NR"), false);
					m_handle.sendEmptyMessageDelayed(0, 1800);
					setViewVisibile(R.id.listView1, View.GONE);
					return;
				}
				setViewVisibile(R.id.listView1, View.VISIBLE);
				
				if(null != resultList && resultList.size() > 0) {
					List<Map<String,String>> contactList = new ArrayList<Map<String,String>>();
					Map<String,String> person = new HashMap<String,String>();
					int rowNum = 0;
					// In radio1 results each row is one field, and a row whose BH is the separator
					// value closes a person. For example, the rows {JC:xm,NR:A}, {JC:jh,NR:1},
					// separator, {JC:xm,NR:B}, separator give two persons, {xm:A, jh:1} and
					// {xm:B}. Rows after the last separator are never added.
					if(rg.getCheckedRadioButtonId() == R.id.radio1) {
						meta = new HashMap<String,String>();
						for(Map<String,String> map:resultList) {
							// A reminder row stops all processing: its NR is shown through info()
							// and no list is built.
							if("提醒".equals(map.get("MC"))) {
								info(map.get("NR"));
								return;
							} else if("空".equals(map.get("BH"))) {
								contactList.add(person);
								rowNum++;
								person = new HashMap<String,String>();
								continue;
							}
							if(rowNum == 0) {
								meta.put(map.get("JC"), map.get("MC"));
							}
							person.put(map.get("JC"), map.get("NR"));
						}
					} else {
						// In local results all rows merge into one person keyed by MC, and a
						// repeated MC keeps the last NR.
						for(Map<String,String> map:resultList) {
							person.put(map.get("MC"), map.get("NR"));
						}
						contactList.add(person);
					}
					showContact(contactList);
				}
			}

			@Override
			public Object executeTask(String... params) throws Exception {
				// queryInf returns a map whose RESULT_VALUE holds the XML that XmlUtil converts
				// into the row maps that showResult receives.
				Map<String, String> rst = bean.queryInf(params[0]);
				String xmlRst = rst.get("RESULT_VALUE");
				List<Map<String,String>> resultList = XmlUtil.coverXmlToList(xmlRst); 
				return resultList;
			}
		});
		task.execute(cx);
	}
	
	// Packs the person map under the key "person", which is the key ContactDetail reads back
	// through getSerializable.
	protected void showDetail(HashMap<String, String> person) {
		Intent intent = new Intent();
		
		Bundle extras = new Bundle();
		extras.putSerializable("person", person);
		
		intent.putExtras(extras);
		intent.setClass(this, ContactDetail.class);
		startActivity(intent);
	}

	private void showContact(List<Map<String, String>> list) {
		ContactAdapter adapter = new ContactAdapter(this,list);
		this.listView.setAdapter(adapter);
	}

	// Renders the person maps built by showResult. A new row view is inflated on every call, and
	// convertView is not reused.
	class ContactAdapter extends BaseAdapter {
		private List list;
		LayoutInflater lay;
		public ContactAdapter(Context context,List list) {
			this.list = list;
			lay = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return list == null?0:list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Map<String,String> person = (Map<String,String>)list.get(position);
			// The layout is chosen from the radio button checked when the row is drawn, not the
			// one checked when the search ran.
			if(rg.getCheckedRadioButtonId() == R.id.radio0) {
				convertView = lay.inflate(R.layout.zhcx_contact_local_item, null);
				TextView text = (TextView)convertView.findViewById(R.id.textView1);
				String info = "";
				// Lines follow HashMap key order, which is not the order the rows arrived in.
				for(String key:person.keySet()) {
					info += key+":"+person.get(key)+"\n";
				}
				text.setText(info);
				return convertView;
			} else {
				convertView = lay.inflate(R.layout.zhcx_contact_item, null);
				TextView person_name = (TextView)convertView.findViewById(R.id.person_name);
				TextView person_dept = (TextView)convertView.findViewById(R.id.person_dept);
				TextView person_position = (TextView)convertView.findViewById(R.id.person_position);
				TextView person_phone = (TextView)convertView.findViewById(R.id.person_phone);
				TextView person_sfz = (TextView)convertView.findViewById(R.id.person_sfz);
				// Only the fixed keys xm, dwmc, zj, jh and sfzh are shown, and a missing key shows
				// as "null" after its label.
				person_name.setText(person.get("xm"));
				person_dept.setText("单位名称:"+person.get("dwmc"));
				person_position.setText("职级:"+person.get("zj"));
				person_phone.setText("警号:"+person.get("jh"));
				person_sfz.setText("身份证:"+person.get("sfzh"));
				
				return convertView;
			}
			
		}
		
	}
}

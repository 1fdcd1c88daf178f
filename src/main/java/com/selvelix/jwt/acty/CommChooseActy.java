/*
 * Generic list picker. It reads a title, a string array and a request code from the DATA_KEY
 * bundle of its launching intent and shows the strings through a CommChooseAdapter. When a row is
 * tapped, it finishes and returns that row's text and index.
 */
package com.selvelix.jwt.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.adapter.CommChooseAdapter;
import com.selvelix.jwt.adapter.ViewHolder;

/**
 * 公用 选择
 *
 */
public class CommChooseActy extends Activity {
	private int m_reqCode;
	private TextView m_comm_choose_title_tv;
	private ListView m_comm_choose_lv;
	private CommChooseAdapter m_adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_comm_choose);
		InitView();
		InitData();
	}

	private void InitView(){
		m_comm_choose_title_tv = (TextView) findViewById(R.id.comm_choose_title_tv);
		m_comm_choose_lv = (ListView) findViewById(R.id.comm_choose_lv);
	}
	
	private void InitData(){
		Bundle bundle = getIntent().getBundleExtra("DATA_KEY");
		// The DATA_KEY bundle must be present. Its request code is later passed to setResult as
		// the result code, which is how the caller tells pickers apart.
		m_reqCode = bundle.getInt("REQ_CODE");
		m_comm_choose_title_tv.setText(bundle.getString("SHOW_TITLE"));
		m_adapter = new CommChooseAdapter(this, null);
		m_comm_choose_lv.setAdapter(m_adapter);
		
		m_comm_choose_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon,
					long id) {
				Intent intent = new Intent();
				// Both returned values come from the row's ViewHolder. req_param is the visible
				// text, and req_param_index is the string form of the tag on that same TextView.
				ViewHolder  viewHolder = (ViewHolder) view.getTag();
				intent.putExtra("req_param",viewHolder.m_content_tv.getText().toString());
				intent.putExtra("req_param_index",viewHolder.m_content_tv.getTag().toString());
				setResult(m_reqCode,intent);//设置activity返回的结果值
				finish();
			}
		});
		
		m_adapter.setListData(bundle.getStringArray("SHOW_DATA")); 
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comm_choose_back_iv:
			// Backing out still reports m_reqCode as the result code, but with no data intent.
			setResult(m_reqCode,null);//设置activity返回的结果值
			finish();
			break;
		}
	}
}

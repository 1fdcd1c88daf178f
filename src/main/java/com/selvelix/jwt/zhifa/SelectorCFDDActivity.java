/*
 * Lets the user pick a penalty place. onCreate fills a list from the VIEW_XCZF_CFDDMC dictionary;
 * tapping a row or calling save returns a name under CFDDMC with RESULT_OK and closes the screen.
 * Any error while loading is only printed, leaving the list unfilled.
 */
package com.selvelix.jwt.zhifa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.util.CommonUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectorCFDDActivity extends JWTActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_cfdd);
		setTitle("选择处罚地点");
		cfdd = (EditText) findViewById(R.id.editText1);
		try {
			initCFDDList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	EditText cfdd;

	private void initCFDDList() throws SQLException, Exception {
		listView = (ListView) findViewById(R.id.listView1);
		DictEntity entity = getDictBean().getDictEntity("VIEW_XCZF_CFDDMC");
		List<Map<String, String>> items = entity.getItems();
		List<SpiItem> list = new ArrayList<SpiItem>();
		for (Map<String, String> item : items) {
			String text = item.get("CFDDMC");
			String zqmj = item.get("ZQMJDM");
			// Keeps rows whose ZQMJDM equals the user's jh and whose CFDDMC is not null; a row
			// without ZQMJDM throws here and stops the whole list.
			if(zqmj.equals(getContext().getUserInfo().get("jh")) && !CommonUtil.isnull(text)){
				list.add(new SpiItem(text, text));
			}
		}
		ArrayAdapter<SpiItem> adapter = new ArrayAdapter<SpiItem>(ctx, R.layout.simple_list_item, list);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	ListView listView;

	/**
	 * Returns the typed text as it stands, which may be empty.
	 */
	public void save(View target){
		Intent intent = new Intent();
		intent.putExtra("CFDDMC", cfdd.getText().toString());
		setResult(RESULT_OK, intent);
		finish();
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SpiItem item = (SpiItem) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		// Returns whatever SpiItem.toString gives for the tapped row, not the typed text.
		intent.putExtra("CFDDMC", item.toString());
		setResult(RESULT_OK, intent);
		finish();
	}
}

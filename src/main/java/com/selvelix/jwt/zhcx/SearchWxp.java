/*
 * Sends a "WXP" query made from a text field, a plate number taken from the CPHM component, an
 * entered yyyyMMdd date, and the day after that date.
 */
package com.selvelix.jwt.zhcx;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.component.CPHM;
import com.selvelix.jwt.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 危险品运输车辆查询
 */
public class SearchWxp extends Search {
	private EditText txzh, pzrq;
	private CPHM cphm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_wxp);
		setHeaderTitle("危险品运输查询");
		init();
	}
	private void init(){
		txzh = (EditText) findViewById(R.id.editText1);
		pzrq = (EditText) findViewById(R.id.editText2);
		image = (ImageView) findViewById(R.id.imageView);
		cphm = new CPHM(this);
	}
	public void search(View target){
		// The empty slot between plate and date makes "##". The layout is
		// WXP#<txzh>#<plate>##<date>#<next day>.
		String cxnr = "WXP#" + txzh.getEditableText() + "#" + cphm.getCPHMValue() + "#" + "#" + pzrq.getEditableText() + "#" + nextDay();
		
		this.debug("cxnr:" + cxnr);
		execute(cxnr);
	}
	public void OnCheckCarNum(View v){
		Log.e("TRYZ", "--------------------------");
	}
	// the day after the entered date (yyyyMMdd), or "" if none or unparsable
	private String nextDay(){
		String nextDay = "";
		if(CommonUtil.isnotnull(pzrq)){
			// Calendar moves month and year forward, so the last day of a month rolls into the
			// next month.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				Date date = sdf.parse(pzrq.getEditableText().toString());
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				c.add(Calendar.DAY_OF_MONTH, 1);
				nextDay = sdf.format(c.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return nextDay;
	}
}

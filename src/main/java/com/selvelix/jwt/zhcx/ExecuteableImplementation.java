/*
 * Checks one value against three remote categories and warns the user on the first hit.
 * executeTask queries each type prefix in turn and stops at the first RESULT_CODE above zero. It
 * returns the label in tx at the same index and sets alert. showResult opens the warning dialog
 * only when alert is set.
 */
package com.selvelix.jwt.zhcx;

import android.app.Activity;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;

import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.component.NewCustomDialog;

import java.util.Map;

public class ExecuteableImplementation implements Executeable {
	PersonInfoBean bean;
	Activity activity;
	boolean alert = false;
	
	public ExecuteableImplementation(PersonInfoBean bean,Activity activity) {
		this.bean = bean;
		this.activity = activity;
	}

	@Override
	public void showResult(Object rst) {
		if(alert) {
			new NewCustomDialog.Builder(activity).setTitle("警告").setPositiveButton("确定",null)
			.setMessage((String)rst+"，请注意！").show();
		}
		
	}

	@Override
	public Object executeTask(String... params) throws Exception {
		String rst = "";
		String[] tx = {"逃犯","违法犯罪人员","涉毒人员"};
		
		String[] types = {"TF#","WFFZ#","SDRY#"};
		
		int i=0;
		for(String type:types) {
			String str = type + params[0];
			Map<String, String> results = bean.queryInf(str);
			String retCode = results.get("RESULT_CODE");
			// Integer.parseInt throws on a null or non-numeric code, which ends executeTask with
			// that exception. For example, if TF# returns 0 and WFFZ# returns 2, then i is 1, the
			// label is tx[1], and SDRY# is never queried.
			if(Integer.parseInt(retCode)>0) {
				alert = true;
				rst = tx[i];
				break;
			}
			i++;
		}
		return rst;
	}

}

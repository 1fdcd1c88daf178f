/*
 * Extends the superclass of the same simple name to call the remote "dict" and "login" services
 * through its JWPT_Client. getDict and getInitDict fetch dictionary tables. queryProvinceDict
 * overrides the superclass to fetch one fixed table. changePassWord sends the officer's identity
 * with the old and new passwords. Dictionary replies are passed through decodeResulte before being
 * returned.
 */
package com.selvelix.jwt.dao;

import cn.gov.dalvenia.jwt.core.JWPT_Client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * jwt Helper
 * 
 */
public class SvcHelper extends cn.gov.dalvenia.jwt.dao.SvcHelper {

	public SvcHelper(Map<String, String> userInfo, String svcHost) {
		super(userInfo, svcHost);
	}

	public String getDict(String tb_name) throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		// The table name is the only argument.
		paramList.add(tb_name);
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetDict", "dict");
		return JWPT_Client.decodeResulte(rst);
	}

	public String getInitDict() throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		// Called with no arguments.
		String rst = client.callService(params, "GetDictInit", "dict");
		return JWPT_Client.decodeResulte(rst);
	}

	@Override
	public String queryProvinceDict() throws Exception {

		// Fixed table name; unlike getDict, an extra empty string is sent as a second argument.
		String tb_name = "DICT_XCZF_FZSF";
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(tb_name);
		paramList.add("");
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetDict", "dict");
		return JWPT_Client.decodeResulte(rst);
	}

	public String changePassWord(String oldpsw, String newpsw) throws Exception {
		// Order: jh, old password, dhhm, imei, imsi, new password.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(userInfo.get("jh"));
		paramList.add(oldpsw);
		paramList.add(userInfo.get("dhhm"));
		paramList.add(userInfo.get("imei"));
		paramList.add(userInfo.get("imsi"));
		paramList.add(newpsw);
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "ChangePassWord", "login");
		rst = JWPT_Client.decodeResulte(rst);
		// The check follows decoding, so "-100" is returned whenever the decoded result is null.
		if (rst == null) {
			rst = "-100";

		}
		return rst;
	}
}

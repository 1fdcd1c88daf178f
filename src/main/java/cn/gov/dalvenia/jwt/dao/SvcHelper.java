/*
 * Wraps remote service calls: each public method packs its arguments into an Object array and
 * hands it, with a service name and a method group, to the JWPT_Client from getClient. The reply
 * comes back as a string or as a map holding RESULT_CODE and RESULT_VALUE. The jh, dhhm, imei,
 * imsi and GUID values come from the shared userInfo map. loginJH writes a fresh GUID into that
 * map, so it must run before GetRkjbxxSfzhServer for that call to send a GUID. searchCF and
 * testConnection return replies undecoded; the rest pass them through JWPT_Client.decodeResulte.
 */
package cn.gov.dalvenia.jwt.dao;

import android.util.Log;

import cn.gov.dalvenia.jwt.core.JWPT_Client;
import cn.gov.dalvenia.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SvcHelper {
	private String HOST = "";
	/**
	 * Held by reference, not copied, so the GUID that loginJH puts here is also seen by whoever
	 * passed the map in; the map must therefore accept put.
	 */
	protected Map<String, String> userInfo;

	public SvcHelper(Map<String, String> userInfo, final String host  ) {
		setUserInfo(userInfo);
		HOST = host;
	}

	public Map searchCF( String cxnr) throws Exception {
		Map<String, String> returnMap = new HashMap<String, String>();
		String rst = "";
		String rstXml = new String();
		String method= "search";

		ArrayList paramList = new ArrayList();

		paramList.add(cxnr);
		paramList.add(getUserInfo().get("jh"));
		paramList.add(getUserInfo().get("dhhm"));
		paramList.add(getUserInfo().get("imei"));
		paramList.add(getUserInfo().get("imsi"));
		// The sixth slot starts as an empty string and is read back from params[5] after the call,
		// so whatever the client leaves there becomes RESULT_VALUE, and an untouched slot yields
		// an empty string.
		paramList.add(rstXml);
		Object[] params = paramList.toArray();
		rst = getClient().callService(params, "searchCF", method);
		rstXml = (String)params[5];
		// RESULT_CODE is the client's raw reply, not decoded.
		returnMap.put("RESULT_CODE",rst);
		returnMap.put("RESULT_VALUE", rstXml);
		return returnMap;
	}

	public Map  GetRkjbxxSfzhServer(String sfzh  ) throws Exception {
		Map<String, String> returnMap = new HashMap<String, String>();
		String method = "RkJbxxGl";
		// 获取Client的方法， 前提， 要设置地址。
		
		ArrayList paramList = new ArrayList();


		paramList.add(sfzh);
		paramList.add(getUserInfo().get("jh"));
		paramList.add(getUserInfo().get("GUID"));
		paramList.add(getUserInfo().get("imei"));
		paramList.add(getUserInfo().get("imsi"));
		Object[] params = paramList.toArray();
		String rst = getClient().callService(params, "GetRkjbxxSfzhByServer", method);
		rst = JWPT_Client.decodeResulte(rst);
		List<Map<String, String>> resultList = XmlUtil.coverXmlToList(rst);
		// rk_flag=100 人员信息不为空， rk_flag=-1 人员信息为空
		String rk_flag = "-1";
		
		// coverXmlToList yields an empty list for a blank or unparsable reply, so a null, blank or
		// row-less reply gives -1, while one T_RESULT row gives 100; RESULT_VALUE is the decoded
		// XML either way.
		if(rst!=null && rst.trim().length()!=0 && resultList!=null && resultList.size()!=0){
			rk_flag = "100";
		}else {
			rk_flag = "-1";
		}
		returnMap.put("RESULT_CODE",rk_flag);
		returnMap.put("RESULT_VALUE", rst);
		return returnMap;
	}

	/**
	 * 警号登录，每次登录生成新的GUID
	 */
	public String loginJH(String jh, String password) throws Exception {
		ArrayList paramList = new ArrayList();

		paramList.add(jh);
		paramList.add(password);

		// A new random GUID is made on each login and stored in userInfo before it is sent, so
		// later calls such as GetRkjbxxSfzhServer send the same value.
		getUserInfo().put("GUID", UUID.randomUUID().toString());
		paramList.add(getUserInfo().get("GUID"));

		paramList.add(getUserInfo().get("imei"));
		paramList.add(getUserInfo().get("imsi"));
		Object[] params = paramList.toArray();
		String rst = getClient().callService(params, "LoginJh", "login");
		return JWPT_Client.decodeResulte(rst);
	}

	/**
	 * 查询省级行政区划字典
	 */
	public String queryProvinceDict() throws Exception {
		String tb_name = "DICT_XCZF_FZSF";

		ArrayList paramList = new ArrayList();
		paramList.add(tb_name);
		paramList.add("");
		Object[] params = paramList.toArray();
		// The same GetYdjwDict call as query, with the table name in the first slot and an empty
		// second slot.
		String rst = getClient().callService(params, "GetYdjwDict", "dict");
		return JWPT_Client.decodeResulte(rst);
	}

	private String getMessage(String Type, String Code, String rstXml) {
		return null;
	}

	public JWPT_Client getClient() {
		JWPT_Client instance = JWPT_Client.getInstance();
		Log.e("zzm debug!!!", "in JWPT_Client getClient getClient =" + HOST);
		// The host is set on every call rather than once, so the client handed back always carries
		// this helper's HOST.
		instance.setHost(HOST);
		return instance;
	}


	public String testConnection() throws Exception {
		return getClient().callService(new Object[]{}, "testWeb", "login", String.class, false);
	}

	public String query(String sql) throws Exception {
		ArrayList paramList = new ArrayList();

		paramList.add(sql);
		paramList.add("");
		Object[] params = paramList.toArray();
		// Sends the sql text in the slot where queryProvinceDict sends a table name.
		String rst = getClient().callService(params, "GetYdjwDict", "dict");
		return JWPT_Client.decodeResulte(rst);
	}

	public Map<String, String> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Map<String, String> userInfo) {
		this.userInfo = userInfo;
	}

}

/*
 * Calls operations of the remote "gps" service through the JWPT_Client supplied by the superclass.
 * Each method builds a positional parameter array, then names the operation and the service in
 * callService. The configuration calls pass the reply through decodeResulte. The check and save
 * calls return the raw reply. The identity fields jh, dhhm, imei and imsi are read from the
 * inherited userInfo map and always sent in that order after the method's own arguments.
 */
package com.selvelix.jwt.dao;

import android.util.Base64;

import cn.gov.dalvenia.jwt.core.JWPT_Client;
import cn.gov.dalvenia.util.ZLibUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * gps服务 调用助手
 * 
 */
public class GpsHelper extends cn.gov.dalvenia.jwt.dao.SvcHelper {

	public GpsHelper(Map<String, String> userInfo, String svcHost) {
		super(userInfo, svcHost);
	}

	/**
	 * 初始化获取配置字典
	 */
	public String getInitDict() throws Exception {
		List<Object> paramList = new ArrayList<Object>();
		// An empty list gives a zero-length array, so GetGpsInit is called with no arguments.
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetGpsInit", "gps");
		return JWPT_Client.decodeResulte(rst);
	}

	/**
	 * 获取 gps字典
	 * 
	 * @param lb
	 * @return
	 * @throws Exception
	 */
	public String getGpsDesign(String lb) throws Exception {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(lb);
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetGpsDesign", "gps");
		return JWPT_Client.decodeResulte(rst);
	}

	/**
	 * 检验gps是否上传成功
	 * 
	 * @param guid
	 *            gps记录guid
	 * @return 服务端返回码，无返回时为 -100
	 * @throws Exception
	 */
	public String checkGps(String guid) throws Exception {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(guid);
		// Arguments are positional: guid first, then jh, dhhm, imei and imsi; a missing map key is
		// sent as null in its slot.
		paramList.add(userInfo.get("jh"));
		paramList.add(userInfo.get("dhhm"));
		paramList.add(userInfo.get("imei"));
		paramList.add(userInfo.get("imsi"));
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "CheckGps", "gps");
		// No decoding here; a null reply becomes the code "-100" so callers always get a string.
		if (rst == null) {
			rst = "-100";

		}
		return rst;
	}

	/**
	 * 上传GPS坐标
	 * 
	 * @param guid
	 *            id
	 * @param gpsData
	 *            数据
	 * @return
	 * @throws Exception
	 */
	public String saveGps(String guid, String gpsData) throws Exception {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(guid);
		// The flag is the bytes of "1", zlib-compressed and then Base64-encoded; Base64.DEFAULT
		// adds line breaks, including a trailing newline.
		String flag = Base64.encodeToString(ZLibUtils.compress("1".getBytes()),
				Base64.DEFAULT);
		paramList.add(flag);
		// gpsData is sent as given, with no compression or encoding here, between the flag and the
		// identity fields.
		paramList.add(gpsData);
		paramList.add(userInfo.get("jh"));
		paramList.add(userInfo.get("dhhm"));
		paramList.add(userInfo.get("imei"));
		paramList.add(userInfo.get("imsi"));
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "SaveGps", "gps");
		// The reply is neither decoded nor replaced when null, unlike checkGps.
		return rst;
	}

}

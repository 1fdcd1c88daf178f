/*
 * Calls operations of the remote "msg" service through the superclass's JWPT_Client:
 * configuration, new and past messages, replies, help requests, and a picture for a location. Each
 * method builds a positional parameter array and names the operation and the "msg" service.
 * Replies holding data go through decodeResulte. Status calls turn a null reply into "-100". The
 * picture call turns a null reply into an empty array. Officer identity comes from the inherited
 * userInfo map, with jh sent first for message queries and identity fields sent last for help
 * requests.
 */
package com.selvelix.jwt.dao;

import cn.gov.dalvenia.jwt.core.JWPT_Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * msg服务调用辅助类
 * 
 */
public class MsgHelper extends cn.gov.dalvenia.jwt.dao.SvcHelper {

	public MsgHelper(Map<String, String> userInfo, String svcHost) {

		super(userInfo, svcHost);
	}

	/**
	 * 初始化获取配置字典
	 */
	public String getInitDict() throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetMsgInit", "msg");
		return JWPT_Client.decodeResulte(rst);
	}

	/**
	 * 获取字典
	 * 
	 * @param lb
	 * @return
	 * @throws Exception
	 */
	public String getMsgDesign(String lb) throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		paramList.add(lb);
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetMsgDesign", "msg");
		return JWPT_Client.decodeResulte(rst);
	}

	/**
	 * 获取新消息
	 */
	public String getMsgNew() throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		// The only argument is the jh value from userInfo.
		paramList.add(this.userInfo.get("jh"));
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetMsgNew", "msg");
		return JWPT_Client.decodeResulte(rst);
	}
	
	/**
	 * Returns a map with RST_CODE, the Integer code from the service, and MSG, the message text.
	 * For example, a code of 0 gives {RST_CODE=0, MSG=""}.
	 */
	public Map<String,Object> getMsgNewCount() throws Exception{
		
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(this.userInfo.get("jh"));
		// An empty string fills the second slot so the array has room for the value the reply
		// places there.
		paramList.add("");
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		// This overload asks the client for an Integer instead of a string.
		Integer rst = client.callService(params, "GetMsgNewCount", "msg",Integer.class);
		String Msg = "" ;
		// rst is unboxed for this comparison, so a null reply ends the method with a
		// NullPointerException; any code other than 1 leaves MSG as "".
		if (rst == 1) {
			
			// The call is by reference: the reply's message comes back in the array sent.
			Msg = (String)params[1];
		}
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("RST_CODE", rst);
		result.put("MSG", Msg);
		return result;
		
		
	}
	

	/**
	 * 获取过往消息
	 * 
	 * @param days
	 *            过往几天
	 * @return
	 * @throws Exception
	 */
	public String getMsgOld(int days) throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		paramList.add(this.userInfo.get("jh"));
		// days is boxed to Integer and sent after jh.
		paramList.add(days);
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "GetMsgOld", "msg");
		return JWPT_Client.decodeResulte(rst);
	}
	
	

	/**
	 * 向服务器 发送自己的回复
	 * 
	 * @param MsgGuid
	 *            消息guid
	 * @param ReplyText
	 *            回复内容
	 * @return
	 * @throws Exception
	 */
	public String setMsgReply(String MsgGuid, String ReplyText) throws Exception {

		List<Object> paramList = new ArrayList<Object>();
		// Order is jh, message guid, then reply text.
		paramList.add(this.userInfo.get("jh"));
		paramList.add(MsgGuid);
		paramList.add(ReplyText);

		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "SetMsgReply", "msg");
		// A null reply becomes "-100"; otherwise the raw reply is returned without decoding.
		if (rst == null) {
			rst = "-100";

		}
		return rst;
	}
	
	
	/**
	 * 发送请求援助
	 * @param guid
	 * @param msgType
	 * @param msgTitle
	 * @param msgNr
	 * @param Longitude
	 * @param Latitude
	 * @return
	 * @throws Exception
	 */
	public String setMsgHelp(String guid,String msgType,String msgTitle,String msgNr,double Longitude,double Latitude)throws Exception {
		List<Object> paramList = new ArrayList<Object>();
		// Order: guid, type, title, content, longitude, latitude (both boxed to Double), then jh,
		// dhhm, imei and imsi.
		paramList.add(guid);
		
		paramList.add(msgType);
		paramList.add(msgTitle);
		paramList.add(msgNr);
		paramList.add(Longitude);
		paramList.add(Latitude);
		
		paramList.add(userInfo.get("jh"));
		paramList.add(userInfo.get("dhhm"));
		paramList.add(userInfo.get("imei"));
		paramList.add(userInfo.get("imsi"));
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "SetMsgHelp", "msg");
		if (rst == null) {
			rst = "-100";

		}
		return rst;
		
	}
	
	
	
	/**
	 * 检测援助信息是否发送成功
	 * @param guid
	 * @return
	 * @throws Exception
	 */
	public String checkMsgHelp(String guid)throws Exception{
		List<Object> paramList = new ArrayList<Object>();
		// Same argument layout as the GPS check: guid followed by the four identity fields.
		paramList.add(guid);
		
		paramList.add(userInfo.get("jh"));
		paramList.add(userInfo.get("dhhm"));
		paramList.add(userInfo.get("imei"));
		paramList.add(userInfo.get("imsi"));
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		String rst = client.callService(params, "CheckMsgHelp", "msg");
		if (rst == null) {
			rst = "-100";

		}
		return rst;
		
		
	}
	
	/**
	 * 按坐标获取周边图片.
	 * @param Longitude
	 * @param Latitude
	 * @return
	 * @throws Exception
	 */
	public byte[] getLocalPic(double Longitude,double Latitude)throws Exception{
		
		List<Object> paramList = new ArrayList<Object>();
		// Longitude goes before latitude.
		paramList.add(Longitude);
		paramList.add(Latitude);
		Object[] params = paramList.toArray();
		JWPT_Client client = this.getClient();
		// Uses the byte-returning call; a null reply becomes an empty array, so callers can test
		// for length 0 instead of null.
		byte[] rst = client.callServiceGetBytes(params, "GetLocalPic", "msg");
		if (rst == null) {
			rst = new byte[0];

		}
		return rst;
		
	}
	
	

}

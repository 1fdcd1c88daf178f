/*
 * Fetches notice messages and message form designs from the server, and sends replies. The
 * dictionary list comes from PDA_MSG_INIT nodes. A form design is kept whole as one "meta" row.
 * The other calls pass straight to the message helper, which replaces the inherited SvcHelper in
 * the constructor.
 */
package com.selvelix.jwt.bean;

import android.util.Log;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.dao.MsgHelper;
import com.selvelix.jwt.dict.DictEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgBean extends DictBean {
	static DictEntity dictEntity;
	public MsgBean(Context appContext, android.content.Context applicationContext) throws Exception {
		super(appContext, applicationContext);
		// Replaces the helper set by DictBean; every method below casts svcHelper to MsgHelper.
		this.svcHelper = new MsgHelper(appContext.getUserInfo(), appContext.getServiceURL());
	}

	/**
	 * @see com.selvelix.jwt.bean.DictBeanIntf#getDictInfo()
	 */
	@Override
	public List<Map<String, String>> getDictInfo() throws Exception {
		String xml = ((MsgHelper) this.svcHelper).getInitDict();
		return XmlUtil.getListOfNode(xml, "NewDataSet/PDA_MSG_INIT");
	}
	
	/**
	 * 获取消息表单结构时使用
	 * 
	 * @see com.selvelix.jwt.bean.DictBeanIntf#getDictFromRemote(java.lang.String)
	 */
	@Override
	public List<Map<String, String>> getDictFromRemote(String tb_name) throws Exception {
		// 获取 消息 表单设计
		String xml = ((MsgHelper) this.svcHelper).getMsgDesign(tb_name);
		
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("meta", xml);
		list.add(map);
		return list;
	}

	public String reply( String guid, String feedback) throws Exception {
		return ((MsgHelper) this.svcHelper).setMsgReply(guid, feedback);
	}


	public String checkMsgHelp(String guid) throws Exception {
		return ((MsgHelper) this.svcHelper).checkMsgHelp(guid);
	}


	public List<Map<String, String>> getMsgList(boolean newMsg, int days) throws Exception {
		MsgHelper helper = (MsgHelper) this.svcHelper;
		String msg;
		// When newMsg is true the call asks for new messages and ignores days. When it is false it
		// asks for old ones going back days, e.g. getMsgList(false, 7).
		if(newMsg)
		  msg = helper.getMsgNew();
		 else
		  msg = helper.getMsgOld(days);
		
		   Log.i(this.getClass().getName(),"msgBean return:"+msg);
		   // Each VIEW_MSG_TZTG node becomes one map; the log below reports the list size.
		   List<Map<String, String>> list = XmlUtil.getListOfNode(msg, "NewDataSet/VIEW_MSG_TZTG" );
		   
		   Log.i(this.getClass().getName(),"MsgBean getMsgList return:"+( list ==null ?"list is null" :"list not null,size:" +list.size()));
		return list;
	}
}

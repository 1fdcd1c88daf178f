/*
 * Sends GPS record tables to the server, using the dictionary store to hold the table design.
 * getDictFromRemote keeps the raw design XML under "meta". saveGps later reads that value from the
 * locally saved PDA_GPS_DATA entity and wraps the records into table XML. It submits the table
 * under a fresh UUID, which checkGps can then query.
 */
package com.selvelix.jwt.bean;

import android.util.Log;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.dao.GpsHelper;
import com.selvelix.jwt.dict.DictEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GpsBean extends DictBean {
	/**
	 * Static: once loaded, one entity is shared by every GpsBean for the life of the process.
	 */
	static DictEntity dictEntity;

	public GpsBean(Context appContext,
			android.content.Context applicationContext) throws Exception {
		super(appContext, applicationContext);
		this.svcHelper = new GpsHelper(appContext.getUserInfo(),
				appContext.getServiceURL());
	}

	/**
	 * @see com.selvelix.jwt.bean.DictBeanIntf#getDictInfo()
	 */
	@Override
	public List<Map<String, String>> getDictInfo() throws Exception {
		String xml = ((GpsHelper) this.svcHelper).getInitDict();
		return XmlUtil.getListOfNode(xml, "NewDataSet/PDA_GPS_INIT");
	}

	/**
	 * 获取GPS台账表结构（本地没有）时使用
	 * @see com.selvelix.jwt.bean.DictBeanIntf#getDictFromRemote(java.lang.String)
	 *  
	 */
	@Override
	public List<Map<String, String>> getDictFromRemote(String tb_name)
			throws Exception {
		//获取GPS台帐表 结构
		String xml = ((GpsHelper) this.svcHelper).getGpsDesign(tb_name);
		Log.d("xml", xml);
		//注意，结果 没有包装节点；解析结果 返回list 
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		// The reply has no wrapper node to parse, so the whole XML becomes one row that saveGps
		// reads back as items.get(0).get("meta").
		map.put("meta", xml);
		list.add(map);
		return list;
	}

	
	/**
	 * 提交GPS台账内容到服务器
	 * 返回 GUID
	 * @param data  每一条记录代表一个Map 
	 */
	public String saveGps(List<Map> data) throws Exception {
		if (dictEntity == null) {
			// The PDA_GPS_DATA design must already be saved locally before this lookup.
			dictEntity = this.getDictEntity("PDA_GPS_DATA");
		}

		String tableName = dictEntity.getDm();
		String tabelMeta = dictEntity.getItems().get(0).get("meta");
		String tableXml = XmlUtil.wrapDataTableXml(data, tableName, tabelMeta);

		String wsbh =UUID.randomUUID().toString();
		// 提交服务器进行保存
		((GpsHelper) this.svcHelper).saveGps(wsbh, tableXml);
		return wsbh;
	}
	
	
	public String checkGps(String guid) throws Exception{
		return ((GpsHelper) this.svcHelper).checkGps(guid);
		
	}
}

/*
 * Loads dictionaries from the server as XML and keeps them in a local ORMLite table keyed by DM.
 * The constructor sets a SvcHelper for the web calls and opens the database named by getDbName.
 * Subclasses swap in their own helper, and each remote method casts svcHelper to the helper type
 * its class installed.
 */
package com.selvelix.jwt.bean;

import android.util.Log;

import cn.gov.dalvenia.jwt.bean.AppBean;
import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.XmlUtil;

import com.j256.ormlite.dao.Dao;
import com.selvelix.jwt.dao.DictDbHelper;
import com.selvelix.jwt.dao.SvcHelper;
import com.selvelix.jwt.dict.DictEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public  class DictBean extends AppBean implements DictBeanIntf {
	public static String DICT_DATABASE_NAME = "dict.db";
	DictDbHelper helper;
	protected Dao<DictEntity, String> dao;

	public DictBean(Context appContext, android.content.Context applicationContext)
			throws Exception {
		super(appContext);
		this.svcHelper = new SvcHelper(appContext.getUserInfo(),appContext.getServiceURL());
		this.helper = new DictDbHelper(applicationContext,
				this.getDbName());
		// Keys are DM strings, so getDictEntity looks rows up by DM and save replaces any row with
		// the same DM.
		this.dao = helper.getDao(DictEntity.class);

	}

	@Override
	public List<Map<String, String>> getDictInfo() throws Exception {
		String xml = ((SvcHelper) this.svcHelper).getInitDict();
		// Each DICT_INIT node becomes one map of its child values.
		return XmlUtil.getListOfNode(xml, "NewDataSet/DICT_INIT");
	}

	@Override
	public List<Map<String, String>> getDictFromRemote(String tb_name)
			throws Exception {
		String xml = ((SvcHelper) this.svcHelper).getDict(tb_name);
		Log.d("xml", "" + xml);
		return XmlUtil.getListOfNode(xml, "NewDataSet/" + tb_name);
	}

	@Override
	public DictEntity getDictEntity(String DM) throws SQLException {
		return dao.queryForId(DM);
	}

	@Override
	public void save(DictEntity item) throws SQLException {
		dao.createOrUpdate(item);
	}

	@Override
	public String getDbName() {
		return DICT_DATABASE_NAME;
	}
	
	public List<DictEntity> getAll() throws SQLException{
		return dao.queryForAll();
	}

}

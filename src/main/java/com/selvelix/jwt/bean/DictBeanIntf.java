/*
 * Contract for dictionary beans: list the dictionaries on offer, fetch one by DM from the server,
 * read and store DictEntity rows locally, and name the database.
 */
package com.selvelix.jwt.bean;

import com.selvelix.jwt.dict.DictEntity;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface DictBeanIntf {
	
	
	/**
	 * @return 字典列表，每项包含 DM, MC, VER
	 * @throws Exception
	 */
	public List<Map<String, String>> getDictInfo() throws Exception ; 
	public List<Map<String, String>> getDictFromRemote(String DM) throws Exception ;
	public DictEntity getDictEntity(String DM) throws SQLException ;
	public void save(DictEntity item) throws SQLException ;
	
	public String getDbName();
	
}

/*
 * Adds contact queries on top of queryTable: filtered rows of tbl_Contact and all departments
 * ordered by id.
 */
package cn.gov.dalvenia.jwt.bean;

import cn.gov.dalvenia.jwt.core.Context;

import java.util.List;
import java.util.Map;

public class ContactBean extends AppBean {

	public ContactBean(Context context) throws Exception {
		super(context);
	}
	
	public List<Map<String, String>>  queryContact(String condition) throws Exception{
        // The condition is appended verbatim after "where 1=1", so pass an empty string or text
        // starting with " and ...".
        String sql = "tbl_Contact where 1=1 "+condition;		
		return queryTable(sql);
	}
	
	public List<Map<String, String>> queryDepartment() throws Exception{
		String sql = "tbl_Contact_dep order by id";
		return queryTable(sql);
	}

}

/*
 * Wraps a Context in a bean that reaches the remote data service through a SvcHelper built from
 * the context's user info and service URL. Subclasses build their queries on queryTable, which
 * turns the XML reply into a list of row maps.
 */
package cn.gov.dalvenia.jwt.bean;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.jwt.dao.SvcHelper;
import cn.gov.dalvenia.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBean {
	
	
	
	private Context context;
	public SvcHelper svcHelper;
	
	
	public AppBean(Context context) throws Exception{
		if (context ==null){
			throw new Exception();
		}
		this.context = context;
	     svcHelper = new SvcHelper(
                context.getUserInfo(),context.getServiceURL()
        );
		
	}
	

	/**
	 * 测试服务器链接
	 * @return
	 * @throws Exception
	 */
	public boolean testConnection() throws Exception{
		String rst = svcHelper.testConnection();
		// The link counts as working only when the reply is exactly "1"; any other reply,
		// including null, gives false.
		return "1".equals(rst);
	}
	
	public Context getContext() {
		return context;
	}
	
	/**取得省级地区字典**/
	public List<Map<String, String>> getProvinceDict() throws Exception{
		String xmlString = svcHelper.queryProvinceDict();
		System.out.println("\ufffd\u05b5\ufffd\ufffd::"+xmlString);
		Map dictMap = new HashMap(); 
		List list = XmlUtil.getListOfNode(xmlString,"NewDataSet/DICT_XCZF_FZSF");
		return list;	
	}

    public List<Map<String,String>> queryTable(String sql) throws Exception{
        List list = XmlUtil.getListOfNode(svcHelper.query(sql),"/NewDataSet/*");
        // Matches every child of NewDataSet and drops the first one; a null node list is passed on
        // as null.
        return list == null ? null : list.subList(1, list.size());
    }
    
    
	
	
	
	

}

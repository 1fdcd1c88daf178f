/*
 * Logs in with jh and password and flattens the reply into one map of strings. A purely numeric
 * reply is returned alone as RESULT_CODE. Any other reply sets RESULT_CODE to "0" and merges in
 * the first VIEW_UserFromJh row.
 */
package cn.gov.dalvenia.jwt.bean;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBean extends AppBean {

	public UserBean(Context context) throws Exception {
		super(context);
	}
	
	public Map<String,String > loginJH(String jh,String password)throws Exception{
		String xmlString = svcHelper.loginJH(jh, password);
		Map<String, String> map = new HashMap<String,String>();
		Integer rstCode = null;
		
		// A parse failure means the reply is XML, so the exception is ignored and rstCode stays
		// null.
		try{
			rstCode = Integer.parseInt(xmlString);
		}catch(Exception e){
			
		}
		if (rstCode != null){
			map.put("RESULT_CODE", xmlString);
			return map;
		}
		
		map.put("RESULT_CODE", "0");
		List list = XmlUtil.getListOfNode(xmlString,"NewDataSet/VIEW_UserFromJh");
		if (list != null && list.get(0) != null){
			map.putAll((Map<String, String>)list.get(0));
			//为旧字段名补充对应的值
			map.put("SSDQDM", map.get("DZDQ"));
			map.put("CLDWDZ", map.get("DWDZ"));
			map.put("CLDWMC", map.get("DWMC"));
			map.put("CLDWLXDH", map.get("DWLXDH"));
		}
		return map;
	}

}

/*
 * Holds what a bean needs to reach the service: a service URL read from the configuration resource
 * at construction, plus user info and caches. The user info and caches are static, so every
 * Context in the process shares them. Beans build their SvcHelper from getUserInfo and
 * getServiceURL, and validate() tells whether both are ready. The province dictionary is built
 * locally once; the department list is fetched once through ContactBean and then reused.
 */
package cn.gov.dalvenia.jwt.core;

import cn.gov.dalvenia.jwt.bean.AppBean;
import cn.gov.dalvenia.jwt.bean.ContactBean;
import cn.gov.dalvenia.util.XmlUtil;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Context implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so setUserInfo on any instance replaces the user info seen by all of them.
	 */
	private static HashMap<String,String> userInfo = new HashMap<String,String>();
	/**
	 * Also static: a key put through one Context is visible through every other; get returns null
	 * for an unknown key.
	 */
	private static HashMap<String,SoftReference>data = new	HashMap<String,SoftReference>();
	private String serviceURL;

	public void put(String key, SoftReference value){
		data.put(key, value);
	}
	
	public SoftReference get(String key){
		return data.get(key);
	}
	
	public HashMap<String,String> getUserInfo() {
		return userInfo;
	}
	/**
	 * 设置用户登陆相关信息
	 * @param userInfo
	 */
	public void setUserInfo(HashMap<String, String> userInfo) {
		this.userInfo = userInfo;
	}
	

	
	public Context(){
		try{
			// Reads /interfaces/serviceURL from the same resource JWPT_Client loads its interfaces
			// from. On failure the error is printed and serviceURL stays null, so validate()
			// returns false.
			serviceURL = XmlUtil.getPropertyOfXmlFile(JWPT_Client.getConfig(),"/interfaces/serviceURL", "") ;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}


	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	/**
	 * 取得服务地址，地址从配置文件中读取
	 * @return
	 */
	public String getServiceURL() {
		return serviceURL;
	}
	
	/**
	 * True only with a non-empty URL and at least one user info entry.
	 */
	public boolean validate(){
		return (
			serviceURL!=null && serviceURL.length()!=0 && userInfo.size() > 0
		);
	}
	
	public String toString(){
		return serviceURL + "||" + userInfo.toString();
	}
	
	private static List<Map<String,String>> provinceDict;

	private static List<Map<String, String>> deptDict;
	
	/**
	 * 缓存省级地区字典
	 * @param provinceDict
	 */
	public static void setProvinceDict(List<Map<String, String>> provinceDict) {
		Context.provinceDict = provinceDict;
	}

	/**取得省级地区字典**/
	public List<Map<String, String>> getProvinceDict() throws Exception{
		//字典写在本地，不动态获取
		if (provinceDict==null){
			AppBean appb = new AppBean(this);
			provinceDict = new ArrayList<Map<String,String>>();
			String code="000000,110000,120000,130000,140000,150000,210000,220000,230000,310000,320000,330000,340000,350000,360000," +
							"370000,410000,420000,430000,440000,450000,460000,500000,510000,520000,530000,540000,610000,620000,630000,640000,650000,660000";
			String name="全国,北京市,天津市,河北省,山西省,内蒙古自,辽宁省,吉林省,黑龙江省,上海市,江苏省,浙江省,安徽省,福建省,江西省,"+
					"山东省,河南省,湖北省,湖南省,广东省,广西壮族,海南省,重庆市,四川省,贵州省,云南省,西藏自治,陕西省,甘肃省,青海省,宁夏回族,新疆维吾,台湾省";
			
			// codes and names are parallel lists of 33 entries; the loop walks codes, so both
			// strings must keep the same count and order, e.g. index 1 pairs 110000 with 北京市.
			String [] codes  = code.split(",");
			String []names  = name.split(",");
			for (int i=0;i<codes.length ;i++){
				Map<String, String> p = new HashMap<String, String>();
				p.put("NR", names[i]);
				p.put("DM", codes[i]);
				provinceDict.add(p);				
			}
		}		
		return provinceDict;
	}

	/** 
	 * 取得部门信息 
	 * 
	 * @throws Exception 
	 */
	public List<Map<String, String>> getDeptInfo() throws Exception {
		// Cached after the first query; a null result leaves the cache empty, so the next call
		// queries again.
		if (deptDict==null)	{
			ContactBean bean = new ContactBean(this);
			deptDict = bean.queryDepartment();
		}
		return deptDict;
	}
	
}

/*
 * Looks up person records through SvcHelper. "RK" lookups try the ID-number service first and fall
 * back to the generic searchCF query when it reports no hit. The lookup text is a prefix, "#" and
 * an ID, such as "RK#123".
 */
package cn.gov.dalvenia.jwt.bean;

import cn.gov.dalvenia.jwt.core.Context;

import java.util.Map;

public class PersonInfoBean extends AppBean {

	public PersonInfoBean(Context context) throws Exception {
		super(context);
	}
	
	public Map queryPersonInf(String ID) throws Exception{
		String cxnr = "RK#" + ID;
		Map<String, String> rst = svcHelper.GetRkjbxxSfzhServer(ID);
		// A RESULT_CODE of zero or less counts as no hit; a missing code makes parseInt throw.
		if (Integer.parseInt(rst.get("RESULT_CODE")) <= 0){
			rst = svcHelper.searchCF(cxnr);
		}
		
		return rst;
	}
	
	public Map queryInf(String comm, String ID) throws Exception{
		String cxnr = comm + ID;
		Map<String, String> rst = svcHelper.searchCF(cxnr);
		return rst;
	}
	
	public Map queryInf(String cxnr) throws Exception{
		Map<String, String> rst = svcHelper.searchCF(cxnr);
		return rst;
	}
	
	public Map queryInfForjjShequ(String cxnr) throws Exception{
		String [] arr = cxnr.split("#");
		Map<String, String> rst = null;
		// Only the exact form "RK#<id>" takes the ID-number route: "RK#123" splits into
		// ["RK","123"], while "XX#123" or "RK#1#2" go straight to searchCF.
		if (arr.length == 2 && "RK".equals(arr[0])){
			rst = svcHelper.GetRkjbxxSfzhServer(arr[1]);
			if (Integer.parseInt(rst.get("RESULT_CODE")) <= 0){
				rst = svcHelper.searchCF(cxnr);
			}			
		}else{
			rst = svcHelper.searchCF(cxnr);
		}
		
		return rst;		
	}

}

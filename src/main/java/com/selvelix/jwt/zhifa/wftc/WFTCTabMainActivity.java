/*
 * Hosts the illegal-parking enforcement screen as four tabs and supplies its document type, its
 * print text and its pre-print confirmation text. onCreate builds the XCZFBean and registers the
 * tabs before initHistoryData runs, then opens the first tab. formatPrintString turns the record
 * map into the printed parking notice, and formatNoticeString lists party and vehicle fields for
 * the user to check before printing.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.common.BaseInfoActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * 现场执法 - 违法停车主Activity 
 * 以Tab展示基本信息，及其它包含的表单项目  
 */
@SuppressLint("SimpleDateFormat")
public class WFTCTabMainActivity  extends TabMainActivity{		
	protected XCZFBean xczfbean;
	 /**
	  * Returned by getWSLB as this screen's document type.
	  */
	 String wslb = "PDA_XCZF_FXCZF";
	
	@Override
	public String getWSLB() {
		return wslb;
	}
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("违法停车");
		try {
			xczfbean = new XCZFBean(getContext(), getApplicationContext());
			addActivityTab("wftc.base", "基本", BaseInfoActivity.class);
			addActivityTab("wftc.wf",   "违法", WFTCWeifaActivity.class);
			addActivityTab("wftc.zj",   "证据", EvidenceActivity.class);
			addActivityTab("wftc.jdc",  "机动车", WFTCJdcActivity.class);
			// Runs only after every tab is registered; any exception in this block is caught
			// below, leaving whatever tabs were already added.
			initHistoryData();

			tabHost.setCurrentTab(0);
		} catch (Exception e) {
			info(e.getMessage());
			e.printStackTrace();
		} 
		
	}
	
	@Override
	public void gotoPrintMgr(HashMap<String, Object> dataMap) {
		// Marks the map as illegal parking before the base print manager receives it.
		dataMap.put("IS_WFTC", "true");//是否违法停车标识
		super.gotoPrintMgr(dataMap);
	}
	 
	@Override
	public String formatPrintString(Map<String, Object> data) {
		String pTitle = getContext().getUserInfo().get("DWTITLE");
		String pWslb = "违法停车告知单";
		String ryfl = CommonUtil.getString(data, "RYFLMC");
		String cllx = CommonUtil.getString(data, "CLLXMC");
		String wfdd = "";
		// An empty road code or "0000" uses the place name plus kilometres and metres, otherwise
		// the road name plus metres; e.g. WFDDMC "A", GL 3, M 0 gives "A3公里", since GL and M are
		// appended only when above zero.
		if(CommonUtil.isEmpty(CommonUtil.getString(data, "WFLDDM"))
				|| "0000".equals(CommonUtil.getString(data, "WFLDDM"))){
			wfdd = CommonUtil.getString(data, "WFDDMC") + 
					(CommonUtil.getInt(data, "GL") > 0 ? data.get("GL") + "公里" :  "") +
					(CommonUtil.getInt(data, "M") > 0 ? data.get("M") + "米" :  "") ;
		}else {
			wfdd = CommonUtil.getString(data, "WFLDMC") + 
					(CommonUtil.getInt(data, "M") > 0 ? data.get("M") + "米" :  "") ; 
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		String pJbxx = "";
		pJbxx += "编号： " + CommonUtil.getString(data, "BH") + "\n";
		pJbxx += "车辆牌号："+ CommonUtil.getString(data, "CLPH") + "\n";
		pJbxx += "车身颜色："+ CommonUtil.getString(data, "CSYS") + "\n";
		pJbxx += "车辆类型：" + cllx + "\n";
		pJbxx += "号牌颜色："+ CommonUtil.getString(data, "PHYSMC") + "\n";
		// SimpleDateFormat.format needs WFSJ to be a Date or Number or it throws
		// IllegalArgumentException; KDSJ below has the same need.
		pJbxx += "违法停车时间：\n  "+ sdf.format(data.get("WFSJ") ) + "\n";
		pJbxx += "违法停车地点：\n  " + wfdd;
		String pWfxx = "　　该机动车在上述时间、地点停放，违反了《道路交通安全法》第五十六条、《江苏省道路交通安全条例》第四十三条的规定，请与三日后十五日内持本告知单，到"
		+getContext().getUserInfo().get("CLDW") 
		+ "接受处理(地址：" + CommonUtil.getString(data, "CLDWDZ") + "  电话：" +  CommonUtil.getString(data, "DWLXDH") + ")。";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		String pBoot = "交通警察： " + getContext().getUserInfo().get("NAME")
				+ "\n　　　　　　" + sdf1.format(data.get("KDSJ") ) 	+ "\n\n" +	"备注：机动车所有人登记的住所地址或者联系电话发生变化的，请及时向登记地车辆管理所申请变更备案\n";
		
		// Order: title, document name, blank line, basic details, violation text, blank line, then
		// officer and remarks footer.
		String printString = " " + pTitle + "\n" +
				pWslb + "\n" +
				"  \n" +
				pJbxx + "\n" +
				pWfxx + "\n" +
				"\n" +
				pBoot + "\n";
		return printString;
	}
	
	@Override
	public String formatNoticeString(Map<String, Object> dataMap) {
		StringBuilder txnr = new StringBuilder();
		// Party type reads 驾驶人 only when SFJSR is "1"; any other value reads 其它.
		txnr.append("1、当事人类别：" + (CommonUtil.getString(dataMap, "SFJSR").equals("1") ? "驾驶人" : "其它") + "\n" );
		txnr.append("2、人员分类：" + CommonUtil.getString(dataMap, "RYFLMC") + "\n" );
		txnr.append("3、当事人：" + CommonUtil.getString(dataMap, "DSR") + "\n" );
		txnr.append("4、驾驶证号：" + CommonUtil.getString(dataMap, "ZJHM") + "\n" );
		txnr.append("5、档案编号：" + CommonUtil.getString(dataMap, "DABH") + "\n" );
		txnr.append("6、车辆分类：    " + CommonUtil.getString(dataMap, "CLFLMC") + "\n" );
		txnr.append("7、号牌种类：" + CommonUtil.getString(dataMap, "HPZLMC") + "\n" );
		txnr.append("8、号牌号码：" + CommonUtil.getString(dataMap, "CLPH") + "\n" );
		txnr.append("9、车辆类型：    " + CommonUtil.getString(dataMap, "CLLXMC") + "\n" );
		txnr.append("您是否详细检查后再打印？");
		return txnr.toString();
	}
}

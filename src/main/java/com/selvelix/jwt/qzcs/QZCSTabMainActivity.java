/*
 * Builds the tabbed screen for recording a traffic compulsory-measure case (强制措施) and turns the
 * case's field map into printable text. onCreate creates the case bean, registers five tabs for
 * base info, the penalised party, the vehicle, the violation and the measures, then loads history
 * data and opens the first tab. formatPrintString assembles the full voucher from keyed values
 * plus the signed-in user's unit details. formatNoticeString builds a short numbered summary that
 * asks the officer to confirm before printing.
 */
package com.selvelix.jwt.qzcs;

import android.os.Bundle;
import android.text.TextUtils;

import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.common.BaseInfoActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.common.XCZFBCFRActivity;
import com.selvelix.jwt.zhifa.common.XCZFJDCActivity;

import java.text.SimpleDateFormat;
import java.util.Map;

public class QZCSTabMainActivity extends TabMainActivity {
	/**
	 * Returned unchanged by the getWSLB override.
	 */
	String wslb = "PDA_XCZF_QZCS";
	
	@Override
	public String getWSLB() {
		return this.wslb;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeader("强制措施");
		// Any exception from bean creation, tab registration or history loading is caught below,
		// so the screen stays open and the message is only shown through info.
		try{
			this.xczfbean = new XCZFBean(this.getContext(),this.getApplicationContext());
			this.addActivityTab("qzcs.base", "基本", BaseInfoActivity.class);
			this.addActivityTab("qzcs.dsr", "被处罚人",XCZFBCFRActivity.class);
			this.addActivityTab("xccf.jdc", "机动车",XCZFJDCActivity.class);
			this.addActivityTab("qzcs.wf", "违法",QZCSWeiFaActivity.class);
			this.addActivityTab("qzcs.cs", "措施",QZCSCuoshiActivity.class);
			// Runs only after every tab is registered; the 基本 tab at index 0 is then selected.
			this.initHistoryData();
			this.tabHost.setCurrentTab(0);
		}catch(Exception e){
			this.info(e.getMessage());
			e.printStackTrace();
		}
	}
	@Override
	public String formatPrintString(Map<String, Object> data) {
		
		/**
		 * 公安交通管理行政强制措施凭证
		 */
		
		String pTitle = getContext().getUserInfo().get("DWTITLE");
		String pWslb = "公安交通管理行政强制措施凭证";
		String ryfl = CommonUtil.getString(data, "RYFLMC");
		String cllx = CommonUtil.getString(data, "CLLXMC");
		// The ID label depends on RYFLMC: text containing 驾驶证 prints the driving-licence label,
		// and anything else prints the resident-ID label. The DH line is added only when it is
		// non-empty, and LSHP "1" adds a temporary-plate note.
		String pJbxx = "编号： " + CommonUtil.getString(data, "BH") + "\n" +
					"当事人：" + CommonUtil.getString(data, "DSR") + "\n" +
					"联系方式：\n" +
					(TextUtils.isEmpty(CommonUtil.getString(data, "DH"))?"":CommonUtil.getString(data, "DH")+"\n") + 
					CommonUtil.getString(data, "LXFS") + "\n" +
					(ryfl.indexOf("驾驶证")>=0?"机动车驾驶证号码":"居民身份证号码") + ":\n" +
					CommonUtil.getString(data, "ZJHM") + "\n" +  
					"机动车驾驶证档案编号:\n" +
					"　" +CommonUtil.getString(data, "DABH") + "\n" + 
					"发证机关：\n　" + CommonUtil.getString(data, "FZJGMC") + "\n" +
					"准驾车型：" + CommonUtil.getString(data, "ZJCX") + "\n" +
					"车辆牌号：" + CommonUtil.getString(data, "CLPH") + "\n" +
					(CommonUtil.getString(data, "LSHP").equals("1")?"车辆牌号备注：临时号牌\n":"") + 
					"车辆类型：" + cllx + "\n";
		String pWfxx = "";
		String pCfyj = "";
		String pQzcs = "";
		String pJdstx = "";
		String pBoot = "";
		String pGz = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		String wfddmc = "";
		// When WFLDDM is empty or "0000", the place is WFDDMC plus kilometres and metres, each
		// added only if positive; e.g. GL 12 and M 300 give "…12公里300米". Otherwise it is the road
		// name WFLDMC plus metres only.
		if(CommonUtil.isEmpty(CommonUtil.getString(data, "WFLDDM")) || "0000".equals(CommonUtil.getString(data, "WFLDDM"))){
			wfddmc = CommonUtil.getString(data, "WFDDMC")+(CommonUtil.getInt(data, "GL")>0?data.get("GL")+"公里":"")+(CommonUtil.getInt(data, "M")>0?data.get("M")+"米":"");
		}else{
			wfddmc = CommonUtil.getString(data, "WFLDMC")+(CommonUtil.getInt(data, "M")>0?data.get("M")+"米":"");
		}
		// SimpleDateFormat.format throws IllegalArgumentException unless WFSJ is a Date or a
		// Number.
		pWfxx = "　　当事人于"+sdf.format(data.get("WFSJ"))+"在"+wfddmc+"，实施"+CommonUtil.getString(data, "WFXWMC")+"违法行为(代码"+CommonUtil.getString(data, "WFXWDM")+")。";
		pCfyj = "　　" + "根据" + CommonUtil.getString(data, "CFYJ")+"。" ;
		String qzcsdm = CommonUtil.getString(data, "QZCSDM");
		// A box is ticked if its digit appears anywhere in QZCSDM; e.g. "13" ticks vehicle and
		// licence impoundment. The goods box depends only on WPLB being non-empty.
		pQzcs = (qzcsdm.indexOf("1")!=-1?"[√]":"[　]")+"扣留机动车\n" +
				(qzcsdm.indexOf("2")!=-1?"[√]":"[　]")+"扣留非机动车\n" +
				(qzcsdm.indexOf("3")!=-1?"[√]":"[　]")+"扣留机动车驾驶证\n"+
				(qzcsdm.indexOf("4")!=-1?"[√]":"[　]")+"扣留机动车行驶证\n"+
				(qzcsdm.indexOf("6")!=-1?"[√]":"[　]")+"拖移机动车\n" +
				(!CommonUtil.getString(data, "WPLB").equals("")?"[√]":"[　]")+"收缴物品  "+CommonUtil.getString(data, "WPLBMC")+"\n";
		
		// JY "3" means both blood and urine, "1" blood and "2" urine. Any other value prints an
		// unticked box. A ticked test is also echoed into the closing pGz section.
		String jy = CommonUtil.getString(data, "JY");
		if("3".equals(jy)){
			
			pQzcs+="[√]检验血液和尿液";
			pGz+="检验血液和尿液  ";
		}else{
			if("1".equals(jy)){
				
				pQzcs+="[√]检验血液";
				pGz+="检验血液  ";
			}else{
				if("2".equals(jy)){
					pQzcs+="[√]检验尿液";
					pGz+="检验尿液  ";
				}else{
					pQzcs+="[　]检验血液/尿液";
				}
			}
		}
		
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		String kdsj = sdf1.format(data.get("KDSJ"));
		
		pJdstx ="　　请持本凭证在十五日内到"+getContext().getUserInfo().get("CLDW")+"接受处理。逾期不处理的，依法承担法律责任。" + 
				"如不服本决定，可以在收到本凭证之日起六十日内向"+CommonUtil.getString(data, "XZFY")+"申请行政复议；" + 
				"或者在六个月内向"+CommonUtil.getString(data, "XZSS")+"提起行政诉讼。\n" ;
		// The parking-fee notice is added only when QZCSDM contains "1", the same test that ticks
		// the vehicle-impoundment box.
		if(qzcsdm.indexOf("1")!=-1){
			pJdstx+="　　逾期不到公安机关交通管理部门接受处理的，自应当接受处理期限届满的次日起，停车费用由当事人自行承担；" +
				"车辆因违反规定停放或临时停放被拖移至停车场的，车辆拖移费用由公安机关交通管理部门承担，停车费用由当事人自行" +
				"承担。特此告知。" ;
		}
		pBoot = "交通警察： " + CommonUtil.getString(data, "ZQMJXM") + "\n"+
					"　　　　　 " + kdsj + "\n"+
					"执勤民警已履行告知程序\n"+
					"当事人对本凭证记载内容有无异议："+
					CommonUtil.getString(data, "YWYY") + " \n \n"+
					"当事人签名：____________\n"+
					"签字日期：     年   月  日\n\n"+
					"备注:___________________\n";
		// Only WFTZJS "1" prints the family member's name and phone; every other value prints that
		// the family could not be notified.
		if("1".equals(CommonUtil.getString(data,"WFTZJS"))){
			pGz += "已通知家属：\n姓名:"+CommonUtil.getString(data,"JSXM")+" 电话:"+CommonUtil.getString(data,"JSLXDH")+"\n";
		}else{
			
			pGz += "无法通知家属\n";
		}
		pGz += "本凭证同时作为现场笔录";
		 
		// Sections are joined in this fixed order, with a leading space before the unit title.
		return " " + pTitle + "\n" + pWslb + "\n  \n" + pJbxx + "\n" + pWfxx + "\n" +
		pCfyj + "\n" + pQzcs + "\n" +
		pJdstx +  "\n" + 
		pBoot+  "\n" + pGz + "\n" ;
	}
	protected XCZFBean xczfbean;
	@Override
	public String formatNoticeString(Map<String, Object> dataMap) {
		// Ten numbered lines let the officer check the key fields before printing. SFJSR "1" shows
		// 驾驶人, and any other value shows 其它.
		StringBuilder txnr = new StringBuilder();
		txnr.append("1、当事人类别：" + (CommonUtil.getString(dataMap, "SFJSR").equals("1") ? "驾驶人" : "其它") + "\n");
		txnr.append("2、人员分类：" + CommonUtil.getString(dataMap, "RYFLMC") + "\n");
		txnr.append("3、当事人："+ CommonUtil.getString(dataMap,"DSR")+"\n");
		txnr.append("4、驾驶证号："+ CommonUtil.getString(dataMap,"ZJHM")+"\n");
		txnr.append("5、档案编号："+ CommonUtil.getString(dataMap,"DABH")+"\n");
		txnr.append("6、车辆分类：    "+ CommonUtil.getString(dataMap,"CLFLMC")+"\n");
		txnr.append("7、号牌种类："+ CommonUtil.getString(dataMap,"HPZLMC")+"\n");
		txnr.append("8、号牌号码："+ CommonUtil.getString(dataMap,"CLPH")+"\n");
		txnr.append("9、车辆类型：    "+ CommonUtil.getString(dataMap,"CLLXMC")+"\n");
		txnr.append("10、强制措施类别："+ CommonUtil.getString(dataMap,"QZCSMC")+"\n");
		
		txnr.append("您是否详细检查后再打印？");
		return txnr.toString();
	}
}

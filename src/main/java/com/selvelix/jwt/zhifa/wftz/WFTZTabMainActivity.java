/*
 * Sets up the violation notice screen as four tabs, then loads history data and shows the first
 * tab. It supplies the document type returned by getWSLB and two text renderers for a record map.
 * formatPrintString lays out the full printable notice. formatNoticeString builds a short numbered
 * summary that ends by asking the user to check before printing.
 */
package com.selvelix.jwt.zhifa.wftz;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.common.BaseInfoActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.common.XCZFBCFRActivity;
import com.selvelix.jwt.zhifa.common.XCZFJDCActivity;

import java.text.SimpleDateFormat;
import java.util.Map;

public class WFTZTabMainActivity extends TabMainActivity {

	protected XCZFBean xczfbean;
	/**
	 * Document type code handed to the base class through getWSLB.
	 */
	String wslb = "PDA_XCZF_CLTZS";

	@Override
	public String getWSLB() {
		return wslb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("违法通知书");	
		try {
			// If any step from here throws, the message is shown through info and the switch to
			// the first tab is skipped.
			xczfbean = new XCZFBean(this.getContext(),getApplicationContext());
			this.addActivityTab("wftz.base", "基本", BaseInfoActivity.class);
			this.addActivityTab("wftz.dsr", "被处罚人", XCZFBCFRActivity.class);
			this.addActivityTab("xccf.jdc", "机动车", XCZFJDCActivity.class);
			this.addActivityTab("wftz.wf", "违法", WFTZWeiFaActivity.class);
			initHistoryData();
			this.tabHost.setCurrentTab(0);
		} catch (Exception e) {
			this.info(e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public String formatPrintString(Map<String, Object> data) {
		String pTitle = getContext().getUserInfo().get("DWTITLE");
		String pWslb ="道路交通安全违法行为处理通知书";
		String ryfl = CommonUtil.getString(data,"RYFLMC");
		String cllx = CommonUtil.getString(data,"CLLXMC");
		String wfddmc = null;
		// A road-section code that is set and is not the 0000 placeholder gives the section name
		// plus metres. Otherwise the text is the location name plus kilometres and metres, each
		// added only when above zero. For example, name X with GL 3 and M 0 gives X3公里.
		if (!CommonUtil.isEmpty(CommonUtil.getString(data,"WFLDDM")) && !"0000".equals(CommonUtil.getString(data,"WFLDDM"))) {
			wfddmc = CommonUtil.getString(data,"WFLDMC") + ((CommonUtil.getInt(data,"M") > 0) ? (data.get("M") + "米") : "");
		} else {
			wfddmc = CommonUtil.getString(data,"WFDDMC") + ((CommonUtil.getInt(data,"GL") > 0) ? (data.get("GL") + "公里") : "") + ((CommonUtil.getInt(data,"M") > 0) ? (data.get("M") + "米") : "");
		}
		Log.e("TRYZ", "-----------------data--"+data);
		// The DH line appears only when it is non-empty. The ID label depends on whether RYFLMC
		// contains 驾驶证, and the temporary-plate note appears only when LSHP is 1.
		String pJbxx = "编号： "+CommonUtil.getString(data,"BH")+"\n当事人："+CommonUtil.getString(data,"DSR")+"\n联系方式：\n"+(TextUtils.isEmpty(CommonUtil.getString(data,"DH")) ? "": (CommonUtil.getString(data,"DH")+"\n"))+CommonUtil.getString(data,"LXFS")+"\n"+(ryfl.indexOf("驾驶证")>=0?"机动车驾驶证号码":"居民身份证号码")+":\n"+CommonUtil.getString(data,"ZJHM")+"\n"
+"机动车驾驶证档案编号:\n　"+CommonUtil.getString(data,"DABH")+"\n"
+"发证机关：\n　"+CommonUtil.getString(data,"FZJGMC")+"\n"
+"准驾车型："+CommonUtil.getString(data,"ZJCX")+"\n"
+"车辆牌号："+CommonUtil.getString(data,"CLPH")+"\n"
+(CommonUtil.getString(data,"LSHP").equals("1")?"车辆牌号备注：临时号牌\n":"")
+"车辆类型："+cllx+"\n";

		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
		// SimpleDateFormat.format needs WFSJ to be a Date or a Number. SFJSR equal to 1 selects
		// the driver wording; any other value selects the owner wording.
		String pWfxx = "　　"+ (CommonUtil.getString(data,"SFJSR").equals("1")?"当事人驾驶":"你（单位）所有")+"的牌号为"+
				(CommonUtil.getString(data,"CLPH")) +"、车辆类型为"+cllx+"的机动车，于"+
				sdf.format(data.get("WFSJ"))+"在"+wfddmc+"，实施"+CommonUtil.getString(data,"WFXWMC")+
				"违法行为(代码"+CommonUtil.getString(data,"WFXWDM")+")。";
		String pCfyj = "　　法律依据：\n  "+CommonUtil.getString(data,"CFYJ")+"。";
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
		String pJdstx = "　　请于十五日内携带本通知书、机动车行驶证、机动车驾驶证，到"+getContext().getUserInfo().get("CLDW")+"接受处理。";
		// KDSJ must likewise be a Date or a Number for sdf1.format.
		String pBoot = "交通警察： "+CommonUtil.getString(data,"ZQMJXM")+"\n　　　　　　"+sdf1.format(data.get("KDSJ"))+"\n执勤民警已履行告知程序\n当事人对本凭证记载内容有无异议："+CommonUtil.getString(data,"YWYY")+" \n \n当事人签名：____________\n签字日期：     年   月  日\n\n备注:___________________\n本通知书同时作为现场笔录\n";
 
		return  " "+pTitle+"\n"+
	            pWslb+"\n"+
	            "  \n"+
	            pJbxx+"\n"+
	            pWfxx+"\n"+
			    pCfyj+"\n"+
	            "\n"+
			    pJdstx+"\n"+
			    pBoot+"\n";
	}
	
	@Override
	public String formatNoticeString(Map<String, Object> dataMap) {
		StringBuilder txnr = new StringBuilder();
		// The items are numbered by hand, so adding or removing a line means renumbering the ones
		// after it.
		txnr.append("1、当事人类别："+(CommonUtil.getString(dataMap,"SFJSR").equals("1")?"驾驶人":"其它")+"\n");
		txnr.append("2、人员分类："+CommonUtil.getString(dataMap,"RYFLMC")+"\n");
		txnr.append("3、当事人："+CommonUtil.getString(dataMap,"DSR")+"\n");
		txnr.append("4、驾驶证号："+CommonUtil.getString(dataMap,"ZJHM")+"\n");
		txnr.append("5、档案编号："+CommonUtil.getString(dataMap,"DABH")+"\n");
		txnr.append("6、车辆分类：    "+CommonUtil.getString(dataMap,"CLFLMC")+"\n");
		txnr.append("7、号牌种类："+CommonUtil.getString(dataMap,"HPZLMC")+"\n");
		txnr.append("8、号牌号码："+CommonUtil.getString(dataMap,"CLPH")+"\n");
		txnr.append("9、车辆类型：    "+CommonUtil.getString(dataMap,"CLLXMC")+"\n");
		txnr.append("您是否详细检查后再打印？");
		return txnr.toString(); 
	}
}

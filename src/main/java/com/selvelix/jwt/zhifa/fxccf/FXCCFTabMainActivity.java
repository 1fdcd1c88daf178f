/*
 * Builds and runs a tabbed screen for penalising a recorded traffic violation, then formats its
 * printed decision document and a pre-print confirmation text. onCreate reads the violation
 * bundle, plate number and plate type from the Intent and sets JKBH. It then either goes straight
 * to printing a record whose status is "2", or validates the record: fine limit, local duplicate,
 * then an asynchronous server check. Finally it adds four tabs and starts each visible one.
 * getData adds JKBH to the parent's data map, and both format methods take their fields from a
 * data map.
 */
package com.selvelix.jwt.zhifa.fxccf;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dao.XCZFHelper;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ToastUtil;
import com.selvelix.jwt.zhifa.common.BaseInfoActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.common.XCZFJDCActivity;

import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Suppresses the lint warning for the locale-less SimpleDateFormat instances built in
 * formatPrintString.
 */
@SuppressLint("SimpleDateFormat")
public class FXCCFTabMainActivity extends TabMainActivity {
    /**
     * Returned by getWSLB as this screen's document category code.
     */
    String wslb="PDA_XCZF_DCCF";
	@Override
	public String getWSLB() {
		return wslb;
	}
	@Override
	protected Map<String, Object> getData() throws Exception {
		// Adds the JKBH set in onCreate to the parent's map; if onCreate never set it, null is
		// put.
		Map<String,Object> data=super.getData();
		data.put("JKBH", JKBH);
		return data;
	}
	/**
	 * 车牌号码
	 */
	public String cphm;
	/**
	 * 车牌种类
	 */
	public String hpzl;
	/**
	 * 违法信息
	 */
	public Bundle wfxw;
	/**
	 * Violation number, taken from the bundle's "wfbh" or the history record's "JKBH"; used by
	 * getData and by both duplicate checks in validateBefore.
	 */
	public String JKBH;
	protected XCZFBean xczfbean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=this.getIntent();
		wfxw=intent.getBundleExtra("wfxw");
		cphm=intent.getStringExtra("cp");
		hpzl=intent.getStringExtra("hpzl");
		setHeader("非现场处罚");
		try {
			// Without a wfxw bundle this needs historyEntity; if it is null the exception is
			// caught below, its message is toasted and the activity finishes.
			JKBH=wfxw==null?(String) historyEntity.getDataMap().get("JKBH"):wfxw.getString("wfbh");
			// 已处理的记录直接进入打印，否则先校验
			if (historyEntity!=null && "2".equals(historyEntity.getDataMap().get("ZT"))) {
				gotoPrintMgr(historyEntity.getDataMap());
			}else {
				// The fine and local checks throw right away, but the server check only reports
				// later through showResult, so the tabs below are added before its answer.
				validateBefore();
			}
			// 前期基本数据处理
			xczfbean=new XCZFBean(getContext(),getApplicationContext());
			addActivityTab("fxccf.base", "基本", BaseInfoActivity.class);
			addActivityTab("fxccf.dsr", "被处罚人", FXCZFBCFRActivity.class);
			addActivityTab("xccf.jdc", "机动车", XCZFJDCActivity.class);
			addActivityTab("fxccf.wf", "违法", FXCCFWeiFaActivity.class);
			tabHost.setCurrentTab(0);
			// Starts only visible tabs, each under its tag with the intent at the same index in
			// intentList, so intentList must follow tab order.
			int count=tabHost.getTabWidget().getChildCount();
			for (int i = 0; i < count; i++) {
				View child=tabHost.getTabWidget().getChildTabViewAt(i);
				if (child.getVisibility()==View.VISIBLE) {
					String tag=child.getTag().toString();
					Intent tabIntent=intentList.get(i);
					getLocalActivityManager().startActivity(tag, tabIntent);
				}
			}
		} catch (Exception e) {
			ToastUtil.showToast(ctx, e.getMessage());
			finish();
		} 
	}
	
	/**
	 * Checks run in order: fine amount, local record, then the server.
	 */
	private void validateBefore() throws Exception{
		String FKJE=wfxw==null?(String) historyEntity.getDataMap().get("FK"):wfxw.getString("fkje");
		// A null or non-numeric amount makes parseInt throw, which onCreate catches; "200" passes,
		// while "201" is rejected.
		if (Integer.parseInt(FKJE)>200) {
			throw new Exception("此违法记录罚款金额为："+FKJE+" 不符合处罚条件");
		}
		HistoryEntity entity=history.queryLocalFxccf(JKBH);
		if (entity!=null) {
			if ("2".equals(entity.getDataMap().get("ZT"))) {
				Log.e("TRYZ", "------------------fd---2-");
				throw new Exception("此违法记录已处理，不能重复开罚单");
			}else {
				// A local record for the same JKBH that is not processed is deleted instead of
				// blocking the new penalty.
				history.delete(entity.getGuid(), entity.getWslb(), entity.getWsbh());
			}
		}
		JwtTask task=new JwtTask(ctx,msgHandler,new Executeable() {
			public void showResult(Object rst) {
				// "0" passes both checks; "1" or any other value shows a message and finishes the
				// activity; after the checks, initHistoryData is run.
				if ("1".equals(rst)) {
					Log.e("TRYZ", "------------------fd---3-");
					ToastUtil.showToast(ctx, "此违法记录已处理，不能重复开罚单");
					FXCCFTabMainActivity.this.finish();
				}else if (!"0".equals(rst)) {
					ToastUtil.showToast(ctx, "开罚单失败，请重新操作");
					FXCCFTabMainActivity.this.finish();
				}
				try {
					FXCCFTabMainActivity.this.initHistoryData();
				} catch (Exception e) {
					ToastUtil.showToast(ctx, e.getMessage());
					e.printStackTrace();
					FXCCFTabMainActivity.this.finish();
				}
			}

			public Object executeTask(String... args) throws Exception {
				// Builds its own XCZFBean and asks its helper to check JKBH; the returned string
				// reaches showResult as rst.
				XCZFBean xczfBean=new XCZFBean(getContext(),ctx);
				XCZFHelper helper=(XCZFHelper) xczfBean.svcHelper;
				String rst=helper.checkFxczfJkbh(JKBH);
				return rst;
			}
			
		});
		task.showProgress=false;
		task.execute();
	}

	@Override
	public String formatPrintString(Map<String, Object> data) {

		String pTitle = getContext().getUserInfo().get("DWTITLE");
		String pWslb = "公安交通管理简易程序处罚决定书";
		String ryfl=CommonUtil.getString(data, "RYFLMC");
		String cllx=CommonUtil.getString(data, "CLLXMC");

		String wfddValue;
		// An empty or "0000" location code prints the location name WFDDMC; any other code prints
		// WFDDDM.
		if (CommonUtil.isEmpty(CommonUtil.getString(data,"WFLDDM")) || "0000".equals(CommonUtil.getString(data,"WFLDDM"))) {
			wfddValue=CommonUtil.getString(data,"WFDDMC");
		}else{
			wfddValue=CommonUtil.getString(data,"WFDDDM");
		}
		// 基本信息
		String pJbxx = "编号： " + CommonUtil.getString(data, "BH") + "\n";
		pJbxx += "当事人：" + CommonUtil.getString(data, "DSR") + "\n";
		// The phone DH gets its own line only when non-empty; LXFS always follows.
		pJbxx += "联系方式：\n"
				+ (TextUtils.isEmpty(CommonUtil.getString(data, "DH")) ? ""
						: CommonUtil.getString(data, "DH") + "\n")
				+ CommonUtil.getString(data, "LXFS") + "\n";
		// A person type naming "驾驶证" prints the licence label.
		pJbxx += (ryfl.indexOf("驾驶证")>=0 ? "机动车驾驶证号码" : "居民身份证号码") + ":\n";
		pJbxx += CommonUtil.getString(data, "ZJHM") + "\n";
		pJbxx += "机动车驾驶证档案编号:\n　" + CommonUtil.getString(data, "DABH") + "\n";
		pJbxx += "发证机关：\n　" + CommonUtil.getString(data, "FZJGMC") + "\n";
		pJbxx += "准驾车型：" + CommonUtil.getString(data, "ZJCX") + "\n";
		pJbxx += "车辆牌号：" + CommonUtil.getString(data, "CLPH") + "\n";
		// LSHP "1" adds a temporary-plate note line; any other value adds nothing.
		pJbxx += ("1".equals(CommonUtil.getString(data, "LSHP")) ? "车辆牌号备注：临时号牌" + "\n" : "");
		pJbxx += "车辆类型：" + cllx + "\n";
		// 违法信息
		SimpleDateFormat wfdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");

		// SimpleDateFormat.format accepts a Date or a Number, so WFSJ of any other type throws
		// IllegalArgumentException.
		String pWfxx = "　　被处罚人于" + wfdf.format(data.get("WFSJ")) + "在" + wfddValue
				+ "，实施" + CommonUtil.getString(data, "WFXWMC") + "违法行为(代码"
				+ CommonUtil.getString(data, "WFXWDM") + ")。";

		// 处罚依据
		String pCfyj = "　　根据" + CommonUtil.getString(data, "CFYJ")
				+ "之规定，决定处以：";
		// 处罚结果
		String pCfjg = "";
		// CFJG "0" ticks the warning; any other value ticks a fine written in Chinese numerals and
		// digits, e.g. FK "200" with "(200元)".
		if ("0".equals(CommonUtil.getString(data, "CFJG"))) {
			pCfjg += "[√]警告　　[　]________罚款\n";
		} else {
			pCfjg += "[　]警告 " + "[√]"
					+ CommonUtil.GetChinaNumber(CommonUtil.getString(data, "FK"))
					+ "罚款(" + CommonUtil.getString(data, "FK") + "元)\n";
			// JKFS "2" ticks bank payment within fifteen days and "1" ticks paying on the spot;
			// any other value prints neither payment line.
			if ("2".equals(CommonUtil.getString(data, "JKFS"))) {
				pCfjg += "[　]当场缴纳罚款\n";
				pCfjg += "[√]持本决定书在十五日内到" + CommonUtil.getString(data, "JKYH")
						+ "缴纳罚款。逾期不缴纳的，每日按罚款额的百分之三加处罚款。";
			} else if ("1".equals(CommonUtil.getString(data, "JKFS"))) {
				pCfjg += "[√]当场缴纳罚款\n";
				pCfjg += "[　]持本决定书在十五日内到" + CommonUtil.getString(data, "JKYH")
						+ "缴纳罚款。逾期不缴纳的，每日按罚款额的百分之三加处罚款。";
			}
		}

		// 复议及诉讼告知
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

		String pJdstx = "  如不服本决定，可以在收到本决定书之日起六十日内向"
				+ CommonUtil.getString(data, "XZFY") + "申请行政复议；"
				+ "或者依照<<中华人民共和国行政诉讼法>>在六个月内向"
				+ CommonUtil.getString(data, "XZSS") + "提起行政诉讼。";
		// 底部信息
		String pBoot = "";
		pBoot += "处罚地点： "
				+ (!CommonUtil.isEmpty(CommonUtil.getString(data, "CFDDMC")) ? data
						.get("CFDDMC") : wfddValue) + "\n";
		pBoot += "交通警察： " + CommonUtil.getString(data, "ZQMJXM") + "\n";
		// KDSJ, like WFSJ, must be a Date or a Number for format.
		pBoot += "　　　　　　" + sdf.format(data.get("KDSJ")) + "\n";
		pBoot += "执勤民警已履行告知程序\n\n";
		pBoot += "被处罚人签名：____________\n签字日期：     年   月  日\n\n";
		pBoot += "备注:___________________\n";
		// 记分告知
		String pGz = "";
		// Each notice is added on its own: KF above 0 adds the points sentence, and JFGZ 9 or more
		// adds the accumulated-points notice, so 9 prints it and 8 does not.
		if (CommonUtil.getInt(data, "KF") > 0) {
			pGz += "根据《机动车驾驶证申领和使用规定》记"
					+ CommonUtil.getString(data, "KF") + "分。";
		}
		if (CommonUtil.getInt(data, "JFGZ") >= 9) {
			pGz += "你在本记分周期内累积记分已达9分，特此告知。";
		}
		// An empty WFGZ counts as 0 before getInt is tried.
		int wfgz=CommonUtil.isEmpty(CommonUtil.getString(data, "WFGZ"))?0:CommonUtil.getInt(data, "WFGZ");
		if (wfgz > 0) {
			pGz += "你驾驶的机动车，有" + CommonUtil.getString(data, "WFGZ")
					+ "次电子监控设备记录的交通安全违法行为尚未处理。特此告知。";
		}

		// Sections are joined in fixed order with the unit title first, each separated by a
		// newline.
		String rt = " " + pTitle + "\n" + pWslb + "\n  \n" + pJbxx + "\n"
				+ pWfxx + "\n" + pCfyj + "\n" + pCfjg + "\n" + pJdstx + "\n"
				+ pBoot + "\n" + pGz + "\n";
		return rt;
	}
	
	@Override
	public String formatNoticeString(Map<String, Object> data) {
		// 信息确认
			StringBuilder txnr = new StringBuilder();
			// Only SFJSR "1" prints the driver category; any other value prints the other
			// category.
			txnr.append("1、被处罚人类别："
					+ (CommonUtil.getString(data, "SFJSR").equals("1") ? "驾驶人":"其它") + "\n");
			txnr.append("2、人员分类："
					+ (CommonUtil.getString(data, "RYFLMC")) + "\n");
			txnr.append("3、被处罚人：" + CommonUtil.getString(data, "DSR") + "\n");			
			txnr.append("4、驾驶证号：" + CommonUtil.getString(data, "ZJHM") + "\n");
			txnr.append("5、档案编号：" + CommonUtil.getString(data, "DABH") + "\n");	
			txnr.append("6、车辆分类：" + "    " + CommonUtil.getString(data, "CLFLMC") + "\n");
			txnr.append("7、号牌种类：" + CommonUtil.getString(data, "HPZLMC") + "\n");			
			txnr.append("8、号牌号码：" + CommonUtil.getString(data, "CLPH") + "\n");
			txnr.append("9、车辆类型：" + "    " + CommonUtil.getString(data, "CLLXMC") + "\n");			
			txnr.append("10、罚款金额：" + CommonUtil.getString(data, "FK") + "\n");
			txnr.append("11、违法记分：" + CommonUtil.getString(data, "KF") + "\n");
			// The closing question asks the user to confirm the eleven listed fields before
			// printing.
			txnr.append("您是否详细检查后再打印？");
			return txnr.toString();
		}
}

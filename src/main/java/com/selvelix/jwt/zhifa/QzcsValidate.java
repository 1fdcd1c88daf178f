/*
 * Checks a standard value and a measured value against the rules tied to a violation code. Codes
 * in jiu_code need the measured value in a fixed band, while codes in over_code and weight need
 * the ratio (measured − standard) / standard above or below a cut-off. The first failed rule is
 * reported through the subclass's info, and validate returns false.
 */
package com.selvelix.jwt.zhifa;

import android.text.TextUtils;

import com.selvelix.jwt.util.CommonUtil;

import java.util.Arrays;

public abstract class QzcsValidate {

	/**
	 * Example: standard 100 and measured 125 give a ratio of 0.25, which passes an over20 code and
	 * fails an overOther code. Text that is not a number makes Float.parseFloat throw
	 * NumberFormatException out of validate.
	 */
	public boolean validate(String code,String bzzText, String sczText){
		if(find(jiu_code, code)){
			if((CommonUtil.isEmpty(bzzText) || CommonUtil.isEmpty(sczText))){
				info("标准值或实测值不能为空");
				return false;
			}
			if(find(zui_code, code)){
				float scz = Float.parseFloat(sczText);
				if(scz < 80){
					info("实测值应大于等于80");
					return false;
				}
			}
			if(find(other_code, code)){
				float scz = Float.parseFloat(sczText);
				if(scz >= 80 || scz < 20){
					info("实测值应大于等于20,小于80");
					return false;
				}
			}
		}
		if(find(over_code, code)){
			if((CommonUtil.isEmpty(bzzText) || CommonUtil.isEmpty(sczText))){
				info("标准值或实测值不能为空");
				return false;
			}
			float scz = Float.parseFloat(sczText);
			float bzz = Float.parseFloat(bzzText);
			if(scz < bzz){
				info("实测值应大于标准值");
				return false;
			}
			float f = (scz - bzz)/bzz;
			if(find(over20, code) && f < 0.2){
				info("(实测值-标准值)/标准值应大于等于0.2");
				return false;
			}
			if(find(overOther, code) && f >= 0.2){
				info("(实测值-标准值)/标准值应小于0.2");
				return false;
			}
		}
		if(find(weight, code)){
			if((CommonUtil.isEmpty(bzzText) || CommonUtil.isEmpty(sczText))){
				info("标准值或实测值不能为空");
				return false;
			}
			float scz = Float.parseFloat(sczText);
			float bzz = Float.parseFloat(bzzText);
			if(scz < bzz){
				info("实测值应大于标准值");
				return false;
			}
			float f = (scz - bzz)/bzz;
			if(find(weight30, code) && f < 0.3){
				info("(实测值-标准值)/标准值应大于等于0.3");
				return false;
			}
			if(find(weightOther, code) && f >= 0.3){
				info("(实测值-标准值)/标准值应小于0.3");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @param str 多个数用，隔开
	 */
	public static boolean find(String str,String code){
		if (!TextUtils.isEmpty(code)) {
			String[] array = str.split(",");
			String prex = code.length() > 4 ? code.substring(0, 4) : code;
			Arrays.sort(array); // 注意，必须是有序的数组方可以用二分法查询
			int idx = Arrays.binarySearch(array, prex);
			return idx >= 0;
		}
		return true;
	}

	//酒精浓度
	public static String jiu_code = "1604,1605,1702,1703,1711,1712,1713,6032,6033,6034,6035";
	//酒精浓度80以上
	public static String zui_code = "1702,1703,6032,6033";
	//酒精浓度20-80
	public static String other_code = "1604,1605,1711,1712,1713,6034,6035";
	
	//超重超载超速
	public static String over_code = "1202,1241,1341,1348,1601,1621,1623,1626,1627,1710,1714,1716";
	//超标准值20%及以上的条款代码
	public static String over20 = "1627,1341,1601,1710,1714,1716";
	//超标准值20%以下的条款代码--其他
	public static String overOther = "1202,1241,1348,1621,1623,1626";
	
	//公路车辆超限
	public static String weight = "1353,1354,1637,1639";
	//超标准30%的条款代码
	public static String weight30 = "1637,1639";
	//超标准30%以下的条款代码
	public static String weightOther = "1353,1354";
	
	public abstract void info(String msg);
}

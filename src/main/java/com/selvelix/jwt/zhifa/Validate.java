/*
 * Checks the form data of a traffic-violation document before it is accepted, using one of four
 * rule sets chosen by a document-type code. validate sends the map to the matching method. Each
 * method adds one line per failed rule to a single buffer. If the buffer is not empty, the method
 * throws an Exception carrying all the lines; otherwise it returns true. The dccf rules also go
 * through a shared QzcsValidate instance, which reports failures through its info callback into a
 * static field. That field must be cleared before the call and read right after it.
 */
package com.selvelix.jwt.zhifa;

import android.os.Environment;

import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.IDValidateUtil;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 交通违法数据校验
 *
 */
public class Validate {
	/**
	 * Shared by every call; its info override is the only writer of qzcsValidAlert.
	 */
	static QzcsValidate validate;
	/**
	 * Holds the last message passed to info; dccfValidate resets it, calls the validator, then
	 * reads it.
	 */
	private static String qzcsValidAlert ;
	static{
		validate = new QzcsValidate(){

			@Override
			public void info(String msg) {
				qzcsValidAlert = msg;
			}
			
		};
	}
	
	/**
	 * An unknown wslb matches no branch, so the method returns false without throwing; a rule
	 * failure throws instead.
	 */
	public static boolean validate(String wslb, Map<String, Object> data) throws Exception{
		boolean rst = false;
		if("PDA_XCZF_DCCF".equals(wslb)){
			rst = dccfValidate(data);
		}else if("PDA_XCZF_QZCS".equals(wslb)){
			rst = qzcsValidate(data);
		}else if("PDA_XCZF_CLTZS".equals(wslb)){
			rst = wftzValidate(data);
		}else if("PDA_XCZF_FXCZF".equals(wslb)){
			rst = wftcValidate(data);
		}
		return rst;
	}
	
	/**
	 * 非现场执法校验
	 * @param data
	 * @return 
	 * @throws Exception 
	 */
	public static boolean wftcValidate(Map<String, Object> data) throws Exception{
		// Messages are collected rather than thrown one by one, so the user sees every problem in
		// one alert.
		StringBuffer alert = new StringBuffer();
		
		// A number shorter than 10 characters is treated as missing, so "123456789" fails and
		// "1234567890" passes.
		if(CommonUtil.getString(data,"BH").length()<10){
			alert.append("罚单编号为空，请重新开单！！\n");
		}
		if(CommonUtil.getString(data,"CLPH").length() < 6){
			alert.append("车辆号牌号码不正确\n");
		}
		if(CommonUtil.isEmpty(data.get("WFSJ"))){
			alert.append("违法日期不能为空\n");
		}else{
			try{
				// A non-Date value makes the cast throw; the catch reports it as a missing date
				// instead of passing the exception on.
				Date date = (Date) data.get("WFSJ");
				// A result above zero means the violation time is after the device's current time.
				if(date.compareTo(new Date()) > 0){
					alert.append("违法时间不能大于当前时间!\n");
				}
			}catch(Exception e){
				alert.append("违法日期不能为空\n");
			}
		}
		if(CommonUtil.isEmpty(data.get("KDSJ"))){
			alert.append("开单时间不能为空\n");
		}
		if(CommonUtil.getString(data,"WFDDMC").equals("")){
			alert.append("违法路段不能为空\n");
		}
		if(CommonUtil.getString(data,"WFDDDM").equals("")){
			alert.append("违法路段代码不能为空\n");
		}
		// Both photos are looked up by file name under the jwt/upload_pic folder of external
		// storage.
		String strImgPath = Environment.getExternalStorageDirectory().toString()+"/jwt/upload_pic/";
		File simgFile = new File(strImgPath +CommonUtil.getString(data,"JJPIC"));//近景图片
		// A path that names a directory, such as the folder itself, fails isFile and counts as no
		// photo.
		if(!simgFile.exists() || !simgFile.isFile())
			alert.append("近景照片没有拍摄\n");
		File yimgFile = new File(strImgPath +CommonUtil.getString(data,"YJPIC"));//远景图片
		if(!yimgFile.exists() || !yimgFile.isFile())
			alert.append("远景照片没有拍摄\n");
		
		if(alert.length() != 0){
            throw new Exception(alert.toString());
        }
		
		return true;
	}
	
	/**
	 * 当场处罚校验
	 * @param data
	 * @return 
	 * @throws Exception 
	 */
	public static boolean dccfValidate(Map<String, Object> data) throws Exception{
		StringBuffer alert = new StringBuffer();
		if(CommonUtil.getString(data,"BH").length()<10){
			alert.append("罚单编号为空，请重新开单！！\n");
		}
		if(CommonUtil.getString(data,"DSR").equals("")){
			alert.append("当事人姓名不能为空\n");
		}
		if(CommonUtil.getString(data,"ZJHM").equals("")){
			alert.append("证件号码不能为空\n");
		}
		if(CommonUtil.getString(data,"ZJLX").equals("A")){
			if(!IDValidateUtil.isIdcard(CommonUtil.getString(data,"ZJHM"))){
				alert.append("身份证号码输入有误！\n");
			}
		}
		
		// Licence details and the plate are required only when SFJSR is "1"; otherwise only the
		// RYFL "2" with JTFS "A01" combination is rejected.
		if(CommonUtil.getString(data,"SFJSR").equals("1")){	//是否驾驶人
			if(CommonUtil.getString(data,"RYFL").equals("4")){	
				if(CommonUtil.getString(data,"FZJGDM").equals(""))
					alert.append("发证机关不能为空\n");
				if(CommonUtil.getString(data,"DABH").equals(""))
					alert.append("档案编号不能为空\n");
				if(CommonUtil.getString(data,"ZJCX").equals(""))
					alert.append("准驾车型不能为空\n");
			}
			
			// Any CLFL other than "2" requires a plate of at least 6 characters.
			if(!CommonUtil.getString(data,"CLFL").equals("2")){	//车辆分类不为2时要求号牌
				if(CommonUtil.getString(data,"CLPH").length() < 6){
					alert.append("车辆号牌号码不正确\n");
				}
			}

			if(CommonUtil.getString(data,"CFJG").equals("1")){	//当处罚结果是罚款的时候 检查机动车驾驶人是否为当场交款
				if(CommonUtil.getString(data,"JKFS").equals("1")){
					alert.append("机动车驾驶人不能选择当场交款！\n");
				}
			}
		}else{
			if(CommonUtil.getString(data,"RYFL").equals("2")){//非机动车为行人报错
				if(CommonUtil.getString(data,"JTFS").equals("A01")){
					alert.append("人员种类选择“非机动车”交通方式不能选择“步行”！\n");
				}
			}
		}
		
		if(CommonUtil.getString(data,"WFDDMC").equals("")){
			alert.append("违法路段不能为空\n");
		}
		if(CommonUtil.getString(data,"WFDDDM").equals("")){
			alert.append("违法路段代码不能为空\n");
		}
		if(CommonUtil.getString(data,"WFXWMC").equals("")){
			alert.append("违法行为不能为空\n");
		}else{
			HashMap WFXW_DATA = (HashMap)data.get("WFXW_DATA");
			// With a positive FK, a CFJG of "0" is rejected unless JGBJ equals 1.
			if(CommonUtil.getInt(data,"FK") > 0){// 有罚款金额的违法行为不能只给警告
				if(CommonUtil.getString(data,"CFJG").equals("0") && CommonUtil.getInt(data,"JGBJ") != 1){//JGBJ为1的可以不受控处理
					alert.append("此违法行为不能警告！\n");
				}
			}
			
			// Under CFJG "1", FK must be from 1 to 200; for example, FK 250 adds the 200 limit
			// message.
			if(CommonUtil.getString(data,"CFJG").equals("1")&&CommonUtil.getInt(data,"FK") <= 0 ){
				alert.append("处罚金额不能小于零元\n");
			}
			
			if(CommonUtil.getString(data,"CFJG").equals("1")&&CommonUtil.getInt(data,"FK") > 200 ){
				alert.append("简易程序罚款金额必须小于200元！\n");
			}
			if(CommonUtil.getString(data,"CFJG").equals("1")){
				int fk = CommonUtil.getInt(data,"FK");
				
				// The bounds come from the nested WFXW_DATA map, not from the top-level data.
				int FKJE_MAX =	CommonUtil.getInt(WFXW_DATA,"FKJE_MAX");
				int FKJE_MIN =	CommonUtil.getInt(WFXW_DATA,"FKJE_MIN");

				// When the two bounds are equal, the range check is skipped; for example, min 0
				// and max 0 accept any fine. With min 50 and max 100, a fine of 120 fails.
				if((fk < FKJE_MIN || fk > FKJE_MAX)&&FKJE_MIN != FKJE_MAX){
					alert.append(String.format("罚款金额应在%1d和%2d之间！\n", FKJE_MIN, FKJE_MAX));
				}
			}
		}
		
		String wfxwCode = CommonUtil.getString(data,"WFXWDM");

		if(wfxwCode.equals("")){
			alert.append("违法行为代码不能为空\n");
		}else{
			
			String bzz = CommonUtil.getString(data,"BZZ");//标准值
			String scz = CommonUtil.getString(data,"SCZ");//实测值
			// Clearing first keeps a message from an earlier call from being appended if this call
			// never reaches info.
			qzcsValidAlert = "";
			boolean validateRst = validate.validate(wfxwCode, bzz, scz);
			if(!validateRst){
				// The validator's own message becomes one line of the combined alert.
				alert.append( qzcsValidAlert + "\n");
			}
		}
		
		// A non-empty JKBH makes the punishment place CFDDMC required.
		if((!CommonUtil.getString(data,"JKBH").equals(""))&&(CommonUtil.getString(data,"CFDDMC").equals(""))){
			alert.append("处罚地点不能为空\n");
		}
		
		if(CommonUtil.isEmpty(data.get("WFSJ"))){
			alert.append("违法日期不能为空\n");
		}else if(!data.containsKey("JKBH")){
			try{
				Date date = (Date) data.get("WFSJ");
				if(date.compareTo(new Date()) > 0){
					alert.append("违法时间不能大于当前时间!\n");
				}
			}catch(Exception e){
				alert.append("违法日期不能为空\n");
			}
		}
		
		if(alert.length() != 0){
            throw new Exception(alert.toString());
        }
		
		return true;
	}
	
	/**
	 * 强制措施校验
	 * @param data
	 * @return 
	 * @throws Exception 
	 */
	public static boolean qzcsValidate(Map<String, Object> data) throws Exception{
		StringBuffer alert = new StringBuffer();
		
		if(CommonUtil.getString(data,"BH").length()<10){
			alert.append("罚单编号为空，请重新开单！！\n");
		}
		if(CommonUtil.getString(data,"DSR").equals("")){
			alert.append("当事人姓名不能为空\n");
		}
		if(CommonUtil.getString(data,"ZJHM").equals("")){
			alert.append("证件号码不能为空\n");
		}
		if(CommonUtil.getString(data,"ZJLX").equals("A")){
			if(!IDValidateUtil.isIdcard(CommonUtil.getString(data,"ZJHM"))){
				alert.append("身份证号码输入有误！\n");
			}
		}
		
		if(CommonUtil.getString(data,"SFJSR").equals("1")){	//是否驾驶人
			if(CommonUtil.getString(data,"RYFL").equals("4")){	
				if(CommonUtil.getString(data,"FZJGDM").equals(""))
					alert.append("发证机关不能为空\n");
				if(CommonUtil.getString(data,"DABH").equals(""))
					alert.append("档案编号不能为空\n");
				if(CommonUtil.getString(data,"ZJCX").equals(""))
					alert.append("准驾车型不能为空\n");
			}
			
			if(!CommonUtil.getString(data,"CLFL").equals("2")){	//车辆分类不为2时要求号牌
				if(CommonUtil.getString(data,"CLPH").length() < 6){
					alert.append("车辆号牌号码不正确\n");
				}
			}


			if(CommonUtil.getString(data,"CFJG").equals("1")){	//当处罚结果是罚款的时候 检查机动车驾驶人是否为当场交款
				if(CommonUtil.getString(data,"JKFS").equals("1")){
					alert.append("机动车驾驶人不能选择当场交款！\n");
				}
			}
		}else{
			if(CommonUtil.getString(data,"RYFL").equals("2")){//非机动车为行人报错
				if(CommonUtil.getString(data,"JTFS").equals("A01")){
					alert.append("人员种类选择“非机动车”交通方式不能选择“步行”！\n");
				}
			}
		}
		
		
		
		if(CommonUtil.isEmpty(data.get("WFSJ"))){
			alert.append("违法日期不能为空\n");
		}else{
			try{
				Date date = (Date) data.get("WFSJ");
				if(date.compareTo(new Date()) > 0){
					alert.append("违法时间不能大于当前时间!\n");
				}
			}catch(Exception e){
				alert.append("违法日期不能为空\n");
			}
		}
		
		if(CommonUtil.getString(data,"WFDDMC").equals("")){
			alert.append("违法路段不能为空\n");
		}
		if(CommonUtil.getString(data,"WFDDDM").equals("")){
			alert.append("违法路段代码不能为空\n");
		}
		if(CommonUtil.getString(data,"WFXWMC").equals("")){
			alert.append("违法行为不能为空\n");
		}
		
		// A measured value SCZ is required only when a standard value BZZ is given.
		if((!CommonUtil.getString(data,"BZZ").equals("")) &&
			CommonUtil.getString(data,"SCZ").equals(""))
			alert.append("实测值不能为空\n");
		
		
		
		String qzcsCode = CommonUtil.getString(data,"QZCSDM");

		// Any '7' in QZCSDM, for example "17", together with JY "0" asks for the blood or urine
		// test to be chosen.
		if(qzcsCode.indexOf('7') >= 0 ){
			if("0".equals(CommonUtil.getString(data,"JY")))
				alert.append("请在措施页面中选择检验血液/尿样\n");
		}
		
		if(alert.length() != 0){
            throw new Exception(alert.toString());
        }
		
		return true;
	}
	
	/**
	 * 违法通知校验
	 * @param data
	 * @return 
	 * @throws Exception 
	 */
	public static boolean wftzValidate(Map<String, Object> data) throws Exception{
		StringBuffer alert = new StringBuffer();
		
		// Runs the same person, plate and date rules as dccfValidate, but without the fine checks
		// or the QzcsValidate call, and it also requires WFXWDM.
		if(CommonUtil.getString(data,"BH").length()<10){
			alert.append("罚单编号为空，请重新开单！！\n");
		}
		if(CommonUtil.getString(data,"DSR").equals("")){
			alert.append("当事人姓名不能为空\n");
		}
		if(CommonUtil.getString(data,"ZJHM").equals("")){
			alert.append("证件号码不能为空\n");
		}
		if(CommonUtil.getString(data,"ZJLX").equals("A")){
			if(!IDValidateUtil.isIdcard(CommonUtil.getString(data,"ZJHM"))){
				alert.append("身份证号码输入有误！\n");
			}
		}
		
		if(CommonUtil.getString(data,"SFJSR").equals("1")){	//是否驾驶人
			if(CommonUtil.getString(data,"RYFL").equals("4")){	
				if(CommonUtil.getString(data,"FZJGDM").equals(""))
					alert.append("发证机关不能为空\n");
				if(CommonUtil.getString(data,"DABH").equals(""))
					alert.append("档案编号不能为空\n");
				if(CommonUtil.getString(data,"ZJCX").equals(""))
					alert.append("准驾车型不能为空\n");
			}
			
			if(!CommonUtil.getString(data,"CLFL").equals("2")){	//车辆分类不为2时要求号牌
				if(CommonUtil.getString(data,"CLPH").length() < 6){
					alert.append("车辆号牌号码不正确\n");
				}
			}
			
			if(CommonUtil.getString(data,"CFJG").equals("1")){	//当处罚结果是罚款的时候 检查机动车驾驶人是否为当场交款
				if(CommonUtil.getString(data,"JKFS").equals("1")){
					alert.append("机动车驾驶人不能选择当场交款！\n");
				}
			}
		}else{
			if(CommonUtil.getString(data,"RYFL").equals("2")){//非机动车为行人报错
				if(CommonUtil.getString(data,"JTFS").equals("A01")){
					alert.append("人员种类选择“非机动车”交通方式不能选择“步行”！\n");
				}
			}
		}

		if(CommonUtil.getString(data,"WFDDMC").equals("")){
			alert.append("违法路段不能为空\n");
		}
		if(CommonUtil.getString(data,"WFDDDM").equals("")){
			alert.append("违法路段代码不能为空\n");
		}
		if(CommonUtil.getString(data,"WFXWMC").equals("")){
			alert.append("违法行为不能为空\n");
		}
		if(CommonUtil.getString(data,"WFXWDM").equals("")){
			alert.append("违法行为代码不能为空\n");
		}
		
		if(CommonUtil.isEmpty(data.get("WFSJ"))){
			alert.append("违法日期不能为空\n");
		}else{
			try{
				Date date = (Date) data.get("WFSJ");
				if(date.compareTo(new Date()) > 0){
					alert.append("违法时间不能大于当前时间!\n");
				}
			}catch(Exception e){
				alert.append("违法日期不能为空\n");
			}
		}
	
		if(alert.length() != 0){
            throw new Exception(alert.toString());
        }
		
		return true;
	}
	public static void modify(HashMap<String, Object> dataMap) {
	}
	
	
	
}

package com.selvelix.jwt.bean;

import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.dao.XCZFHelper;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class XCZFBean extends  DictBean  {

	HistoryMgr history ;
	public XCZFBean(Context appContext, android.content.Context applicationContext) throws Exception {
		super(appContext, applicationContext);
		this.svcHelper = new XCZFHelper(appContext.getUserInfo(), appContext.getServiceURL());
		history = new HistoryMgr(applicationContext);
	}
 
	
	/**
	 * 获取巡察执法Init表时使用
	 * 
	 * @see com.selvelix.jwt.bean.DictBeanIntf#getDictInfo()
	 */
	@Override
	public List<Map<String, String>> getDictInfo() throws Exception {
		String xml = ((XCZFHelper) this.svcHelper).getInitDict();

		// The server init list lacks these two dictionaries, so they are appended with a fixed
		// VER; getDictFromRemote has matching branches for them.
		ArrayList<Map<String, String>> xczfDictInit = XmlUtil.getListOfNode(xml, "NewDataSet/PDA_XCZF_INIT");
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("DM", "DICT_XCZF_WFLD");
		map.put("MC", "道路列表");
		map.put("VER", "2099010101");
		xczfDictInit.add(map);
		
		map =  new HashMap<String, String>();
		map.put("DM", "DICT_XCZF_WFDD");
		map.put("MC", "违法地点");
		map.put("VER", "2099010101");
		xczfDictInit.add(map);
		
		
		return xczfDictInit;
	}

	/**
	 * 获取巡察执法表表结构时使用
	 * 
	 * @see com.selvelix.jwt.bean.DictBeanIntf#getDictFromRemote(java.lang.String)
	 */
	@Override
	public List<Map<String, String>> getDictFromRemote(String tb_name) throws Exception {
		
		List<Map<String, String>> list;
		// Only these two names return data rows; any other name returns a one-row form design
		// under "meta".
		if( "DICT_XCZF_WFLD".equals( tb_name)){
			//直接获取字典表数据
			String xml = ((XCZFHelper) this.svcHelper).getWfld();
			list =XmlUtil.getListOfNode(xml, "NewDataSet/DICT_XCZF_WFLD");
		}
		else if( "DICT_XCZF_WFDD".equals( tb_name)){
			//直接获取字典表数据
			String xml = ((XCZFHelper) this.svcHelper).getWfdd();
			list =XmlUtil.getListOfNode(xml, "NewDataSet/DICT_XCZF_WFDD");
		}else{
			//获取 某 单据类型的表单设计
			String xml = ((XCZFHelper) this.svcHelper).GetXczfDesign(tb_name);
			list = new  ArrayList<Map<String, String>>();
			Map<String, String> map  = new  HashMap<String, String> ();
			map.put("meta", xml);
			list.add(map);
		}
		return list;
	}

	
	
	/**
	 * 保存现场执法
	 * 
	 * @param wslb  文书类别
	 * @param wsbh  文书编号
	 * @param data  文书内容
	 * @return 文书的 guid
	 * @throws Exception 出现验证，保存，以及 编号重复错误时
	 */
	public String saveXCZF(String wslb, String wsbh, Map data) throws Exception {
		if(data == null)
			throw new Exception("数据错误");
		// data must hold a GUID entry, or toString throws NullPointerException.
		String guid = data.get("GUID").toString();

		//1 检查编码是否重复
		String check = ((XCZFHelper) this.svcHelper).CheckXczf(guid, wsbh, wslb);
		// "-1" means the number is taken. The caller's map is changed: wsbh "A100" becomes BH
		// "A100-1" with ZT "-1". It is stored locally with status -1 under the new number, so the
		// next upload round sends it as "A100-1", and then this save fails.
		if ("-1".equals(check)) {
			//编号重复情况下，为该编号添加 -1 后缀 ，以便继续保存 并提交服务器，（或者重新获取编号  ）
			data.put("BH", wsbh + "-1");
			data.put("ZT", "-1");
			history.saveIndb(wslb, wsbh + "-1", data, -1);		
			throw new Exception("文书编号重复");
			
		}else if("1".equals(check)) {
			//检测结果 表示 已上传，此时 表示可能被重复编辑，因为提交之前 检测编号存在会话标示
			history.delete(guid,wslb, wsbh);
			throw new Exception("罚单已上传过");
		}
		
		// 2 获取该罚单 的表结构
		DictEntity saveDict = this.getDictEntity(wslb);
		// Needs a locally stored design for wslb whose first item holds the XML under "meta"; a
		// missing design makes getDictEntity return null.
		String tableName = saveDict.getDm();
		String tabelMeta = saveDict.getItems().get(0).get("meta");
		//这里是个单行 ，需要包装成列表
		List<Map> tabelDataSet = new ArrayList<Map>();
		tabelDataSet.add(data);
		String tableXml = XmlUtil.wrapDataTableXml(tabelDataSet, tableName,
				tabelMeta);
		
		// 3 保存表格数据,保存成功返回1 ，否则抛出异常信息
		String rst = ((XCZFHelper) this.svcHelper).SaveXczf(guid, wsbh, wslb, tableXml);

		// Only "1" counts as success; any other reply becomes part of the exception message.
		if (!"1".equals(rst)) {
			// 直接抛出异常
			throw new Exception("数据保存失败:" + rst);
		}

		// 再次 检测单据号， 确定单据上传成功
		check = ((XCZFHelper) this.svcHelper).CheckXczf(guid, wsbh, wslb);
		// The upload counts as done only when a second check also returns "1".
		if (!"1".equals(check)) {
			// 直接抛出异常
			throw new Exception("数据保存失败:" + check);
		}

		// 这里需要判断是否是违反 停车 类型，服务器 可以当做违法停车类型的 才进行放入 历史数据， 否则删除 该 记录
		if ("true".equals(CommonUtil.getString(data,"IS_WFTC"))) {
			// 添加到历史数据,且状态 设置成功上传
			 history.saveIndb(wslb, wsbh, data, 3);
		} else {
			history.delete(guid,wslb, wsbh) ;
		}
	
		return guid;
	}


	/**
	 *  获取 服务器端 单号
	 * 
	 * @param wslb 文书类别
	 * @return 服务器返回的单号数据，RST_CODE 为 1 表示获取成功
	 * @throws Exception RST_CODE 不为 1 时
	 */
	public  Map<String, Object> getWSBH( String wslb)
			throws Exception {
		
		Map<String, Object> rst = ((XCZFHelper) this.svcHelper).getServerWsData(wslb);
		
		// RST_CODE must equal the string "1"; rst itself must not be null.
		if(!"1".equals(rst.get("RST_CODE"))){
			throw new Exception("单据号获取失败!");
		}
		return rst;
	}


	/**
	 *  检测服务器端 编号是否存在
	 * 
	 */
	public String CheckXczf( String wsbGuid,  String wsbh, String wslb)  throws Exception{
		  return  ((XCZFHelper) this.svcHelper).CheckXczf(wsbGuid, wsbh, wslb);
	}


	/**
	 * 上传图片
	 * 
	 * @param picName 图片名称
	 * @param wslb 文书类别
	 * @param picBytes 图片内容
	 */
	public String SavePic(String picName, String wslb, byte[] picBytes) throws Exception {
		
		return ((XCZFHelper) this.svcHelper).SavePic(picName, wslb, picBytes);
	}

	/**
	 * 检测服务器端图片
	 * @param picName 图片名称
	 * @param picLength 字节大小
	 * @param wslb 文书类别
	 * @throws Exception
	 */
	public String CheckPic(String picName, long picLength, String wslb) throws Exception {		
		return ((XCZFHelper) this.svcHelper).CheckPic(picName, picLength, wslb);
	}
	
	
	public List<Map<String, String>>  getWsHistory(String wslb, String cxlb ,String cxnr) throws Exception{
		String xml = ((XCZFHelper) this.svcHelper).getWsHistory(wslb, cxlb, cxnr);
		// The node name is wslb, so reply rows must be elements named after the document type.
		return XmlUtil.getListOfNode(xml, "NewDataSet/"+wslb);
				
	}
	
	
}

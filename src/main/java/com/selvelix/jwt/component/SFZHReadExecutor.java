/*
 * Reads an ID for SFZH over the app's Bluetooth chat service. executeTask produces the string: a
 * barcode scan when the service is a CP800ChatServ and type is BAR_CODE, otherwise an ID card
 * parse. showResult writes a non-empty result into SFZH's input and calls its SFZ callback, or
 * shows a failure toast.
 */
package com.selvelix.jwt.component;

import android.content.Context;

import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.core.bt.CardReadServiceIntf;
import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;
import com.selvelix.jwt.core.bt.ParseSFZAPI;
import com.selvelix.jwt.corewise.cp800.BarCodeAPI;
import com.selvelix.jwt.corewise.cp800.CP800ChatServ;
import com.selvelix.jwt.util.ToastUtil;

class SFZHReadExecutor implements Executeable {

	private final int type;
	private final Context ctx;
	final SFZH outer;
	SFZHReadExecutor(SFZH outer, Context ctx , int type) {
		this.outer=outer;
		this.ctx = ctx;
		this.type = type;
	}

	@Override
	public void showResult(Object rst) {
		// Both null and an empty string count as failure.
		if(rst!=null && !"".equals(rst)) {
			String id = (String)rst;
			outer.input.setText(id);
			if(outer.task!=null) {
				outer.task.execute(id);
			}			
		} else {
			ToastUtil.showToast(ctx, "读取失败!");
		}
	}

	@Override
	public Object executeTask(String... params) throws Exception {
		String id = "";
		CommonBluetoothChatServ chatServ = outer.m_app.getmChatService();
		if(chatServ instanceof CP800ChatServ && this.type==SFZH.BAR_CODE) { // CP800设备且为条形码扫描方式
			BarCodeAPI api = new BarCodeAPI();
			byte[] rst = new byte[1024];
			int ret = 0;
			int tries = 0;
			// Polls up to 1000 times until startScan reports a positive byte count; if none does,
			// id stays "" and showResult reports a failure.
			while(ret<=0 && tries<1000){
				ret = api.startScan(rst);
				tries++;
			}
			if(ret>0){
		        byte[] rst2 = new byte[ret];
		        System.arraycopy(rst, 0, rst2, 0, rst2.length);
		        // Only the reported byte count is decoded, using the platform default charset.
		        id = new String(rst2);
			}
		} else {
			// Any other service is cast to CardReadServiceIntf, so a service without that
			// interface throws ClassCastException.
			ParseSFZAPI api = new ParseSFZAPI((CardReadServiceIntf)chatServ);
			ParseSFZAPI.People p = api.read();
			id = p.getPeopleIDCode();
		}
		return id;
	}

}

/*
 * Motor-vehicle tab of the illegal-parking form: binds the plate-color and use-type spinners and
 * the phone field, fills the spinners from dictionary data, writes their selections into the
 * shared data map on save and restores them from it in showOld.
 */
package com.selvelix.jwt.zhifa.wftc;

import android.widget.EditText;
import android.widget.Spinner;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.zhifa.common.XCZFJDCActivity;

import java.util.Map;

/**
 * 现场执法 - 违法停车 - 机动车信息表单
 *
 */
public class WFTCJdcActivity extends XCZFJDCActivity {
	
	@Override
	public void setContentView() {		
		setContentView(R.layout.xczf_tab_wftc_jidongche);	
		hpys = (Spinner) findViewById(R.id.xczf_jidongche_hpys); //号牌颜色
		jdc_syxz_spi = (Spinner) findViewById(R.id.xczf_jidongche_syxz);		 
		lxdh = (EditText) findViewById(R.id.xczf_jidongche_lxdh);
		try {
			// Plate color starts on dictionary code "02"; a failure filling either spinner is
			// caught and reported, so the layout still shows.
			SpinnerUtil.initSpinner(this, getDictBean(), hpys, "DICT_XCZF_HPYS","02");
			SpinnerUtil.initSpinner(this, getDictBean(), jdc_syxz_spi, "DICT_XCZF_SYXZ");
		} catch (Exception e) {
			info(e.getMessage());
			e.printStackTrace();
		}
		
	}	
	
	@Override
	public void save(Map<String, Object> dataMap) {
		super.save(dataMap);
		//机动车
		dataMap.put("PHYS", SpinnerUtil.getSelectedValue(hpys));
		// PHYSMC comes from the selected item's value; showOld does not restore it, since save
		// rebuilds it from the selection.
		dataMap.put("PHYSMC", ((SpiItem)hpys.getSelectedItem()).getValue());
		dataMap.put("SYXZ", SpinnerUtil.getSelectedValue(jdc_syxz_spi));
	}
	
	@Override
	public void showOld(Map<String, Object> dataMap) throws Exception{
		
		super.showOld(dataMap);
		//机动车
		setViewValue(R.id.xczf_jidongche_hpys, dataMap.get("PHYS"));		
		setViewValue(R.id.xczf_jidongche_syxz, dataMap.get("SYXZ"));		
				
	} 		

}

/*
 * Static helpers that build ArrayAdapters of SpiItem key/text pairs for Spinners, and select items
 * by key or by text. Items come from string-array resources whose entries read "text#key", from
 * DictEntity rows, or from a ready list. The initSpinner overloads set an adapter and then a
 * selection, and the selection helpers assume the adapter is an ArrayAdapter of SpiItem.
 */
package com.selvelix.jwt.component;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.DictBean;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.util.CommonUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SpinnerUtil {

	/**
	 * 获取下拉框选中的值
	 * 
	 * @param sp
	 * @return String
	 */
	public static String getSelectedValue(Spinner sp) {
		// Throws if nothing is selected or the adapter does not hold SpiItem.
		SpiItem item = (SpiItem) sp.getSelectedItem();
		return item.getKey();

	}

	/**
	 * @param context
	 * @param arrayID
	 * @return ArrayAdapter<SpiItem>
	 */
	public static ArrayAdapter<SpiItem> getAdapter(Context context, int arrayID) {

		String[] arr = context.getResources().getStringArray(arrayID);
		List<SpiItem> list = new ArrayList<SpiItem>();
		for (String s : arr) {
			// "Yes#1" gives text "Yes" and key "1"; "Yes" alone uses "Yes" for both; in "a#b#c",
			// anything after the second part is dropped.
			String[] text_value = s.split("#");
			String key = text_value.length > 1 ? text_value[1] : text_value[0];
			String text = text_value[0];
			list.add(new SpiItem(key, text));
		}
		ArrayAdapter<SpiItem> adpter = new ArrayAdapter<SpiItem>(context,
				R.layout.simple_spinner_item, list);
		adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adpter;
	}

	/**
	 * @param context
	 * @param arrayID
	 * @param laytType
	 * @return ArrayAdapter<SpiItem>
	 */
	public static ArrayAdapter<SpiItem> getAdapter(Context context,
			int arrayID, int laytType) {
		String[] arr = context.getResources().getStringArray(arrayID);
		List<SpiItem> list = new ArrayList<SpiItem>();
		for (String s : arr) {
			String[] text_value = s.split("#");
			String key = text_value.length > 1 ? text_value[1] : text_value[0];
			String text = text_value[0];
			list.add(new SpiItem(key, text));
		}
		// A laytType of 0 uses simple_spinner_item; any other value uses simple_spinner_item_left.
		ArrayAdapter<SpiItem> adpter = new ArrayAdapter<SpiItem>(context, laytType==0? R.layout.simple_spinner_item: R.layout.simple_spinner_item_left, list);
		adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adpter;
	}

	/**
	 * @param context
	 * @param dictEntity
	 * @return ArrayAdapter<SpiItem>
	 */
	public static ArrayAdapter<SpiItem> getAdapter(Context context,
			DictEntity dictEntity) {

		List<Map<String, String>> items = dictEntity.getItems();
		List<SpiItem> list = new ArrayList<SpiItem>();
		for (Map<String, String> item : items) {
			// Skips rows whose DM is exactly "", but a row with no DM passes, since
			// "".equals(null) is false. The text comes from MC, falling back to NR when
			// CommonUtil.isnull accepts MC.
			if(!"".equals(item.get("DM"))){
				String text = item.get("MC");
				if(CommonUtil.isnull(text)){
					text = item.get("NR");
				}
				list.add(new SpiItem(item.get("DM"), text));
			}
			
		}
		ArrayAdapter<SpiItem> adpter = new ArrayAdapter<SpiItem>(context,
				R.layout.simple_spinner_item, list);
		adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adpter;
	}

	public List<SpiItem> createSpiList(DictEntity dictEntity, String text,
                                       String value) {

		return null;
	}

	/**
	 * @param context
	 * @param list
	 * @return ArrayAdapter<SpiItem>
	 */
	public static ArrayAdapter<SpiItem> getAdapter(Context context,
			List<SpiItem> list) {
		ArrayAdapter<SpiItem> adpter = new ArrayAdapter<SpiItem>(context,
				R.layout.simple_spinner_item, list);
		adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		return adpter;
	}

	/**
	 * 根据arrayID，初始化Spinner，默认选中项为def_id对应的整数 初始化数据源需要在strings.xml中的下拉框数据源，格式 为：内容#内容标识
	 * 
	 * @param context
	 * @param sp
	 * @param arrayID
	 * @param def_id  void
	 */
	public static void initSpinner(Context context, Spinner sp, int arrayID, int def_id) {
		ArrayAdapter<SpiItem> adapter = getAdapter(context, arrayID);
		sp.setAdapter(adapter);
		// def_id is an integer resource id; the integer it holds is used as the position.
		sp.setSelection(context.getResources().getInteger(def_id));
	}
	/**
	 * 根据arrayID，初始化Spinner，默认选中项为def_id对应的整数 初始化数据源需要在strings.xml中的下拉框数据源，格式 为：内容#内容标识
	 * 
	 * @param context
	 * @param sp
	 * @param arrayID
	 * @param def_id
	 * @param laytType  void
	 */
	public static void initSpinner(Context context, Spinner sp, int arrayID, int def_id , int laytType) {
		ArrayAdapter<SpiItem> adapter = getAdapter(context, arrayID , laytType);
		sp.setAdapter(adapter);
		sp.setSelection(context.getResources().getInteger(def_id));
	}

	/**
	 * 根据arrayID，初始化Spinner，默认值为0 初始化数据源需要在strings.xml中的下拉框数据源，格式 为：内容#内容标识
	 * 
	 * @param context
	 * @param sp
	 * @param arrayID
	 *  void
	 */
	public static void initSpinner(Context context, Spinner sp, int arrayID) {
		ArrayAdapter<SpiItem> adapter = getAdapter(context, arrayID);
		sp.setAdapter(adapter);
		sp.setSelection(0);
	}

	/**
	 * 根据字典标识，获取字典，初始化Spinner，默认值为0，没有表标识DictBean中添加
	 * 
	 * @param context
	 * @param bean
	 * @param sp
	 * @param dm
	 * @throws SQLException
	 *             void
	 */
	public static void initSpinner(Context context,  DictBean bean,
			Spinner sp, String dm) throws SQLException {

		DictEntity dictEntity = bean.getDictEntity(dm);

		ArrayAdapter<SpiItem> adapter = getAdapter(context, dictEntity);
		sp.setAdapter(adapter);
		sp.setSelection(0);
	}

	/**
	 * 根据字典标识，和默认值，初始化spinner，在表标识DictBean中添加 默认值为字典的DM 根据值和类型，获取或默认选中
	 * 
	 * @param context
	 * @param bean
	 * @param sp
	 * @param dm 类型
	 * @param defValue
	 *            默认值，可以为“”
	 * @throws SQLException
	 *             void
	 */
	public static void initSpinner(Context context, DictBean bean,
			Spinner sp, String dm, String defValue) throws SQLException {
		// Selects position 0 first, then moves to the item whose key equals defValue; with no
		// match, such as "", position 0 stays.
		initSpinner(context, bean, sp, dm);
		setSelectedValue(sp, defValue);
	}

	/**
	 * 根据值，设置为上拉框选中 void
	 * 
	 * @param sp
	 * @param value
	 */
	public static void setSelectedValue(Spinner sp, String value) {
		if (sp == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		ArrayAdapter<SpiItem> adapter = (ArrayAdapter<SpiItem>) sp.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// The first matching key wins; an item with a null key throws before any later item is
			// checked.
			if (adapter.getItem(i).getKey().equals(value)) {
				sp.setSelection(i);
				break;
			}
		}
	}
	/**
	 * set spinner selected item without trigger onItemSelected
	 * @param spinner
	 * @param value 
	 */
	public static void setSpinnerSelectionWithoutCallingListener(final Spinner spinner, final String value){
		// The listener is cleared before the selection is posted and restored only in a second
		// post queued from inside the first. This way the selection change made there finds no
		// listener set.
		final AdapterView.OnItemSelectedListener l = spinner.getOnItemSelectedListener();
		spinner.setOnItemSelectedListener(null);
		spinner.post(new Runnable() {
		    @Override
		    public void run() {
		        setSelectedValue(spinner, value);
		        spinner.post(new Runnable() {
		            @Override
		            public void run() {
		                spinner.setOnItemSelectedListener(l);
		            }
		        });
		    }
		});
	}

	/**
	 * 根据text，设置为上拉框选中 void
	 * 
	 * @param sp
	 * @param text
	 */
	public static void setSelectedText(Spinner sp, String text) {

		// Unlike setSelectedValue, this has no null checks on the spinner or adapter, and it
		// matches on the display text, not the key.
		@SuppressWarnings("unchecked")
		ArrayAdapter<SpiItem> adapter = (ArrayAdapter<SpiItem>) sp.getAdapter();

		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getValue().equals(text)) {
				sp.setSelection(i);
				break;
			}
		}
	}
	
	
	 
	
}

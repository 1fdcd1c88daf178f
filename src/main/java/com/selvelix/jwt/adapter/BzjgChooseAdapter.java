/*
 * Fills a list widget with one row per map, showing that map's "NR" value in a single text view.
 * setListData replaces the backing list and asks the widget to refresh. getCount and getItem read
 * that list. getView either inflates a new row or reuses a recycled one through the ViewHolder
 * kept in the row's tag.
 */
package com.selvelix.jwt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvelix.jwt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BzjgChooseAdapter extends BaseAdapter {
	public BzjgChooseAdapter(Context cxt, List<Map<String, String>> listData) {
		this.m_cxt = cxt;
		setListData(listData);
	}

	/*
	 * 
	 * 设置新的数据源
	 * 
	 * @param listDatas
	 */
	public void setListData(List<Map<String, String>> listDatas) {
		if (listDatas == null) {
			m_listData = new ArrayList<Map<String, String>>();
		} else {
			m_listData = listDatas;
		}
		this.notifyDataSetChanged();
	}

	private List<Map<String, String>> m_listData;

	private Context m_cxt;

	public ViewHolder m_viewHolder;

	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {

		// With no recycled view, the row is inflated and its text view is looked up once, then
		// stored in the tag. A recycled view takes its holder back from the tag, which skips the
		// lookup. m_viewHolder only ever points at the holder bound most recently.
		if (contentView == null) {
			m_viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(m_cxt).inflate(
					R.layout.ui_wfdd_choose_item, null);
			m_viewHolder.m_content_tv = (TextView) contentView
					.findViewById(R.id.comm_wfdd_item_tv);
			contentView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) contentView.getTag();
		}
		
		String result = getItem(position).get("NR");
		m_viewHolder.m_content_tv.setText(result);

		return contentView;
	}

}

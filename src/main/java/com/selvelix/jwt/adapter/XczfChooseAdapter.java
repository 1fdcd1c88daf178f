/*
 * Fills a list widget with SpiItem entries, showing each item's getValue text in one text view.
 * setListData swaps the backing list and triggers a refresh. getCount and getItem read that list,
 * and getView inflates a row or reuses a recycled one through the ViewHolder stored in its tag.
 */
package com.selvelix.jwt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;

import java.util.ArrayList;
import java.util.List;

public class XczfChooseAdapter extends BaseAdapter {
	public XczfChooseAdapter(Context cxt, List<SpiItem> listData) {
		this.m_cxt = cxt;
		setListData(listData);
	}

	/*
	 * 
	 * 设置新的数据源
	 * 
	 * @param listDatas
	 */
	public void setListData(List<SpiItem> listDatas) {
		// Null becomes an empty list so getCount returns 0. A non-null list is kept by reference.
		if (listDatas == null) {
			m_listData = new ArrayList<SpiItem>();
		} else {
			m_listData = listDatas;
		}
		this.notifyDataSetChanged();
	}

	private List<SpiItem> m_listData;

	private Context m_cxt;

	public ViewHolder m_viewHolder;

	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public SpiItem getItem(int position) {
		return m_listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, so it shifts when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {

		// On first use, the row is inflated and its text view is found and cached in the tag.
		// Later calls with a recycled view reuse that holder, and m_viewHolder is overwritten on
		// every call.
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
		
		SpiItem item  = getItem(position);
		
		String result = item.getValue();
		m_viewHolder.m_content_tv.setText(result);

		return contentView;
	}

}

/*
 * Fills a list widget with one row per map, showing that map's "MC" value. A separator view is
 * hidden on the last row. setListData swaps the backing list and triggers a refresh. getView
 * inflates a row or reuses a recycled one through the ViewHolder in its tag, then binds the text
 * and sets the separator's visibility.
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

public class BzjgSubChooseAdapter extends BaseAdapter {
	public BzjgSubChooseAdapter(Context cxt, List<Map<String, String>> listData) {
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
		// Null becomes an empty list so that getCount and getView never see null. A non-null list
		// is stored as given, without copying.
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
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {

		if (contentView == null) {
			m_viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(m_cxt).inflate(
					R.layout.ui_fzjg_choose_item, null);
			m_viewHolder.m_content_tv = (TextView) contentView
					.findViewById(R.id.comm_wfdd_item_tv);
			// The separator is looked up once, together with the text view, so the visibility
			// toggle below costs no extra lookup on recycled rows.
			m_viewHolder.m_view = contentView.findViewById(R.id.view);
			contentView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) contentView.getTag();
		}

		String result = getItem(position).get("MC");
		m_viewHolder.m_content_tv.setText(result);

		// Only the final row loses its separator; with 3 items, position 2 hides it. The else
		// branch matters because views are recycled: without it, a view that was once the last row
		// would keep its separator hidden when reused at another position.
		if (position == getCount() - 1) {
			m_viewHolder.m_view.setVisibility(View.GONE);
		} else {
			m_viewHolder.m_view.setVisibility(View.VISIBLE);
		}

		return contentView;
	}

}

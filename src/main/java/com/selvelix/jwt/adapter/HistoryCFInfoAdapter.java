/*
 * Lists history records, one row each. A row shows the record's document number, a status label
 * built from its status code, and its "WFSJ" date. When a "DSR" value exists, it adds a line
 * labelled with it. A separator is hidden after the last row. setListData swaps the list and
 * refreshes it, and getView inflates or recycles rows through the ViewHolder in the tag.
 */
package com.selvelix.jwt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.history.HistoryEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class HistoryCFInfoAdapter extends BaseAdapter {
	public HistoryCFInfoAdapter(Context cxt, List<HistoryEntity> listData) {
		this.m_cxt = cxt;
		// The time part is joined with dashes, not colons, so 14:05:09 shows as 14-05-09. A single
		// formatter is built per adapter and reused for every row.
		m_sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		setListData(listData);
	}

	/*
	 * 
	 * 设置新的数据源
	 * 
	 * @param listDatas
	 */
	public void setListData(List<HistoryEntity> listDatas) {
		// Null becomes an empty list. A non-null list is kept by reference.
		if (listDatas == null) {
			m_listData = new ArrayList<HistoryEntity>();
		} else {
			m_listData = listDatas;
		}
		this.notifyDataSetChanged();
	}

	private List<HistoryEntity> m_listData;

	private Context m_cxt;

	private DateFormat m_sdf;

	public ViewHolder m_viewHolder;

	@Override
	public int getCount() {
		return m_listData.size();
	}

	@Override
	public HistoryEntity getItem(int position) {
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
					R.layout.ui_history_info_item_2_four, null);
			m_viewHolder.m_content_tv = (TextView) contentView
					.findViewById(R.id.comm_hist_info_number_tv);
			m_viewHolder.m_content2_tv = (TextView) contentView
					.findViewById(R.id.jl_zt_tv);
			m_viewHolder.m_content3_tv = (TextView) contentView
					.findViewById(R.id.jl_date_tv);
			m_viewHolder.m_content4_tv = (TextView) contentView
					.findViewById(R.id.other_tv);
			m_viewHolder.m_view = contentView.findViewById(R.id.view);
			contentView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) contentView.getTag();
		}

		HistoryEntity item = getItem(position);

		m_viewHolder.m_content_tv.setText(item.getWsbh());

		String zt = "状态:";
		// Codes 0 and 1 share one label, while -1 and 2 each have their own. Any other code falls
		// to default, which appends the number itself; code 5, for example, shows the generic text
		// followed by 5.
		switch (item.getZt()) {
		case -1:
			zt += "文书编号重复";
			break;
		case 0:
		case 1: 
			zt += "临时保存";
			break;
		case 2:
			zt += "上传成功";
			break;
		default:
			zt += "其他状态" + item.getZt();
			break;
		}

		m_viewHolder.m_content2_tv.setText(zt);

		// The "WFSJ" entry has to hold a java.util.Date. Any other type fails this cast when the
		// row is bound.
		Date date = (Date) item.getDataMap().get("WFSJ");

		m_viewHolder.m_content3_tv.setText(m_sdf.format(date));

		Object dsr = item.getDataMap().get("DSR");

		// A missing "DSR" entry blanks the line. This clearing matters on recycled rows, which
		// would otherwise still show the previous record's value.
		m_viewHolder.m_content4_tv.setText(dsr == null?"":"当事人:"+dsr.toString());

		// The separator is hidden only at the last position and shown again everywhere else, so
		// recycled views don't carry over a hidden state.
		if (position == getCount() - 1) {
			m_viewHolder.m_view.setVisibility(View.GONE);
		} else {
			m_viewHolder.m_view.setVisibility(View.VISIBLE);
		}

		return contentView;
	}

}

/*
 * Lists history records with three text fields per row: document number, status label and the
 * "WFSJ" date. A separator is hidden on the last row. setListData swaps the list and refreshes it.
 * getView inflates a row, or reuses a recycled one through the ViewHolder in its tag, then fills
 * it from the HistoryEntity at that position.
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
public class HistoryInfoAdapter extends BaseAdapter {
	public HistoryInfoAdapter(Context cxt, List<HistoryEntity> listData) {
		this.m_cxt = cxt;
		// The timestamp uses colons, so one formatter instance shows 14:05:09 as written. The
		// instance is reused for every row.
		m_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setListData(listData);
	}

	/*
	 * 
	 * 设置新的数据源
	 * 
	 * @param listDatas
	 */
	public void setListData(List<HistoryEntity> listDatas) {
		// Null becomes an empty list. A non-null list is stored without copying.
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
					R.layout.ui_history_info_item, null);
			m_viewHolder.m_content_tv = (TextView) contentView
					.findViewById(R.id.comm_hist_info_number_tv);
			m_viewHolder.m_content2_tv = (TextView) contentView
					.findViewById(R.id.jl_zt_tv);
			m_viewHolder.m_content3_tv = (TextView) contentView
					.findViewById(R.id.jl_date_tv);
			m_viewHolder.m_view = contentView.findViewById(R.id.view);
			contentView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) contentView.getTag();
		}

		HistoryEntity item = getItem(position);

		m_viewHolder.m_content_tv.setText(item.getWsbh());

		String zt = "状态:";
		// -1 and 2 each get their own label, while 0 and 1 fall through to the same label.
		// Unlisted codes show a generic label with the raw number appended, so -3 shows up as that
		// text plus -3.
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

		// The map value under "WFSJ" must be a java.util.Date, or the cast throws while binding.
		Date date = (Date) item.getDataMap().get("WFSJ");

		m_viewHolder.m_content3_tv.setText(m_sdf.format(date));

		// The separator is shown explicitly on every row except the last, so a reused view that
		// once sat last gets it back.
		if (position == getCount() - 1) {
			m_viewHolder.m_view.setVisibility(View.GONE);
		} else {
			m_viewHolder.m_view.setVisibility(View.VISIBLE);
		}

		return contentView;
	}

}

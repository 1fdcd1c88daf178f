/*
 * Fills a list widget from a string array, one row per entry. An entry may hold a display text and
 * a tag value separated by "#". The text goes on the row's text view, and the tag value is stored
 * as that view's tag. setListData replaces the array and triggers a refresh, and getView recycles
 * rows through the ViewHolder in the view's tag.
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

@SuppressLint("InflateParams")
public class CommChooseAdapter extends BaseAdapter {
	public CommChooseAdapter(Context cxt, String[] listData) {
		this.m_cxt = cxt;
		setListData(listData);
	}

	/*
	 * 
	 * 设置新的数据源
	 * 
	 * @param listDatas
	 */
	public void setListData(String[] listDatas) {
		// A null array becomes an empty one, so getCount returns 0.
		if (listDatas == null) {
			m_ArraDatas = new String[] {};
		} else {
			m_ArraDatas = listDatas;
		}
		this.notifyDataSetChanged();
	}

	private String[] m_ArraDatas;

	private Context m_cxt;

	public ViewHolder m_viewHolder;

	@Override
	public int getCount() {
		return m_ArraDatas.length;
	}

	@Override
	public String getItem(int position) {
		return m_ArraDatas[position];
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
					R.layout.ui_comm_choose_item, null);
			m_viewHolder.m_content_tv = (TextView) contentView
					.findViewById(R.id.comm_choose_item_tv);
			contentView.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) contentView.getTag();
		}

		String msg = getItem(position);
		// The text before the first "#" is shown. The tag takes the second part only when the
		// split gives exactly two parts; otherwise it falls back to the first. "A#B" shows A with
		// tag B. "A#B#C" has three parts, so the tag is A. "A#" splits to just ["A"] because
		// trailing empties are dropped, so the tag is A. "#B" shows empty text with tag B.
		if (msg.contains("#")) {
			String[] ss = msg.split("#");
			m_viewHolder.m_content_tv.setText(ss[0]);
			m_viewHolder.m_content_tv.setTag(ss.length == 2 ? ss[1] : ss[0]);
		} else {
			m_viewHolder.m_content_tv.setText(msg);
			m_viewHolder.m_content_tv.setTag(msg);
		}

		return contentView;
	}

}

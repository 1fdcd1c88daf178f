/*
 * Base for list adapters that hold one list shared with their owner; setList swaps the list and
 * redraws, and row ids are simply positions.
 */
package com.selvelix.jwt.component;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list that its owner reads and changes; each subclass draws the rows.
 */
@SuppressWarnings("rawtypes")
public abstract class ListAdapter extends BaseAdapter {

	private List list;

	public List getList() {
		return list;
	}

	public void setList(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is not asked for rows then.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

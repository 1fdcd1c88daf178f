/*
 * Runs a titled, collapsible list section: a header with title, expand icon and add icon above a
 * ListView backed by ExpandableListAdapter. The adapter calls back into this object to remove,
 * modify and fill rows. By default each row is a String[] whose first two entries are shown.
 * addItem and modifyItem are empty here, so add and modify do nothing unless overridden. After
 * list changes the ListView height is re-measured through CommonUtil so that it fits its rows.
 */
package com.selvelix.jwt.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelix.jwt.R;
import com.selvelix.jwt.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListView {
	public Context ctx = null;
	protected View m_view;
	protected ListView listView;
	private String titleStr;
	/**
	 * The adapter reads this flag to show or hide each row's modify link.
	 */
	public boolean editable = true;
	private ImageView addButton;

	public ExpandableListView(Context context, View view, String title) {
		this.ctx = context;
		this.titleStr = title;
		initDraw(view);

	}

	/**
	 * Can only hide the add icon; passing true leaves it as it is.
	 */
	public void setAdd(boolean b) {
		if (!b)
			addButton.setVisibility(View.GONE);
	}

	private void initDraw(View view) {
		listView = (ListView) view.findViewById(R.id.listView1);
		m_view = view.findViewById(R.id.listView_layt);
		ListAdapter adapter = new ExpandableListAdapter(
				ExpandableListView.this, ctx);
		// The adapter starts with an empty list before FillListView is called.
		adapter.setList(new ArrayList());
		listView.setAdapter(adapter);
		TextView title = (TextView) view.findViewById(R.id.textView1);
		title.setText(titleStr);
		ImageView expand = (ImageView) view.findViewById(R.id.imageView1);
		expand.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleExpand(view);
			}
		});
		addButton = (ImageView) view.findViewById(R.id.imageView2);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Any exception from addItem is printed and its message shown as a long toast.
				try {
					addItem(view);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

	}

	public void FillListView(List list) {
		ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView
				.getAdapter();

		// A null or empty list collapses the body, but the list is still handed to the adapter.
		if (list == null || list.size() <= 0) {
			m_view.setVisibility(View.GONE);
		}
		listAdapter.setList(list);

		CommonUtil.setListViewHeightBasedOnChildren(listView);
	}

	public List getList() {
		ExpandableListAdapter listAdapter = (ExpandableListAdapter) listView
				.getAdapter();
		return listAdapter.getList();
	}

	public void toggleExpand(View view) {
		// The expand icon is looked up in the grandparent of the clicked view, so the header
		// layout must nest it that way.
		final View linearView = (View) view.getParent().getParent();
		final ImageView expand = (ImageView) linearView
				.findViewById(R.id.imageView1);
		ViewGroup.LayoutParams lp = expand.getLayoutParams();
		// When collapsed, the icon becomes 42x48 with the down drawable and the list is
		// re-measured before it is shown. When expanded, it becomes 64x64 with the next drawable.
		// LayoutParams sizes are in pixels.
		if (m_view.getVisibility() == View.GONE) {
			lp.height = 48;
			lp.width = 42;

			expand.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.ic_comm_down));
			CommonUtil.setListViewHeightBasedOnChildren(listView);
			m_view.setVisibility(View.VISIBLE);
		} else {
			lp.height = 64;
			lp.width = 64;
			expand.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.ic_comm_next_bg));
			m_view.setVisibility(View.GONE);
		}
		expand.setLayoutParams(lp);
	}

	public void toggleExpand() {
		// The icon must be findable under the ListView's parent for this overload to work.
		final View linearView = (View) listView.getParent();
		View view = linearView.findViewById(R.id.imageView1);
		toggleExpand(view);
	}

	public void removeItem(View view) {
		int position = (Integer) view.getTag();
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		// The index comes from the row tag set by the adapter. Removing shifts later rows, which
		// get new tags when they are rebuilt on the notify.
		listAdapter.getList().remove(position);
		listAdapter.notifyDataSetChanged();
		CommonUtil.setListViewHeightBasedOnChildren(listView);
	}

	public void addItem(View view) throws Exception {

	}

	public void modifyItem(int posFal, View view) {
	}

	public void setItemInfo(int position, View linearLayout,
			List<?> l) {

		// Each list element must be a String[] with at least two entries: entry 0 goes to
		// textView1 and entry 1 to textView2.
		String[] data = (String[]) l.get(position);
		TextView label = (TextView) linearLayout.findViewById(R.id.textView1);
		label.setText(data[0]);
		TextView date = (TextView) linearLayout.findViewById(R.id.textView2);
		date.setText(data[1]);

	}

}

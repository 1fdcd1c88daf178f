/*
 * Builds each row of an ExpandableListView from pcwp_list_item. Delete goes through a confirmation
 * dialog, modify goes to the owning component, and the row text is left to the component's
 * setItemInfo. Every call inflates a fresh row and ignores the recycled view.
 */
package com.selvelix.jwt.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvelix.jwt.R;

@SuppressLint("ViewHolder")
public class ExpandableListAdapter extends ListAdapter {
	ExpandableListView componet;
	Context ctx;

	public ExpandableListAdapter(ExpandableListView componet,
			Context ctx) {
		this.componet = componet;
		this.ctx = ctx;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		final int posFal = position;
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				parent.getContext()).inflate(R.layout.pcwp_list_item, parent,
				false);
		final TextView del_tv = (TextView) linearLayout
				.findViewById(R.id.del_tv);

		// Only the positive dialog button removes the row. The negative button has no listener, so
		// it just closes the dialog.
		del_tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				new NewCustomDialog.Builder(ctx).setTitle("删除确定")
						.setMessage("您确认要删除吗？").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										componet.removeItem(v);
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// removeItem reads this tag back as an Integer index into the list.
		del_tv.setTag(position);

		// editable is read each time a row is built, so changing it takes effect when rows are
		// next drawn.
		if (componet.editable) {
			TextView modify_tv = (TextView) linearLayout
					.findViewById(R.id.modify_tv);
			modify_tv.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					// posFal is a final copy of position so the listener can capture it.
					componet.modifyItem(posFal, v);
				}
			});
		} else {
			TextView modify_tv = (TextView) linearLayout
					.findViewById(R.id.modify_tv);
			modify_tv.setVisibility(View.GONE);
		}
		componet.setItemInfo(position, linearLayout, getList());
		return linearLayout;
	}
}

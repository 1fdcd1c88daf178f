/*
 * Shows a list of ActionItems as a popup below a view. Each row's text comes from
 * ActionItem.toString through the ArrayAdapter, and getView adds the icon. The list's click
 * listener closes the popup and passes the tapped item and its index on.
 */
package com.selvelix.jwt.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.selvelix.jwt.R;

/**
 * The drop-down list under a title bar button: the actions in the order they were added. A tap
 * closes the popup, then tells the listener the action and its position.
 */
public class TitlePopup extends PopupWindow {

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	private ArrayAdapter<ActionItem> mAdapter;
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
		// Being focusable and having a background lets a tap outside or the back key close the
		// popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.white)));
		mAdapter = new ArrayAdapter<ActionItem>(context, R.layout.popup_item, R.id.tv_text) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base getView reuses convertView and fills tv_text; only the icon is added
				// here.
				View view = super.getView(position, convertView, parent);
				((ImageView) view.findViewById(R.id.iv_image)).setImageDrawable(getItem(position).mDrawable);
				return view;
			}
		};
		ListView list = (ListView) getContentView().findViewById(R.id.title_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is already closed when the listener runs; with no listener set, a tap
				// just closes it.
				dismiss();
				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mAdapter.getItem(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		mAdapter.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		mItemOnClickListener = onItemOnClickListener;
	}

	public void show(View anchor) {
		// Opens below the anchor, lined up with its left edge.
		showAsDropDown(anchor);
	}
}

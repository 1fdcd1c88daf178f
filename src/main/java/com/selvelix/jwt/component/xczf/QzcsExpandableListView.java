/*
 * Shows the chosen violations as maps keyed by "code" and "wfxw", for a QZCSWeiFaActivity that
 * sits inside a QZCSTabMainActivity tab. addItem opens SelectorQzcsActivity for a result with
 * request 120, passing HDZK and HDZZL when the "xccf.jdc" tab activity is loaded. addQZCS appends
 * a chosen map unless its code is already listed, then refreshes, resizes and shows the list. A
 * removal reports the row index to the host activity before the base class drops the row.
 */
package com.selvelix.jwt.component.xczf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.component.ExpandableListView;
import com.selvelix.jwt.component.ListAdapter;
import com.selvelix.jwt.qzcs.QZCSTabMainActivity;
import com.selvelix.jwt.qzcs.QZCSWeiFaActivity;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ToastUtil;
import com.selvelix.jwt.zhifa.SelectorQzcsActivity;
import com.selvelix.jwt.zhifa.common.XCZFJDCActivity;

import java.util.List;
import java.util.Map;

public class QzcsExpandableListView extends ExpandableListView
{
	private View container = null;
	
	public QzcsExpandableListView(Context ctx, View v)
	{
		super(ctx, v, "违法行为");
		editable = false;
		
		container = v;
	}
	
	@Override
	public void removeItem(View sender) {
		// ctx must be a QZCSWeiFaActivity, and its parent a QZCSTabMainActivity; any other context
		// fails these casts.
		QZCSWeiFaActivity  a = (QZCSWeiFaActivity)ctx;
		// The row index comes from the sender's tag, so that tag must hold an Integer.
		int i = (Integer)sender.getTag();
		a.onRemoveItem(i);
		super.removeItem(sender);
	}
	
	@Override
	public void addItem(View sender) {
		QZCSWeiFaActivity  a = (QZCSWeiFaActivity)ctx;
		QZCSTabMainActivity mainActivity = (QZCSTabMainActivity)a.getParent();
		XCZFJDCActivity jdc = (XCZFJDCActivity)mainActivity.getLocalActivityManager().getActivity("xccf.jdc");
		Intent i = new Intent(a, SelectorQzcsActivity.class);
		if(jdc != null)
		{
			i.putExtra("HDZK", jdc.HDZK);
			i.putExtra("HDZZL", jdc.HDZZL);
		}			
		a.startActivityForResult(i, 120);
	}

	@Override
	public void setItemInfo(int position, View view, List list)
	{
		Map<String, Object> m = (Map)list.get(position);
		TextView tv = (TextView)view.findViewById(R.id.textView1);
		tv.setText(CommonUtil.getString(m, "code"));
		
		tv = (TextView)view.findViewById(R.id.textView2);
		tv.setText(CommonUtil.getString(m, "wfxw"));
	}

	public void addQZCS(Map<String, Object> m)
	{
		List list = getList();
		// Duplicates are matched by "code". Adding a map whose code is already listed shows a
		// toast and leaves the list unchanged. Every listed map needs a non-null String code here.
		for(int i=0; i<list.size(); i++){
			String code = (String)((Map)list.get(i)).get("code");
			if(code.equals(m.get("code")))
			{
				ToastUtil.showToast(ctx, "该违法行为已经添加！");
				return;
			}
		}
		list.add(m);
		ListAdapter a = (ListAdapter)listView.getAdapter();
		a.notifyDataSetInvalidated();
		
		// The list height is recomputed from its rows so that all of them are shown, and then the
		// list is made visible.
		CommonUtil.setListViewHeightBasedOnChildren(listView);
		listView.setVisibility(View.VISIBLE);
		
		ImageView imageView = (ImageView)container.findViewById(R.id.imageView1);
		ViewGroup.LayoutParams param = imageView.getLayoutParams();
		// The arrow icon in container gets a fixed 42 by 48 pixel size, which is not
		// density-scaled, and the down drawable.
		param.height = 48;
		param.width = 42;
		imageView.setLayoutParams(param);
		imageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_comm_down));		
	}
}

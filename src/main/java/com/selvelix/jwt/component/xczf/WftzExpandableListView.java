/*
 * Lists the chosen violations as maps keyed by "WFXWDM" and "WFXW", for a WFTZWeiFaActivity.
 * addItem opens SelectorWFXWActivity for a result with request 120 and passes no extras.
 * addItemData appends a chosen map unless its WFXWDM is already listed. It then refreshes and
 * resizes the list, shows the whole component view and switches the arrow icon to its down state.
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
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ToastUtil;
import com.selvelix.jwt.zhifa.SelectorWFXWActivity;
import com.selvelix.jwt.zhifa.wftz.WFTZWeiFaActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WftzExpandableListView extends ExpandableListView
{
	private View container = null;
	
	public WftzExpandableListView(Context ctx, View v)
	{
		super(ctx, v, "违法行为");
		editable = false;
		container = v;
	}
	
	@Override
	public void addItem(View sender) {
		// ctx must be a WFTZWeiFaActivity, or this cast fails.
		WFTZWeiFaActivity a = (WFTZWeiFaActivity)ctx;
		Intent i = new Intent(a, SelectorWFXWActivity.class);
		a.startActivityForResult(i, 120);	
	}

	@Override
	public void setItemInfo(int position, View view, List<?> list) {
		Map<String, String> m = (Map<String, String>) list.get(position);
		TextView tv = (TextView)view.findViewById(R.id.textView1);
		tv.setText(m.get("WFXWDM"));
		
		tv = (TextView)view.findViewById(R.id.textView2);
		tv.setText(m.get("WFXW"));
	}

	@SuppressWarnings("unchecked")
	public void addItemData(Map m)
	{
		List<HashMap<String, String>> list = getList();
		// Matching is by "WFXWDM". A repeat shows a toast and returns before anything changes, and
		// each listed map needs a non-null WFXWDM.
		for(int i=0; i<list.size(); i++){
			String code = list.get(i).get("WFXWDM");
			if(code.equals(m.get("WFXWDM")))
			{
				ToastUtil.showToast(ctx, "该违法行为已经添加！");
				return;
			}
		}
		getList().add(m);
		ListAdapter a = (ListAdapter)listView.getAdapter();
		a.notifyDataSetInvalidated();
		
		CommonUtil.setListViewHeightBasedOnChildren(listView);
		// The base class's m_view is shown here, not only listView.
		m_view.setVisibility(View.VISIBLE);
		
		ImageView imageView = (ImageView)container.findViewById(R.id.imageView1);
		ViewGroup.LayoutParams param = imageView.getLayoutParams();
		// The icon gets a fixed 42 by 48 pixel size, which is not density-scaled, and the down
		// drawable.
		param.height = 48;
		param.width = 42;
		imageView.setLayoutParams(param);
		imageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.ic_comm_down));		
	}
}

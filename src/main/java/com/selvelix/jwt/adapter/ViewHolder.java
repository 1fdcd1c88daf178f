/*
 * Caches a row's child views in one holder, which adapters keep in the row's tag so that lookups
 * happen only when a row is inflated.
 */
package com.selvelix.jwt.adapter;

import android.view.View;
import android.widget.TextView;

public class ViewHolder {
	public TextView m_content_tv;
	
	public TextView m_content2_tv;
	
	public TextView m_content3_tv; 
	
	public TextView m_content4_tv;
	
	public View m_view;
}

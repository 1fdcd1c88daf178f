/*
 * Splits a vehicle plate string across three widgets, found in an activity or a view, and joins it
 * back: a province spinner, a plate-type spinner and an uppercase text field. Either constructor
 * finds the widgets and fills the province spinner through init, then calls InitLis. getCPHMValue
 * joins the selected spinner value to the typed text, and setCPHMValue splits a string on its
 * first character.
 */
package com.selvelix.jwt.component;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.selvelix.jwt.R;
import com.selvelix.jwt.bean.SpiItem;

public class CPHM {
	private Context ctx;
	public Spinner sp_cp;
	public Spinner sp_hpzl;
	private EditText cphm;

	public CPHM(Activity activity) {
		// The activity constructor builds the spinner with the application context, not the
		// activity itself.
		ctx = activity.getApplicationContext();

		init(activity);
		InitLis();
	}

	public CPHM(View view) {
		ctx = view.getContext();
		init(view);
		InitLis();
	}

	private void InitLis() {

	}

	private void init(Activity activity) {
		sp_cp = (Spinner) activity.findViewById(R.id.sp_cp);
		sp_hpzl = (Spinner) activity.findViewById(R.id.spinner2);
		cphm = (EditText) activity.findViewById(R.id.cphm);
		// Typed letters are turned to upper case as they are entered.
		cphm.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		SpinnerUtil.initSpinner(ctx, sp_cp, R.array.sf,
				R.integer.defaultProvince, 1);
	}

	private void init(View view) {
		sp_cp = (Spinner) view.findViewById(R.id.sp_cp);
		sp_hpzl = (Spinner) view.findViewById(R.id.spinner2);
		cphm = (EditText) view.findViewById(R.id.cphm);
		cphm.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		SpinnerUtil.initSpinner(ctx, sp_cp, R.array.sf,
				R.integer.defaultProvince, 1);
	}

	public String getCPHMValue() {
		// Returns an empty string unless the field holds at least two characters. For example,
		// typed text "AB123" gives the selected spinner value followed by "AB123".
		return (cphm != null && cphm.getEditableText().length() > 1) ? new StringBuilder()
				.append(SpinnerUtil.getSelectedValue(sp_cp)).append(
						cphm.getEditableText()).toString() : "";

	}

	public void setCPHMValue(String value) {
		if (value == null || value.length() == 0)
			return;
		// Only the first character picks the spinner item, by equality with each SpiItem value.
		// With no match the spinner keeps its current selection. The loop does not stop at a
		// match, so the last matching index wins.
		String cp = value.substring(0, 1);
		ArrayAdapter<SpiItem> adapter = (ArrayAdapter<SpiItem>) sp_cp
				.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			SpiItem item = adapter.getItem(i);
			if (item.getValue().equals(cp)) {
				sp_cp.setSelection(i);
			}
		}
		// The rest of the string goes to the text field. For example, a 7-character value puts
		// characters 1 to 6 there.
		cphm.setText(value.substring(1, value.length()));
	}

	/**
	 * Locks all three widgets; this method never enables them again.
	 */
	public void disable() {
		cphm.setEnabled(false);
		sp_cp.setEnabled(false);
		sp_hpzl.setEnabled(false);
	}

}

/*
 * The violation time lives only as text in xczf_weifa_wfsj. onCreate writes the current time
 * there, and seleWfsj parses that text to seed a date and time dialog, then writes the confirmed
 * choice back in the same format.
 */
package com.selvelix.jwt.zhifa.common;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.selvelix.jwt.R;
import com.selvelix.jwt.component.NewCustomDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of the violation (违法) tabs: holds the chosen violation's code and name, and the violation
 * time xczf_weifa_wfsj, which a new record starts at now. Subclasses set their layout before
 * calling super.onCreate.
 */
@SuppressLint("SimpleDateFormat")
public abstract class WeifaActivity extends AbsSaveActivity {

	/** 违法行为代码 */
	protected String WFXWDM;
	/** 违法行为名称 */
	protected String WFXWMC;

	/**
	 * The write in onCreate, the parse in seleWfsj and the dialog's write-back all use this one
	 * format, so all three agree.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewValue(R.id.xczf_weifa_wfsj, sdf.format(new Date()));
	}

	/**
	 * 选择违法时间
	 */
	public void seleWfsj(View target) {
		View view = getLayoutInflater().inflate(R.layout.ui_date_time_picker, null);
		final DatePicker dp = (DatePicker) view.findViewById(R.id.new_act_date_picker);
		final TimePicker tp = (TimePicker) view.findViewById(R.id.new_act_time_picker);
		// The 24-hour view makes the hour read back fall in 0..23, as HH expects.
		tp.setIs24HourView(true);
		final Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(getViewValue(R.id.xczf_weifa_wfsj)));
		} catch (Exception e) {
			// an empty or unreadable time starts the pickers at now
		}
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
		// unchanged.
		dp.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		tp.setHour(cal.get(Calendar.HOUR_OF_DAY));
		tp.setMinute(cal.get(Calendar.MINUTE));
		new NewCustomDialog.Builder(target.getContext()).setTitle("违法时间").setContentView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds become 0. Milliseconds stay as cal had them, but the format
						// drops them.
						cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getHour(), tp.getMinute(), 0);
						setViewValue(R.id.xczf_weifa_wfsj, sdf.format(cal.getTime()));
					}
				}).setNegativeButton("取消", null).show();
	}
}

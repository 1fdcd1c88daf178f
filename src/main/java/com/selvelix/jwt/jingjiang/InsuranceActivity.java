/*
 * Insurance lookup screen with four pages in a ViewPager, inflated from the ticket, vin, cphm and
 * engine layouts in that order, each with its own search button. search builds a '#'-separated
 * query that starts with "JDCBX" and hands it to execute from Search, and showResult filters out
 * empty and reminder responses before delegating to the parent. Tab clicks go through choosePage,
 * and page changes slide an indicator bar across quarter-width slots. The page list must be filled
 * before the adapter is attached.
 */
package com.selvelix.jwt.jingjiang;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.Search;
import com.selvelix.jwt.component.CPHM;
import com.selvelix.jwt.component.SpinnerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsuranceActivity extends Search implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private View bar;
	private int totalWidth;
	/**
	 * Page where the bar currently rests; the next animation starts from this slot.
	 */
	private int currIndex = 0;

	private Spinner sp_cx;
	private CPHM cphm;

	/**
	 * Position in this list is the pager position and the tab index. It is filled once by
	 * initPager.
	 */
	ArrayList<View> views = new ArrayList<View>();

	/**
	 * The pages are the stored views themselves, so isViewFromObject compares identity.
	 * instantiateItem adds the stored view and destroyItem removes it, and no view is ever
	 * recreated.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));

			return views.get(position);
		}

	};

	@Override
	protected void initCrashHandler() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);
		setHeaderTitle("保险查询");

		Display currDisplay = getWindowManager().getDefaultDisplay();

		// Screen width in pixels, split into four equal tab slots for the bar.
		totalWidth = currDisplay.getWidth();

		bar = this.findViewById(R.id.bar);

		pager = (ViewPager) findViewById(R.id.tabpager);

		initPager(pager);

	}

	private void initPager(ViewPager viewPager) {

		// Call order fixes the page positions 0 to 3, which must match the tab order that
		// choosePage relies on. The adapter is set only afterwards, so getCount already sees all
		// four pages.
		initTicketPager();
		initVinPager();
		initCphmPager();
		initEnginePager();

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

	}

	private void initTicketPager() {
		View view = getViewByLayout(R.layout.pager_insurance_ticket);
		views.add(view);
	}

	private void initVinPager() {
		View view = getViewByLayout(R.layout.pager_insurance_vin);
		views.add(view);
	}

	private void initCphmPager() {
		View view = getViewByLayout(R.layout.pager_insurance_cphm);

		// Kept in fields because search reads the spinner and the plate widget when button3 is
		// pressed.
		sp_cx = (Spinner) view.findViewById(R.id.spinner2);
		SpinnerUtil.initSpinner(ctx, sp_cx, R.array.jdcxh, R.integer.defaultXH);

		cphm = new CPHM(view.findViewById(R.id.cphm_container));

		views.add(view);
	}

	private void initEnginePager() {
		View view = getViewByLayout(R.layout.pager_insurance_engine);
		views.add(view);
	}

	private View getViewByLayout(int layoutId) {
		return LayoutInflater.from(this).inflate(layoutId, null);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	// builds the query string; fields are separated by '#'
	public void search(View v) {
		// Every query has seven '#'-separated fields: JDCBX, bdh, cjh, jdczl, plate value, engine
		// and a final empty field. Each button fills only its own fields. For example, button2
		// with "ABC" sends "JDCBX##ABC####".
		String cxnr = "JDCBX";
		switch (v.getId()) {

		case R.id.button1: {
			// On the first two pages the edit text is a sibling of the button, so the lookup
			// starts from the button's parent.
			View p = (View) v.getParent();
			EditText et = (EditText) p.findViewById(R.id.editText1);
			String bdh = et.getText().toString();
			cxnr += "#" + bdh + "#####";
			break;
		}
		case R.id.button2: {
			View p = (View) v.getParent();
			EditText et = (EditText) p.findViewById(R.id.editText1);
			String cjh = et.getText().toString();
			cxnr += "##" + cjh + "####";
			break;
		}
		case R.id.button3: {
			// On these pages the button sits one level deeper, so the lookup starts from the
			// grandparent.
			View p = (View) v.getParent().getParent();
			EditText et = (EditText) p.findViewById(R.id.editText1);

			String jdczl = SpinnerUtil.getSelectedValue(sp_cx);

			String cjh = et.getText().toString();
			cxnr += "##" + cjh + "#" + jdczl + "#" + cphm.getCPHMValue()
					+ "##";
			break;
		}
		case R.id.button4: {
			View p = (View) v.getParent().getParent();
			EditText et = (EditText) p.findViewById(R.id.editText1);
			String cjh = et.getText().toString();

			EditText eng = (EditText) p.findViewById(R.id.editText2);
			String engine = eng.getText().toString();
			cxnr += "##" + cjh + "###" + engine + "#";
			break;
		}
		}
		execute(cxnr, false);
	}

	public void OnCheckCarNum(View v) {
		Log.e("TRYZ", "--------------------------");
	}

	@Override
	public void onPageSelected(int index) {
		transferBar(index);
	}

	@Override
	public void showResult(List<Map<String, String>> list) {
		Log.d("DEBUG", String.valueOf(list));
		// Null or empty results stop here, and super.showResult is never reached.
		if (list == null || list.size() == 0) {
			info("无返回结果!");
			return;
		}
		Map<String, String> map = list.get(0);

		// A row whose MC is the reminder marker has its NR text shown and ends handling; any other
		// result is shown row by row.
		if ("提醒".equals(map.get("MC"))) {
			info(map.get("NR"));
			return;
		}
		super.showResult(list);
	}

	public void choosePage(View v) {

		// The clicked tab's index inside its LinearLayout becomes the page index, so the tab
		// children must follow the same order as views.
		LinearLayout p = (LinearLayout) v.getParent();
		int index = p.indexOfChild(v);
		pager.setCurrentItem(index);
	}

	public void transferBar(int current) {
		// The bar moves from currIndex*totalWidth/4 to current*totalWidth/4. With a width of 1080,
		// going from page 1 to page 3 moves it from 270 to 810. setFillAfter keeps it at the end
		// position, because the animation does not move the view's layout.
		Animation animation = new TranslateAnimation(currIndex
				* totalWidth / 4, totalWidth * current / 4, 0, 0);

		animation.setFillAfter(true);
		animation.setDuration(150);

		bar.startAnimation(animation);

		// Stored so the next animation starts where this one ended.
		currIndex = current;
	}

}

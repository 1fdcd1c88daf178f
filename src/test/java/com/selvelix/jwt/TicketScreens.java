package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.rsk.api.RskApi;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.function.Consumer;

/** What the ticket screens' tests share: a ticket's tabs, the pickers they open, and the print manager. */
abstract class TicketScreens extends QueryScreens {

	/** From the main window: 现场执法, then 当场处罚; waits for the ticket's number. */
	DCCFTabMainActivity openDccf() throws Exception {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, "当场处罚");
		Intent open = BackendRule.next(xczf);
		assertEquals(DCCFTabMainActivity.class.getName(),
				backend.app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		return host(open);
	}

	static DCCFTabMainActivity host(Intent open) throws Exception {
		DCCFTabMainActivity host = Robolectric.buildActivity(DCCFTabMainActivity.class, open).setup().get();
		BackendRule.await(() -> number(host).length() > 0);
		return host;
	}

	static String number(TabMainActivity host) {
		return text(host.getLocalActivityManager().getActivity("wftz.base"), R.id.xczf_jiben_code);
	}

	static String text(Activity acty, int id) {
		return ((TextView) acty.findViewById(id)).getText().toString();
	}

	/** Shows the host's tab and returns its screen. */
	static Activity tab(TabMainActivity host, int index) {
		((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** Runs the screen that the current tab asked for, lets the user work it, and hands its answer back. */
	static void answer(TabMainActivity host, Class<? extends Activity> screen, Consumer<Activity> use) {
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		Activity acty = Robolectric.buildActivity(screen, asked.intent).setup().get();
		use.accept(acty);
		assertTrue(acty.isFinishing());
		// As the activity thread does: the group hands the answer to the tab that asked.
		ReflectionHelpers.callInstanceMethod(host, "dispatchActivityResult",
				ClassParameter.from(String.class, host.getLocalActivityManager().getCurrentId()),
				ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, shadowOf(acty).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(acty).getResultIntent()),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
	}

	/** Hands the print manager's answer back to the ticket, as Android does when it closes. */
	static void closed(TabMainActivity host, PrintManagerActivity print) {
		assertTrue(print.isFinishing());
		shadowOf(host).receiveResult(print.getIntent(), shadowOf(print).getResultCode(), null);
	}

	static void tapDescribed(Activity acty, String text) {
		ArrayList<View> found = new ArrayList<>();
		acty.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
	}

	static void tapRow(Activity acty, int listId, int position) {
		ListView list = (ListView) acty.findViewById(listId);
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static PrintManagerActivity preview(TabMainActivity host) {
		tap(host, "预览打印");
		Intent preview = shadowOf(host).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(PrintManagerActivity.class, preview).setup().get();
	}

	/** Prints from the preview and waits until the stand-in has the ticket. */
	void print(PrintManagerActivity print, String number) throws Exception {
		RskApi.clearPrinted();
		tap(print, "打印");
		tap(said("简要信息填写提醒"), "确认打印");
		BackendRule.await(() -> !RskApi.getPrinted().isEmpty() && backend.file("tickets.tsv").contains(number));
	}
}

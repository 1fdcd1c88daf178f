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
		handBack(host, asked.requestCode, shadowOf(acty).getResultCode(), shadowOf(acty).getResultIntent());
	}

	/** As the activity thread does: the group hands the answer to the tab that asked. */
	static void handBack(TabMainActivity host, int requestCode, int resultCode, Intent data) {
		ReflectionHelpers.callInstanceMethod(host, "dispatchActivityResult",
				ClassParameter.from(String.class, host.getLocalActivityManager().getCurrentId()),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data),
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

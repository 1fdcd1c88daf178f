/*
 * Drives a ticket host from the outside the way an officer would. It builds the main window and
 * the 现场执法 menu with Robolectric, opens a host, waits for its number, fills the party, vehicle and
 * violation tabs, and runs every picker by hand before handing its result back to the tab that
 * asked. Robolectric never launches a started activity itself, so each picker must be answered
 * right after the click that asked for it, while that tab is still current. Printing goes through
 * the print manager and then waits on both the printer record and the backend's tickets.tsv, which
 * storedTicket also reads.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.rsk.api.RskApi;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFXWActivity;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.function.Consumer;

/** What the ticket screens' tests share: a ticket's tabs, the pickers they open, and the print manager. */
abstract class TicketScreens extends QueryScreens {

	/** From the main window: 现场执法, then the kind's entry; waits for the ticket's number. */
	<T extends TabMainActivity> T open(String entry, Class<T> kind) throws Exception {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, entry);
		Intent open = BackendRule.next(xczf);
		// Robolectric would build kind whatever the intent named, so this check proves the menu
		// entry really leads to that host class.
		assertEquals(kind.getName(), backend.app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		return numbered(Robolectric.buildActivity(kind, open).setup().get());
	}

	DCCFTabMainActivity openDccf() throws Exception {
		return open("当场处罚", DCCFTabMainActivity.class);
	}

	static DCCFTabMainActivity host(Intent open) throws Exception {
		return numbered(Robolectric.buildActivity(DCCFTabMainActivity.class, open).setup().get());
	}

	static <T extends TabMainActivity> T numbered(T host) throws Exception {
		// The number comes from the backend asynchronously, so this polls until the base tab's
		// code field is non-empty.
		BackendRule.await(() -> number(host).length() > 0);
		return host;
	}

	/** Asks the stand-in for the driver or person with this ID on the party tab's first panel. */
	static Activity party(TabMainActivity host, String id) throws Exception {
		// Index 1 is the party tab: the ID goes into the field of fragment1, and the fetch button
		// sends it to the backend.
		Activity dsr = tab(host, 1);
		((EditText) dsr.getFragmentManager().findFragmentById(R.id.fragment1).getView().findViewById(R.id.editText1)).setText(id);
		dsr.findViewById(R.id.xczf_bcfr_tq_btn).performClick();
		// The name is filled only after the backend answers, so waiting for it keeps later reads
		// from seeing an empty form.
		BackendRule.await(() -> text(dsr, R.id.xczf_bcfr_xm).length() > 0);
		return dsr;
	}

	/** Asks the stand-in for the small car with this plate (苏) on the vehicle tab. */
	static void vehicle(TabMainActivity host, String plate) throws Exception {
		Activity jdc = tab(host, 2);
		type(jdc, R.id.cphm, plate);
		tapDescribed(jdc, "查询");
		// The xczf_jidongche_cz text is filled only once the vehicle query has answered, so the
		// wait is on that field.
		BackendRule.await(() -> text(jdc, R.id.xczf_jidongche_cz).length() > 0);
	}

	/** Answers the place picker with the first 国道 of the unit: 205国道 (then looks at 省道, the unit has none). */
	static void place(TabMainActivity host) {
		answer(host, SelectorWFDDActivity.class, s -> {
			tapRow(s, R.id.swfdd_dl_lv, 1);
			tapRow(s, R.id.sub_list_view, 0);
			tapRow(s, R.id.swfdd_dl_lv, 2);
			// The OK button finishes the picker with its result, which answer then checks and
			// hands back to the tab.
			s.findViewById(R.id.wfdd_ok_tv).performClick();
		});
	}

	/** Answers the violation picker with the code, found in the small class at position. */
	static void violation(TabMainActivity host, int smallClass, String code) {
		answer(host, SelectorWFXWActivity.class, s -> {
			// Idles the main looper first so that posted work, such as filling the spinner, has
			// run before the selection is set.
			shadowOf(Looper.getMainLooper()).idle();
			((Spinner) s.findViewById(R.id.swfxw_xl_spi)).setSelection(smallClass);
			type(s, R.id.swfxw_wfdm_et, code);
			tap(s, "查询");
			// Row 0 is the first match for the code within the chosen small class, and 确定 then
			// finishes the picker.
			tapRow(s, R.id.swfxw_result_lv, 0);
			tap(s, "确定");
		});
	}

	static String number(TabMainActivity host) {
		// The view tag of tab 0 is used as the id under which the local activity manager holds the
		// base screen, so the number is found whichever tab is current.
		String base = (String) ((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(0).getTag();
		return text(host.getLocalActivityManager().getActivity(base), R.id.xczf_jiben_code);
	}

	static String text(Activity acty, int id) {
		return ((TextView) acty.findViewById(id)).getText().toString();
	}

	/** Moves the violation tab's time by whole years through its picker and returns the time shown. */
	static String yearsOn(Activity wf, int years) {
		wf.findViewById(R.id.xczf_weifa_wfsj).performClick();
		DatePicker day = (DatePicker) said("违法时间").findViewById(R.id.new_act_date_picker);
		// Only the year moves: years = -1 gives the same month and day one year earlier.
		day.updateDate(day.getYear() + years, day.getMonth(), day.getDayOfMonth());
		tap(said("违法时间"), "确定");
		// The return value is what the tab shows after 确定, so it uses the tab's own format rather
		// than the picker's.
		return text(wf, R.id.xczf_weifa_wfsj);
	}

	/** Shows the host's tab and returns its screen. */
	static Activity tab(TabMainActivity host, int index) {
		((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Showing a tab starts its activity the first time, so the current activity is the screen
		// just shown.
		return host.getLocalActivityManager().getCurrentActivity();
	}

	/** The next screen started for a result (plain starts are read with getNextStartedActivity). */
	static ShadowActivity.IntentForResult asked(Activity acty) {
		ShadowActivity.IntentForResult next;
		do {
			next = shadowOf(acty).getNextStartedActivityForResult();
		} while (next != null && next.requestCode < 0);
		return next;
	}

	/** Runs the screen that the current tab asked for, lets the user work it, and hands its answer back. */
	static void answer(TabMainActivity host, Class<? extends Activity> screen, Consumer<Activity> use) {
		// Takes the oldest pending request; an earlier request left unanswered would come first
		// and fail the class check.
		ShadowActivity.IntentForResult asked = asked(host);
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		// The picker is built from the intent the tab sent, so it sees the same extras the app
		// passed.
		Activity acty = Robolectric.buildActivity(screen, asked.intent).setup().get();
		use.accept(acty);
		// A picker that has not finished has no result to deliver, so the test stops here.
		assertTrue(acty.isFinishing());
		// The tab's own request code is passed back so its result handler can tell which picker
		// answered.
		handBack(host, asked.requestCode, shadowOf(acty).getResultCode(), shadowOf(acty).getResultIntent());
	}

	/** As the activity thread does: the group hands the answer to the tab that asked. */
	static void handBack(TabMainActivity host, int requestCode, int resultCode, Intent data) {
		// Calls the hidden dispatchActivityResult with the current tab's id as the target, so the
		// asking tab must still be current. The caller is null and the reason is "result".
		ReflectionHelpers.callInstanceMethod(host, "dispatchActivityResult",
				ClassParameter.from(String.class, host.getLocalActivityManager().getCurrentId()),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
				ClassParameter.from(Intent.class, data),
				ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
	}

	/** Hands the print manager's answer back to the ticket, as Android does when it closes. */
	static void closed(TabMainActivity host, PrintManagerActivity print) {
		assertTrue(print.isFinishing());
		// The print manager's own intent is the request that gets matched; only its result code is
		// handed back, with no data.
		shadowOf(host).receiveResult(print.getIntent(), shadowOf(print).getResultCode(), null);
	}

	static void tapDescribed(Activity acty, String text) {
		// Clicks the first view whose content description matches; with no match, get(0) throws
		// IndexOutOfBoundsException.
		described(acty, text).get(0).performClick();
	}

	static ArrayList<View> described(Activity acty, String description) {
		ArrayList<View> found = new ArrayList<>();
		// Only this activity's window is searched, so a view in a separate dialog window is not
		// found.
		acty.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found;
	}

	/** The stand-in's stored copy of the ticket with this number. */
	String storedTicket(String number) throws Exception {
		// Each row holds the GUID in column 0 and the number in column 1. The header row never
		// equals a number, and the XML file is named after the GUID.
		for (String row : backend.file("tickets.tsv").split("\n")) {
			String[] cells = row.split("\t");
			if (cells.length > 1 && cells[1].equals(number)) {
				return backend.file("tickets/" + cells[0] + ".xml");
			}
		}
		// If no row matches, including when the file has no rows, the test fails instead of
		// returning null.
		throw new AssertionError("no stored ticket " + number);
	}

	static void tapRow(Activity acty, int listId, int position) {
		ListView list = (ListView) acty.findViewById(listId);
		// Makes the shadow lay out the list's items so the adapter and rows are ready before the
		// click.
		shadowOf(list).populateItems();
		// The row view is built fresh from the adapter, and the position is passed as the id as
		// well.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static PrintManagerActivity preview(TabMainActivity host) {
		tap(host, "预览打印");
		// The print manager is started for a result, so asked finds it; the test then builds it
		// from that intent.
		Intent preview = asked(host).intent;
		return Robolectric.buildActivity(PrintManagerActivity.class, preview).setup().get();
	}

	/** Prints from the preview and waits until the stand-in has the ticket. */
	void print(PrintManagerActivity print, String number) throws Exception {
		// Clears pages left by earlier prints so the wait below sees only this ticket.
		RskApi.clearPrinted();
		tap(print, "打印");
		tap(said("简要信息填写提醒"), "确认打印");
		// Waits for the printed page and for a backend row with this number; the file is read only
		// after it exists.
		BackendRule.await(() -> !RskApi.getPrinted().isEmpty() && backend.data.resolve("tickets.tsv").toFile().exists()
				&& backend.file("tickets.tsv").contains(number));
	}
}

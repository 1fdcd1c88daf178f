/*
 * Runs the on-site penalty ticket end to end with the shared screen helpers. A ticket is opened
 * from the menu, filled tab by tab, previewed, printed and uploaded, and both its printed text and
 * its row in the backend's tickets.tsv are checked. Further cases cover an incomplete ticket being
 * refused, a print broadcast with no text, drafts kept with 暂存 and reopened from the base tab's
 * list, a second ticket for the same vehicle, looking up another person, and the backend being
 * down when a number is asked for.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.rsk.api.RskApi;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.service.PrintService;
import com.selvelix.jwt.zhifa.IssueLicenceOfficeSetting;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.SelectorCFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.SelectorWFXWActivity;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The on-site ticket 当场处罚 (现场执法) against the backend stand-in, as an officer takes it. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest extends TicketScreens {

	/** The driver 刘芳, her car, on 205国道 using a phone at the wheel (1042), fined where she was stopped. */
	static void fill(TabMainActivity host) throws Exception {
		party(host, "329903199007082427");
		vehicle(host, "QA1234");
		// Tab 3 is the violation tab. Each field click starts a picker that is answered right
		// away, so every click must stay paired with its answer in this order.
		Activity wf = tab(host, 3);
		wf.findViewById(R.id.xczf_weifa_wfdd).performClick();
		place(host);
		pickViolation(host, wf);
		wf.findViewById(R.id.xczf_weifa_cfdd).performClick();
		// Takes the first row that the SelectorCFDDActivity list offers.
		answer(host, SelectorCFDDActivity.class, s -> tapRow(s, R.id.listView1, 0));
	}

	static void pickViolation(TabMainActivity host, Activity wf) {
		wf.findViewById(R.id.xczf_weifa_wfxw).performClick();
		// 4 is a position in the small-class spinner, not a code.
		violation(host, 4, "1042");
	}

	@Test
	public void aDccfTicketIsNumberedFilledCheckedPrintedAndUploaded() throws Exception {
		// Robolectric starts no services on its own, so the print service is created by hand
		// before anything is printed.
		Robolectric.buildService(PrintService.class).create();
		DCCFTabMainActivity host = openDccf();
		String number = number(host);
		// The expected form is 32990201 followed by six digits, for example 32990201000001.
		assertTrue(number, number.matches("32990201\\d{6}"));
		fill(host);
		Activity dsr = tab(host, 1);
		assertEquals("刘芳", text(dsr, R.id.xczf_bcfr_xm));
		assertEquals("青禾市公安局交通警察支队", text(dsr, R.id.xczf_bcfr_fzjg));
		// The 2 matches the two violations that VehicleQueryTest lists for this plate.
		assertEquals("2", text(tab(host, 2), R.id.xczf_jidongche_wzcs));

		PrintManagerActivity print = preview(host);
		print(print, number);
		// Index 0 is the first page printed since print cleared the record.
		String printed = RskApi.getPrinted().get(0);
		assertTrue(printed.contains("公安交通管理简易程序处罚决定书"));
		assertTrue(printed.contains("编号： " + number));
		assertTrue(printed.contains("根据《中华人民共和国道路交通安全法》第九十条之规定"));
		assertTrue(printed.contains("[√]伍拾元罚款(50元)"));
		assertTrue(printed.contains("第一联：存根") && printed.contains("第三联：交执行机关"));
		// Local history empties once the upload succeeds, so a zero count shows the ticket has
		// left the device.
		BackendRule.await(() -> new HistoryMgr(backend.app).dao.countOf() == 0);
		assertNotNull("处理完毕！", said("处理完毕！"));
		// The number, the kind and 100001 must sit in adjacent tab-separated columns of one row.
		assertTrue(backend.file("tickets.tsv").contains(number + "\tPDA_XCZF_DCCF\t100001"));
	}

	@Test
	public void anIncompleteTicketIsRefusedWithTheChecksMessages() throws Exception {
		DCCFTabMainActivity host = openDccf();
		// Nothing has been filled in, so every check fails at once and all the messages appear
		// together.
		PrintManagerActivity print = preview(host);
		RskApi.clearPrinted();
		tap(print, "打印");
		String checks = texts(said("数据校验未通过").getWindow().getDecorView());
		for (String message : new String[] { "当事人姓名不能为空", "证件号码不能为空", "违法路段不能为空", "违法行为不能为空" }) {
			assertTrue(message, checks.contains(message));
		}
		// 修改 closes the print manager to go back to editing; once its result is handed back, the
		// ticket must stay open.
		tap(said("数据校验未通过"), "修改");
		closed(host, print);
		assertFalse(host.isFinishing());
		assertTrue(RskApi.getPrinted().isEmpty());
	}

	@Test
	public void aPrintRequestWithoutTextPrintsNothing() {
		Robolectric.buildService(PrintService.class).create();
		RskApi.clearPrinted();
		// The broadcast carries no text extra, so the service must print nothing.
		backend.app.sendBroadcast(new Intent("com.selvelix.jwt.action.to_print_msg"));
		// Runs one second of simulated time so that any delayed work has happened before the
		// check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(RskApi.getPrinted().isEmpty());
	}

	@Test
	public void aDraftIsKeptAndReopensAsItWasSaved() throws Exception {
		DCCFTabMainActivity host = openDccf();
		fill(host);
		((Spinner) tab(host, 2).findViewById(R.id.xczf_jidongche_syxz)).setSelection(4);
		// Position 4 of xczf_jidongche_syxz is later found stored as F under SYXZ. radio0 on the
		// violation tab is the choice the preview shows as 警告.
		tab(host, 3).findViewById(R.id.radio0).performClick();
		tap(host, "暂存");
		assertNotNull(said("临时文件已保存"));
		assertEquals("the use picked (货运)", "F", new HistoryMgr(backend.app).dao.queryForAll().get(0).getDataMap().get("SYXZ"));
		// The host is finished so the next openDccf starts a new host.
		host.finish();

		DCCFTabMainActivity next = openDccf();
		Activity base = tab(next, 0);
		// The base tab lists the kept drafts, and row 0 is the one just saved.
		tapRow(base, R.id.listView1, 0);
		// The draft opens with a plain start, so it is read with getNextStartedActivity rather
		// than asked.
		Intent reopen = shadowOf(next).getNextStartedActivity();
		assertNotNull(reopen.getSerializableExtra("HistoryEntity"));
		DCCFTabMainActivity draft = host(reopen);
		assertEquals("刘芳", text(tab(draft, 1), R.id.xczf_bcfr_xm));
		assertEquals("1042", text(tab(draft, 3), R.id.xczf_weifa_wfxwdm));
		PrintManagerActivity print = preview(draft);
		assertTrue(text(print, R.id.print_content).contains("根据《中华人民共和国道路交通安全法》第九十条之规定"));
		assertTrue("the warning stays a warning", text(print, R.id.print_content).contains("[√]警告"));
	}

	/** A person type other than 9 hides 机动车 once the type's spinner has told its listener. */
	static boolean vehicleTabHidden(TabMainActivity host) {
		return ((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).getVisibility() == View.GONE;
	}

	@Test
	public void anotherPersonsDraftWithoutAViolationKeepsTheirTravelModeAndTheTime() throws Exception {
		DCCFTabMainActivity host = openDccf();
		Activity wf = tab(host, 3);
		// Moving the time back a year means a reset to the current time would show up when the
		// draft reopens.
		String time = yearsOn(wf, -1);
		Activity dsr = tab(host, 1);
		tap(dsr, "其他人员");
		((Spinner) dsr.findViewById(R.id.xczf_bcfr2_ryzl)).setSelection(0);
		// Position 0 of xczf_bcfr2_ryzl reads back as 行人; the spinner tells its listener later,
		// hence the wait for the vehicle tab to hide.
		BackendRule.await(() -> vehicleTabHidden(host));
		((Spinner) dsr.findViewById(R.id.xczf_bcfr2_jtfs)).setSelection(2);
		// Position 2 of xczf_bcfr2_jtfs is the item keyed F02, which is checked after the reopen.
		tap(host, "暂存");
		host.finish();

		DCCFTabMainActivity next = openDccf();
		tapRow(tab(next, 0), R.id.listView1, 0);
		DCCFTabMainActivity draft = host(shadowOf(next).getNextStartedActivity());
		Activity again = tab(draft, 1);
		// Restoring the person type must hide the vehicle tab again before the restored spinners
		// are read.
		BackendRule.await(() -> vehicleTabHidden(draft));
		assertEquals("行人", ((Spinner) again.findViewById(R.id.xczf_bcfr2_ryzl)).getSelectedItem().toString());
		assertEquals("F02", ((SpiItem) ((Spinner) again.findViewById(R.id.xczf_bcfr2_jtfs)).getSelectedItem()).getKey());
		assertEquals(time, text(tab(draft, 3), R.id.xczf_weifa_wfsj));
	}

	@Test
	public void aSecondTicketForTheSameVehicleHasItsOwnNumberAndIsUploadedToo() throws Exception {
		Robolectric.buildService(PrintService.class).create();
		DCCFTabMainActivity host = openDccf();
		String first = number(host);
		fill(host);
		PrintManagerActivity print = preview(host);
		print(print, first);
		tap(print, "同车补单");
		closed(host, print);
		// 同车补单 closes the print manager and the host fetches a new number; waiting until it
		// differs from the first shows it has arrived.
		BackendRule.await(() -> !number(host).equals(first));
		Activity wf = tab(host, 3);
		// Only the violation is cleared for the new ticket; the party and vehicle carry over, so
		// only the violation is picked again.
		assertEquals("", text(wf, R.id.xczf_weifa_wfxwdm));
		pickViolation(host, wf);
		String second = number(host);
		print(preview(host), second);
		assertTrue(backend.file("tickets.tsv").contains(first) && backend.file("tickets.tsv").contains(second));

		PrintManagerActivity again = preview(host);
		tap(again, "新增");
		// 新增 brings up the 数据未上传 dialog. 直接新增 goes ahead, the host starts a new host of its own
		// class, and it finishes.
		tap(said("数据未上传"), "直接新增");
		closed(host, again);
		Intent fresh = shadowOf(host).getNextStartedActivity();
		assertEquals(DCCFTabMainActivity.class.getName(), fresh.getComponent().getClassName());
		assertTrue(host.isFinishing());
	}

	@Test
	public void anotherPersonIsFoundByIdAndAnIssuingOfficeIsPicked() throws Exception {
		DCCFTabMainActivity host = openDccf();
		Activity dsr = tab(host, 1);
		tap(dsr, "其他人员");
		// The other-person panel is fragment2, with its own ID field and its own fetch button.
		EditText id = (EditText) dsr.getFragmentManager().findFragmentById(R.id.fragment2).getView().findViewById(R.id.editText1);
		id.setText("329902198503125819");
		dsr.findViewById(R.id.xczf_bcfr2_tq_btn).performClick();
		BackendRule.await(() -> text(dsr, R.id.xczf_bcfr2_xm).length() > 0);
		assertEquals("王志强", text(dsr, R.id.xczf_bcfr2_xm));
		assertEquals("江苏省青禾市城东区和平路18号", text(dsr, R.id.xczf_bcfr2_lxdz));
		// Every device log line is searched for the returned name, so the lookup must not write it
		// to the log.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse("no personal data in the device log: " + log.msg, log.msg.contains("王志强"));
		}

		tap(dsr, "驾驶人");
		dsr.findViewById(R.id.xczf_bcfr_fzjg).performClick();
		// The issuing office field opens IssueLicenceOfficeSetting: row 1 picks a province and row
		// 1 of its sub list picks an office.
		answer(host, IssueLicenceOfficeSetting.class, s -> {
			tapRow(s, R.id.listView_IssueLicenceProvince, 1);
			tapRow(s, R.id.sub_list_view, 1);
			s.findViewById(R.id.bzjg_ok_tv).performClick();
		});
		assertEquals("白石市公安局交通警察支队", text(dsr, R.id.xczf_bcfr_fzjg));
		// The office code is kept in the field's tag and the office name in its text.
		assertEquals("329800", dsr.findViewById(R.id.xczf_bcfr_fzjg).getTag());
	}

	@Test
	public void withoutANumberTheTicketGoesBackToTheMenu() throws Exception {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, "当场处罚");
		// The server stops after the menu click but before the host is built, so the host's
		// request for a number fails.
		backend.server.stop();
		DCCFTabMainActivity host = Robolectric.buildActivity(DCCFTabMainActivity.class, BackendRule.next(xczf)).setup().get();
		BackendRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("编号获取失败...", ShadowToast.getTextOfLatestToast());
		// After the failure toast, the host starts the menu again.
		assertEquals(XCZFMainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}

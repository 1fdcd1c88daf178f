package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.j256.ormlite.dao.Dao;
import com.rsk.api.RskApi;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.dao.DictDbHelper;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.qzcs.QZCSTabMainActivity;
import com.selvelix.jwt.service.PrintService;
import com.selvelix.jwt.zhcx.JDCWeifa;
import com.selvelix.jwt.zhifa.HistoryListActivity;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.SelectorCFDDActivity;
import com.selvelix.jwt.zhifa.SelectorQzcsActivity;
import com.selvelix.jwt.zhifa.SelectorWFXWActivity;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.wftz.WFTZTabMainActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity;
import com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

/** The other ticket kinds (非现场处罚, 违法通知书, 强制措施) and the ticket history, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherTicketsTest extends TicketScreens {

	/** From a vehicle's violation (机动车违章), 开罚单 on its first row. */
	Intent fromViolation(String plate) throws Exception {
		// spinner2 is set to position 1 before the query. The first row's view is then built fresh
		// from the adapter, its button1 is clicked, and the intent that click starts is returned.
		JDCWeifa wz = open(JDCWeifa.class);
		type(wz, R.id.cphm, plate);
		((Spinner) wz.findViewById(R.id.spinner2)).setSelection(1);
		tap(wz, "查询");
		ListView list = (ListView) wz.findViewById(R.id.listView1);
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.button1).performClick();
		BackendRule.await(() -> shadowOf(wz).peekNextStartedActivity() != null);
		return BackendRule.next(wz);
	}

	@Test
	public void aCameraRecordBecomesATicketThatIsPrintedAndUploadedOnce() throws Exception {
		// The print service is created up front, as MainWindow starts it on creation.
		Robolectric.buildService(PrintService.class).create();
		Intent record = fromViolation("QA1234");
		// The same record intent is used again at the end, to check that the record cannot be
		// ticketed twice.
		FXCCFTabMainActivity host = Robolectric.buildActivity(FXCCFTabMainActivity.class, record).setup().get();
		BackendRule.await(() -> number(host).length() > 0);
		Activity dsr = party(host, "329903199007082427");
		Activity jdc = tab(host, 2);
		BackendRule.await(() -> text(jdc, R.id.xczf_jidongche_cz).equals("刘芳"));
		assertFalse("the vehicle comes with the record", jdc.findViewById(R.id.cphm).isEnabled());
		Activity wf = tab(host, 3);
		assertEquals("1039", text(wf, R.id.xczf_weifa_wfxwdm));
		assertEquals("the party is 其他 until a driver is picked", "0", text(wf, R.id.xczf_weifa_wfkf));
		// Clicking bcfr_lb1 on the party tab turns the violation tab's wfkf from 0 to 3.
		dsr.findViewById(R.id.bcfr_lb1).performClick();
		assertEquals("3", text(wf, R.id.xczf_weifa_wfkf));
		tap(wf, "选择");
		answer(host, SelectorCFDDActivity.class, s -> tapRow(s, R.id.listView1, 0));
		PrintManagerActivity print = preview(host);
		print(print, number(host));
		assertTrue(RskApi.getPrinted().get(0).contains("妨碍其他车辆、行人通行的违法行为(代码1039)"));
		assertTrue(RskApi.getPrinted().get(0).contains("记3分。"));
		assertTrue(backend.file("tickets.tsv").contains("\t3299021000012345\t"));
		String stored = storedTicket(number(host));
		// The stored XML keeps the 3 points as KF and SFJSR as 1.
		assertTrue(stored.contains("<KF>3</KF>") && stored.contains("<SFJSR>1</SFJSR>"));
		print.onBackPressed();
		// Pressing back from printing returns to the violation list the ticket started from.
		assertEquals(JDCWeifa.class.getName(), shadowOf(print).getNextStartedActivity().getComponent().getClassName());

		FXCCFTabMainActivity again = Robolectric.buildActivity(FXCCFTabMainActivity.class, record).setup().get();
		// Opening the already ticketed record finishes the host at once and shows a toast.
		BackendRule.await(() -> again.isFinishing());
		assertEquals("此违法记录已处理，不能重复开罚单", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aViolationNoticeListsItsViolationsAndIsPrintedAndUploaded() throws Exception {
		Robolectric.buildService(PrintService.class).create();
		WFTZTabMainActivity host = open("违法通知书", WFTZTabMainActivity.class);
		party(host, "329903199007082427");
		vehicle(host, "QA1234");
		Activity wf = tab(host, 3);
		wf.findViewById(R.id.xczf_weifa_wfdd).performClick();
		place(host);
		// Each code is picked in its own selector run, 1042 from category position 4 and 10393
		// from position 0. The paper lists them in that order, joined by ；.
		for (String code : new String[] { "1042", "10393" }) {
			wf.findViewById(R.id.imageView2).performClick();
			violation(host, code.equals("1042") ? 4 : 0, code);
		}
		print(preview(host), number(host));
		String printed = RskApi.getPrinted().get(0);
		assertTrue(printed.contains("道路交通安全违法行为处理通知书"));
		assertTrue(printed.contains("违法行为(代码1042；10393)"));
		assertTrue(printed.contains("法律依据：\n  《中华人民共和国道路交通安全法》第九十条；《中华人民共和国道路交通安全法》第九十三条。"));
		assertTrue(backend.file("tickets.tsv").contains(number(host) + "\tPDA_XCZF_CLTZS"));
	}

	@Test
	public void aCoerciveMeasureNeedsItsTestAndIsThenPrintedAndUploaded() throws Exception {
		Robolectric.buildService(PrintService.class).create();
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, "强制措施");
		QZCSTabMainActivity host = numbered(Robolectric.buildActivity(QZCSTabMainActivity.class, BackendRule.next(xczf)).setup().get());
		party(host, "329903199007082427");
		vehicle(host, "QA1234");
		Activity wf = tab(host, 3);
		wf.findViewById(R.id.xczf_weifa_wfdd).performClick();
		place(host);
		wf.findViewById(R.id.imageView2).performClick();
		answer(host, SelectorQzcsActivity.class, q -> {
			for (String code : new String[] { "1353", "1604" }) { // 拖移机动车, ticked for 1353, goes when 1604 is picked
				tap(q, "选择");
				ShadowActivity.IntentForResult asked = asked(q);
				SelectorWFXWActivity s = Robolectric.buildActivity(SelectorWFXWActivity.class, asked.intent).setup().get();
				// Idling the main looper lets the selector finish the work it posted on creation
				// before its category spinner is set.
				shadowOf(Looper.getMainLooper()).idle();
				((Spinner) s.findViewById(R.id.swfxw_xl_spi)).setSelection(code.equals("1604") ? 2 : 3);
				type(s, R.id.swfxw_wfdm_et, code);
				tap(s, "查询");
				tapRow(s, R.id.swfxw_result_lv, 0);
				tap(s, "确定");
				// The selector is built by hand, so its result is delivered to q here, as Android
				// would do when it closes.
				shadowOf(q).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
				// Each measure view's tag is a view whose own tag is the dictionary row. The view
				// whose MC matches the current code is clicked.
				for (View measure : described(q, "DICT_XCZF_QZCSLB")) {
					if ((code.equals("1604") ? "扣留机动车" : "拖移机动车").equals(((Map<?, ?>) ((View) measure.getTag()).getTag()).get("MC"))) {
						measure.performClick();
					}
				}
			}
			// The screen refuses 90 with the range message and then accepts 50. The two values are
			// later stored as BZZ1 20 and SCZ1 50.
			type(q, R.id.editText3, "20");
			type(q, R.id.editText2, "90");
			tap(q, "确定");
			assertNotNull(said("实测值应大于等于20,小于80"));
			type(q, R.id.editText2, "50");
			tap(q, "确定");
		});
		// The measures are compared as sets, so only which measures show counts, not their order.
		assertEquals(new HashSet<>(Arrays.asList("扣留机动车", "扣留机动车驾驶证", "检验体内酒精含量", "约束至酒醒")),
				new HashSet<>(Arrays.asList(text(wf, R.id.qznr).split("；"))));

		PrintManagerActivity print = preview(host);
		// The first print fails validation. 修改 closes the preview, and ticking checkBox1 on tab 4
		// lets the second print pass.
		tap(print, "打印");
		assertTrue(texts(said("数据校验未通过").getWindow().getDecorView()).contains("请在措施页面中选择检验血液/尿样"));
		tap(said("数据校验未通过"), "修改");
		closed(host, print);
		tab(host, 4).findViewById(R.id.checkBox1).performClick();
		print(preview(host), number(host));
		String paper = RskApi.getPrinted().get(0);
		assertTrue(paper.contains("公安交通管理行政强制措施凭证"));
		assertTrue(paper.contains("根据《中华人民共和国道路交通安全法》第九十一条、第一百一十条。"));
		assertTrue(paper.contains("[√]扣留机动车\n[　]扣留非机动车\n[√]扣留机动车驾驶证\n[　]扣留机动车行驶证\n[　]拖移机动车\n"));
		assertTrue(backend.file("tickets.tsv").contains(number(host) + "\tPDA_XCZF_QZCS"));
		String stored = storedTicket(number(host));
		assertTrue(stored.contains("<BZZ1>20</BZZ1>") && stored.contains("<SCZ1>50</SCZ1>"));
	}

	@Test
	public void aCoerciveMeasuresDraftReopensWithItsViolationTime() throws Exception {
		QZCSTabMainActivity host = open("强制措施", QZCSTabMainActivity.class);
		Activity wf = tab(host, 3);
		// The time set on tab 3 is kept and saved in the draft. It must come back unchanged when
		// the draft is reopened from the first row of a new host's tab 0.
		String time = yearsOn(wf, -1);
		tap(host, "暂存");
		assertNotNull(said("临时文件已保存"));
		host.finish();

		QZCSTabMainActivity next = open("强制措施", QZCSTabMainActivity.class);
		tapRow(tab(next, 0), R.id.listView1, 0);
		QZCSTabMainActivity draft = numbered(Robolectric.buildActivity(QZCSTabMainActivity.class, shadowOf(next).getNextStartedActivity()).setup().get());
		assertEquals(time, text(tab(draft, 3), R.id.xczf_weifa_wfsj));
	}

	/** A DCCF ticket of the user's as the stand-in keeps an uploaded one. */
	void stored(String guid, String number, String party, String opened) throws Exception {
		// The index header is written only when the file is new, and each call appends one row.
		// SAVED is the first 19 characters of opened with T turned into a space, so opened must be
		// at least 19 characters long.
		Path index = backend.data.resolve("tickets.tsv");
		if (!Files.exists(index)) {
			Files.write(index, "GUID\tWSBH\tWSLB\tJH\tSAVED\tJKBH\tPICS\n".getBytes(StandardCharsets.UTF_8));
		}
		Files.write(index, (guid + "\t" + number + "\tPDA_XCZF_DCCF\t100001\t" + opened.substring(0, 19).replace('T', ' ') + "\t\t\n")
				.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
		Files.createDirectories(backend.data.resolve("tickets"));
		// Writes one XML per guid under tickets/, with opened used for both KDSJ and WFSJ.
		Files.write(backend.data.resolve("tickets/" + guid + ".xml"), ("<DocumentElement><PDA_XCZF_DCCF><GUID>" + guid + "</GUID><BH>" + number
				+ "</BH><KDSJ>" + opened + "</KDSJ><WFSJ>" + opened + "</WFSJ><DSR>" + party + "</DSR><RYFL>4</RYFL><CLLX>K33</CLLX><CLFL>3</CLFL>"
				+ "<HPZL>02</HPZL><CLPH>苏QA1234</CLPH><ZT>2</ZT></PDA_XCZF_DCCF></DocumentElement>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void theHistoryFindsTicketsByDatePartyAndNumberAndReopensOneForPrinting() throws Exception {
		// Today's date lets the date search find a1.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		stored("a1", "32990201000007", "刘芳", today + "T09:30:00+08:00");
		stored("a2", "32990201000003", "陈立新", "2026-11-20T10:00:00+08:00");
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		// A dictionary not kept on the device: its names are left blank, the tickets still listed.
		Dao<DictEntity, String> dicts = new DictDbHelper(backend.app).getDao(DictEntity.class);
		dicts.deleteById("DICT_XCZF_CLFL");
		main.getWindow().getDecorView().findViewWithTag("com.selvelix.jwt.zhifa.HistoryListActivity|xczf").performClick();
		HistoryListActivity history = Robolectric.buildActivity(HistoryListActivity.class, BackendRule.next(main)).setup().get();
		ListView list = (ListView) history.findViewById(R.id.listView1);
		// Each row gives the button, the text typed and the party name that the single remaining
		// row must show.
		String[][] searches = { { "查询", today, "刘芳" }, { "按当事人", "陈立新", "陈立新" }, { "按编号", "000007", "刘芳" } };
		for (String[] search : searches) {
			type(history, R.id.editText1, search[1]);
			tap(history, search[0]);
			BackendRule.await(() -> list.getAdapter().getCount() == 1 && texts(list.getAdapter().getView(0, null, list)).contains(search[2]));
		}
		// A date in the future is refused with a message.
		type(history, R.id.editText1, "2099-01-01");
		tap(history, "查询");
		assertNotNull(said("开单日期选择不正确！"));
		type(history, R.id.editText1, "2026-11");
		history.findViewById(R.id.editText1).performClick();

		// The reopened DCCF host asks for the print preview straight away. That preview shows the
		// stored number and hides open_new_tv.
		tapRow(history, R.id.listView1, 0);
		Intent reopen = BackendRule.next(history);
		DCCFTabMainActivity host = Robolectric.buildActivity(DCCFTabMainActivity.class, reopen).setup().get();
		assertEquals(DCCFTabMainActivity.class.getName(), backend.app.getPackageManager().resolveActivity(reopen, 0).activityInfo.name);
		PrintManagerActivity print = Robolectric.buildActivity(PrintManagerActivity.class, asked(host).intent).setup().get();
		assertTrue(text(print, R.id.print_content).contains("编号： 32990201000007"));
		assertEquals(View.GONE, print.findViewById(R.id.open_new_tv).getVisibility());
	}
}

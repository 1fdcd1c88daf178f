/*
 * Checks that a printed ticket refused by the backend stays on the device and goes up on the next
 * alarm round. Before printing, a row with the same number is appended to tickets.tsv, so the
 * first upload clashes. The device then keeps one record with zt -1 under the number with -1
 * appended. The single alarm is set more than a minute ahead, and firing it uploads that record.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.service.PrintService;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/** The background upload of printed tickets, armed by the alarm, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends TicketScreens {

	@Test
	public void aTicketWhoseUploadFailsIsKeptAndSentInTheNextRound() throws Exception {
		Robolectric.buildService(PrintService.class).create();
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) backend.app.getSystemService(Context.ALARM_SERVICE));
		// Creating the service and the main window leaves an alarm due now or earlier.
		assertTrue("armed for now", alarms.peekNextScheduledAlarm().triggerAtTime <= SystemClock.elapsedRealtime());
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, "当场处罚");
		DCCFTabMainActivity host = TicketTest.host(BackendRule.next(xczf));
		TicketTest.fill(host);
		String number = number(host);
		// The backend already holds another ticket under this number.
		Path tickets = backend.data.resolve("tickets.tsv");
		// The header is written only when the file does not exist yet; then a row with another
		// GUID and this number is appended.
		Files.write(tickets, ((Files.exists(tickets) ? "" : "GUID\tWSBH\tWSLB\tJH\tSAVED\tJKBH\tPICS\n") + "another\t" + number
				+ "\tPDA_XCZF_DCCF\t100002\t2026-01-02 08:00:00\t\t\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);

		PrintManagerActivity print = preview(host);
		tap(print, "打印");
		tap(said("简要信息填写提醒"), "确认打印");
		HistoryMgr local = new HistoryMgr(backend.app);
		// Waits for exactly one local record whose zt is -1.
		BackendRule.await(() -> local.dao.queryForEq("zt", -1).size() == 1);
		assertEquals("kept under a number of its own", number + "-1", local.dao.queryForAll().get(0).getWsbh());
		// The clashing number must not have been stored with this device's 100001.
		assertFalse(backend.file("tickets.tsv").contains(number + "\tPDA_XCZF_DCCF\t100001"));

		// After the failure the alarm moves more than 60 seconds ahead; with exactly one alarm
		// pending, firing it by hand runs the next round.
		BackendRule.await(() -> alarms.peekNextScheduledAlarm().triggerAtTime > SystemClock.elapsedRealtime() + 60_000);
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		BackendRule.await(() -> local.dao.countOf() == 0);
		assertTrue(backend.file("tickets.tsv").contains(number + "-1\tPDA_XCZF_DCCF\t100001"));
	}
}

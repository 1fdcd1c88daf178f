/*
 * Tests the vehicle lookup JDCSearch and the violation list JDCWeifa against plates the backend
 * knows, plus one row appended to its vehicles.tsv. Both screens take a plate and a type position
 * from spinner2 and query the backend. JDCSearch runs three queries, each ending in a toast, so
 * its answers are awaited by counting toasts. From the results the tests follow links to the
 * person query, the photo viewer and a non-site ticket, and they check what is refused before or
 * instead of a query.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.zhcx.JDCSearch;
import com.selvelix.jwt.zhcx.JDCWeifa;
import com.selvelix.jwt.zhcx.SearchByID;
import com.selvelix.jwt.zhifa.ZoomImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The vehicle queries (机动车查询, 机动车违章) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleQueryTest extends QueryScreens {

	/** Types the plate (province 苏 is the default), picks its type and runs the query. */
	private static void query(Activity acty, String plate, int type) {
		type(acty, R.id.cphm, plate);
		((Spinner) acty.findViewById(R.id.spinner2)).setSelection(type);
		tap(acty, "查询");
	}

	/** JDCSearch's three queries have answered. */
	private static void awaitThree(int toastsBefore) throws Exception {
		// Counts toasts since before the query, so a second query passes in the first query's
		// total: awaitThree(3) waits for six.
		BackendRule.await(() -> ShadowToast.shownToastCount() == toastsBefore + 3);
	}

	@Test
	public void aPlateShowsTheVehicleAndItsAlertsAndLeadsToTheOwner() throws Exception {
		JDCSearch jdc = open(JDCSearch.class);
		query(jdc, "Q7B215", 1);
		awaitThree(0);
		assertEquals(View.VISIBLE, jdc.findViewById(R.id.content_layt).getVisibility());
		assertNull(said("没有相关结果"));
		assertTrue(texts(jdc, R.id.tableLayout1).contains("机动车所有人\n王志强\n"));
		// top_car_info2_tv switches from the vehicle table in tab1 to the alerts in tab2.
		jdc.findViewById(R.id.top_car_info2_tv).performClick();
		assertEquals(View.GONE, jdc.findViewById(R.id.tab1).getVisibility());
		assertTrue(texts(jdc, R.id.tab2).contains("类别\n被盗抢机动车\n"));

		// Item 0 of the top_jdccx_iv menu opens the person query with the owner's ID in sfzh.
		pick(jdc, R.id.top_jdccx_iv, 0);
		Intent owner = BackendRule.next(jdc);
		assertNotNull("the owner's ID opens the person query", owner);
		assertEquals(SearchByID.class.getName(), owner.getComponent().getClassName());
		assertEquals("329902198503125819", owner.getStringExtra("sfzh"));

		query(jdc, "Q00000", 1);
		awaitThree(3);
		pick(jdc, R.id.top_jdccx_iv, 0);
		// The backend has no record for Q00000, so the owner item starts nothing.
		assertNull("a plate not found has no owner to open", BackendRule.next(jdc));
	}

	@Test
	public void anInspectionPastIsFlaggedButOneValidUntilTodayIsNot() throws Exception {
		// The date has no zero padding, matching how the table shows the appended row's inspection
		// date.
		String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
		Files.write(backend.data.resolve("vehicles.tsv"), ("苏QT0001\t02\t刘芳\t329903199007082427\t大众\tFV7152\t白\tK33\tA\t02\t"
				+ "DKX0001\tLFV2A21K0A3000001\t5\t0\t正常\t" + today + "\t13905191234\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		JDCSearch jdc = open(JDCSearch.class);
		query(jdc, "QT0001", 1);
		awaitThree(0);
		assertTrue(texts(jdc, R.id.tableLayout1).contains("检验有效期止\n" + today));
		// Inspection valid through today must not raise 车辆未年检, while QD5678 must raise it.
		assertNull(said("车辆未年检!\n"));

		query(jdc, "QD5678", 0);
		awaitSaid("车辆未年检!\n");
	}

	@Test
	public void anEmptyPlateIsRefusedBeforeAnyQuery() {
		JDCSearch jdc = open(JDCSearch.class);
		tap(jdc, "查询");
		assertNotNull(said("车牌号码不能为空！"));
		JDCWeifa wz = open(JDCWeifa.class);
		tap(wz, "查询");
		assertNotNull(said("没有相关结果"));
		// An empty plate never reaches the backend: JDCSearch refuses it, JDCWeifa shows no
		// results, and nothing is stored under SEARCH_CPHM_VALUE.
		assertFalse(backend.app.getSharedPreferences("share", Context.MODE_PRIVATE).contains("SEARCH_CPHM_VALUE"));
	}

	@Test
	public void aPlateListsItsViolationsWithTheTotalFineAndTheirPhotos() throws Exception {
		final JDCWeifa wz = open(JDCWeifa.class);
		assertEquals("机动车违章查询", ((TextView) wz.findViewById(R.id.headerTitle)).getText().toString());
		query(wz, "QA1234", 1);
		final ListView list = (ListView) wz.findViewById(R.id.listView1);
		// The adapter is set only after the backend answers, so the wait checks it is non-null
		// before counting.
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// 300 is both fines together; the second row shows 200.
		assertEquals("300", ((TextView) wz.findViewById(R.id.total_tv)).getText().toString());

		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		// Measures and lays out the list at 480 by 2000 so that getChildAt returns real row views;
		// without layout the list has no children.
		list.layout(0, 0, 480, 2000);
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		second.findViewById(R.id.imageView1).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.imageView2).getVisibility());
		// Clicking the second row's imageView1 shows its imageView2 and leaves the first row as it
		// was, so expanding works per row.
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageView1).getVisibility());
		assertTrue(texts(second).contains("3299021000012346\n2026-12-01 17:42:10\n205国道K1203+500\n罚款：\n200\n记分：\n6\n"));
		assertTrue(texts(second.findViewById(R.id.detail_box)).contains("违法代码\n1621\n"));

		first.findViewById(R.id.button2).performClick();
		BackendRule.await(() -> shadowOf(wz).peekNextStartedActivity() != null);
		// button2 on the first row opens ZoomImageActivity with two file paths.
		Intent photos = BackendRule.next(wz);
		assertEquals(ZoomImageActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getStringArrayExtra("filepaths").length);
		// Takes the viewer through pause, stop, restart and resume; the second photo file must
		// still exist afterwards.
		Robolectric.buildActivity(ZoomImageActivity.class, photos).setup().pause().stop().restart().start().resume();
		assertTrue("kept while the viewer is in the background", new File(photos.getStringArrayExtra("filepaths")[1]).exists());

		query(wz, "Q7B215", 1);
		awaitSaid("没有相关结果");
		// A plate with no violations hides both the list and the total, instead of leaving the
		// last plate's rows on screen.
		assertEquals("no other plate's violations stay listed", View.GONE, list.getVisibility());
		assertEquals(View.GONE, wz.findViewById(R.id.total_layt).getVisibility());
	}

	@Test
	public void aViolationOpensANonSiteTicketUnlessItsFineIsTooHigh() throws Exception {
		final JDCWeifa wz = open(JDCWeifa.class);
		query(wz, "QA1234", 1);
		final ListView list = (ListView) wz.findViewById(R.id.listView1);
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// button1 on a row opens a non-site ticket carrying the plate in cp, its type code in
		// hpzl, and the violation number in the wfxw bundle.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button1).performClick();
		BackendRule.await(() -> shadowOf(wz).peekNextStartedActivity() != null);
		Intent ticket = BackendRule.next(wz);
		assertEquals("com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity", ticket.getComponent().getClassName());
		assertEquals("苏QA1234", ticket.getStringExtra("cp"));
		assertEquals("02", ticket.getStringExtra("hpzl"));
		assertEquals("3299021000012345", ticket.getBundleExtra("wfxw").getString("wfbh"));

		query(wz, "QD5678", 0);
		// The wait reads the first row's text for the new violation number, because the adapter
		// can still hold the old plate's rows.
		BackendRule.await(() -> texts(list.getAdapter().getView(0, null, list)).contains("3299031000020001"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.button1).performClick();
		// A fine of 500 is refused on screen instead of opening a ticket.
		assertNotNull(said("此违法记录罚款金额为：500 不符合处罚条件"));
	}

	@Test
	public void vehicleDetailsCarryThePlateAndItsType() throws Exception {
		JDCWeifa wz = open(JDCWeifa.class);
		type(wz, R.id.cphm, "QD5678");
		((Spinner) wz.findViewById(R.id.spinner2)).setSelection(0);
		// Item 0 of the title menu opens JDCSearch with the typed plate and type, without tapping
		// 查询; the new screen runs the query itself.
		pick(wz, R.id.title_jdc_wz, 0);
		Intent details = BackendRule.next(wz);
		final JDCSearch jdc = Robolectric.buildActivity(JDCSearch.class, details).setup().get();
		BackendRule.await(() -> texts(jdc, R.id.tableLayout1).contains("机动车所有人\n陈立新\n"));
	}
}

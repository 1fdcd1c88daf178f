/*
 * Drives the query screens end to end against the backend served by BackendRule. Each test starts
 * logged in (QueryScreens' setup), opens a screen with open and fills fields with type. It then
 * clicks the query control and waits with BackendRule.await until the answer reaches the views,
 * before reading them back with texts or said. Screens started by a click are read with
 * BackendRule.next. Some tests open a screen a second time to check that the last input was kept,
 * so that check relies on the first query having succeeded.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.zhcx.Contact;
import com.selvelix.jwt.zhcx.ContactDetail;
import com.selvelix.jwt.zhcx.JDCSearch;
import com.selvelix.jwt.zhcx.JDCWeifa;
import com.selvelix.jwt.zhcx.Menu;
import com.selvelix.jwt.zhcx.SearchByID;
import com.selvelix.jwt.zhcx.SearchByName;
import com.selvelix.jwt.zhcx.SearchHotelRec;
import com.selvelix.jwt.zhcx.SearchJSY;
import com.selvelix.jwt.zhcx.SearchWxp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/** The query menu and the person queries (综合查询) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PersonQueryTest extends QueryScreens {

	/**
	 * The menu is built from the intent the main window started rather than a fresh one, so any
	 * extras that intent carries reach it as they would on a device.
	 */
	@Test
	public void theMainWindowOpensTheQueryMenuAndItEachQueryScreen() {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		// Entries are found by tag, not by id or text: the tag is the target class name followed
		// by "|zhcx".
		main.getWindow().getDecorView().findViewWithTag("com.selvelix.jwt.zhcx.Menu|zhcx").performClick();
		Intent toMenu = BackendRule.next(main);
		assertEquals(Menu.class.getName(), toMenu.getComponent().getClassName());
		Menu menu = Robolectric.buildActivity(Menu.class, toMenu).setup().get();
		// Every entry is clicked on the same menu instance; BackendRule.next returns the intent
		// started by the latest click, so each assertion checks only that click.
		for (Class<?> screen : new Class<?>[] { SearchByID.class, SearchByName.class, JDCSearch.class, JDCWeifa.class,
				SearchJSY.class, SearchHotelRec.class, SearchWxp.class, Contact.class }) {
			menu.getWindow().getDecorView().findViewWithTag(screen.getName() + "|zhcx").performClick();
			assertEquals(screen.getName(), BackendRule.next(menu).getComponent().getClassName());
		}
	}

	@Test
	public void anIdNumberShowsThePersonWithPhotoAndIsKeptForNextTime() throws Exception {
		final SearchByID search = open(SearchByID.class);
		type(search, R.id.editText1, "329903199007082427");
		search.findViewById(R.id.query_iv).performClick();
		// The query answers asynchronously, so the test waits until the result table shows the
		// name before asserting on the other fields and the photo.
		BackendRule.await(() -> texts(search, R.id.tableLayout1).contains("刘芳"));
		assertTrue(texts(search, R.id.show_content_layt).contains("公民身份号码\n329903199007082427"));
		assertNotNull(((ImageView) search.findViewById(R.id.imageView)).getDrawable());

		// A fresh SearchByID must show the number typed last, which proves the screen saved it
		// after the successful query.
		SearchByID again = open(SearchByID.class);
		assertEquals("329903199007082427", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void theIdNumberIsCheckedAndAWantedPersonIsWarnedOf() throws Exception {
		final SearchByID search = open(SearchByID.class);
		// With the field empty the refusal dialog is already shown when performClick returns, so
		// said is checked without waiting; the same holds for the malformed number below.
		search.findViewById(R.id.query_iv).performClick();
		assertNotNull(said("身份证号码不能为空"));
		// This number differs from the one at 88 only in its last digit and is refused at once,
		// while the number at 84 is well formed but unknown, so its no-result dialog comes back
		// from the query and must be awaited.
		type(search, R.id.editText1, "329902198503125818");
		search.findViewById(R.id.query_iv).performClick();
		assertNotNull(said("身份证号码有误!"));
		type(search, R.id.editText1, "110101199003071233");
		search.findViewById(R.id.query_iv).performClick();
		awaitSaid("没有相关结果");

		type(search, R.id.editText1, "329902198503125819");
		search.findViewById(R.id.query_iv).performClick();
		// The warning dialog comes with the result, and the person's data must still be filled
		// into the table alongside it.
		awaitSaid("逃犯，请注意！");
		assertTrue(texts(search, R.id.tableLayout1).contains("王志强"));
	}

	@Test
	public void aPersonWithNoPhotoOpensTheDialogWithoutOneAndLeadsToTheDetails() throws Exception {
		final SearchByName search = open(SearchByName.class);
		type(search, R.id.editText1, "王志强");
		type(search, R.id.editText2, "1985");
		// Clicking the spinner opens a dialog of provinces, and tap then picks one by its exact
		// text.
		search.findViewById(R.id.spinner1).performClick();
		tap(ShadowDialog.getLatestDialog(), "江苏省");
		search.findViewById(R.id.zhcx_name_query_iv).performClick();
		final ListView list = (ListView) search.findViewById(R.id.listView1);
		// The list has no adapter until the answer arrives, hence the null check before counting
		// rows.
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row is built straight from the adapter, because the ListView has no laid-out
		// children to click in this test.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton1).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		assertEquals("王志强", ((TextView) photo.findViewById(R.id.title)).getText().toString());
		// A null drawable shows that the dialog opened with no photo instead of failing or waiting
		// for one.
		assertNull(((ImageView) photo.findViewById(R.id.imageView)).getDrawable());
		tap(photo, "详情");
		// The details button starts the next screen with the person's ID number in the sfzh extra.
		assertEquals("329902198503125819", BackendRule.next(search).getStringExtra("sfzh"));
	}

	@Test
	public void aNameAndYearInAProvinceListThePeopleWithPhotoAndDetails() throws Exception {
		final SearchByName search = open(SearchByName.class);
		type(search, R.id.editText1, "刘");
		type(search, R.id.editText2, "1990");
		search.findViewById(R.id.spinner1).performClick();
		tap(ShadowDialog.getLatestDialog(), "江苏省");
		search.findViewById(R.id.zhcx_name_query_iv).performClick();
		final ListView list = (ListView) search.findViewById(R.id.listView1);
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// texts joins the row's visible texts one per line, and passing that text as the failure
		// message shows the whole row when the match fails.
		assertTrue(texts(row), texts(row).contains("刘芳\n女\n汉\n1990-07-08\n329903199007082427\n"));

		row.findViewById(R.id.imageButton1).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		assertEquals("刘芳", ((TextView) photo.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) photo.findViewById(R.id.imageView)).getDrawable());
		tap(photo, "详情");
		Intent details = BackendRule.next(search);
		assertEquals(SearchByID.class.getName(), details.getComponent().getClassName());
		assertEquals("329903199007082427", details.getStringExtra("sfzh"));

		// Reopening the screen must restore the name and the chosen province that were kept from
		// the query above.
		SearchByName again = open(SearchByName.class);
		assertEquals("刘", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
		assertEquals("江苏省", ((TextView) again.findViewById(R.id.spinner1)).getText().toString());
	}

	@Test
	public void aNameSearchNeedsNameAndYearAndSaysWhenNobodyIsFound() throws Exception {
		SearchByName search = open(SearchByName.class);
		search.findViewById(R.id.zhcx_name_query_iv).performClick();
		assertNotNull(said("请输入查询的姓名"));
		type(search, R.id.editText1, "刘");
		search.findViewById(R.id.zhcx_name_query_iv).performClick();
		assertNotNull(said("请输入查询的年龄或出生年月"));
		type(search, R.id.editText2, "1970");
		search.findViewById(R.id.zhcx_name_query_iv).performClick();
		awaitSaid("没有相关结果");
	}

	@Test
	public void anIdNumberListsTheHotelStaysAndATapShowsTheDetails() throws Exception {
		SearchHotelRec hotel = open(SearchHotelRec.class);
		assertEquals("旅馆住宿", ((TextView) hotel.findViewById(R.id.headerTitle)).getText().toString());
		type(hotel, R.id.editText1, "329903200105205510");
		tap(hotel, "查询");
		final ListView list = (ListView) hotel.findViewById(R.id.listView1);
		// This ID number has two stays on record, so the list must hold exactly two rows.
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row), texts(row).contains("孙明\n男\n329903200105205510\n青禾宾馆0816\n2026-11-10 21:30\n"));
		// Tapping the row's image expands its detail box, and once it is visible its texts count
		// in texts(row).
		row.findViewById(R.id.imageView1).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.detail_box).getVisibility());
		assertTrue(texts(row).contains("旅馆名称 : 青禾宾馆"));

		// A number with no stays brings the no-result dialog on the same screen.
		type(hotel, R.id.editText1, "329903199007082427");
		tap(hotel, "查询");
		awaitSaid("没有相关结果");
	}

	@Test
	public void aLicenceNumberShowsTheLicenceWithPhotoAndAnEmptyOneIsRefused() throws Exception {
		final SearchJSY jsy = open(SearchJSY.class);
		// The empty field is refused at once, without a query.
		tap(jsy, "查询");
		assertNotNull(said("证件号不能为空！"));
		type(jsy, R.id.editText1, "329903199007082427");
		tap(jsy, "查询");
		// The licence answer arrives asynchronously; the licence class line is awaited first, then
		// the photo is checked.
		BackendRule.await(() -> texts(jsy, R.id.content_layt).contains("准驾车型\nC1"));
		assertNotNull(((ImageView) jsy.findViewById(R.id.imageView)).getDrawable());

		type(jsy, R.id.editText1, "110101199003071233");
		tap(jsy, "查询");
		awaitSaid("没有相关结果");
	}

	@Test
	public void aPermitNumberShowsTheHazardousGoodsTransportWithPhoto() throws Exception {
		final SearchWxp wxp = open(SearchWxp.class);
		assertEquals("危险品运输查询", ((TextView) wxp.findViewById(R.id.headerTitle)).getText().toString());
		type(wxp, R.id.editText1, "苏危运2026120101");
		tap(wxp, "查询");
		// The result is awaited by the goods-name line, and the photo must be present once it has
		// arrived.
		BackendRule.await(() -> texts(wxp, R.id.tableLayout1).contains("危险物品名称\n液化石油气"));
		assertNotNull(((ImageView) wxp.findViewById(R.id.imageView)).getDrawable());
	}

	@Test
	public void theLocalBookFindsDepartmentsAndTheNationalOneOfficers() throws Exception {
		Contact contact = open(Contact.class);
		type(contact, R.id.editText1, "城东");
		contact.findViewById(R.id.query_iv).performClick();
		final ListView list = (ListView) contact.findViewById(R.id.listView1);
		BackendRule.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The local book's row joins the department and its phone number with a colon.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("青禾市公安局交通警察支队城东大队:0599-86001234"));

		// radio1 switches from the department book to the officer search. The ListView already has
		// an adapter, so the wait below watches the first row's content instead.
		contact.findViewById(R.id.radio1).performClick();
		type(contact, R.id.editText1, "张");
		contact.findViewById(R.id.query_iv).performClick();
		BackendRule.await(() -> texts(list.getAdapter().getView(0, null, list)).contains("警号:100001"));
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("张建国\n单位名称:青禾市公安局交通警察支队城东大队\n"));
	}

	@Test
	public void anEmptyTextOrAWrongIdNumberIsRefusedWithANoticeThatCloses() throws Exception {
		Contact contact = open(Contact.class);
		contact.findViewById(R.id.query_iv).performClick();
		Dialog notice = said("请输入查询内容!");
		assertTrue(notice != null && notice.isShowing());
		// The notice closes by itself: advancing the main looper's clock by two seconds must
		// dismiss it without any tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(notice.isShowing());

		contact.findViewById(R.id.radio1).performClick();
		((Spinner) contact.findViewById(R.id.spinner1)).setSelection(2);
		type(contact, R.id.editText1, "329902198503125818");
		contact.findViewById(R.id.query_iv).performClick();
		assertNotNull(said("身份证号码有误!"));
		type(contact, R.id.editText1, "110101199003071233");
		contact.findViewById(R.id.query_iv).performClick();
		awaitSaid("没有相关结果");
	}

	@Test
	public void aContactsDetailShowsTheNumbersAndFetchesThePhotoAside() throws Exception {
		HashMap<String, String> person = new HashMap<String, String>();
		person.put("name", "张建国");
		person.put("department", "青禾市公安局交通警察支队城东大队");
		person.put("cmcc", "13900190001");
		// An empty chinanet number goes with the hidden linearLayout2 checked below.
		person.put("chinanet", "");
		ActivityController<ContactDetail> opening = Robolectric.buildActivity(ContactDetail.class,
				new Intent(backend.app, ContactDetail.class).putExtra("person", person));
		// Only onCreate has run, so the test can check that the photo is not fetched until the
		// later lifecycle steps.
		ContactDetail detail = opening.create().get();
		final TextView photo = (TextView) detail.findViewById(R.id.person_img);
		assertEquals("not fetched while the screen opens", 0, photo.getText().length());
		opening.start().resume().visible();
		BackendRule.await(() -> photo.getText().length() > 0);
		// The fetched photo is inserted into the TextView as exactly one ImageSpan.
		assertEquals(1, ((Spanned) photo.getText()).getSpans(0, photo.length(), ImageSpan.class).length);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("张建国\n青禾市公安局交通警察支队城东大队\n"));
		assertEquals(View.GONE, detail.findViewById(R.id.linearLayout2).getVisibility());
		detail.findViewById(R.id.imageButton1).performClick();
		// The dial button starts ACTION_DIAL with the cmcc number as a tel: URI and does not place
		// the call itself.
		Intent dial = BackendRule.next(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900190001", dial.getDataString());
	}
}

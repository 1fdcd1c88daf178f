/*
 * Drives the 违法停车 screens end to end under Robolectric: each test opens them from the main window
 * through 现场执法, fills, photographs, previews and prints a ticket, and checks what reaches the
 * printer and the backend's files. shoot() plays the camera by writing a JPEG to the path the
 * capture intent names, and MediaStoreOnDevice, registered before each test, makes that path a
 * plain file. The tabs (list 0, violation 1, evidence 2, vehicle 3) are activities embedded in
 * WFTCTabMainActivity, so their capture requests are read from the host's shadow and their results
 * go back through the host.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ComponentCaller;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rsk.api.RskApi;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.service.PrintService;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.SelectorWFDDActivity;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.ZoomImageActivity;
import com.selvelix.jwt.zhifa.wftc.EvidenceFadanActivity;
import com.selvelix.jwt.zhifa.wftc.WFTCTabMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The parking ticket 违法停车 with its evidence photos, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WftcTicketTest extends TicketScreens {

	/**
	 * The device's media store, as far as the camera needs it: an app that targets an SDK before 30
	 * has its file for the photo handed to the camera through the media store, which gives back
	 * where the camera is to write. This one gives back the file itself.
	 */
	public static class MediaStoreOnDevice extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void mediaStore() {
		// Runs before every test, so calls to MediaStore.AUTHORITY in each test reach
		// MediaStoreOnDevice.
		Robolectric.setupContentProvider(MediaStoreOnDevice.class, MediaStore.AUTHORITY);
	}

	/** From the main window: 现场执法, then 违法停车; waits for the ticket's number. */
	WFTCTabMainActivity openWftc() throws Exception {
		// Each later screen is built from BackendRule.next of the one before, after the tap on it,
		// so tap then build must stay in that order.
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, "违法停车");
		WFTCTabMainActivity host = Robolectric.buildActivity(WFTCTabMainActivity.class, BackendRule.next(xczf)).setup().get();
		// Tests read number(host) right after this returns, so the wait makes sure it is non-empty
		// by then.
		BackendRule.await(() -> number(host).length() > 0);
		return host;
	}

	static String number(WFTCTabMainActivity host) {
		// The base tab is found by its id wftc.base in the host's LocalActivityManager, and its
		// xczf_jiben_code view holds the number.
		return text(host.getLocalActivityManager().getActivity("wftc.base"), R.id.xczf_jiben_code);
	}

	/** 205国道 as the place, picked in the violation tab. */
	static void pickPlace(WFTCTabMainActivity host) {
		// The place field sits in tab 1; row 1 of the road list, then row 0 of its sub-list, give
		// 205国道, which the first test's printout and kept-place check expect.
		tab(host, 1).findViewById(R.id.xczf_weifa_wfdd).performClick();
		answer(host, SelectorWFDDActivity.class, s -> {
			tapRow(s, R.id.swfdd_dl_lv, 1);
			tapRow(s, R.id.sub_list_view, 0);
			s.findViewById(R.id.wfdd_ok_tv).performClick();
		});
	}

	/** The 拍照 (0) or 删除 (1) button over the evidence tab's photo. */
	static View button(Activity zj, int photo, int which) {
		// Tied to the layout: the photo's parent must hold, as its second child, a group whose
		// children 0 and 1 are the 拍照 and 删除 buttons.
		return ((ViewGroup) ((ViewGroup) zj.findViewById(photo).getParent()).getChildAt(1)).getChildAt(which);
	}

	/** Plays the camera app: a picture into the file the app named. */
	static void shoot(Intent asked) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		Bitmap shot = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.GRAY);
		// getPath gives a file-system path only for a file: Uri, as MediaStoreOnDevice returns;
		// the stream closes before shoot returns, so the 1024×768 grey JPEG is complete before the
		// result goes back.
		try (FileOutputStream out = new FileOutputStream(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Takes the evidence tab's photo and waits until it shows, watermarked. */
	static void photograph(WFTCTabMainActivity host, int photo) throws Exception {
		Activity zj = tab(host, 2);
		button(zj, photo, 0).performClick();
		// Read from the host, not the tab: an embedded activity's startActivityForResult goes
		// through its parent, so the intent is recorded on the host's shadow.
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		shoot(asked.intent);
		handBack(host, asked.requestCode, Activity.RESULT_OK, null);
		// A non-null tag on the photo view is taken as the photo being shown; the third test
		// relies on 删除 clearing it.
		BackendRule.await(() -> zj.findViewById(photo).getTag() != null);
	}

	@Test
	public void aParkingTicketIsPhotographedPrintedAndUploadedWithItsPhotos() throws Exception {
		Robolectric.buildService(PrintService.class).create();
		WFTCTabMainActivity host = openWftc();
		String number = number(host);
		Activity wf = tab(host, 1);
		BackendRule.await(() -> "10393".equals(text(wf, R.id.xczf_weifa_wfxwdm)));
		pickPlace(host);
		photograph(host, R.id.img_jj);
		photograph(host, R.id.img_yj);
		tab(host, 2).findViewById(R.id.img_jj).performClick();
		ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class, BackendRule.next(host)).setup().get();
		ViewPager pager = (ViewPager) zoom.findViewById(R.id.image_viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.findViewWithTag("view_0")).getDrawable());
		// A fresh ACTION_DOWN at (10, 10) must not be intercepted by the pager, so touches reach
		// the zoomed image.
		assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

		Activity jdc = tab(host, 3);
		// Only QA1234 is typed, yet the printout below expects 苏QA1234; the wait holds until the
		// query has filled the body colour, which prints as 白.
		type(jdc, R.id.cphm, "QA1234");
		tap(jdc, "查询");
		BackendRule.await(() -> text(jdc, R.id.xczf_jidongche_csys).length() > 0);
		PrintManagerActivity print = preview(host);
		// Emptied right before printing, so get(0) below is this ticket's print.
		RskApi.clearPrinted();
		tap(print, "打印");
		tap(said("简要信息填写提醒"), "确认打印");
		BackendRule.await(() -> !RskApi.getPrinted().isEmpty());
		String printed = RskApi.getPrinted().get(0);
		assertTrue(printed.contains("违法停车告知单\n"));
		// Full-width colons as printed; number is the one read when the ticket opened.
		assertTrue(printed.contains("编号： " + number + "\n车辆牌号：苏QA1234\n车身颜色：白\n"));
		assertTrue(printed.contains("违法停车地点：\n  205国道"));

		tap(said("请拍摄贴罚单照！"), "确定");
		// This screen is not a tab, so its capture result is handed straight to it with
		// receiveResult instead of through a host.
		EvidenceFadanActivity fadan = Robolectric.buildActivity(EvidenceFadanActivity.class, BackendRule.next(print)).setup().get();
		ImageView onCar = (ImageView) fadan.findViewById(R.id.img_fd);
		// Kept to compare by identity: the wait ends once the view holds any other drawable.
		Drawable none = onCar.getDrawable();
		tap(fadan, "拍照");
		ShadowActivity.IntentForResult asked = shadowOf(fadan).getNextStartedActivityForResult();
		shoot(asked.intent);
		shadowOf(fadan).receiveResult(asked.intent, Activity.RESULT_OK, null);
		BackendRule.await(() -> onCar.getDrawable() != none);
		tap(fadan, "保存");
		assertNotNull(said("处理成功，图片后台上传，请点击确定返回"));
		// The saved ticket waits in the history table; the table going empty is taken as the
		// upload having finished.
		BackendRule.await(() -> new HistoryMgr(backend.app).dao.countOf() == 0);
		// Takes what follows number, PDA_XCZF_FXCZF and 100001 on this ticket's line of
		// tickets.tsv; with no such line, [1] throws ArrayIndexOutOfBoundsException.
		String ticket = backend.file("tickets.tsv").split(number + "\tPDA_XCZF_FXCZF\t100001\t")[1].split("\n")[0];
		// The last tab-separated field lists pictures by comma: a line ending in
		// \ta.jpg,b.jpg,c.jpg gives three names, one per photo taken, each of which must exist
		// under pics/PDA_XCZF_FXCZF/.
		String[] pictures = ticket.substring(ticket.lastIndexOf('\t') + 1).split(",");
		assertEquals(3, pictures.length);
		for (String picture : pictures) {
			assertTrue(picture, Files.isRegularFile(backend.data.resolve("pics/PDA_XCZF_FXCZF/" + picture)));
		}
		tap(said("处理成功，图片后台上传，请点击确定返回"), "确定");
		WFTCTabMainActivity next = Robolectric.buildActivity(WFTCTabMainActivity.class, BackendRule.next(fadan)).setup().get();
		assertEquals("the last ticket's place is kept", "205国道", text(tab(next, 1), R.id.xczf_weifa_wfdd));
	}

	@Test
	public void aCaptureAnsweredToARecreatedTicketIsReportedAsACaptureError() throws Exception {
		WFTCTabMainActivity first = openWftc();
		pickPlace(first);
		// 暂存 keeps the half-filled ticket, which then shows as row 0 of the next screen's list tab
		// and reopens as its own WFTCTabMainActivity.
		tap(first, "暂存");
		first.finish();
		WFTCTabMainActivity next = openWftc();
		tapRow(tab(next, 0), R.id.listView1, 0);
		ActivityController<WFTCTabMainActivity> reopened = Robolectric.buildActivity(WFTCTabMainActivity.class, BackendRule.next(next)).setup();
		button(tab(reopened.get(), 2), R.id.img_jj, 0).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(reopened.get()).getNextStartedActivityForResult();
		shoot(asked.intent);
		// Android recreates the ticket while the camera is in front, then hands the camera's answer to the tab that asked
		WFTCTabMainActivity host = reopened.recreate().get();
		// Delivers the result as the framework does for an embedded activity, with who set to the
		// tab's id wftc.zj; the parameter list must match the framework's method exactly, or the
		// reflective call fails.
		ReflectionHelpers.callInstanceMethod(host, "dispatchActivityResult", ClassParameter.from(String.class, "wftc.zj"),
				ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(int.class, Activity.RESULT_OK),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null), ClassParameter.from(String.class, "result"));
		awaitSaid("拍照出错");
	}

	@Test
	public void anIncompleteParkingTicketIsRefusedWithItsChecksMessages() throws Exception {
		WFTCTabMainActivity host = openWftc();
		PrintManagerActivity print = preview(host);
		tap(print, "打印");
		// All text of the dialog's window in one string, so each check message can be searched.
		String checks = texts(said("数据校验未通过").getWindow().getDecorView());
		for (String message : new String[] { "车辆号牌号码不正确", "违法路段不能为空", "违法路段代码不能为空", "近景照片没有拍摄", "远景照片没有拍摄" }) {
			assertTrue(message, checks.contains(message));
		}
		tap(said("数据校验未通过"), "修改");
		closed(host, print);

		// With no place set yet, 拍照 must warn and must not start a capture.
		button(tab(host, 2), R.id.img_jj, 0).performClick();
		assertNotNull(said("请先填写违法地点!"));
		assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host).peekNextStartedActivity().getAction());
		pickPlace(host);
		photograph(host, R.id.img_jj);
		photograph(host, R.id.img_yj);
		// 删除 on the near photo clears its tag and leaves the far photo, so the next checks see one
		// photo missing.
		button(tab(host, 2), R.id.img_jj, 1).performClick();
		assertNull(tab(host, 2).findViewById(R.id.img_jj).getTag());
		yearsOn(tab(host, 1), 1);
		tap(preview(host), "打印");
		checks = texts(said("数据校验未通过").getWindow().getDecorView());
		// Now the place and the far photo pass, while the deleted near photo and the violation
		// time moved by yearsOn fail.
		assertTrue(checks.contains("近景照片没有拍摄") && checks.contains("违法时间不能大于当前时间!"));
		assertFalse(checks.contains("远景照片没有拍摄") || checks.contains("违法路段不能为空"));
	}
}

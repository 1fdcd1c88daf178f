/*
 * Checks how an ID number reaches the query screens and a ticket's party tab from a card reader,
 * the text-recognition and barcode camera screens, and a scanner, as chosen by SFZ_TYPE and
 * SCAN_TYPE in the share preferences. A camera round trip runs in a fixed order. The host asks for
 * a screen, and camera() builds it from that request. Then show() feeds it frames until it
 * finishes, and closed() hands its result back. printed() and barcode() draw the pictures, and
 * ICard holds the reader's card, which is cleared after each test.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.rsk.api.ICard;
import com.rsk.api.Scanner;
import com.selvelix.jwt.acty.CaptureActivity;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.zhcx.OCRActivity;
import com.selvelix.jwt.zhcx.SearchByID;
import com.selvelix.jwt.zhcx.SearchJSY;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.util.Arrays;

/** The ID number put in by the reader, the camera (OCR and barcode) and the scanner, as Settings chose. */
@RunWith(RobolectricTestRunner.class)
public class IdInputTest extends TicketScreens {

	/**
	 * ICard.put is a static call, so clearing it here keeps one test's card out of the next test.
	 */
	@After
	public void noCard() {
		ICard.put(null);
	}

	/** Opens screen after Settings chose the ID-card and barcode input. */
	<T extends Activity> T open(Class<T> screen, String sfzType, String scanType) {
		// The values are committed before the screen is built, so they are already stored when it
		// starts. The tests pass "1","0" for the reader, "0","0" for the camera and "0","1" for
		// the scanner.
		backend.app.getSharedPreferences("share", 0).edit().putString("SFZ_TYPE", sfzType)
				.putString("SCAN_TYPE", scanType).commit();
		return open(screen);
	}

	static String input(Activity acty) {
		return ((EditText) acty.findViewById(R.id.editText1)).getText().toString();
	}

	/** Opens the camera screen the host asked for. */
	static Activity camera(Activity host, Class<? extends Activity> screen) {
		// The request is peeked, not taken, so it stays queued for closed(), which removes it and
		// answers it.
		ShadowActivity.IntentForResult asked = shadowOf(host).peekNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		// The screen is built from the host's own intent, so it gets whatever extras the host put
		// in it.
		return Robolectric.buildActivity(screen, asked.intent).setup().get();
	}

	/** Hands the camera screen's answer back to the host, as Android does when it closes. */
	static void closed(Activity host, Activity screen) {
		// The screen must have finished itself. receiveResult then runs the host's result handling
		// with the code and intent the screen set; the intent is null when the screen set none.
		assertTrue(screen.isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
		shadowOf(host).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** The camera shows the screen the pictures, a frame each, while it asks for frames. */
	static void show(Activity screen, BufferedImage... pictures) {
		SurfaceView view = (SurfaceView) screen.findViewById(screen instanceof OCRActivity ? R.id.sfvCamera : R.id.preview_view);
		// Running surfaceCreated on each registered callback lets the screen set up its preview as
		// if a real surface had appeared; only after this is its camera field read.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(view.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(screen, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		for (BufferedImage picture : pictures) {
			BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
			grey.createGraphics().drawImage(picture, 0, 0, size.width, size.height, null);
			// This builds a YUV 4:2:0 frame: width*height luma bytes, then half as many chroma
			// bytes. A 640x480 preview needs 307200 + 153600 = 460800 bytes, and 128 leaves the
			// chroma neutral.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, (byte) 128);
			// TYPE_BYTE_GRAY stores one byte per pixel, so the scaled picture's raster is exactly
			// the luma plane.
			byte[] y = ((DataBufferByte) grey.getRaster().getDataBuffer()).getData();
			System.arraycopy(y, 0, frame, 0, y.length);
			// one shot: the camera forgets the callback as it hands over the frame
			Camera.PreviewCallback asks = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
			// With the field cleared, a non-null callback afterwards can only mean the screen
			// asked for another frame.
			ReflectionHelpers.setField(shadowOf(camera), "previewCallback", null);
			asks.onPreviewFrame(frame, camera);
			try {
				// Each picture waits until the screen either finishes or asks for another frame,
				// so the next picture never reaches a busy screen. show declares no checked
				// exception, so a failed wait is rethrown as AssertionError.
				BackendRule.await(() -> screen.isFinishing()
						|| ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	static BufferedImage printed(String text) {
		// Draws a white 640x480 page with the text in black at (40, 240). With an empty string the
		// page stays blank, which serves as a frame with nothing to read.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 640, 480);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
		g.drawString(text, 40, 240);
		return img;
	}

	static BufferedImage barcode(String text) {
		// The 400x120 Code 128 matrix is copied onto a blank page at (120, 180), covering x
		// 120..519 and y 180..299, well inside 640x480. Set bits become black (0) and the rest
		// white (255).
		BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage img = printed("");
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 120; y++) {
				img.getRaster().setSample(120 + x, 180 + y, 0, code.get(x, y) ? 0 : 255);
			}
		}
		return img;
	}

	@Test
	public void aCardAtTheReaderFillsTheNumberAndRunsThePersonQuery() throws Exception {
		ICard.put("329903199007082427");
		SearchByID search = open(SearchByID.class, "1", "0");
		search.findViewById(R.id.sfzh_read).performClick();
		assertEquals("329903199007082427", input(search));
		BackendRule.await(() -> texts(search, R.id.tableLayout1).contains("刘芳"));
	}

	@Test
	public void withoutAReaderTheScreenSaysSoAndNothingIsRead() throws Exception {
		SearchByID search = open(SearchByID.class, "1", "0");
		// No card was put, so the screen reports on opening that it has no reader. The read then
		// fails, the input stays empty and no progress dialog is shown.
		BackendRule.await(() -> "设备不支持读卡器扫描二级证！".equals(ShadowToast.getTextOfLatestToast()));
		search.findViewById(R.id.sfzh_read).performClick();
		assertEquals("读取身份证失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", input(search));
		assertNull(said("执行中..."));
	}

	@Test
	public void aPictureOfThePrintedNumberIsReadByTheCamera() throws Exception {
		SearchJSY jsy = open(SearchJSY.class, "0", "0");
		jsy.findViewById(R.id.sfzh_read).performClick();
		Activity ocr = camera(jsy, OCRActivity.class);
		// The first picture holds no ID number, so the screen must ask for another frame before
		// the second picture is read.
		show(ocr, printed("ABC"), printed("329903199007082427"));
		closed(jsy, ocr);
		assertEquals("329903199007082427", input(jsy));
		BackendRule.await(() -> texts(jsy, R.id.content_layt).contains("准驾车型\nC1"));
	}

	@Test
	public void aBarcodeInTheCameraFillsTheNumberAndRunsTheQuery() throws Exception {
		SearchByID search = open(SearchByID.class, "0", "0");
		search.findViewById(R.id.scan_barcode).performClick();
		Activity capture = camera(search, CaptureActivity.class);
		show(capture, printed(""), barcode("329900123401"));
		closed(search, capture);
		assertEquals("329900123401", input(search));
		BackendRule.await(() -> texts(search, R.id.tableLayout1).contains("刘芳"));
	}

	@Test
	public void onTheTicketsPartyTabTheCameraBarcodeFindsTheDriver() throws Exception {
		// Only SCAN_TYPE is set here, because this screen is reached from the main window rather
		// than through open(screen, sfzType, scanType).
		backend.app.getSharedPreferences("share", 0).edit().putString("SCAN_TYPE", "0").commit();
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		tap(main, "现场执法");
		XCZFMainActivity xczf = Robolectric.buildActivity(XCZFMainActivity.class, BackendRule.next(main)).setup().get();
		tap(xczf, "当场处罚");
		TabMainActivity host = TicketTest.host(BackendRule.next(xczf));
		Activity dsr = tab(host, 1);
		tapDescribed(dsr, "扫码");
		answer(host, CaptureActivity.class, s -> show(s, barcode("329900123401")));
		assertEquals("329900123401", input(dsr));
		BackendRule.await(() -> text(dsr, R.id.xczf_bcfr_xm).length() > 0);
		assertEquals("刘芳", text(dsr, R.id.xczf_bcfr_xm));
	}

	@Test
	public void aCodeFromTheScannerFillsTheNumberAndAnEmptyOneIsLeft() throws Exception {
		SearchJSY jsy = open(SearchJSY.class, "0", "1");
		jsy.findViewById(R.id.scan_barcode).performClick();
		// The scanner accepts the empty code, and after the main looper runs its posted work the
		// input is still empty.
		assertTrue(Scanner.deliverResult(""));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", input(jsy));
		assertTrue(Scanner.deliverResult("329900123401"));
		BackendRule.await(() -> texts(jsy, R.id.content_layt).contains("准驾车型\nC1"));
		assertEquals("329900123401", input(jsy));
	}

	@Test
	public void leavingTheCameraScreensLeavesTheNumberAlone() throws Exception {
		SearchByID search = open(SearchByID.class, "0", "0");
		type(search, R.id.editText1, "329903199007082427");
		search.findViewById(R.id.scan_barcode).performClick();
		Activity capture = camera(search, CaptureActivity.class);
		capture.findViewById(R.id.btn_cancel_scan).performClick();
		// Cancelling sets no result intent, and pressing back on the text-recognition screen does
		// the same. Neither answer changes the typed number or starts a query.
		assertNull(shadowOf(capture).getResultIntent());
		closed(search, capture);
		search.findViewById(R.id.sfzh_read).performClick();
		Activity ocr = camera(search, OCRActivity.class);
		ocr.onBackPressed();
		closed(search, ocr);
		assertEquals("329903199007082427", input(search));
		assertNull(said("执行中..."));
	}

	@Test
	public void anotherDocumentTypeTurnsTheScanIconAndHintToTheCamera() throws Exception {
		SearchJSY jsy = open(SearchJSY.class, "0", "0");
		ImageView scan = (ImageView) jsy.findViewById(R.id.scan_barcode);
		Spinner type = (Spinner) jsy.findViewById(R.id.spinner1);
		// Picking position 1 of the document-type spinner switches the hint and the scan icon to
		// the camera ones; position 0 restores the ID-card ones.
		type.setSelection(1);
		BackendRule.await(() -> "输入证件号".equals(((EditText) jsy.findViewById(R.id.editText1)).getHint().toString()));
		assertEquals(R.drawable.ic_comm_zj_sxt_logo, shadowOf(scan.getDrawable()).getCreatedFromResId());
		type.setSelection(0);
		BackendRule.await(() -> "输入身份证号".equals(((EditText) jsy.findViewById(R.id.editText1)).getHint().toString()));
		assertEquals(R.drawable.ic_comm_zj_tm_logo, shadowOf(scan.getDrawable()).getCreatedFromResId());
	}
}

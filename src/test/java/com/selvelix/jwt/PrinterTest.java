/*
 * Prints a ticket on each printer model chosen in Settings, and checks that a connection which
 * cannot be made fails cleanly. printsTicket picks the model, fills and previews a ticket and
 * confirms printing. It then lets the test complete the ConnectActivity, hands its result back to
 * the preview screen, and waits until the printed text holds the ticket's number. DeviceRule
 * provides the bluetooth and serial devices the printers write to, while the SDK-based models are
 * read through their own printer classes. ApplicationEx.isOpen tells whether the app still holds a
 * connection.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bw.spdev.Printer;
import com.bw.spdev.SpDev;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.corewise.cp800.SerialPortManager;
import com.selvelix.jwt.printer.ConnectActivity;
import com.selvelix.jwt.zhifa.PrintManagerActivity;
import com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** A ticket printed on the printer chosen in Settings, each model to its stand-in, and the connection's failures. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends TicketScreens {
	@Rule
	public DeviceRule devices = new DeviceRule();

	/** Fills a ticket and prints it on printer type, connected as connect does; returns the preview once printed() holds the ticket. */
	PrintManagerActivity printsTicket(String type, Consumer<ConnectActivity> connect, Supplier<String> printed) throws Exception {
		DeviceRule.choose(type);
		DCCFTabMainActivity host = openDccf();
		// The number is read before the ticket is filled so that the printed text can be matched
		// to this ticket and no other.
		String number = number(host);
		TicketTest.fill(host);
		PrintManagerActivity print = preview(host);
		confirmPrint(print);
		ConnectActivity c = DeviceRule.connecting(print);
		connect.accept(c);
		// The preview screen gets the ConnectActivity's result here, and only after that does
		// printing start.
		DeviceRule.answered(print, c);
		BackendRule.await(() -> printed.get().contains("编号： " + number));
		assertTrue(printed.get().contains("公安交通管理简易程序处罚决定书"));
		return print;
	}

	static void confirmPrint(PrintManagerActivity print) {
		tap(print, "打印");
		tap(said("简要信息填写提醒"), "确认打印");
	}

	@Test
	public void aCp810PrintsOverBluetoothAndALostLinkIsConnectedAgainForTheNextPrint() throws Exception {
		devices.bluetooth();
		// The bluetooth models need a paired device picked in the ConnectActivity, while the
		// serial and SDK models connect without a pick.
		PrintManagerActivity print = printsTicket("CP810", DeviceRule::pickPaired, devices.printer::printed);
		// After the link drops, the app must close its connection and toast the loss, and the next
		// print must open the ConnectActivity again.
		devices.printer.unplug();
		BackendRule.await(() -> !((ApplicationEx) backend.app).isOpen());
		assertEquals("连接丢失", ShadowToast.getTextOfLatestToast());
		confirmPrint(print);
		DeviceRule.connecting(print);
	}

	@Test
	public void aCp50PrintsThroughItsSdk() throws Exception {
		DeviceRule.paired();
		BluetoothPrinter.place(DeviceRule.MAC);
		printsTicket("CP50", DeviceRule::pickPaired, () -> String.join("", BluetoothPrinter.getPrinted()));
	}

	@Test
	public void aCp810sPrintsOverTheSerialPort() throws Exception {
		devices.serial();
		printsTicket("CP810S", c -> {}, devices.printer::printed);
	}

	@Test
	public void aCp800PrintsOverTheSerialPortAndStaysOpenForTheNext() throws Exception {
		devices.serial();
		PrintManagerActivity print = printsTicket("CP800", c -> {}, devices.printer::printed);
		String once = devices.printer.printed();
		confirmPrint(print);
		// The wait ends once more than one and a half tickets are printed, and the exact check
		// then requires two whole copies: with a 1000-character ticket the wait ends past 1500
		// characters and the total must be 2000. No ConnectActivity is handled here, so the second
		// print must reuse the open port.
		BackendRule.await(() -> devices.printer.printed().length() > once.length() * 3 / 2);
		assertEquals(once + once, devices.printer.printed());
	}

	@Test
	public void aCfon840PrintsThroughItsSdk() throws Exception {
		SpDev.setPresent(true);
		printsTicket("CFON840", c -> {}, () -> String.join("", Printer.getPrinted()));
	}

	@Test
	public void aPrinterThatIsNotThereFailsToConnect() throws Exception {
		DeviceRule.paired().createRfcommSocketToServiceRecord(DeviceRule.SPP).close();
		// The serial path names no file, so the serial models cannot open their port.
		SerialPortManager.devicePath = "/nonexistent/ttyS1";
		for (String type : new String[] { "CP810", "CP50", "CP810S", "CFON840", "CP830" }) {
			DeviceRule.choose(type);
			ConnectActivity c = Robolectric.buildActivity(ConnectActivity.class).setup().get();
			// Only the bluetooth models wait for a device to be picked; the others try to connect
			// on their own.
			if (type.equals("CP810") || type.equals("CP50")) {
				DeviceRule.pickPaired(c);
			}
			BackendRule.await(c::isFinishing);
			// The model name is the assertion message, so a failure names the model that broke.
			// Each failure must cancel the activity, toast the failure and leave no connection
			// open.
			assertEquals(type, Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
			assertEquals(type, "连接失败", ShadowToast.getTextOfLatestToast());
			assertFalse(type, ((ApplicationEx) backend.app).isOpen());
		}
	}
}

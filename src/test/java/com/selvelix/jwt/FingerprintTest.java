package com.selvelix.jwt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bw.spdev.SpDev;
import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.printer.ConnectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Consumer;

/** Fingerprint login on the login screen, through the module of the connected printer; the officer has logged in once by password. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest extends QueryScreens {
	@Rule
	public DeviceRule devices = new DeviceRule();

	/** A long press on the fingerprint button registers the finger on printer type, connected as connect does. */
	Login register(String type, Consumer<ConnectActivity> connect) throws Exception {
		DeviceRule.choose(type);
		Login login = open(Login.class);
		fingerprint(login).performLongClick();
		ConnectActivity c = DeviceRule.connecting(login);
		connect.accept(c);
		DeviceRule.answered(login, c);
		awaitMain(login);
		assertNotNull(backend.app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("MODEL_BASE64", null));
		return login;
	}

	static View fingerprint(Login login) {
		return ((ViewGroup) login.getFragmentManager().findFragmentById(R.id.fragment1).getView()).getChildAt(0);
	}

	/** Waits until login opens the main window (a login with the cached password). */
	static void awaitMain(Login login) throws Exception {
		BackendRule.await(() -> {
			for (Intent next = BackendRule.next(login); next != null; next = BackendRule.next(login)) {
				if (next.getComponent() != null && MainWindow.class.getName().equals(next.getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void aRegisteredFingerLogsIn() throws Exception {
		devices.bluetooth();
		devices.printer.putFinger("右手拇指");
		Login login = register("CP810", DeviceRule::pickPaired);
		fingerprint(login).performClick();
		awaitMain(login);
	}

	@Test
	public void anotherFingerOrNoneIsRefused() throws Exception {
		devices.serial();
		devices.printer.putFinger("右手拇指");
		Login login = register("CP800", c -> {});
		for (String finger : new String[] { "左手拇指", null }) {
			devices.printer.putFinger(finger);
			int shown = ShadowDialog.getShownDialogs().size();
			fingerprint(login).performClick();
			BackendRule.await(() -> ShadowDialog.getShownDialogs().size() > shown
					&& said("指纹验证失败！请重新尝试 ") == ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void aPrinterWithoutAFingerprintReaderCannotRegister() throws Exception {
		SpDev.setPresent(true);
		DeviceRule.choose("CFON840");
		Login login = open(Login.class);
		fingerprint(login).performLongClick();
		DeviceRule.answered(login, DeviceRule.connecting(login));
		awaitSaid("指纹注册失败");
	}
}

package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.bean.DictBean;
import com.selvelix.jwt.dict.DictEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Login against the backend stand-in: the dictionary sync, MainWindow, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public BackendRule backend = new BackendRule();

	@Test
	public void loginSyncsTheDictionariesAndOpensMainWindow() throws Exception {
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = BackendRule.next(login);
		assertEquals(MainWindow.class.getName(), next.getComponent().getClassName());
		assertTrue(BackendRule.log(login), BackendRule.log(login).contains("同步字典库"));
		// Reading a dictionary back from the local store shows that the sync actually wrote items,
		// not only that it was logged.
		DictEntity hpzl = new DictBean(login.getContext(), backend.app).getDictEntity("DICT_XCZF_HPZL");
		assertFalse(hpzl.getItems().isEmpty());
		assertEquals("张建国", login.getContext().getUserInfo().get("NAME"));
		// The user number typed at login is kept in the share preferences under USER_JH.
		assertEquals("100001", backend.app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("USER_JH", null));
		MainWindow main = Robolectric.buildActivity(MainWindow.class, next).setup().get();
		assertFalse(main.isFinishing());
	}

	@Test
	public void theDeviceIsBoundAtTheFirstLoginAndCheckedLater() throws Exception {
		final Login first = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(first).peekNextStartedActivity() != null);
		BackendRule.next(first);
		final Login second = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(second).peekNextStartedActivity() != null);
		BackendRule.next(second);
		assertTrue(BackendRule.log(second), BackendRule.log(second).contains("不是第一次运行"));

		// A different IMSI in the test1 preferences stands for another card in the phone, so the
		// next login must be refused.
		backend.app.getSharedPreferences("test1", Context.MODE_PRIVATE).edit().putString("IMSI", "460001234567890").commit();
		final Login other = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> {
			String log = BackendRule.log(other);
			// Searching from the not-first-run message requires the refusal to be logged after it,
			// not merely somewhere in the log.
			return log.contains("不是第一次运行") && log.indexOf("未经授权绑定", log.indexOf("不是第一次运行")) > 0;
		});
		assertNull(BackendRule.next(other));
	}

	@Test
	public void aWrongPasswordShowsTheServersAnswerAndCounts() throws Exception {
		final Login login = backend.login("100001", "wrong-pass");
		BackendRule.await(() -> BackendRule.log(login).contains("错误编码"));
		String log = BackendRule.log(login);
		assertTrue(log, log.contains("已输错1次"));
		assertTrue(log, log.contains("用户名密码错误  错误编码:-1"));
		assertNull(BackendRule.next(login));
	}

	@Test
	public void anUnregisteredDeviceIsToldSoWithoutThePassword() throws Exception {
		Files.write(backend.data.resolve("devices.tsv"), "JH\tIMEI\n100001\t860000000000001\n".getBytes(StandardCharsets.UTF_8));
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> BackendRule.log(login).contains("错误编码:-2"));
		String log = BackendRule.log(login);
		assertTrue(log, log.contains("设备没有注册：") && log.contains("jh=100001"));
		assertFalse(log, log.contains("Jwt12345"));
	}

	@Test
	public void aPhoneThatWithholdsItsIdStillShowsTheBindingAndTheThreadsEndWithTheScreen() throws Exception {
		// With the phone-state permission withdrawn, the screen must still show the binding
		// message.
		shadowOf((TelephonyManager) backend.app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
		BackendRule.await(() -> BackendRule.log(screen.get()).contains("你所用的卡未经授权绑定"));
		// The screen is taken through pause, stop and destroy before its threads are counted.
		screen.pause().stop().destroy();
		assertEquals(new ArrayList<Thread>(), stillRunning(before, Login.class));
	}

	/** The threads started since before that still run the screen's code a moment later. */
	static List<Thread> stillRunning(Set<Thread> before, Class<?> screen) throws InterruptedException {
		// The pause gives threads a moment to end. Only threads absent from before are counted,
		// and a thread counts when any of its frames runs a class nested in screen, such as
		// Login$1. The break keeps each thread listed once.
		Thread.sleep(1500);
		List<Thread> running = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : t.getValue()) {
				if (!before.contains(t.getKey()) && frame.getClassName().startsWith(screen.getName() + "$")) {
					running.add(t.getKey());
					break;
				}
			}
		}
		return running;
	}

	@Test
	public void anUnreachableServerFailsWithTheAppsMessage() throws Exception {
		backend.server.stop();
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> BackendRule.log(login).contains("登陆异常,请联系管理员"));
		assertNull(BackendRule.next(login));
	}
}

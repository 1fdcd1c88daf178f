/*
 * A JUnit rule that gives each test its own copy of the server data, a BackendServer on that copy,
 * and the app pointed at the server. After the test, it lets background calls finish, closes every
 * tracked screen and stops the server. Tests log in with login, wait with await, and check log,
 * next and file.
 */
package com.selvelix.jwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.util.Const;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import standin.BackendServer;

/** The backend stand-in on a copy of its data, and the app set up to use it, as a user would. */
public class BackendRule extends ExternalResource {
	BackendServer server;
	Path data;
	Application app;

	@Override
	protected void before() throws Throwable {
		Host.prepare();
		data = Files.createTempDirectory("standin");
		// Files.walk lists each directory before its contents, so each directory is created before
		// its files are copied. The checked-in data is never touched by what the server writes.
		try (Stream<Path> files = Files.walk(Paths.get("stubs/server/data"))) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(Paths.get("stubs/server/data").relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		server = BackendServer.start(0, data);
		app = RuntimeEnvironment.getApplication();
		((ApplicationEx) app).reset();
		// SVC_HOST sends the app's requests to this server, and commit stores it before the first
		// screen starts.
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit()
				.putBoolean("first_run", false).putString("SVC_HOST", server.host()).commit();
	}

	@Override
	protected void after() {
		// Calls still in flight (a screen's other lookups) end within this test, not in the next one's looper.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Waits up to 100 times at 100 ms each, about 10 s in all, while any AsyncTask pool thread
		// is busy.
		for (int i = 0; i < 100 && tasks.getActiveCount() > 0; i++) {
			SystemClock.sleep(100);
		}
		// Then the main looper runs what those tasks posted back.
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity acty : new ArrayList<Activity>(Const.getConst().activityList)) {
			acty.finish();
		}
		// The list is static, so clearing it keeps finished screens out of the next test.
		Const.getConst().activityList.clear();
		server.stop();
	}

	/** Fills in the login screen and taps login. */
	Login login(String jh, String pwd) throws Exception {
		// setup() drives the screen through create, start and resume until it is visible.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.JH)).setText(jh);
		((EditText) login.findViewById(R.id.PASS_WORD)).setText(pwd);
		StartTest.settle();
		login.findViewById(R.id.login_tv).performClick();
		return login;
	}

	/** Lets the main looper run, its clock going on with the real one, until the condition holds; fails after 30 s. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			// Each round advances the looper clock 200 ms and runs what is due. The real sleep
			// below lets background threads post, and 150 rounds make up the 30 s.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (condition.call()) {
				return;
			}
			Thread.sleep(200);
		}
		throw new AssertionError("timed out");
	}

	static String log(Login login) {
		return ((android.widget.TextView) login.findViewById(R.id.textView_info)).getText().toString();
	}

	static Intent next(Activity acty) {
		// Consumes the started intent it returns, or gives null when none is left.
		return shadowOf(acty).getNextStartedActivity();
	}

	String file(String name) throws IOException {
		// Reads this test's copy, so it shows what the server wrote.
		return new String(Files.readAllBytes(data.resolve(name)), "UTF-8");
	}
}

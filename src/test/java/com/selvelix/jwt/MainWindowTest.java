package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jwt.acty.ABoutActy;
import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.notic.NoticeContentActivity;
import com.selvelix.jwt.notic.NoticeListActivity;
import com.selvelix.jwt.service.GpsService;
import com.selvelix.jwt.service.PrintService;
import com.selvelix.jwt.setting.UserInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The main window and what it opens: menus, notices, About with the update check, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private Intent toMain;

	@Before
	public void logIn() throws Exception {
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		toMain = BackendRule.next(login);
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		// Services are taken in start order, GpsService first and then PrintService.
		assertEquals(GpsService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(PrintService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		AlarmManager alarms = (AlarmManager) backend.app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull("the upload alarm is armed", shadowOf(alarms).getNextScheduledAlarm());

		// Menu entries carry a tag made of a class name, a bar and a permission part, which is how
		// the test finds them.
		main.getWindow().getDecorView().findViewWithTag("com.selvelix.jwt.setting.UserInfoActivity|setting").performClick();
		assertEquals(UserInfoActivity.class.getName(), BackendRule.next(main).getComponent().getClassName());
		// clickICON takes the class from the tag. Without a bar the whole tag is used, and a bare
		// bar leaves no class, so the 功能待开发! dialog shows.
		View icon = new View(main);
		icon.setTag(UserInfoActivity.class.getName());
		main.clickICON(icon);
		assertEquals("a tag without its permission part", UserInfoActivity.class.getName(), BackendRule.next(main).getComponent().getClassName());
		icon.setTag("|");
		main.clickICON(icon);
		assertTrue(ChangePasswordTest.dialogSays("功能待开发!"));

		clickText(main.getWindow().getDecorView(), "通知公告");
		Intent notices = BackendRule.next(main);
		// The intent is checked by what the package manager resolves it to, not by its component.
		ResolveInfo target = backend.app.getPackageManager().resolveActivity(notices, 0);
		assertEquals(NoticeListActivity.class.getName(), target.activityInfo.name);
	}

	@Test
	public void noticesListWithoutDuplicatesAndTakeAReply() throws Exception {
		final NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView_NoticeList);
		BackendRule.await(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		list.findViewById(R.id.imageButton_Refresh).performClick();
		// The pause lets the refresh's reload run before the count is awaited, so a refresh that
		// appended instead of replacing would show 4.
		Thread.sleep(1500);
		BackendRule.await(() -> rows.getAdapter().getCount() > 0);
		assertEquals("a refresh shows the same notices once", 2, rows.getAdapter().getCount());
		// Row 1's view is passed back as convertView for row 0. The recycled view must show row
		// 0's title, not keep row 1's.
		View second = rows.getAdapter().getView(1, null, rows);
		View reused = rows.getAdapter().getView(0, second, rows);
		String firstTitle = text(rows.getAdapter().getView(0, null, rows), R.id.textView_NoticeTitle);
		assertEquals("a reused row shows its own notice", firstTitle, text(reused, R.id.textView_NoticeTitle));

		// The notice whose title contains 协查 is the one that shows the feedback area; its index is
		// 0 or 1 depending on list order.
		int needsReply = firstTitle.contains("协查") ? 0 : 1;
		rows.performItemClick(rows.getAdapter().getView(needsReply, null, rows), needsReply, 0);
		Intent open = BackendRule.next(list);
		NoticeContentActivity content = Robolectric.buildActivity(NoticeContentActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, content.findViewById(R.id.feedback).getVisibility());
		((TextView) content.findViewById(R.id.editText_Feedback)).setText("已核查，未发现该车");
		content.findViewById(R.id.imageButton_SendFeedback).performClick();
		BackendRule.await(() -> ChangePasswordTest.dialogSays("反馈成功"));
		assertTrue(backend.file("replies.tsv").contains("已核查，未发现该车"));

		// The other notice opens with the feedback area hidden. A null view is enough for
		// performItemClick here.
		rows.performItemClick(null, 1 - needsReply, 0);
		NoticeContentActivity plain = Robolectric.buildActivity(NoticeContentActivity.class, BackendRule.next(list)).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.feedback).getVisibility());
	}

	@Test
	public void aboutChecksTheServersVersion() throws Exception {
		ABoutActy about = Robolectric.buildActivity(ABoutActy.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version_et)).getText().toString());
		about.findViewById(R.id.check_version_layt).performClick();
		BackendRule.await(() -> ShadowDialog.getLatestDialog() != null
				&& "当前应用已是最新版本！".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title)));

		Files.write(backend.data.resolve("apk/version_jwt.txt"), "{\"versionCode\":2,\"apkName\":\"jwt.apk\"}\n".getBytes());
		about.findViewById(R.id.check_version_layt).performClick();
		BackendRule.await(() -> ChangePasswordTest.dialogSays("版本有更新是否更新？ "));
	}

	@Test
	public void thePictureCarouselEndsWithTheScreen() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Robolectric.buildActivity(MainWindow.class, toMain).setup().pause().stop().destroy();
		// No thread running code nested in MainWindow may remain after destroy.
		assertEquals(new ArrayList<Thread>(), LoginTest.stillRunning(before, MainWindow.class));
	}

	@Test
	public void backAsksAndExitStopsWhatWasStarted() {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		main.onBackPressed();
		assertTrue(ChangePasswordTest.dialogSays("是否要注销退出?"));
		// Confirming exit stops GpsService, finishes the window, sets power_status to false and
		// leaves no alarm scheduled.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(GpsService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(backend.app.getSharedPreferences("power", Context.MODE_PRIVATE).getBoolean("power_status", true));
		AlarmManager alarms = (AlarmManager) backend.app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Searches depth-first for the first TextView showing text. It returns performClick's result,
	 * so a match without a click listener returns false and the search goes on to later views.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

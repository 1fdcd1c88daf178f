package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.setting.UserInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User info → change password, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	@Rule
	public BackendRule backend = new BackendRule();

	private UserInfoActivity openUserInfo() throws Exception {
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		BackendRule.next(login);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("张建国", ((TextView) info.findViewById(R.id.user_info_people_tv)).getText().toString());
		info.findViewById(R.id.user_info_update_tv).performClick();
		return info;
	}

	private static void fill(UserInfoActivity info, String old, String pwd, String again) {
		((EditText) info.findViewById(R.id.user_info_old_pwd_tv)).setText(old);
		((EditText) info.findViewById(R.id.user_info_new_pwd_tv)).setText(pwd);
		((EditText) info.findViewById(R.id.user_info_check_pwd_tv)).setText(again);
		info.findViewById(R.id.user_info_pwd_update_tv).performClick();
	}

	@Test
	public void theNewPasswordIsStoredAndLogsIn() throws Exception {
		UserInfoActivity info = openUserInfo();
		fill(info, "Jwt12345", "Newpass99", "Newpass99");
		BackendRule.await(() -> dialogSays("密码修改成功"));
		assertEquals("Newpass99", backend.app.getSharedPreferences("share", Context.MODE_PRIVATE).getString("login_pwd", null));
		assertTrue(backend.file("users.tsv").contains("Newpass99"));

		final Login again = backend.login("100001", "Newpass99");
		BackendRule.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainWindow.class.getName(), BackendRule.next(again).getComponent().getClassName());
	}

	@Test
	public void aWrongOldPasswordOrAWeakOneIsRefused() throws Exception {
		UserInfoActivity info = openUserInfo();
		fill(info, "Jwt00000", "Newpass99", "Newpass99");
		assertEquals("原始密码输入不正确", ShadowToast.getTextOfLatestToast());
		fill(info, "Jwt12345", "12345678", "12345678");
		assertEquals("密码至少需由字母，数字，特殊字符中的两种组成且不得少于8位", ShadowToast.getTextOfLatestToast());
		fill(info, "Jwt12345", "Newpass99", "Newpass98");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.file("users.tsv").contains("Jwt12345"));
	}

	static boolean dialogSays(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		TextView message = (TextView) dialog.findViewById(R.id.message);
		return message != null && text.equals(message.getText().toString());
	}
}

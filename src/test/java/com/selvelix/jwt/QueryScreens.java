/*
 * Shared setup and helpers for the query screens' tests. Before each test, logIn signs in through
 * BackendRule and keeps the intent that leads to the main window in toMain. The helpers fill
 * fields, find views by their exact text and tap them, and read the texts of visible views. Dialog
 * lookups go newest first, so a message shown twice matches its latest showing.
 */
package com.selvelix.jwt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jwt.acty.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the query screens' tests share: a logged-in user against the stand-in, and the screens' texts. */
abstract class QueryScreens {
	@Rule
	public BackendRule backend = new BackendRule();
	Intent toMain;

	@Before
	public void logIn() throws Exception {
		// A spinner tells its listener of a new selection after its layout, with the selected view,
		// as on a device (not at once and without a view).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// The login answers on another thread, so the test waits until Login starts its next
		// activity and then takes that intent.
		final Login login = backend.login("100001", "Jwt12345");
		BackendRule.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		toMain = BackendRule.next(login);
	}

	@After
	public void spinnersAsBefore() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void type(Activity acty, int id, String text) {
		((EditText) acty.findViewById(id)).setText(text);
	}

	/** Taps the button that says text. */
	static void tap(Activity acty, String text) {
		find(acty.getWindow().getDecorView(), text).performClick();
	}

	static void tap(Dialog dialog, String text) {
		find(dialog.getWindow().getDecorView(), text).performClick();
	}

	/**
	 * Depth-first search in child order that returns the first view whose whole text equals text,
	 * or null; tap then fails with a NullPointerException when nothing matches.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the title bar popup under anchorId and picks the action at position. */
	static void pick(Activity acty, int anchorId, int position) {
		acty.findViewById(anchorId).performClick();
		ListView actions = (ListView) shadowOf(acty.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.title_list);
		// The row view is built from the adapter and passed with position as both its position and
		// its id.
		actions.performItemClick(actions.getAdapter().getView(position, null, actions), position, position);
	}

	/** The text of the view and of the visible views under it, one line each. */
	static String texts(View v) {
		// The view's own text is always added; only invisible children and their subtrees are
		// skipped. For example, a layout holding a visible "A" and a gone "B" gives "A\n".
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	static String texts(Activity acty, int id) {
		return texts(acty.findViewById(id));
	}

	/** The latest dialog shown during the test whose title or message is text, or null. */
	static Dialog said(String text) {
		// The list is copied and reversed so the newest dialog is checked first.
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		Collections.reverse(shown);
		for (Dialog d : shown) {
			// Only the title and message views are compared, never buttons or other texts in the
			// dialog.
			for (int id : new int[] { R.id.title, R.id.message }) {
				View tv = d.findViewById(id);
				if (tv instanceof TextView && text.equals(((TextView) tv).getText().toString())) {
					return d;
				}
			}
		}
		return null;
	}

	static void awaitSaid(final String text) throws Exception {
		BackendRule.await(() -> said(text) != null);
	}
}

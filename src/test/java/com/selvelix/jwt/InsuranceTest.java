package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.selvelix.jwt.acty.MainWindow;
import com.selvelix.jwt.jingjiang.BeianActivity;
import com.selvelix.jwt.jingjiang.InsuranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 备案登记 and 保险查询 (jingjiang), reached from the main window; insurance against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest extends QueryScreens {

	/** Shows page tab, fills the page of button with the texts by id, taps it and waits for rows more. */
	private static String query(InsuranceActivity acty, String tab, int button, int rowsBefore, Object... idsAndTexts)
			throws Exception {
		tap(acty, tab);
		View b = acty.findViewById(button);
		// button1 and button2 sit directly in their page, while the other buttons sit one level
		// deeper, so the page is the button's parent or grandparent.
		View page = button == R.id.button1 || button == R.id.button2 ? (View) b.getParent() : (View) b.getParent().getParent();
		// idsAndTexts alternates view ids and texts. For example, R.id.cphm, "QD5678",
		// R.id.editText1, "F00001" fills two fields.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) page.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
		b.performClick();
		final ViewGroup table = (ViewGroup) acty.findViewById(R.id.tableLayout1);
		// Results go into one table that keeps earlier rows, so each call passes the row count
		// before it: 0, 10, 20, 30, 40.
		BackendRule.await(() -> table.getChildCount() > rowsBefore);
		return texts(table);
	}

	@Test
	public void theMenuOpensBothScreensAndBeianOnlyCloses() {
		MainWindow main = Robolectric.buildActivity(MainWindow.class, toMain).setup().get();
		for (Class<?> screen : new Class<?>[] { BeianActivity.class, InsuranceActivity.class }) {
			main.getWindow().getDecorView().findViewWithTag(screen.getName() + "|jingjiang").performClick();
			assertEquals(screen.getName(), BackendRule.next(main).getComponent().getClassName());
		}
		BeianActivity beian = open(BeianActivity.class);
		type(beian, R.id.editText1, "苏Q12345");
		tap(beian, "保存");
		assertTrue(beian.isFinishing());
	}

	@Test
	public void eachPageFindsThePolicyAndNoConditionIsRefused() throws Exception {
		InsuranceActivity bx = open(InsuranceActivity.class);
		String rows = query(bx, "保单号", R.id.button1, 0, R.id.editText1, "PDZA202632990001");
		assertTrue(rows, rows.contains("保单号\nPDZA202632990001\n号牌号码\n苏QA1234\n号牌种类\n小型汽车\n"));
		assertTrue(rows, rows.contains("投保人\n刘芳\n"));

		rows = query(bx, "车架号", R.id.button2, 10, R.id.editText1, "LFWSRXPJ5A1F00001");
		assertTrue(rows, rows.contains("保单号\nPDZA202632990002\n"));

		tap(bx, "车牌号");
		((Spinner) bx.findViewById(R.id.spinner2)).setSelection(0);
		rows = query(bx, "车牌号", R.id.button3, 20, R.id.cphm, "QD5678", R.id.editText1, "F00001");
		// The table still holds the earlier two policies, so counting 保单号 rows gives 3 here and 4
		// after the next query.
		assertEquals(3, count(rows, "保单号\n"));
		assertTrue(rows, rows.endsWith("保险止期\n2027-01-14\n"));

		rows = query(bx, "发动机号", R.id.button4, 30, R.id.editText1, "123456", R.id.editText2, "DKX123456");
		assertEquals(4, count(rows, "保单号\n"));
		assertTrue(rows, rows.endsWith("保险止期\n2027-02-28\n"));

		rows = query(bx, "保单号", R.id.button1, 40, R.id.editText1, "");
		assertTrue(rows, rows.endsWith("错误\n查询条件错误：请输入保单号、车架号、车牌号码或发动机号\n"));
	}

	private static int count(String s, String part) {
		// A limit of -1 keeps trailing empty pieces, so the number of pieces minus one counts
		// every occurrence. For example, "a\nb\n" split on "\n" gives 3 pieces and 2 occurrences;
		// part is read as a regular expression.
		return s.split(part, -1).length - 1;
	}
}

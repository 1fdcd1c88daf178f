/*
 * Calls Validate.validate directly on a map from field codes to values. ticket builds a map that
 * passes, and each case changes one field and expects an exception whose message contains the
 * given text. The kind string picks the rule set, so the same map also passes as PDA_XCZF_CLTZS,
 * while PDA_XCZF_QZCS also needs a measured value.
 */
package com.selvelix.jwt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selvelix.jwt.zhifa.Validate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The checks a ticket passes before it is printed (Validate), one rule at a time. */
@RunWith(RobolectricTestRunner.class)
public class ValidateTest {

	/** A complete 当场处罚 ticket: a driver fined 50 within 20..200, paying at the bank. */
	static HashMap<String, Object> ticket() {
		HashMap<String, Object> t = new HashMap<>();
		// Keys and values alternate, and the loop puts pairs[i] to pairs[i + 1], so the array
		// length must stay even.
		String[] pairs = { "BH", "32990201000001", "DSR", "刘芳", "ZJLX", "A", "ZJHM", "329903199007082427", "SFJSR", "1",
				"RYFL", "4", "FZJGDM", "苏Q", "DABH", "329900123401", "ZJCX", "C1", "CLFL", "3", "CLPH", "苏QA1234",
				"CFJG", "1", "JKFS", "2", "FK", "50", "WFDDDM", "G205", "WFDDMC", "205国道", "WFXWDM", "1042",
				"WFXWMC", "驾驶机动车时拨打接听手持电话的", "KDSJ", "2026-12-01" };
		for (int i = 0; i < pairs.length; i += 2) {
			t.put(pairs[i], pairs[i + 1]);
		}
		HashMap<String, String> wfxw = new HashMap<>();
		wfxw.put("FKJE_MIN", "20");
		wfxw.put("FKJE_MAX", "200");
		// FK is checked against these bounds: 10 is refused for being below 20, and 250 is refused
		// with a separate over-200 message.
		t.put("WFXW_DATA", wfxw);
		// One hour before now, so the future-time rule passes; the case that puts an hour ahead is
		// refused.
		t.put("WFSJ", new Date(System.currentTimeMillis() - 3600000));
		return t;
	}

	static void refused(String wslb, Map<String, Object> t, String message) {
		try {
			Validate.validate(wslb, t);
			// fail throws AssertionError, which is an Error and not an Exception, so the catch
			// below does not swallow it.
			fail("passed without " + message);
		} catch (Exception e) {
			// Any exception counts, as long as its message contains the expected text.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void anOnSiteTicketIsRefusedForEachBrokenRule() throws Exception {
		assertTrue(Validate.validate("PDA_XCZF_DCCF", ticket()));
		Object[][] cases = { { "JKFS", "1", "机动车驾驶人不能选择当场交款！" }, { "FK", "10", "罚款金额应在20和200之间！" },
				{ "FK", "250", "简易程序罚款金额必须小于200元！" }, { "ZJHM", "329903199007082428", "身份证号码输入有误！" },
				{ "CLPH", "苏QA", "车辆号牌号码不正确" }, { "WFSJ", new Date(System.currentTimeMillis() + 3600000), "违法时间不能大于当前时间!" } };
		for (Object[] c : cases) {
			// A fresh map per case keeps each change apart, so one broken rule cannot hide
			// another.
			HashMap<String, Object> t = ticket();
			t.put((String) c[0], c[1]);
			refused("PDA_XCZF_DCCF", t, (String) c[2]);
		}
		HashMap<String, Object> cyclist = ticket();
		cyclist.put("SFJSR", "0");
		cyclist.put("RYFL", "2");
		cyclist.put("JTFS", "A01");
		// SFJSR 0 with RYFL 2 and JTFS A01 together make up the single refusal checked here.
		refused("PDA_XCZF_DCCF", cyclist, "人员种类选择“非机动车”交通方式不能选择“步行”！");
	}

	@Test
	public void aNoticeNeedsItsViolationCodeAndAMeasureItsMeasuredValue() throws Exception {
		assertTrue(Validate.validate("PDA_XCZF_CLTZS", ticket()));
		HashMap<String, Object> notice = ticket();
		notice.put("WFXWDM", "");
		refused("PDA_XCZF_CLTZS", notice, "违法行为代码不能为空");
		HashMap<String, Object> measure = ticket();
		measure.put("BZZ", "20");
		// BZZ given without a measured value is refused under PDA_XCZF_QZCS.
		refused("PDA_XCZF_QZCS", measure, "实测值不能为空");
	}
}

package com.selvelix.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.jwt.bean.UserBean;
import cn.gov.dalvenia.jwt.core.Context;
import cn.gov.dalvenia.jwt.core.JWPT_Client;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.dao.SvcHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The backend client: its wire codec, and how replies and failures come back. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
	@Rule
	public BackendRule backend = new BackendRule();
	private Context ctx;

	@Before
	public void setUp() {
		ctx = new Context();
		ctx.setServiceURL(backend.server.host());
		ctx.getUserInfo().put("jh", "100001");
		ctx.getUserInfo().put("dhhm", "x|1.0");
		ctx.getUserInfo().put("imsi", "0");
	}

	@Test
	public void parametersAreGbkZlibWithTheirLengthInBase64() throws Exception {
		String coded = JWPT_Client.code((Object) "苏QA1234 张建国");
		byte[] raw = Base64.decode(coded, Base64.DEFAULT);
		assertEquals(raw.length - 10, Integer.parseInt(new String(raw, 0, 10, "ASCII")));
		assertEquals("苏QA1234 张建国", new String(JWPT_Client.decode(coded.getBytes()), "GBK"));
		assertEquals("苏QA1234 张建国", JWPT_Client.decodeResulte(coded));
		assertNull("an empty reply decodes to nothing", JWPT_Client.decodeResulte(""));
	}

	@Test
	public void loginAnswersARowOrTheServersCode() throws Exception {
		Map<String, String> ok = new UserBean(ctx).loginJH("100001", "Jwt12345");
		assertEquals("0", ok.get("RESULT_CODE"));
		assertEquals("青禾市公安局交通警察支队城东大队", ok.get("CLDWMC"));
		assertEquals("-1", new UserBean(ctx).loginJH("100001", "Jwt00000").get("RESULT_CODE"));
		assertEquals("1", new cn.gov.dalvenia.jwt.dao.SvcHelper(ctx.getUserInfo(), ctx.getServiceURL()).testConnection());
	}

	@Test
	public void queriesReturnTheirRowsThroughTheOutSlot() throws Exception {
		Map<String, String> hit = new PersonInfoBean(ctx).queryInf("RK#329903199007082427");
		assertTrue(Integer.parseInt(hit.get("RESULT_CODE")) > 0);
		List<Map<String, String>> rows = XmlUtil.coverXmlToList(hit.get("RESULT_VALUE"));
		assertTrue(hit.get("RESULT_VALUE"), hit.get("RESULT_VALUE").contains("刘芳"));
		assertTrue(rows.size() > 0);
		Map<String, String> none = new PersonInfoBean(ctx).queryInf("RK#110101190001010000");
		assertEquals("0", none.get("RESULT_CODE"));
	}

	@Test
	public void theServerRefusesAWrongOldPassword() throws Exception {
		assertEquals("-1", new SvcHelper(ctx.getUserInfo(), ctx.getServiceURL()).changePassWord("Jwt00000", "Newpass99"));
		assertTrue(backend.file("users.tsv").contains("Jwt12345"));
	}

	@Test
	public void aServerErrorOrNoServerThrows() throws Exception {
		try {
			JWPT_Client client = JWPT_Client.getInstance();
			client.setHost(backend.server.host());
			client.callService(new Object[0], "NoSuchMethod", "login");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("服务端连接失败"));
		}
		backend.server.stop();
		try {
			new UserBean(ctx).loginJH("100001", "Jwt12345");
			fail();
		} catch (Exception expected) {
		}
	}
}

/*
 * Stand-in for the police backend, for development and tests (not the real service).
 * Services: the login, dict, gps, msg, xczf and wfcf calls, answered from the data folder. Replies
 * the app runs through JWPT_Client.decodeResulte are code()d; the others are plain codes.
 */
package standin;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import standin.BackendServer.Call;
import standin.BackendServer.Fault;
import standin.Store.Table;

final class Services {

	static final List<String> TICKET_INDEX = List.of("GUID", "WSBH", "WSLB", "JH", "SAVED", "JKBH", "PICS");
	static final List<String> REPLY_COLUMNS = List.of("C_ID", "JH", "D_DATETIME", "C_REPLYTEXT");
	static final List<String> NUMBER_COLUMNS = List.of("KEY", "LAST");

	private final Store store;
	private final Queries queries;

	Services(Store store) {
		this.store = store;
		this.queries = new Queries(store);
	}

	Object invoke(Call c) throws Fault, IOException {
		switch (c.service + "/" + c.method) {
		case "search/searchCF": return queries.searchCF(c);
		case "RkJbxxGl/GetRkjbxxSfzhByServer": return Codec.code(queries.personXml(c.str(0)));
		case "login/LoginJh": return Codec.code(login(c.str(0), c.text(1), c.str(3)));
		case "login/ChangePassWord": return Codec.code(changePassword(c.str(0), c.text(1), c.text(5)));
		case "login/testWeb": return "1";
		case "dict/GetDictInit": return Codec.code(dataSet("dicts.tsv", "DICT_INIT"));
		case "dict/GetDict": return Codec.code(dataSet("dicts.tsv", c.str(0)));
		case "dict/GetWfdd": return Codec.code(forUnit("DICT_XCZF_WFDD", c.str(0)));
		case "dict/GetWfld": return Codec.code(forUnit("DICT_XCZF_WFLD", c.str(0)));
		case "gps/GetGpsInit": return Codec.code(dataSet("dicts.tsv", "PDA_GPS_INIT"));
		case "gps/GetGpsDesign":
		case "msg/GetMsgDesign":
		case "xczf/GetXczfDesign": return Codec.code(design(c.str(0)));
		case "gps/SaveGps": return saveGps(c.str(0), c.text(2), c.str(3));
		case "gps/CheckGps": return store.table("gps.tsv").find("GUID", c.str(0)) != null ? "1" : "0";
		case "msg/GetMsgInit": return Codec.code(dataSet("dicts.tsv", "PDA_MSG_INIT"));
		case "msg/GetMsgNew": return Codec.code(notices(c.str(0), -1));
		case "msg/GetMsgOld": return Codec.code(notices(c.str(0), c.args.length > 1 && c.args[1] instanceof Integer ? (Integer) c.args[1] : 7));
		case "msg/SetMsgReply": return setMsgReply(c.str(0), c.str(1), c.text(2));
		case "xczf/GetXczfInit": return Codec.code(dataSet("dicts.tsv", "PDA_XCZF_INIT"));
		case "xczf/CheckXczf": return checkXczf(c.str(0), c.str(1), c.str(2));
		case "xczf/SaveXczf": return saveXczf(c.str(0), c.str(1), c.str(2), c.text(3), c.str(4));
		case "xczf/CheckPic": return checkPic(c.str(0), c.args.length > 1 ? c.args[1] : null, c.str(2));
		case "xczf/SavePic": return savePic(c.str(0), c.str(1), c.args.length > 2 ? c.args[2] : null);
		case "xczf/GetServerWsData": return serverWsData(c);
		case "xczf/GetServerDateTime": return new Date();
		case "xczf/GetWsHistory": return Codec.code(wsHistory(c.str(0), c.str(1), c.str(2), c.str(3)));
		case "xczf/CheckFxczfJkbh": return checkJkbh(c.str(0));
		case "wfcf/GetWfcfPic": return wfcfPic(c.str(0), c.args.length > 1 ? c.args[1] : null);
		default: throw new Fault(-1, "unknown method " + c.method + " of service " + c.service);
		}
	}

	// ---- login

	private String login(String jh, String password, String imei) throws IOException {
		Map<String, String> user = store.table("users.tsv").find("JH", jh);
		if (user == null || password == null || !password.equals(user.get("PASSWORD"))) {
			return "-1";
		}
		// devices.tsv, where present, holds the IMEI of the one device a user may log in from.
		Map<String, String> device = store.table("devices.tsv").find("JH", jh);
		if (device != null && !device.get("IMEI").equals(imei)) {
			return "-2";
		}
		Map<String, String> row = new LinkedHashMap<>(user);
		row.remove("PASSWORD");
		return Codec.dataSet("VIEW_UserFromJh", List.of(row));
	}

	private String changePassword(String jh, String oldPassword, String newPassword) throws IOException {
		Map<String, String> user = store.table("users.tsv").find("JH", jh);
		if (user == null || oldPassword == null || !oldPassword.equals(user.get("PASSWORD"))) {
			return "-1";
		}
		if (newPassword == null || newPassword.isBlank() || newPassword.contains("\t")) {
			return "-2";
		}
		return store.update("users.tsv", "JH", jh, "PASSWORD", newPassword) ? "1" : "-3";
	}

	// ---- dictionaries and designs

	private String dataSet(String file, String section) throws IOException {
		Table t = store.sections(file).get(section);
		return Codec.dataSet(section, t == null ? List.of() : t.rows);
	}

	/** Rows of a road table whose XZQH is the unit's six-digit code. */
	private String forUnit(String section, String dwdm) throws IOException {
		Table t = store.sections("dicts.tsv").get(section);
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : t == null ? List.<Map<String, String>>of() : t.rows) {
			if (dwdm.equals(r.get("XZQH"))) {
				rows.add(r);
			}
		}
		return Codec.dataSet(section, rows);
	}

	/** Columns of a design: rows of designs.tsv for the table, or for a "PREFIX*" that covers it. */
	List<String[]> columns(String table) throws IOException {
		List<String[]> cols = new ArrayList<>();
		for (Map<String, String> r : store.table("designs.tsv").rows) {
			String t = r.get("TABLE");
			if (t.equals(table) || (t.endsWith("*") && table.startsWith(t.substring(0, t.length() - 1)))) {
				cols.add(new String[] { r.get("COLUMN"), r.get("TYPE").isEmpty() ? "string" : r.get("TYPE") });
			}
		}
		return cols;
	}

	private String design(String table) throws IOException, Fault {
		List<String[]> cols = columns(table);
		if (cols.isEmpty() || table.endsWith("*")) {
			throw new Fault(-1, "no design for " + table);
		}
		return Codec.schema(table, cols);
	}

	// ---- gps

	private String saveGps(String guid, String xml, String jh) throws IOException, Fault {
		List<String> cols = new ArrayList<>(List.of("GUID", "JH"));
		for (String[] c : columns("PDA_GPS_DATA")) {
			cols.add(c[0]);
		}
		List<Map<String, String>> rows = rows(xml, "PDA_GPS_DATA");
		for (Map<String, String> row : rows) {
			row.put("GUID", guid);
			row.put("JH", jh);
			store.append("gps.tsv", cols, row);
		}
		return rows.isEmpty() ? "0" : "1";
	}

	// ---- messages

	private String notices(String jh, int days) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		Table replies = store.table("replies.tsv");
		long since = days < 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * 86400000L;
		for (Map<String, String> n : store.table("notices.tsv").rows) {
			if (!jh.equals(n.get("JH")) && !"*".equals(n.get("JH"))) {
				continue;
			}
			if (time(n.get("D_DATETIME")) < since) {
				continue;
			}
			boolean replied = false;
			for (Map<String, String> r : replies.rows) {
				replied |= n.get("C_ID").equals(r.get("C_ID")) && jh.equals(r.get("JH"));
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (String k : List.of("C_ID", "C_TITLE", "D_DATETIME", "C_CONTEXT")) {
				row.put(k, n.get(k));
			}
			row.put("C_REPLY", "0".equals(n.get("C_REPLY")) ? "0" : replied ? "1" : n.get("C_REPLY"));
			out.add(row);
		}
		out.sort(Comparator.comparing((Map<String, String> r) -> r.get("D_DATETIME")).reversed());
		return Codec.dataSet("VIEW_MSG_TZTG", out);
	}

	private String setMsgReply(String jh, String id, String text) throws IOException {
		Map<String, String> n = store.table("notices.tsv").find("C_ID", id);
		if (n == null || !(jh.equals(n.get("JH")) || "*".equals(n.get("JH")))) {
			return "-1";
		}
		Map<String, String> row = new LinkedHashMap<>();
		row.put("C_ID", id);
		row.put("JH", jh);
		row.put("D_DATETIME", now());
		row.put("C_REPLYTEXT", text == null ? "" : text);
		store.append("replies.tsv", REPLY_COLUMNS, row);
		return "0";
	}

	// ---- tickets (xczf)

	private String checkXczf(String guid, String wsbh, String wslb) throws IOException {
		Table index = store.table("tickets.tsv");
		if (index.find("GUID", guid) != null) {
			return "1";
		}
		for (Map<String, String> t : index.rows) {
			if (wsbh.equals(t.get("WSBH")) && wslb.equals(t.get("WSLB"))) {
				return "-1";
			}
		}
		return "0";
	}

	private String saveXczf(String guid, String wsbh, String wslb, String xml, String jh) throws IOException, Fault {
		if (guid.isEmpty() || !guid.matches("[0-9A-Za-z_-]+") || wsbh.isEmpty()) {
			return "-2";
		}
		Table index = store.table("tickets.tsv");
		for (Map<String, String> t : index.rows) {
			if (wsbh.equals(t.get("WSBH")) && wslb.equals(t.get("WSLB")) && !guid.equals(t.get("GUID"))) {
				return "-1";
			}
		}
		List<Map<String, String>> rows = rows(xml, wslb);
		if (rows.size() != 1) {
			return "-2";
		}
		Map<String, String> data = rows.get(0);
		StringBuilder pics = new StringBuilder();
		for (Map.Entry<String, String> e : data.entrySet()) {
			if (e.getKey().endsWith("PIC") && !e.getValue().isBlank()) {
				pics.append(pics.length() == 0 ? "" : ",").append(e.getValue().trim());
			}
		}
		Files.createDirectories(store.path("tickets"));
		Files.writeString(store.path("tickets/" + guid + ".xml"), xml, java.nio.charset.StandardCharsets.UTF_8);
		if (index.find("GUID", guid) == null) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("GUID", guid);
			row.put("WSBH", wsbh);
			row.put("WSLB", wslb);
			row.put("JH", jh);
			row.put("SAVED", now());
			row.put("JKBH", data.getOrDefault("JKBH", ""));
			row.put("PICS", pics.toString());
			store.append("tickets.tsv", TICKET_INDEX, row);
		}
		return "1";
	}

	private Path picture(String wslb, String name) throws Fault {
		if (!name.matches("[^/\\\\]+") || name.startsWith(".") || !wslb.matches("[A-Za-z0-9_]+")) {
			throw new Fault(-2, "bad picture name " + name);
		}
		return store.path("pics/" + wslb + "/" + name);
	}

	private String checkPic(String name, Object length, String wslb) throws IOException {
		try {
			Path p = picture(wslb, name);
			long want = length instanceof Number ? ((Number) length).longValue() : Long.parseLong(Codec.text(length).trim());
			return Files.isRegularFile(p) && Files.size(p) == want ? "1" : "0";
		} catch (Fault | RuntimeException e) {
			return "-2";
		}
	}

	private String savePic(String name, String wslb, Object bytes) throws IOException {
		if (!(bytes instanceof byte[])) {
			return "-2";
		}
		boolean known = false;
		for (Map<String, String> t : store.table("tickets.tsv").rows) {
			known |= Arrays.asList(t.get("PICS").split(",")).contains(name);
		}
		if (!known) {
			return "-1";
		}
		Path p;
		try {
			p = picture(wslb, name);
		} catch (Fault f) {
			return "-2";
		}
		Files.createDirectories(p.getParent());
		Files.write(p, (byte[]) bytes);
		return "1";
	}

	/** Hands out the next document number of a unit and form: DWDM(6) + form index(2) + sequence(6). */
	private String serverWsData(Call c) throws IOException, Fault {
		c.need(4);
		String dwdm = c.str(0);
		String wslb = c.str(1);
		Table forms = store.sections("dicts.tsv").get("PDA_XCZF_INIT");
		int form = -1;
		for (int i = 0; forms != null && i < forms.rows.size(); i++) {
			if (wslb.equals(forms.rows.get(i).get("DM"))) {
				form = i + 1;
			}
		}
		if (form < 0 || !dwdm.matches("\\d{6}")) {
			return "0";
		}
		String key = dwdm + "/" + wslb;
		Map<String, String> counter = store.table("wsbh.tsv").find("KEY", key);
		long next = counter == null ? 1 : Long.parseLong(counter.get("LAST")) + 1;
		if (counter == null) {
			Map<String, String> row = new LinkedHashMap<>();
			row.put("KEY", key);
			row.put("LAST", "1");
			store.append("wsbh.tsv", NUMBER_COLUMNS, row);
		} else {
			store.update("wsbh.tsv", "KEY", key, "LAST", String.valueOf(next));
		}
		c.out(2, dwdm + String.format("%02d%06d", form, next));
		c.out(3, now());
		return "1";
	}

	/** The user's tickets of a kind whose KDSJ (opening date), DSR (party) or WSBH (number) holds cxnr. */
	private String wsHistory(String jh, String wslb, String cxlb, String cxnr) throws IOException, Fault {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> t : store.table("tickets.tsv").rows) {
			if (!jh.equals(t.get("JH")) || !wslb.equals(t.get("WSLB"))) {
				continue;
			}
			Path f = store.path("tickets/" + t.get("GUID") + ".xml");
			List<Map<String, String>> rows = Files.exists(f) ? rows(Files.readString(f), wslb) : List.of();
			Map<String, String> row = rows.isEmpty() ? new LinkedHashMap<>() : rows.get(0);
			String saved = t.get("SAVED").replace(' ', 'T') + "+08:00";
			row.put("GUID", t.get("GUID"));
			row.putIfAbsent("BH", t.get("WSBH"));
			for (String k : List.of("KDSJ", "WFSJ")) {
				if (row.getOrDefault(k, "").length() < 19) {
					row.put(k, saved);
				}
			}
			row.put("ZT", "2");
			String in = cxlb.equals("KDSJ") ? row.get("KDSJ").substring(0, 10) : row.getOrDefault(cxlb.equals("WSBH") ? "BH" : cxlb, "");
			if (cxnr.isEmpty() || in.contains(cxnr)) {
				out.add(row);
			}
		}
		return Codec.dataSet(wslb, out);
	}

	private String checkJkbh(String jkbh) throws IOException {
		if (jkbh.isEmpty()) {
			return "-1";
		}
		if (store.table("tickets.tsv").find("JKBH", jkbh) != null) {
			return "1";
		}
		return store.table("violations.tsv").find("WFBH", jkbh) != null ? "0" : "-1";
	}

	private byte[] wfcfPic(String jkbh, Object index) throws IOException {
		if (!jkbh.matches("[0-9A-Za-z]+") || !(index instanceof Integer)) {
			return new byte[0];
		}
		Path p = store.path("wfcf/" + jkbh + "_" + index + ".jpg");
		return Files.isRegularFile(p) ? Files.readAllBytes(p) : new byte[0];
	}

	// ---- helpers

	/** The rows named table in a <DocumentElement> XML, each as child name to text. */
	static List<Map<String, String>> rows(String xml, String table) throws Fault {
		List<Map<String, String>> out = new ArrayList<>();
		if (xml == null || xml.isBlank()) {
			return out;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(table)) {
					Map<String, String> row = new LinkedHashMap<>();
					for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c instanceof Element) {
							row.put(c.getNodeName(), c.getTextContent());
						}
					}
					out.add(row);
				}
			}
		} catch (Exception e) {
			throw new Fault(-2, "unreadable XML: " + e.getMessage());
		}
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (ParseException | NullPointerException e) {
			return 0;
		}
	}
}

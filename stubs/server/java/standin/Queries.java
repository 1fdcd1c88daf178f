/*
 * Stand-in for the police backend, for development and tests (not the real service).
 * Queries: searchCF, the combined query. The request is "TYPE#value#...". The reply code is the
 * number of records found ("0" when none, "-1" for a bad query) and the by-reference slot 5 gets
 * <DocumentElement><T_RESULT><BH/><MC/><JC/><NR/></T_RESULT>...</DocumentElement>: one row per
 * field (BH a running number, MC the label, JC the field code, NR the value). Where the screens
 * split records, a row with BH "空" and no JC closes each record.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.BackendServer.Call;
import standin.BackendServer.Fault;
import standin.Store.Table;

final class Queries {

	/** A query the server cannot run; answered with one 错误 row and code "-1". */
	private static final class BadQuery extends Exception {
		private static final long serialVersionUID = 1L;

		BadQuery(String message) {
			super(message);
		}
	}

	/** The T_RESULT rows of one reply and the number of records in it. */
	private static final class Rows {
		final StringBuilder xml = new StringBuilder();
		int rows;
		int records;

		void field(String mc, String jc, String nr) {
			xml.append("<T_RESULT><BH>").append(++rows).append("</BH><MC>").append(Codec.esc(mc)).append("</MC><JC>")
					.append(Codec.esc(jc)).append("</JC><NR>").append(Codec.esc(nr)).append("</NR></T_RESULT>");
		}

		/** Closes a record with a 空 row (screens that group rows into records need it). */
		void end() {
			xml.append("<T_RESULT><BH>空</BH><MC></MC><NR></NR></T_RESULT>");
			records++;
		}

		/** Starts a record, with a 空 row between it and the one before (table screens). */
		void begin() {
			if (records++ > 0) {
				xml.append("<T_RESULT><BH>空</BH><MC></MC><NR></NR></T_RESULT>");
			}
		}

		String xml() {
			return "<DocumentElement>" + xml + "</DocumentElement>";
		}
	}

	private final Store store;

	Queries(Store store) {
		this.store = store;
	}

	String searchCF(Call c) throws Fault, IOException {
		String cxnr = c.str(0);
		Rows r;
		String code;
		try {
			r = query(cxnr);
			code = String.valueOf(r.records);
		} catch (BadQuery e) {
			r = new Rows();
			r.field("错误", "error", e.getMessage());
			code = "-1";
		}
		if (c.args.length > 5) {
			c.out(5, r.xml());
		}
		return code;
	}

	/** The person rows of one ID number, for GetRkjbxxSfzhByServer. */
	String personXml(String sfzh) throws IOException {
		Rows r = new Rows();
		Map<String, String> p = store.table("persons.tsv").find("SFZH", sfzh.toUpperCase());
		if (p != null) {
			person(r, p);
		}
		return r.xml();
	}

	private Rows query(String cxnr) throws BadQuery, IOException {
		if (!cxnr.contains("#")) {
			throw new BadQuery("查询条件格式错误：" + cxnr);
		}
		String[] p = cxnr.split("#", -1);
		String a1 = arg(p, 1);
		Rows r = new Rows();
		switch (p[0]) {
		case "RK":
			Map<String, String> person = store.table("persons.tsv").find("SFZH", a1.toUpperCase());
			if (person != null) {
				person(r, person);
			}
			return r;
		case "RKXM":
			return byName(r, a1, arg(p, 2), arg(p, 3));
		case "TF":
		case "WFFZ":
		case "SDRY":
			return personAlerts(r, a1.toUpperCase(), p[0]);
		case "JDC":
			for (Map<String, String> v : vehicles(a1, arg(p, 2))) {
				r.begin();
				vehicle(r, v);
			}
			return r;
		case "JDCSYR":
			for (Map<String, String> v : vehicles(a1, arg(p, 2))) {
				personAlerts(r, v.get("SFZH"), arg(p, 3));
			}
			return r;
		case "JDCSFZH":
			for (Map<String, String> v : store.table("vehicles.tsv").rows) {
				if (!a1.isEmpty() && a1.equalsIgnoreCase(v.get("SFZH"))) {
					r.begin();
					vehicle(r, v);
				}
			}
			return r;
		case "BDQ":
		case "BDQCPHM":
			return vehicleAlerts(r, a1, "BDQ");
		case "TPCL":
			return vehicleAlerts(r, a1, "TPCL");
		case "JSY":
		case "JSYTM":
			return drivers(r, a1, arg(p, 2), p[0].equals("JSYTM"));
		case "CLWF":
			return violations(r, a1, arg(p, 2));
		case "LGZSSFZH":
			return hotels(r, a1, null, "", arg(p, 2), arg(p, 3));
		case "LGZSXM":
			return hotels(r, null, a1, arg(p, 2), arg(p, 3), arg(p, 4));
		case "WXP":
			return dangerousGoods(r, a1, arg(p, 2), arg(p, 4), arg(p, 5));
		case "JDCBX":
			return insurance(r, a1, arg(p, 2), arg(p, 3), arg(p, 4), arg(p, 5));
		case "JYXM":
		case "JYJH":
		case "JYSFZH":
			return police(r, p[0], a1);
		case "BDBM":
		case "BDXM":
			return local(r, p[0], a1);
		default:
			throw new BadQuery("查询类型错误：不支持 " + p[0]);
		}
	}

	private static String arg(String[] p, int i) {
		return i < p.length ? p[i].trim() : "";
	}

	// ---- people

	private void person(Rows r, Map<String, String> p) throws IOException {
		r.records++;
		r.field("姓名", "xm", p.get("XM"));
		r.field("性别", "xb", p.get("XB"));
		r.field("民族", "mz", p.get("MZ"));
		r.field("出生日期", "csrq", p.get("CSRQ"));
		r.field("公民身份号码", "sfzh", p.get("SFZH"));
		r.field("户籍地址", "hjdz", p.get("HJDZ"));
		r.field("现住址", "xxzz", p.get("XXZZ"));
		r.field("所属派出所", "sspcsmc", p.get("PCS"));
		photo(r, p);
	}

	private void photo(Rows r, Map<String, String> p) throws IOException {
		String name = p.getOrDefault("PHOTO", "");
		Path f = store.path("photos/" + name);
		if (name.matches("[\\w.-]+") && Files.isRegularFile(f)) {
			r.field("照片", "XP", Base64.getEncoder().encodeToString(Files.readAllBytes(f)));
		}
	}

	/** RKXM#name#age-or-birth#province: name contains; age in years, or the start of yyyyMMdd. */
	private Rows byName(Rows r, String name, String year, String province) throws BadQuery, IOException {
		if (name.isEmpty()) {
			throw new BadQuery("查询条件错误：姓名不能为空");
		}
		String digits = year.replaceAll("\\D", "");
		for (Map<String, String> p : store.table("persons.tsv").rows) {
			String birth = p.get("CSRQ").replace("-", "");
			boolean yearOk = digits.isEmpty()
					|| (digits.length() <= 3 ? age(p.get("CSRQ")) == Integer.parseInt(digits) : birth.startsWith(digits));
			boolean provinceOk = province.isEmpty() || province.equals("00") || p.get("SFZH").startsWith(province);
			if (p.get("XM").contains(name) && yearOk && provinceOk) {
				r.field("姓名", "xm", p.get("XM"));
				r.field("公民身份号码", "sfzh", p.get("SFZH"));
				r.field("性别", "xb", p.get("XB"));
				r.field("出生日期", "csrq", p.get("CSRQ"));
				r.field("民族", "mz", p.get("MZ"));
				r.field("住址", "zzpcs", p.get("XXZZ"));
				r.field("所属派出所", "sspcsmc", "（" + p.get("PCS") + "）");
				photo(r, p);
				r.end();
			}
		}
		return r;
	}

	private static int age(String csrq) {
		try {
			return Period.between(LocalDate.parse(csrq), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Records of kind TF (wanted), WFFZ (criminal record) or SDRY (drugs) for one ID number. */
	private Rows personAlerts(Rows r, String sfzh, String kind) throws IOException {
		Map<String, String> person = store.table("persons.tsv").find("SFZH", sfzh);
		String label = kind.equals("TF") ? "在逃人员" : kind.equals("WFFZ") ? "违法犯罪前科人员" : kind.equals("SDRY") ? "涉毒人员" : null;
		if (label == null) {
			return r;
		}
		for (Map<String, String> a : store.table("alerts.tsv").rows) {
			if (a.get("DX").equals(sfzh) && a.get("LB").equals(kind)) {
				r.begin();
				r.field("人员类别", "lb", label);
				r.field("姓名", "xm", person == null ? "" : person.get("XM"));
				r.field("公民身份号码", "sfzh", sfzh);
				r.field("案件类别", "ajlb", a.get("AJLB"));
				r.field("登记日期", "djrq", a.get("DJRQ"));
				r.field("登记单位", "djdw", a.get("DJDW"));
				r.field("简要案情", "jyaq", a.get("JYAQ"));
			}
		}
		return r;
	}

	// ---- vehicles

	private static String plate(String s) {
		return s == null ? "" : s.replace(" ", "").replace("·", "").toUpperCase();
	}

	private List<Map<String, String>> vehicles(String hphm, String hpzl) throws IOException {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> v : store.table("vehicles.tsv").rows) {
			if (!hphm.isEmpty() && plate(v.get("HPHM")).equals(plate(hphm)) && (hpzl.isEmpty() || hpzl.equals(v.get("HPZL")))) {
				out.add(v);
			}
		}
		return out;
	}

	private void vehicle(Rows r, Map<String, String> v) throws IOException {
		r.field("号牌号码", "hphm", v.get("HPHM"));
		r.field("号牌种类", "hpzl", label("DICT_XCZF_HPZL", v.get("HPZL")));
		r.field("机动车所有人", "syr", v.get("SYR"));
		r.field("所有人证件号码", "zjhm", v.get("SFZH"));
		r.field("中文品牌", "clpp", v.get("CLPP"));
		r.field("车辆型号", "clxh", v.get("CLXH"));
		r.field("车辆类型", "cllxmc", label("DICT_XCZF_CLLX", v.get("CLLX")));
		r.field("车辆类型代码", "cllx", v.get("CLLX"));
		r.field("车身颜色", "csyc", v.get("CSYS"));
		r.field("使用性质", "syxz", label("DICT_XCZF_SYXZ", v.get("SYXZ")));
		r.field("号牌颜色", "hpys", label("DICT_XCZF_HPYS", v.get("HPYS")));
		r.field("发动机号", "fdjh", v.get("FDJH"));
		r.field("车辆识别代号", "clsbm", v.get("CLSBDH"));
		r.field("核定载客", "hdzk", v.get("HDZK"));
		r.field("核定载质量", "hdzzl", v.get("HDZZL"));
		r.field("机动车状态", "zt", v.get("ZT"));
		r.field("检验有效期止", "jyyxqz", v.get("JYYXQZ"));
		r.field("联系电话", "lxdh", v.get("LXDH"));
	}

	private String label(String dict, String dm) throws IOException {
		Table t = store.sections("dicts.tsv").get(dict);
		Map<String, String> row = t == null ? null : t.find("DM", dm);
		return row == null ? dm : row.get("MC");
	}

	/** Records of kind BDQ (stolen) or TPCL (cloned plate) for one plate. */
	private Rows vehicleAlerts(Rows r, String hphm, String kind) throws IOException {
		for (Map<String, String> a : store.table("alerts.tsv").rows) {
			if (!hphm.isEmpty() && plate(a.get("DX")).equals(plate(hphm)) && a.get("LB").equals(kind)) {
				r.begin();
				r.field("号牌号码", "hphm", a.get("DX"));
				r.field("类别", "lb", kind.equals("BDQ") ? "被盗抢机动车" : "套牌嫌疑车辆");
				r.field("案件类别", "ajlb", a.get("AJLB"));
				r.field("登记日期", "djrq", a.get("DJRQ"));
				r.field("登记单位", "djdw", a.get("DJDW"));
				r.field("简要案情", "jyaq", a.get("JYAQ"));
			}
		}
		return r;
	}

	/** Unhandled camera violations of a plate; a record is handled once a ticket names its JKBH. */
	private Rows violations(Rows r, String hphm, String hpzl) throws IOException {
		Table tickets = store.table("tickets.tsv");
		for (Map<String, String> w : store.table("violations.tsv").rows) {
			if (hphm.isEmpty() || !plate(w.get("HPHM")).equals(plate(hphm)) || !(hpzl.isEmpty() || hpzl.equals(w.get("HPZL")))
					|| tickets.find("JKBH", w.get("WFBH")) != null) {
				continue;
			}
			r.field("记录编号", "wfbh", w.get("WFBH"));
			r.field("违法时间", "fxsj", w.get("FXSJ"));
			r.field("违法地点", "fxdd", w.get("FXDD"));
			r.field("违法地点代码", "wfxwdddm", w.get("WFDD"));
			r.field("违法代码", "wfxwdm", w.get("WFXWDM"));
			r.field("违法行为", "wfxw", w.get("WFXW"));
			r.field("罚款金额", "fkje", w.get("FKJE"));
			r.field("记分", "jf", w.get("JF"));
			r.field("采集机关", "cjjg", w.get("CJJG"));
			r.end();
		}
		return r;
	}

	// ---- drivers, hotels, dangerous goods

	private Rows drivers(Rows r, String no, String zjlx, boolean barcode) throws IOException {
		for (Map<String, String> d : store.table("drivers.tsv").rows) {
			boolean hit = !no.isEmpty() && (no.equalsIgnoreCase(d.get("ZJHM")) || (barcode && no.equals(d.get("DABH"))));
			if (hit && (barcode || zjlx.isEmpty() || zjlx.equals(d.get("ZJLX")))) {
				r.field("姓名", "xm", d.get("XM"));
				r.field("性别", "xb", d.get("XB"));
				r.field("证件类型", "zjlx", label("DICT_XCZF_ZJLX", d.get("ZJLX")));
				r.field("证件号码", "zjhm", d.get("ZJHM"));
				r.field("准驾车型", "zjcx", d.get("ZJCX"));
				r.field("发证机关", "fzjg", d.get("FZJG"));
				r.field("初次领证日期", "cclzrq", d.get("CCLZRQ"));
				r.field("有效期止", "jyyxqz", d.get("JYYXQZ"));
				r.field("联系地址", "lxdz", d.get("LXDZ"));
				r.field("联系电话", "lxdh", d.get("LXDH"));
				r.field("档案编号", "dabh", d.get("DABH"));
				r.field("累积记分", "ljjf", d.get("LJJF"));
				r.field("驾驶证状态", "jszzt", d.get("JSZZT"));
				r.field("下一体检日期", "xyshrq", d.get("XYSHRQ"));
				photo(r, d);
				r.end();
			}
		}
		return r;
	}

	/** Stays by ID number, or by name and age, that overlap the days start..end (yyyyMMdd, optional). */
	private Rows hotels(Rows r, String zjbh, String name, String age, String start, String end) throws BadQuery, IOException {
		if ((zjbh != null && zjbh.isEmpty()) || (name != null && name.isEmpty())) {
			throw new BadQuery("查询条件错误：证件号码或姓名不能为空");
		}
		String from = start.replaceAll("\\D", "");
		String to = end.replaceAll("\\D", "");
		String years = age.replaceAll("\\D", "");
		for (Map<String, String> h : store.table("hotels.tsv").rows) {
			String in = day(h.get("RZSJ"));
			String out = day(h.get("TFSJ"));
			boolean who = zjbh != null ? zjbh.equalsIgnoreCase(h.get("ZJBH"))
					: h.get("XM").contains(name) && (years.isEmpty() || age(h.get("CSRQ")) == Integer.parseInt(years));
			boolean when = (to.isEmpty() || in.compareTo(to) <= 0) && (from.isEmpty() || out.isEmpty() || out.compareTo(from) >= 0);
			if (who && when) {
				r.field("证件号码", "zjbh", h.get("ZJBH"));
				r.field("姓名", "xm", h.get("XM"));
				r.field("性别", "xb", h.get("XB"));
				r.field("出生日期", "csrq", h.get("CSRQ"));
				r.field("旅馆名称", "lgmc", h.get("LGMC"));
				r.field("房间号", "fjhm", h.get("FJHM"));
				r.field("入住时间", "rzsj", h.get("RZSJ"));
				r.field("退房时间", "tfsj", h.get("TFSJ"));
				r.field("住址", "zz", h.get("ZZ"));
				r.end();
			}
		}
		return r;
	}

	private static String day(String time) {
		String d = time == null ? "" : time.replaceAll("\\D", "");
		return d.length() >= 8 ? d.substring(0, 8) : d;
	}

	/** WXP#permit#plate##approvedFrom#approvedBefore, any of the conditions may be empty but not all. */
	private Rows dangerousGoods(Rows r, String txzh, String hphm, String from, String before) throws BadQuery, IOException {
		if (txzh.isEmpty() && plate(hphm).length() < 3 && from.isEmpty()) {
			throw new BadQuery("查询条件错误：请输入通行证号、车牌号码或批准日期");
		}
		for (Map<String, String> w : store.table("wxp.tsv").rows) {
			String pzrq = w.get("PZRQ");
			if ((txzh.isEmpty() || txzh.equalsIgnoreCase(w.get("TXZH")))
					&& (plate(hphm).length() < 3 || plate(hphm).equals(plate(w.get("HPHM"))))
					&& (from.isEmpty() || pzrq.compareTo(from) >= 0) && (before.isEmpty() || pzrq.compareTo(before) < 0)) {
				r.begin();
				r.field("通行证号", "txzh", w.get("TXZH"));
				r.field("车牌号码", "hphm", w.get("HPHM"));
				r.field("批准日期", "pzrq", w.get("PZRQ"));
				r.field("危险物品名称", "wpmc", w.get("WPMC"));
				r.field("重量", "zl", w.get("ZL"));
				r.field("起运地", "qyd", w.get("QYD"));
				r.field("目的地", "mdd", w.get("MDD"));
				r.field("运输路线", "yslx", w.get("YSLX"));
				r.field("运输单位", "ysdw", w.get("YSDW"));
				r.field("驾驶员", "jsy", w.get("JSY"));
				r.field("押运员", "yyy", w.get("YYY"));
				photo(r, w);
			}
		}
		return r;
	}

	/** JDCBX#policy#vin#hpzl#plate#engine#: every condition given must match; the VIN on its end. */
	private Rows insurance(Rows r, String bdh, String vin, String hpzl, String hphm, String fdjh) throws BadQuery, IOException {
		if (bdh.isEmpty() && vin.isEmpty() && plate(hphm).length() < 3 && fdjh.isEmpty()) {
			throw new BadQuery("查询条件错误：请输入保单号、车架号、车牌号码或发动机号");
		}
		for (Map<String, String> b : store.table("insurance.tsv").rows) {
			if ((bdh.isEmpty() || bdh.equalsIgnoreCase(b.get("BDH")))
					&& (vin.isEmpty() || b.get("CLSBDH").toUpperCase().endsWith(vin.toUpperCase()))
					&& (plate(hphm).length() < 3 || plate(hphm).equals(plate(b.get("HPHM"))) && (hpzl.isEmpty() || hpzl.equals(b.get("HPZL"))))
					&& (fdjh.isEmpty() || fdjh.equalsIgnoreCase(b.get("FDJH")))) {
				r.begin();
				r.field("保单号", "bdh", b.get("BDH"));
				r.field("号牌号码", "hphm", b.get("HPHM"));
				r.field("号牌种类", "hpzl", label("DICT_XCZF_HPZL", b.get("HPZL")));
				r.field("车辆识别代号", "clsbdh", b.get("CLSBDH"));
				r.field("发动机号", "fdjh", b.get("FDJH"));
				r.field("投保人", "tbr", b.get("TBR"));
				r.field("保险公司", "bxgs", b.get("BXGS"));
				r.field("险种", "xz", b.get("XZ"));
				r.field("保险起期", "qsrq", b.get("QSRQ"));
				r.field("保险止期", "zzrq", b.get("ZZRQ"));
			}
		}
		return r;
	}

	// ---- contacts

	/** Police address book (the 全国 list): by name (contains), badge number or ID number. */
	private Rows police(Rows r, String by, String value) throws IOException {
		for (Map<String, String> p : store.table("contacts.tsv").rows) {
			boolean hit = by.equals("JYXM") ? p.get("XM").contains(value)
					: by.equals("JYJH") ? value.equals(p.get("JH")) : value.equalsIgnoreCase(p.get("SFZH"));
			if (hit) {
				r.field("姓名", "xm", p.get("XM"));
				r.field("单位名称", "dwmc", p.get("DWMC"));
				r.field("职级", "zj", p.get("ZJ"));
				r.field("警号", "jh", p.get("JH"));
				r.field("身份证号", "sfzh", p.get("SFZH"));
				r.field("手机", "sj", p.get("SJ"));
				r.end();
			}
		}
		return r;
	}

	/** Local address book: departments by name (BDBM) or local officers by name (BDXM), one row each. */
	private Rows local(Rows r, String by, String value) throws IOException {
		if (by.equals("BDBM")) {
			for (Map<String, String> d : store.table("departments.tsv").rows) {
				if (d.get("BMMC").contains(value)) {
					r.records++;
					r.field(d.get("BMMC"), "dh", d.get("DH"));
				}
			}
		} else {
			for (Map<String, String> p : store.table("contacts.tsv").rows) {
				if ("1".equals(p.get("BD")) && p.get("XM").contains(value)) {
					r.records++;
					r.field(p.get("XM") + "（" + p.get("DWMC") + "）", "sj", p.get("SJ"));
				}
			}
		}
		return r;
	}
}

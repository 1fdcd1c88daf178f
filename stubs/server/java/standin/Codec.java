/*
 * Stand-in for the police backend, for development and tests (not the real service).
 * Codec: the payload encoding the app's JWPT_Client uses inside strings (GBK text, zlib, ten
 * ASCII digits of the compressed length, standard Base64), and the XML shapes the app parses.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class Codec {

	static final Charset GBK = Charset.forName("GBK");

	private Codec() {
	}

	/** Like JWPT_Client.code: GBK, zlib, "%010d" compressed length, Base64 without line breaks. */
	static String code(String text) {
		Deflater d = new Deflater();
		d.setInput(text.getBytes(GBK));
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		d.end();
		byte[] packed = z.toByteArray();
		byte[] all = new byte[10 + packed.length];
		System.arraycopy(String.format("%010d", packed.length).getBytes(StandardCharsets.US_ASCII), 0, all, 0, 10);
		System.arraycopy(packed, 0, all, 10, packed.length);
		return Base64.getEncoder().encodeToString(all);
	}

	/**
	 * Reverses code, or returns null when text is not in that form (the ten digits must match the
	 * length that follows and the rest must inflate).
	 */
	static String decode(String text) {
		byte[] all;
		try {
			all = Base64.getMimeDecoder().decode(text.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (all.length < 10) {
			return null;
		}
		String digits = new String(all, 0, 10, StandardCharsets.US_ASCII);
		if (!digits.matches("\\d{10}") || Long.parseLong(digits) != all.length - 10) {
			return null;
		}
		Inflater inf = new Inflater();
		inf.setInput(all, 10, all.length - 10);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			while (!inf.finished()) {
				int n = inf.inflate(buf);
				if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
					return null;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			return null;
		} finally {
			inf.end();
		}
		return new String(out.toByteArray(), GBK);
	}

	/** Text of an argument: decoded when it is in the code() form, else the raw GBK text. */
	static String text(Object arg) {
		if (arg == null) {
			return null;
		}
		if (arg instanceof byte[]) {
			String raw = new String((byte[]) arg, GBK);
			String plain = decode(raw);
			return plain != null ? plain : raw;
		}
		return String.valueOf(arg);
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** <NewDataSet><table><col>..</col>..</table>..</NewDataSet>, columns in the rows' own order. */
	static String dataSet(String table, List<? extends Map<String, String>> rows) {
		StringBuilder b = new StringBuilder("<NewDataSet>");
		for (Map<String, String> row : rows) {
			b.append('<').append(table).append('>');
			for (Map.Entry<String, String> e : row.entrySet()) {
				b.append('<').append(e.getKey()).append('>').append(esc(e.getValue()))
						.append("</").append(e.getKey()).append('>');
			}
			b.append("</").append(table).append('>');
		}
		return b.append("</NewDataSet>").toString();
	}

	/**
	 * The DataSet schema a design call answers with (kept by the app as "meta" and read back through
	 * //xs:sequence/xs:element). columns holds name and xs type pairs.
	 */
	static String schema(String table, List<String[]> columns) {
		StringBuilder b = new StringBuilder();
		b.append("<NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
				.append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
				.append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"").append(table)
				.append("\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">")
				.append("<xs:element name=\"").append(table).append("\"><xs:complexType><xs:sequence>");
		for (String[] c : columns) {
			b.append("<xs:element name=\"").append(c[0]).append("\" type=\"xs:").append(c[1]).append("\" minOccurs=\"0\" />");
		}
		return b.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema></NewDataSet>")
				.toString();
	}
}

/*
 * Stand-in for the police backend, for development and tests (not the real service).
 * Store: the data folder. Tables are UTF-8 tab-separated files: lines starting with '#' are
 * comments, the first other line names the columns, and in values \t, \n and \\ stand for a tab,
 * a line break and a backslash. A sectioned file holds several tables, each after a "[NAME]" line.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

	/** Rows of one table; each row maps column name to value in column order. */
	static final class Table {
		final List<String> columns = new ArrayList<>();
		final List<Map<String, String>> rows = new ArrayList<>();

		/** The first row whose column equals value, or null. */
		Map<String, String> find(String column, String value) {
			for (Map<String, String> r : rows) {
				if (value != null && value.equals(r.get(column))) {
					return r;
				}
			}
			return null;
		}
	}

	final Path dir;

	Store(Path dir) {
		this.dir = dir;
	}

	Path path(String name) {
		return dir.resolve(name);
	}

	/** The table in file name; an empty table when the file does not exist. */
	Table table(String name) throws IOException {
		Map<String, Table> one = sections(name, false);
		return one.isEmpty() ? new Table() : one.values().iterator().next();
	}

	/** The tables of a sectioned file by section name; empty when the file does not exist. */
	Map<String, Table> sections(String name) throws IOException {
		return sections(name, true);
	}

	private Map<String, Table> sections(String name, boolean sectioned) throws IOException {
		Map<String, Table> out = new LinkedHashMap<>();
		Path p = path(name);
		if (!Files.exists(p)) {
			return out;
		}
		Table t = sectioned ? null : new Table();
		if (!sectioned) {
			out.put(name, t);
		}
		for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			if (sectioned && line.startsWith("[") && line.trim().endsWith("]")) {
				t = new Table();
				out.put(line.trim().substring(1, line.trim().length() - 1), t);
				continue;
			}
			if (t == null) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (t.columns.isEmpty()) {
				for (String c : cells) {
					t.columns.add(c.trim());
				}
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < t.columns.size(); i++) {
				row.put(t.columns.get(i), i < cells.length ? unescape(cells[i]) : "");
			}
			t.rows.add(row);
		}
		return out;
	}

	/** Appends a row, writing the header line first when the file is new. */
	void append(String name, List<String> columns, Map<String, String> row) throws IOException {
		Path p = path(name);
		StringBuilder b = new StringBuilder();
		if (!Files.exists(p)) {
			Files.createDirectories(p.toAbsolutePath().getParent());
			b.append(String.join("\t", columns)).append('\n');
		}
		List<String> cells = new ArrayList<>();
		for (String c : columns) {
			cells.add(escape(row.get(c)));
		}
		b.append(String.join("\t", cells)).append('\n');
		Files.writeString(p, b, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * Sets column to value in the row whose key column equals key, rewriting only that line so
	 * comments and layout stay. Returns false when no row matches.
	 */
	boolean update(String name, String keyColumn, String key, String column, String value) throws IOException {
		Path p = path(name);
		if (!Files.exists(p)) {
			return false;
		}
		List<String> lines = new ArrayList<>(Files.readAllLines(p, StandardCharsets.UTF_8));
		List<String> columns = null;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n);
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (columns == null) {
				columns = List.of(cells);
				continue;
			}
			int k = columns.indexOf(keyColumn);
			int c = columns.indexOf(column);
			if (k >= 0 && c >= 0 && k < cells.length && key.equals(unescape(cells[k]))) {
				String[] updated = java.util.Arrays.copyOf(cells, Math.max(cells.length, columns.size()));
				for (int i = 0; i < updated.length; i++) {
					if (updated[i] == null) {
						updated[i] = "";
					}
				}
				updated[c] = escape(value);
				lines.set(n, String.join("\t", updated));
				Files.write(p, lines, StandardCharsets.UTF_8);
				return true;
			}
		}
		return false;
	}

	static String escape(String v) {
		if (v == null) {
			return "";
		}
		return v.replace("\\", "\\\\").replace("\t", "\\t").replace("\r", "").replace("\n", "\\n");
	}

	static String unescape(String v) {
		if (v.indexOf('\\') < 0) {
			return v;
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '\\' && i + 1 < v.length()) {
				char n = v.charAt(++i);
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}
}

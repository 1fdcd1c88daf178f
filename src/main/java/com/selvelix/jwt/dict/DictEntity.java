/*
 * Stores one dictionary as an ORMLite row whose rows are packed into a single text column.
 * getItems unpacks that text once and keeps the list until setItemString replaces the text.
 */
package com.selvelix.jwt.dict;

import android.util.Base64;

import cn.gov.dalvenia.util.ZLibUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One dictionary in dict.db: its code, name, version and rows. The rows are kept as Base64 text
 * of zlib-compressed JSON (see DictManager.creatDictEntity) and decoded on first use.
 */
@DatabaseTable
public class DictEntity {
	/**
	 * The dictionary code is the table's primary key.
	 */
	@DatabaseField(id = true)
	String dm;
	@DatabaseField
	private String mc;
	@DatabaseField
	private long ver;
	@DatabaseField
	private String itemString;

	/**
	 * Not a DatabaseField, so ORMLite neither stores nor loads it.
	 */
	private transient List<Map<String, String>> items;

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public long getVer() {
		return ver;
	}

	public void setVer(long ver) {
		this.ver = ver;
	}

	public String getItemString() {
		return itemString;
	}

	public void setItemString(String itemString) {
		this.itemString = itemString;
		this.items = null;
	}

	public List<Map<String, String>> getItems() {
		if (items == null) {
			items = new ArrayList<Map<String, String>>();
			if (itemString != null && itemString.length() > 0) {
				// The Base64 text is decoded to zlib bytes, inflated, and turned into JSON text in
				// the platform's default charset.
				String json = new String(ZLibUtils.decompress(Base64.decode(itemString, Base64.DEFAULT)));
				// Rows are HashMaps, as the screens that pass them on in intents expect.
				List<HashMap<String, String>> rows = new Gson().fromJson(json,
						new TypeToken<List<HashMap<String, String>>>() {}.getType());
				// Gson gives null for the JSON text null; the list then stays empty.
				if (rows != null) {
					items.addAll(rows);
				}
			}
		}
		// Every caller gets the same cached list, so a change made by one caller is seen by all.
		return items;
	}
}

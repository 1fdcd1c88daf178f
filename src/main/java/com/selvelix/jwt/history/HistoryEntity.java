/*
 * ORMLite row for the "history" table, keyed by guid, holding a document's number, type and status
 * code, with all other fields kept as one JSON string in data. setDataMap serializes a map into
 * data with Gson. getDataMap parses it back into a HashMap through NaturalDeserializer, then
 * replaces KDSJ and WFSJ with Date objects. toString builds a multi-line list label from both the
 * columns and the parsed map. Equality and hashing use guid alone, so guid must be set before
 * either is called.
 */
package com.selvelix.jwt.history;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.selvelix.jwt.util.CommonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "history")
@SuppressLint("SimpleDateFormat")
public class HistoryEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(canBeNull = false, id = true, generatedId = false)
	String guid;

	@DatabaseField
	int zt;

	@DatabaseField
	String wsbh;// 文书编号

	@DatabaseField
	String wslb;// 文书类别

	@DatabaseField
	private String data;

	SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

	@Override
	public boolean equals(Object o) {
		if (o instanceof HistoryEntity && o != null)
			return guid.equals(((HistoryEntity) o).guid);
		return false;
	}

	@Override
	public int hashCode() {
		return guid.hashCode();
	}

	public String getWsbh() {
		return wsbh;
	}

	public void setWsbh(String wsbh) {
		this.wsbh = wsbh;
	}

	public String getWslb() {
		return wslb;
	}

	public void setWslb(String wslb) {
		this.wslb = wslb;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getZt() {
		return zt;
	}

	public void setZt(int zt) {
		this.zt = zt;
	}

	@Override
	public String toString() {
		// Each getDataMap call parses the JSON again, so one toString call parses data three
		// times.
		Date date = (Date) getDataMap().get("KDSJ");
		HashMap<String, Object> dataMap = getDataMap();
		StringBuffer sb = new StringBuffer(wsbh + "\n"
				+ (date == null ? "" : sdf.format(date)));
		// The FXCZF type shows the vehicle plate from CLPH, and every other type shows the party
		// from DSR; the line is skipped when CommonUtil.isnotnull rejects the value.
		if (wslb.equals("PDA_XCZF_FXCZF")) {
			String clph = (String) getDataMap().get("CLPH");
			if (CommonUtil.isnotnull(clph))
				sb.append("\n车辆号牌:" + clph);
		} else {
			String dsr = (String) getDataMap().get("DSR");
			if (CommonUtil.isnotnull(dsr))
				sb.append("\n当事人:" + dsr);
		}
		String zt = new String("状态:");
		// Codes 0 and 1 share the temporary-save label, matching the local query in HistoryMgr; -1
		// marks a duplicate document number and 2 a successful upload.
		switch (getZt()) {
		case -1:
			zt += "文书编号重复";
			break;
		case 0:
		case 1:
			zt += "临时保存";
			break;
		case 2:
			zt += "上传成功";
			break;
		default:
			zt += "其他状态" + getZt();
		}
		sb.append("\n" + zt);
		// The presence of a JKBH key alone, whatever its value, adds the off-site enforcement
		// line.
		if (dataMap.containsKey("JKBH")) {
			sb.append("\n非现场执法");
		}
		return sb.toString();
	}

	public HashMap<String, Object> getDataMap() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Registering for Object.class sends untyped values to NaturalDeserializer, so whole
		// numbers come back as Integer or Long instead of Gson's usual Double.
		gsonBuilder.registerTypeHierarchyAdapter(Object.class,
				new NaturalDeserializer());
		Gson gson = gsonBuilder.create();
		Type type = new TypeToken<HashMap<String, Object>>() {
		}.getType();
		HashMap<String, Object> map = gson.fromJson(data, type);
		// Dates are stored as formatted strings; when CommonUtil.getDate yields a Date for the
		// key, it replaces the string, otherwise the raw value stays.
		Date date = CommonUtil.getDate(map, "KDSJ");
		if (date != null)
			map.put("KDSJ", date);
		date = CommonUtil.getDate(map, "WFSJ");
		if (date != null)
			map.put("WFSJ", date);

		return map;
	}

	public void setDataMap(Map dataMap) {
		GsonBuilder builder = new GsonBuilder();
		// Maps with non-string keys are written as arrays of key-value pairs instead of calling
		// toString on each key.
		builder.enableComplexMapKeySerialization();
		// Date values in the map are written with this pattern, the same one toString formats KDSJ
		// with through sdf.
		builder.setDateFormat("yyy-MM-dd HH:mm:ss");
		Gson gson = builder.create();
		Type type = new TypeToken<HashMap<String, Object>>() {
		}.getType();
		this.data = gson.toJson(dataMap, type);
	}

	private static class NaturalDeserializer implements JsonDeserializer<Object> {
		public Object deserialize(final JsonElement json, final Type typeOfT,
				final JsonDeserializationContext context) {
			return json.isJsonNull() ? null : (json.isJsonPrimitive() ? handlePrimitive(json
					.getAsJsonPrimitive())
					: (json.isJsonArray() ? handleArray(json.getAsJsonArray(),
							context) : handleObject(json.getAsJsonObject(),
							context)));
		}

		private Object handlePrimitive(final JsonPrimitive json) {
			if (json.isBoolean())
				return json.getAsBoolean();
			else if (json.isString())
				return json.getAsString();
			else {
				// Whole numbers become Integer, or Long when out of int range, and anything with a
				// fractional part becomes Double. For example, 5 gives Integer 5, 3000000000 gives
				// a Long, 2.5 gives Double 2.5, and 2.0 gives Integer 2, because toBigIntegerExact
				// rejects only a non-zero fraction.
				final BigDecimal bigDec = json.getAsBigDecimal();
				// Find out if it is an int type
				try {
					bigDec.toBigIntegerExact();
					try {
						return bigDec.intValueExact();
					} catch (final ArithmeticException e) {
					}
					return bigDec.longValue();
				} catch (final ArithmeticException e) {
				}
				// Just return it as a double
				return bigDec.doubleValue();
			}
		}

		private Object handleArray(final JsonArray json,
				final JsonDeserializationContext context) {
			final Object[] array = new Object[json.size()];
			final List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length; i++) {
				// Elements are deserialized through the context as Object, so nested arrays and
				// objects are converted as well.
				array[i] = context.deserialize(json.get(i), Object.class);
				list.add(array[i]);
			}
			return list;
		}

		private Object handleObject(final JsonObject json,
				final JsonDeserializationContext context) {
			final Map<String, Object> map = new HashMap<String, Object>();
			// Each value is deserialized through the context with HashMap as its declared type;
			// the result is keyed by the JSON member names.
			for (Map.Entry<String, JsonElement> entry : json.entrySet())
				map.put(entry.getKey(), context.deserialize(entry.getValue(),
						HashMap.class));
			return map;
		}
	}
}

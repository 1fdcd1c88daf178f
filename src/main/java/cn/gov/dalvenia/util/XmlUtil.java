/*
 * XML helpers built on dom4j. String input goes through parseText, XPath picks the nodes, and
 * results come back as text or as lists of child-name-to-text maps, such as the T_RESULT rows that
 * coverXmlToList reads from service replies. wrapDataTableXml goes the other way: it builds a
 * DocumentElement of rows from maps, taking the columns from an XML schema. ConverTime and
 * parseDate share one static date format, and countRstSize interprets the BH and MC rows that
 * coverXmlToList yields.
 */
package cn.gov.dalvenia.util;

import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlUtil {
	/**
	 * The +08:00 is quoted literal text, so it is written and expected as is, whatever time zone
	 * the formatter uses.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+08:00", Locale.CHINA);

	public static String getPropertyOfXml(String xmlString, String xpath, String def) throws Exception {
		Document doc = parseText(xmlString);
		List<Element> nodes = doc.selectNodes(xpath);
		// Each match overwrites def, so the last matching node's text wins; with no match the
		// passed default comes back.
		for (Element e : nodes) {
			def = e.getText();
		}
		return def;
	}

	public static String getPropertyOfXmlFile(String file, String xpath, String def) throws Exception {
		// Reads a classpath resource with a plain SAXReader rather than through parseText.
		InputStream f = XmlUtil.class.getResourceAsStream(file);
		SAXReader reader = new SAXReader();
		Document doc = reader.read(f);
		List<Element> nodes = doc.selectNodes(xpath);
		for (Element e : nodes) {
			def = e.getText();
		}
		return def;
	}

	public static ArrayList<Map<String, String>> getListOfNode(String xmlString, String xpath) throws Exception {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Document doc = parseText(xmlString);
		List<Element> nodes = doc.selectNodes(xpath);
		for (Element e : nodes) {
			List<Element> childs = e.elements();
			Map<String, String> m = new HashMap<String, String>();
			// Only direct children become entries; a repeated child name keeps the last one's
			// text.
			for (Element c : childs) {
				m.put(c.getName(), c.getText());
			}
			list.add(m);
		}
		return list;
	}

	/**
	 * Builds five sample rows and prints the result: N_NODETYPE's empty string becomes 0 as
	 * xs:int, the Date in C_NODEID is formatted by ConverTime, and aaaa3 and aaaa4, absent from
	 * the schema, are dropped.
	 */
	public static void main(String[] args) {
		try {
			String TabelMeta = "<NewDataSet><xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"PDA_GPS_DATA\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"PDA_GPS_DATA\"><xs:complexType><xs:sequence><xs:element name=\"N_ID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"C_NODEID\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"N_NODETYPE\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"D_UPLOADDATETIME\" type=\"xs:dateTime\" minOccurs=\"0\" /><xs:element name=\"F_LONGITUDE\" type=\"xs:double\" minOccurs=\"0\" /><xs:element name=\"F_LATITUDE\" type=\"xs:double\" minOccurs=\"0\" /><xs:element name=\"F_SPEED\" type=\"xs:double\" minOccurs=\"0\" /><xs:element name=\"F_ANGLE\" type=\"xs:double\" minOccurs=\"0\" /><xs:element name=\"B_DW\" type=\"xs:boolean\" minOccurs=\"0\" /><xs:element name=\"C_FLAG\" type=\"xs:string\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema></NewDataSet>";
			List<Map> dataList = new ArrayList<Map>();
			for (int i = 0; i < 5; i++) {
				Map<String, Object> row = new HashMap<String, Object>();
				row.put("N_ID", 123);
				row.put("C_NODEID", new Date());
				row.put("N_NODETYPE", "");
				row.put("C_FLAG", "bbbb2");
				row.put("aaaa3", "bbbb3");
				row.put("aaaa4", "bbbb4");
				dataList.add(row);
			}
			String value = wrapDataTableXml(dataList, "PDA_GPS_DATA", TabelMeta);
			System.out.println(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static List<Map<String, String>> coverXmlToList(String xml) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		//     <?xml version="1.0" encoding="utf-8"?>
		//		<DocumentElement>
		//			<T_RESULT>
		//				<BH>6</BH>
		//				<MC>其他案件</MC>
		//			</T_RESULT>
		//			<T_RESULT>
		//				<BH>0</BH>
		//				<MC>空</MC>
		//			</T_RESULT>
		//		</DocumentElement>
		
		try {
			// Blank input and any parse error leave the list empty, so callers never get null.
			if (!isnull(xml)) {
				// Relative to the document, this selects each T_RESULT under the DocumentElement
				// root.
				list = getListOfNode(xml, "DocumentElement/T_RESULT");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	private static boolean isnull(String s) {
		return s == null || s.trim().length() == 0;
	}

	// 解析时不加载外部实体
	private static Document parseText(String xmlString) throws Exception {
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// 解析器不支持这些特性时保持默认设置
		}
		return reader.read(new StringReader(xmlString));
	}

	public static String wrapDataTableXml(List<Map> dataList, String TableName, String TabelMeta) throws Exception {
		Document doc = parseText(TabelMeta);
		Document send = DocumentHelper.createDocument();

		Element rootElement = send.addElement("DocumentElement");
		// //xs:sequence/xs:element获取所有列
		XPath xpath = doc.createXPath("//xs:sequence/xs:element");
		Map<String, String> xmlMap = new HashMap<String, String>();
		xmlMap.put("xs", "http://www.w3.org/2001/XMLSchema");
		// The xs prefix must be bound to the schema namespace for the XPath to match the schema's
		// elements.
		xpath.setNamespaceURIs(xmlMap);
		List<Element> nodes = (List<Element>) xpath.selectNodes(doc);
		Element column;
		String colName;
		// Rows follow dataList order and columns follow the schema's order. A key missing from the
		// schema is ignored, and a null or absent value leaves out that column. For example, the
		// row {N_ID=123, C_FLAG=x} with TableName PDA_GPS_DATA gives one PDA_GPS_DATA element
		// holding N_ID 123 and then C_FLAG x.
		for (Map<String, Object> data : dataList) {
			Element dataElement = rootElement.addElement(TableName);
			for (Element c : nodes) {
				colName = c.attributeValue("name");
				String type = c.attributeValue("type");
				Object value = data.get(colName);
				if (value != null) {
					column = dataElement.addElement(colName);
					// A Date is formatted by ConverTime whatever type the schema declares; for
					// xs:int an empty string is written as 0.
					if (value instanceof Date) {
						column.setText(value == null ? "" : ConverTime((Date) value));
					} else if ("xs:int".equals(type)) {
						column.setText(value == null || "".equals(value) ? "0" : String.valueOf(value));
					} else {
						column.setText(value == null ? "" : String.valueOf(value));
					}
				}
			}
		}
		return send.asXML();
	}

	public static String ConverTime(Date time) {
		return sdf.format(time);
	}

	public static Date parseDate(String time) throws ParseException {
		return sdf.parse(time);
	}

	/**
	 * Counts rows whose BH is 空, but returns 0 as soon as such a row has MC 提醒: rows (空,a),(空,b)
	 * give 2, while (空,a),(空,提醒) give 0; a null or empty list gives 0.
	 */
	public static int countRstSize(List<Map<String, String>> list) {
		if(list == null || list.size()==0){
			return 0;
		}else {
			int ret = 0;
			for (Map<String, String> e : list) {
				if ("空".equals(e.get("BH"))) {
					if ("提醒".equals(e.get("MC"))) {
						return 0;
					}
					ret++;
				}
			}
			return ret;
		}
	}

}

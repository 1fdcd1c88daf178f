/*
 * Calls remote PHPRPC services that are listed in an XML configuration resource. Construction
 * loads each "interface" element's attributes into intfs, keyed by its name attribute. callService
 * looks up the entry, points the PHPRPC client at its URL (optionally rewritten to host), sets GBK
 * and the entry's encryption mode, encodes String parameters, invokes the method and decodes
 * byte[] parameters. The PHPRPC client is dropped after one call, so each instance serves a single
 * call and getInstance is needed for the next.
 */
package cn.gov.dalvenia.jwt.core;

import android.util.Log;

import cn.gov.dalvenia.util.Arrays;
import cn.gov.dalvenia.util.ZLibUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.phprpc.PHPRPC_Client;
import org.phprpc.PHPRPC_Error;
import org.phprpc.util.Base64;
import org.phprpc.util.Cast;

public class JWPT_Client {
	
	private static JWPT_Client jwpt;	
	/**
	 * Classpath resource read by loadService and by Context for serviceURL; set it before
	 * getInstance for it to take effect.
	 */
	private static String config = "/intf.xml";//配置服务的配置文件	
	private PHPRPC_Client client;
	private Map<String,Map<String,String>> intfs = new HashMap<String,Map<String,String>>();
	
	/**
	 * 设置读取调用PHPRPC时的配置文件
	 * @param config
	 */
	public static void setConfig(String config) {
		JWPT_Client.config = config;
	}

	
	/**
	 * Used both to encode String parameters before compressing and to decode bytes back into
	 * strings, so both ends must agree on it.
	 */
	private static final String Charset = "GBK";//设置调用php时，传输数据时的编码	
	/**
	 * 构造方法，为私有方法
	 * 初始化客户端信息
	 */
	private JWPT_Client() {
		setClient(new PHPRPC_Client());
		this.getClient().setTimeout(60000);
		loadService(getConfig(), "interface");//解析配置文件，加载配置属性
	}
	
	/**
	 * 初始化客户端，并返回
	 * @return
	 */
	public static JWPT_Client getInstance(){
		// Always builds a new client and re-reads the configuration, replacing any earlier
		// instance.
		jwpt = new JWPT_Client();		
		return jwpt;
	}
	
	/**
	 * 调用PHPRPC的标准程序（默认对参数编码）
	 * @param params
	 * @param Method
	 * @param ServiceName
	 * @return
	 * @throws Exception
	 */
	public String callService(Object[] params, String Method, String ServiceName) throws Exception{				
		return callService(params, Method, ServiceName, String.class);
	}
	
	/**
	 * 调用服务，传递返回值类型
	 * @param params 参数数组，其中的 String 参数会被压缩编码
	 * @param Method 需要调用的方法名称
	 * @param ServiceName 需要调用的服务名称，必须和intf.xml定义中的名称相同
	 * @param clazz 方法的返回类型，使用Cast方法进行转换
	 * @return
	 * @throws Exception
	 */
	public <T> T callService(Object[] params, String Method, String ServiceName, Class<T> clazz) throws Exception{
		// params.toString() logs the array's identity, not its contents.
		Log.e("zzm debug!!!", "in JWPT_Client callService:\n" +
								"params = "+params.toString()+"\n" +
								"Method = "+Method+"\n" +
								"ServiceName = "+ServiceName);
		Object rst = callService(params, Method, ServiceName,true);
		// Parameters are always encoded on this path; Cast converts the raw reply to clazz.
		return (T) Cast.cast(rst, clazz);
	}	
	
	/**
	 * 调用服务，根据编码标志判断是否对参数进行相应的压缩和编码，传递返回值类型
	 * @param params 参数数组
	 * @param Method 需要调用的方法名称
	 * @param ServiceName 需要调用的服务名称，必须和intf.xml定义中的名称相同
	 * @param clazz 方法的返回类型
	 * @param isCode 是否需要压缩和编码
	 * @return
	 * @throws Exception
	 */
	public <T> T callService(Object[] params, String Method, String ServiceName, Class<T> clazz, boolean isCode) throws Exception{
		Object rst = callService(params, Method, ServiceName,isCode);
		return (T) Cast.cast(rst, clazz);	
	}	
	
	/**
	 * 调用服务，并将返回值转换为byte[]类型
	 * @param params 参数数组，其中的 String 参数会被压缩编码
	 * @param Method 需要调用的方法名称
	 * @param ServiceName 需要调用的服务名称，必须和intf.xml定义中的名称相同
	 * @return
	 * @throws Exception
	 */
	public byte[] callServiceGetBytes(Object[] params, String Method, String ServiceName) throws Exception{				
		Object rst = callService(params, Method, ServiceName,true);
		byte[] bytes = Cast.getBytes(rst);
		System.out.println("----"+(bytes == null ? 0 : bytes.length));
		return bytes;
	}	
	
	/**
	 * 调用服务，根据编码标志判断是否对参数进行相应的压缩和编码
	 * @param params 参数数组
	 * @param Method 需要调用的方法名称
	 * @param ServiceName 需要调用的服务名称，必须和intf.xml定义中的名称相同
	 * @param isCode 是否需要压缩和编码
	 * @return
	 * @throws Exception
	 */
	public Object callService(Object[] params, String Method, String ServiceName, boolean isCode) throws Exception {
		Log.e("zzm debug!!!", "the callService");
		// An unknown ServiceName gives a null entry and a NullPointerException on the next line.
		Map<String, String> intf = this.intfs.get(ServiceName);
		String url = intf.get("url");
		Log.e("zzm debug!!!", "the callService url = "+url);
		if (this.getHost() != null && !"".equals(this.getHost())) {
			url = url.replaceAll("http://[\\s\\S]+/", "http://"+ this.getHost() +"/");
			this.getClient().useService(url);
		} else {
			this.getClient().useService(url);
		}
		this.getClient().setCharset(Charset);
		// The entry must carry a numeric phprpc_encrypt attribute; a missing one makes
		// Integer.valueOf throw.
		this.getClient().setEncryptMode(Integer.valueOf(intf.get("phprpc_encrypt")));
		
		Log.e("zzm debug!!!", "服务地址:" + url);
		Log.e("zzm debug!!!", "参数:"+Arrays.asList(params).toString());
		System.out.print("ServiceName::"+ServiceName+"|method::" +Method+"  |  ");
		
		if (isCode) {
			code(params);
		}
		
		Log.e("zzm debug!!!", url +"\ninvoke begin:");
		Long timeStar = new Date().getTime();
		// The third argument passes parameters by reference, so the server may change params
		// before decode runs over them.
		Object rst = this.getClient().invoke(Method, params, true);
		Long timeEnd =  new Date().getTime();
		// Integer division, so 1999 ms logs as 1 s.
		Log.e("zzm debug!!!", "invoke end, use:"+((timeEnd-timeStar)/1000)+" s");
	
		if (isCode) {
			decode(params);
		}
		
		// The warning is read before the client is released; setClient(null) also clears the
		// static instance, and any later call on this object fails at getClient().
		PHPRPC_Error error = this.getClient().getWarning();
		this.setClient(null);
		System.gc();
		
		// A server error returned as the result wins over a client warning and is wrapped in a
		// plain Exception.
		if (rst instanceof PHPRPC_Error) {
			PHPRPC_Error serverError = (PHPRPC_Error) rst;
	        throw new Exception("服务端连接失败", serverError);
	    }
		
		if (error != null) {
            throw error;
        }
		
		return rst;
	}
	
	/**
	 * 将返回值转为String
	 * @param rst
	 * @return
	 * @throws Exception
	 */
	public static String getStringValue(Object rst) throws Exception {
		// byte[] is decoded with the platform default charset, not GBK.
		if (rst instanceof byte[]) {
            return new String((byte[]) rst);
        } else {
            return String.valueOf(rst);
        }
	}
	
	
	/**
	 * 调用时参数编码，即压缩字符串并用base64编码
	 * @param params
	 * @throws Exception
	 */
	public static void code(Object[] params) throws Exception {		
		// i tracks the for-each position so encoded text replaces the original in the caller's
		// array; non-String slots stay as they are.
		int i = 0;
		
		System.out.print("param::");
		for (Object param : params) {
			System.out.print(param+"|");
			if (!(param instanceof String)) {
				System.out.println("非压缩参数:" + param);
				i++;
                continue;
            }
			
			String content = code(param);
			params[i] = content;
			i++;
		}
	}
	
	public static String code(Object param) throws Exception{
		// Format: GBK bytes, zlib-compressed, prefixed by the compressed length as ten ASCII
		// digits, then Base64. For example, 37 compressed bytes become "0000000037" plus those
		// bytes, 47 bytes before Base64. A non-String param throws ClassCastException.
		byte[] temp = ((String)param).getBytes(Charset);		
		
		temp = ZLibUtils.compress(temp);
		
		//前10位为压缩后数据的长度
		DecimalFormat df = new DecimalFormat("0000000000");
		String len = df.format(temp.length);
		byte[] content = new byte[len.getBytes().length + temp.length];
		System.arraycopy(len.getBytes(),0,content,0,len.getBytes().length);
		System.arraycopy(temp, 0, content, len.getBytes().length, temp.length);
		return Base64.encode(content);
	}
	
	/**
	 * 调用返回后参数解码，即base64解码、解压缩、
	 * @param params
	 * @throws Exception
	 */
	public static void decode(Object[] params) throws Exception {		
		// Only byte[] slots are decoded; a slot still holding its encoded String is left encoded.
		int i = 0;
		for (Object param : params) {
			if (!(param instanceof byte[])) {
				i++;
                continue;
            }
			byte[] temp = decode(param);
			params[i] = new String(temp,Charset);
			i++;
		}
	}
	
	public static byte[] decode(Object param) {
		// Reverses code(Object): Base64-decodes, skips the 10-byte length prefix and decompresses
		// only if data remains.
		String xstr = new String((byte[]) param);
		
		byte[] temp = Base64.decode(xstr);
		temp = Arrays.copyOfRange(temp, 10, temp.length);
		
		if (temp!=null&&temp.length > 0) {
			temp = ZLibUtils.decompress(temp);
		}
		
		return temp;
	}
	
	/**
	 * 调用返回后参数解码，即base64解码、解压缩、
	 * @param param
	 * @throws Exception
	 */
	public static String decodeResulte(Object param)throws Exception {		
				// Same steps as decode(Object) plus GBK decoding, but with no empty check before
				// decompressing.
				String xstr = new String((byte[]) param);
				
				byte[] temp = Base64.decode(xstr);
				
				temp = ZLibUtils.decompress(Arrays.copyOfRange(temp, 10, temp.length));			
				return new String(temp,Charset);
	}	
	
	/**
	 * 调用返回后参数解码，即base64解码、解压缩、
	 * @param param
	 * @throws Exception
	 */
	public static String decodeResulte(String param)throws Exception {	
		String noCompres=null;
		
		// Null or blank input returns null without decoding.
		if(!isnull(param)){
			byte[] temp = Base64.decode(param);			
			temp = ZLibUtils.decompress(Arrays.copyOfRange(temp, 10, temp.length));
			noCompres = new String(temp,Charset);
		}
		return noCompres;
	}
	
	private static boolean isnull(String s){
		return (s == null||(s!=null&&s.trim().length() == 0));
	}
	
	private Properties loadProperties(String file){
		Properties pro = new Properties();
		InputStream in = this.getClass().getResourceAsStream(file);
		try {
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pro;
	}
	
	/**
	 * Each element's attributes become one map keyed by its name attribute, so a repeated name
	 * replaces the earlier entry. Any parse error is printed and leaves intfs as filled so far.
	 */
	private void loadService(String xmlFile, String path){
		try{
			SAXBuilder sb = new SAXBuilder();
			InputStream in = this.getClass().getResourceAsStream(xmlFile);
			Document doc = sb.build(in);		
			Element root = doc.getRootElement();
			List<Element> elements = XPath.selectNodes(root, path);
			if (elements!=null) {
				for (Element element : elements) {
					Map<String, String > intf = new HashMap<String, String>();
					List<Attribute> attrs = element.getAttributes();
					for (Attribute attr : attrs) {
						intf.put(attr.getName(), attr.getValue());	
					}
					String intfName = element.getAttributeValue("name");
					intfs.put(intfName, intf);
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 取得服务地址配置信息
	 */
	public static String getConfig() {
		return config;
	}
	
	public void setClient(PHPRPC_Client client) {
		this.client = client;
		// Clearing the client also clears the static jwpt reference.
		if (client == null) jwpt = null;
	}	
	
	public PHPRPC_Client getClient() {
		return this.client;
	}
	
	/**
	 * Optional host override for every service URL; null or empty keeps the configured URL.
	 */
	private String host;
	
	public String getHost() {
		return host;
	}
	
	public void setHost(String host) {
		this.host = host;
	}
}

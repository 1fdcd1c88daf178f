/*
 * Wraps remote calls to the "xczf", "wfcf" and "dict" service groups through the client from
 * SvcHelper. Each method builds an ordered parameter list, turns it into an array and passes it to
 * callService with a service name and group; the server reads the arguments by position, so list
 * order is part of each call's contract. Most methods append the officer's jh, dhhm, imei and imsi
 * from the shared userInfo map after their own arguments. A reply is handled in one of three ways:
 * it is passed through JWPT_Client.decodeResulte, returned typed as it is, or, when null, replaced
 * by "-100".
 */
package com.selvelix.jwt.dao;

import android.annotation.SuppressLint;

import cn.gov.dalvenia.jwt.core.JWPT_Client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.phprpc.util.Cast;

@SuppressLint("SimpleDateFormat")
public class XCZFHelper extends SvcHelper
{
    /**
     * userInfo is kept by SvcHelper and read on every call. Keys that are missing are sent as
     * null. getServerWsData, getWfdd and getWfld also need a DWDM value of at least six
     * characters.
     */
    public XCZFHelper(Map<String, String> userInfo, String url){
        super(userInfo, url);
    }

    /**
     * 获取执法码表
     */
    @Override
    public String getInitDict()throws Exception
    {
        // The list stays empty, so GetXczfInit is called with no arguments.
        List<Object> paramList = new ArrayList<Object>();

        Object[] params = paramList.toArray();
        // A null reply is not replaced by "-100" here; it goes to decodeResulte as it is.
        String rst = this.getClient().callService(params, "GetXczfInit", "xczf");
        return JWPT_Client.decodeResulte(rst);
    }

    /**
     * 获取设计稿
     * @param lb 类别
     * @return 设计稿
     */
    public String GetXczfDesign(String lb) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();
        paramList.add(lb);
        Object[] params = paramList.toArray();
        String rst = this.getClient().callService(params, "GetXczfDesign", "xczf");
        return JWPT_Client.decodeResulte(rst);
    }

    /**
     * 获取服务器文书编号
     * @param jh 警号
     * @param wslb 文书类别
     */
    public String GetWsbh(String jh, String wslb) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();
        // This jh is the caller's argument, not the "jh" value held in userInfo.
        paramList.add(jh);
        paramList.add(wslb);
        Object[] params = paramList.toArray();
        String rst = this.getClient().callService(params, "GetWsbh", "xczf");
        return JWPT_Client.decodeResulte(rst);
    }

    /**
     * 校验现场执法信息
     * 返回值：-100 服务器错误
     * @throws Exception
     */
    public String CheckXczf(String guid, String wsbh, String wslb) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        // Positional order: guid, wsbh, wslb, then the four identity values. Moving any of them
        // changes what the server receives in each slot.
        paramList.add(guid);
        paramList.add(wsbh);
        paramList.add(wslb);
        paramList.add(userInfo.get("jh"));
        paramList.add(userInfo.get("dhhm"));
        paramList.add(userInfo.get("imei"));
        paramList.add(userInfo.get("imsi"));

        Object[] params = paramList.toArray();
        // This overload takes String.class and returns a String. A null reply becomes "-100", so
        // callers test for a single error code rather than for null.
        String rst = this.getClient().callService(params, "CheckXczf", "xczf", String.class);
        if (rst == null){ rst = "-100"; }
        return rst;
    }

    /**
     * 保存现场执法信息
     * @return 服务器返回值，失败时为-100
     * @throws Exception
     */
    public String SaveXczf(String guid, String wsbh, String wslb, String wfnr) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        // Same layout as CheckXczf, with wfnr placed after wslb and before the identity values.
        paramList.add(guid);
        paramList.add(wsbh);
        paramList.add(wslb);
        paramList.add(wfnr);
        paramList.add(userInfo.get("jh"));
        paramList.add(userInfo.get("dhhm"));
        paramList.add(userInfo.get("imei"));
        paramList.add(userInfo.get("imsi"));

        Object[] params = paramList.toArray();
        String rst = this.getClient().callService(params, "SaveXczf", "xczf", String.class);
        if (rst == null){ rst = "-100"; }
        return rst;
    }

    /**
     * 保存现场执法错误信息
     * @return 服务器返回值，失败时为-100
     * @throws Exception
     */
    public String SaveXczfError(String guid, String wsbh, String wslb, String wfxwdm, String zqmjdm, Date wfsj, Date kdsj, String wfnr) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        // Order sent: guid, wsbh, wfxwdm, zqmjdm, wfsj, kdsj, wfnr, then identity. The two times
        // go as Date objects, not as formatted strings.
        paramList.add(guid);
        paramList.add(wsbh);
        paramList.add(wfxwdm);
        paramList.add(zqmjdm);
        paramList.add(wfsj);
        paramList.add(kdsj);
        paramList.add(wfnr);
        paramList.add(userInfo.get("jh"));
        paramList.add(userInfo.get("dhhm"));
        paramList.add(userInfo.get("imei"));
        paramList.add(userInfo.get("imsi"));

        Object[] params = paramList.toArray();
        String rst = this.getClient().callService(params, "SaveXczfError", "xczf");
        if (rst == null){ rst = "-100"; }
        return rst;
    }

    /**
     * 校验图片信息
     * 返回值：-100 服务器错误
     * @param picName 文件名称
     * @param picLength 文件长度
     * @param wslb 文书类别
     * @return 状态码
     * @throws Exception
     */
    public String CheckPic (String picName, long picLength, String wslb) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(picName);
        // picLength is boxed into a Long, so the server gets a long value rather than an Integer.
        paramList.add(Long.valueOf(picLength));
        paramList.add(wslb);
        paramList.add(userInfo.get("jh"));
        paramList.add(userInfo.get("dhhm"));
        paramList.add(userInfo.get("imei"));
        paramList.add(userInfo.get("imsi"));

        Object[] params = paramList.toArray();
        String rst = this.getClient().callService(params, "CheckPic", "xczf");
        if (rst == null){ rst = "-100"; }
        return rst;
    }

    public String SavePic(String picName, String wslb, byte[] fileByte) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        // Each string argument, the identity values included, goes through JWPT_Client.code, while
        // fileByte is sent untouched. CheckPic, by contrast, sends its strings plain.
        paramList.add(JWPT_Client.code(picName));
        paramList.add(JWPT_Client.code(wslb));
        paramList.add(fileByte);
        paramList.add(JWPT_Client.code(userInfo.get("jh")));
        paramList.add(JWPT_Client.code(userInfo.get("dhhm")));
        paramList.add(JWPT_Client.code(userInfo.get("imei")));
        paramList.add(JWPT_Client.code(userInfo.get("imsi")));

        Object[] params = paramList.toArray();
        // This five-argument overload adds a trailing false flag. As elsewhere, a null reply is
        // turned into "-100".
        String rst = this.getClient().callService(params, "SavePic", "xczf", String.class, false);
        if (rst == null){ rst = "-100"; }
        return rst;
    }

    public Date GetServerDateTime() throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        Object[] params = paramList.toArray();
        // Takes no arguments and returns the reply typed as a Date. There is no null substitution,
        // so the result can be null.
        return this.getClient().callService(params, "GetServerDateTime", "xczf", Date.class);
    }

    /**
     * @param wslb 文书类别
     * @return 包含：文书编号(WSBH)，服务器返回码(RST_CODE)，违法时间(WFSJ)三个字段的map
     * @throws Exception
     */
    public Map<String, Object> getServerWsData(String wslb) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();
        // The same pattern formats the time that is sent and parses the time read back in the "1"
        // branch. A text that does not match the pattern makes parse throw ParseException out of
        // this method.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Only the first six characters of DWDM are sent. A shorter value throws
        // StringIndexOutOfBoundsException, and a missing key throws NullPointerException.
        paramList.add(this.userInfo.get("DWDM").substring(0, 6));
        paramList.add(wslb);
        StringBuffer wsbh = new StringBuffer();
        // The third slot holds an empty string when the request is sent.
        paramList.add(wsbh.toString());
        // The fourth slot holds the device's current local time, formatted with sdf.
        paramList.add(sdf.format(new Date()));
        paramList.add(this.userInfo.get("jh"));
        paramList.add(this.userInfo.get("dhhm"));
        paramList.add(this.userInfo.get("imei"));
        paramList.add(this.userInfo.get("imsi"));

        Object[] params = paramList.toArray();

        String rst = this.getClient().callService(params, "GetServerWsData", "xczf");
        Date wfsj;
        // Reply codes handled: "0" means no record exists and "1" means one does.
        if ("0".equals(rst))//不存在
        {
            wsbh = new StringBuffer();
            wfsj = new Date();
        }
        else if ("1".equals(rst))//存在
        {
            // WSBH and WFSJ are taken from slots 2 and 3 of the same params array that was passed
            // to callService.
            wsbh.append((String) params[2]);
            wfsj = sdf.parse((String) params[3]);
        }
        else
        {
            // Any other reply, null included, is reported as "-100" with the same defaults as "0".
            wsbh = new StringBuffer();
            wfsj = new Date();
            rst = "-100";
        }

        // The map always holds all three keys, and RST_CODE is always "0", "1" or "-100".
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("WSBH", wsbh.toString());
        result.put("RST_CODE", rst);
        result.put("WFSJ", wfsj);
        return result;
    }

    /**
     * 保存临时文书编号
     * @param wsbh 文书编号
     * @param wslb 文书类别
     * @throws Exception
     */
    public boolean setWsbhTemp(String wsbh, String wslb) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(wsbh);
        paramList.add(wslb);
        paramList.add(this.userInfo.get("jh"));
        paramList.add(this.userInfo.get("dhhm"));
        paramList.add(this.userInfo.get("imei"));
        paramList.add(this.userInfo.get("imsi"));

        Object[] params = paramList.toArray();

        // The reply is typed as Boolean and returned directly as a boolean.
        Boolean rst = this.getClient().callService(params, "SetWsbhTemp", "xczf", Boolean.class);
        return rst;
    }

    /**
     * 获取文书历史记录
     * @param wslb 文书类别
     * @param cxlb 查询类别
     * @param cxnr 查询内容
     * @throws Exception
     */
    public String getWsHistory(String wslb, String cxlb, String cxnr) throws Exception
    {
        List<Object> paramList = new ArrayList<Object>();

        // Here jh comes first, ahead of the query arguments, and dhhm, imei and imsi are not sent
        // at all.
        paramList.add(this.userInfo.get("jh"));
        paramList.add(wslb);
        paramList.add(cxlb);
        paramList.add(cxnr);

        Object[] params = paramList.toArray();

        String rst = this.getClient().callService(params, "GetWsHistory", "xczf");
        return JWPT_Client.decodeResulte(rst);
    }

    /**
     * 检查缴款编号
     * @param strJkbh 缴款编号
     * @return 服务器返回码
     * @throws Exception
     */
    public String checkFxczfJkbh(String strJkbh) throws Exception {
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(strJkbh);
        paramList.add(this.userInfo.get("jh"));
        paramList.add(this.userInfo.get("dhhm"));
        paramList.add(this.userInfo.get("imei"));
        paramList.add(this.userInfo.get("imsi"));

        Object[] params = paramList.toArray();

        // The raw reply is returned, null included, with no "-100" substitution.
        String rst = this.getClient().callService(params, "CheckFxczfJkbh", "xczf");
        return rst;
    }

    /**
     * 银行缴款校验
     * @throws Exception
     */
    public String checkBank(String guid, String wsbh, String password) throws Exception {
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(guid);
        paramList.add(wsbh);
        paramList.add(password);
        paramList.add(this.userInfo.get("jh"));
        paramList.add(this.userInfo.get("dhhm"));
        paramList.add(this.userInfo.get("imei"));
        paramList.add(this.userInfo.get("imsi"));

        Object[] params = paramList.toArray();

        // No null substitution here either; the caller gets whatever callService returns.
        String rst = this.getClient().callService(params, "CheckBank", "xczf");
        return rst;
    }

    /**
     * All eleven business fields are strings, sent in parameter order and followed by the identity
     * values. The reply is returned as it is.
     */
    public String SaveBank(String xczf_guid, String strJDBH, String wfsj, String jdsj, String nsrmc, String jszh, String hpzl, String hphm, String wfxwdm, String jkje, String zfps) throws Exception {
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(xczf_guid);
        paramList.add(strJDBH);
        paramList.add(wfsj);
        paramList.add(jdsj);
        paramList.add(nsrmc);
        paramList.add(jszh);
        paramList.add(hpzl);
        paramList.add(hphm);
        paramList.add(wfxwdm);
        paramList.add(jkje);
        paramList.add(zfps);
        paramList.add(this.userInfo.get("jh"));
        paramList.add(this.userInfo.get("dhhm"));
        paramList.add(this.userInfo.get("imei"));
        paramList.add(this.userInfo.get("imsi"));

        Object[] params = paramList.toArray();

        String rst = this.getClient().callService(params, "SaveBank", "xczf");
        return rst;
    }

    public int getWfcfPicCount(String jkbh)throws Exception{
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(jkbh);

        Object[] params = paramList.toArray();

        // The count comes from the "wfcf" group typed as Integer. Unlike getWfcfPic, jkbh is sent
        // here without passing through JWPT_Client.code.
        int rst = this.getClient().callService(params,"GetWfcfPicCount","wfcf",Integer.class);
        return rst;
    }

    public List<byte[]> getWfcfPic(String jkbh)throws Exception{
        List<byte[]> picList = new ArrayList<byte[]>();

        // jkbh is encoded once and the result is reused for all four requests.
        String codedJkbh = JWPT_Client.code(jkbh);

        // Always makes four requests, for indices 0 to 3, whatever the picture count is. Empty
        // and null replies are dropped, so the list holds zero to four pictures.
        for(int i = 0;i<4;i++)
        {
            List<Object> paramList = new ArrayList<Object>();

            paramList.add(codedJkbh);
            // The second argument is the picture index i, boxed to an Integer.
            paramList.add(i);

            Object[] params = paramList.toArray();

            // This is the untyped overload with a false flag; Cast.getBytes then turns the reply
            // object into a byte array.
            Object rst = this.getClient().callService(params, "GetWfcfPic", "wfcf", false);
            byte[] rstArr = Cast.getBytes(rst);
            // Prints each reply's length to standard output, using 0 when the reply is null.
            System.out.println("----"+(rstArr == null ? 0 : rstArr.length));
            if(rstArr != null && rstArr.length>0){
                picList.add(rstArr);
            }
        }

        return picList;
    }

    public String getWfdd() throws Exception {
        List<Object> paramList = new ArrayList<Object>();

        // Sends the same six-character DWDM prefix as getServerWsData, but to the "dict" group.
        paramList.add(this.userInfo.get("DWDM").substring(0, 6));

        Object[] params = paramList.toArray();

        String rst = this.getClient().callService(params, "GetWfdd", "dict");
        return JWPT_Client.decodeResulte(rst);
    }

    public String getWfld() throws Exception {
        List<Object> paramList = new ArrayList<Object>();

        paramList.add(this.userInfo.get("DWDM").substring(0, 6));

        Object[] params = paramList.toArray();

        String rst = this.getClient().callService(params, "GetWfld", "dict");
        // Same request as getWfdd, except that the service name is GetWfld.
        return JWPT_Client.decodeResulte(rst);
    }
}

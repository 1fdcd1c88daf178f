/*
 * Builds the on-the-spot penalty screen as a tabbed activity. onCreate registers four tab pages,
 * loads earlier data through initHistoryData (which can switch off the vehicle tab), then selects
 * the first tab. Form data travels as a key/value map. validate gathers every rule failure into
 * one thrown message, formatNoticeString builds the summary the user checks before printing, and
 * formatPrintString assembles the printed decision text.
 */
package com.selvelix.jwt.zhifa.dccf;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;

import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhifa.common.BaseInfoActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;
import com.selvelix.jwt.zhifa.common.XCZFBCFRActivity;
import com.selvelix.jwt.zhifa.common.XCZFJDCActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class DCCFTabMainActivity extends TabMainActivity {
    /**
     * Fixed document-type code returned by getWSLB.
     */
    String wslb="PDA_XCZF_DCCF";
    protected XCZFBean xczfbean;
    @Override
    public String getWSLB(){
        return wslb;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        this.setHeader("当场处罚");
        try {
            // Created before any tab is added. Any exception during setup is caught, shown through
            // info and printed, so onCreate returns with only the tabs added so far.
            xczfbean=new XCZFBean(getContext(),this.getApplicationContext());
            addActivityTab("wftz.base", "基本", BaseInfoActivity.class);  
            addActivityTab("wftz.dsr", "被处罚人", XCZFBCFRActivity.class);
            addActivityTab("xccf.jdc", "机动车", XCZFJDCActivity.class); 
            addActivityTab("wftz.wf", "违法", DCCFWeiFaActivity.class); 
            
            // Runs after the tabs exist, because toggleTab finds the vehicle tab by its label,
            // which must match the "机动车" label added above.
            initHistoryData();
            tabHost.setCurrentTab(0);
        } catch (Exception e) {
            info(e.getMessage());
            e.printStackTrace(); 
        } 
    }  
    
    @Override
    protected void initHistoryData() throws Exception{
        super.initHistoryData();
        HashMap<String, Object> data=getOldData();
        String sfjsr=CommonUtil.getString(data,"SFJSR");
        String ryfl=CommonUtil.getString(data,"RYFL");
        // The vehicle tab is switched off only when SFJSR is "0" and RYFL is not "9". For example,
        // SFJSR "0" with RYFL "2" switches it off, while RYFL "9" keeps it.
        if("0".equals(sfjsr) && ! "9".equals(ryfl)){ 
            toggleTab("机动车", false);
        } 
    }
    /**
     * Appends one line per failed rule instead of stopping at the first. If anything was appended,
     * it throws an Exception carrying all lines; otherwise it returns true, so it never returns
     * false.
     */
    private boolean validate(Map<String, Object> data) throws Exception {
        StringBuffer alert=new StringBuffer();
        // A number shorter than 10 characters is treated as missing.
        if(CommonUtil.getString(data, "BH").length()<10)
            alert.append("罚单编号为空，请重新开单！！\n");
        if(CommonUtil.getString(data, "DSR").equals(""))
            alert.append("当事人姓名不能为空\n");
        if(CommonUtil.getString(data, "ZJHM").equals(""))
            alert.append("证件号码不能为空\n");
        // Driver rules: RYFL "4" also needs issuing authority, file number and licence class; the
        // plate must have at least 6 characters unless CLFL is "2"; a fine cannot use JKFS "1".
        // For non-drivers, only RYFL "2" combined with JTFS "A01" is rejected.
        if (CommonUtil.getString(data, "SFJSR").equals("1")) {  
            if(CommonUtil.getString(data, "RYFL").equals("4")){
                if(CommonUtil.getString(data, "FZJGDM").equals(""))
                    alert.append("发证机关不能为空\n");
                if(CommonUtil.getString(data, "DABH").equals(""))
                    alert.append("档案编号不能为空\n");
                if(CommonUtil.getString(data, "ZJCX").equals("") )
                    alert.append("准驾车型不能为空\n");
            }
            if(! "2".equals(CommonUtil.getString(data, "CLFL"))
                    && CommonUtil.getString(data, "CLPH").length()<6)
                alert.append("车辆号牌号码不正确\n");
            if(CommonUtil.getString(data, "CFJG").equals("1") //罚款
                    && CommonUtil.getString(data, "JKFS").equals("1"))
                alert.append("机动车驾驶人不能选择当场交款！\n");
        }else if (CommonUtil.getString(data, "RYFL").equals("2") //非机动车
                && CommonUtil.getString(data, "JTFS").equals("A01"))
            alert.append("人员种类选择“非机动车”交通方式不能选择“步行”！\n");
        if (CommonUtil.getString(data, "WFDDMC").equals(""))
            alert.append("违法路段不能为空\n");
        if (CommonUtil.getString(data,"WFDDDM").equals(""))
            alert.append("违法路段代码不能为空\n");  
        if (CommonUtil.getString(data, "WFXWMC").equals("")) 
            alert.append("违法行为不能为空\n");
        else{
            // A warning (CFJG "0") passes only when JGBJ is exactly 1.
            if(CommonUtil.getString(data, "CFJG").equals("0") //警告
                    && CommonUtil.getInt(data, "JGBJ")!=1){
                alert.append("此违法行为不能警告！\n");
            }
        }
        if (CommonUtil.getString(data,"WFXWDM").equals("")) 
            alert.append("违法行为代码不能为空\n");
        // A fine must satisfy three checks on FK: above 0, at most 200, and inside
        // FKJE_MIN..FKJE_MAX. For example, FK 50 with a range of 100–200 fails only the range
        // check, while FK 250 with a range of 200–2000 fails only the 200 limit.
        if(CommonUtil.getString(data, "CFJG").equals("1") //罚款
                && CommonUtil.getInt(data, "FK")<=0)
            alert.append("处罚金额不能小于零元\n"); 
        if(CommonUtil.getString(data, "CFJG").equals("1") //罚款
                && CommonUtil.getInt(data, "FK")>200)
            alert.append("简易程序罚款金额必须小于200元！\n");
        //判断罚款是否在区间之内
        if(CommonUtil.getString(data, "CFJG").equals("1")) {//罚款
            int fk=CommonUtil.getInt(data, "FK");
            int max=CommonUtil.getInt(data, "FKJE_MAX");
            int min=CommonUtil.getInt(data, "FKJE_MIN");
            if(fk<min || fk>max){
                alert.append(String.format("罚款金额应在%1d和%2d之间！\n",min,max));
            }
        }
        if (alert.length()!=0)
            throw new Exception(alert.toString());
        return true;
    }
    @Override
    public String formatNoticeString(Map<String, Object> data) {
        StringBuilder txnr=new StringBuilder();
        txnr.append("1、被处罚人类别："+(CommonUtil.getString(data, "SFJSR").equals("1")?"驾驶人":"其它")+"\n");
        txnr.append("2、人员分类："+(CommonUtil.getString(data, "RYFLMC"))+"\n");
        txnr.append("3、被处罚人："+(CommonUtil.getString(data, "DSR"))+"\n");
        txnr.append("4、驾驶证号："+(CommonUtil.getString(data, "ZJHM"))+"\n");
        txnr.append("5、档案编号："+(CommonUtil.getString(data, "DABH"))+"\n");
        txnr.append("6、车辆分类："+(CommonUtil.getString(data, "CLFLMC"))+"\n");
        txnr.append("7、号牌种类："+(CommonUtil.getString(data, "HPZLMC"))+"\n");
        txnr.append("8、号牌号码："+(CommonUtil.getString(data, "CLPH"))+"\n");
        txnr.append("9、车辆类型："+(CommonUtil.getString(data, "CLLXMC"))+"\n");
        txnr.append("10、罚款金额："+(CommonUtil.getString(data, "FK"))+"\n");
        txnr.append("11、违法记分："+(CommonUtil.getString(data, "KF"))+"\n");
        txnr.append("您是否详细检查后再打印？");
        return txnr.toString();
        
    }
    @Override
    public String formatPrintString(Map<String, Object> data) {
        // Unit title taken from the logged-in user's info.
        String pTitle=getContext().getUserInfo().get("DWTITLE");
        String pWslb="公安交通管理简易程序处罚决定书";
        Object wfcds;
        String ryfl=CommonUtil.getString(data, "RYFLMC");
        String cllx= CommonUtil.getString(data, "CLLXMC");
        String pJbxx;
        // When WFLDDM is empty or "0000", the place is WFDDMC plus kilometres and metres, each
        // only when above 0. For example, GL 3 and M 200 give "<place>3公里200米". Otherwise the
        // place is WFLDMC plus metres only.
        if(CommonUtil.isEmpty(CommonUtil.getString(data, "WFLDDM")) ||
                "0000".equals(CommonUtil.getString(data, "WFLDDM"))){
            wfcds= CommonUtil.getString(data, "WFDDMC")+( CommonUtil.getInt(data, "GL")>0?data.get("GL")+"公里":"")+
                    ( CommonUtil.getInt(data, "M")>0?data.get("M")+"米":"");
        }else{
            wfcds= CommonUtil.getString(data, "WFLDMC")+( CommonUtil.getInt(data, "M")>0?data.get("M")+"米":"");
        }
        // The ID label depends on whether RYFLMC contains "驾驶证". The DH line appears only when DH
        // is non-empty, and LSHP "1" adds a temporary-plate note.
        pJbxx= 
                "编号： "+CommonUtil.getString(data, "BH")+"\n"+
                "当事人："+CommonUtil.getString(data, "DSR")+"\n"+
                "联系方式：\n"+(TextUtils.isEmpty(CommonUtil.getString(data, "DH"))?"":
                CommonUtil.getString(data, "DH")+"\n")+
                (CommonUtil.getString(data, "LXFS"))+"\n"+
                (ryfl.indexOf("驾驶证")>=0?"机动车驾驶证号码":"居民身份证号码")+":\n "+ CommonUtil.getString(data, "ZJHM")+"\n"+
                ("机动车驾驶证档案编号:\n　"+CommonUtil.getString(data, "DABH"))+"\n"+
                "发证机关：\n　"+CommonUtil.getString(data, "FZJGMC")+"\n"+
                "准驾车型："+CommonUtil.getString(data, "ZJCX")+"\n"+
                "车辆牌号："+CommonUtil.getString(data, "CLPH")+"\n"+
                ("1".equals(CommonUtil.getString(data, "LSHP"))?"车辆牌号备注：临时号牌\n":"")+
                "车辆类型："+cllx+"\n";
        // WFSJ goes straight to DateFormat.format, so it must be a Date or a Number, or an
        // IllegalArgumentException is thrown.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分"); 
        String pWfxx=   
                "　　被处罚人于"+sdf.format(data.get("WFSJ"))+"在"+wfcds+
                "，实施"+CommonUtil.getString(data, "WFXWMC")+"违法行为(代码"+CommonUtil.getString(data, "WFXWDM")+")。";
        String pCfyj=   
                "　　根据"+CommonUtil.getString(data, "CFYJ")+"之规定，决定处以：";
        String pCfjg="";
        // Any CFJG other than "0" prints as a fine, with the amount written out by GetChinaNumber.
        // JKFS "2" ticks payment within fifteen days at JKYH, "1" ticks payment on the spot, and
        // any other value prints no payment line.
        if("0".equals(CommonUtil.getString(data, "CFJG"))){
            pCfjg+="[√]警告　　[　]________罚款\n";
        }else{
            pCfjg+="[　]警告 [√]"+
                    CommonUtil.GetChinaNumber(CommonUtil.getString(data, "FK"))+"罚款("+CommonUtil.getString(data, "FK")+"元)\n";
            if("2".equals(CommonUtil.getString(data, "JKFS"))){
                pCfjg+="[　]当场缴纳罚款\n[√]持本决定书在十五日内到"+CommonUtil.getString(data, "JKYH")+
                        "缴纳罚款。逾期不缴纳的，每日按罚款额的百分之三加处罚款。";
            }else if("1".equals(CommonUtil.getString(data, "JKFS"))){
                pCfjg+="[√]当场缴纳罚款\n[　]持本决定书在十五日内到"+CommonUtil.getString(data, "JKYH")+
                        "缴纳罚款。逾期不缴纳的，每日按罚款额的百分之三加处罚款。";
            }
        } 
        // The formatter is replaced with a date-only pattern for KDSJ in the footer.
        sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
        String pJdstx= "  如不服本决定，可以在收到本决定书之日起六十日内向"+
                CommonUtil.getString(data, "XZFY")+"申请行政复议；或者依照<<中华人民共和国行政诉讼法>>在六个月内向"+
                CommonUtil.getString(data, "XZSS")+"提起行政诉讼。";
        // When CFDDMC is empty, the penalty place falls back to the violation place built above.
        String pBoot="处罚地点： "+(CommonUtil.isEmpty(CommonUtil.getString(data, "CFDDMC"))?wfcds:data.get("CFDDMC"))+"\n"+
                "交通警察： "+CommonUtil.getString(data, "ZQMJXM")+"\n"+
                "　　　　　　"+sdf.format(data.get("KDSJ"))+"\n"+
                "执勤民警已履行告知程序\n\n"+
                "被处罚人签名：____________\n"+
                "签字日期：     年   月  日\n\n"+
                "备注:___________________\n";
        String pGz=("");
        // Up to three notices are appended in order: points when KF > 0, a 9-point warning when
        // JFGZ ≥ 9, and the count of unhandled camera records.
        if(CommonUtil.getInt(data, "KF")>0){
            pGz+="根据《机动车驾驶证申领和使用规定》记"+
                    CommonUtil.getString(data, "KF")
                    +"分。";
        } 
        if( CommonUtil.getInt(data, "JFGZ")>=9){
            pGz+=("你在本记分周期内累积记分已达9分，特此告知。" );
        }
        // An empty WFGZ is taken as 0 before getInt is used.
        int wfgz= CommonUtil.isEmpty(CommonUtil.getString(data, "WFGZ"))?0: CommonUtil.getInt(data, "WFGZ");
        if( wfgz>0){
            pGz+=("你驾驶的机动车，有"+CommonUtil.getString(data, "WFGZ" )+"次电子监控设备记录的交通安全违法行为尚未处理。特此告知。" );
        }
        // Sections are joined in a fixed order with a newline after each, and the title is
        // prefixed with a space.
        return  " "+pTitle+"\n" +
                pWslb+"\n  \n" +
                pJbxx+"\n" +
                pWfxx+"\n" +
                pCfyj+"\n" +
                pCfjg+"\n" +
                pJdstx+"\n" +
                pBoot+"\n"+ 
                pGz+"\n";
    }
}

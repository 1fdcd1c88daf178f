/*
 * Settings screen that shows the stored print, ID-card recognition, barcode scan and network
 * choices plus the server address and software name, lets the user change each one through
 * CommChooseActy, and writes them back to the private "share" preferences. InitData fills the
 * fields from those preferences and picks defaults from the screen width in pixels, or from
 * whether ICard.Open succeeds, when a value is missing. Each picker is launched with a request
 * code from 0 to 3, which onActivityResult uses to update the matching m_curr field and label.
 * After confirmation, saving commits everything, calls ApplicationEx.reset and returns to Login;
 * the NET_TYPE written here decides whether ApnConfig.init changes the APN.
 */
package com.selvelix.jwt.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.ABoutActy;
import com.selvelix.jwt.acty.CommChooseActy;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.acty.Login;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.util.PixelUtils;
import com.rsk.api.ICard;

public class SettingActivity extends JWTActivity {

    /**
     * Preference keys under which the choices are stored as strings; ApnConfig.init also reads
     * NET_TYPE.
     */
    public static final String PRINT_TYPE = "PRINT_TYPE";
    public static final String NET_TYPE = "NET_TYPE";
    public static final String SFZ_TYPE = "SFZ_TYPE";
    public static final String SCAN_TYPE = "SCAN_TYPE";
    
    private EditText m_server_addr_et, m_app_name_et;
    /**
     * Pending selections held as strings until save() writes them; values that come from picker
     * results are the req_param_index strings.
     */
    private String m_currPrintType,m_currICType,m_currSbcType,m_currNetType;
    /**
     * Notice shown when the card reader cannot be opened; m_handler dismisses it.
     */
    private NewProgressDialog m_dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        
        InitView();
        InitData();
    }

    private void InitView() {
        m_server_addr_et = (EditText) findViewById(R.id.server_addr_et);
        m_app_name_et = (EditText) findViewById(R.id.app_name_et);
    }

    private void InitData() {
        // Defaults apply only when a key is absent from the preferences.
        m_app_name_et.setText(getSharedPreferences().getString("SOFTWARE_NAME", "示例出品"));
        m_server_addr_et.setText(getSharedPreferences().getString("SVC_HOST", "203.0.113.10:5050"));
        
        String type = getSharedPreferences().getString(PRINT_TYPE, "");
        // With no stored print type, a screen width of 3240 px selects "BlueTooth" and 1440 px
        // selects "P2"; any other width leaves it empty.
        if(TextUtils.isEmpty(type)) {
            if(PixelUtils.getWidthOfPixel(this) == 3240){
                type = "BlueTooth";
            } else if (PixelUtils.getWidthOfPixel(this) == 1440) {
                type = "P2";
            }
        }
        m_currPrintType = type;
        setTextViewTip(R.id.print_type_tv, m_currPrintType);
        
        type = getSharedPreferences().getString(SFZ_TYPE, "");
        // With no stored value, probing ICard.Open picks the built-in reader ("1") when it returns
        // 0; setIcCardScanType closes the reader again afterwards.
        if(TextUtils.isEmpty(type)) {
            if(ICard.Open() == 0){
                type = "1";
            } else {
                type = "0";
            }
        }
        
        // The stored or defaulted value must be a number that indexes R.array.sfzType, because
        // parseInt throws otherwise.
        int sfzType = Integer.parseInt(type);
        setIcCardScanType(sfzType);
        
        type = getSharedPreferences().getString(SCAN_TYPE, "-1");
        // "-1" marks an absent scan type; a width of 1440 px defaults to index 1, and every other
        // width defaults to 0.
        if("-1".equals(type)) {
            if (PixelUtils.getWidthOfPixel(this) == 3240) {
                type = "0";
            } else if (PixelUtils.getWidthOfPixel(this) == 1440) {
                type = "1";
            } else {
                type = "0";
            }
        }
        int nSbcType = Integer.parseInt(type);
        String[] sbcType = getResources().getStringArray(R.array.scanType);
        // Each array entry must contain '#': the label shown is the text before it, so an entry
        // "A#B" shows "A". Without '#', indexOf returns -1 and subSequence throws.
        String sbc = sbcType[nSbcType].subSequence(0, sbcType[nSbcType].indexOf("#")).toString();
        m_currSbcType = type;
        setTextViewTip(R.id.sbc_type_tv, sbc);
        
        type = getSharedPreferences().getString(NET_TYPE, "0");
        int nNetType = Integer.parseInt(type);
        
        String[] netType = getResources().getStringArray(R.array.netType);
        // The net type uses the same index-and-'#' rule against R.array.netType, defaulting to
        // index 0.
        String net = netType[nNetType].subSequence(0, netType[nNetType].indexOf("#")).toString();
        m_currNetType = type;
        setTextViewTip(R.id.net_type_tv, net);
    }

    /**
     * Each picker case passes the choices array, a title, and a REQ_CODE equal to the request
     * code, so the result returns to the matching case in onActivityResult. The back button leaves
     * without saving.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.set_back_iv:
            finish();
            break;
        case R.id.print_type_layt: //打印类型设置
            Intent mIntent = new Intent();
            Bundle data = new Bundle();
            String[] choices = getResources().getStringArray(R.array.printType);
            data.putStringArray("SHOW_DATA", choices);
            data.putString("SHOW_TITLE", "打印类型");
            mIntent.putExtra("DATA_KEY", data);
            mIntent.putExtra("REQ_CODE", 0);
            mIntent.setClass(this, CommChooseActy.class);
            startActivityForResult(mIntent, 0);
            break;
        case R.id.ic_type_layt: //身份证识别类型设置
            mIntent = new Intent();
            data = new Bundle();
            choices = getResources().getStringArray(R.array.sfzType);
            data.putStringArray("SHOW_DATA", choices);
            data.putString("SHOW_TITLE", "身份证识别");
            mIntent.putExtra("DATA_KEY", data);
            mIntent.putExtra("REQ_CODE", 1);
            mIntent.setClass(this, CommChooseActy.class);
            startActivityForResult(mIntent, 1);
            break;
        case R.id.sbc_type_layt: //扫一扫类型设置
            mIntent = new Intent();
            data = new Bundle();
            choices = getResources().getStringArray(R.array.scanType);
            data.putStringArray("SHOW_DATA", choices);
            data.putString("SHOW_TITLE", "条码识别");
            mIntent.putExtra("DATA_KEY", data);
            mIntent.putExtra("REQ_CODE", 2);
            mIntent.setClass(this, CommChooseActy.class);
            startActivityForResult(mIntent, 2);
            break;
        case R.id.net_type_layt: //网络类型设置
            mIntent = new Intent();
            data = new Bundle();
            choices = getResources().getStringArray(R.array.netType);
            data.putStringArray("SHOW_DATA", choices);
            data.putString("SHOW_TITLE", "网络类型");
            mIntent.putExtra("DATA_KEY", data);
            mIntent.putExtra("REQ_CODE", 3);
            mIntent.setClass(this, CommChooseActy.class);
            startActivityForResult(mIntent, 3);
            break;
        case R.id.about_layt: //关于本软件
            mIntent = new Intent();
            mIntent.setClass(this, ABoutActy.class);
            startActivity(mIntent);
            break;
        case R.id.set_save_tv: //保存
            doSave();
            break;
        default:
            break;
        }
    }

    /**
     * Both buttons close the screen: saving restarts at Login with FLAG_ACTIVITY_CLEAR_TOP, while
     * declining discards the pending choices.
     */
    private void doSave() {
        NewCustomDialog.Builder ab = new NewCustomDialog.Builder(SettingActivity.this);
        ab.setTitle("提示");
        ab.setMessage("是否保存更改?保存后将重新登录。 ");
        ab.setPositiveButton("保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // save runs before Login starts, so the new preferences are committed and the
                // application is reset first.
                save();
                Intent t = new Intent();
                t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                t.setClass(SettingActivity.this, Login.class);
                startActivity(t);
                finish();
            }
        });
        ab.setNegativeButton("不保存", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        ab.show();
    }

    /**
     * resultCode is not checked; a null Intent, such as when the picker returns without a choice,
     * keeps the previous value. Case 1 probes the reader again, so choosing the built-in reader
     * may fall back to 0.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 0:
            if(data != null) {
                m_currPrintType = data.getStringExtra("req_param_index");
                setTextViewTip(R.id.print_type_tv, data.getStringExtra("req_param"));  
            }
            break;
        case 1:
            if(data != null) {
                m_currICType = data.getStringExtra("req_param_index");
                setIcCardScanType(Integer.parseInt(m_currICType));
            }
            break;
        case 2:
            if(data != null) {
                m_currSbcType = data.getStringExtra("req_param_index");
                setTextViewTip(R.id.sbc_type_tv, data.getStringExtra("req_param"));
            }
            break;
        case 3:
            if(data != null) {
                m_currNetType = data.getStringExtra("req_param_index");
                setTextViewTip(R.id.net_type_tv, data.getStringExtra("req_param"));
            }
            break;
        default:
            break;
        }
    }

    /**
     * SVC_HOST is written only when CommonUtil.isnotnull accepts the field, so otherwise the old
     * host stays; the software name is stored under both APP_NAME and SOFTWARE_NAME.
     */
    private void save() {
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        String host = m_server_addr_et.getText().toString();
        if(CommonUtil.isnotnull(host)) {
            edit.putString("SVC_HOST", host);
        }
        
        edit.putString(PRINT_TYPE, m_currPrintType);
        edit.putString(NET_TYPE, m_currNetType);
        edit.putString(SFZ_TYPE, m_currICType);
        edit.putString(SCAN_TYPE, m_currSbcType);
        
        edit.putString("APP_NAME", m_app_name_et.getText().toString());
        edit.putString("SOFTWARE_NAME", m_app_name_et.getText().toString());
        // commit writes synchronously, so the values are stored before app.reset runs.
        edit.commit();
        ApplicationEx app = (ApplicationEx) getApplication();
        app.reset();
    }
    
    /**设置身份证扫描类型**/
    private void setIcCardScanType(int type) {
        // For type 1 the reader is opened as a test; on failure a notice appears for two seconds
        // (message 0 to m_handler) and the type falls back to 0. Other types leave m_currICType as
        // it was.
        if(type == 1) {//打开内置的识别模块
            if(ICard.Open() == 0) {
                m_currICType = "1";
            } else {
                m_dialog = NewProgressDialog.show(this, "移动设备不支持读卡器识别身份证", false);  
                m_handler.sendEmptyMessageDelayed(0, 2000);
                type = 0; m_currICType = "0";
            }
        }
        // Close runs on every path, so the reader opened by a probe is released.
        ICard.Close();
        
        String[] sfzType = getResources().getStringArray(R.array.sfzType);
        // The label is taken from the text before '#' in the sfzType entry at the possibly
        // downgraded index.
        String st = sfzType[type].subSequence(0, sfzType[type].indexOf("#")).toString();
        setTextViewTip(R.id.ic_type_tv, st);
    }
    
    /**设置TextView的显示*/
    private void setTextViewTip(int vId, String tip) {
        TextView tv = (TextView)findViewById(vId);
        tv.setText(tip);
    }
    
    /**
     * Returns the current text of the TextView with the given id; it throws if the id is not in
     * the layout.
     */
    protected String getTextView(int vId) {
        TextView tv = (TextView)findViewById(vId);
        return tv.getText().toString();
    }
    
    /**
     * Message 0 dismisses the reader notice; returning false lets the Handler's own handleMessage
     * run as well.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
            case 0:
                if (m_dialog != null)
                    m_dialog.dismiss();
                break;
            default:
                break;
            }
            return false;
        }
    });
    
    /**
     * Uses the same private "share" file that ApnConfig.init reads, so every preference read and
     * write on this screen goes there.
     */
    @Override
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("share", Context.MODE_PRIVATE);
    }
}

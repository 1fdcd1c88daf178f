/*
 * Runs the login screen: it checks that a server host is configured, shows a scrolling status log,
 * polls the printer and the input fields on background threads, and starts network setup each time
 * the screen resumes. The login button and a successful fingerprint both start LoginRunnable,
 * which validates credentials through UserBean, builds the dictionaries and opens MainWindow.
 * Progress dialogs and the update prompt go through the shared ProgressHandle, while worker
 * threads report through info(). A SIM binding stored in the "test1" preferences must match the
 * device's IMEI and IMSI on every login after the first. Ten wrong passwords in one activity
 * instance delete local app data.
 */
package com.selvelix.jwt.acty;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.gov.dalvenia.jwt.bean.UserBean;
import cn.gov.dalvenia.util.FileUtil;
import cn.gov.dalvenia.util.SDCardInfo;
import cn.gov.dalvenia.util.SDCardUtil;
import cn.gov.dalvenia.util.SDFileUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.bean.GpsBean;
import com.selvelix.jwt.bean.MsgBean;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.component.FingerprintFragement;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.dict.DictManager;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.setting.ApnConfig;
import com.selvelix.jwt.setting.SettingActivity;
import com.selvelix.jwt.setting.Update;
import com.selvelix.jwt.util.LoginInfoShowView;
import com.zkc.helper.printer.Device;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.pinter.activity.PrintSettingActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Activity that owns the login form. It creates its worker threads in init() and stops them only
 * when isDestroyed() turns true.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat", "SdCardPath", "UseValueOf"})
public class Login extends JWTActivity implements View.OnFocusChangeListener {
    // Key in the "firstStart" preferences. It is absent until the first successful login, so
    // isFirstStart() reads its default of true.
    static final String FIRST_START = "FirstCount";
    static final String COUNTS_KEY = "Count";
    // Performs the credential check through loginJH; built in init() from the activity context.
    private UserBean bean;
    private EditText jh;
    private EditText password;
    private LoginInfoShowView info;
    private static String sd_Card;
    // Overwritten every 500 ms by the input polling thread with the trimmed field text. On a first
    // login, pwd is what gets stored as login_pwd.
    private String pwd;
    private String name;
    private Thread printerStateThread;
    // Filled by getIMEI()/getIMSI() at the end of init(), with "0" substituted for null. They are
    // compared with the bound values in the "test1" preferences.
    private String imei;
    private String imsi;
    private ScrollView scroll;
    private NewProgressDialog pd;
    private Update update;
    private boolean hasNewVersion;
    // Result map of the last loginJH call. checkPassword treats RESULT_CODE "0" as success, and
    // getError reads the same map on failure.
    private Map<String, String> loginCheck;
    // Set by check() just before its network thread starts.
    boolean checked = false;

    //============================Printer部分
    public static PrinterClass pl = null;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    // Gates the printer status poll. It is cleared once the printer reports state 4 or 5, so
    // PrintSettingActivity is launched only once, and onRestart sets it again.
    public static boolean checkState = true;
    private String m_testHost = "http://203.0.113.10/jwt/";
    private TextView m_login_tv;
    private ApplicationEx m_app;

    private static final String TAG = "Login";
    private FingerprintFragement fingerprint;
    // InitView must run before InitData because the button-state handler created in init() toggles
    // m_login_tv.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        InitView();
        InitData();
    }

    private void InitView(){
        m_login_tv = (TextView)findViewById(R.id.login_tv);
    }

    // Everything after validateConfig depends on a configured server. When no server is configured
    // the activity finishes, and validateConfig has already opened SettingActivity.
    private void InitData(){
        m_app = (ApplicationEx)getApplication();
        if(validateConfig()){
            // pdHandle is created here, on the UI thread, so its messages are handled on the main
            // looper; disableLogin and enableLogin need it to exist.
            pdHandle = new ProgressHandle();
            try {
                init();
                // Prefills the badge field with the last user who logged in successfully, or with
                // "" when there was none.
                String sUserJh = m_app.m_sharedPref.getPrefValue("USER_JH","");
                jh.setText(sUserJh);
            } catch (Exception e) {
                e.printStackTrace();
                info(e.getMessage());
            }
            info("版本:"+getString(R.string.version));
            initFingerprint();
            // Reports the SIM binding status in the log. It compares the stored binding with
            // imei/imsi, which init() has already set. Any mismatch, or no stored binding (""),
            // reports the card as unbound.
            new Thread(){
                @SuppressLint("SdCardPath")
                @Override
                public void run() {
                    SharedPreferences bindingPrefs = getSharedPreferences("test1", Context.MODE_PRIVATE);
                    String boundImei = bindingPrefs.getString("IMEI","");
                    String boundImsi = bindingPrefs.getString("IMSI","");
                    info(boundImei);
                    info(boundImsi);
                    if(boundImei.equals(imei) && boundImsi.equals(imsi)){
                        // Even with matching IDs, the card counts as bound only when this file
                        // exists.
                        if(SDFileUtil.fileIsExist("/sdcard1/jwtest/test.jpg")){
                            info("你所用的卡已经授权绑定");
                        }else{
                            info("你所用的卡未经授权绑定");
                        }
                    }else{
                        info("你所用的卡未经授权绑定");
                    }
                }
            }.start();
        }else{
            finish();
        }
    }

    private boolean validateConfig(){
        boolean bFirstRun = m_app.m_sharedPref.getPrefValue("first_run",true);
        if(!bFirstRun){
            String sServerHost = getSharedPreferences().getString("SVC_HOST", null);
            if(sServerHost != null){
                String apk_url = "http://"+sServerHost+"/apk/";
                update = new Update(Login.this, getPackageName(), apk_url, msgHandler);
                return true;
            }
        }else{
            m_app.m_sharedPref.setPrefValue("first_run",false);
            m_handler.sendEmptyMessageDelayed(0,0);
        }
        Intent intent = new Intent();
        // NEW_TASK is set because the intent is built on the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), SettingActivity.class);
        startActivity(intent);
        return false;
    }
    // Message 0, sent on first run, deletes the context_cache data. Every other message is
    // ignored.
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what){
                case 0:
                    FileUtil.delete(Login.this, context_cache);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    private void ShowMsg(String msg){
        Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }
    //============================Printer部分
    private boolean checkData(List<Device> data,Device device){
        boolean flg=false;
        for (Device equipment : data) {
            if(equipment.deviceAddress.equals(device.deviceAddress)){
                flg=true;
                break;
            }
        }
        return flg;
    }

    @Override
    protected void onRestart(){
        // Re-arms printer polling when the user comes back, typically from PrintSettingActivity.
        checkState=true;
        super.onRestart();
    }
    //============================Printer部分
    boolean setSuccess = false;

    // Binds the views, starts the printer and input polling threads, creates the UserBean and
    // reads the device IDs. These steps can throw, and InitData then logs the message.
    private void init() throws Exception {
        info = (LoginInfoShowView) findViewById(R.id.textView_info);
        scroll = (ScrollView) findViewById(R.id.scrollView1);
        jh = (EditText) findViewById(R.id.JH);
        password = (EditText) findViewById(R.id.PASS_WORD);
        jh.setOnFocusChangeListener(this);
        //Printer部分
        printerStateThread = new Thread(){
            @Override
            public void run() {
                while(!isDestroyed()){
                    if(checkState){
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        info.post(new Runnable() {
                            @Override
                            public void run() {
                                // Without a PrinterClass instance no status line is written.
                                if(pl!=null){
                                    if(pl.getState()==3){
                                        info(getResources().getString(R.string.str_connected));
                                    }else if(pl.getState()==2){
                                        info(getResources().getString(R.string.str_connecting));
                                    }else if(pl.getState() == 4 || pl.getState() == 5){
                                        checkState = false;
                                        info(getResources().getString(R.string.str_disconnected));
                                        Intent t = new Intent();
                                        t.setClass(Login.this,PrintSettingActivity.class);
                                        // REORDER_TO_FRONT brings an existing PrintSettingActivity
                                        // forward instead of stacking a new one.
                                        t.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(t);
                                    }else{
                                        info(getResources().getString(R.string.str_disconnected));
                                    }
                                }
                            }
                        });
                    }
                }
            }};
        printerStateThread.start();
        //Printer部分
        bean = new UserBean(getContext());
        /////////////////////////////////动态设置button与input状态

        Handler handler=new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Message 2 makes the login button clickable and message 3 makes it unclickable;
                // both are sent by the polling thread below.
                if(msg.what==2){
                    m_login_tv.setClickable(true);
                }else if(msg.what==3){
                    m_login_tv.setClickable(false);
                }
            };
        };

        // Every 500 ms it trims both fields and enables login only when neither is empty. For
        // example, a badge of "  " with any password trims to "" and sends message 3.
        new Thread(new Runnable() {
            public void run() {
                while(!isDestroyed()){
                    name = jh.getText().toString().trim();		//trim() 去掉字符串 首尾 空格
                    pwd = password.getText().toString().trim();
                    if(TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)){
                        Message msg=new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                    }else{
                        Message msg=new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    android.os.SystemClock.sleep(500);
                }
            }
        }).start();
        /////////////////////////////////
        //获取IMEI、IMSI
        imei = getIMEI();
        // Both IDs are read only here, so the binding thread in InitData and login() see the
        // values from this call.
        imsi = getIMSI();

    }
    // Static and assigned in InitData; disableLogin, enableLogin and checkUpdate all post to it.
    public static ProgressHandle pdHandle;
    // Shows the progress dialog first, then logs in on a worker thread. LoginRunnable dismisses
    // the dialog when it finishes, whatever the outcome.
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_tv:
                disableLogin("登录中");
                new Thread(new LoginRunnable()).start();
                break;
            case R.id.login_set_tv:
                info("设置");
                Intent i = new Intent();
                i.setClass(this, SettingActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    // Starts the cn.gov.dalvenia MainPage component with the stored badge number and cached
    // password in the XLPC_CONFIG bundle. Both values are "" if nobody has logged in yet.
    public void openXLPC(View v) {
        Intent t = new Intent();
        ComponentName componentName = new ComponentName("com.selvelix.jwt", "cn.gov.dalvenia.xlpc.activity.main.MainPage");
        t.setComponent(componentName);
        t.putExtra("TYPE", "xlpc");
        t.putExtra("SEND_LOG", false);
        Bundle b = new Bundle();
        String jh = getSharedPreferences().getString("USER_JH", "");
        String pwd = getSharedPreferences().getString("PWD_CACHE", "");
        b.putString("USER_JH", jh);
        b.putString("PWD_CACHE", pwd);
        t.putExtra("XLPC_CONFIG", b);
        startActivity(t);
    }

    // Initialises the local dictionary file, then runs intiDict once for each bean in turn.
    // setBean swaps the target before each call, and progress is reported through pdHandle.
    private void initDict() throws Exception {

        HistoryMgr history = new HistoryMgr(ctx);
        history.dao.queryForId("1111");
        DictManager dictManager = new DictManager(getApplicationContext());
        dictManager.setHandler(pdHandle);
        dictManager.setBean(getDictBean());

        dictManager.initLocalDictFile();
        dictManager.intiDict();

        GpsBean gpsBean = new GpsBean(getContext(), getApplicationContext());
        dictManager.setBean(gpsBean);
        dictManager.intiDict();

        XCZFBean xczfBean = new XCZFBean(getContext(), getApplicationContext());
        dictManager.setBean(xczfBean);
        dictManager.intiDict();

        MsgBean msgBean = new MsgBean(getContext(), getApplicationContext());
        dictManager.setBean(msgBean);
        dictManager.intiDict();

    }

    // Shows a progress dialog and runs initNetwork on a worker thread. On success enableLogin
    // closes the dialog; on an exception info(e) closes it through InfoThread.
    private void check() {
        disableLogin("网络初始化");
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    initNetwork();
                    enableLogin();
                } catch (Exception e) {
                    info(e);
                    e.printStackTrace();
                }
            }
        });
        checked = true;
        t.start();
    }

    // Sends SHOW_PROGRESS with the title in the "pd_title" extra, so it can be called from worker
    // threads as well as the UI thread.
    private void disableLogin(final String pd_title) {
        runOnUiThread(new Runnable() {

            public void run() {
                Message msg = pdHandle.obtainMessage(ProgressHandle.SHOW_PROGRESS);
                Bundle data = new Bundle();
                data.putString("pd_title", pd_title);
                msg.setData(data);
                pdHandle.sendMessage(msg);
            }
        });
    }

    // Sends DIS_PROGRESS, which dismisses the current progress dialog if there is one.
    private void enableLogin() {
        runOnUiThread(new Runnable() {

            public void run() {

                Message msg = pdHandle.obtainMessage(ProgressHandle.DIS_PROGRESS);
                pdHandle.sendMessage(msg);
            }
        });
    }

    // Registers the callback of the fingerprint fragment. A success reuses the normal login path,
    // with the cached password put into the password field.
    protected void initFingerprint() {

        fingerprint = (FingerprintFragement) getFragmentManager().findFragmentById(R.id.fragment1);
        fingerprint.setCallBack(new FingerprintFragement.callBack() {

            @Override
            public void execute(Object... rst) {

                // rst[0] carries the match result as a Boolean; a null array or false counts as a
                // failed attempt.
                if (rst == null || !(boolean) rst[0]) {
                    msgHandler.info("指纹验证失败！请重新尝试 ");

                } else {

                    disableLogin("登录中");
                    String pwd = Login.this.getSharedPreferences().getString("PWD_CACHE", "");
                    password.setText(pwd);
                    new Thread(new LoginRunnable()).start();

                }
            }

        });
    }

    @Override
    protected void initCrashHandler() {

    }

    private final class LoginRunnable implements Runnable {
        public void run() {
            try {
                if (!update.toDownload) {
                    login(jh.getText().toString(), password.getText().toString());
                }
            } catch (Exception e) {
                info(e.getMessage());
                e.printStackTrace();
            }
            enableLogin();
        }
    }

    // Handler on the UI looper for dialogs and log lines posted from worker threads. The what
    // codes are the constants below plus 5.
    public class ProgressHandle extends Handler {
        private static final int SHOW_PROGRESS = 0x02;
        private static final int DIS_PROGRESS = 0x04;
        private static final int POPUP_DIALOG = 0x03;
        private static final int REMOTE_PRINT = 0x07;

        public ProgressHandle() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // Dismisses any previous dialog first, so only one progress dialog is shown at
                    // a time.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    final String pd_title = msg.getData().getString("pd_title");
                    pd = NewProgressDialog.show(Login.this, pd_title);
                    break;
                case POPUP_DIALOG:
                    dialogYesNo("版本有更新是否更新？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            synchronized (update) {
                                update.toDownload = true;
                                update.notifyAll();
                            }

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing not to update also re-enables the login button.
                            Login.this.m_login_tv.setEnabled(true);
                            synchronized (update) {
                                update.toDownload = false;
                                update.notifyAll();
                            }

                        }
                    });
                    break;
                case DIS_PROGRESS:
                    if (pd != null) {
                        pd.dismiss();
                    }
                    break;
                // Code 5 has no named constant. It shows an alert whose button opens the system
                // APN settings screen.
                case 5:
                    String title = "自动设置失败请手工创建专用接入点!";
                    Login.this.alert(title, "设置APN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //跳系统APN设置页面
                            Intent i_apn = new Intent("android.settings.APN_SETTINGS");
                            Login.this.startActivity(i_apn);
                        }
                    });
                    break;
                case REMOTE_PRINT:
                    // msg.obj must be a String. It is appended with an HH:mm:ss timestamp, the
                    // same format info() uses.
                    String msgg = (String) msg.obj;
                    String t = new SimpleDateFormat("HH:mm:ss").format(new Date());
                    info.append(t + "\t" + msgg + "\n");
                    // The 10 ms delay lets the view grow with the new line before scrolling to its
                    // full height.
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scroll.scrollTo(0, info.getHeight());
                        }
                    }, 10);

                    break;
            }
            super.handleMessage(msg);
        }
    }

    // Used only as a Runnable through runOnUiThread, so run() touches the views on the UI thread.
    // It holds either a text line or an exception.
    class InfoThread extends Thread {
        Exception e;
        String string;

        public InfoThread(String string) {
            this.string = string;
        }

        public InfoThread(Exception e) {
            this.e = e;
        }

        @Override
        public void run() {
            String t = new SimpleDateFormat("HH:mm:ss").format(new Date());
            // An exception is logged as "异常:" plus its message and also dismisses the progress
            // dialog. This is how check() closes the dialog after a failure.
            if (e != null) {
                e.printStackTrace();
                string = "异常:" + e.getMessage();
                pd.dismiss();
            }
            info.append(t + "\t" + string + "\n");
            scroll.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll.scrollTo(0, info.getHeight());
                }
            }, 10);
        }
    }

    // Callable from any thread, because the append is moved onto the UI thread.
    @Override
    protected void info(String string) {
        InfoThread infoThread = new InfoThread(string);
        runOnUiThread(infoThread);
    }

    protected void info(Exception e) {
        InfoThread infoThread = new InfoThread(e);
        runOnUiThread(infoThread);
    }

    // Network setup repeats on every resume, including the return from settings or printer
    // screens.
    @Override
    protected void onResume() {
        super.onResume();
        getSharedPreferences().getString("APP_NAME", null);
        check();
    }

    // Points the context at SVC_HOST, or at "" when it is missing, then tries APN setup. Its
    // exceptions are logged and not rethrown, so check() still calls enableLogin.
    protected void initNetwork() throws Exception {
        info("设置网络...");
        SharedPreferences prefs = getSharedPreferences();
        String host = prefs.getString("SVC_HOST", "");
        getContext().setServiceURL(host);
        try {

            setSuccess = ApnConfig.init(this, msgHandler);
            if (setSuccess) {
                info("设置专用网络连接成功");
            }
        } catch (Exception e) {
            info(e);
        }

    }

    private void checkUpdate() {
        if (setSuccess) {
            info("版本检测");
            try {
                hasNewVersion = update.checkVersion();
                if (hasNewVersion) {
                    Message msg = pdHandle.obtainMessage(ProgressHandle.POPUP_DIALOG);
                    pdHandle.sendMessage(msg);
                    synchronized (update) {
                        update.wait();

                        if (!update.toDownload) {
                            info("取消更新");

                        } else {
                            info("版本升级...");
                            info("版本下载...");
                            try {
                                update.update();
                            } catch (Exception e) {
                                info("下载失败!" + e.getMessage());
                            }
                        }
                    }
                } else {
                    info("未发现新版本...");
                }
            } catch (Exception e) {
                info("检测出错！" + e.getMessage());
            }

        }

    }

    // Stores the badge number, password, the getNumber() value and the device IDs in the shared
    // user info before any check, then requires both strings to be non-empty.
    private void login(String JH, String PASS_WORD) {
        info("登陆");

        getContext().getUserInfo().put("jh", JH);
        getContext().getUserInfo().put("password", PASS_WORD);
        getContext().getUserInfo().put("dhhm", getNumber());
        getContext().getUserInfo().put("imei", imei);
        getContext().getUserInfo().put("imsi", imsi);

        if (JH.length() != 0 && PASS_WORD.length() != 0) {
            //设置省电模式为“不启用”
            SharedPreferences power_sp = getSharedPreferences("power", Context.MODE_PRIVATE);
            Editor power_editor = power_sp.edit();
            power_editor.putBoolean("power_status", false);
            power_editor.commit();
            //记录APP已运行
            SharedPreferences startPrefs = getSharedPreferences("start", Context.MODE_PRIVATE);
            Editor editor = startPrefs.edit();
            editor.putString("Count", "运行了一次");
            editor.commit();
            //读取手机卡绑定情况
            SharedPreferences bindingPrefs = getSharedPreferences("test1", Context.MODE_PRIVATE);
            String boundImei = bindingPrefs.getString("IMEI","");
            String boundImsi = bindingPrefs.getString("IMSI","");
            try {
                if (checkPassword(JH, PASS_WORD)) {

                    // Merges every entry of the server result into the user info that later
                    // screens read.
                    getContext().getUserInfo().putAll(loginCheck);

                    // The badge number and password are cached only after a successful check.
                    Editor edit = getSharedPreferences().edit();
                    edit.putString("USER_JH", JH);
                    // The fingerprint login and openXLPC log in with this password.
                    edit.putString("PWD_CACHE", PASS_WORD);
                    edit.commit();
                    initDict();

                    //判断第一次登录APP
                    if (isFirstStart()) {
                        m_app.m_sharedPref.setPrefValue("login_pwd",pwd);
                        getSharedPreferences("firstStart", Context.MODE_PRIVATE).edit().putBoolean(FIRST_START, false).commit();
                        bindingPrefs.edit().putString("IMEI", imei).putString("IMSI", imsi).commit();
                        enterMainWindow();
                    } else {
                        info("不是第一次运行");
                        if (boundImei.equals(imei) && boundImsi.equals(imsi)) {
                            enterMainWindow();
                        } else {
                            info("你所用的卡未经授权绑定");
                        }
                    }
                } else {
                    info("你输入的密码错误");
                    // count is an instance field, so it starts again at 0 when the activity is
                    // recreated. The ninth failure adds the warning, and the tenth and every later
                    // failure also run deletefile().
                    count++;
                    info("已输错" + count + "次");
                    if (count > 8) {
                        info("输入错误次数若超过10次将删除警务通数据");
                    }
                    if (count >= 10) {
                        deletefile();
                    }
                    // If loginJH returned null, getError fails on the null map and the catch below
                    // shows the generic login error.
                    info(getError(loginCheck));
                }
            } catch (Exception e) {
                info("登陆异常,请联系管理员");
                e.printStackTrace();
            }
        } else {
            info("警号或密码为空,请填写后登陆！");
        }
    }

    // Defaults to true until the first successful login writes false.
    private boolean isFirstStart() {
        boolean isFirstStart = getSharedPreferences("firstStart", Context.MODE_PRIVATE).getBoolean(FIRST_START, true);
        return isFirstStart;
    }

    int count = 0;

    // Clears context_cache, then removes the JWTGBA tree under external storage with its Photo,
    // Video and Audio folders, plus two image files on /sdcard.
    private void deletefile() {
        FileUtil.delete(this, context_cache);
        String SDPATH = Environment.getExternalStorageDirectory() + "/JWTGBA";
        SDFileUtil.delFile("/sdcard/test.JPG");
        SDFileUtil.delFile("/sdcard/test2.jpg");
        SDFileUtil.deleteFile(SDPATH);
        SDFileUtil.deleteDirectory(SDPATH);
        SDFileUtil.deleteDirectory("/JWTGBA");
        SDFileUtil.deleteDirectory(SDPATH + "/Photo");
        SDFileUtil.deleteDirectory(SDPATH + "/Video");
        SDFileUtil.deleteDirectory(SDPATH + "/Audio");
        SDFileUtil.DeleteFolder("/JWTGBA");
        info("警务通数据已删除");
    }


    private void read() {
        SharedPreferences bindingPrefs = getSharedPreferences("test1", Context.MODE_PRIVATE);
        String boundImei = bindingPrefs.getString("IMEI","");
        String boundImsi = bindingPrefs.getString("IMSI","");

    }

    // Sends the user to the home screen without finishing this activity.
    private void goout() {
        // 使用 Intent.ACTION_MAIN，创建一个主屏Action的隐式意图
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        // 添加一个分类 Intent.CATEGORY_HOME 为主屏 categroy
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    // Maps RESULT_CODE to a message and adds a copy of the user info to it. For example "-2" gives
    // "设备没有注册：{jh=…, imei=…}  错误编码:-2". A null or non-numeric code makes the Integer conversion
    // throw.
    private String getError(Map<String, String> loginCheck) {
        String code = loginCheck.get("RESULT_CODE");
        String error;
        // Shown on screen, so without the typed password.
        HashMap<String, String> userInfo = new HashMap<String, String>(getContext().getUserInfo());
        userInfo.remove("password");

        switch (new Integer(code)) {

            case -1:
                error = "用户名密码错误";
                break;
            case -2:
                error = "设备没有注册：" + userInfo;
                break;
            case -3:
                error = "未知错误：" + userInfo;
                break;
            case -200:
                error = "服务端系统故障";
                break;
            default:
                error = "未知故障：" + userInfo;
                break;
        }
        return error + "  错误编码:" + code;
    }

    // Finishes this activity, so Back from MainWindow does not return to the login form.
    private void enterMainWindow() {
        Intent intent = new Intent();
        intent.setClass(this, MainWindow.class);
        startActivity(intent);
        this.finish();
    }

    // Stores the result in loginCheck, where login() and getError read it later.
    private boolean checkPassword(String JH, String PASS_WORD) throws Exception {
        info("校验用户名密码");
        this.loginCheck = bean.loginJH(JH, PASS_WORD);
        if (loginCheck != null && "0".equals(loginCheck.get("RESULT_CODE"))) {
            return true;
        } else {
            return false;
        }
    }

    // The log shows the raw value, so a null appears as "IMEI:null" even though "0" is returned.
    private String getIMEI() {
        /**
         * 读取IMEI
         */
        String imei;
        TelephonyManager tm;
        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        info("IMEI:" + imei);
        if (imei == null) {
            imei = "0";
        }
        return imei;
    }

    // Like getIMEI: null is replaced by "0" after the raw value has been logged.
    private String getIMSI() {
        /**
         * 读取imsi
         */
        String imsi;
        TelephonyManager tm;

        tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();
        info("IMSI:" + imsi);
        if (imsi == null) {
            imsi = "0";
        }

        return imsi;
    }

    // Logs the map from SDCardUtil and returns it as is.
    private HashMap<String, SDCardInfo> getTF() {
        /**
         * 读取sd卡
         */
        HashMap<String, SDCardInfo> tf = SDCardUtil.getSDCardInfo(this);
        info("TF:" + tf);
        return tf;
    }

    // Returns a new random UUID joined to the app's versionName with "|", for example "3f2a…|2.1".
    // versionName stays "" when the lookup fails. login() stores this value as dhhm.
    private String getNumber() {
        PackageManager pm = this.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return UUID.randomUUID().toString() + "|" + versionName;
    }

    // Back calls the base class exit() instead of the default finish.
    @Override
    public void onBackPressed() {
        super.exit();
    }

    // Dismisses the progress dialog so it does not stay open after the screen is paused.
    @Override
    protected void onPause() {
        super.onPause();
        if (pd != null) {
            pd.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Creates the sd_Card directory when it is missing; the result is always true.
    private static boolean ExistFile() {
        File file = new File(sd_Card);
        if (!file.exists()) {
            file.mkdir();
        }
        return true;
    }


    // A focused badge field gets the ic_input_p background and the password row gets ic_input_n;
    // losing focus swaps them.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (v.getId() == R.id.JH) {

            ViewGroup.LayoutParams lt = jh.getLayoutParams();
            jh.setLayoutParams(lt);
            this.setViewBg(R.id.JH_layt, hasFocus ? R.drawable.ic_input_p : R.drawable.ic_input_n);
            password.setLayoutParams(lt);
            this.setViewBg(R.id.PASS_WORD_layt, hasFocus ? R.drawable.ic_input_n : R.drawable.ic_input_p);
        }

    }

}

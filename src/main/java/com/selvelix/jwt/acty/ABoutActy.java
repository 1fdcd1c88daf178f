package com.selvelix.jwt.acty;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.setting.Update;

/**
 * 关于界面
 *
 */
public class ABoutActy extends JWTActivity {

    private ApplicationEx m_app;

    private TextView m_version_et;

    private final String UPDATE_VERSION_HOST = "http://203.0.113.10/jwt/";

    private NewProgressDialog m_dialog;

    private Update update;

    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    m_dialog = NewProgressDialog.show(ABoutActy.this,
                            "当前应用已是最新版本！", false);
                    // Posting the dismissal as a delayed message keeps the notice on screen for
                    // two seconds without blocking the handler's thread.
                    m_handler.sendEmptyMessageDelayed(1, 2000);
                    break;
                case 1:
                    if (m_dialog != null) {
                        m_dialog.dismiss();
                    }
                    break;
                case 2:
                    showUpdateDialog();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_about);
        InitView();
        InitData();
    }

    private void InitView() {
        m_version_et = (TextView) findViewById(R.id.version_et);
    }

    private void InitData() {
        m_app = (ApplicationEx) getApplication();
        m_version_et.setText(getVersionName(this));
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.about_back_iv:
            finish();
            break;
        case R.id.check_version_layt:
            if (!isNetworkAvailable(this)) {
                Toast.makeText(getApplicationContext(),
                        "当前网络不可用，请检查网络是否连接！", Toast.LENGTH_LONG).show();
            } else {
                checkUrl();
            }
            break;
        }
    }
    
    private void checkUpdate() {
		try {
			boolean hasNewVersion = update.checkVersion();
			if (hasNewVersion) {
				// 提示用户更新
				m_handler.sendEmptyMessage(2);
				synchronized (update) {
					update.wait();
					if (update.toDownload) {
						try {
							update.update();
						} catch (Exception e) {
							msgHandler.info("下载失败!");
						}
					}
				} 

			} else {
				m_handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			msgHandler.info("检查版本更新失败!");
		}
				
	}
    
    
    
    private boolean checkUrl() {
		// first_run defaults to false. When it is true, the check is skipped and the flag is
		// cleared, so only later taps reach the server. The method returns true whenever a check
		// was started or the missing-host warning was shown.
		boolean firstRun = m_app.m_sharedPref.getPrefValue("first_run", false);
		boolean requestedUpdate = false;
		if (!firstRun) {
			String svcHost = getSharedPreferences().getString("SVC_HOST", null);
			if (svcHost != null) {
				String url = "http://" + svcHost + "/apk/";
				update = new Update(this, getPackageName(), url, msgHandler);
				// checkUpdate blocks while it waits for the user's choice, so it runs on its own
				// thread rather than the one that shows the dialog.
				new Thread(new Runnable() {
					@Override
					public void run() {
						checkUpdate();
					}
				}).start();
			} else {
				warnServerAddNotSet();
			}
			requestedUpdate = true;
		} else {
			m_app.m_sharedPref.setPrefValue("first_run", false);
		}
		return requestedUpdate;
	}
    
    
    /**
	 * 得到应用程序的版本名称
	 */
	private String getVersionName(Context context) {
		// Returns an empty string when the package lookup throws NameNotFoundException.
		String verName = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}
    
	// 警告提示
		private void warnServerAddNotSet() {
			NewCustomDialog.Builder ab = new NewCustomDialog.Builder(ABoutActy.this);
			ab.setTitle("提示");
			ab.setMessage("未确认服务器地址，请先确认服务器地址！ ");
			ab.setPositiveButton("确  定",
					new android.content.DialogInterface.OnClickListener() {
						// Confirming this warning closes the about screen.
						public void onClick(android.content.DialogInterface dialog, int which) {
							finish();
						}
					});
			ab.show();
		}
		protected void showUpdateDialog() {
			NewCustomDialog.Builder ab = new NewCustomDialog.Builder(ABoutActy.this);
			ab.setTitle("提示");
			ab.setMessage("版本有更新是否更新？ ");
			ab.setPositiveButton("更  新",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							// Each button records the choice under the update lock and wakes the
							// thread waiting in checkUpdate.
							synchronized (update) {
								update.toDownload = true;
								update.notifyAll();
							} 
						}
					});
			ab.setNegativeButton("取  消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							synchronized (update) {
								update.toDownload = false;
								update.notifyAll();
							} 
						}
					});
			ab.show();
		}

}

/*
 * Fills an EditText with an ID number from several sources and hands it to registered callbacks.
 * Preferences in the "share" file pick the sources: SFZ_TYPE "0" means OCRActivity, otherwise the
 * ICard reader, opened on a background thread; SCAN_TYPE "0" means CaptureActivity, otherwise the
 * Scanner device. Camera and device-scanner results go to the QR callback, while OCR and
 * card-reader results go to the SFZ callback. A broadcast receiver registered in initData and
 * unregistered in onDestroyView swaps the scan icon and hint, or sets the text directly.
 */
package com.selvelix.jwt.component;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.CaptureActivity;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.zhcx.OCRActivity;
import com.rsk.api.ICard;
import com.rsk.api.ICardInfo;
import com.rsk.api.Scanner;

public class SFZH extends Fragment implements View.OnClickListener {
	/**
	 * Receives the ID string once it has been placed in the input field.
	 */
	public interface callBack {
		void execute(String result);
	}

	/**
	 * Values stored in type by read; SFZHReadExecutor compares its own type against BAR_CODE.
	 */
	public static final int BAR_CODE = -1;
	public static final int SFZH_2 = 0;
	public int type = 0;

	private SharedPreferences preferences;
	private View m_view;
	EditText input;
	private ImageView scan;
	/**
	 * Package-private so SFZHReadExecutor can call it; set through setSFZCallBack.
	 */
	callBack task;
	private callBack QRtask;

	private Scanner scanner = null;
	public Scanner.ScannerResult mOnResultListener = null;
	/**
	 * Request code for CaptureActivity; OCR is 1 and DEVICE_CONNECT is 2, so onActivityResult can
	 * tell all three apart.
	 */
	public static final int picScanREQ = 100;
    private boolean isScannerOpen = false;

	private int OCR = 1;
	private int DEVICE_CONNECT = 2;
	private String scanType="";
	private String sfzType="";

	// 后台打开读卡器
	private Runnable m_openReader = new Runnable(){

		@Override
		public void run() {
			// Opens the reader only in card-reader mode; the failure toast is posted to the UI
			// thread because this runs on a worker thread.
			if(!"0".equals(sfzType)){
				int ret = ICard.Open();
				if(ret!=0){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), "设备不支持读卡器扫描二级证！",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

		}

	};

	ApplicationEx m_app = null;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		m_view = initView(inflater, container);
		initData();
		return m_view;
	}

	private View initView(final LayoutInflater inflater,
			final ViewGroup container) {
		m_view = inflater.inflate(R.layout.view_sfzh_input, container, false);

		input = (EditText) m_view.findViewById(R.id.editText1);
		scan = (ImageView) m_view.findViewById(R.id.scan_barcode);
		m_view.findViewById(R.id.sfzh_read).setOnClickListener(this);
		m_view.findViewById(R.id.scan_barcode).setOnClickListener(this);
		return m_view;

	}

	private void initData() {
		// Registered here and unregistered in onDestroyView, so each created view holds exactly
		// one registration.
		SFZH.this.regBroadCast(true);
		m_app = (ApplicationEx) getActivity().getApplication();
		preferences = getActivity().getSharedPreferences("share", Context.MODE_PRIVATE);
		scanType = preferences.getString("SCAN_TYPE", "0");
        sfzType = preferences.getString("SFZ_TYPE", "0");
		mOnResultListener = new Scanner.ScannerResult() {
			@Override
			public void onGetResult(String sfzh) {
				// Null or empty scans are ignored; otherwise the text is set and only the QR
				// callback runs.
				if (sfzh != null && !"".equals(sfzh)) {
					getInput().setText(sfzh);
					if (QRtask != null) {
						QRtask.execute(sfzh);
					}
				}
			}
		};
        scanner = new Scanner();
        scanner.SetOnScanResultListener(mOnResultListener);
        input.setSelectAllOnFocus(true);
		// Must come after sfzType is loaded above, because run() reads it. A new thread each time
		// the view is made, as onDestroyView closes the reader.
		new Thread(m_openReader).start();
	}

	public void setQRCallBack(callBack task) {
		QRtask = task;
	}

	public void setSFZCallBack(callBack task) {
		this.task = task;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code reads a different extra: "result" for the barcode screen and "sfzh"
		// for OCR. Empty values are ignored, and only OCR results reach the SFZ callback.
		if (requestCode == SFZH.picScanREQ && resultCode == Activity.RESULT_OK) {
			String sfzh = data.getExtras().getString("result");
			if (sfzh != null && !"".equals(sfzh)) {
				getInput().setText(sfzh);
				if (QRtask != null) {
					QRtask.execute(sfzh);
				}
			}
		} else if (requestCode == OCR && resultCode == Activity.RESULT_OK) {
			String sfzh = data.getExtras().getString("sfzh");
			if (sfzh != null && !"".equals(sfzh)) {
				getInput().setText(sfzh);
				if (task != null) {
					task.execute(sfzh);
				}
			}
		} else if (requestCode == DEVICE_CONNECT
				&& resultCode == Activity.RESULT_OK) {
			// A successful device connection triggers an immediate card read.
			read(SFZH.SFZH_2);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public EditText getInput() {
		return input;
	}

	private void read(int type) {
		this.type = type;
		ICardInfo info = new ICardInfo();
		// Any nonzero return is a failure; on success the id is written and passed on without the
		// empty check used in onClick.
		if (ICard.Read(info) != 0) {
			Toast.makeText(getActivity(), "读取身份证失败",Toast.LENGTH_SHORT).show();
			return;
		}
		String id = info.id_num;
		input.setText(id);
		if (task != null) {
			task.execute(id);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sfzh_read:
			 // This local shadows the sfzType field, so the OCR-or-reader choice follows the
			 // preference at click time, while opening and closing the reader follow the value
			 // read in initData.
			 String sfzType = preferences.getString("SFZ_TYPE", "0");
             android.util.Log.e("zzm debug!!!", "sfzType = "+sfzType);
			 if ("0".equals(sfzType)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), OCRActivity.class);
				startActivityForResult(intent, OCR);
			} else {
                // Times the blocking read so the success toast can show its duration in
                // milliseconds.
                long startTime = System.currentTimeMillis();

                // 读取身份证基本信息
                ICardInfo info = new ICardInfo();
                int nResult = ICard.Read(info);
                long   endTime      = System.currentTimeMillis();

                if (0==nResult){

                    Toast.makeText(getActivity(), "读取成功！耗时"+(endTime - startTime)+"毫秒\n"+info.id_num,Toast.LENGTH_SHORT).show();

                    String sfzh = info.id_num;
                    if (sfzh != null && !"".equals(sfzh)) {
                        getInput().setText(sfzh);
                        if (task != null) {
                            task.execute(sfzh);
                        }
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), "读取身份证失败",Toast.LENGTH_SHORT).show();
                }
			}
			break;
		case R.id.scan_barcode:
			// 条码扫描
			if("0".equals(scanType)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CaptureActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SFZH.picScanREQ);
			}
			else {
                // The scanner is opened on each click and its results arrive through
                // mOnResultListener; isScannerOpen lets onDestroyView close it.
                scanner.Open();
                isScannerOpen = true;
                scanner.SetCodeMode(0);
                scanner.Start();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroyView() {

		SFZH.this.regBroadCast(false);
		// Closes only a scanner that a click actually opened.
		if(!"0".equals(scanType)) {
		    if (isScannerOpen) {
		        scanner.Close();
		    }
		}
        // Matches the condition under which m_openReader opened the reader.
        if(!"0".equals(sfzType)){
        	ICard.Close();
        }
		super.onDestroyView();
	}

	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context arg0, final Intent intent) {
			String sAction = intent.getAction();
			// Broadcasts without an action are ignored.
			if (sAction == null || "".equals(sAction)) {
				return;
			}
			if ("com.selvelix.action.change_zj_type".compareTo(sAction) == 0) {
				String param = intent.getStringExtra("param");
				String param1 = intent.getStringExtra("param1");

				// param must be an integer string, or parseInt throws; the value is stored and
				// then read back. A type of 0 selects the barcode icon and one hint, any other
				// value the camera icon and the other hint, and each hint is changed only when
				// param1 is empty.
				m_app.m_sharedPref.setPrefValue("zj_type",
						Integer.parseInt(param));
				int zjType = m_app.m_sharedPref.getPrefValue(
						"zj_type", 0);
				if (zjType == 0) {
					scan.setImageResource(R.drawable.ic_comm_zj_tm_logo);
					if (TextUtils.isEmpty(param1)) {
						getInput().setHint("输入身份证号");
					}
				} else {
					scan.setImageResource(R.drawable.ic_comm_zj_sxt_logo);
					if (TextUtils.isEmpty(param1)) {
						getInput().setHint("输入证件号");
					}
				}
			} else if ("com.selvelix.action.do_sfzh".compareTo(sAction) == 0) {
				String sfzh = intent.getStringExtra("sfzh");
				// Sets the text only; no callback runs for this action.
				getInput().setText(sfzh);
			}
		}
	};

	private void regBroadCast(final boolean bReg) {
		if (bReg) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.selvelix.action.do_sfzh");
			filter.addAction("com.selvelix.action.change_zj_type");
			// From TIRAMISU on, the receiver is registered as not exported, so only the app's own
			// broadcasts reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(m_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(m_receiver, filter);
			}
		} else {
			// Unregistering a receiver that is not registered throws, so this must pair with the
			// registration in initData.
			getActivity().unregisterReceiver(m_receiver);

		}
	}
}

package com.selvelix.jwt.component;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.ApplicationEx;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.core.bt.CardReadServiceIntf;
import com.selvelix.jwt.core.bt.CommonBluetoothChatServ;
import com.selvelix.jwt.core.bt.FingerPrintIntf;
import com.selvelix.jwt.corewise.cp800.CP800ChatServ;
import com.selvelix.jwt.corewise.cp800.FingerprintAPI;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.printer.ConnectActivity;
import com.selvelix.jwt.util.ToastUtil;

/**
 * Shows only an empty layout. It drives fingerprint registration, matching and raw image reads
 * over the app's Bluetooth service, and reports results through callBack.
 */
public class FingerprintFragement extends Fragment {
	private callBack task;
	private ApplicationEx application;
	public FingerPrintIntf api;

	/**
	 * Request codes for ConnectActivity. When the connect screen returns RESULT_OK,
	 * onActivityResult reruns the operation that asked for it.
	 */
	private int FINGERPRINT_READ = 2;
	private int FINGERPRINT_REG = 1;
	private int FINGERPRINT_MATCH = 0;

	private MessageHandler msgHandler;

	public void setCallBack(callBack callback) {
		this.task = callback;
	}

	ImageButton btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		application = (ApplicationEx) getActivity().getApplication();
		// The host activity must be a JWTActivity, because its msgHandler carries all progress and
		// info messages.
		msgHandler = ((JWTActivity) getActivity()).msgHandler;
		LinearLayout layout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		return layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FINGERPRINT_READ && resultCode == Activity.RESULT_OK) {
			readImage();

		} else if (requestCode == FINGERPRINT_REG
				&& resultCode == Activity.RESULT_OK) {
			register();

		} else if (requestCode == FINGERPRINT_MATCH
				&& resultCode == Activity.RESULT_OK) {
			validate();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateProgress(String str) {
		Message msg = msgHandler.obtainMessage(1);
		msg.obj = str;
		msgHandler.sendMessage(msg);
	}

	public void register() {

		// When no connection is open, the connect screen is started and registration resumes from
		// onActivityResult.
		if (!application.isOpen()) {

			Intent serverIntent = new Intent(getActivity(),
					ConnectActivity.class);
			startActivityForResult(serverIntent, FINGERPRINT_REG);
			return;
		}

		CommonBluetoothChatServ saddonService = application.getmChatService();
		// A CP800 service gets its own API with a fingerprint type set. Every other service uses
		// the core.bt API.
		if (saddonService instanceof CP800ChatServ) {
			FingerprintAPI fpAPI = new FingerprintAPI(
					(CardReadServiceIntf) saddonService);
			fpAPI.setFingerprintType(40044);
			api = fpAPI;
		} else {
			api = new com.selvelix.jwt.core.bt.FingerprintAPI(
					(CardReadServiceIntf) application.getmChatService());
		}
		Log.d("DEBUG", api.toString());
		JwtTask regTask = new JwtTask(getActivity(), msgHandler, new Executeable() {
			byte[] images = null;

			@Override
			public Object executeTask(String... params) throws Exception {
				updateProgress("请放手指...");

				// retn starts at 2 so the loop runs at least once. After 50 failed captures,
				// registration gives up.
				int retn = 2;
				int i = 0;
				while (retn != 0) {
					i++;
					if (i > 50) {
						Log.d("DEBUG", "step 1   exit");
						return false;
					}
					retn = api.PSGetImage();
					Log.d("DEBUG", "valueGetImage>>>>>>" + retn);
				}
				if (retn == 0) {
					updateProgress("处理中...");
					byte[] image = api.PSUpImage();
					if (image == null) {
						updateProgress("指纹获取失败...");
						return false;
					}

					SystemClock.sleep(500);
					// The first capture goes into character buffer 1, and the second goes into
					// buffer 2 before PSRegModel combines them.
					retn = api.PSGenChar(1);
					if (retn != 0)
						return false;
					updateProgress("请再次按手指...");
					retn = 2;
					i = 0;
					while (retn != 0) {
						i++;
						if (i > 50) {
							return false;
						}
						retn = api.PSGetImage();
					}

					if (retn == 0) {
						updateProgress("处理中...");
						images = api.PSUpImage();
						if (images == null) {
							return false;
						}

						retn = api.PSGenChar(2);
						if (retn != 0)
							return false;
						retn = api.PSRegModel();
						if (retn == 0) {
							updateProgress("保存特征值...");
							// Only the combined template is stored. The callback gets (true, image
							// bytes of the second capture).
							byte[] b = api.PSUpChar();
							saveModel(b);
							return true;
						}
					}

				}
				return false;
			}

			@Override
			public void showResult(Object rst) {
				if (!(Boolean) rst) {
					msgHandler.info("指纹注册失败");
				} else {
					if (task != null) {
						task.execute(rst, images);
					} else {
						msgHandler.info("callback" + "未设置!");
					}
				}

			}
		});
		regTask.needNetWork = false;
		regTask.showProgress = true;
		regTask.execute();

	}

	public void validate() {
		byte[] model = readModel();
		// Matching needs a stored template, and it fails before any connection attempt if none
		// exists.
		if(model==null){
			msgHandler.info("尚未注册指纹，请用 在设置中注册指纹。");
			return;
		}
		if (!application.isOpen()) {
			Intent serverIntent = new Intent(getActivity(),
					ConnectActivity.class);
			startActivityForResult(serverIntent, FINGERPRINT_MATCH);
			return;
		}
		CardReadServiceIntf sddonService = (CardReadServiceIntf) application
				.getmChatService();
		if (sddonService instanceof CP800ChatServ) {
			api = new FingerprintAPI(sddonService);
		} else {
			api = new com.selvelix.jwt.core.bt.FingerprintAPI(sddonService);
		}
		// The stored template is sent to the device on the calling thread, before the capture task
		// starts.
		api.PSDownChar(model);
		JwtTask matchTask = new JwtTask(getActivity(), msgHandler, new Executeable() {
			@Override
			public Object executeTask(String... params) throws Exception {
				int valueGetImage = 2;
				// The loop continues while the device returns 2 and, unlike registration, has no
				// attempt limit. Any other nonzero code ends with false.
				while (valueGetImage == 2) {
					updateProgress("请放手指...");
					valueGetImage = api.PSGetImage();
				}
				updateProgress("验证中...");
				if (valueGetImage == 0) {
					int b = api.PSGenChar(1);
					if (b == 0) {
						boolean match = api.PSMatch();
						return match;
					}
				}
				return false;
			}

			@Override
			public void showResult(Object rst) {

				if (task != null) {
					// Unlike registration, the callback is called with the match result whether it
					// is true or false.
					task.execute(rst);
				} else {
					msgHandler.info("callback" + "未设置!");
				}

			}
		});
		matchTask.needNetWork = false;
		matchTask.showProgress = true;
		matchTask.execute();

	}

	protected void saveModel(byte[] arr) {
		SharedPreferences sp = getActivity().getSharedPreferences("share",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		String str = Base64.encodeToString(arr, Base64.DEFAULT);
		edit.putString("MODEL_BASE64", str);
		// commit writes synchronously. The template is kept Base64-encoded under MODEL_BASE64 in
		// the "share" preferences.
		edit.commit();
	}

	/**
	 * Returns null when no template has been saved.
	 */
	protected byte[] readModel() {
		SharedPreferences sp = getActivity().getSharedPreferences("share",
				Context.MODE_PRIVATE);
		String str = sp.getString("MODEL_BASE64", null);
		byte[] b = null;
		if (str != null)
			b = Base64.decode(str, Base64.DEFAULT);
		return b;

	}

	public void readImage() {
		if (!application.isOpen()) {
			Intent serverIntent = new Intent(getActivity(),
					ConnectActivity.class);
			startActivityForResult(serverIntent, FINGERPRINT_READ);
			return;
		}

		// The core.bt API is always used here, whatever the service type.
		api = new com.selvelix.jwt.core.bt.FingerprintAPI(
				(CardReadServiceIntf) application.getmChatService());
		JwtTask readTask = new JwtTask(getActivity(), msgHandler, new Executeable() {
			@Override
			public Object executeTask(String... params) throws Exception {
				updateProgress("请放手指...");
				int i = 2;
				// Waits without limit while the device returns 2, and returns the first other
				// code.
				while (i == 2) {
					i = api.PSGetImage();
				}
				updateProgress("处理中...");
				return i;
			}

			@Override
			public void showResult(Object rst) {
				if (rst != null && (Integer) rst == 0) {

					// The image is uploaded in showResult, and only after the capture returned 0.
					byte[] upImage = api.PSUpImage();
					if (task != null) {
						task.execute(upImage);
					} else {
						ToastUtil.showToast(getActivity(), "尚未设置回调方法");
					}
				} else {
					ToastUtil.showToast(getActivity(), "指纹读取失败!");
				}
				Message msg = msgHandler.obtainMessage(3);
				msgHandler.sendMessage(msg);

			}
		});
		readTask.needNetWork = false;
		readTask.showProgress = true;
		readTask.execute();

	}

	public interface callBack {
		public void execute(Object... params);
	}

}

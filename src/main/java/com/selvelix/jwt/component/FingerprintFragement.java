/*
 * Runs each fingerprint action in a JwtTask and sends progress prompts to the host activity's
 * MessageHandler. Register, match and read each first check the Bluetooth connection. If it is
 * closed, the action opens ConnectActivity with its own request code, and onActivityResult
 * restarts that same action on RESULT_OK. Registration saves the device template Base64-encoded in
 * the "share" preferences under MODEL_BASE64, and validation downloads it back to the device
 * before matching. onCreateView must run before any action, since it sets application and
 * msgHandler and requires the host to be a JWTActivity.
 */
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
import com.selvelix.jwt.core.bt.FingerPrintIntf;
import com.selvelix.jwt.corewise.cp800.CP800ChatServ;
import com.selvelix.jwt.corewise.cp800.FingerprintAPI;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.printer.ConnectActivity;
import com.selvelix.jwt.util.ToastUtil;

/**
 * Shows one fingerprint button: a tap matches the finger (validate), a long press registers it.
 * It drives fingerprint registration, matching and raw image reads over the app's Bluetooth
 * service, and reports results through callBack.
 */
public class FingerprintFragement extends Fragment {
	/**
	 * Receives each action's results. When it is null, the result is replaced by a message.
	 */
	private callBack task;
	private ApplicationEx application;
	/**
	 * Replaced on every action by fingerprintAPI, according to the current service type.
	 */
	public FingerPrintIntf api;

	/**
	 * Three distinct request codes, so onActivityResult can tell which action to resume after
	 * connecting.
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
		msgHandler = ((JWTActivity) getActivity()).msgHandler;
		LinearLayout layout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		btn = new ImageButton(getActivity());
		btn.setContentDescription("指纹");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		// Returning true consumes the long press, so the click listener does not also run
		// validate.
		btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				register();
				return true;
			}
		});
		layout.addView(btn);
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
		// Progress text reaches the handler as an UPDATE message whose obj is the string.
		Message msg = msgHandler.obtainMessage(MessageHandler.UPDATE);
		msg.obj = str;
		msgHandler.sendMessage(msg);
	}

	public void register() {

		if (!application.isOpen()) {

			Intent serverIntent = new Intent(getActivity(),
					ConnectActivity.class);
			startActivityForResult(serverIntent, FINGERPRINT_REG);
			return;
		}

		api = fingerprintAPI((CardReadServiceIntf) application.getmChatService());
		Log.d("DEBUG", api.toString());
		JwtTask regTask = new JwtTask(getActivity(), msgHandler, new Executeable() {
			byte[] images = null;

			@Override
			public Object executeTask(String... params) throws Exception {
				updateProgress("请放手指...");

				// retn starts nonzero so the loop polls at least once. Any nonzero code keeps
				// polling, up to 50 PSGetImage calls, and then registration returns false.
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
					// A null first upload fails registration. The first image is not passed on.
					byte[] image = api.PSUpImage();
					if (image == null) {
						updateProgress("指纹获取失败...");
						return false;
					}

					SystemClock.sleep(500);
					// The two captures fill buffers 1 and 2, which PSRegModel then combines into
					// one template.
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
						// The second image is kept in images and handed to the callback on
						// success.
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
							// The combined template is read from the device and persisted for
							// validate.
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
				// False only reports failure. True calls the callback with true and the second
				// image's bytes.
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

	/**
	 * A CP800ChatServ gets the corewise FingerprintAPI with fingerprint type 40044. Every other
	 * service gets the core.bt implementation.
	 */
	private FingerPrintIntf fingerprintAPI(CardReadServiceIntf service) {
		if (service instanceof CP800ChatServ) {
			FingerprintAPI fpAPI = new FingerprintAPI(service);
			fpAPI.setFingerprintType(40044);
			return fpAPI;
		}
		return new com.selvelix.jwt.core.bt.FingerprintAPI(service);
	}

	public void validate() {
		// The stored template is checked before the connection, so an unregistered user is told to
		// register rather than sent to connect.
		byte[] model = readModel();
		if(model==null){
			msgHandler.info("尚未注册指纹，请长按指纹按钮注册。");
			return;
		}
		if (!application.isOpen()) {
			Intent serverIntent = new Intent(getActivity(),
					ConnectActivity.class);
			startActivityForResult(serverIntent, FINGERPRINT_MATCH);
			return;
		}
		CardReadServiceIntf service = (CardReadServiceIntf) application
				.getmChatService();
		api = fingerprintAPI(service);
		JwtTask matchTask = new JwtTask(getActivity(), msgHandler, new Executeable() {
			@Override
			public Object executeTask(String... params) throws Exception {
				// The stored template goes to the device first, in the task.
				api.PSDownChar(model);
				int valueGetImage = 2;
				// The loop continues while the device returns 2, as registration for at most 50
				// tries. Any other nonzero code ends with false.
				for (int i = 0; valueGetImage == 2 && i < 50; i++) {
					updateProgress("请放手指...");
					valueGetImage = api.PSGetImage();
				}
				updateProgress("验证中...");
				if (valueGetImage == 0) {
					int b = api.PSGenChar(1);
					if (b == 0) {
						// The match result goes unchanged to the callback. Failed capture or
						// feature generation gives false.
						return api.PSMatch();
					}
				}
				return false;
			}

			@Override
			public void showResult(Object rst) {

				if (task != null) {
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
		// Base64.DEFAULT output can contain line breaks, which readModel's decode with the same
		// flag accepts.
		String str = Base64.encodeToString(arr, Base64.DEFAULT);
		edit.putString("MODEL_BASE64", str);
		edit.commit();
	}

	protected byte[] readModel() {
		SharedPreferences sp = getActivity().getSharedPreferences("share",
				Context.MODE_PRIVATE);
		// Returns null when no template was ever saved.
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

		api = fingerprintAPI((CardReadServiceIntf) application.getmChatService());
		JwtTask readTask = new JwtTask(getActivity(), msgHandler, new Executeable() {
			@Override
			public Object executeTask(String... params) throws Exception {
				updateProgress("请放手指...");
				int i = 2;
				// Waits while the device returns 2, at most 50 tries as registration.
				for (int n = 0; i == 2 && n < 50; n++) {
					i = api.PSGetImage();
				}
				updateProgress("处理中...");
				// The image is uploaded here, and only after the capture returned 0.
				return i == 0 ? api.PSUpImage() : null;
			}

			@Override
			public void showResult(Object rst) {
				if (rst != null) {
					if (task != null) {
						task.execute(rst);
					} else {
						ToastUtil.showToast(getActivity(), "尚未设置回调方法");
					}
				} else {
					ToastUtil.showToast(getActivity(), "指纹读取失败!");
				}
				// CLOSE_PD is sent after both success and failure, once the result is shown.
				Message msg = msgHandler.obtainMessage(MessageHandler.CLOSE_PD);
				msgHandler.sendMessage(msg);

			}
		});
		readTask.needNetWork = false;
		readTask.showProgress = true;
		readTask.execute();

	}

	/**
	 * The arguments depend on the caller: validate passes the match result, register passes true
	 * and the image bytes, and readImage passes the image bytes.
	 */
	public interface callBack {
		public void execute(Object... params);
	}

}

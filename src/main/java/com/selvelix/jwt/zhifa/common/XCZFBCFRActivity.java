/*
 * Collects the details of the person named in a record: either a driver, whose fields are filled
 * from licence lookups, or another party, with a travel mode and a person category. An identity
 * number reaches a lookup in three ways: typed in and sent with an extract button, returned by the
 * camera capture screen, or read by a hardware Scanner. Each path runs a JwtTask whose executeTask
 * calls PersonInfoBean.queryInf and whose showResult parses the returned XML into form fields.
 * Spinners are built from dictionary entries, filtered by the wslb extra and the current tab tag,
 * and the person category decides whether the parent tab host enables the motor-vehicle tab. save
 * writes the visible panel into the shared record map and showOld restores it, carrying chooseJSY
 * so that a licence can be picked again without asking.
 */
package com.selvelix.jwt.zhifa.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.CaptureActivity;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SFZH;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.IDValidateUtil;
import com.selvelix.jwt.zhcx.ExecuteableImplementation;
import com.selvelix.jwt.zhifa.IssueLicenceOfficeSetting;
import com.selvelix.jwt.zhifa.dccf.DCCFWeiFaActivity;
import com.selvelix.jwt.zhifa.fxccf.FXCCFWeiFaActivity;
import com.rsk.api.Scanner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class XCZFBCFRActivity extends AbsSaveActivity {
	/**
	 * Category spinner of the non-driver panel. Its selected key picks the travel-mode codes in
	 * initJTFS and decides whether swtichJDC enables the motor-vehicle tab. jifen also sets it
	 * from a view tag.
	 */
	public Spinner dsr_ryfl_spi = null;
	private Spinner dsr_jtfs_spi = null;
	private Spinner xczf_bcfr_jzzl = null;
	private Spinner xczf_bcfr_zjlx = null;
	private ImageView tqBtn;
	/**
	 * The SFZH fragment of whichever panel is visible. beichufarenSwitchView swaps it and binds a
	 * new callback to it each time.
	 */
	private SFZH sfzhFragment;
	/**
	 * Host tab activity taken from getParent(). swtichJDC dereferences it, so it must be assigned
	 * before initRYFL installs the category listener that calls swtichJDC.
	 */
	private TabMainActivity parent;
	private PersonInfoBean bean;
	/**
	 * Index into a multi-record licence result. A value of -1 means nothing is chosen, so a result
	 * with several records opens the choice dialog. save stores it as CHOOSE_JSY and showOld
	 * restores it.
	 */
	private int chooseJSY = -1;
	/**
	 * Input field of the current SFZH fragment, reassigned on every panel switch. Every lookup,
	 * the identity-type listener and save read or write the number through it.
	 */
	private EditText sfzhText;
	private String currentId;
	/**
	 * Record type taken from the launching intent. It selects the category codes in initRYFL and
	 * decides whether JFGZ is saved and restored.
	 */
	private String wslb;
	/**
	 * Issuing-authority view, assigned only in initTqBtn2. Its text holds the authority name and
	 * its tag holds the code; save writes both.
	 */
	private TextView fzjg;
	/**
	 * Identity-type text seen at the previous selection. The type listener compares against it so
	 * that it broadcasts only when the choice moves to or from 居民身份证.
	 */
	private String m_lastZjType;
	private Scanner scanner = null;
	public Scanner.ScannerResult mOnResultListener = null;
	/**
	 * Read from preferences in onCreate. A value of "0" sends the scan button to the camera
	 * capture screen; any other value uses the hardware Scanner.
	 */
	String scanType = "";
	private ImageView scan_barcode;
	/**
	 * Set when the hardware scanner is opened, so that onDestroy closes it only in that case.
	 */
	private boolean isScannerOpen = false;
	private RadioGroup m_rgroup;
	private NewProgressDialog m_dialog;
	/**
	 * Message 0 dismisses the notice shown for an empty identity number. Returning false lets the
	 * Handler's own handleMessage run afterwards.
	 */
	private Handler m_handle = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (m_dialog != null) {
					m_dialog.dismiss();
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xczf_tab_beichufaren);
		// The radio-group listener is attached before the performClick at the end of onCreate, so
		// the initial check also sets the button colours.
		initView();
		initData();
		// The host must be known before the init calls below, since the category spinner listener
		// calls swtichJDC.
		parent = (TabMainActivity) getParent();
		wslb = getIntent().getStringExtra("wslb");
		SharedPreferences sp = getSharedPreferences("share", Activity.MODE_PRIVATE);
		// When the preference is missing, the value defaults to "0", which selects the camera
		// path.
		scanType = sp.getString("SCAN_TYPE", "0");
		scan_barcode = (ImageView) findViewById(R.id.scan_barcode);
		// Hardware scan result. The scanned text goes into the ID field, check runs, and a JSYTM
		// query fetches the licence records; scanning "X1" sends "JSYTM#X1".
		mOnResultListener = new Scanner.ScannerResult() {

			@Override
			public void onGetResult(String result) {
				// A null or empty scan is ignored and leaves the field as it was.
				if (result == null || "".equals(result)) {
					return;
				}
				sfzhText.setText(result);
				String cxnr = "JSYTM#" + result;
				check(result);
				JwtTask scanQrtask = new JwtTask(XCZFBCFRActivity.this, msgHandler, new Executeable() {

					@Override
					public Object executeTask(String... params) throws Exception {
						// Uses the bean that onCreate creates further down, after the scanner
						// listener is built.
						Map<String, String> rst = bean.queryInf(params[0]);
						return rst;
					}

					@SuppressWarnings("unchecked")
					@Override
					public void showResult(Object rst) {

						Map<String, String> map = (Map<String, String>) rst;
						String xmlRst = map.get("RESULT_VALUE");
						String resultCode = map.get("RESULT_CODE");
				
						// Result code "4" only posts an extra notice; parsing continues below.
						if ("4".equals(resultCode)) {
							Message msg = new Message();
							msg.obj = getString(R.string.hit_TF);
							msg.what = MessageHandler.INFO;

							msgHandler.sendMessage(msg);
						}
						// The XML becomes a list of rows holding JC, MC and NR. A row with a JC
						// stores NR under that key, and a row without JC closes the current
						// record. For example, rows xm, zjhm, (no JC), xm, (no JC) give two
						// records. Rows after the last JC-less row are never added.
						List<Map<String, String>> resultList = XmlUtil.coverXmlToList(xmlRst);

						Map<String, String> jsy = new HashMap<String, String>();
						String jc, mc, nr;
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						for (Map<String, String> info : resultList) {
							jc = info.get("JC");
							mc = info.get("MC");
							nr = info.get("NR");
							if (jc == null) {// 当jc为null,表示到下一条记录
								list.add(jsy);
								jsy = new HashMap<String, String>();
							} else if ("提醒".equals(mc) && CommonUtil.isnotnull(nr)) {
								Message msg = new Message();
								msg.obj = nr;
								msg.what = MessageHandler.INFO;

								msgHandler.sendMessage(msg);
								// A reminder row with non-empty NR stops the parse. Its text is
								// shown and no field is filled.
								return;
							} else if (jc != null) {
								jsy.put(jc, nr);
							}
						}

						// With several records, a restored chooseJSY picks one directly and
						// otherwise the user chooses. A single record fills at once. An empty list
						// changes nothing.
						if (list.size() > 1) {
							if (chooseJSY >= 0) {
								fillData(list.get(chooseJSY));
							} else {
								showChooseDialog(list);
							}
						} else if (list.size() == 1) {
							fillData(list.get(0));
						}
					}

					// Shows one row per record with its xm, zjhm, zjcx, fzjg, jyyxqz and lxdz
					// values. Tapping a row stores its index and fills the form. Touches outside
					// the dialog do not close it; only the cancel button does.
					private void showChooseDialog(final List list) {
						LinearLayout linearLayoutMain = new LinearLayout(ctx); // 定义一个LinearLayout布局

						linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						ListView view = new ListView(ctx);
						ArrayAdapter<HashMap<String, String>> adpter = new ArrayAdapter<HashMap<String, String>>(ctx, R.layout.simple_list_item,
								list) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// The cast requires simple_list_item to inflate to a
								// CheckedTextView.
								CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
								// 获取装载数据
								Map map = (Map) list.get(position);
								StringBuffer sb = new StringBuffer();

								// 设置显示的数据
								sb.append("姓名:" + map.get("xm") + "\n");
								sb.append("证件号码:" + map.get("zjhm") + "\n");
								sb.append("准驾车型:" + map.get("zjcx") + "\n");
								sb.append("发证机关:" + map.get("fzjg") + "\n");
								sb.append("有效期:" + map.get("jyyxqz") + "\n");
								sb.append("联系地址:" + map.get("lxdz") + "\n");
								v.setText(sb.toString());
								return v;
							}
						};
						final AlertDialog dialog = new AlertDialog.Builder(XCZFBCFRActivity.this, R.style.Dialog).setTitle("选择驾照")
								.setView(linearLayoutMain).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}

								}).create();
						adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
						view.setAdapter(adpter);
						view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View arg1, int location, long arg3) {
								HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(location);
								chooseJSY = location;
								fillData(data);
								dialog.dismiss();
							}
						});
						linearLayoutMain.addView(view);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}

					// Copies one record into the driver fields. The issuing authority is looked up
					// in DICT_XCZF_FZJG so that both its name and its code are set.
					private void fillData(Map<String, String> jsy) {
						String jg = jsy.get("fzjg");
						// 按发证机关前6位匹配字典中的发证机关
						try {
							DictEntity fzjgDict = getDictBean().getDictEntity("DICT_XCZF_FZJG");
							List<Map<String, String>> items = fzjgDict.getItems();
							String mc, jc;
							for (Map<String, String> item : items) {
								mc = item.get("MC");
								jc = item.get("JC");
								// Every item whose MC contains the six-character prefix is
								// applied, so the last match wins. For example, fzjg "ABCDEF-X"
								// searches for "ABCDEF". A null fzjg, or one shorter than six
								// characters, throws inside the try. The authority view then stays
								// unchanged while the remaining fields are still filled.
								if (mc.indexOf(jg.substring(0, 6)) >= 0) {
									fzjg.setText(mc);
									fzjg.setTag(jc);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						EditText xm = (EditText) findViewById(R.id.xczf_bcfr_xm);
						xm.setText(jsy.get("xm"));
						EditText zjcx = (EditText) findViewById(R.id.xczf_bcfr_zjcx);
						zjcx.setText(jsy.get("zjcx"));
						EditText lxdz = (EditText) findViewById(R.id.xczf_bcfr_lxdz);
						lxdz.setText(jsy.get("lxdz"));
						EditText lxdh = (EditText) findViewById(R.id.xczf_bcfr_lxdh);
						lxdh.setText(jsy.get("lxdh"));
						EditText dabh = (EditText) findViewById(R.id.xczf_bcfr_dabh);
						dabh.setText(jsy.get("dabh"));
						EditText ljjf = (EditText) findViewById(R.id.xczf_bcfr_yljf);
						ljjf.setText(jsy.get("ljjf"));
						EditText jszzt = (EditText) findViewById(R.id.xczf_bcfr_zjzt);
						jszzt.setText(jsy.get("jszzt"));
						EditText tjrq = (EditText) findViewById(R.id.xczf_bcfr_tjrq);
						// The date field is filled from the xyshrq key.
						tjrq.setText(jsy.get("xyshrq"));
						// Cleared so that a later multi-record result shows the dialog again,
						// unless showOld restores an index.
						chooseJSY = -1;
					}
				});
				// The query string arrives in executeTask as params[0].
				scanQrtask.execute(cxnr);
			}
		};
		// The scanner object is created in every mode, but Open is called only when scanType is
		// not "0".
		scanner = new Scanner();
		scanner.SetOnScanResultListener(mOnResultListener);
		scan_barcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("0".equals(scanType)) {
					Intent intent = new Intent();
					intent.setClass(XCZFBCFRActivity.this, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 100 is handled in onActivityResult, which reads the "result"
					// extra.
					startActivityForResult(intent, 100);
				} else {
					// 打开扫描服务。
					scanner.Open();
					isScannerOpen = true;
					// The code mode is set after Open and before Start. Scans then arrive through
					// mOnResultListener.
					scanner.SetCodeMode(0);
					scanner.Start();
				}
			}
		});
		try {
			// The tab tag controls the visible layout here and, in initRYFL, the category codes,
			// so it is read before those inits.
			currentId = parent.tabHost.getCurrentTabTag();
			// Under the fxccf.dsr tab, linearLayout2 is shown in place of linearLayout1.
			if ("fxccf.dsr".equals(currentId)) {
				findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
				findViewById(R.id.linearLayout1).setVisibility(View.GONE);

			}
			// Shared query bean for the driver lookups and check. initTqBtn2 creates its own bean
			// for each query.
			bean = new PersonInfoBean(getContext());

			initZJLX();

			// initRYFL assigns dsr_ryfl_spi, which initJTFS reads, so initRYFL must come first.
			initRYFL();
			initJTFS();
			initTqBtn();
			// initTqBtn2 also assigns fzjg, which every driver fill and onActivityResult use.
			initTqBtn2();
		} catch (Exception e) {

			// An exception only prints its trace and skips the remaining init calls in this block.
			e.printStackTrace();
		}
		RadioButton jsr=(RadioButton)findViewById(R.id.bcfr_lb1);
		// Starts on the driver option, and the checked-change listener sets the colours.
		jsr.performClick();
	}

	private void initView() {
		m_rgroup = (RadioGroup) findViewById(R.id.bcfr_rgroup);

		// The checked option gets color_new_comm_text_view and the other one
		// color_new_comm_content.
		setRadioButtonTextColor(R.id.bcfr_lb1, R.color.color_new_comm_text_view);
		setRadioButtonTextColor(R.id.bcfr_lb2, R.color.color_new_comm_content);
	}

	private void initData() {
		// Keeps the two radio colours in step with whichever option is checked.
		m_rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.bcfr_lb1:

					setRadioButtonTextColor(R.id.bcfr_lb1, R.color.color_new_comm_text_view);
					setRadioButtonTextColor(R.id.bcfr_lb2, R.color.color_new_comm_content);
					break;
				case R.id.bcfr_lb2:
					setRadioButtonTextColor(R.id.bcfr_lb1, R.color.color_new_comm_content);
					setRadioButtonTextColor(R.id.bcfr_lb2, R.color.color_new_comm_text_view);
					break;

				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Only the hardware path opens the scanner, so only that path closes it here.
		if (!"0".equals(scanType) && isScannerOpen) {
			scanner.Close();
		}
		super.onDestroy();
	}

	/**
	 * Runs ExecuteableImplementation on the number without a progress dialog, alongside the main
	 * lookup that each caller starts.
	 */
	private void check(String sfzh) {
		JwtTask task = new JwtTask(ctx, msgHandler, new ExecuteableImplementation(bean, this));
		task.setShowProgress(false);
		task.execute(sfzh);
	}

	/**
	 * Click handler that copies the view's tag code into the category spinner. Any code other than
	 * "4" resets the wfkf field of the fxccf.wf activity to "0"; nothing happens if that activity
	 * does not exist.
	 */
	public void jifen(View target) {
		String val = (String) target.getTag();
		SpinnerUtil.setSelectedValue(dsr_ryfl_spi, val);
		if (!"4".equals(val)) {
			TabMainActivity parent = (TabMainActivity) getParent();

			FXCCFWeiFaActivity weifa = (FXCCFWeiFaActivity) parent.getLocalActivityManager().getActivity("fxccf.wf");
			if (weifa != null) {
				weifa.wfkf.setText("0");
			}
		}
	}

	/**
	 * Tag jiashiren shows the driver panel and any other tag shows the other panel. The visible
	 * panel's SFZH fragment gets a callback that presses that panel's extract button, and sfzhText
	 * is pointed at its input.
	 */
	public void beichufarenSwitchView(View target) {
		LinearLayout jiashirenLL = (LinearLayout) findViewById(R.id.content_jiashiren);
		LinearLayout qitaLL = (LinearLayout) findViewById(R.id.content_qita);
		String tag = (String) target.getTag();
		if ("jiashiren".equals(tag)) {
			jiashirenLL.setVisibility(View.VISIBLE);
			qitaLL.setVisibility(View.GONE);
			sfzhFragment = (SFZH) getFragmentManager().findFragmentById(R.id.fragment1);
			sfzhFragment.setSFZCallBack(new SFZH.callBack() {

				@Override
				public void execute(String sfzh) {

					tqBtn.performClick();

				}
			});
			// The driver panel always enables the motor-vehicle tab.
			swtichJDC(true);
		} else {

			jiashirenLL.setVisibility(View.GONE);
			qitaLL.setVisibility(View.VISIBLE);

			sfzhFragment = (SFZH) getFragmentManager().findFragmentById(R.id.fragment2);
			sfzhFragment.setSFZCallBack(new SFZH.callBack() {

				@Override
				public void execute(String sfzh) {

					ImageView btn = (ImageView) findViewById(R.id.xczf_bcfr2_tq_btn);
					btn.performClick();

				}

			});
			// The other panel enables the motor-vehicle tab only when its category key is "9".
			swtichJDC("9".equals(((SpiItem) dsr_ryfl_spi.getSelectedItem()).getKey()));

		}
		sfzhText = sfzhFragment.getInput();
	}

	private void initTqBtn() {
		tqBtn = (ImageView) findViewById(R.id.xczf_bcfr_tq_btn);

		tqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String zjhm = sfzhText.getText().toString();
				String cxnr;
				// An empty number shows a notice, which m_handle dismisses after 1800 ms, and no
				// query runs.
				if (TextUtils.isEmpty(zjhm)) {
					m_dialog = NewProgressDialog.show(XCZFBCFRActivity.this, "输入的证件号为空！", false);
					m_handle.sendEmptyMessageDelayed(0, 1800);
				} else {
					// For type A the query is "JSY#" + number + "#" and check also runs; any other
					// type appends its code. For example, number N1 with type B gives "JSY#N1#B",
					// and with type A gives "JSY#N1#".
					if ("A".equals(getViewValue(R.id.xczf_bcfr_zjlx))) {
						cxnr = "JSY#" + zjhm + "#";
						check(zjhm);
					} else {
						cxnr = "JSY#" + zjhm + "#" + getViewValue(R.id.xczf_bcfr_zjlx);
					}
					JwtTask task;
					task = new JwtTask(XCZFBCFRActivity.this, msgHandler, new Executeable() {

						@Override
						public Object executeTask(String... params) throws Exception {
							Map<String, String> rst = bean.queryInf(params[0]);
							return rst;
						}

						@SuppressWarnings("unchecked")
						@Override
						public void showResult(Object rst) {

							Map<String, String> map = (Map<String, String>) rst;
							String xmlRst = map.get("RESULT_VALUE");
							String resultCode = map.get("RESULT_CODE");
					
							if ("4".equals(resultCode)) {
								Message msg = new Message();
								msg.obj = getString(R.string.hit_TF);
								msg.what = MessageHandler.INFO;

								msgHandler.sendMessage(msg);
							}
							// Parsed the same way as a scan result. JC-less rows close a record, a
							// reminder row aborts, and result code "4" only adds a notice.
							List<Map<String, String>> resultList = XmlUtil.coverXmlToList(xmlRst);
							Map<String, String> jsy = new HashMap<String, String>();
							String jc, mc, nr;
							List<Map<String, String>> list = new ArrayList<Map<String, String>>();
							for (Map<String, String> info : resultList) {
								jc = info.get("JC");
								mc = info.get("MC");
								nr = info.get("NR");
								if (jc == null) {
									list.add(jsy);
									jsy = new HashMap<String, String>();
								} else if ("提醒".equals(mc) && CommonUtil.isnotnull(nr)) {
									Message msg = new Message();
									msg.obj = nr;
									msg.what = MessageHandler.INFO;

									msgHandler.sendMessage(msg);
									return;
								} else if (jc != null) {
									jsy.put(jc, nr);
								}
							}

							// Picks a record, opens the dialog or fills the form exactly as in the
							// scan path.
							if (list.size() > 1) {
								if (chooseJSY >= 0) {
									fillData(list.get(chooseJSY));
								} else {
									showChooseDialog(list);
								}
							} else if (list.size() == 1) {
								fillData(list.get(0));
							}
						}

						// Same dialog as the scan path. A tap stores the index and calls this
						// listener's fillData.
						private void showChooseDialog(final List list) {
							LinearLayout linearLayoutMain = new LinearLayout(ctx);
							linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
							ListView view = new ListView(ctx);
							ArrayAdapter<HashMap<String, String>> adpter = new ArrayAdapter<HashMap<String, String>>(

							ctx, R.layout.simple_list_item, list) {
								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
									Map map = (Map) list.get(position);
									StringBuffer sb = new StringBuffer();
									sb.append("姓名:" + map.get("xm") + "\n");
									sb.append("证件号码:" + map.get("zjhm") + "\n");
									sb.append("准驾车型:" + map.get("zjcx") + "\n");
									sb.append("发证机关:" + map.get("fzjg") + "\n");
									sb.append("有效期:" + map.get("jyyxqz") + "\n");
									sb.append("联系地址:" + map.get("lxdz") + "\n");
									v.setText(sb.toString());
									return v;
								}
							};
							final AlertDialog dialog = new AlertDialog.Builder(XCZFBCFRActivity.this, R.style.Dialog)
									.setTitle("选择驾照").setView(linearLayoutMain)
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}

									}).create();
							adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
							view.setAdapter(adpter);
							view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View arg1, int location, long arg3) {
									HashMap<String, String> data = (HashMap<String, String>) parent
											.getItemAtPosition(location);
									chooseJSY = location;
									fillData(data);
									dialog.dismiss();
								}
							});
							linearLayoutMain.addView(view);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}

						// Fills the same driver fields as the scan path, with the same
						// six-character authority match and the same reset of chooseJSY.
						private void fillData(Map<String, String> jsy) {
							String jg = jsy.get("fzjg");
							// 按发证机关前6位匹配字典中的发证机关
							try {
								DictEntity fzjgDict = getDictBean().getDictEntity("DICT_XCZF_FZJG");
								List<Map<String, String>> items = fzjgDict.getItems();
								String mc, jc;
								for (Map<String, String> item : items) {
									mc = item.get("MC");
									jc = item.get("JC");
									if (mc.indexOf(jg.substring(0, 6)) >= 0) {
										fzjg.setText(mc);
										fzjg.setTag(jc);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							EditText xm = (EditText) findViewById(R.id.xczf_bcfr_xm);
							xm.setText(jsy.get("xm"));
							EditText zjcx = (EditText) findViewById(R.id.xczf_bcfr_zjcx);
							zjcx.setText(jsy.get("zjcx"));
							EditText lxdz = (EditText) findViewById(R.id.xczf_bcfr_lxdz);
							lxdz.setText(jsy.get("lxdz"));
							EditText lxdh = (EditText) findViewById(R.id.xczf_bcfr_lxdh);
							lxdh.setText(jsy.get("lxdh"));
							EditText dabh = (EditText) findViewById(R.id.xczf_bcfr_dabh);
							dabh.setText(jsy.get("dabh"));
							EditText ljjf = (EditText) findViewById(R.id.xczf_bcfr_yljf);
							ljjf.setText(jsy.get("ljjf"));
							EditText jszzt = (EditText) findViewById(R.id.xczf_bcfr_zjzt);
							jszzt.setText(jsy.get("jszzt"));
							EditText tjrq = (EditText) findViewById(R.id.xczf_bcfr_tjrq);
							tjrq.setText(jsy.get("xyshrq"));
							chooseJSY = -1;
						}
					});
					task.execute(cxnr);
				}
			}

		});
	}

	@Override
	public void save(Map<String, Object> dataMap) throws Exception {
		// Branches on the checked radio's tag. The checked id must resolve to a view, and onCreate
		// and showOld make sure one radio is clicked.
		int checkedRadioButtonId = m_rgroup.getCheckedRadioButtonId();
		View radio = findViewById(checkedRadioButtonId);
		Object tag = radio.getTag();
		if ("jiashiren".equals(tag)) {
			dataMap.put("SFJSR", "1");
			// CHOOSE_JSY lets showOld restore the record index so that a later lookup can skip the
			// choice dialog.
			dataMap.put("CHOOSE_JSY", chooseJSY);
			dataMap.put("DSR", getViewValue(R.id.xczf_bcfr_xm));
			dataMap.put("RYFL", getViewValue(R.id.xczf_bcfr_jzzl));
			dataMap.put("RYFLMC", xczf_bcfr_jzzl.getSelectedItem().toString());
			dataMap.put("LXFS", getViewValue(R.id.xczf_bcfr_lxdz));
			dataMap.put("DH", getViewValue(R.id.xczf_bcfr_lxdh));
			String zjlx = getViewValue(R.id.xczf_bcfr_zjlx);
			String zjhm = sfzhText.getText().toString();
			dataMap.put("ZJLX", zjlx);
			dataMap.put("ZJHM", zjhm);
			dataMap.put("DABH", getViewValue(R.id.xczf_bcfr_dabh));
			dataMap.put("ZJCX", getViewValue(R.id.xczf_bcfr_zjcx));
			// The tag holds the authority code set by a lookup or by the office picker. A null tag
			// is saved as an empty string.
			dataMap.put("FZJGDM", findViewById(R.id.xczf_bcfr_fzjg).getTag() == null ? "" : findViewById(R.id.xczf_bcfr_fzjg).getTag().toString());
			dataMap.put("FZJGMC", getViewValue(R.id.xczf_bcfr_fzjg));
			// Only PDA_XCZF_DCCF records store the yljf field as JFGZ.
			if(wslb.equals("PDA_XCZF_DCCF")){
				dataMap.put("JFGZ", getViewValue(R.id.xczf_bcfr_yljf));
			}

		} else {
			dataMap.put("SFJSR", "0");
			dataMap.put("DSR", getViewValue(R.id.xczf_bcfr2_xm));
			dataMap.put("JTFS", getViewValue(R.id.xczf_bcfr2_jtfs));
			String ryfl = getViewValue(R.id.xczf_bcfr2_ryzl);
			dataMap.put("RYFL", ryfl);
			dataMap.put("RYFLMC", dsr_ryfl_spi.getSelectedItem().toString());
			dataMap.put("LXFS", getViewValue(R.id.xczf_bcfr2_lxdz));
			dataMap.put("DH", getViewValue(R.id.xczf_bcfr2_lxdh));
			// The non-driver branch writes fixed values for the licence, plate and authority keys,
			// for example CLPH "空", LSHP "0" and FZJGDM "无".
			dataMap.put("ZJLX", "");
			String zjhm = sfzhText.getText().toString();
			dataMap.put("ZJHM", zjhm);
			dataMap.put("DABH", "");
			dataMap.put("ZJCX", "");
			dataMap.put("CLPH", "空");
			dataMap.put("HPZL", "");
			dataMap.put("CLLX", "");
			dataMap.put("LSHP", "0");
			// Category "2" maps to CLFL "1"; every other category maps to "9".
			if(ryfl.equals("2")){
				dataMap.put("CLFL", "1");
			}else{
				dataMap.put("CLFL", "9");
			}
			dataMap.put("FZJGDM", "无");
			dataMap.put("FZJGMC", "无");

		}
		// Both branches end by writing SGDJ "0" and JSJQBJ "00".
		dataMap.put("SGDJ", "0");

		
		dataMap.put("JSJQBJ", "00");
	}
	
	/**
	 * Rebuilds the travel-mode spinner from DICT_XCZF_JTFS, keeping only entries whose DM is in
	 * the allowed list; category "2" leaves out A01. The category listener calls this again on
	 * every change, so the list follows the category.
	 */
	public void initJTFS() throws SQLException ,Exception{
		dsr_jtfs_spi = (Spinner) findViewById(R.id.xczf_bcfr2_jtfs);
	
		DictEntity dict = getDictBean().getDictEntity("DICT_XCZF_JTFS");
		List<Map<String, String>> items = dict.getItems();
		Iterator<Map<String, String>> iterator = items.iterator();
		List<SpiItem> list=new ArrayList<SpiItem>();
		while (iterator.hasNext()) {
			Map<String, String> item = iterator.next();
			List<String> types = Arrays.asList("A01","C01","F01","F02","F03","F04","F05","F06","F07","F09","X99");
			String ryfl = SpinnerUtil.getSelectedValue(dsr_ryfl_spi);
			// 人员分类为2时不含A01
			if("2".equals(ryfl)){
				types = Arrays.asList("C01","F01","F02","F03","F04","F05","F06","F07","F09","X99");
			}
			String dm = item.get("DM");
			if(types.contains(dm)){
				String text = item.get("NR");
				
				list.add(new SpiItem(dm,text));
			}
		}
		// The travel mode chosen or restored stays selected while the new list still offers it
		SpiItem jtfs = (SpiItem) dsr_jtfs_spi.getSelectedItem();
		dsr_jtfs_spi.setAdapter(SpinnerUtil.getAdapter(ctx, list));
		if (jtfs != null) {
			SpinnerUtil.setSelectedValue(dsr_jtfs_spi, jtfs.getKey());
		}
		

		// Each selection removes spaces from the shown text and right-aligns it at 17sp. The null
		// check covers a selection with no item view.
		dsr_jtfs_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
				if (view != null) {
					TextView tv = (TextView) view;
					if (!TextUtils.isEmpty(tv.getText())) {
						String temp = tv.getText().toString().replaceAll(" +", "");
						tv.setText(temp);
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						tv.setTextSize(17.0f);
						tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}

	/**
	 * Fills the identity-type spinner from DICT_XCZF_ZJLX, passing "A", the key that the extract
	 * button and this listener treat specially.
	 */
	void initZJLX() throws SQLException,Exception {
		xczf_bcfr_zjlx = (Spinner) findViewById(R.id.xczf_bcfr_zjlx);
		if (xczf_bcfr_zjlx != null) {
			SpinnerUtil.initSpinner(this, getDictBean(), xczf_bcfr_zjlx, "DICT_XCZF_ZJLX", "A");
		}
		xczf_bcfr_zjlx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?>parent, View view, int position,
					long id) {

				// The text is styled the same way as in the other spinners, and its trimmed form
				// is used for the type comparison below.
				TextView tv = (TextView) view;
				String temp = tv.getText().toString().replaceAll(" +", "");
				tv.setText(temp);
				tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tv.setTextSize(17.0f);
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));

				// The first selection broadcasts "0". After that, moving away from 居民身份证 sends "1"
				// and moving back sends "0". A change between two other types sends nothing but
				// still updates m_lastZjType.
				if (TextUtils.isEmpty(m_lastZjType)) {
					sendBoradCast("0", "XCZF");
					m_lastZjType = temp;
				} else if (!temp.equals(m_lastZjType)) {
					if ("居民身份证".equals(m_lastZjType) && !"居民身份证".equals(temp)) {
						sendBoradCast("1", "XCZF");
					} else if (!"居民身份证".equals(m_lastZjType) && "居民身份证".equals(temp)) {
						sendBoradCast("0", "XCZF");
					}
					 
					m_lastZjType = temp;
				}


				ArrayAdapter<SpiItem> adapter = (ArrayAdapter<SpiItem>) parent.getAdapter();

				SpiItem item = adapter.getItem(position);
				String key = item.getKey();

				// Keys A and Z keep the entered number only if IDValidateUtil accepts it as an ID
				// card, and clear it otherwise. Any other key writes the key itself into the
				// field; for example, picking key B sets the field to "B".
				if ("A".equals(key) || "Z".equals(key)) {
					String sfzhValue = sfzhText.getText().toString();

					if (!IDValidateUtil.isIdcard(sfzhValue)) {
						sfzhText.setText("");
					}
				} else {
					sfzhText.setText(key);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	/**
	 * Builds both category spinners from DICT_XCZF_RYFL in a single pass, with a separate code
	 * list for each spinner.
	 */
	private void initRYFL() throws SQLException, Exception {
		xczf_bcfr_jzzl = (Spinner) findViewById(R.id.xczf_bcfr_jzzl);
		xczf_bcfr_jzzl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int arg2, long arg3) {
				TextView tv = (TextView) view;
				String temp = tv.getText().toString().replaceAll(" +", "");
				tv.setText(temp);
				tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tv.setTextSize(17.0f);
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		DictEntity ryfl = getDictBean().getDictEntity("DICT_XCZF_RYFL");
		List<Map<String, String>> items = ryfl.getItems();
		Iterator<Map<String, String>> iterator = items.iterator();
		List<SpiItem> driverList = new ArrayList<SpiItem>();
		List<SpiItem> otherList = new ArrayList<SpiItem>();
		while (iterator.hasNext()) {
			Map<String, String> item = iterator.next();
			List<String> types;
			String dm = item.get("DM");
			// Driver categories: codes 4 to 7 for PDA_XCZF_DCCF, and codes 3 to 7 for any other
			// record type.
			if(wslb.equals("PDA_XCZF_DCCF")){
				types = Arrays.asList("4", "5", "6", "7");
			}else{
				types = Arrays.asList("3","4", "5", "6", "7");
			}
			if (types.contains(dm)) {
				String text = item.get("MC");
				driverList.add(new SpiItem(dm, text));
			}

			// Other-party categories: codes 2 and 9 for PDA_XCZF_QZCS, 4 and 9 under the fxccf.dsr
			// tab, and 1, 2 and 9 otherwise.
			if(wslb.equals("PDA_XCZF_QZCS")){
				types = Arrays.asList("2", "9");
			}else if("fxccf.dsr".equals(currentId)){
				types = Arrays.asList("4", "9");
			}else {
				types = Arrays.asList("1", "2", "9");
				
			}
			if (types.contains(dm)) {
				String text = item.get("MC");
				otherList.add(new SpiItem(item.get("DM"), text));
			}
		}
		ArrayAdapter<SpiItem> adapter = SpinnerUtil.getAdapter(ctx, driverList);
		xczf_bcfr_jzzl.setAdapter(adapter);
		SpinnerUtil.setSelectedValue(xczf_bcfr_jzzl, "4");
		dsr_ryfl_spi = (Spinner) findViewById(R.id.xczf_bcfr2_ryzl);
		dsr_ryfl_spi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int arg2, long arg3) {
				TextView tv = (TextView) view;
				
				Log.e("TRYZ", "============" + tv.getText()+":");
				String temp = tv.getText().toString().replaceAll(" +", "");
				tv.setText(temp);
				tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				tv.setTextSize(17.0f);
				tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
				// Key "9" enables the motor-vehicle tab. The travel-mode list is then rebuilt for
				// the new category, and a failure there is only printed.
				swtichJDC("9".equals(((SpiItem)parent.getSelectedItem()).getKey()));
				try {
					initJTFS();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		dsr_ryfl_spi.setAdapter(SpinnerUtil.getAdapter(ctx, otherList));
		SpinnerUtil.setSelectedValue(dsr_ryfl_spi, "9");

	}
	

	/**
	 * Broadcasts action com.selvelix.action.change_zj_type with param and param1 extras; every
	 * caller here passes "XCZF" as param1.
	 */
	private void sendBoradCast(String param, String param1) {
		Intent intent = new Intent();
		intent.setAction("com.selvelix.action.change_zj_type");
		intent.putExtra("param", param);
		intent.putExtra("param1", param1);
		sendBroadcast(intent);
	}
	/**
	 * 是否开启机动车违法Tab
	 * @param enable
	 */
	private void swtichJDC(boolean enable) {
		// Sets enable on the xccf.jdc activity when it exists, then shows or hides the 机动车 tab on
		// every call.
		XCZFJDCActivity wfActivity = (XCZFJDCActivity) parent.getLocalActivityManager().getActivity("xccf.jdc");
		if (wfActivity != null) {
			wfActivity.enable = enable;
		}
		parent.toggleTab("机动车", enable);
		// Only when isJDC actually changes is it updated and initJKFS rerun on the wftz.wf
		// activity.
		if (parent.isJDC != enable) {

			parent.isJDC = enable;

			// The notice (WFTZ) host keeps its own violation tab under the same tag.
			Activity wf = parent.getLocalActivityManager().getActivity("wftz.wf");
			if (wf instanceof DCCFWeiFaActivity) {
				try {
					((DCCFWeiFaActivity) wf).initJKFS();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}


	/**
	 * Sets up the other panel's extract button. Each click runs check and sends "RK#" + number,
	 * using a new PersonInfoBean for the query.
	 */
	private void initTqBtn2() {
		fzjg = (TextView) findViewById(R.id.xczf_bcfr_fzjg);
		ImageView btn = (ImageView) findViewById(R.id.xczf_bcfr2_tq_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String zjhm = sfzhText.getText().toString();

				String cxnr = "RK#" + zjhm;
				check(zjhm);
				JwtTask task = new JwtTask(XCZFBCFRActivity.this, msgHandler, new Executeable() {
					@Override
					public Object executeTask(String... params) throws Exception {
						PersonInfoBean bean = new PersonInfoBean(getContext());
						Map<String, String> rst = bean.queryInf(params[0]);
						return rst;
					}

					@SuppressWarnings("unchecked")
					@Override
					public void showResult(Object rst) {

						Map<String, String> map = (Map<String, String>) rst;
						String xmlRst = map.get("RESULT_VALUE");
						String resultCode = map.get("RESULT_CODE");

						if ("4".equals(resultCode)) {
							Message msg = new Message();
							msg.obj = getString(R.string.hit_TF);
							msg.what = MessageHandler.INFO;

							msgHandler.sendMessage(msg);
						}
						List<Map<String, String>> resultList = XmlUtil.coverXmlToList(xmlRst);
						// All rows go into a single map with no record split, so a repeated JC
						// overwrites the earlier value. Only xm and xxzz are copied, into the
						// other panel's name and address.
						Map<String, String> jsy = new HashMap<String, String>();
						String jc, mc, nr;
						for (Map<String, String> info : resultList) {
							jc = info.get("JC");
							mc = info.get("MC");
							nr = info.get("NR");
							if ("提醒".equals(mc) && CommonUtil.isnotnull(nr)) {
								Message msg = new Message();
								msg.obj = nr;
								msg.what = MessageHandler.INFO;

								msgHandler.sendMessage(msg);
								return;
							} else if (jc != null) {
								jsy.put(jc, nr);
							}
						}
						Log.d("DEBUG", jsy.keySet().toString());
						EditText xm = (EditText) findViewById(R.id.xczf_bcfr2_xm);
						xm.setText(jsy.get("xm"));
						EditText lxdz = (EditText) findViewById(R.id.xczf_bcfr2_lxdz);
						lxdz.setText(jsy.get("xxzz"));

					}
				});
				task.execute(cxnr);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 130 comes from seleFZJG and returns the authority code in DM and the name in MC.
		if (requestCode == 130 && resultCode == RESULT_OK) {
			String dm = data.getStringExtra("DM");
			String mc = data.getStringExtra("MC");
			fzjg.setText(mc);
			fzjg.setTag(dm);
		} else if (requestCode == 100 && resultCode == RESULT_OK) {
			String sfzh = data.getExtras().getString("result");
			if (sfzh != null && !"".equals(sfzh)) {
			sfzhText.setText(sfzh);
			String cxnr = "JSYTM#" + sfzh;
			check(sfzh);
			JwtTask scanQrtask = new JwtTask(this, msgHandler, new Executeable() {

				@Override
				public Object executeTask(String... params) throws Exception {
					Map<String, String> rst = bean.queryInf(params[0]);
					return rst;
				}

				@SuppressWarnings("unchecked")
				@Override
				public void showResult(Object rst) {

					Map<String, String> map = (Map<String, String>) rst;
					String xmlRst = map.get("RESULT_VALUE");
					String resultCode = map.get("RESULT_CODE");
			
					if ("4".equals(resultCode)) {
						Message msg = new Message();
						msg.obj = getString(R.string.hit_TF);
						msg.what = MessageHandler.INFO;

						msgHandler.sendMessage(msg);
					}
					List<Map<String, String>> resultList = XmlUtil.coverXmlToList(xmlRst);

					Map<String, String> jsy = new HashMap<String, String>();
					String jc, mc, nr;
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (Map<String, String> info : resultList) {
						jc = info.get("JC");
						mc = info.get("MC");
						nr = info.get("NR");
						if (jc == null) {// 当jc为null,表示到下一条记录
							list.add(jsy);
							jsy = new HashMap<String, String>();
						} else if ("提醒".equals(mc) && CommonUtil.isnotnull(nr)) {
							Message msg = new Message();
							msg.obj = nr;
							msg.what = MessageHandler.INFO;

							msgHandler.sendMessage(msg);
							return;
						} else if (jc != null) {
							jsy.put(jc, nr);
						}
					}

					if (list.size() > 1) {
						if (chooseJSY >= 0) {
							fillData(list.get(chooseJSY));
						} else {
							showChooseDialog(list);
						}
					} else if (list.size() == 1) {
						fillData(list.get(0));
					}
				}

				private void showChooseDialog(final List list) {
					LinearLayout linearLayoutMain = new LinearLayout(ctx); // 定义一个LinearLayout布局

					linearLayoutMain.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					ListView view = new ListView(ctx);
					ArrayAdapter<HashMap<String, String>> adpter = new ArrayAdapter<HashMap<String, String>>(ctx, R.layout.simple_list_item, list) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
							// 获取装载数据
							Map map = (Map) list.get(position);
							StringBuffer sb = new StringBuffer();

							// 设置显示的数据
							sb.append("姓名:" + map.get("xm") + "\n");
							sb.append("证件号码:" + map.get("zjhm") + "\n");
							sb.append("准驾车型:" + map.get("zjcx") + "\n");
							sb.append("发证机关:" + map.get("fzjg") + "\n");
							sb.append("有效期:" + map.get("jyyxqz") + "\n");
							sb.append("联系地址:" + map.get("lxdz") + "\n");
							v.setText(sb.toString());
							return v;
						}
					};
					final AlertDialog dialog = new AlertDialog.Builder(XCZFBCFRActivity.this, R.style.Dialog).setTitle("选择驾照")
							.setView(linearLayoutMain).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}

							}).create();
					adpter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
					view.setAdapter(adpter);
					view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View arg1, int location, long arg3) {
							HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(location);
							chooseJSY = location;
							fillData(data);
							dialog.dismiss();
						}
					});
					linearLayoutMain.addView(view);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}

				private void fillData(Map<String, String> jsy) {
					String jg = jsy.get("fzjg");
					// 按发证机关前6位匹配字典中的发证机关
					try {
						DictEntity fzjgDict = getDictBean().getDictEntity("DICT_XCZF_FZJG");
						List<Map<String, String>> items = fzjgDict.getItems();
						String mc, jc;
						for (Map<String, String> item : items) {
							mc = item.get("MC");
							jc = item.get("JC");
							if (mc.indexOf(jg.substring(0, 6)) >= 0) {
								fzjg.setText(mc);
								fzjg.setTag(jc);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					EditText xm = (EditText) findViewById(R.id.xczf_bcfr_xm);
					xm.setText(jsy.get("xm"));
					EditText zjcx = (EditText) findViewById(R.id.xczf_bcfr_zjcx);
					zjcx.setText(jsy.get("zjcx"));
					EditText lxdz = (EditText) findViewById(R.id.xczf_bcfr_lxdz);
					lxdz.setText(jsy.get("lxdz"));
					EditText lxdh = (EditText) findViewById(R.id.xczf_bcfr_lxdh);
					lxdh.setText(jsy.get("lxdh"));
					EditText dabh = (EditText) findViewById(R.id.xczf_bcfr_dabh);
					dabh.setText(jsy.get("dabh"));
					EditText ljjf = (EditText) findViewById(R.id.xczf_bcfr_yljf);
					ljjf.setText(jsy.get("ljjf"));
					EditText jszzt = (EditText) findViewById(R.id.xczf_bcfr_zjzt);
					jszzt.setText(jsy.get("jszzt"));
					EditText tjrq = (EditText) findViewById(R.id.xczf_bcfr_tjrq);
					tjrq.setText(jsy.get("xyshrq"));
					chooseJSY = -1;
				}
			});
			scanQrtask.execute(cxnr);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the office picker; its choice returns through onActivityResult under request code 130.
	 */
	public void seleFZJG(View target) {
		Intent intent = new Intent(this, IssueLicenceOfficeSetting.class);
		startActivityForResult(intent, 130);
	}

	@Override
	public void showOld(Map<String, Object> dataMap) throws Exception {
		// Restores the driver panel when SFJSR is 1 and the other panel otherwise, clicking the
		// matching radio first.
		if (CommonUtil.getInt(dataMap, "SFJSR") == 1) {
			RadioButton jsr=(RadioButton)findViewById(R.id.bcfr_lb1);
			jsr.performClick();
			// A saved index makes the next multi-record lookup fill that record without showing
			// the dialog.
			if(dataMap.containsKey("CHOOSE_JSY")){
				chooseJSY = CommonUtil.getInt(dataMap, "CHOOSE_JSY");
			}
			setViewValue(R.id.xczf_bcfr_xm, dataMap.get("DSR"));
			setViewValue(R.id.xczf_bcfr_jzzl, dataMap.get("RYFL"));
			setViewValue(R.id.xczf_bcfr_lxdz, dataMap.get("LXFS"));
			setViewValue(R.id.xczf_bcfr_lxdh, dataMap.get("DH"));
			setViewValue(R.id.xczf_bcfr_zjlx, dataMap.get("ZJLX"));
			setViewValue(R.id.xczf_bcfr_dabh, dataMap.get("DABH"));
			setViewValue(R.id.xczf_bcfr_zjcx, dataMap.get("ZJCX"));
			setViewValue(R.id.xczf_bcfr_fzjg, dataMap.get("FZJGMC"));
			findViewById(R.id.xczf_bcfr_fzjg).setTag(dataMap.get("FZJGDM"));
			 // An empty JFGZ restores an empty field. Otherwise, for example, JFGZ 9 with KF 3
			 // shows 6.
			 if(wslb.equals("PDA_XCZF_DCCF")){
				   // A saved JFGZ already holds this ticket's points (KF), which the violation tab adds on save
				   setViewValue(R.id.xczf_bcfr_yljf, CommonUtil.isEmpty(dataMap.get("JFGZ")) ? ""
				   		: CommonUtil.getInt(dataMap, "JFGZ") - CommonUtil.getInt(dataMap, "KF"));
		            }
		
		} else {
			RadioButton qt=(RadioButton)findViewById(R.id.bcfr_lb2);
			qt.performClick();
			setViewValue(R.id.xczf_bcfr2_xm, dataMap.get("DSR"));
			setViewValue(R.id.xczf_bcfr2_jtfs, dataMap.get("JTFS"));
			setViewValue(R.id.xczf_bcfr2_ryzl, dataMap.get("RYFL"));
			setViewValue(R.id.xczf_bcfr2_lxdz, dataMap.get("LXFS"));
			setViewValue(R.id.xczf_bcfr2_lxdh, dataMap.get("DH"));
		
		}
		// ZJHM is written into whichever input sfzhText refers to at this point.
		sfzhText.setText(dataMap.get("ZJHM").toString());
	}
}

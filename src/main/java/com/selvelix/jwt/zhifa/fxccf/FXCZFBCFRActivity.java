/*
 * Fills and saves one person tab of a multi-tab form. The ID number entered in the SFZH fragment
 * drives two lookups: the first fills name, licence, contact, points and issuing office, and the
 * second fills the name and address fields of a second block. A category spinner limited to two
 * codes is shared with the violation tab through jifen. save and showOld use the same keys, so the
 * JSON that save writes to SharedPreferences is what onCreate later hands to showOld. The issuing
 * office can also be picked in another activity, which returns under request code 130.
 */
package com.selvelix.jwt.zhifa.fxccf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.gov.dalvenia.jwt.bean.PersonInfoBean;
import cn.gov.dalvenia.util.XmlUtil;

import com.selvelix.jwt.R;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.SFZH;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dict.DictEntity;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.IDValidateUtil;
import com.selvelix.jwt.zhcx.ExecuteableImplementation;
import com.selvelix.jwt.zhifa.IssueLicenceOfficeSetting;
import com.selvelix.jwt.zhifa.common.AbsSaveActivity;
import com.selvelix.jwt.zhifa.common.TabMainActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FXCZFBCFRActivity extends AbsSaveActivity {
	/**
	 * Shared by the first lookup and by check. The second lookup builds its own PersonInfoBean for
	 * each query.
	 */
	private PersonInfoBean bean;
	/**
	 * Category spinner. Its items come only from initRYFL, and jifen sets its selection from a
	 * view's tag.
	 */
	public Spinner dsr_ryfl_spi = null;
	private Spinner xczf_bcfr_zjlx = null;
	/**
	 * Read from the intent extra "wslb". Only the value PDA_XCZF_DCCF changes behaviour: save and
	 * showOld handle JFGZ only for it.
	 */
	private String wslb;
	private EditText sfzhText;
	/**
	 * Clicked from code by the SFZH callback as well as by the user.
	 */
	private ImageView tqBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fxczf_tab_beichufaren);
		SFZH sfzhFragment = (SFZH) getFragmentManager().findFragmentById(
				R.id.fragment1);
		// The callback relies on tqBtn, which initTqBtn assigns later in this method.
		sfzhFragment.setSFZCallBack(new SFZH.callBack() {
			@Override
			public void execute(String pDm) {
				tqBtn.performClick();
			}
		});
		sfzhText = sfzhFragment.getInput();
		wslb = this.getIntent().getStringExtra("wslb");
		// The init steps share one try, so an exception in any step skips every step after it and
		// is only printed.
		try {
			bean = new PersonInfoBean(this.getContext());
			initZJLX();
			initRYFL();
			initTqBtn();
			initTqBtn2();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The cached form is restored only when the plate number saved with it (CPHM_CACHE,
		// written in save) equals the current one. With no FXCCFTabMainActivity parent, getCPHM
		// returns null and nothing is restored. It is restored after the spinners have their lists,
		// so that their values hold.
		String cache = this.getSharedPreferences().getString("FXCZF_BCFR_CACHE",
				"");
		HashMap<String, Object> dataMap = CommonUtil.json2map(cache);
		if (dataMap != null && dataMap.size() > 0) {
			try{
				String CPHM_CACHE =(String) dataMap.get("CPHM_CACHE");
				if (this.getCPHM() != null && this.getCPHM().equals(CPHM_CACHE)) {
					showOld(dataMap);
				}
			}catch(Exception e){
				e.printStackTrace();
				info("缓存数据加载失败");
			}
		}
		// If the violation tab started first, the checked category sets its points
		jifen(findViewById(((RadioGroup) findViewById(R.id.bcfr_rgroup)).getCheckedRadioButtonId()));
	}

	/**
	 * The tag of target must hold a category code; that code selects the spinner item and is
	 * passed to the violation tab.
	 */
	public void jifen(View target) {
		String val = (String) target.getTag();
		SpinnerUtil.setSelectedValue(dsr_ryfl_spi, val);
		// The violation tab, if it exists, shows the record's points for "4" and 0 for any other
		// category.
		TabMainActivity parent = (TabMainActivity) this.getParent();
		FXCCFWeiFaActivity weifa = (FXCCFWeiFaActivity) parent
				.getLocalActivityManager().getActivity("fxccf.wf");
		if (weifa != null) {
			weifa.jifen(val);
		}
	}

	/**
	 * Reads the cphm field straight from the parent, so the result is null under any other parent
	 * type.
	 */
	private String getCPHM() {
		Activity parent = this.getParent();
		String cphm = null;
		if (parent instanceof FXCCFTabMainActivity) {
			FXCCFTabMainActivity activity = (FXCCFTabMainActivity) parent;
			cphm = activity.cphm;
		}
		return cphm;
	}

	private String currentId;
	/**
	 * Holds the issuing office: the text is its name and the tag is its code. The lookup,
	 * onActivityResult and showOld set both, and save reads the tag back as FZJGDM.
	 */
	private TextView fzjg;

	/**
	 * Runs a second, silent query with ExecuteableImplementation on the same bean. It is started
	 * only for ID type "A".
	 */
	private void check(String sfzh) {
		JwtTask task = new JwtTask(ctx, msgHandler,
				new ExecuteableImplementation(bean, this));
		task.setShowProgress(false);
		task.execute(sfzh);
	}

	private void initTqBtn() {
		tqBtn = (ImageView) this.findViewById(R.id.xczf_bcfr_tq_btn);
		tqBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String zjhm = sfzhText.getText().toString();
				String cxnr;
				// Builds the query string. For type "A" and number 123 it is "JSY#123#" and check
				// also runs; for another type code C it is "JSY#123#C".
				if ("A".equals(getViewValue(R.id.xczf_bcfr_zjlx))) {
					cxnr = "JSY#" + zjhm + "#";
					check(zjhm);
				} else {
					cxnr = "JSY#" + zjhm + "#"
							+ getViewValue(R.id.xczf_bcfr_zjlx);
				}
				JwtTask task = new JwtTask(FXCZFBCFRActivity.this, msgHandler,
						new Executeable() {
							@Override
							public void showResult(Object rst) {
								Map<String, String> map = (Map<String, String>) rst;
								final String xmlRst = map.get("RESULT_VALUE");
								String resultCode = map.get("RESULT_CODE");
								
								// Result code "4" posts the hit_TF string as an info message, but
								// parsing still goes on.
								if ("4".equals(resultCode)) {
									Message msg = new Message();
									msg.obj = getString(R.string.hit_TF);
									msg.what = MessageHandler.INFO;
									msgHandler.sendMessage(msg);
								}
								List<Map<String, String>> resultList = XmlUtil
										.coverXmlToList(xmlRst);
								Map<String, String> jsy = new HashMap<String, String>();
								// Each XML row carries a key (JC), a name (MC) and a value (NR). A
								// 提醒 row with a non-empty NR posts that text and returns before
								// any field is filled. Rows without JC are skipped, and a repeated
								// JC keeps its last value.
								for (Map<String, String> info : resultList) {
									String jc = info.get("JC");
									String mc = info.get("MC");
									String nr = info.get("NR");
									if ("提醒".equals(mc)
											&& CommonUtil.isnotnull(nr)) {
										Message msg = new Message();
										msg.obj = nr;
										msg.what = MessageHandler.INFO;
										msgHandler.sendMessage(msg);
										return;
									}
									if (jc != null) {
										jsy.put(jc, nr);
									}
								}
								String jg = jsy.get("fzjg");
								try {
									DictEntity fzjgDict = getDictBean()
											.getDictEntity("DICT_XCZF_FZJG");
									List<Map<String, String>> items = fzjgDict
											.getItems();
									for (Map<String, String> item : items) {
										String mc = item.get("MC");
										String jc = item.get("JC");
										// Matches the first six characters of the returned office
										// against each dictionary name. Every match overwrites the
										// last, so the final match wins. A null office or one
										// shorter than six characters throws, and the catch leaves
										// the field as it was.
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
								// The date field is filled from the xyshrq key, not from a key
								// named tjrq.
								EditText tjrq = (EditText) findViewById(R.id.xczf_bcfr_tjrq);
								tjrq.setText(jsy.get("xyshrq"));
							}

							@Override
							public Object executeTask(String... params)
									throws Exception {
								// params[0] is the cxnr string built in onClick.
								Map<String, String> rst = bean
										.queryInf(params[0]);
								return rst;
							}
						});
				task.execute(cxnr);
			}
		});
	}

	@Override
	public void save(Map<String, Object> dataMap) throws Exception {
		RadioGroup rgroup = (RadioGroup) this
				.findViewById(R.id.bcfr_rgroup);
		int checkedRadioButtonId = rgroup.getCheckedRadioButtonId();
		View radio = findViewById(checkedRadioButtonId);
		// 是否交罚记分: 0 for the driver option, as showOld reads it back
		dataMap.put("SFJF", radio.getId() == R.id.bcfr_lb1 ? "0" : "1");
		// 是否驾驶人: "1" for the driver
		dataMap.put("SFJSR", radio.getId() == R.id.bcfr_lb1 ? "1" : "0");
		dataMap.put("DSR", this.getViewValue(R.id.xczf_bcfr_xm));
		dataMap.put("RYFL", this.getViewValue(R.id.xczf_bcfr_ryfl));
		dataMap.put("RYFLMC", dsr_ryfl_spi.getSelectedItem().toString());
		dataMap.put("LXFS", this.getViewValue(R.id.xczf_bcfr_lxdz));
		dataMap.put("DH", this.getViewValue(R.id.xczf_bcfr_lxdh));
		String zjlx = this.getViewValue(R.id.xczf_bcfr_zjlx);
		String zjhm = sfzhText.getText().toString();
		dataMap.put("ZJLX", zjlx);
		dataMap.put("ZJHM", zjhm);
		dataMap.put("DABH", this.getViewValue(R.id.xczf_bcfr_dabh));
		dataMap.put("ZJCX", this.getViewValue(R.id.xczf_bcfr_zjcx));
		// An office with no code tag is saved as an empty string.
		dataMap.put(
				"FZJGDM",
				findViewById(R.id.xczf_bcfr_fzjg).getTag() == null ? ""
						: findViewById(R.id.xczf_bcfr_fzjg).getTag()
								.toString());
		dataMap.put("FZJGMC", this.getViewValue(R.id.xczf_bcfr_fzjg));
		// JFGZ takes the raw text of the points field; showOld later subtracts KF from it.
		if (wslb.equals("PDA_XCZF_DCCF"))
			dataMap.put("JFGZ", this.getViewValue(R.id.xczf_bcfr_yljf));
		// Stored so that onCreate restores this cache only for the same plate number.
		dataMap.put("CPHM_CACHE", this.getCPHM());
		SharedPreferences preferences = this.getSharedPreferences();
		// commit writes synchronously, so the cache is on disk before save returns.
		preferences.edit()
				.putString("FXCZF_BCFR_CACHE",
						CommonUtil.map2json((HashMap<String, Object>) dataMap))
				.commit();
	}

	/**
	 * The ID type spinner starts on key "A". Its listener keeps the ID field consistent with the
	 * chosen type.
	 */
	void initZJLX() throws SQLException, Exception {
		xczf_bcfr_zjlx = (Spinner) findViewById(R.id.xczf_bcfr_zjlx);
		if (xczf_bcfr_zjlx != null) {
			SpinnerUtil
					.initSpinner(this, getDictBean(), xczf_bcfr_zjlx,
							"DICT_XCZF_ZJLX", "A");
		}
		xczf_bcfr_zjlx
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Strips spaces from the shown item and restyles it each time an item is
						// selected.
						TextView tv = (TextView) view;
						String temp = tv.getText().toString()
								.replaceAll(" +", "");
						tv.setText(temp);
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						tv.setTextSize(17);
						tv.setTextColor(FXCZFBCFRActivity.this
								.getResources().getColor(
										R.color.color_new_comm_content));
						ArrayAdapter<SpiItem> adapter = (ArrayAdapter<SpiItem>) parent
								.getAdapter();
						SpiItem item = adapter.getItem(position);
						String key = item.getKey();
						// Any key other than A or Z is copied into the ID field as the number. For
						// A or Z, the field is cleared unless it holds a valid ID card number; for
						// example, "abc" is cleared when Z is picked.
						if (!"A".equals(key) && !"Z".equals(key)) {
							sfzhText.setText(key);
						} else {
							if (!IDValidateUtil
									.isIdcard(sfzhText.getText().toString())) {
								sfzhText.setText("");
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}

	/**
	 * Only dictionary entries with DM "4" or "9" become items, in dictionary order, and "9" is
	 * selected by default. jifen and showOld can only select one of these two.
	 */
	private void initRYFL() throws SQLException, Exception {
		dsr_ryfl_spi = (Spinner) findViewById(R.id.xczf_bcfr_ryfl);
		dsr_ryfl_spi
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						TextView tv = (TextView) view;
						String temp = tv.getText().toString()
								.replaceAll(" +", "");
						tv.setText(temp);
						tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						tv.setTextSize(17);
						tv.setTextColor(FXCZFBCFRActivity.this
								.getResources().getColor(
										R.color.color_new_comm_content));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		DictEntity ryfl = getDictBean().getDictEntity("DICT_XCZF_RYFL");
		List<Map<String, String>> items = ryfl.getItems();
		Iterator<Map<String, String>> iterator = items.iterator();
		List<SpiItem> list = new ArrayList<SpiItem>();
		while (iterator.hasNext()) {
			Map<String, String> item = iterator.next();
			String dm = item.get("DM");
			List<String> asList = Arrays.asList("4","9");//仅选择-"4""9"
			if (asList.contains(dm)) {
				String text = item.get("MC");
				list.add(new SpiItem(item.get("DM"), text));
			}
		}
		ArrayAdapter<SpiItem> adapter = SpinnerUtil.getAdapter(ctx, list);
		this.dsr_ryfl_spi.setAdapter(adapter);
		SpinnerUtil.setSelectedValue(dsr_ryfl_spi, "9");
	}

	private void initTqBtn2() {
		fzjg = (TextView) findViewById(R.id.xczf_bcfr_fzjg);
		final ImageView btn = (ImageView) findViewById(R.id.xczf_bcfr2_tq_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String zjhm = sfzhText.getText().toString();
				String cxnr;
				// Query is "RK#" plus the number, with no type code, so 123 gives "RK#123".
				cxnr = "RK#" + zjhm;
				JwtTask task = new JwtTask(FXCZFBCFRActivity.this, msgHandler,
						new Executeable() {
							@Override
							public void showResult(Object rst) {
								Map<String, String> map = (Map<String, String>) rst;
								final String xmlRst = map.get("RESULT_VALUE");
								String resultCode = map.get("RESULT_CODE");
								if ("4".equals(resultCode)) {
									Message msg = new Message();
									msg.obj = getString(R.string.hit_TF);
									msg.what = MessageHandler.INFO;
									msgHandler.sendMessage(msg);
								}
								// Rows are parsed the same way as in the first lookup. Only xm and
								// xxzz are used, and they go into the second block's fields.
								List<Map<String, String>> resultList = XmlUtil
										.coverXmlToList(xmlRst);
								Map<String, String> jsy = new HashMap<String, String>();
								for (Map<String, String> info : resultList) {
									String jc = info.get("JC");
									String mc = info.get("MC");
									String nr = info.get("NR");
									if ("提醒".equals(mc)
											&& CommonUtil.isnotnull(nr)) {
										Message msg = new Message();
										msg.obj = nr;
										msg.what = MessageHandler.INFO;
										msgHandler.sendMessage(msg);
										return;
									}
									if (jc != null) {
										jsy.put(jc, nr);
									}
								}
								Log.d("DEBUG", jsy.keySet().toString());
								EditText xm = (EditText) findViewById(R.id.xczf_bcfr2_xm);
								xm.setText(jsy.get("xm"));
								EditText lxdz = (EditText) findViewById(R.id.xczf_bcfr2_lxdz);
								lxdz.setText(jsy.get("xxzz"));
							}

							@Override
							public Object executeTask(String... params)
									throws Exception {
								PersonInfoBean bean = new PersonInfoBean(
										FXCZFBCFRActivity.this.getContext());
								Map<String, String> rst = bean
										.queryInf(params[0]);
								return rst;
							}
						});
				task.execute(cxnr);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only the picker started by seleFZJG. Cancelled results and other request codes
		// leave the office unchanged.
		if (requestCode == 130 && resultCode == Activity.RESULT_OK) {
			String dm = data.getStringExtra("DM");
			String mc = data.getStringExtra("MC");
			fzjg.setText(mc);
			fzjg.setTag(dm);
		}
	}

	public void seleFZJG(View target) {
		Intent intent = new Intent(this, IssueLicenceOfficeSetting.class);
		startActivityForResult(intent, 130);
	}

	@Override
	public void showOld(Map<String, Object> dataMap) throws Exception {
		if (CommonUtil.getInt(dataMap, "SFJF") == 0) {
			RadioButton bjf = (RadioButton) findViewById(R.id.bcfr_lb1);
			bjf.performClick();
		} else {
			RadioButton jf = (RadioButton) findViewById(R.id.bcfr_lb2);
			jf.performClick();
		}
		this.setViewValue(R.id.xczf_bcfr_xm, dataMap.get("DSR"));
		this.setViewValue(R.id.xczf_bcfr_ryfl, dataMap.get("RYFL"));
		this.setViewValue(R.id.xczf_bcfr_lxdz, dataMap.get("LXFS"));
		this.setViewValue(R.id.xczf_bcfr_lxdh, dataMap.get("DH"));
		this.setViewValue(R.id.xczf_bcfr_zjlx, dataMap.get("ZJLX"));
		this.setViewValue(R.id.xczf_bcfr_dabh, dataMap.get("DABH"));
		this.setViewValue(R.id.xczf_bcfr_zjcx, dataMap.get("ZJCX"));
		this.setViewValue(R.id.xczf_bcfr_fzjg, dataMap.get("FZJGMC"));
		findViewById(R.id.xczf_bcfr_fzjg).setTag(dataMap.get("FZJGDM"));
		sfzhText.setText(dataMap.get("ZJHM").toString());
		// An empty JFGZ shows an empty field; for example, JFGZ 6 with KF 2 shows 4.
		if ("PDA_XCZF_DCCF".equals(wslb)) {
			// A saved JFGZ already holds this ticket's points (KF), which the violation tab adds on save
			setViewValue(R.id.xczf_bcfr_yljf, CommonUtil.isEmpty(dataMap.get("JFGZ")) ? ""
					: CommonUtil.getInt(dataMap, "JFGZ") - CommonUtil.getInt(dataMap, "KF"));
		}
	}
}

/*
 * Takes one record from preview to printout. onCreate reads the print text, notice, document type
 * and data map from the Intent, then decides which buttons show. print validates the record and
 * may show the notice first. sendPrintStream builds one labelled copy per ticked box and hands the
 * text to Print, with this activity as callback, or else saves through beforPrint, broadcasts the
 * text and calls afterPrint. The record's ZT, JKBH, FROM and IS_WFTC values, plus the firstPrint
 * flag set on save, decide the buttons, the result code returned and where back leads.
 */
package com.selvelix.jwt.zhifa;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.core.UpdateReceiver;
import com.selvelix.jwt.dao.XCZFHelper;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.printer.Print;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.zhcx.JDCWeifa;
import com.selvelix.jwt.zhifa.wftc.EvidenceFadanActivity;
import com.rsk.api.RskApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Screen that shows a prepared print stream, saves the record before printing and sends the text
 * to the printer chosen in Settings (through Print), or else to the built-in one by broadcast. The
 * result codes it returns to the caller are 0 to edit, 1 to start a new record and 2 to add
 * another copy.
 */
public class PrintManagerActivity extends JWTActivity implements Print.callback {

	/** The PRINT_TYPE values that ConnectActivity connects. */
	private static final List<String> PRINTERS = Arrays.asList("CP810", "CP810S", "CP800",
			"CP830", "CP50", "CFON840");

	/**
	 * Tags of the boxes ticked through choosePage, in tick order.
	 */
	ArrayList<String> list = new ArrayList<String>();
	private HistoryMgr history;
	private SharedPreferences preferences;
	private String notice;
	private String print_stream;
	/**
	 * Record from the DATA extra. The keys read here are ZT, BH, JKBH, FROM and IS_WFTC. ZT must
	 * be a non-null String, because print, create and append cast it and call equals on it.
	 */
	private HashMap<String, Object> dataMap; // 处罚数据
	/**
	 * Document type from the WSLB extra; it picks the layout block, the add-copy button and the
	 * type passed to validation and saving.
	 */
	private String  wslb;
    /**
     * A value found in PRINTERS sends printing through Print; any other value, empty included,
     * uses the broadcast.
     */
    private String printType;
    private TextView content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_manager);
		preferences = getSharedPreferences("share", MODE_PRIVATE);
		// With no type saved (as Settings saves none), the built-in printer prints. Only P2 powers
		// on the device here.
		printType = preferences.getString("PRINT_TYPE", "");
        if ("P2".equals(printType)){
            // power_status remembers an earlier successful power-on, so later onCreate calls skip
            // the call and its pause.
            SharedPreferences prefer = getSharedPreferences("power", MODE_PRIVATE);
            boolean isOpen = prefer.getBoolean("power_status", false);
            if (isOpen == false){
                // The result is compared as text, so only 0 sets the flag true; any other result
                // leaves it false and the next onCreate tries again.
                String powerResult = "" + RskApi.ZGOpenPower();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if ("0".equals(powerResult)){
                    SharedPreferences.Editor editor = getSharedPreferences("power", MODE_PRIVATE).edit();
                    editor.putBoolean("power_status", true);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = getSharedPreferences("power", MODE_PRIVATE).edit();
                    editor.putBoolean("power_status", false);
                    editor.commit();
                }
            }
        }
		content = (TextView) findViewById(R.id.print_content);// 打印流水;

		Intent intent = getIntent();
		print_stream = intent.getStringExtra("print_stream");
		notice = intent.getStringExtra("notice");
		wslb =  intent.getStringExtra("WSLB");
		// DATA must be present, since the next lines call containsKey on it with no null check.
		dataMap = (HashMap<String, Object>) intent.getSerializableExtra("DATA");
	
		// A DCCF record with no JKBH that is already at ZT 2 offers the add-copy button from the
		// start; afterPrint shows it under the same test.
		if("PDA_XCZF_DCCF".equals(wslb) && !dataMap.containsKey("JKBH") && "2".equals(dataMap.get("ZT"))){
			setViewVisibile(R.id.add_new_tv, View.VISIBLE);
		}
		
		if(dataMap.containsKey("JKBH")){
			setViewVisibile(R.id.open_new_tv, View.GONE);
		}
		try {
			history = new HistoryMgr(ctx);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		if("PDA_XCZF_DCCF".equals(wslb)){
			findViewById(R.id.linearLayout1).setVisibility(View.VISIBLE);
		}else if("PDA_XCZF_CLTZS".equals(wslb) || "PDA_XCZF_QZCS".equals(wslb)){
			findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
		}
		
		// This overrides the two checks above, and IS_WFTC records get the ticket-photo button at
		// once.
		if("REMOTE".equals(CommonUtil.getString(dataMap, "FROM"))){ // 不是当次打印的，就不需要显示新增、续打按钮
			setViewVisibile(R.id.open_new_tv, View.GONE);
			setViewVisibile(R.id.add_new_tv, View.GONE);
			
			if("true".equals(CommonUtil.getString(dataMap, "IS_WFTC"))){
				setViewVisibile(R.id.fdpz_tv, View.VISIBLE);
			}
		}				
		content.setText(print_stream);
		
		// Each listener only recolours its box and toggles the matching tick image; which copies
		// print is read from the boxes themselves in sendPrintStream.
		m_check_box_1 = (CheckBox) findViewById(R.id.check_box_1);
		m_check_box_2 = (CheckBox) findViewById(R.id.check_box_2);
		m_check_box_3 = (CheckBox) findViewById(R.id.check_box_3);
		m_check_box_4 = (CheckBox) findViewById(R.id.check_box_4);
		m_check_box_5 = (CheckBox) findViewById(R.id.check_box_5);
		m_check_box_1.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {

						m_check_box_1.setTextColor(isCheck ? getResources().getColor(R.color.color_new_comm_text_view) : getResources().getColor(R.color.color_new_comm_content));
						setViewVisibile(R.id.check_iv, isCheck ? View.VISIBLE : View.GONE);
					}
				}
		);
		m_check_box_2.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {

						m_check_box_2.setTextColor(isCheck ? getResources().getColor(R.color.color_new_comm_text_view) : getResources().getColor(R.color.color_new_comm_content));
						setViewVisibile(R.id.check2_iv, isCheck ? View.VISIBLE : View.GONE);
					}
				}
		);
		m_check_box_3.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {

						m_check_box_3.setTextColor(isCheck ? getResources().getColor(R.color.color_new_comm_text_view) : getResources().getColor(R.color.color_new_comm_content));
						setViewVisibile(R.id.check3_iv, isCheck ? View.VISIBLE : View.GONE);
					}
				}
		);
		m_check_box_4.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {

						m_check_box_4.setTextColor(isCheck ? getResources().getColor(R.color.color_new_comm_text_view) : getResources().getColor(R.color.color_new_comm_content));
						setViewVisibile(R.id.check4_iv, isCheck ? View.VISIBLE : View.GONE);
					}
				}
		);
		m_check_box_5.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {

						m_check_box_5.setTextColor(isCheck ? getResources().getColor(R.color.color_new_comm_text_view) : getResources().getColor(R.color.color_new_comm_content));
						setViewVisibile(R.id.check5_iv, isCheck ? View.VISIBLE : View.GONE);
					}
				}
		);
	}
	
	private CheckBox m_check_box_1;
	private CheckBox m_check_box_2;
	private CheckBox m_check_box_3;
	private CheckBox m_check_box_4;
	private CheckBox m_check_box_5;
	
	/**
	 * For IS_WFTC records it shows the photo button, opens a dialog whose OK goes to evidence, and
	 * returns true so afterPrint skips its update broadcast; otherwise it does nothing and returns
	 * false.
	 */
	private boolean showTakePhoto() {
		if("true".equals(CommonUtil.getString(dataMap, "IS_WFTC"))){
			setViewVisibile(R.id.fdpz_tv, View.VISIBLE);
			NewCustomDialog.Builder b = new NewCustomDialog.Builder(this);
			b.setTitle("执行结果");
			b.setMessage("请拍摄贴罚单照！");
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					evidence(null);
				}
			});
			b.show();
			return true;
		}
		return false;
	}


	/**
	 * Records already at ZT 2 skip Validate; any exception from it shows its message, and 修改
	 * returns result 0 so the caller can edit.
	 */
	public void print(View target){
		try{
			if(!"2".equals(dataMap.get("ZT"))){ // 处理状态
				Validate.validate(wslb, dataMap); // 数据校验
			}
		}catch (Exception e) {
			NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
			ab.setTitle("数据校验未通过");
			ab.setMessage(e.getMessage()).setPositiveButton("修改", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(0);
					finish();
				}
			});
			ab.show();
			return;
		}
		// A non-empty notice must be confirmed before printing; 修改 is offered only while ZT is 0.
		if (CommonUtil.isnotnull(notice)) {
			NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
			ab.setTitle("简要信息填写提醒");
			ab.setMessage(notice).setPositiveButton("确认打印",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendPrintStream();
						}
					});
			if (((String) dataMap.get("ZT")).equals("0")) {
				ab.setNegativeButton("修改", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(0);
						finish();
					}
				});
			}
			ab.show();
		} else {
			sendPrintStream();
		}
	}

	/**
	 * Each ticked box adds a full copy of the text plus a label 第N联 and the box's tag. N is the
	 * box's position among all found boxes, not among the ticked ones: ticking the first and third
	 * of five gives 第一联 and 第三联. chr has ten characters, so the index must stay below ten.
	 */
	private void sendPrintStream() {
		RskApi.DeviceSwitch(1);
		String chr = "一二三四五六七八九十";
		String str = "";
		View view = findViewById(R.id.top_layt);
		ArrayList<View> checkBoxs = new ArrayList<View>();
		// Matches views under top_layt whose content description contains checkBox, ignoring case,
		// in layout order.
		view.findViewsWithText(checkBoxs, "checkBox", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (int i = 0, j = checkBoxs.size(); i < j; i++) {
			CheckBox cb = (CheckBox) checkBoxs.get(i);
			if (cb.isChecked()) {
				String page = content.getText().toString() + "\n  \n第" + chr.charAt(i) + "联：" + cb.getTag() + "\n  \n  \n  \n  \n";
				str += page;
			}
		}
		// With no such boxes the text prints once, unlabelled; with boxes but none ticked, str
		// stays empty and only the trailing blank lines go out.
		if(checkBoxs.size()==0){
			str = content.getText().toString();
		}
		str += "\n  \n  \n  \n  \n";
		if (PRINTERS.contains(printType)) {
			// Print connects the printer first when none is open; onActivityResult then prints again.
			Print.print(this, str, this);
			return;
		}
		try {
			// A save failure stops the print, as it does through Print.
			beforPrint();
		} catch (Exception e) {
			e.printStackTrace();
			info(e.getMessage());
			return;
		}
		// The text travels in the param extra, and afterPrint runs right after sending, without
		// waiting for any reply.
		Intent intent = new Intent();
		intent.setAction("com.selvelix.jwt.action.to_print_msg");
		intent.putExtra("param", str);
		sendBroadcast(intent);
		afterPrint();
	}

	/**
	 * Set only when beforPrint actually saves; back and onBackPressed read it to choose where to
	 * go.
	 */
	private boolean firstPrint = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with RESULT_OK rebuilds the text from the boxes' current state and sends
		// it again.
		if(requestCode == 0 && resultCode == RESULT_OK){ // 执行打印操作
			sendPrintStream();
		}
	}

	/**
	 * REMOTE records return to a reused HistoryListActivity, JKBH records saved on this screen go
	 * to JDCWeifa, and all others just finish back to the caller.
	 */
	private void back(){
		Intent intent = new Intent();
		if ("REMOTE".equals(CommonUtil.getString(dataMap, "FROM"))) {
			// 从 历史 历史列表中进入的 打印，直接 返回 历史列表
			intent.setClass(PrintManagerActivity.this, HistoryListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			if (dataMap.containsKey("JKBH") && firstPrint) { // 『机动车违法』预览打印的 直接跳转
				intent.setClass(PrintManagerActivity.this, JDCWeifa.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else { // 执法取证中心的 保存后 返回
				finish();
			}
		}
	}

    /**
     * list.remove with a String removes the first equal tag, not an index, so a tag added twice
     * needs two unticks to clear.
     */
    public void choosePage(View target){
        CheckBox cb = (CheckBox)target;
        if(cb.isChecked()){
            list.add(cb.getTag().toString());
        }else{
            list.remove(cb.getTag().toString());
        }
    }
    
	/**
	 * 打印前数据保存处理
	 * @throws Exception
	 */
	@Override
	public void beforPrint() throws Exception {
		// Only records not yet at ZT 2 or 3 are saved: IS_WFTC records with status 3, others with
		// 2. BH must be present; a missing BH throws NullPointerException, which sendPrintStream
		// reports through info before stopping, like any other save failure.
		if(!"2".equals(dataMap.get("ZT")) && !"3".equals(dataMap.get("ZT"))){ // 处理状态
			XCZFBean xczfBean = new XCZFBean(getContext(), ctx);
			XCZFHelper svcHelper = (XCZFHelper)xczfBean.svcHelper;
			if("true".equals(CommonUtil.getString(dataMap, "IS_WFTC"))){
				history.saveIndb(wslb, dataMap.get("BH").toString(), dataMap, 3); // 处理状态为3-处理（暂存）
			}else{
				history.saveIndb(wslb, dataMap.get("BH").toString(), dataMap, 2); // 处理状态为2-处理完毕
			}
			firstPrint = true;
		}
	}
	/**
	 * 打印后的提示信息
	 */
	@Override
	public void afterPrint(){
		// When showTakePhoto has taken over, the update broadcast and the message are skipped.
		if(!showTakePhoto()){ // 非违法贴告，则直接更新
			if("PDA_XCZF_DCCF".equals(wslb) && !dataMap.containsKey("JKBH") && "2".equals(dataMap.get("ZT"))){
				setViewVisibile(R.id.add_new_tv, View.VISIBLE);
			}
			
			// Explicit broadcast to UpdateReceiver carrying the user context.
			Intent i = new Intent(ctx, UpdateReceiver.class);
			i.putExtra("user_context", getContext());
			this.sendBroadcast(i);
			info("处理完毕！");
			
			if("PDA_XCZF_DCCF".equals(wslb) && !dataMap.containsKey("JKBH") && "2".equals(dataMap.get("ZT"))){
				setViewVisibile(R.id.add_new_tv, View.VISIBLE);
			}
		}
	}
	
	/**
	 * Result 1 asks the caller for a new record. If ZT is not 2, 保存 stores the record with status
	 * 1 first and stays open if the save throws SQLException; 直接新增 returns 1 without saving.
	 */
	public void create(View target){
		if(!((String)dataMap.get("ZT")).equals("2")){//-如果状态为未上传则提示 保存后新增
			NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
			ab.setTitle("数据未上传");
			ab.setMessage("请先保存后，再新增!").setPositiveButton("保存", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
						try {
							history.saveIndb(wslb, dataMap.get("BH").toString(), dataMap, 1);
							setResult(1);
							finish();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
			});
			ab.setNegativeButton("直接新增", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(1);
					finish();
				}
			});
			ab.show();
		}else{
			setResult(1);
			finish();
		}
	}

	/**
	 * 续打新增打印联，打印当前
	 */
	public void append(View target){
		// Only ZT 2 records may add a copy; others get a message and the screen stays open.
		if(!((String)dataMap.get("ZT")).equals("2")){//-如果状态为未上传则提示 上传后增开
			info("当前数据未上传，请上传后增开！");
		}else{
			setResult(2);
			finish();
		}
	}

	/**
	 * The type goes under the lowercase key wslb, and no result code is set before closing.
	 */
	public void evidence(View target){
        Intent intent = new Intent(this, EvidenceFadanActivity.class);
        intent.putExtra("DATA", dataMap);
        intent.putExtra("wslb", wslb);
        startActivity(intent);
		finish();
	}

	public void onClick(View v) {
		// Print sets RskApi.DeviceSwitch to 1 inside sendPrintStream; the three actions that leave
		// this screen set it to 0 first.
		switch (v.getId()) {
			case R.id.print_tv: //打印
				print(null);
				break;
			case R.id.open_new_tv: //打开新增
				RskApi.DeviceSwitch(0);
				create(null);
				break;
			case R.id.add_new_tv: //续打新增联
				RskApi.DeviceSwitch(0);
		    	append(v);
				break;
			case R.id.fdpz_tv:
				RskApi.DeviceSwitch(0);
		    	evidence(v);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// After a first print back goes to 现场执法, but a JKBH record's goes back() to JDCWeifa.
		if(firstPrint && !dataMap.containsKey("JKBH")){
			Intent intent = new Intent();
			intent.setClass(PrintManagerActivity.this, XCZFMainActivity.class);
			// Unlike back(), no SINGLE_TOP flag is set, so in standard launch mode an existing
			// XCZFMainActivity is recreated rather than reused.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}else{
			back();
		}
	}
}

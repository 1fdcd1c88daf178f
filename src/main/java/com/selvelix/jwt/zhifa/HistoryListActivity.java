/*
 * Lists saved history entries and opens a chosen entry in the screen that matches its type. A
 * spinner picks the type, and its key becomes the first query argument. Buttons or the query icon
 * build a JwtTask whose executeTask calls HistoryMgr.list with type, query category and query
 * text, and whose showResult puts the returned list into the adapter. initHistory runs in onCreate
 * before any query can be made, because the tasks use history and m_adapter. A date field starts
 * at today and can be filled through a date-picker dialog; dates after today are refused with a
 * short-lived warning dialog.
 */
package com.selvelix.jwt.zhifa;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.adapter.HistoryCFInfoAdapter;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.SpiItem;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.component.NewProgressDialog;
import com.selvelix.jwt.component.SpinnerUtil;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.dict.DictManager;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.history.HistoryMgr;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class HistoryListActivity extends JWTActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Formats today's date for the query field in onCreate, using the same pattern that isOutData
	 * and the date picker use.
	 */
	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xczf_history_list);
        
    	sp1 = (Spinner)findViewById(R.id.spinner1);
		// Each spinner entry is a SpiItem, and its key is passed as the type (wslb) in every
		// query.
		SpinnerUtil.initSpinner(ctx, sp1, R.array.zxcf_wslb); 
		sp1.setOnItemSelectedListener(this);
        
        label = (TextView)findViewById(R.id.textView1);
        
        EditText et = (EditText)findViewById(R.id.editText1);
        // The field starts at today's date so that a date query works without any typing.
        et.setText(sdf.format(new Date()));
        
        initHistory();
    }

    /**
     * Maps the pressed button to a query category: button2 gives DSR, button1 gives KDSJ and
     * button3 gives WSBH; any other view returns without a query. Results replace the list only
     * when non-null, and the empty-state views are left untouched.
     */
    public void search(View target){
    	String cxlb;
    	
    	switch(target.getId()){
    	case R.id.button2:
    		cxlb = "DSR";
    		break;
    	case R.id.button1:
    		cxlb = "KDSJ";
    		break;
    	case R.id.button3:
    		cxlb = "WSBH";
    		break;
    	default:
    		return;
    	}
    	
    	JwtTask task = new JwtTask(ctx, msgHandler, new Executeable(){
			@SuppressWarnings("unchecked")
			@Override
			public void showResult(Object rst) {
				if(rst!=null){
					List<HistoryEntity> list = (List<HistoryEntity>)rst;
					m_adapter.setListData(list);
				}
			}

			@Override
			public Object executeTask(String ...params) throws Exception{
				// executeTask reads its params by position, so task.execute must pass type,
				// category and text in that order.
				String wslb = params[0];
				String cxlb = params[1];
				String cxnr = params[2];
				
				return history.list(wslb, cxlb, cxnr);
			}
    	});	
    	
    	String wslb = ((SpiItem)sp1.getSelectedItem()).getKey();
    	// The text field is looked up under the button's parent, so the button and editText1 must
    	// sit in the same container.
    	EditText et = (EditText)((View)target.getParent()).findViewById(R.id.editText1);
    	String cxnr = et.getText().toString();
    	task.execute(wslb, cxlb, cxnr);
	}
    
    
    /**
     * Only writes a divider line to the log; no lookup is made.
     */
    public void OnCheckCarNum(View v) {
    	Log.e("TRYZ", "--------------------------");
	}
        
    private HistoryMgr history;
    private ListView listView;
    private HistoryCFInfoAdapter m_adapter;
    /**
     * The adapter is only created if HistoryMgr and DictManager set up without throwing. If they
     * throw, m_adapter stays null and the list has no click listener.
     */
    private void initHistory() {
    	try {
			history = new HistoryMgr(ctx);
			DictManager dictManager = new DictManager(ctx);
			dictManager.setBean(getDictBean());
			history.dictManager = dictManager;
			history.setUserContext(getContext());
			
			listView = (ListView)findViewById(R.id.listView1);
			m_adapter = new HistoryCFInfoAdapter(this, null); 
			listView.setAdapter(m_adapter);
			listView.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    }

	/**
	 * The back view closes the screen. The query icon runs a date query (category KDSJ) with the
	 * field's text after first refusing dates later than today.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xczf_history_back:
			finish();
			break;
		case R.id.xczf_history_query_iv:
			EditText et = (EditText)findViewById(R.id.editText1);
			final String kdsj = et.getText().toString();
			
			boolean isOutData = isOutData(kdsj);
			if (isOutData) {
				// A future date shows the warning and posts message 0 after 2500 ms, which
				// m_handler handles by dismissing it.
				m_dialog = NewProgressDialog.show(this, "开单日期选择不正确！", false);
				m_handler.sendEmptyMessageDelayed(0, 2500);
				return;
			}
			final String cxlb = "KDSJ";
			JwtTask task = new JwtTask(ctx, msgHandler, new Executeable(){
				@SuppressWarnings("unchecked")
				@Override
				public void showResult(Object rst) {
					// A non-empty list shows the result area under a neutral heading. Null or an
					// empty list hides that area and shows the not-found text in red, without
					// calling setListData.
					if(rst!=null  && ((List<HistoryEntity>)rst).size() > 0) {
						Log.e("TRYZ", "----------------------rst-"+((List<HistoryEntity>)rst).get(0));
						
						setViewVisibile(R.id.warn_tv, View.VISIBLE);
						setViewVisibile(R.id.show_data_layt, View.VISIBLE);
						setTextView(R.id.warn_tv, "历史列表");
						setTextViewColor(R.id.warn_tv, getResources().getColor(R.color.color_new_comm_text_view));
						
						List<HistoryEntity> list = (List<HistoryEntity>)rst;
						m_adapter.setListData(list);
					}else {
						setViewVisibile(R.id.warn_tv, View.VISIBLE);
						setViewVisibile(R.id.show_data_layt, View.GONE);
						setTextView(R.id.warn_tv, "未查询到相关信息");
						setTextViewColor(R.id.warn_tv, getResources().getColor(R.color.color_new_comm_text_view_red));
					}
				}
	
				@Override
				public Object executeTask(String ...params) throws Exception{
					String wslb = params[0];
					String cxlb = params[1];
					String cxnr = params[2];
					
					return history.list(wslb, cxlb, cxnr);
				}
	    	});	
			String wslb = ((SpiItem)sp1.getSelectedItem()).getKey();
			task.execute(wslb, cxlb, kdsj);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked entry's type key chooses the screen to open by intent action, and the entry
		// itself travels as the HistoryEntity extra.
		HistoryEntity historyEntity = (HistoryEntity)parent.getItemAtPosition(position);
		
		Intent intent = new Intent();
		intent.putExtra("HistoryEntity", historyEntity);
		
		String wslb = historyEntity.getWslb();
		if("PDA_XCZF_CLTZS".equals(wslb)){
    		intent.setAction("com.selvelix.jwt.zhifa.wftz.WFTZTabMainActivity");
		}
		else if("PDA_XCZF_DCCF".equals(wslb)){
			// For the DCCF type, an entry whose data map holds a JKBH key opens the FXCCF screen
			// instead of the DCCF one.
			if(historyEntity.getDataMap().containsKey("JKBH")){
				intent.setAction("com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity");
			}else{
				intent.setAction("com.selvelix.jwt.zhifa.dccf.DCCFTabMainActivity");
			}
		}
		else if("PDA_XCZF_FXCZF".equals(wslb)){
    		intent.setAction("com.selvelix.jwt.zhifa.wftc.WFTCTabMainActivity");
		}
		else if("PDA_XCZF_QZCS".equals(wslb)){
			intent.setAction("com.selvelix.jwt.qzcs.QZCSTabMainActivity");
		}
		// NO_HISTORY keeps the opened screen off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(intent);
		
	}

	private Spinner sp1;
	private TextView label;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
    	// The label in front of the date field follows the type: FXCZF gives 车牌号码, DCCF gives
    	// 被处罚人, and every other type gives 当事人 padded with spaces.
    	String val = ((SpiItem)parent.getSelectedItem()).getKey();
    	String text = "当事人    ";
    	if(val.equals("PDA_XCZF_FXCZF")) {
    		text = "车牌号码";
		}else if(val.equals("PDA_XCZF_DCCF")) {
			text = "被处罚人";
		}
    	
    	// view is the spinner's selected item view, restyled on each selection.
    	TextView tv = (TextView)view;
		tv.setTextColor(getResources().getColor(R.color.color_new_comm_content));
		tv.setTextSize(17);
		
		label.setText(text);
		
		// 默认日期为当前日期
		EditText et = (EditText)((View)label.getParent()).findViewById(R.id.editText1);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		et.setText(df.format(new Date()));
    	
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {	
	}
	
	@Override
	public void seleEti2Date(View target) {
		final EditText targetView = (EditText) target;
		DatePicker dp = new DatePicker(target.getContext());
		LinearLayout ll = new LinearLayout(target.getContext());
		ll.setOrientation(LinearLayout.VERTICAL);

		if (!TextUtils.isEmpty(targetView.getText())) {
			String tempTime = targetView.getText().toString();
			// Expects yyyy-MM-dd. Other text leaves the picker on its default date.
			if (tempTime.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
				String[] times = tempTime.split("-");
				// DatePicker months are zero-based, so month text 3 is passed as 2. The OK handler
				// passes getMonth straight to Calendar, which is zero-based as well.
				dp.init(Integer.parseInt(times[0]),
						Integer.parseInt(times[1]) - 1,
						Integer.parseInt(times[2]), null);
			}
		}

		ll.addView(dp);
		NewCustomDialog.Builder ab = new NewCustomDialog.Builder(target
				.getContext());

		ab.setContentView(ll).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The calendar starts at the current moment and only its year, month and
						// day are replaced; the format then drops the time part.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.YEAR, dp.getYear());
						cal.set(Calendar.MONTH, dp.getMonth());
						cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String date = sdf.format(cal.getTime());
						targetView.setText(date);
					}
				}).setNegativeButton("取消", null).show();
	}
	/**
	 * Compares the parsed text with today's date parsed through the same pattern, so both values
	 * fall at midnight: today or any earlier day gives false, and any later day gives true. Text
	 * that fails to parse also gives false, so the query goes ahead.
	 */
	private boolean isOutData(String dataStr) {
		boolean is_out_data = false;
		
		SimpleDateFormat newDf = new SimpleDateFormat("yyyy-MM-dd");  
		String nowDate = newDf.format(new Date());  
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(dataStr);
			Date dt2 = df.parse(nowDate);
			if (dt1.getTime() > dt2.getTime()) {
				is_out_data = true;
			} else{
				is_out_data = false;
			}
		} catch (ParseException e) {

		}
		return is_out_data;
	}
	
	private void setTextView(int vId, String sTip) {
		TextView tv = (TextView)findViewById(vId);
		tv.setText(sTip);
	}
	
	private void setTextViewColor(int vId, int color) {
		TextView tv = (TextView)findViewById(vId);
		tv.setTextColor(color);
	}
	
	private NewProgressDialog m_dialog;
	/**
	 * Message 0, posted 2500 ms after the date warning in onClick, dismisses that dialog if one
	 * was shown; other codes are ignored.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (m_dialog != null) {
					m_dialog.dismiss();
				}
				break;

			default:
				break;
			}
			return false;
		}
	});
}

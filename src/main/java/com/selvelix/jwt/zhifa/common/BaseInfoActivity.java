/*
 * Drives the basic-info tab of a document form. On creation it requests a document number and date
 * in the background through WfbhTask and getWfbhExeu, and it gives a new form a random GUID. On
 * each resume it reloads the local history list for the same "wslb" value, unless the host is
 * FXCCFTabMainActivity. Tapping a history entry reopens it in a fresh host, and a long press
 * offers deletion. save copies the user info, the fetched number and date, and fixed status fields
 * into the shared map.
 */
package com.selvelix.jwt.zhifa.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelix.jwt.R;
import com.selvelix.jwt.adapter.HistoryInfoAdapter;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.XCZFBean;
import com.selvelix.jwt.component.NewCustomDialog;
import com.selvelix.jwt.core.JwtTask;
import com.selvelix.jwt.handler.MessageHandler;
import com.selvelix.jwt.history.HistoryEntity;
import com.selvelix.jwt.history.HistoryMgr;
import com.selvelix.jwt.util.CommonUtil;
import com.selvelix.jwt.util.ToastUtil;
import com.selvelix.jwt.zhifa.XCZFMainActivity;
import com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class BaseInfoActivity extends AbsSaveActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Read from the "wslb" intent extra; passed to the number request, the history query and the
	 * reload after a delete.
	 */
	private String wslb;
	/** 文书编号 */
	private String wsbh;
	/** 日期 */
	private Date wfsj;
	/** GUID */
	String GUID;
	/**
	 * Formats the fetched date as text in yyyy-MM-dd form for the time field.
	 */
	private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private HistoryInfoAdapter m_infoAdapter;
	private List<HistoryEntity> m_historyData;

	private ListView listView;

	private HistoryMgr history;

	private XCZFBean xczfbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xczf_tab_jiben);
		wslb = getIntent().getStringExtra("wslb");
		HistoryEntity historyEntity = tabMain.historyEntity;
		// A new form, or a history record whose status is not 2, requests a fresh number; a
		// status-2 record skips the request.
		if ( historyEntity == null
				|| historyEntity.getZt() != 2) {
			getWSBH(null);
		}
		// Only a new form gets a random GUID here; for a history record, showOld sets it from the
		// stored data.
		if(historyEntity == null)
			GUID = UUID.randomUUID().toString();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// History is rebuilt on every resume so deletions and new saves show up; under an
		// FXCCFTabMainActivity host the history block is hidden instead.
		if(!(getParent() instanceof FXCCFTabMainActivity))
			initHistory();
		else{
			findViewById(R.id.linearLayout6).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化历史记录列表。
	 */
	private void initHistory() {
		m_infoAdapter = new HistoryInfoAdapter(this, null);
		// Any failure while loading the history is silently ignored, leaving the list with no
		// data.
		try {
			history = new HistoryMgr(ctx);
			history.setUserContext(getContext());
			listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(m_infoAdapter);
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			m_historyData = history.listLocal(wslb);
			// The list block is shown only when at least one record exists.
			if (m_historyData != null && m_historyData.size() > 0) {
				setViewVisibile(R.id.listView_layt, View.VISIBLE);
				m_infoAdapter.setListData(m_historyData);
			} else
				setViewVisibile(R.id.listView_layt, View.GONE);
		} catch (Exception e) {
		}
	}

	/**
	 * 保存文书的时候需要加的字段.
	 */
	@Override
	public void save(Map<String, Object> dataMap) {
		// User info goes in first, so the explicit keys below overwrite any user-info entries of
		// the same name.
		dataMap.putAll(getContext().getUserInfo());
		dataMap.put("BH", wsbh);
		dataMap.put("GUID", GUID);
		dataMap.put("KDSJ", wfsj);
		dataMap.put("ZQMJXM", getContext().getUserInfo().get("NAME"));
		dataMap.put("ZQMJDM", getContext().getUserInfo().get("jh"));
		dataMap.put("JKYH", getContext().getUserInfo().get("JKYH"));
		dataMap.put("XZFY", getContext().getUserInfo().get("XZFYDW"));
		dataMap.put("XZSS", getContext().getUserInfo().get("XZSSDW"));
		dataMap.put("ZT", "0");
		
		String dwdm = getContext().getUserInfo().get("DWDM");
		// XCZQ takes the first six characters of DWDM, so "12345678" gives "123456"; a shorter
		// non-empty DWDM makes substring throw.
		if(!CommonUtil.isEmpty(dwdm))
			dataMap.put("XZQH", dwdm.substring(0,6));
	}

	/**
	 * 掉用异步线程获取文书编号
	 */
	public void getWSBH(View v) {
		try {
			// A failure while setting up the task shows a toast; a failure inside the task is
			// handled in WfbhTask.onPostExecute.
			xczfbean = new XCZFBean(getContext(), getApplicationContext());
			JwtTask task = new WfbhTask(this, msgHandler, getWfbhExeu);
			task.execute();
		} catch (Exception e) {
			Toast.makeText(ctx, "编号获取失败...", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	class WfbhTask extends JwtTask {

		public WfbhTask(Context ctx, MessageHandler msgHandler, Executeable exe) {
			super(ctx, msgHandler, exe);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The progress dialog is closed before the result is handled, on both outcomes.
			if (showProgress) {
				Message message = getMsgHandler().obtainMessage(MessageHandler.CLOSE_PD);
				getMsgHandler().sendMessage(message);
			}

			if (result) {
				super.onPostExecute(result);
				// The toast appears only when the host is loading a history record.
				if(tabMain.loadHistory && tabMain.historyEntity!=null){
					ToastUtil.showToast(BaseInfoActivity.this.ctx, "历史数据加载完毕！");
				}
			} else {

				// Without a number the form cannot continue, so control returns to
				// XCZFMainActivity; CLEAR_TOP removes the activities above it.
				Intent intent = new Intent();
				intent.setClass(BaseInfoActivity.this, XCZFMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				Toast.makeText(BaseInfoActivity.this.ctx, "编号获取失败...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Executeable getWfbhExeu = new Executeable() {

		@Override
		public void showResult(Object rst) {
			// The result map must hold "WSBH" as a String and "WFSJ" as a Date, or these casts
			// fail.
			Map<String, Object> wsbhMap = (Map<String, Object>) rst;
			Log.i(this.getClass().getName(), "编号：" + wsbhMap.toString());
			wsbh = (String) wsbhMap.get("WSBH");
			wfsj = (Date) wsbhMap.get("WFSJ");
			((TextView) findViewById(R.id.xczf_jiben_code)).setText(wsbh);
			((TextView) findViewById(R.id.xczf_jiben_time)).setText(sdf
					.format(wfsj));
		}

		@Override
		public Object executeTask(String... arg0) throws Exception {
			// Runs off the UI thread through JwtTask; the returned map is what showResult
			// receives.
			Map<String, Object> wsbhMap = xczfbean.getWSBH(wslb);
			return wsbhMap;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HistoryEntity historyEntity = (HistoryEntity) parent.getItemAtPosition(position);
		HashMap<String, Object> dataMap = historyEntity.getDataMap();
		Intent intent = new Intent();
		intent.putExtra("HistoryEntity", historyEntity);
		// A record whose data has "JKBH" opens through the FXCCF action; any other record
		// relaunches the current host's class.
		if(dataMap.containsKey("JKBH")){
			intent.setAction("com.selvelix.jwt.zhifa.fxccf.FXCCFTabMainActivity");
		}else
		{
			intent.setClass(this, tabMain.getClass());
		}
		startActivity(intent);
		// The current host is finished, so only the reopened form remains.
		tabMain.finish();
	}

	/**
	 * 从历史记录查看
	 */
	@Override
	public void showOld(Map<String, Object> dataMap) throws Exception {
		// Only the GUID is restored, so a later save writes the stored record's GUID.
		GUID = (String) dataMap.get("GUID");
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final HistoryEntity entity = (HistoryEntity) parent.getItemAtPosition(position);
		// 状态为 2 的记录不可删除
		if(entity.getZt() != 2){
			// The button labelled "确定" is the negative button, so the delete runs from that slot.
			NewCustomDialog.Builder ab = new NewCustomDialog.Builder(this);
			ab.setTitle("提醒");
			ab.setMessage("是否删除！");
			ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// After deleting by GUID, wslb and document number, the list is queried
						// again so it matches the stored data, and it is hidden once empty.
						history.delete(entity.getGuid(),
								entity.getWslb(), entity.getWsbh());
						m_historyData = history.listLocal(wslb);
						if (m_historyData.size() == 0)
							setViewVisibile(R.id.listView_layt, View.GONE);
						m_infoAdapter.setListData(m_historyData);
						m_infoAdapter.notifyDataSetChanged();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
	
			});
			ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
	
			});
			ab.show();
		}
		// Returning true consumes the long press, including for status-2 records where no dialog
		// opens.
		return true;
	}

}

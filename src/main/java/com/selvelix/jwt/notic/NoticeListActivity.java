/*
 * Loads the notice list through MsgBean inside a JwtTask, both on creation and on each refresh
 * click. The task's showResult turns every returned row into a Message in messageArray and
 * attaches a new NoticeAdapter. Tapping a row opens NoticeContentActivity with that row's Message
 * as the "msg" extra. messageArray is the single source for the adapter and for click handling, so
 * positions in both always line up.
 */
package com.selvelix.jwt.notic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.MsgBean;
import com.selvelix.jwt.core.JwtTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来展示系统通知列表
* */
@SuppressLint("InflateParams")
public class NoticeListActivity extends JWTActivity implements
		View.OnClickListener ,AdapterView.OnItemClickListener{
	private ListView NoticList;
	private ImageButton Refresh;
	/**
	 * Cleared and refilled on every successful load; its order is the list order.
	 */
	private ArrayList<Message> messageArray;// 用来存放message；
	private JwtTask task;
	MsgBean bean;
	Executeable getMsg = new Executeable(){

		@Override
		public Object executeTask(String... params) throws Exception {
			List<Map<String,String>> rst = bean.getMsgList(true,0);
			Log.i(this.getClass().getName(),"msgActivity exec return:"+(rst==null?"rst is null":("rst not null,size:"+rst.size())));
			return rst;
		}

		@Override
		public void showResult(Object result) {
			List<Map<String,String>> msgs = (List<Map<String, String>>) result;
			Log.i(this.getClass().getName(),"msgActivity showResult return:"+(msgs==null?"list is null":("list not null,size:"+msgs.size())));
			// A null or empty result returns before the clear, so previously shown notices stay on
			// screen.
			if(msgs == null||msgs.size() == 0){
				info("暂无消息!");
				return;
			}
			messageArray.clear();
			for (Map<String, String> map : msgs) {
				Message m = new Message();
				m.setNoticeTitle(map.get("C_TITLE"));
				m.setNoticeTime(map.get("D_DATETIME"));
				m.setNoticeContent(map.get("C_CONTEXT"));
			
				// Only "0" means no reply is needed, and only "1" means received. So "1" gives
				// reply-needed and received, "0" gives neither, and any other value, including a
				// missing one, gives reply-needed but not received.
				if ("0".equals(map.get("C_REPLY"))) {
					m.setNoticeNeedRp(false);
				}else{
					m.setNoticeNeedRp(true);
				}
				if ("1".equals(map.get("C_REPLY"))) {
					m.setNoticeReceived(true);
				}else{
					m.setNoticeReceived(false);
				}
				m.setGuid(map.get("C_ID"));
				messageArray.add(m);
			}
			// A fresh adapter is attached after each load instead of notifying the old one.
			NoticList.setAdapter(new NoticeAdapter());
		}

		/**
		 * 测试用返回值
		 */
		@SuppressWarnings("unused")
		private List<Map<String,String>> getTestMess(){
			// Three fixed rows with the same keys as server rows, shaped like a getMsgList result.
			List<Map<String,String>> rst = new ArrayList<Map<String,String>>(5);
			Map<String,String> map = new HashMap<String,String>();
			map.put("C_TITLE", "情流感H7N9通知");
			map.put("D_DATETIME", "2012-04-10 22:12:09");
			map.put("C_CONTEXT", "注意最新通知");
			map.put("C_REPLY", "1");
			map.put("C_ID", "123131");
			rst.add(map);

			map = new HashMap<String,String>();
			map.put("C_TITLE", "宁杭高铁即将通车");
			map.put("D_DATETIME", "2013-03-29 12:42:39");
			map.put("C_CONTEXT", "注意工程建设质量");
			map.put("C_REPLY", "0");
			map.put("C_ID", "32311");
			rst.add(map);
			
			map = new HashMap<String,String>();
			map.put("C_TITLE", "京沪线实现磁悬浮");
			map.put("D_DATETIME", "2014-07-19 09:35:56");
			map.put("C_CONTEXT", "纯属造谣");
			map.put("C_REPLY", "0");
			map.put("C_ID", "23482");
			rst.add(map);
			return rst;
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		/** 设置头部信息 */
		setHeaderTitle("通知列表");

		NoticList = (ListView) findViewById(R.id.listView_NoticeList);
		Refresh = (ImageButton) findViewById(R.id.imageButton_Refresh);
		Refresh.setOnClickListener(this);
		NoticList.setOnItemClickListener(this);			//设置ListView中item被点击后的监听器
		// Created before the task starts, because showResult clears and fills this list.
		messageArray = new ArrayList<Message>();
		try {
			// bean must exist before the task runs, since executeTask calls it. If either
			// constructor throws, the trace is printed and nothing loads.
			bean = new MsgBean(this.getContext(), this);
			task = new JwtTask(this,msgHandler,getMsg);
			task.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_Refresh:
			// Each refresh creates a new task rather than reusing the previous one.
			task = new JwtTask(this,msgHandler,getMsg);
			task.execute();
			break;
		}
	}

	private class NoticeAdapter extends BaseAdapter {
		public int getCount() {
			return messageArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId carry no data; onItemClick reads messageArray by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row is reused, and a new one is inflated only when none is supplied.
			// Title and time are looked up and rebound every time.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.notice_list_item,
						null);
			}

				TextView Title = (TextView) view
						.findViewById(R.id.textView_NoticeTitle);   //取出listView中显示title和data的textview
				TextView Time = (TextView) view
						.findViewById(R.id.textView_NoticeTime);

				Title.setText(messageArray.get(position).getNoticeTitle());
				Time.setText(messageArray.get(position).getNoticeTime());

				view.setBackgroundResource(getBackground(position));
			return view;
		}

		/**
		 * @param position
		 *            以此位标，判断是第几行
		 * @return 返回背景图片
		 */
		private int getBackground(int position) {
			// Rows are grouped by position. A single item uses the single background; with three
			// items, rows 0, 1 and 2 get top, middle and bottom; with two items they get top and
			// bottom.
			if ((position == 0) && (messageArray.size() == 1)) {
				return R.drawable.list_blockbg_single_selector; // 列表中只有一项
			} else if (position == 0) {
				return R.drawable.list_blockbg_top_selector; // 第一项
			} else if (position == messageArray.size() - 1) {
				return R.drawable.list_blockbg_bottom_selector; // 最后一项
			} else { // 中间项
				return R.drawable.list_blockbg_middle_selector;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//点击某一条
		Intent intent = new Intent();
		// Message is Serializable, so it can travel as an extra. NoticeContentActivity reads it
		// back under the same "msg" key.
		intent.putExtra("msg",messageArray.get(position));  //利用附加网Intent中添加Serilizable类型的对象
		intent.setClass(NoticeListActivity.this,
				NoticeContentActivity.class);
		startActivity(intent);
	}
}

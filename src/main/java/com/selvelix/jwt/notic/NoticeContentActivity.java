/*
 * Shows one notice received as the serialized Message under the "msg" extra, filling in its title,
 * time and content. The feedback area is visible only when the notice needs a reply. The feedback
 * button runs replyMsg in a new JwtTask; its executeTask sends the notice guid and the typed text
 * through MsgBean.reply, and its showResult treats "0" as success and then disables further input.
 * The unread and delete buttons only show toasts.
 */
package com.selvelix.jwt.notic;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selvelix.jwt.R;
import com.selvelix.jwt.acty.JWTActivity;
import com.selvelix.jwt.app.Executeable;
import com.selvelix.jwt.bean.MsgBean;
import com.selvelix.jwt.core.JwtTask;

/**
 * 用户点击某条通知之后出现的界面
 * */
public class NoticeContentActivity extends JWTActivity implements
		View.OnClickListener {
	private TextView Title;
	private TextView Time;
	private TextView Sender;
	private TextView ReceiverRange;
	private TextView Content;
	private ImageButton Retreat;    //返回上级菜单
	private ImageButton Unread;     //标记为未读
	private ImageButton Delete;       //删除此消息
	private ImageButton SendFeedback;   // 发送反馈信息；
	private Message msg;
	MsgBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_content);
		/** 设置头部信息 */
		setHeaderTitle("通知");

		Title = (TextView) findViewById(R.id.textView_NoticeTitle);
		Time = (TextView) findViewById(R.id.textView_NoticeTime);
		Sender = (TextView) findViewById(R.id.textView_NoticeSender);
		ReceiverRange = (TextView) findViewById(R.id.textView_NoticeReceiverRange);
		Content = (TextView) findViewById(R.id.textView_NoticeContent);
		Retreat = (ImageButton) findViewById(R.id.imageButton_Retreat);
		Unread = (ImageButton) findViewById(R.id.imageButton_Unread);
		Delete = (ImageButton) findViewById(R.id.imageButton_Delete);
		SendFeedback = (ImageButton) findViewById(R.id.imageButton_SendFeedback);

		Retreat.setOnClickListener(this);
		Unread.setOnClickListener(this);
		Delete.setOnClickListener(this);
		SendFeedback.setOnClickListener(this);
		// The "msg" extra must be present, because the lines below dereference it straight away.
		msg = (Message) getIntent().getSerializableExtra("msg");
		Title.setText(msg.getNoticeTitle());
		Time.setText(msg.getNoticeTime());
		Content.setText(msg.getNoticeContent());

		View view = findViewById(R.id.feedback);
		// Driven by the reply flag, which the list screen sets for any C_REPLY value other than
		// "0".
		if (!msg.isNoticeNeedRp()) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		// If constructing MsgBean throws, the trace is printed and the screen still opens.
		try {
			bean = new MsgBean(this.getContext(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_Retreat: {
			finish();
			break;
		}
		case R.id.imageButton_Unread: {
			Toast toast = Toast.makeText(this, "点击此按钮将会把该条通知标为未读",
					Toast.LENGTH_LONG);
			toast.show();
			break;
		}
		case R.id.imageButton_Delete: {
			Toast toast = Toast.makeText(this, "点击此按钮会把该条通知删除",
					Toast.LENGTH_LONG);
			toast.show();
			break;
		}
		case R.id.imageButton_SendFeedback: {//点击此处发送反馈信息
			// A new task is created on every click.
			JwtTask task = new JwtTask(this.ctx, msgHandler, replyMsg);
			task.execute();
			break;
		}
		}
	}
	Executeable replyMsg = new Executeable() {
		@Override
		public Object executeTask(String... params) throws Exception {
			// Both guid and feedback text are read when the task runs, so the text used is
			// whatever is typed at that moment.
			String id = msg.getGuid();
			String rp = ((TextView)findViewById(R.id.editText_Feedback)).getText().toString();
			return bean.reply(id, rp);
		}
		@Override
		public void showResult(Object result) {
			// Only the result "0" counts as success. On success, disabling both the text field and
			// the button stops the same feedback being sent twice.
			if(result.equals("0")){
				info("反馈成功");
				((TextView)findViewById(R.id.editText_Feedback)).setEnabled(false);
				SendFeedback.setEnabled(false);
			}else{
				info("反馈失败");
			}
		}
	};
}

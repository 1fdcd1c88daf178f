/*
 * Serializable holder for one notice: title, time, content, received and reply-needed flags, and
 * guid. NoticeListActivity fills it from server rows and passes it as the "msg" Intent extra to
 * NoticeContentActivity, which displays it and uses guid when replying.
 */
package com.selvelix.jwt.notic;

import java.io.Serializable;

/**
 * 用来保存通知的内容
 * */
class Message implements Serializable {
	/**
	 * Fixed so that serialized and deserialized instances of this class match even if fields are
	 * added.
	 */
	private static final long serialVersionUID = -3735707337585531971L;
	private String NoticeTitle;
	private String NoticeTime;




	private boolean NoticeReceived; // 是否已经接收
	private String NoticeContent; // 具体内容;
	private boolean NoticeNeedRp; // 是否需要反馈信息;
	/**
	 * Sent as the id argument of MsgBean.reply when feedback is submitted.
	 */
	private String guid;			//用来和详细内容关联起来的id


	public void setNoticeTitle(String noticeTitle) {
		NoticeTitle = noticeTitle;
	}

	public void setNoticeTime(String noticeTime) {
		NoticeTime = noticeTime;
	}

	public boolean isNoticeReceived() {
		return NoticeReceived;
	}

	public void setNoticeReceived(boolean noticeReceived) {
		NoticeReceived = noticeReceived;
	}

	public void setNoticeContent(String noticeContent) {
		NoticeContent = noticeContent;
	}

	public String getNoticeTime() {
		return NoticeTime;
	}

	public boolean isNoticeNeedRp() {
		return NoticeNeedRp;
	}

	public void setNoticeNeedRp(boolean noticeNeedRp) {
		NoticeNeedRp = noticeNeedRp;
	}

	public Message() {

	}

	public String getNoticeTitle() {
		return NoticeTitle;
	}

	public String getNoticeContent() {
		return NoticeContent;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

}

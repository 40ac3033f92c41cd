/*
 * Plain data holder for one conversation, combining stored summary fields with the loaded message
 * list.
 */
package com.dorvidex.idear.bo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A conversation of one user with one number. The message list starts empty, never null.
 */
public class Dialog {

	private int id;
	private String userId;
	private String number;
	/**
	 * unreadMsgCount and msgCount are set by callers and never computed from msgList, so they can
	 * disagree with its size unless whoever fills the dialog keeps them in step.
	 */
	private int unreadMsgCount;
	private int msgCount;
	private String lastMsgContent;
	private Date lastSendTime;
	/**
	 * getMsgList returns this same list, not a copy, and there is no setter, so callers fill and
	 * change it in place.
	 */
	private List<ClientMsg> msgList = new ArrayList<ClientMsg>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public String getLastMsgContent() {
		return lastMsgContent;
	}

	public void setLastMsgContent(String lastMsgContent) {
		this.lastMsgContent = lastMsgContent;
	}

	public Date getLastSendTime() {
		return lastSendTime;
	}

	public void setLastSendTime(Date lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public List<ClientMsg> getMsgList() {
		return msgList;
	}

}

/*
 * Plain data holder for one message as kept on the phone, tied to its owner by userId and to its
 * conversation by dialogId.
 */
package com.dorvidex.idear.bo;

import java.util.Date;

/**
 * One stored message. status: 10 waiting to be sent, 12 sent, 13 expired, 20 unread, 21 read.
 */
public class ClientMsg {

	/**
	 * cid and id are two separate keys; the tests parse cid as a long millisecond value.
	 */
	private String cid;
	private String id;
	private String userId;
	/**
	 * An int, matching Dialog's int id rather than a string key.
	 */
	private int dialogId;
	private String from;
	private String to;
	private Date sendTime;
	private String content;
	/**
	 * A new message has status 0, which is none of the documented codes, so whoever creates one
	 * must set it.
	 */
	private int status;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getDialogId() {
		return dialogId;
	}

	public void setDialogId(int dialogId) {
		this.dialogId = dialogId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public Date getSendTime() {
		return sendTime;
	}

	public void setSendTime(Date sendTime) {
		this.sendTime = sendTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}

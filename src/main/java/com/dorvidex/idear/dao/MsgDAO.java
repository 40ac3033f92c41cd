/*
 * Each method opens a DBAdapter, works through its MsgScript, turns any cursor rows into ClientMsg
 * objects and closes cursor and adapter before returning. insertMsg is the one write that spans
 * tables: it updates the dialog's counters and last message, gives the message a cid, trims the
 * dialog to 100 stored messages, inserts the row and then saves the dialog through DialogDAO.
 * Reads rebuild each field by column position, so they depend on the column order MsgScript
 * selects in. The static lastCid is shared by every insert in the process.
 */
package com.dorvidex.idear.dao;

import android.content.Context;
import android.database.Cursor;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.Helper;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.bo.Dialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgDAO {

	// The last cid handed out, so that a message stored in the same millisecond as the one before
	// still gets a cid of its own.
	private static long lastCid = 0;

	/**
	 * The Dialog is changed in memory first and written only after the message row is in, so
	 * msgCount already reflects any message dropped by the trim.
	 */
	public static void insertMsg(String userId, String number, ClientMsg m, Context context) {
		Helper.debug("insertMsg");
		
		Dialog t_Dialog = DialogDAO.getDialog(userId, number, false, context);
		
		t_Dialog.setMsgCount(t_Dialog.getMsgCount() + 1);
		// The unread count grows only when the dialog's number is the sender.
		if ( number.equals(m.getFrom()) ) {
		    t_Dialog.setUnreadMsgCount(t_Dialog.getUnreadMsgCount() + 1);
		}
		t_Dialog.setLastMsgContent(m.getContent());
		// The dialog time comes from GmtDate at the moment of storing, not from the message's own
		// send time.
		t_Dialog.setLastSendTime(GmtDate.newGmtDate());
		
		DBAdapter db = new DBAdapter(context);
		db.open();
		
		// cid is the primary key of the msg table, so it must differ per row. It is the current
		// time in milliseconds as text, e.g. 1500 ms gives "1500", or one more than the last cid
		// when that is not below it.
		lastCid = Math.max(System.currentTimeMillis(), lastCid + 1);
		m.setCid(String.valueOf(lastCid));
		// Ties the message to the dialog returned above, so the count and trim below look at that
		// dialog's messages.
		m.setDialogId(t_Dialog.getId());
		
		// keep at most 100 messages per dialog: drop the oldest one first
		if (db.getMsgScript().getMsgCnt(m.getDialogId()) >= 100) {
			Cursor c = db.getMsgScript().getOldestMsgCid(m.getDialogId());
			if (c.moveToFirst()) {
				// cid is stored as text made from a long, so getLong reads back the same number,
				// e.g. "1500" gives 1500, and deleteMsgByCid turns it back into "1500".
				long cid = c.getLong(0);
				if (cid != 0) {
				    if (db.getMsgScript().deleteMsgByCid(cid)) {
				    	// Keeps the dialog's count in step with the removed row; a dialog at 100
				    	// went to 101 above and is back to 100 here.
				    	t_Dialog.setMsgCount(t_Dialog.getMsgCount() - 1);
				    }
				}
			}
			c.close();
		}
		
		db.getMsgScript().insertMsg(m);
		db.close();
		
		// Runs after db.close(), so the dialog write does not use this adapter.
		DialogDAO.updateDialog(t_Dialog, context);
	}
	
	public static void updateMsg(ClientMsg msg, Context context) {
	    DBAdapter db = new DBAdapter(context);
	    db.open();
	    db.getMsgScript().updateMsg(msg);
	    db.close();
	}
	
	public static List<ClientMsg> getAllWaitSendMsgs(String userId, Context context) {
	    List<ClientMsg> t_WaitSendMsgList = new ArrayList<ClientMsg>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		
		Cursor c = db.getMsgScript().getAllWaitSendMsgs(userId);
		if (c.moveToFirst()) {
			do {
				ClientMsg t_Msg = new ClientMsg();
				// Indexes 0 to 8 follow MsgScript's column order: cid, id, userId, dialogId, from,
				// to, sendTime, content, status.
				t_Msg.setCid(c.getString(0));
				t_Msg.setId(c.getString(1));
				t_Msg.setUserId(c.getString(2));
				t_Msg.setDialogId(c.getInt(3));
				t_Msg.setFrom(c.getString(4));
				t_Msg.setTo(c.getString(5));
				// sendTime is kept as epoch milliseconds, so a Date is rebuilt from the long.
				t_Msg.setSendTime(new Date(c.getLong(6)));
				t_Msg.setContent(c.getString(7));
				t_Msg.setStatus(c.getInt(8));
				
				t_WaitSendMsgList.add(t_Msg);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		return t_WaitSendMsgList;
	}
	
	public static List<ClientMsg> getAllWaitReadMsgs(String userId, Context context) {
	    List<ClientMsg> t_WaitReadMsgList = new ArrayList<ClientMsg>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		
		Cursor c = db.getMsgScript().getAllWaitReadMsgs(userId);
		if (c.moveToFirst()) {
			do {
				ClientMsg t_Msg = new ClientMsg();
				t_Msg.setCid(c.getString(0));
				t_Msg.setId(c.getString(1));
				t_Msg.setUserId(c.getString(2));
				t_Msg.setDialogId(c.getInt(3));
				t_Msg.setFrom(c.getString(4));
				t_Msg.setTo(c.getString(5));
				t_Msg.setSendTime(new Date(c.getLong(6)));
				t_Msg.setContent(c.getString(7));
				t_Msg.setStatus(c.getInt(8));
				
				t_WaitReadMsgList.add(t_Msg);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		return t_WaitReadMsgList;
	}
	
	public static int getWaitReadDialogCnt(String userId, Context context) {
	    DBAdapter db = new DBAdapter(context);
	    db.open();
		// The number of distinct dialogs holding at least one status-20 message for this user.
		int cnt = db.getMsgScript().getWaitReadDialogCnt(userId);
		db.close();
		
		return cnt;
	}
	
	public static int getMsgCnt(int dialogId, Context context) {
	    DBAdapter db = new DBAdapter(context);
	    db.open();
		int cnt = db.getMsgScript().getMsgCnt(dialogId);
		db.close();
		
		return cnt;
	}
	
	public static boolean hasWaitReadMsg(int dialogId, Context context) {
	    DBAdapter db = new DBAdapter(context);
	    db.open();
		if (db.getMsgScript().hasUnreadDialogMsg(dialogId)) {
			db.close();
			return true;
		}
		
		db.close();
		return false;
	}
	
	public static ClientMsg getMsgByCid(String cid, Context context) {
	    ClientMsg t_Msg = null;
	    DBAdapter db = new DBAdapter(context);
	    db.open();
	    
	    Cursor c = db.getMsgScript().getMsgByCid(cid);
		// t_Msg stays null when no message has this cid.
		if (c.moveToFirst()) {
			t_Msg = new ClientMsg();
			t_Msg.setCid(c.getString(0));
			t_Msg.setId(c.getString(1));
			t_Msg.setUserId(c.getString(2));
			t_Msg.setDialogId(c.getInt(3));
			t_Msg.setFrom(c.getString(4));
			t_Msg.setTo(c.getString(5));
			t_Msg.setSendTime(new Date(c.getLong(6)));
			t_Msg.setContent(c.getString(7));
			t_Msg.setStatus(c.getInt(8));		
		}
		c.close();
		db.close();
		
		return t_Msg;
	}
	
	public static ClientMsg getMsgById(String id, Context context) {
	    ClientMsg t_Msg = null;
	    DBAdapter db = new DBAdapter(context);
	    db.open();
	    
	    Cursor c = db.getMsgScript().getMsgById(id);
		// Only the first row is read, so if several messages share this id the others are ignored.
		if (c.moveToFirst()) {
			t_Msg = new ClientMsg();
			t_Msg.setCid(c.getString(0));
			t_Msg.setId(c.getString(1));
			t_Msg.setUserId(c.getString(2));
			t_Msg.setDialogId(c.getInt(3));
			t_Msg.setFrom(c.getString(4));
			t_Msg.setTo(c.getString(5));
			t_Msg.setSendTime(new Date(c.getLong(6)));
			t_Msg.setContent(c.getString(7));
			t_Msg.setStatus(c.getInt(8));		
		}
		c.close();
		db.close();
		
		return t_Msg;
	}
	
}

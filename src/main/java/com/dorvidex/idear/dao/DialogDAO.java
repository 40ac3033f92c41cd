/*
 * Stores conversations (Dialog) per user and phone number through DialogScript, and their messages
 * through MsgScript; each method opens its own DBAdapter and closes it before returning. getDialog
 * loads the matching dialog, optionally with its messages, or inserts a new empty one. Before
 * inserting, it evicts the oldest dialog once the user has 50 or more. Deleting a dialog always
 * deletes its messages too, so no messages remain without a dialog.
 */
package com.dorvidex.idear.dao;

import android.content.Context;
import android.database.Cursor;

import com.dorvidex.idear.GmtDate;
import com.dorvidex.idear.bo.ClientMsg;
import com.dorvidex.idear.bo.Dialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Dialog数据库访问
 */
public class DialogDAO {

	// 获取指定用户和号码的Dialog，不存在则创建
	public static Dialog getDialog(String userId, String number,
			boolean withMsg, Context context) {

		Dialog t_Dialog;

		DBAdapter db = new DBAdapter(context);
		db.open();

		// Columns are read by position 0 to 6, which must match DialogScript's column order.
		Cursor c1 = db.getDialogScript().getDialog(userId, number);
		if (c1.moveToFirst()) {
			t_Dialog = new Dialog();
			t_Dialog.setId(c1.getInt(0));
			t_Dialog.setUserId(c1.getString(1));
			t_Dialog.setNumber(c1.getString(2));
			t_Dialog.setUnreadMsgCount(c1.getInt(3));
			t_Dialog.setMsgCount(c1.getInt(4));
			t_Dialog.setLastMsgContent(c1.getString(5));
			t_Dialog.setLastSendTime(new Date(c1.getLong(6)));

			// Messages are loaded only on request; otherwise the message list is left as Dialog's
			// constructor made it.
			if (withMsg) {
				Cursor c2 = db.getMsgScript().getMsgsByDialogId(
						t_Dialog.getId());

				if (c2.moveToFirst()) {
					do {
						ClientMsg t_Msg = new ClientMsg();
						t_Msg.setCid(c2.getString(0));
						t_Msg.setId(c2.getString(1));
						t_Msg.setUserId(c2.getString(2));
						t_Msg.setDialogId(c2.getInt(3));
						t_Msg.setFrom(c2.getString(4));
						t_Msg.setTo(c2.getString(5));
						t_Msg.setSendTime(new Date(c2.getLong(6)));
						t_Msg.setContent(c2.getString(7));
						t_Msg.setStatus(c2.getInt(8));
						t_Dialog.getMsgList().add(t_Msg);
					} while (c2.moveToNext());
				}

				c2.close();

			}

		} else { // 如果没有相应的对话存在

			// 创建新的对话
			t_Dialog = new Dialog();
			t_Dialog.setUserId(userId);
			t_Dialog.setNumber(number);
			t_Dialog.setUnreadMsgCount(0);
			t_Dialog.setMsgCount(0);
			t_Dialog.setLastMsgContent("");
			// A new dialog starts with no messages and its last send time set to
			// GmtDate.newGmtDate().
			t_Dialog.setLastSendTime(GmtDate.newGmtDate());

			// 对话数达到50时删除最旧的对话
			if (db.getDialogScript().getDialogCnt(userId) >= 50) {
				Cursor c = db.getDialogScript().getOldestDialogId(userId);
				if (c.moveToFirst()) {

					int dialogId = c.getInt(0);

					// An id of 0 is taken to mean no dialog was found, and nothing is deleted.
					if (dialogId != 0) {
						db.getDialogScript().deleteDialog(dialogId);
						db.getMsgScript().deleteMsgsByDialogId(dialogId);
					}
				}
				c.close();
			}

			long id = db.getDialogScript().insertDialog(t_Dialog); // 插入对话
			// The row id goes through a string to an int; a failed insert returns -1, which
			// becomes the dialog's id.
			t_Dialog.setId(Integer.parseInt(String.valueOf(id)));

		}

		c1.close();
		db.close();

		return t_Dialog;
	}

	// 获取指定用户的所有Dialog
	public static List<Dialog> getDialogList(String userId, Context context) {

		List<Dialog> t_DialogList = new ArrayList<Dialog>();

		DBAdapter db = new DBAdapter(context);
		db.open();

		Cursor c1 = db.getDialogScript().getAllDialogs(userId);

		// With no dialogs for the user the loop is skipped and an empty list is returned.
		if (c1.moveToFirst()) {
			do {

				Dialog t_Dialog = new Dialog();
				t_Dialog.setId(c1.getInt(0));
				t_Dialog.setUserId(c1.getString(1));
				t_Dialog.setNumber(c1.getString(2));
				t_Dialog.setUnreadMsgCount(c1.getInt(3));
				t_Dialog.setMsgCount(c1.getInt(4));
				t_Dialog.setLastMsgContent(c1.getString(5));
				t_Dialog.setLastSendTime(new Date(c1.getLong(6)));
				t_DialogList.add(t_Dialog);
			} while (c1.moveToNext());
		}

		c1.close();
		db.close();

		return t_DialogList;
	}

	// 删除Dialog
	public static void removeDialog(int dialogId, Context context) {

		DBAdapter db = new DBAdapter(context);
		db.open();

		// 删除Dialog
		db.getDialogScript().deleteDialog(dialogId);

		// 删除消息
		db.getMsgScript().deleteMsgsByDialogId(dialogId);

		db.close();
	}

	public static void updateDialog(Dialog dialog, Context context) {

		DBAdapter db = new DBAdapter(context);
		db.open();
		// The stored row is replaced with the dialog's current field values through DialogScript.
		db.getDialogScript().updateDialog(dialog);
		db.close();

	}

}

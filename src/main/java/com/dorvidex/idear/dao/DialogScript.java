/*
 * Holds per-user conversation summaries in the SQLite "dialog" table, looked up by user id and
 * number, with message counts, the last message text and its send time. The SQLiteDatabase comes
 * from the constructor and is never opened or closed here, so the caller keeps it open while this
 * object and any returned cursor are in use. Times are stored as epoch milliseconds from
 * Date.getTime(), so sorting on lastSendTime is a numeric sort. Cursors returned by the query
 * methods are the caller's to close.
 */
package com.dorvidex.idear.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorvidex.idear.bo.Dialog;

public class DialogScript {
	public static final String TABLE = "dialog";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userId";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_UNREADMSGCOUNT = "unreadMsgCount";
	public static final String COLUMN_MSGCOUNT = "msgCount";
	public static final String COLUMN_LASTMSGCONTENT = "lastMsgContent";
	public static final String COLUMN_LASTSENDTIME = "lastSendTime";

	/**
	 * SQLite assigns id on insert, so insertDialog leaves it out and updateDialog matches rows by
	 * it.
	 */
	public static final String CREATE_SQL = "create table " + TABLE + "("
			+ COLUMN_ID + " INTEGER primary key autoincrement, " + COLUMN_USERID
			+ " TEXT not null, " + COLUMN_NUMBER + " TEXT not null, "
		    + COLUMN_UNREADMSGCOUNT + " INTEGER not null, "
		    + COLUMN_MSGCOUNT + " INTEGER not null, "
		    + COLUMN_LASTMSGCONTENT + " TEXT not null, "
			+ COLUMN_LASTSENDTIME + " DATETIME not null" + ");";

	private SQLiteDatabase db;

	public DialogScript(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the new row id, which becomes the dialog's id, or -1 if SQLiteDatabase.insert fails,
	 * e.g. when a not-null field is null.
	 */
	public long insertDialog(Dialog aDialog) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_USERID, aDialog.getUserId());
		initialValues.put(COLUMN_NUMBER, aDialog.getNumber());
		initialValues.put(COLUMN_UNREADMSGCOUNT, aDialog.getUnreadMsgCount());
		initialValues.put(COLUMN_MSGCOUNT, aDialog.getMsgCount());
		initialValues.put(COLUMN_LASTMSGCONTENT, aDialog.getLastMsgContent());
		// getLastSendTime() must be non-null, or this throws before the row is written.
		initialValues.put(COLUMN_LASTSENDTIME, aDialog.getLastSendTime()
				.getTime());

		return db.insert(TABLE, null, initialValues);
	}

	public boolean deleteDialog(int dialogId) {
		int l_Cnt = db.delete(TABLE, COLUMN_ID + "=? ",
				new String[] { String.valueOf(dialogId) });
		// True only when exactly one row went; an unknown id deletes nothing and gives false.
		return l_Cnt == 1;
	}

	public boolean updateDialog(Dialog aDialog) {
		ContentValues initialValues = new ContentValues();
		// The id is written back with its own value, because the WHERE clause selects the row by
		// that same id.
		initialValues.put(COLUMN_ID, aDialog.getId());
		initialValues.put(COLUMN_USERID, aDialog.getUserId());
		initialValues.put(COLUMN_NUMBER, aDialog.getNumber());
		initialValues.put(COLUMN_UNREADMSGCOUNT, aDialog.getUnreadMsgCount());
		initialValues.put(COLUMN_MSGCOUNT, aDialog.getMsgCount());
		initialValues.put(COLUMN_LASTMSGCONTENT, aDialog.getLastMsgContent());
		initialValues.put(COLUMN_LASTSENDTIME, aDialog.getLastSendTime()
				.getTime());

		int l_UpdateCnt = db.update(TABLE, initialValues, COLUMN_ID + "=? ",
				new String[] { String.valueOf(aDialog.getId()) });
		// Any matched row counts as success; id is the primary key, so at most one row can match.
		return l_UpdateCnt > 0;
	}

	public Cursor getAllDialogs(String userId) {
		String[] columns = new String[] { COLUMN_ID, COLUMN_USERID, COLUMN_NUMBER, COLUMN_UNREADMSGCOUNT, COLUMN_MSGCOUNT, COLUMN_LASTMSGCONTENT,
				COLUMN_LASTSENDTIME };
		// One user's dialogs with the newest last message first; the cursor is not moved, so the
		// caller starts with moveToFirst or moveToNext.
		return db.query(TABLE, columns, COLUMN_USERID + "=? ",
				new String[] { userId }, null, null, " "
						+ COLUMN_LASTSENDTIME + " DESC ", null);
	}

	public Cursor getDialog(String userId, String number) throws SQLException {
		String[] columns = new String[] { COLUMN_ID, COLUMN_USERID, COLUMN_NUMBER, COLUMN_UNREADMSGCOUNT, COLUMN_MSGCOUNT, COLUMN_LASTMSGCONTENT,
				COLUMN_LASTSENDTIME };
		// When no dialog matches, the cursor is empty and the discarded moveToFirst result was
		// false, so callers check getCount or moveToFirst before reading.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_USERID + "=? AND "
				+ COLUMN_NUMBER + "=? ", new String[] { userId, number },
				null, null, null, null);
		if (mCursor != null) {
		    mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
	public int getDialogCnt(String userId) throws SQLException {
		int t_DialogCnt = 0;
		String[] columns = new String[] { COLUMN_ID };
		// Counts only dialogs holding at least one message by fetching their ids and taking the
		// row count; dialogs with msgCount 2, 0 and 5 give 2.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_USERID + "=? AND "
				+ COLUMN_MSGCOUNT + ">0 ", new String[] { userId },
				null, null, null, null);
		if (mCursor != null) {
			t_DialogCnt = mCursor.getCount();
		}
		mCursor.close();
		
		return t_DialogCnt;
	}
	
	/**
	 * Returns at most one id: the dialog with messages whose last send time is the oldest. The
	 * cursor is left on the first row and the caller closes it.
	 */
	public Cursor getOldestDialogId(String userId) throws SQLException {
		String[] columns = new String[] { COLUMN_ID };
		Cursor mCursor = db.query(TABLE, columns, COLUMN_USERID + "=? AND "
				+ COLUMN_MSGCOUNT + ">0 ", new String[] { userId },
				null, null, COLUMN_LASTSENDTIME + " ASC ", " 1 ");
		if (mCursor != null) {
		    mCursor.moveToFirst();
		}
		
		return mCursor;
	}
	
}

/*
 * Maps ClientMsg objects to the SQLite "msg" table and runs the queries MsgDAO needs: by cid, by
 * id, by dialog, by status, plus per-dialog counts. The SQLiteDatabase comes from the constructor
 * and is never opened or closed here; returned cursors are closed by the caller. Status 10 marks
 * messages waiting to be sent and 20 those waiting to be read. Send times are stored as epoch
 * milliseconds, so ordering by sendTime is numeric.
 */
package com.dorvidex.idear.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorvidex.idear.bo.ClientMsg;

public class MsgScript {

	public static final String TABLE = "msg";

	public static final String COLUMN_CID = "cid";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USERID = "userId";
	public static final String COLUMN_DIALOGID = "dialogId";
	/**
	 * Quoted with backticks because FROM and TO are SQL keywords; the quotes are part of the
	 * constant, so every statement built from these names carries them.
	 */
	public static final String COLUMN_FROM = "`from`";
	public static final String COLUMN_TO = "`to`";
	public static final String COLUMN_SENDTIME = "sendTime";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_STATUS = "status";

	/**
	 * cid is the text primary key and is set by the caller, while id may be null, so a row can be
	 * inserted without one.
	 */
	public static final String CREATE_SQL = "create table " + TABLE + "("
			+ COLUMN_CID + " TEXT primary key, " + COLUMN_ID
			+ " TEXT, " + COLUMN_USERID + " TEXT not null, " + COLUMN_DIALOGID + " INTEGER not null, "
			+ COLUMN_FROM + " TEXT not null, " + COLUMN_TO + " TEXT not null, "
			+ COLUMN_SENDTIME + " DATETIME not null, "
			+ COLUMN_CONTENT + " TEXT not null, "
			+ COLUMN_STATUS + " INTEGER not null "
			+ ");";

	private SQLiteDatabase db;

	public MsgScript(SQLiteDatabase db) {
		this.db = db;
	}

	public long insertMsg(ClientMsg aMsg) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_CID, aMsg.getCid());
		initialValues.put(COLUMN_ID, aMsg.getId());
		initialValues.put(COLUMN_USERID, aMsg.getUserId());
		initialValues.put(COLUMN_DIALOGID, aMsg.getDialogId());
		initialValues.put(COLUMN_FROM, aMsg.getFrom());
		initialValues.put(COLUMN_TO, aMsg.getTo());
		initialValues.put(COLUMN_SENDTIME, aMsg.getSendTime().getTime());
		initialValues.put(COLUMN_CONTENT, aMsg.getContent());
		initialValues.put(COLUMN_STATUS, aMsg.getStatus());

		// Returns the new rowid, or -1 if the insert fails, e.g. when a row with the same cid
		// already exists.
		return db.insert(TABLE, null, initialValues);
	}

	/**
	 * The long is bound as its decimal text, which matches cids stored as String.valueOf of a
	 * long. Since cid is the primary key at most one row can match, so false means no message had
	 * this cid.
	 */
	public boolean deleteMsgByCid(long msgCid) {
		int l_Cnt = db.delete(TABLE, COLUMN_CID + "=? ",
				new String[] { String.valueOf(msgCid) });
		return l_Cnt == 1;
	}

	public boolean deleteMsgsByDialogId(int dialogId) {
		int l_Cnt = db.delete(TABLE, COLUMN_DIALOGID + "=? ",
				new String[] { String.valueOf(dialogId) });
		// True if the dialog had at least one message; an empty dialog gives false even though
		// nothing failed.
		return l_Cnt > 0;
	}

	public boolean updateMsg(ClientMsg aMsg) {
		ContentValues initialValues = new ContentValues();
		// cid is rewritten with its own value, since it is also the key the WHERE clause matches.
		initialValues.put(COLUMN_CID, aMsg.getCid());
		initialValues.put(COLUMN_ID, aMsg.getId());
		initialValues.put(COLUMN_USERID, aMsg.getUserId());
		initialValues.put(COLUMN_DIALOGID, aMsg.getDialogId());
		initialValues.put(COLUMN_FROM, aMsg.getFrom());
		initialValues.put(COLUMN_TO, aMsg.getTo());
		initialValues.put(COLUMN_SENDTIME, aMsg.getSendTime().getTime());
		initialValues.put(COLUMN_CONTENT, aMsg.getContent());
		initialValues.put(COLUMN_STATUS, aMsg.getStatus());

		int l_UpdateCnt = db.update(TABLE, initialValues, COLUMN_CID + "=? ",
				new String[] { String.valueOf(aMsg.getCid()) });
		return l_UpdateCnt > 0;
	}

	public Cursor getMsgsByDialogId(int dialogId) {
		String[] columns = new String[] { COLUMN_CID, COLUMN_ID, COLUMN_USERID, COLUMN_DIALOGID, COLUMN_FROM, COLUMN_TO, COLUMN_SENDTIME, COLUMN_CONTENT,
				COLUMN_STATUS };
		// Rows come back in no set order, as no ORDER BY is given.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_DIALOGID + "=? ", new String[] { String.valueOf(dialogId) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor getMsgByCid(String cid) throws SQLException {
		String[] columns = new String[] { COLUMN_CID, COLUMN_ID, COLUMN_USERID, COLUMN_DIALOGID, COLUMN_FROM, COLUMN_TO, COLUMN_SENDTIME, COLUMN_CONTENT,
				COLUMN_STATUS };
		Cursor mCursor = db.query(TABLE, columns, COLUMN_CID + "=? ", new String[] { cid }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public Cursor getMsgById(String id) throws SQLException {
		String[] columns = new String[] { COLUMN_CID, COLUMN_ID, COLUMN_USERID, COLUMN_DIALOGID, COLUMN_FROM, COLUMN_TO, COLUMN_SENDTIME, COLUMN_CONTENT,
				COLUMN_STATUS };
		// Several rows can share an id since the column is not unique; callers read only the
		// first.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_ID + "=? ", new String[] { id }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	/**
	 * Returns at most one cid for the dialog: the message with the oldest send time. The cursor is
	 * left on the first row and the caller closes it.
	 */
	public Cursor getOldestMsgCid(int dialogId) throws SQLException {
		String[] columns = new String[] { COLUMN_CID };
		// The limit is passed as the text " 1 ", which query places after LIMIT, so at most one
		// row returns.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_DIALOGID + "=? ", new String[] { String.valueOf(dialogId) }, null, null, COLUMN_SENDTIME + " ASC ", " 1 ");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	// status 10: waiting to be sent
	public Cursor getAllWaitSendMsgs(String userId) throws SQLException {
		String[] columns = new String[] { COLUMN_CID, COLUMN_ID, COLUMN_USERID, COLUMN_DIALOGID, COLUMN_FROM, COLUMN_TO, COLUMN_SENDTIME, COLUMN_CONTENT,
				COLUMN_STATUS };
		// Status is bound as the string "10"; the INTEGER column's affinity turns it into a number
		// for the comparison.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_STATUS + "=? AND " + COLUMN_USERID + "=? ", new String[] { String.valueOf(10), userId }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	// status 20: waiting to be read
	public Cursor getAllWaitReadMsgs(String userId) throws SQLException {
		String[] columns = new String[] { COLUMN_CID, COLUMN_ID, COLUMN_USERID, COLUMN_DIALOGID, COLUMN_FROM, COLUMN_TO, COLUMN_SENDTIME, COLUMN_CONTENT,
				COLUMN_STATUS };
		Cursor mCursor = db.query(TABLE, columns, COLUMN_STATUS + "=? AND " + COLUMN_USERID + "=? ", new String[] { String.valueOf(20), userId }, null, null, null,
				null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public int getWaitReadDialogCnt(String userId) throws SQLException {
		int t_WaitReadDialogCnt = 0;
		String[] columns = new String[] { COLUMN_DIALOGID };
		// Grouping by dialogId yields one row per dialog, so the row count is the number of
		// dialogs; three unread messages in dialog 4 and one in dialog 7 give 2.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_STATUS + "=? AND " + COLUMN_USERID + "=? ", new String[] { String.valueOf(20), userId }, COLUMN_DIALOGID, null, null, null);
		if (mCursor != null) {
			t_WaitReadDialogCnt = mCursor.getCount();
		}
		mCursor.close();

		return t_WaitReadDialogCnt;
	}

	public int getMsgCnt(int dialogId) throws SQLException {
		int t_MsgCnt = 0;
		String[] columns = new String[] { COLUMN_CID };
		// Fetches only cid per row and counts the rows, so the result covers every stored message
		// of the dialog whatever its status.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_DIALOGID + "=? ", new String[] { String.valueOf(dialogId) }, null, null, null, null);
		if (mCursor != null) {
			t_MsgCnt = mCursor.getCount();
		}
		mCursor.close();

		return t_MsgCnt;
	}

	public boolean hasUnreadDialogMsg(int dialogId) throws SQLException {
		boolean t_HasUnreadDialogMsg = false;
		String[] columns = new String[] { COLUMN_CID };
		Cursor mCursor = db.query(TABLE, columns, COLUMN_DIALOGID + "=?  and " + COLUMN_STATUS + "=? ",
				new String[] { String.valueOf(dialogId), String.valueOf(20) }, null, null, null, null);
		if (mCursor != null) {
			// moveToFirst is true exactly when at least one status-20 row exists for the dialog.
			t_HasUnreadDialogMsg = mCursor.moveToFirst();
		}
		mCursor.close();

		return t_HasUnreadDialogMsg;
	}

}

/*
 * Maps ClientUser objects to the SQLite "user" table, keyed by the user's text id. The
 * SQLiteDatabase comes from the constructor and is not opened or closed here, and returned cursors
 * are the caller's to close. Registration and last login times are stored as epoch milliseconds
 * from Date.getTime().
 */
package com.dorvidex.idear.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvidex.idear.bo.ClientUser;

public class UserScript {

	public static final String TABLE = "user";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PASS = "pass";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_REGTIME = "regTime";
	public static final String COLUMN_LASTLOGINTIME = "lastLoginTime";

	public static final String CREATE_SQL = "create table " + TABLE + "("
			+ COLUMN_ID + " TEXT primary key not null, " 
			+ COLUMN_PASS + " TEXT not null, "
			+ COLUMN_NAME + " TEXT not null, "
			+ COLUMN_EMAIL + " TEXT not null, "
			+ COLUMN_REGTIME + " DATETIME not null, "
			+ COLUMN_LASTLOGINTIME + " DATETIME not null" + ");";

	private SQLiteDatabase db;

	public UserScript(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the new rowid, or -1 when SQLiteDatabase.insert fails, e.g. for an id already in the
	 * table.
	 */
	public long insertUser(ClientUser aUser) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, aUser.getId());
		initialValues.put(COLUMN_PASS, aUser.getPass());
		initialValues.put(COLUMN_NAME, aUser.getName());
		initialValues.put(COLUMN_EMAIL, aUser.getEmail());
		// getRegTime() and getLastLoginTime() must be non-null, or this throws before anything is
		// written.
		initialValues.put(COLUMN_REGTIME, aUser.getRegTime().getTime());
		initialValues.put(COLUMN_LASTLOGINTIME, aUser.getLastLoginTime().getTime());

		return db.insert(TABLE, null, initialValues);
	}

	public boolean updateUser(ClientUser aUser) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUMN_ID, aUser.getId());
		initialValues.put(COLUMN_PASS, aUser.getPass());
		initialValues.put(COLUMN_NAME, aUser.getName());
		initialValues.put(COLUMN_EMAIL, aUser.getEmail());
		initialValues.put(COLUMN_REGTIME, aUser.getRegTime().getTime());
		initialValues.put(COLUMN_LASTLOGINTIME, aUser.getLastLoginTime().getTime());

		int l_UpdateCnt = db.update(TABLE, initialValues, COLUMN_ID + "=? ",
				new String[] { aUser.getId() });
		// id is the primary key, so one row is the only successful count; an unknown id updates 0
		// rows and gives false.
		return l_UpdateCnt == 1;
	}
	
	public Cursor getUser(String userId) {
		String[] columns = new String[] { COLUMN_ID, COLUMN_PASS, COLUMN_NAME, COLUMN_EMAIL, COLUMN_REGTIME, COLUMN_LASTLOGINTIME };
		// The cursor is moved to its first row; for an unknown id it is empty.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_ID + "=? ", new String[] { userId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}
	
	public Cursor getLastLoginUser() {
		String[] columns = new String[] { COLUMN_ID, COLUMN_PASS, COLUMN_NAME, COLUMN_EMAIL, COLUMN_REGTIME, COLUMN_LASTLOGINTIME };
		// With no filter, lastLoginTime descending and a limit of 1, this picks the most recently
		// logged-in user; equal times are not ordered among themselves.
		Cursor mCursor = db.query(TABLE, columns, null, null, null, null, " " + COLUMN_LASTLOGINTIME + " DESC ", " 1 ");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

}

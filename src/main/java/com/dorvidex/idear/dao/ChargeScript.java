/*
 * Wraps an open SQLiteDatabase with the SQL for the charge table: its schema, insert, update and
 * three queries. Dates are written as epoch milliseconds. Every query returns the same eight
 * columns in one fixed order, which ChargeDAO reads by position, so the column arrays must keep
 * that order. The database handle comes from DBAdapter.open() and is closed by DBAdapter.close().
 */
package com.dorvidex.idear.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorvidex.idear.bo.Charge;

public class ChargeScript {

    private SQLiteDatabase db;
    
    public static final String TABLE = "charge";
    
	/**
	 * The time columns are declared DATETIME but hold millisecond longs; SQLite stores them as
	 * integers under this declared type.
	 */
	public static final String CREATE_SQL = "create table charge(id TEXT primary key not null, userId TEXT not null, flag INTEGER not null, chargeCardId TEXT not null, memo TEXT, addTime DATETIME not null, payTime DATETIME, updateTime DATETIME);";    
	
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USERID = "userId";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_CHARGECARDID = "chargeCardId";
    public static final String COLUMN_MEMO = "memo";
    public static final String COLUMN_ADDTIME = "addTime";    
    public static final String COLUMN_PAYTIME = "payTime";
    public static final String COLUMN_UPDATETIME = "updateTime"; 	
	
    public ChargeScript(SQLiteDatabase db) {
    	this.db = db;
    }
    
    public long insertCharge(Charge aCharge)
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(COLUMN_ID, aCharge.getId());
        initialValues.put(COLUMN_USERID, aCharge.getUserId());
        initialValues.put(COLUMN_FLAG, aCharge.getFlag());
        initialValues.put(COLUMN_CHARGECARDID, aCharge.getChargeCardId());
        initialValues.put(COLUMN_MEMO, aCharge.getMemo());
        // addTime must be set, or getTime() throws a NullPointerException; the column is also not
        // null.
        initialValues.put(COLUMN_ADDTIME, aCharge.getAddTime().getTime());
        // A null pay or update time is written as 0; ChargeDAO turns 0 back into null.
        initialValues.put(COLUMN_PAYTIME, aCharge.getPayTime() == null ?  0 : aCharge.getPayTime().getTime());
        initialValues.put(COLUMN_UPDATETIME, aCharge.getUpdateTime() == null ?  0 : aCharge.getUpdateTime().getTime());
        	
        return db.insert(TABLE, null, initialValues);
    }
    
    //更新充值记录
    public boolean updateCharge(Charge aCharge)
    {
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(COLUMN_ID, aCharge.getId());
        initialValues.put(COLUMN_USERID, aCharge.getUserId());
        initialValues.put(COLUMN_FLAG, aCharge.getFlag());
        initialValues.put(COLUMN_CHARGECARDID, aCharge.getChargeCardId());
        initialValues.put(COLUMN_MEMO, aCharge.getMemo());
        initialValues.put(COLUMN_ADDTIME, aCharge.getAddTime().getTime());
        // Unlike insertCharge, a null pay time here is written as SQL NULL rather than 0.
        initialValues.put(COLUMN_PAYTIME, aCharge.getPayTime() == null ?  null : aCharge.getPayTime().getTime());        	
        // updateTime must be set before calling, since getTime() is called on it without a null
        // check.
        initialValues.put(COLUMN_UPDATETIME, aCharge.getUpdateTime().getTime());
    	
		// Returns true only when exactly one row has this id; an unknown id updates nothing and
		// gives false.
		return db.update(TABLE, initialValues, COLUMN_ID + "=? ", new String[] { aCharge.getId()}) == 1;
		
    }
    
	//查询充值记录
    public Cursor getCharge(String chargeId) {
		String[] columns = new String[] { COLUMN_ID,  COLUMN_USERID, COLUMN_FLAG, COLUMN_CHARGECARDID, COLUMN_MEMO, COLUMN_ADDTIME, COLUMN_PAYTIME, COLUMN_UPDATETIME };
		Cursor mCursor = db.query(TABLE, columns, COLUMN_ID + "=? ", new String[] { chargeId }, null, null, null, null);
		if (mCursor != null) {
			// The returned cursor is already on its first row; ChargeDAO's own moveToFirst repeats
			// this without effect.
			mCursor.moveToFirst();
		}
		return mCursor;
	}  
    
	// 查询所有待发送充值记录
	public Cursor getAllWaitSendCharges() throws SQLException {
		String[] columns = new String[] { COLUMN_ID, COLUMN_USERID, COLUMN_FLAG, COLUMN_CHARGECARDID, COLUMN_MEMO, COLUMN_ADDTIME, COLUMN_PAYTIME, COLUMN_UPDATETIME };
		// Selects rows whose flag equals 2, passed as a bound string argument.
		Cursor mCursor = db.query(TABLE, columns, COLUMN_FLAG + "=? ", new String[] { String.valueOf(2) }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// 查询所有充值记录
	public Cursor getAllCharge() throws SQLException {
		String[] columns = new String[] { COLUMN_ID, COLUMN_USERID, COLUMN_FLAG, COLUMN_CHARGECARDID, COLUMN_MEMO, COLUMN_ADDTIME, COLUMN_PAYTIME, COLUMN_UPDATETIME };
		// No filter; rows come back newest addTime first.
		Cursor mCursor = db.query(TABLE, columns, null, null, null, null, COLUMN_ADDTIME + " DESC ", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	

}

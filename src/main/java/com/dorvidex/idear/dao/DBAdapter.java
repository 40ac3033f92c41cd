/*
 * Owns the connection to the SQLite database "iDearDB" and the four table script objects that
 * share it. Call open() before any getter, since the scripts are null until then, and close() when
 * done; the DAOs open, make their script calls and close. The nested DatabaseHelper creates the
 * tables on first install and migrates older versions, with the static upgraded flag linking
 * onUpgrade to the onCreate call it makes.
 */
package com.dorvidex.idear.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	
	private static final String DATABASE_NAME = "iDearDB";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases.
	 */
	private static final int DATABASE_VERSION = 18;
	
    private SQLiteDatabase db;	
    private DatabaseHelper DBHelper;
    private final Context context;  
    private DialogScript dialogScript;
	private MsgScript msgScript;
	private UserScript userScript;
	private ChargeScript chargeScript;
	
    /**
     * Static, so it is shared by every DBAdapter in the process; onUpgrade sets it so the onCreate
     * call that follows creates no tables.
     */
    private static boolean upgraded = false;
    
    /**
	 * 数据库启动类的构造器
	 */
    public DBAdapter(Context ctx)
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
    
	/**
	 * 打开连接
	 */
    public DBAdapter open() throws SQLException 
    {
        // Getting the writable database runs DatabaseHelper.onCreate or onUpgrade when needed,
        // before the scripts are built.
        db = DBHelper.getWritableDatabase();
        
        dialogScript = new DialogScript(db);
		msgScript = new MsgScript(db);
		userScript = new UserScript(db);
		chargeScript = new ChargeScript(db);
        
        return this;
    }

	/**
	 * 关闭连接
	 */
    public void close() 
    {
        db.close();
        DBHelper.close();
    }

    public DialogScript getDialogScript() {
		return dialogScript;
	}

	public MsgScript getMsgScript() {
		return msgScript;
	}

	public UserScript getUserScript() {
		return userScript;
	}
    
	public ChargeScript getChargeScript() {
		return chargeScript;
	}

	// 维护数据库版本的更新
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (!upgraded) {
				// The CREATE statements have no IF NOT EXISTS, so running them over existing
				// tables would throw; the upgraded flag prevents that after an upgrade.
				db.execSQL(DialogScript.CREATE_SQL);
				db.execSQL(MsgScript.CREATE_SQL);
				db.execSQL(UserScript.CREATE_SQL);
				db.execSQL(ChargeScript.CREATE_SQL);
			}
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Rebuilds msg with the current schema and copies its rows back; INSERT ... SELECT *
			// needs the old and new tables to have the same column count.
			if (oldVersion < 8) {
				String oldTableName = "msg_old";
				String alterTableSQL = "ALTER TABLE msg RENAME TO " + oldTableName;
				db.execSQL(alterTableSQL);
				db.execSQL(MsgScript.CREATE_SQL);
				String sql = "INSERT INTO msg SELECT * FROM  " + oldTableName;
				db.execSQL(sql);
				db.execSQL("DROP TABLE " + oldTableName);
				oldVersion = 8;					
			}
			
			// Each step moves oldVersion on so later steps chain; from 8 the charge table is
			// dropped and recreated at 8, at 9 and at 12, losing its rows each time.
			if (oldVersion == 8) {
				db.execSQL("DROP TABLE " + ChargeScript.TABLE);
				db.execSQL(ChargeScript.CREATE_SQL);
				oldVersion = 9;
			}

			if (oldVersion == 9) {
				db.execSQL("DROP TABLE " + ChargeScript.TABLE);
				db.execSQL(ChargeScript.CREATE_SQL);
				oldVersion = 10;					
			}			
			
			// Versions 10 and 11 need no change and go straight to 12; versions 13 and above match
			// no step.
			if (oldVersion < 12) {
				oldVersion = 12;
			}

			if (oldVersion == 12) {
				db.execSQL("DROP TABLE " + ChargeScript.TABLE);
				db.execSQL(ChargeScript.CREATE_SQL);
				oldVersion = 13;					
			}					
			
			// Set before onCreate so that call creates nothing.
			upgraded = true;
			
			onCreate(db);
			
		} 	
		
	}
}

/*
 * Loads and saves ClientUser objects through UserScript, opening a DBAdapter per call and closing
 * any cursor and the adapter before returning.
 */
package com.dorvidex.idear.dao;

import android.content.Context;
import android.database.Cursor;

import com.dorvidex.idear.bo.ClientUser;

import java.util.Date;

public class UserDAO {
	public static void insertUser(ClientUser user, Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		// The row id returned by the insert is not passed on to the caller.
		db.getUserScript().insertUser(user);
		db.close();
	}

	public static void updateUser(ClientUser user, Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.getUserScript().updateUser(user);
		db.close();
	}

	public static ClientUser getUser(String userId, Context context) {
	    ClientUser t_User = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getUserScript().getUser(userId);
		if (c.moveToFirst()) {
			t_User = new ClientUser();
			// Indexes 0 to 5 follow UserScript's column order: id, pass, name, email, regTime,
			// lastLoginTime; both times are epoch milliseconds.
			t_User.setId(c.getString(0));
			t_User.setPass(c.getString(1));
			t_User.setName(c.getString(2));
			t_User.setEmail(c.getString(3));
			t_User.setRegTime(new Date(c.getLong(4)));
			t_User.setLastLoginTime(new Date(c.getLong(5)));
			// Every user read from the table is given FLAG_OLD.
			t_User.setFlag(ClientUser.FLAG_OLD);
		}
		c.close();
		db.close();
		
		// null when no row has this id.
		return t_User;
	}
	
	public static ClientUser getLastLoginUser(Context context) {
	    ClientUser t_User = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getUserScript().getLastLoginUser();
		// An empty table leaves t_User null.
		if (c.moveToFirst()) {
			t_User = new ClientUser();
			t_User.setId(c.getString(0));
			t_User.setPass(c.getString(1));
			t_User.setName(c.getString(2));
			t_User.setEmail(c.getString(3));
			t_User.setRegTime(new Date(c.getLong(4)));
			t_User.setLastLoginTime(new Date(c.getLong(5)));
			t_User.setFlag(ClientUser.FLAG_OLD);
		}
		c.close();
		db.close();
		
		return t_User;
	}
}

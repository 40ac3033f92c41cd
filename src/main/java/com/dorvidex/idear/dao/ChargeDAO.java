/*
 * Static helpers that each open a new DBAdapter, make one ChargeScript call, map rows to Charge
 * objects and close the connection before returning, so no connection is held between calls.
 * Cursor columns are read by position 0 to 7, which must match the column order ChargeScript
 * passes to its queries. Times are stored as epoch milliseconds, and a stored 0 means no pay or
 * update time.
 */
package com.dorvidex.idear.dao;

import android.content.Context;
import android.database.Cursor;

import com.dorvidex.idear.bo.Charge;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChargeDAO {

	// 将充值记录插入数据库
	public static void insertCharge(Charge aCharge, Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.getChargeScript().insertCharge(aCharge);
		db.close();
	}

	// 更新充值记录
	public static void updateCharge(Charge aCharge, Context context) {
		DBAdapter db = new DBAdapter(context);
		db.open();
		db.getChargeScript().updateCharge(aCharge);
		db.close();
	}

	// 根据id从数据库获取一条充值记录
	public static Charge getCharge(String chargeId, Context context) {
		Charge t_Charge = null;
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getChargeScript().getCharge(chargeId);
		// With no matching id, t_Charge stays null and callers get null.
		if (c.moveToFirst()) {
			t_Charge = new Charge();
			t_Charge.setId(c.getString(0));
			t_Charge.setUserId(c.getString(1));
			t_Charge.setFlag(c.getInt(2));
			t_Charge.setChargeCardId(c.getString(3));
			t_Charge.setMemo(c.getString(4));
			t_Charge.setAddTime(new Date(c.getLong(5)));
			// A stored 0 becomes null, matching insertCharge writing 0 for a null time; a stored
			// 5000 becomes new Date(5000).
			t_Charge.setPayTime(c.getLong(6) == 0 ? null : new Date(c.getLong(6)));
			t_Charge.setUpdateTime(c.getLong(7) == 0 ? null : new Date(c.getLong(7)));
		}
		c.close();
		db.close();
		return t_Charge;
	}

	// 获得所有待发送的充值记录
	public static List<Charge> getAllWaitSendCharges(Context context) {
		List<Charge> t_WaitSendChargeList = new ArrayList<Charge>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getChargeScript().getAllWaitSendCharges();
		// With no matching rows the loop is skipped and an empty list is returned, not null.
		if (c.moveToFirst()) {
			do {
				Charge t_Charge = new Charge();
				t_Charge.setId(c.getString(0));
				t_Charge.setUserId(c.getString(1));
				t_Charge.setFlag(c.getInt(2));
				t_Charge.setChargeCardId(c.getString(3));
				t_Charge.setMemo(c.getString(4));
				t_Charge.setAddTime(new Date(c.getLong(5)));
				t_Charge.setPayTime(c.getLong(6) == 0 ? null : new Date(c.getLong(6)));
				t_Charge.setUpdateTime(c.getLong(7) == 0 ? null : new Date(c.getLong(7)));
				t_WaitSendChargeList.add(t_Charge);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return t_WaitSendChargeList;
	}

	// 获取所有充值记录
	public static List<Charge> getAllCharge(Context context) {
		// Rows arrive newest first, because ChargeScript.getAllCharge orders by addTime
		// descending.
		List<Charge> t_WaitSendChargeList = new ArrayList<Charge>();
		DBAdapter db = new DBAdapter(context);
		db.open();
		Cursor c = db.getChargeScript().getAllCharge();
		if (c.moveToFirst()) {
			do {
				Charge t_Charge = new Charge();
				t_Charge.setId(c.getString(0));
				t_Charge.setUserId(c.getString(1));
				t_Charge.setFlag(c.getInt(2));
				t_Charge.setChargeCardId(c.getString(3));
				t_Charge.setMemo(c.getString(4));
				t_Charge.setAddTime(new Date(c.getLong(5)));
				t_Charge.setPayTime(c.getLong(6) == 0 ? null : new Date(c.getLong(6)));
				t_Charge.setUpdateTime(c.getLong(7) == 0 ? null : new Date(c.getLong(7)));
				t_WaitSendChargeList.add(t_Charge);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return t_WaitSendChargeList;
	}
}

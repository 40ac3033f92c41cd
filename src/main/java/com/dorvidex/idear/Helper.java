/*
 * Shared helpers for logging under one tag, in-process ids, session keys, chat-style date labels,
 * and phone and email checks. formatDate expects dates in GmtDate's shifted form and converts them
 * back before comparing.
 */
package com.dorvidex.idear;

import android.util.Log;

import com.dorvidex.idear.chipher.Chipher;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Helper {
	public static void debug(String msg) {
		Log.d("iDear", msg);
	}

	public static void error(String msg) {
		Log.e("iDear", msg);
	}
	
	public static void info(String msg){
		Log.i("iDear", msg);
	}

	/**
	 * Seeded with the class-load time; getNewId hands out values increasing by one and is
	 * synchronized, so two callers never get the same id.
	 */
	private static long idBase = System.currentTimeMillis();

	public synchronized static long getNewId() {
		return idBase++;
	}

	public static byte[] createSessionKey() {
		SecureRandom random = new SecureRandom();
		// The decimal text of a random long is hashed, so the key rests on 64 random bits.
		return Chipher.toMd5(String.valueOf(random.nextLong()).getBytes());
	}

	public static String formatDate(Date msgDate, boolean includeTime) {
		msgDate = GmtDate.gmtDateToLocalDate(msgDate);

		SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm");
		SimpleDateFormat yearDateFormat = new SimpleDateFormat("yy年M月d日");
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");

		Calendar cd = Calendar.getInstance();
		cd.setTime(new Date());
		// Truncates to local midnight today; a message strictly after it gets the time only.
		cd.set(Calendar.HOUR_OF_DAY, 0);
		cd.set(Calendar.MINUTE, 0);
		cd.set(Calendar.SECOND, 0);
		cd.set(Calendar.MILLISECOND, 0);
		Date today = cd.getTime();

		if (msgDate.after(today)) {
			return includeTime ? "今天，" + timeFormat.format(msgDate) : timeFormat.format(msgDate);
		}
		// Steps back to yesterday's midnight; the lenient Calendar rolls Jan 1 back to Dec 31 of
		// the prior year.
		cd.set(Calendar.DAY_OF_YEAR, cd.get(Calendar.DAY_OF_YEAR) - 1);
		today = cd.getTime();
		if (msgDate.after(today)) {
			return includeTime ? "昨天，" + timeFormat.format(msgDate) : "昨天";
		}
		// Years are compared in the default zone; e.g. with includeTime, a message from 3 March at
		// 9:05 this year gives "3月3日，9:05".
		if (msgDate.getYear() == new Date().getYear()) {
			String s = dateFormat.format(msgDate);
			return includeTime ? s + "，" + timeFormat.format(msgDate) : s;
		}

		String s = yearDateFormat.format(msgDate);
		return includeTime ? s + "，" + timeFormat.format(msgDate) : s;
	}

	public static String formatNumber(String number) {
		if (number == null) {
			return null;
		}
		// "+86" is removed before any lone "+", then dashes; e.g. "86-131-2345-6789" becomes
		// "8613123456789", 13 chars starting with 86, so the result is "13123456789". Spaces are
		// kept.
		number = number.replaceAll("\\+86", "");
		number = number.replaceAll("\\+", "");
		number = number.replaceAll("-", "");

		if (number.length() == 13) {
			if (number.startsWith("86")) {
				number = number.substring(2);
			}
		}

		return number;
	}

	public static boolean isChinaMobile(String number) {
		// Accepts 13x, 15x other than 154, or 180 or 185–189, followed by exactly eight digits;
		// number must be non-null.
		String regex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		return number.matches(regex);
	}

	public static boolean isEmail(String mail) {
		// Allows surrounding whitespace; the local part is word characters with optional dot or
		// hyphen groups, and the domain is alphanumeric labels joined by "-" or ".", ending in a
		// letters-only suffix.
		String regex = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		return mail.matches(regex);
	}

}

/*
 * Converts between real instants and "GMT dates", which are Date values shifted by the default
 * zone's offset so that their local wall clock reads GMT time. For example, in GMT+8 the instant
 * 12:00 local becomes a Date that reads 04:00 local. Each conversion formats a date in one zone
 * and parses the same text in another. Two shared static formatters do this work, and every method
 * sets their zone before using them. A parse failure prints a stack trace and yields null.
 */
package com.dorvidex.idear;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * GMT时间通用类 对于GMT时间的理解： GMT时间在计算机中使用当前1970年1月1日，到当前时间1302691986792
 * 所经历的毫秒数为表示。 通过new Date()，产生的系统当前时间，同样因为使用1970-1-1至今所经历的毫秒数，所以
 * 无论在什么时区都是一样的，所以可以说，GMT时间同样是计算机中标准时间。在各个时区只是对GMT时间
 * 反解析时候所加的时区偏差不同。 GMT时间的反析解析：时间差＝目标时区时间－GMT时间；
 * 对于GMT时间的解析，同样只需要使用本地时区做时间差即可。 通过这两种方式，可以做时间转换。
 */

public class GmtDate {
	/**
	 * Second-precision formatter, used only for display in gmtDateToGmtString.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Millisecond formatter shared by every round trip; keeping SSS makes format-then-parse
	 * lossless to the millisecond.
	 */
	private static SimpleDateFormat rsdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");

	/**
	 * 获取GMT By Date
	 */
	public static Date newGmtDate() {
		Date gmtDate = null;
		try {
			// The current instant as GMT text, read back below as local time, so the result is
			// earlier by the local offset (8 hours in GMT+8).
			String dateStr = localDateToGmtString(new Date());
			TimeZone tz = TimeZone.getDefault();
			rsdf.setTimeZone(tz);
			gmtDate = rsdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return gmtDate;
	}

	/**
	 * 获取GMT By UTC
	 * 
	 * @param utc
	 */
	public static Date newGmtDate(long utc) {
		// Applies the same shift by subtraction, using the offset in effect now rather than at
		// utc.
		return new Date(utc - timeDifference());
	}

	public static String gmtDateToGmtString(Date date) {
		TimeZone tz = TimeZone.getDefault();
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}

	public static Date gmtDateToLocalDate(Date gmtDate) {
		TimeZone tz = TimeZone.getDefault();
		rsdf.setTimeZone(tz);
		// Reverses the shift: shown in the default zone, then re-read as GMT, so text reading
		// 04:00 gives the instant 04:00 GMT.
		String gmtStr = rsdf.format(gmtDate);
		return gmtStringToLocalDate(gmtStr);
	}

	public static String localDateToString(SimpleDateFormat sdf, Date date, String tzstring) {
		TimeZone tz = TimeZone.getTimeZone(tzstring);
		// Changes the zone on the caller's formatter for later uses as well; an unknown id falls
		// back to GMT.
		sdf.setTimeZone(tz);
		return sdf.format(date);
	}
	
	private static Date gmtStringToLocalDate(String dateStr) {
		Date date = null;
		try {
			TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
			rsdf.setTimeZone(tz);
			date = rsdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private static Date gmtStringToGmtDate(String dateStr) {
		Date date = null;
		try {
			TimeZone tz = TimeZone.getDefault();
			rsdf.setTimeZone(tz);
			date = rsdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private static String localDateToGmtString(Date date) {
		TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
		rsdf.setTimeZone(tz);
		return rsdf.format(date);
	}

	private static long timeDifference() {
		Date date = new Date();
		long time = date.getTime();
		// Same round trip as newGmtDate, so the difference equals the default zone's offset in
		// milliseconds, e.g. 28,800,000 in GMT+8.
		Date dateGmt = gmtStringToGmtDate(localDateToGmtString(date));
		long timeGmt = dateGmt.getTime();

		return time - timeGmt;
	}

	public static void main(String[] args) {
		// Prints the shifted Date for a fixed millisecond value.
		long utc = Long.valueOf("1303276684646");

		Date gmtDate = newGmtDate(utc);
		System.out.println("        Gmt:" + gmtDate);
	}
}

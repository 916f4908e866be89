/*
 * A Date subclass that moves timestamps to and from SQLite as text. The string constructor parses
 * the yyyy/MM/dd HH:mm:ss pattern, the static factories map null or unparsable input to null, and
 * toString formats through StringUtil.
 */
package com.solleto.novel.db;

import com.solleto.novel.util.StringUtil;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * データベースとのやり取りをしやすくするために用意したサブクラス。
 * 
 * SQLiteとのやり取りは日付文字列を使います(yyyy/MM/dd HH:mm:ss)
 * 
 */
public class SQLiteDate extends Date {
	private static final String format = "yyyy/MM/dd HH:mm:ss";
	private static final long serialVersionUID = -5090904950814669485L;

	/**
	 * 日付文字列から生成する。nullや書式違反の場合はnullを返す。
	 */
	public static SQLiteDate toSQLiteDate(String input) {
		if (input == null) {
			return null;
		}

		try {
			return new SQLiteDate(input);
		} catch (InvalidParameterException e) {
			return null;
		}
	}

	/**
	 * Dateから生成する。nullの場合はnullを返す。
	 */
	public static SQLiteDate valueOf(Date date) {
		if (date == null) {
			return null;
		}

		return new SQLiteDate(date);
	}

	/**
	 * 日付文字列で指定。
	 * @param str yyyy/MM/dd HH:mm:ssの形式
	 */
	public SQLiteDate(String str) {
		super();
		// A fresh SimpleDateFormat per call uses the device's default time zone, so the same text
		// maps to different instants in different zones.
		DateFormat df = new SimpleDateFormat(format);

		try {
			Date date = null;
			date = df.parse(str);
			this.setTime(date.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
			throw new InvalidParameterException("日付書式違反:" + str);
		}
	}

	public SQLiteDate() {
		super();
	}

	public SQLiteDate(Date date) {
		// date must be non-null; valueOf checks this first.
		super(date.getTime());
	}

	public String toString() {
		return StringUtil.getDateStringYMDHMS(this);
	}
}

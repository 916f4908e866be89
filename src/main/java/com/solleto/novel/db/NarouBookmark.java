/*
 * Stores reading positions for web novels as rows of the narou_bookmark table, one object per row.
 * Objects are built from a page URL, from explicit values, or by readCursor through the find
 * methods. insert writes a new row and records its rowid in id, which update then uses as its key.
 * URL parsing is delegated to StringUtil, and getUrl and getNextUrl rebuild episode URLs from
 * ncode and ep_no.
 */
package com.solleto.novel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solleto.novel.util.StringUtil;

public class NarouBookmark {
	public static final String TABLE_NAME = "narou_bookmark";

	/**
	 * -1 marks an object not yet stored; insert replaces it with the new rowid.
	 */
	public long id = -1L;
	public int type;
	public String ncode;
	public int number;
	public int ep_no;
	public String title;
	public float progress = 1.0f;

	public NarouBookmark() {
		super();
	}

	public NarouBookmark(String url) {
		// A URL containing novel18 marks the adult site and becomes type 1; any other URL is type
		// 0.
		type = url.contains("novel18") ? 1 : 0;
		String ncode = StringUtil.getNarouCode(url);
		// An unparseable URL leaves ncode null and the remaining fields at their defaults.
		if (ncode == null) {
			return;
		}
		this.ncode = ncode;

		number = 0;
		ep_no = StringUtil.getNarouEpNo(url);
		progress = 1.0f;
	}

	public NarouBookmark(int type, String ncode, int number, int ep_no, String title, float progress) {
		super();
		this.type = type;
		this.ncode = ncode;
		this.number = number;
		this.ep_no = ep_no;
		this.title = title;
		this.progress = progress;
	}

	private static NarouBookmark readCursor(Cursor c) {
		NarouBookmark entity = new NarouBookmark();
		entity.id = c.getLong(c.getColumnIndexOrThrow("_id"));
		entity.type = c.getInt(c.getColumnIndexOrThrow("type"));
		entity.ncode = c.getString(c.getColumnIndexOrThrow("ncode"));
		entity.number = c.getInt(c.getColumnIndexOrThrow("number"));
		entity.ep_no = c.getInt(c.getColumnIndexOrThrow("ep_no"));
		entity.title = c.getString(c.getColumnIndexOrThrow("title"));
		entity.progress = c.getFloat(c.getColumnIndexOrThrow("progress"));
		return entity;
	}

	/**
	 * Only number 0 rows are searched, so a URL always resolves to the whole-novel bookmark.
	 */
	public static NarouBookmark findFromUrl(SQLiteDatabase db, String url) {
		int type = url.contains("novel18") ? 1 : 0;
		String ncode = StringUtil.getNarouCode(url);
		if (ncode == null) {
			return null;
		}

		return findByTypeNcode(db, type, ncode, 0);
	}

	public static NarouBookmark findByTypeNcode(SQLiteDatabase db, int type, String ncode, int number) {
		NarouBookmark item = null;

		String where = "WHERE type = ? AND ncode = ? AND number = ? ";

		// substr keeps at most the first 200 characters of title in the loaded object.
		String sql = "SELECT _id,type,ncode,number,ep_no,substr(title,1,200) as title,progress FROM "
				+ TABLE_NAME + " " + where;

		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(type), ncode, String.valueOf(number) });

			if (c.moveToFirst()) {
				item = NarouBookmark.readCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return item;
	}

	/**
	 * With no ORDER BY, LIMIT 1 returns whichever qualifying row SQLite yields first; a caller can
	 * step through rows by passing back the returned id.
	 */
	public static NarouBookmark findByIdGreaterThan(SQLiteDatabase db, long id) {
		NarouBookmark item = null;

		String otherSql = "LIMIT 1 ";

		String sql = "SELECT _id,type,ncode,number,ep_no,substr(title,1,200) as title,progress FROM "
				+ TABLE_NAME + " WHERE _id > ? " + otherSql;

		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { String.valueOf(id) });

			if (c.moveToFirst()) {
				item = NarouBookmark.readCursor(c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return item;
	}

	public void insert(SQLiteDatabase db) {
		String sql = "insert into " + TABLE_NAME + " (type,ncode,number,ep_no,title,progress) values (?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { type, ncode, number, ep_no, title, progress });
		// Reads back the rowid SQLite assigned to this insert on this connection, so later update
		// calls can find the row.
		Cursor c = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
		try {
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Changes only ep_no, title and progress, keyed by id, so type, ncode and number stay fixed
	 * after insert.
	 */
	public void update(SQLiteDatabase db) {
		String sql = "update " + TABLE_NAME + " set ep_no = ?, title = ?, progress = ? where _id = ?";
		db.execSQL(sql, new Object[] { ep_no, title, progress, id });
	}

	/**
	 * Removes every row for the novel, whatever its number.
	 */
	public static void delete(SQLiteDatabase db, int type, String ncode) {
		String sql = "delete from " + TABLE_NAME + " where type = ? and ncode = ?";
		db.execSQL(sql, new Object[] { type, ncode });
	}

	public static void createTable(SQLiteDatabase db) {
		String sql1 = "create table " + TABLE_NAME + " "//
				+ "( "//
				+ "_id integer primary key autoincrement not null," //
				+ "type integer not null," // 0:通常, 1:18禁
				+ "ncode text not null," //
				+ "number integer not null," // 0:小説自体
				+ "ep_no integer not null," // 読み終わったエピソード番号、次読むなら+1
				+ "title text," //
				+ "progress real " //
				+ ") ";
		db.execSQL(sql1);
		createIndex1(db);
	}

	public static void createIndex1(SQLiteDatabase db) {
		String sql = "create index idx_1 on " + TABLE_NAME + "(type,ncode);";
		db.execSQL(sql);
	}

	public String getUrl() {
		return "https://ncode.syosetu.com/" + ncode + "/" + ep_no + "/";
	}

	/**
	 * With ep_no 5 this yields the /6/ episode URL.
	 */
	public String getNextUrl() {
		return "https://ncode.syosetu.com/" + ncode + "/" + (ep_no + 1) + "/";
	}

	public void setUrl(String url) {
		String ncode = StringUtil.getNarouCode(url);
		// this.ncode must be set; a URL for another novel is ignored and ep_no is kept.
		if (!this.ncode.equals(ncode)) {

			return;
		}
		ep_no = StringUtil.getNarouEpNo(url);
	}

}

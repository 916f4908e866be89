/*
 * Base type whose static table-name accessor and create-table SQL method both return null.
 */
package com.solleto.novel.db;

public class Entity {
	@SuppressWarnings("unused")
	public static String tableName;
	public static String getTableName(){
		return null;
	}
	public String getCreateTableSql() {
		return null;
	}
}

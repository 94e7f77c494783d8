// Stand-in for xUtils' WhereBuilder in this build: one "column op ?" condition, its value bound as a parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
	public final String sql;
	public final String[] args;

	private WhereBuilder(String columnName, String op, Object value) {
		sql = columnName + " " + op + " ?";
		// A null value binds as the text "null" here, whereas xUtils writes IS NULL.
		args = new String[] { String.valueOf(value) };
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}
}

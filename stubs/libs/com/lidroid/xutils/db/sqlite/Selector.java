// Stand-in for xUtils' Selector in this build: an entity class and an optional condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	public final Class<?> entityType;
	public WhereBuilder whereBuilder;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}
}

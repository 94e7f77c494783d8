// Stand-in for xUtils' DbUtils in this build: keeps entities in SQLite, one table per class,
// made from its non-static fields ("id" the INTEGER key); values are always bound as parameters.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {
	// one instance, and one open database, for each database file
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	public static class DaoConfig {
		private final Context context;
		private String dbName = "xUtils.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	private DbUtils(DaoConfig config) {
		db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
		// The version is only written here, so no upgrade step runs when it changes, unlike
		// xUtils, which calls its upgrade listener or drops the tables.
		db.setVersion(config.dbVersion);
	}

	public static DbUtils create(DaoConfig config) {
		String path = config.context.getDatabasePath(config.dbName).getPath();
		if (!instances.containsKey(path)) {
			instances.put(path, new DbUtils(config));
		}
		return instances.get(path);
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector.entityType, selector.whereBuilder, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null);
	}

	public void save(Object entity) throws DbException {
		try {
			long rowId = db.insertOrThrow(table(entity.getClass()), null, values(entity));
			Field id = entity.getClass().getDeclaredField("id");
			id.setAccessible(true);
			if (id.getType() == long.class) {
				id.setLong(entity, rowId);
			} else {
				id.setInt(entity, (int) rowId);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity) throws DbException {
		try {
			Field id = entity.getClass().getDeclaredField("id");
			id.setAccessible(true);
			db.update(table(entity.getClass()), values(entity), "id = ?",
					new String[] { String.valueOf(id.get(entity)) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		try {
			db.delete(table(entityType), whereBuilder.sql, whereBuilder.args);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> entityType, WhereBuilder where, String limit) throws DbException {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.query(table(entityType), null, where == null ? null : where.sql,
					where == null ? null : where.args, null, null, null, limit);
			while (cursor.moveToNext()) {
				Object entity = entityType.getDeclaredConstructor().newInstance();
				for (Field field : fields(entityType)) {
					int index = cursor.getColumnIndexOrThrow(field.getName());
					if (field.getType() == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (field.getType() == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else {
						// Every field that is not int or long is read back as a string, so a field
						// of any other type fails here with a DbException, while xUtils converts
						// types such as boolean and Date.
						field.set(entity, cursor.getString(index));
					}
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	// the table of the class, made on first use
	private String table(Class<?> entityType) {
		String name = entityType.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields(entityType)) {
			if (!field.getName().equals("id")) {
				boolean integer = field.getType() == int.class || field.getType() == long.class;
				sql.append(", ").append(field.getName()).append(integer ? " INTEGER" : " TEXT");
			}
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields(entity.getClass())) {
			if (!field.getName().equals("id")) {
				Object value = field.get(entity);
				values.put(field.getName(), value == null ? null : String.valueOf(value));
			}
		}
		return values;
	}

	private static List<Field> fields(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityType.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}

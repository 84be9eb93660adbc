/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (no registry serves LitePal): a small ORM
 * over android.database.sqlite. Each subclass gets a table named after the class, with an "id"
 * key and one TEXT column per instance field; save() inserts a new object and updates one that
 * was loaded or saved before. Conditions are a where clause with "?" placeholders followed by
 * its values, which are bound as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DataSupport {

	private static final String DB_NAME = "litepal.db";
	private static SQLiteDatabase database;
	private static Context databaseContext;
	private static final Set<String> createdTables = new HashSet<String>();

	private long id;

	public boolean save() {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(getClass())) {
				Object value = field.get(this);
				values.put(field.getName(), value == null ? null : value.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		SQLiteDatabase db = table(getClass());
		if (id > 0) {
			return db.update(tableName(getClass()), values, "id = ?",
					new String[] { String.valueOf(id) }) > 0;
		}
		long rowId = db.insert(tableName(getClass()), null, values);
		if (rowId == -1) {
			return false;
		}
		id = rowId;
		return true;
	}

	public static int deleteAll(Class<?> modelClass, String... conditions) {
		return table(modelClass).delete(tableName(modelClass), whereClause(conditions),
				whereArgs(conditions));
	}

	public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
		return table(modelClass).update(tableName(modelClass), values, whereClause(conditions),
				whereArgs(conditions));
	}

	public static ClusterQuery where(String... conditions) {
		return new ClusterQuery(conditions);
	}

	static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy,
			String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = table(modelClass).query(tableName(modelClass), null,
				whereClause(conditions), whereArgs(conditions), null, null, orderBy, limit);
		try {
			List<Field> fields = columns(modelClass);
			while (cursor.moveToNext()) {
				T model = modelClass.newInstance();
				((DataSupport) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				for (Field field : fields) {
					field.set(model, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
				}
				list.add(model);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String whereClause(String[] conditions) {
		return conditions == null || conditions.length == 0 ? null : conditions[0];
	}

	private static String[] whereArgs(String[] conditions) {
		return conditions == null || conditions.length < 2 ? null
				: Arrays.copyOfRange(conditions, 1, conditions.length);
	}

	private static String tableName(Class<?> modelClass) {
		return modelClass.getSimpleName();
	}

	/** The instance fields of the class and its superclasses below DataSupport, all Strings. */
	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = modelClass; c != DataSupport.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				if (field.getType() != String.class) {
					throw new IllegalStateException("only String fields are stored: " + field);
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** The database, with the class's table created on first use. */
	private static synchronized SQLiteDatabase table(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (database == null || databaseContext != context) {
			database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			databaseContext = context;
			createdTables.clear();
		}
		String name = tableName(modelClass);
		if (createdTables.add(name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(modelClass)) {
				sql.append(", ").append(field.getName()).append(" TEXT");
			}
			database.execSQL(sql.append(")").toString());
		}
		return database;
	}
}

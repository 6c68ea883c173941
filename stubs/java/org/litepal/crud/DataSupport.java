/*
 * Each subclass's own simple-typed fields map to a table of the same name. save writes them
 * through ContentValues. query reads the rows back into instances built with the no-argument
 * constructor. database opens litepal.db once per application context and makes each table on
 * first use.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for LitePal's record base class (org.litepal.crud.DataSupport). A subclass is a table
 * named after the class; its own String, int, long, float, double and boolean fields are the
 * columns and "id" is the row id. The tables live in the app database "litepal.db" on Android's
 * SQLite; conditions are "column = ?" texts followed by their values, which go in as parameters.
 */
public class DataSupport {
    private static SQLiteDatabase db;
    private static Context dbContext;
    private static final Set<String> tables = new HashSet<>();

    private long id;

    public long getId() {
        return id;
    }

    /** Inserts the record, or updates its row once it has been saved. */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v);
                else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        SQLiteDatabase d = database(getClass());
        if (id > 0) {
            return d.update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)}) > 0;
        }
        id = d.insert(getClass().getSimpleName(), null, values);
        return id > 0;
    }

    public int delete() {
        int n = deleteAll(getClass(), "id = ?", String.valueOf(id));
        id = 0;
        return n;
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Rows of the class's table matching the conditions (all without), oldest first. */
    static <T> List<T> query(Class<T> modelClass, String... conditions) {
        List<T> list = new ArrayList<>();
        Cursor c = database(modelClass).query(modelClass.getSimpleName(), null, clause(conditions), args(conditions), null, null, "id");
        try {
            while (c.moveToNext()) {
                T record = modelClass.getDeclaredConstructor().newInstance();
                ((DataSupport) record).id = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : columns(modelClass)) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    Class<?> t = f.getType();
                    if (c.isNull(i) && !t.isPrimitive()) f.set(record, null);
                    else if (t == String.class) f.set(record, c.getString(i));
                    else if (t == int.class) f.setInt(record, c.getInt(i));
                    else if (t == long.class) f.setLong(record, c.getLong(i));
                    else if (t == float.class) f.setFloat(record, c.getFloat(i));
                    else if (t == double.class) f.setDouble(record, c.getDouble(i));
                    else f.setBoolean(record, c.getInt(i) != 0);
                }
                list.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        if (conditions.length < 2) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                // Fields of other types, such as lists or other records, are skipped, unlike
                // LitePal, which stores such associations.
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == long.class || t == boolean.class) return "INTEGER";
        if (t == float.class || t == double.class) return "REAL";
        return null;
    }

    /** The database of the running application, with the class's table made on first use. */
    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (db == null || !db.isOpen() || dbContext != context) {
            if (db != null && db.isOpen()) db.close();
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            dbContext = context;
            tables.clear();
        }
        String table = modelClass.getSimpleName();
        if (tables.add(table)) {
            // The table is only made, never altered, so a field added after the table exists gets
            // no column and query then throws; LitePal instead upgrades the schema when its
            // configured version rises.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }
}

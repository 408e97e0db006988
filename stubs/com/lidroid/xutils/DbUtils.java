// Stand-in for xUtils 2's DbUtils (xUtils 2 is not served): keeps objects in Android's SQLite, one
// table a class named after it, one text column an instance field, values always as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> instances = new HashMap<>();
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * One instance a database file, kept open, as xUtils keeps it.
     */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils dbUtils = instances.get(path);
        if (dbUtils == null) {
            dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            instances.put(path, dbUtils);
        }
        return dbUtils;
    }

    /** Each call below is one SQL statement, atomic by itself, so there is nothing to wrap. */
    public void configAllowTransaction(boolean allowTransaction) {
    }

    /** This stand-in logs no SQL either way. */
    public void configDebug(boolean debug) {
    }

    public <T> T findFirst(Selector selector) throws DbException {
        try {
            createTable(selector.entityType);
            List<Field> fields = fields(selector.entityType);
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + table(selector.entityType)
                    + " WHERE " + selector.where.clause + " LIMIT 1", args(selector.where))) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                @SuppressWarnings("unchecked")
                T entity = (T) selector.entityType.getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    field.set(entity, cursor.getString(cursor.getColumnIndexOrThrow(field.getName())));
                }
                return entity;
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void save(Object entity) throws DbException {
        try {
            createTable(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field field : fields(entity.getClass())) {
                Object value = field.get(entity);
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
            db.insertOrThrow(table(entity.getClass()), null, values);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            createTable(entityType);
            db.delete(table(entityType), whereBuilder.clause, args(whereBuilder));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private void createTable(Class<?> entityType) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(entityType) + " (");
        List<Field> fields = fields(entityType);
        for (int i = 0; i < fields.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append('"').append(fields.get(i).getName()).append("\" TEXT");
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String table(Class<?> entityType) {
        // Names the table after the simple class name; xUtils 2, without a Table annotation, uses
        // the full class name with its dots replaced by underscores.
        return '"' + entityType.getSimpleName() + '"';
    }

    private static String[] args(WhereBuilder whereBuilder) {
        return new String[] {whereBuilder.value};
    }

    private static List<Field> fields(Class<?> entityType) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityType.getDeclaredFields()) {
            // Only non-static String fields become columns here, each stored as text; xUtils 2
            // also maps numeric and other supported field types, which this stub neither stores
            // nor reads back.
            if (!Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}

/*
 * Part of the LitePal stand-in (org.litepal): maps a model class to its table. The table is named
 * after the class, has an "id" key and one column per field (numbers and booleans as INTEGER,
 * Date as INTEGER milliseconds, floats as REAL, String as TEXT); rows are read back into objects.
 */
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class TableMapper {
    private TableMapper() {
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || columnType(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == Date.class) return "INTEGER";
        return null;
    }

    public static String ensureTable(Class<?> modelClass) {
        String table = tableName(modelClass);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) {
            sql.append(", ").append(f.getName().toLowerCase(Locale.ROOT)).append(' ').append(columnType(f.getType()));
        }
        // Because the table is created only if it is missing, an existing table keeps its old
        // columns: a field added to a model later is skipped by findAll, and insert returns -1.
        // LitePal instead builds tables from its litepal.xml mapping and upgrades them when the
        // version there rises.
        LitePal.getDatabase().execSQL(sql.append(')').toString());
        return table;
    }

    public static long insert(Object model) throws IllegalAccessException {
        String table = ensureTable(model.getClass());
        ContentValues values = new ContentValues();
        for (Field f : fields(model.getClass())) {
            String column = f.getName().toLowerCase(Locale.ROOT);
            Object v = f.get(model);
            if (v == null) values.putNull(column);
            else if (v instanceof Date) values.put(column, ((Date) v).getTime());
            else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
            else if (v instanceof Float || v instanceof Double) values.put(column, ((Number) v).doubleValue());
            else if (v instanceof Number) values.put(column, ((Number) v).longValue());
            else values.put(column, v.toString());
        }
        return LitePal.getDatabase().insert(table, null, values);
    }

    public static <T> List<T> findAll(Class<T> modelClass) throws ReflectiveOperationException {
        String table = ensureTable(modelClass);
        List<Field> fields = fields(modelClass);
        List<T> result = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(table, null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = newInstance(modelClass);
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName().toLowerCase(Locale.ROOT));
                    if (i < 0 || cursor.isNull(i)) continue;
                    f.set(model, read(cursor, i, f.getType()));
                }
                result.add(model);
            }
        }
        return result;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == Date.class) return new Date(cursor.getLong(i));
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        return cursor.getDouble(i);
    }

    /** Models may lack a no-argument constructor: the shortest one gets placeholder values, then fields are set. */
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> best = null;
        for (Constructor<?> c : modelClass.getDeclaredConstructors()) {
            if (!c.isSynthetic() && (best == null || c.getParameterCount() < best.getParameterCount())) best = c;
        }
        Class<?>[] types = best.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) args[i] = placeholder(types[i]);
        best.setAccessible(true);
        return modelClass.cast(best.newInstance(args));
    }

    private static Object placeholder(Class<?> t) {
        if (t == String.class) return "";
        if (t == Date.class) return new Date(0);
        if (t == boolean.class || t == Boolean.class) return false;
        if (t == int.class || t == Integer.class) return 0;
        if (t == long.class || t == Long.class) return 0L;
        if (t == short.class || t == Short.class) return (short) 0;
        if (t == byte.class || t == Byte.class) return (byte) 0;
        if (t == float.class || t == Float.class) return 0f;
        if (t == double.class || t == Double.class) return 0d;
        if (t == char.class || t == Character.class) return '\0';
        return null;
    }
}

/*
 * Stand-in for LitePal's entry point (org.litepal.LitePal): the members the app calls, on a real
 * SQLite database with one table per model class (see TableMapper).
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.async.FindMultiExecutor;

import java.util.Arrays;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    /** A new initialize (a new application) opens its own database from then on. */
    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        if (helper != null) helper.close();
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Reads every row on a worker thread; the listener gets the list on the main thread. */
    public static <T> FindMultiExecutor<T> findAllAsync(Class<T> modelClass) {
        return new FindMultiExecutor<>(() -> TableMapper.findAll(modelClass));
    }

    /** conditions[0] is the where clause, the rest are the values bound to its '?'s. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String table = TableMapper.ensureTable(modelClass);
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return getDatabase().delete(table, where, args);
    }
}

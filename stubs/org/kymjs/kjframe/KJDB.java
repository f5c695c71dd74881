// Stand-in for org.kymjs.kjframe.KJDB: objects stored in Android SQLite, one table per class
// (see TableInfo), every value bound as a parameter.
package org.kymjs.kjframe;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.kymjs.kjframe.database.DaoConfig;
import org.kymjs.kjframe.database.DbModel;
import org.kymjs.kjframe.database.utils.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Maps objects to SQLite rows by reflection through TableInfo. The entity methods first call
 * table(), which issues CREATE TABLE IF NOT EXISTS once per table name for this instance (dropDb
 * clears that record), then build SQL with quoted column names and bind entity values as
 * parameters, with Dates stored as epoch milliseconds. Reads go through query(), which builds each
 * row with the class's no-argument constructor and sets only the columns that are present and
 * non-null. Where and orderBy strings are pasted into the SQL as given.
 */
public class KJDB {

    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> created = new HashSet<String>();

    private KJDB(DaoConfig config) {
        db = new SQLiteOpenHelper(config.getContext(), config.getDbName(), null, config.getDbVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        debug = config.isDebug();
    }

    public static KJDB create(DaoConfig config) {
        return new KJDB(config);
    }

    public void save(Object entity) {
        TableInfo t = table(entity.getClass());
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[t.columns.size()];
        for (int i = 0; i < args.length; i++) {
            Field f = t.columns.get(i);
            cols.append(i == 0 ? "" : ",").append(q(f));
            marks.append(i == 0 ? "?" : ",?");
            args[i] = value(f, entity);
        }
        exec("INSERT INTO " + t.getTableName() + " (" + cols + ") VALUES (" + marks + ")", args);
    }

    /** Updates the row with the entity's id. */
    public void update(Object entity) {
        TableInfo t = table(entity.getClass());
        StringBuilder set = new StringBuilder();
        Object[] args = new Object[t.columns.size() + 1];
        for (int i = 0; i < t.columns.size(); i++) {
            Field f = t.columns.get(i);
            set.append(i == 0 ? "" : ",").append(q(f)).append("=?");
            args[i] = value(f, entity);
        }
        args[args.length - 1] = value(key(t), entity);
        exec("UPDATE " + t.getTableName() + " SET " + set + " WHERE " + q(key(t)) + "=?", args);
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) {
        TableInfo t = table(entity.getClass());
        exec("DELETE FROM " + t.getTableName() + " WHERE " + q(key(t)) + "=?",
                new Object[]{value(key(t), entity)});
    }

    /** A null where deletes every row. */
    public void deleteByWhere(Class<?> clazz, String where) {
        TableInfo t = table(clazz);
        exec("DELETE FROM " + t.getTableName() + (where == null ? "" : " WHERE " + where), new Object[0]);
    }

    /** Null when no row has that id. */
    public <T> T findById(Object id, Class<T> clazz) {
        TableInfo t = table(clazz);
        List<T> found = query(clazz, "SELECT * FROM " + t.getTableName() + " WHERE " + q(key(t)) + "=?",
                new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return findAllByWhere(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return findAllByWhere(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        return query(clazz, "SELECT * FROM " + table(clazz).getTableName()
                + (where == null ? "" : " WHERE " + where)
                + (orderBy == null ? "" : " ORDER BY " + orderBy), null);
    }

    /** The first row of the query, or null when there is none. */
    public DbModel findDbModelBySQL(String sql) {
        log(sql);
        Cursor c = db.rawQuery(sql, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            DbModel m = new DbModel();
            for (int i = 0; i < c.getColumnCount(); i++) {
                m.set(c.getColumnName(i), c.getString(i));
            }
            return m;
        } finally {
            c.close();
        }
    }

    /** Drops every table of this database. */
    public void dropDb() {
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('android_metadata','sqlite_sequence')", null);
        List<String> names = new ArrayList<String>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        for (String name : names) {
            exec("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"", new Object[0]);
        }
        created.clear();
    }

    private TableInfo table(Class<?> clazz) {
        TableInfo t = TableInfo.get(clazz);
        if (created.add(t.getTableName())) {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + t.getTableName() + " (");
            for (int i = 0; i < t.columns.size(); i++) {
                Field f = t.columns.get(i);
                sb.append(i == 0 ? "" : ",").append(q(f)).append(' ')
                        .append(TableInfo.sqlType(f.getType())).append(f == t.id ? " PRIMARY KEY" : "");
            }
            exec(sb.append(')').toString(), new Object[0]);
        }
        return t;
    }

    private static Field key(TableInfo t) {
        if (t.id == null) {
            throw new IllegalStateException(t.getTableName() + " has no id field");
        }
        return t.id;
    }

    private static String q(Field f) {
        return "\"" + f.getName() + "\"";
    }

    private static Object value(Field f, Object entity) {
        try {
            Object v = f.get(entity);
            return v instanceof Date ? ((Date) v).getTime() : v;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private <T> List<T> query(Class<T> clazz, String sql, String[] args) {
        log(sql);
        TableInfo t = TableInfo.get(clazz);
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(sql, args);
        try {
            Constructor<T> make = clazz.getDeclaredConstructor();
            make.setAccessible(true);
            while (c.moveToNext()) {
                T item = make.newInstance();
                for (Field f : t.columns) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(item, read(c, i, f.getType()));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) {
            return c.getString(i);
        }
        if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        }
        if (type == long.class || type == Long.class) {
            return c.getLong(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        }
        if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        }
        return new Date(c.getLong(i));
    }

    private void exec(String sql, Object[] args) {
        log(sql);
        db.execSQL(sql, args);
    }

    private void log(String sql) {
        if (debug) {
            Log.d("KJDB", sql);
        }
    }
}

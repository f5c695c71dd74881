// Stand-in for org.kymjs.kjframe.database.utils.TableInfo: how KJDB maps a class to a table.
package org.kymjs.kjframe.database.utils;

import org.kymjs.kjframe.database.annotate.Id;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table = the class name with '.' as '_'; columns = the non-static, non-transient fields of simple
 * types (String, int, long, boolean, double, float, their boxes, Date); key = the @Id field, else a
 * field named id or _id.
 */
public class TableInfo {

    private static final Map<Class<?>, TableInfo> ALL = new HashMap<Class<?>, TableInfo>();

    private final String tableName;
    public final List<Field> columns = new ArrayList<Field>();
    public Field id;

    private TableInfo(Class<?> clazz) {
        tableName = clazz.getName().replace('.', '_');
        Field named = null;
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                if (f.isAnnotationPresent(Id.class)) {
                    id = f;
                } else if (f.getName().equals("id") || f.getName().equals("_id")) {
                    named = f;
                }
            }
        }
        if (id == null) {
            id = named;
        }
    }

    public static synchronized TableInfo get(Class<?> clazz) {
        TableInfo t = ALL.get(clazz);
        if (t == null) {
            t = new TableInfo(clazz);
            ALL.put(clazz, t);
        }
        return t;
    }

    public String getTableName() {
        return tableName;
    }

    /** The SQLite column type for a field type, or null if it is not stored. */
    public static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        return null;
    }
}

// Stand-in for org.kymjs.kjframe.database.DbModel: one row of a raw query, by column name.
package org.kymjs.kjframe.database;

import java.util.HashMap;
import java.util.Map;

public class DbModel {

    private final Map<String, String> values = new HashMap<String, String>();

    public void set(String column, String value) {
        values.put(column, value);
    }

    /** 0 for a NULL value. */
    public int getInt(String column) {
        String v = values.get(column);
        return v == null ? 0 : (int) Double.parseDouble(v);
    }
}

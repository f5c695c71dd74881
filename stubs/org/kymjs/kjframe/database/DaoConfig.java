// Stand-in for org.kymjs.kjframe.database.DaoConfig: what KJDB.create opens.
package org.kymjs.kjframe.database;

import android.content.Context;

/**
 * Context, database name, version (1 unless set) and logging flag that KJDB.create reads.
 */
public class DaoConfig {

    private Context context;
    private String dbName;
    private int dbVersion = 1;
    private boolean debug;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}

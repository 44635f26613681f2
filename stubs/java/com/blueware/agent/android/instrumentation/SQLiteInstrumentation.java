// Stand-in for the OneAPM (Blueware) agent's SQLiteInstrumentation: runs the statement on the database.
package com.blueware.agent.android.instrumentation;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteInstrumentation {

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }
}

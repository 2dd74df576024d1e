// Stand-in for ActiveAndroid's entry point (library not served; see stubs/ in the README).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the app's SQLite database. Tables are created lazily, on the first use of each model
 * class (see {@link TableInfo}).
 */
public final class ActiveAndroid {
    static final String DATABASE_NAME = "ActiveAndroid.db";

    private static volatile SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * (Re)opens the database of this context and forgets which tables were already created, so a
     * new Application (as each Robolectric test makes) starts from its own database.
     */
    public static synchronized void initialize(Context context) {
        SQLiteDatabase old = sDatabase;
        sDatabase = null;
        TableInfo.reset();
        if (old != null) {
            try {
                old.close();
            } catch (RuntimeException e) {
                // the previous database may already have been torn down with its Application
            }
        }
        sDatabase = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    static SQLiteDatabase getDatabase() {
        SQLiteDatabase db = sDatabase;
        if (db == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return db;
    }
}

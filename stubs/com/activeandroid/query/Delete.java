// Stand-in for ActiveAndroid's Delete query builder (library not served; see stubs/ in the README).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * DELETE over one model table: new Delete().from(Type.class).where(...).execute().
 */
public final class Delete {
    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}

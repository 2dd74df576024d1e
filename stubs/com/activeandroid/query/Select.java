// Stand-in for ActiveAndroid's Select query builder (library not served; see stubs/ in the README).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * SELECT * over one model table: new Select().from(Type.class).where(...).orderBy(...).execute().
 */
public final class Select {
    public Select() {
    }

    /** All columns; the same as not calling it. */
    public Select all() {
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table);
    }
}

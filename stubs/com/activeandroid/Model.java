// Stand-in for ActiveAndroid's Model base class (library not served; see stubs/ in the README).
package com.activeandroid;

import java.util.List;

/**
 * A row of the table named by the subclass's @Table. The row id lives in the "Id" column; it is
 * null until the first save. Subclasses need a no-argument constructor.
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row (and takes its new id) or, once it has an id, updates it. */
    public final void save() {
        TableInfo.of(getClass()).save(this);
    }

    /** Deletes the row with this id. Rows that reference it are left as they are. */
    public final void delete() {
        TableInfo.of(getClass()).delete(this);
    }

    /** The rows of type whose foreignKey column references this row. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        TableInfo info = TableInfo.of(type);
        return info.query("SELECT * FROM " + TableInfo.quote(info.getTableName())
                + " WHERE " + TableInfo.quote(foreignKey) + "=?", new Object[]{mId});
    }
}

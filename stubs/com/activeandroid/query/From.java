// Stand-in for ActiveAndroid's From clause (library not served; see stubs/ in the README).
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The table part of a Select. where() clauses are raw SQL with ? placeholders whose
 * values are bound as parameters; several where() calls are joined with AND. Calls may come in
 * any order.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final List<String> mWhere = new ArrayList<>();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type) {
        mType = type;
    }

    public From where(String clause, Object... args) {
        mWhere.add(clause);
        if (args != null) {
            for (Object arg : args) {
                mArgs.add(arg);
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows. */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(mType);
        return info.query(selectSql(info, null), mArgs.toArray());
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        TableInfo info = TableInfo.of(mType);
        List<T> rows = info.query(selectSql(info, 1), mArgs.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String selectSql(TableInfo info, Integer limit) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(info.getTableName()))
                .append(whereSql());
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit.intValue());
        }
        return sql.toString();
    }

    private String whereSql() {
        if (mWhere.isEmpty()) {
            return "";
        }
        StringBuilder sql = new StringBuilder(" WHERE ");
        for (int i = 0; i < mWhere.size(); i++) {
            sql.append(i == 0 ? "(" : " AND (").append(mWhere.get(i)).append(')');
        }
        return sql.toString();
    }
}

/*
 * Keeps one long value per string token in the timestamps table, with helpers to read, write and
 * remove it; a token with no row reads as 0.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "timestamps")
public class Timestamp extends Model {
    public static final String COL_TOKEN = "token";
    public static final String COL_TS = "ts";

    /**
     * Unique with REPLACE, which lets saveTs overwrite an earlier value for the same token instead
     * of adding a second row.
     */
    @Column(name = COL_TOKEN, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String token;

    @Column(name = COL_TS)
    public Long ts;

    public static void deleteTs(String whereToken) {
        Timestamp ts = new Select().
                from(Timestamp.class).
                where(Timestamp.COL_TOKEN + "=?", whereToken)
                .executeSingle();
        if (ts != null) {
            ts.delete();
        }
    }

    public static long queryTs(String whereToken) {
        Timestamp ts = new Select().
                from(Timestamp.class).
                where(Timestamp.COL_TOKEN + "=?", whereToken)
                .executeSingle();
        return ts == null ? 0 : ts.ts;
    }

    public static void saveTs(Long set, String whereToken) {
        // A null value is ignored, so any stored timestamp for the token stays as it was.
        if (set != null) {
            Timestamp ts = new Timestamp();
            ts.token = whereToken;
            ts.ts = set;
            ts.save();
        }
    }
}

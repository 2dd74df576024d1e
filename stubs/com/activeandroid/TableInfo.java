// Part of the ActiveAndroid stand-in (library not served; see stubs/ in the README): maps a Model
// class to its SQLite table and moves rows in and out of it. Values are always bound as
// parameters.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one Model class: its name, the "Id" row id column, and one column per @Column
 * field. The table is created ("IF NOT EXISTS") the first time the class is used after
 * {@link ActiveAndroid#initialize}.
 */
public final class TableInfo {
    public static final String ID = "Id";

    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mTableName;
    private final List<Field> mFields = new ArrayList<>();
    private final List<String> mColumns = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        mTableName = type.getAnnotation(Table.class).name();
        for (Field field : type.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            field.setAccessible(true);
            mFields.add(field);
            mColumns.add(column.name().isEmpty() ? field.getName() : column.name());
        }
    }

    static synchronized void reset() {
        sTables.clear();
    }

    /** The table of this class, created in the database if this is its first use. */
    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type);
            // The table is created here, lazily, on the first use of each model class after
            // initialize; ActiveAndroid itself creates the tables of all model classes when it
            // opens the database.
            info.create(ActiveAndroid.getDatabase());
            sTables.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    public static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(mTableName))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            Column column = field.getAnnotation(Column.class);
            sql.append(", ").append(quote(mColumns.get(i))).append(' ').append(sqlType(field));
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
        }
        db.execSQL(sql.append(')').toString());
        for (int i = 0; i < mFields.size(); i++) {
            if (mFields.get(i).getAnnotation(Column.class).index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + mTableName + "_" + mColumns.get(i))
                        + " ON " + quote(mTableName) + " (" + quote(mColumns.get(i)) + ")");
            }
        }
    }

    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == long.class || t == Long.class || t == boolean.class
                || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class) {
            return "REAL";
        }
        if (t == String.class) {
            return "TEXT";
        }
        // This stub maps only int, long, Long, boolean, float, double, String and Model
        // references, and throws for any other field type. ActiveAndroid itself also stores
        // further types, such as short, byte, char, byte arrays and enums, and can convert others
        // through type serializers.
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of "
                + field.getDeclaringClass().getName() + "." + field.getName());
    }

    // ---- writing ----

    void save(Model model) {
        int n = mFields.size();
        Long id = model.getId();
        // the column values, then the id
        Object[] args = new Object[n + 1];
        for (int i = 0; i < n; i++) {
            args[i] = get(mFields.get(i), model);
        }
        args[n] = id;
        if (id != null) {
            StringBuilder sql = new StringBuilder("UPDATE ").append(quote(mTableName)).append(" SET ");
            for (int i = 0; i < n; i++) {
                sql.append(i == 0 ? "" : ", ").append(quote(mColumns.get(i))).append("=?");
            }
            sql.append(" WHERE ").append(ID).append("=?");
            if (execute(sql.toString(), args) > 0) {
                return;
            }
            // the row is gone (deleted meanwhile): insert it again under the same id
        }
        // a null id makes SQLite pick a new row id
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < n; i++) {
            cols.append(quote(mColumns.get(i))).append(", ");
            marks.append("?, ");
        }
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement("INSERT INTO " + quote(mTableName)
                + " (" + cols + ID + ") VALUES (" + marks + "?)");
        try {
            bindAll(statement, args);
            long rowId = statement.executeInsert();
            if (id == null) {
                model.setId(rowId == -1 ? null : rowId);
            }
        } finally {
            statement.close();
        }
    }

    void delete(Model model) {
        if (model.getId() != null) {
            execute("DELETE FROM " + quote(mTableName) + " WHERE " + ID + "=?", new Object[]{model.getId()});
        }
    }

    /** Runs an UPDATE or DELETE statement and returns the number of rows it changed. */
    private int execute(String sql, Object[] args) {
        SQLiteStatement statement = ActiveAndroid.getDatabase().compileStatement(sql);
        try {
            bindAll(statement, args);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private static Object get(Field field, Model model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bindAll(SQLiteProgram program, Object[] args) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            bind(program, i + 1, args[i]);
        }
    }

    private static void bind(SQLiteProgram program, int index, Object value) {
        if (value instanceof Model) {
            value = ((Model) value).getId();
        }
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Integer || value instanceof Long) {
            program.bindLong(index, ((Number) value).longValue());
        } else {
            program.bindString(index, value.toString());
        }
    }

    // ---- reading ----

    /** Runs a SELECT over this table and builds one model per row. */
    public <T extends Model> List<T> query(String sql, Object[] args) {
        return query(sql, args, new HashMap<String, Model>());
    }

    /**
     * Referenced models are loaded eagerly. loaded holds every model built during one query, so a
     * row referenced twice (or a reference cycle) gives the same instance.
     */
    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String sql, final Object[] args, Map<String, Model> loaded) {
        Cursor cursor = ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                bindAll(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
        try {
            List<T> list = new ArrayList<>();
            int idIndex = cursor.getColumnIndex(ID);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String key = mType.getName() + "#" + id;
                Model model = loaded.get(key);
                if (model == null) {
                    model = newInstance();
                    model.setId(id);
                    loaded.put(key, model);
                    read(model, cursor, loaded);
                }
                list.add((T) model);
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    private Model newInstance() {
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mType.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private void read(Model model, Cursor cursor, Map<String, Model> loaded) {
        for (int i = 0; i < mFields.size(); i++) {
            Field field = mFields.get(i);
            int index = cursor.getColumnIndex(mColumns.get(i));
            Class<?> t = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                Object value;
                if (t == int.class) {
                    value = cursor.getInt(index);
                } else if (t == long.class || t == Long.class) {
                    value = cursor.getLong(index);
                } else if (t == boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (t == float.class) {
                    value = cursor.getFloat(index);
                } else if (t == double.class) {
                    value = cursor.getDouble(index);
                } else if (t == String.class) {
                    value = cursor.getString(index);
                } else {
                    value = load((Class<? extends Model>) t, cursor.getLong(index), loaded);
                }
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Model load(Class<? extends Model> type, long id, Map<String, Model> loaded) {
        Model model = loaded.get(type.getName() + "#" + id);
        if (model != null) {
            return model;
        }
        TableInfo info = of(type);
        List<Model> rows = info.query("SELECT * FROM " + quote(info.mTableName) + " WHERE " + ID + "=?",
                new Object[]{id}, loaded);
        return rows.isEmpty() ? null : rows.get(0);
    }
}

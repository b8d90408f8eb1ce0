/*
 * Every public call except drop first runs createTable, which builds the table from the non-static
 * fields of the given object's class. Each column is typed INTEGER, REAL or TEXT by its field
 * type, and a field carrying both annotations becomes an AUTOINCREMENT primary key. save skips
 * auto-increment fields and stores booleans as 0 or 1. query needs a no-argument constructor: for
 * each row it makes a fresh instance and fills the fields by column name, leaving fields whose
 * column is missing or null at their defaults. Condition clauses are spliced into the SQL text,
 * and their args are bound. After drop, the next call recreates the table empty.
 */
package ninja.sakib.pultusorm.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import ninja.sakib.pultusorm.annotations.AutoIncrement;
import ninja.sakib.pultusorm.annotations.PrimaryKey;

/**
 * Stand-in for PultusORM (ninja.sakib.pultusorm, JitPack library, not served): stores objects in
 * an SQLite database file, one table per class (named after the class), one column per field.
 * All values go to SQLite as parameters.
 */
public final class PultusORM {
    private final SQLiteDatabase db;

    public PultusORM(String name, String directory) {
        db = SQLiteDatabase.openOrCreateDatabase(new File(directory, name), null);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String table(Object prototype) {
        return '"' + prototype.getClass().getSimpleName() + '"';
    }

    private String createTable(Object prototype) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(prototype)).append(" (");
        String separator = "";
        for (Field field : columns(prototype.getClass())) {
            Class<?> type = field.getType();
            boolean integer = type == int.class || type == long.class || type == short.class || type == boolean.class
                    || type == Integer.class || type == Long.class || type == Boolean.class;
            boolean real = type == double.class || type == float.class || type == Double.class || type == Float.class;
            sql.append(separator).append('"').append(field.getName()).append("\" ")
                    .append(integer ? "INTEGER" : real ? "REAL" : "TEXT");
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                sql.append(" PRIMARY KEY");
                if (field.isAnnotationPresent(AutoIncrement.class)) {
                    sql.append(" AUTOINCREMENT");
                }
            }
            separator = ", ";
        }
        db.execSQL(sql.append(')').toString());
        return table(prototype);
    }

    private static String[] stringArgs(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = String.valueOf(args.get(i));
        }
        return strings;
    }

    /** Inserts the object; false when the row could not be stored (for example a taken primary key). */
    public boolean save(Object object) {
        String table = createTable(object);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(object.getClass())) {
                if (field.isAnnotationPresent(AutoIncrement.class)) {
                    continue;
                }
                Object value = field.get(object);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return db.insert(table, null, values) != -1;
    }

    public List<Object> find(Object prototype) {
        return query(prototype, null, new String[0]);
    }

    public List<Object> find(Object prototype, PultusORMCondition condition) {
        return query(prototype, condition.clause, stringArgs(condition.args));
    }

    private List<Object> query(Object prototype, String where, String[] args) {
        String table = createTable(prototype);
        List<Object> result = new ArrayList<>();
        List<Field> fields = columns(prototype.getClass());
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where), args)) {
            while (cursor.moveToNext()) {
                Object row = prototype.getClass().getDeclaredConstructor().newInstance();
                for (Field field : fields) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column < 0 || cursor.isNull(column)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(row, cursor.getInt(column));
                    } else if (type == long.class || type == Long.class) {
                        field.set(row, cursor.getLong(column));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(row, cursor.getInt(column) != 0);
                    } else if (type == double.class || type == Double.class) {
                        field.set(row, cursor.getDouble(column));
                    } else if (type == float.class || type == Float.class) {
                        field.set(row, cursor.getFloat(column));
                    } else {
                        field.set(row, cursor.getString(column));
                    }
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public boolean update(Object prototype, PultusORMUpdater updater) {
        String table = createTable(prototype);
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        List<Object> args = new ArrayList<>();
        String separator = "";
        for (java.util.Map.Entry<String, Object> value : updater.values.entrySet()) {
            sql.append(separator).append('"').append(value.getKey()).append("\" = ?");
            args.add(value.getValue());
            separator = ", ";
        }
        if (updater.condition != null) {
            sql.append(" WHERE ").append(updater.condition.clause);
            args.addAll(updater.condition.args);
        }
        db.execSQL(sql.toString(), args.toArray());
        return true;
    }

    public boolean delete(Object prototype, PultusORMCondition condition) {
        String table = createTable(prototype);
        db.execSQL("DELETE FROM " + table + " WHERE " + condition.clause, condition.args.toArray());
        return true;
    }

    public boolean drop(Object prototype) {
        db.execSQL("DROP TABLE IF EXISTS " + table(prototype));
        return true;
    }
}

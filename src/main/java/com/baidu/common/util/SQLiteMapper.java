/*
 * Persists objects of one class as rows of their own table in a shared SQLite file, using
 * reflection. The constructor scans the annotated fields once, keeps them in fields, builds the
 * CREATE TABLE and index statements and chooses keyField; save, getByKey and update then work only
 * on those fields. Values go to SQLite through put and come back through read, which rebuilds an
 * entity with its no-argument constructor and sets each field by its type. Column names given by
 * callers are checked with field before they reach SQL text.
 */
package com.baidu.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xidea.el.json.JSONDecoder;
import org.xidea.el.json.JSONEncoder;

/**
 * Maps the fields of T marked with {@link Annotation.SQLiteProperty} to one table (named after the
 * class) of the database "SQLiteMapper.db". The annotation value is the column constraint, e.g.
 * "PRIMARY KEY AUTOINCREMENT"; index() adds an index on the column. Numbers and booleans are
 * INTEGER columns, URI, String and other objects TEXT (other objects as JSON). All values are
 * passed to SQLite as arguments.
 */
public class SQLiteMapper<T> {

    private static final String DATABASE_NAME = "SQLiteMapper.db";

    private final Class<T> type;
    private final String table;
    private final Field[] fields;
    /**
     * The PRIMARY KEY field: save() writes the generated id into it, update() selects the row by
     * it.
     */
    private Field keyField;
    private final SQLiteOpenHelper helper;

    public SQLiteMapper(Context context, Class<T> type) {
        this.type = type;
        // Dots and dollar signs become underscores, so a.b.Outer$Inner gives the table
        // a_b_Outer_Inner.
        this.table = type.getName().replace('.', '_').replace('$', '_');
        List<Field> list = new ArrayList<Field>();
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        List<String> indexes = new ArrayList<String>();
        for (Field f : type.getDeclaredFields()) {
            Annotation.SQLiteProperty p = f.getAnnotation(Annotation.SQLiteProperty.class);
            if (p == null) {
                continue;
            }
            f.setAccessible(true);
            if (!list.isEmpty()) {
                create.append(", ");
            }
            list.add(f);
            // For a long id annotated "PRIMARY KEY AUTOINCREMENT" this appends "id INTEGER PRIMARY
            // KEY AUTOINCREMENT"; a plain String name appends "name TEXT".
            create.append(f.getName()).append(' ').append(columnType(f.getType()));
            if (p.value().length() > 0) {
                create.append(' ').append(p.value());
            }
            // The check ignores case, and when several fields declare a primary key the last one
            // scanned becomes keyField.
            if (p.value().toUpperCase().contains("PRIMARY KEY")) {
                keyField = f;
            }
            if (p.index()) {
                indexes.add("CREATE INDEX IF NOT EXISTS " + table + "_" + f.getName() + " ON " + table
                        + " (" + f.getName() + ")");
            }
        }
        create.append(')');
        this.fields = list.toArray(new Field[list.size()]);
        // The file is shared by every mapped class, so onCreate and onUpgrade stay empty and each
        // mapper creates its own table right below.
        this.helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        // IF NOT EXISTS leaves an existing table unchanged, so a field added after the table was
        // first created has no column; read skips such fields.
        db.execSQL(create.toString());
        for (String sql : indexes) {
            db.execSQL(sql);
        }
    }

    /**
     * The row whose column equals value, or null.
     */
    public T getByKey(String column, Object value) {
        // Only names of mapped fields pass this check, since column is put into the WHERE text;
        // any other name throws IllegalArgumentException.
        field(column);
        Cursor c = helper.getReadableDatabase().query(table, null, column + " = ?",
                new String[]{toArgument(value)}, null, null, null, "1");
        try {
            // At most one row is read even when several match. Reflection failures in read come
            // out as RuntimeException, and the cursor is closed either way.
            return c.moveToFirst() ? read(c) : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
    }

    /**
     * Inserts the entity and writes the generated key back into it. A UNIQUE conflict throws
     * SQLiteConstraintException.
     */
    public void save(T entity) {
        ContentValues values = new ContentValues();
        boolean generated = false;
        try {
            for (Field f : fields) {
                Object value = f.get(entity);
                // A key still at 0 or null is left to SQLite to generate.
                if (f == keyField && (value == null || Long.valueOf(0).equals(toNumber(value)))) {
                    generated = true;
                    continue;
                }
                put(values, f.getName(), value);
            }
            // For an INTEGER PRIMARY KEY the rowid that insertOrThrow returns is the key. A key
            // left out as 0 and filled by SQLite with, say, 7 is therefore written back into the
            // entity as 7.
            long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
            if (generated) {
                setNumber(entity, keyField, id);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Updates the columns in values of the row whose key equals the key value in values.
     */
    public void update(ContentValues values) {
        String key = keyField.getName();
        // The copy leaves the caller's values untouched while the key is taken out of the SET list
        // and used only in WHERE.
        ContentValues set = new ContentValues(values);
        set.remove(key);
        for (String column : set.keySet()) {
            // Every column is checked before the write, so one unknown name throws
            // IllegalArgumentException and nothing is updated.
            field(column);
        }
        helper.getWritableDatabase().update(table, set, key + " = ?",
                new String[]{toArgument(values.get(key))});
    }

    private Field field(String column) {
        for (Field f : fields) {
            if (f.getName().equals(column)) {
                return f;
            }
        }
        throw new IllegalArgumentException("no column " + column + " in " + table);
    }

    private T read(Cursor c) throws Exception {
        // The entity class needs a no-argument constructor of any visibility. A missing one throws
        // NoSuchMethodException, which getByKey wraps.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T entity = constructor.newInstance();
        for (Field f : fields) {
            int i = c.getColumnIndex(f.getName());
            // A NULL column leaves the field at the value the constructor gave it.
            if (i < 0 || c.isNull(i)) {
                continue;
            }
            Class<?> t = f.getType();
            if (t == boolean.class || t == Boolean.class) {
                f.set(entity, c.getLong(i) != 0);
            } else if (t == long.class || t == Long.class) {
                f.set(entity, c.getLong(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, c.getInt(i));
            } else if (t == short.class || t == Short.class) {
                f.set(entity, c.getShort(i));
            } else if (t == double.class || t == Double.class) {
                f.set(entity, c.getDouble(i));
            } else if (t == float.class || t == Float.class) {
                f.set(entity, c.getFloat(i));
            } else if (t == String.class) {
                f.set(entity, c.getString(i));
            } else if (t == URI.class) {
                f.set(entity, URI.create(c.getString(i)));
            } else if (t == byte[].class) {
                f.set(entity, c.getBlob(i));
            } else {
                // Any other type is read back from JSON with JSONDecoder, matching the JSONEncoder
                // used in put.
                f.set(entity, new JSONDecoder(false).decode(c.getString(i), t));
            }
        }
        return entity;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Number) {
            Number n = (Number) value;
            // Float and Double are stored as double and every other Number as long, so a Short 3
            // is stored as 3L and a Float 1.5f as 1.5.
            if (value instanceof Double || value instanceof Float) {
                values.put(column, n.doubleValue());
            } else {
                values.put(column, n.longValue());
            }
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof String || value instanceof URI) {
            values.put(column, value.toString());
        } else {
            values.put(column, JSONEncoder.encode(value));
        }
    }

    /**
     * The text SQLite compares a column with: booleans as 1/0, URIs and numbers as text.
     */
    private static String toArgument(Object value) {
        // Booleans become 1 or 0 to match how put stored them. Other values use their text, which
        // SQLite converts to a number when compared with an INTEGER or REAL column, so Long 42
        // sent as "42" still matches 42.
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    private static Long toNumber(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    private static void setNumber(Object entity, Field f, long id) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            // An int key gets the id narrowed to int; otherwise the long is set as is.
            f.set(entity, (int) id);
        } else {
            f.set(entity, id);
        }
    }

    private static String columnType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        } else if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }
}

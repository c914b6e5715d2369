// Stand-in for the LiteOrm library's com.litesuits.orm.LiteOrm (not served): real storage in an
// SQLite database through android.database.sqlite. A class's table comes from @Table (else the
// class name) and is created on first use; its columns are the non-static, non-transient fields of
// plain value types (String -> TEXT, int/Integer/long/Long -> INTEGER, double/Double/float/Float
// -> REAL), named by @Column (else the field name), NOT NULL with @NotNull, and the @PrimaryKey
// field is the key (AUTO_INCREMENT writes the new id back to the object). Values go as SQL
// parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LiteOrm {

    private static final String TAG = "LiteOrm";
    private static final Map<Class<?>, Entity> entities = new ConcurrentHashMap<Class<?>, Entity>();

    private final Context context;
    private final String name;
    private SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
    private boolean debugged;

    private LiteOrm(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public static LiteOrm newSingleInstance(Context context, String name) {
        return new LiteOrm(context, name);
    }

    public void setDebugged(boolean debugged) {
        this.debugged = debugged;
    }

    public synchronized <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<T>(claxx));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        Entity entity = table(qb.getQueryClass());
        WhereBuilder wb = qb.getWhereBuilder();
        String where = wb == null ? null : wb.getWhere();
        String[] args = wb == null ? null : wb.getWhereArgs();
        log("query " + entity.table + " where " + where + " " + Arrays.toString(args));
        ArrayList<T> list = new ArrayList<T>();
        Cursor cursor = getDb().query(entity.table, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(qb.getQueryClass().cast(entity.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * @return the new row id, or -1 if the row was not inserted (e.g. a @NotNull field is null
     *         or the key exists)
     */
    public synchronized long insert(Object entity) {
        return insert(entity, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * @return how many of the objects were inserted
     */
    public synchronized int insert(Collection<?> collection) {
        int count = 0;
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            for (Object o : collection) {
                if (insert(o, SQLiteDatabase.CONFLICT_NONE) != -1) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Inserts the object, replacing the row with the same key.
     */
    public synchronized long save(Object entity) {
        return insert(entity, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Writes every column of the object to the row with its key.
     */
    public synchronized int update(Object object) {
        Entity entity = table(object.getClass());
        ContentValues values = entity.values(object, null);
        values.remove(entity.key.column);
        return getDb().update(entity.table, values, entity.key.column + "=?", entity.keyArgs(object));
    }

    /**
     * Writes only the named columns of each object to the row with its key.
     */
    public synchronized int update(Collection<?> collection, ColumnsValue cvs, ConflictAlgorithm conflictAlgorithm) {
        int count = 0;
        List<String> columns = Arrays.asList(cvs.columns);
        for (Object object : collection) {
            Entity entity = table(object.getClass());
            ContentValues values = entity.values(object, columns);
            count += getDb().updateWithOnConflict(entity.table, values, entity.key.column + "=?",
                    entity.keyArgs(object), conflictAlgorithm.getAlgorithm());
        }
        return count;
    }

    public synchronized int delete(Object object) {
        Entity entity = table(object.getClass());
        return getDb().delete(entity.table, entity.key.column + "=?", entity.keyArgs(object));
    }

    public synchronized int delete(Collection<?> collection) {
        int count = 0;
        for (Object object : collection) {
            count += delete(object);
        }
        return count;
    }

    public synchronized int delete(Class<?> claxx, WhereBuilder where) {
        Entity entity = table(claxx);
        return getDb().delete(entity.table, where.getWhere(), where.getWhereArgs());
    }

    private long insert(Object object, int conflictAlgorithm) {
        Entity entity = table(object.getClass());
        ContentValues values = entity.values(object, null);
        if (entity.key != null && entity.key.autoIncrement && isUnset(entity.key.get(object))) {
            values.remove(entity.key.column);
        }
        long id;
        try {
            id = getDb().insertWithOnConflict(entity.table, null, values, conflictAlgorithm);
        } catch (SQLException e) {
            Log.e(TAG, "insert into " + entity.table + " failed", e);
            id = -1;
        }
        if (id != -1 && entity.key != null && entity.key.autoIncrement) {
            entity.key.setLong(object, id);
        }
        return id;
    }

    private static boolean isUnset(Object key) {
        return key == null || (key instanceof Number && ((Number) key).longValue() == 0);
    }

    private SQLiteDatabase getDb() {
        if (db == null || !db.isOpen()) {
            db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            createdTables.clear();
        }
        return db;
    }

    private Entity table(Class<?> claxx) {
        Entity entity = entities.get(claxx);
        if (entity == null) {
            entity = new Entity(claxx);
            entities.put(claxx, entity);
        }
        SQLiteDatabase database = getDb();
        if (!createdTables.contains(claxx)) {
            String sql = entity.createSql();
            log(sql);
            database.execSQL(sql);
            createdTables.add(claxx);
        }
        return entity;
    }

    private void log(String msg) {
        if (debugged) {
            Log.d(TAG, msg);
        }
    }

    /** A mapped class: its table and columns. */
    private static class Entity {
        final Class<?> claxx;
        final String table;
        final List<Property> properties = new ArrayList<Property>();
        Property key;

        Entity(Class<?> claxx) {
            this.claxx = claxx;
            Table t = claxx.getAnnotation(Table.class);
            table = t != null ? t.value() : claxx.getSimpleName();
            for (Field field : claxx.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                String type = sqlType(field.getType());
                if (type == null) {
                    continue;
                }
                Property p = new Property(field, type);
                properties.add(p);
                if (p.primaryKey) {
                    key = p;
                }
            }
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            for (int i = 0; i < properties.size(); i++) {
                Property p = properties.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(p.column).append(' ').append(p.sqlType);
                if (p.primaryKey) {
                    sb.append(" PRIMARY KEY");
                    if (p.autoIncrement) {
                        sb.append(" AUTOINCREMENT");
                    }
                }
                if (p.notNull) {
                    sb.append(" NOT NULL");
                }
            }
            return sb.append(")").toString();
        }

        /** The object's values, of all columns or only of the given ones. */
        ContentValues values(Object object, List<String> only) {
            ContentValues values = new ContentValues();
            for (Property p : properties) {
                if (only != null && !only.contains(p.column)) {
                    continue;
                }
                Object v = p.get(object);
                if (v == null) {
                    values.putNull(p.column);
                } else if (v instanceof String) {
                    values.put(p.column, (String) v);
                } else if (v instanceof Integer) {
                    values.put(p.column, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(p.column, (Long) v);
                } else if (v instanceof Double) {
                    values.put(p.column, (Double) v);
                } else if (v instanceof Float) {
                    values.put(p.column, (Float) v);
                }
            }
            return values;
        }

        String[] keyArgs(Object object) {
            if (key == null) {
                throw new IllegalStateException(claxx.getName() + " has no @PrimaryKey");
            }
            return new String[] { String.valueOf(key.get(object)) };
        }

        Object read(Cursor cursor) {
            try {
                Constructor<?> constructor = claxx.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();
                for (Property p : properties) {
                    int index = cursor.getColumnIndex(p.column);
                    if (index >= 0) {
                        p.read(object, cursor, index);
                    }
                }
                return object;
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * A field of any other type, boolean included, gets no column here, so it is neither
         * stored nor read back; the real LiteOrm also maps boolean fields.
         */
        static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
                return "INTEGER";
            }
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                return "REAL";
            }
            return null;
        }
    }

    /** A mapped field and its column. */
    private static class Property {
        final Field field;
        final String column;
        final String sqlType;
        final boolean notNull;
        final boolean primaryKey;
        final boolean autoIncrement;

        Property(Field field, String sqlType) {
            this.field = field;
            this.sqlType = sqlType;
            field.setAccessible(true);
            Column c = field.getAnnotation(Column.class);
            column = c != null ? c.value() : field.getName();
            notNull = field.getAnnotation(NotNull.class) != null;
            PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
            primaryKey = pk != null;
            autoIncrement = pk != null && pk.value() == PrimaryKey.AssignType.AUTO_INCREMENT;
        }

        Object get(Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        void setLong(Object object, long value) {
            try {
                Class<?> type = field.getType();
                if (type == long.class || type == Long.class) {
                    field.set(object, value);
                } else if (type == int.class || type == Integer.class) {
                    field.set(object, (int) value);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        void read(Object object, Cursor cursor, int index) {
            Class<?> type = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(object, null);
                    }
                } else if (type == String.class) {
                    field.set(object, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(object, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(object, cursor.getLong(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(object, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(object, cursor.getFloat(index));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}

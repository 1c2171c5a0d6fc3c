// Stand-in for the xUtils 2 db module (not served): maps an entity class to its table and columns.
package com.lidroid.xutils.db;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Constraint;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every non-static, non-transient field of a supported type, in the class and its superclasses,
 * is a column: named by @Column/@Id or the field name. The id is the @Id field, else a field
 * named "id" or "_id"; an int or long id is auto-increment.
 */
final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();

    final Class<?> type;
    final String name;
    final ColumnInfo id;
    final boolean autoId;
    /** All columns but the id. */
    final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();

    static TableInfo get(Class<?> type) throws DbException {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    private TableInfo(Class<?> type) throws DbException {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
        ColumnInfo idColumn = null;
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || !ColumnInfo.supports(f.getType())) {
                    continue;
                }
                ColumnInfo column = new ColumnInfo(f);
                if (!seen.add(column.name.toLowerCase())) {
                    continue; // hidden by a subclass field of the same name
                }
                if (f.isAnnotationPresent(Id.class)) {
                    idColumn = column;
                } else {
                    columns.add(column);
                }
            }
        }
        if (idColumn == null) {
            for (ColumnInfo column : columns) {
                if ("id".equals(column.name) || "_id".equals(column.name)) {
                    idColumn = column;
                }
            }
            columns.remove(idColumn);
        }
        if (idColumn == null) {
            throw new DbException("no id field in " + type.getName());
        }
        id = idColumn;
        Class<?> idType = id.field.getType();
        // Every int or long id becomes auto-increment here, while xUtils lets @NoAutoIncrement
        // turn that off for a field.
        autoId = idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name)).append(" (")
                .append(quote(id.name)).append(' ').append(id.sqlType())
                .append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        for (ColumnInfo column : columns) {
            sql.append(", ").append(quote(column.name)).append(' ').append(column.sqlType());
        }
        Constraint constraint = type.getAnnotation(Constraint.class);
        if (constraint != null) {
            sql.append(", ");
            if (constraint.name().length() > 0) {
                sql.append("CONSTRAINT ").append(constraint.name()).append(' ');
            }
            sql.append("UNIQUE (").append(constraint.columns()).append(')');
        }
        return sql.append(')').toString();
    }

    /** Generated statements quote names, so a field may be called e.g. "order" or "group". */
    static String quote(String name) {
        return '"' + name + '"';
    }

    ColumnInfo column(String columnName) throws DbException {
        for (ColumnInfo column : columns) {
            if (column.name.equalsIgnoreCase(columnName)) {
                return column;
            }
        }
        throw new DbException("no column " + columnName + " in " + name);
    }

    /** True when the auto-increment id has not been given yet (null or 0). */
    boolean idUnset(Object entity) throws IllegalAccessException {
        Object value = id.get(entity);
        return autoId && (value == null || ((Number) value).longValue() == 0);
    }

    Object read(Cursor cursor) throws ReflectiveOperationException {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object entity = constructor.newInstance();
        id.set(entity, cursor);
        for (ColumnInfo column : columns) {
            column.set(entity, cursor);
        }
        return entity;
    }

    static final class ColumnInfo {

        final Field field;
        final String name;

        ColumnInfo(Field field) {
            this.field = field;
            field.setAccessible(true);
            String given = "";
            if (field.isAnnotationPresent(Id.class)) {
                given = field.getAnnotation(Id.class).column();
            } else if (field.isAnnotationPresent(Column.class)) {
                given = field.getAnnotation(Column.class).column();
            }
            name = given.length() > 0 ? given : field.getName();
        }

        /**
         * Only these types make columns here, while xUtils's converters also take byte, short,
         * char, byte[] and java.sql.Date, and it can register custom converters.
         */
        static boolean supports(Class<?> t) {
            return t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == boolean.class || t == Boolean.class || t == double.class || t == Double.class
                    || t == float.class || t == Float.class || t == String.class || t == Date.class;
        }

        String sqlType() {
            Class<?> t = field.getType();
            if (t == String.class) {
                return "TEXT";
            }
            if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
                return "REAL";
            }
            return "INTEGER"; // whole numbers, booleans (1/0) and dates (milliseconds)
        }

        Object get(Object entity) throws IllegalAccessException {
            return field.get(entity);
        }

        void setValue(Object entity, long value) throws IllegalAccessException {
            if (field.getType() == int.class || field.getType() == Integer.class) {
                field.set(entity, (int) value);
            } else {
                field.set(entity, value);
            }
        }

        void set(Object entity, Cursor cursor) throws IllegalAccessException {
            int index = cursor.getColumnIndex(name);
            if (index < 0) {
                return;
            }
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == Date.class) {
                field.set(entity, new Date(cursor.getLong(index)));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
    }
}

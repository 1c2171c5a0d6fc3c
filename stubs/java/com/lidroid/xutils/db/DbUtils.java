// Stand-in for the xUtils 2 db module (not served): a small ORM over Android's SQLite with only the members Clover calls.
package com.lidroid.xutils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One database file. A table is created from its entity class (see TableInfo) the first time the
 * class is used. Values are always bound as parameters: a Date as its milliseconds, a boolean as
 * 1 or 0. Every SQLite or mapping failure comes out as a DbException.
 */
public class DbUtils {

    private interface Work<T> {
        T run() throws Exception;
    }

    private interface Action {
        void run() throws Exception;
    }

    private final SQLiteDatabase database;
    private final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());
    private volatile boolean allowTransaction;

    DbUtils(Context context, String dbName) {
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** When allowed, saveAll and updateAll write all their rows in one transaction. */
    public void configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
    }

    /** Inserts the entity; an unset auto-increment id gets the new row id. */
    public void save(Object entity) throws DbException {
        exec(() -> insert(entity, false));
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(() -> {
            for (Object entity : entities) {
                insert(entity, false);
            }
        });
    }

    /** Inserts, or replaces the row with the same id or the same unique columns. */
    public void saveOrUpdate(Object entity) throws DbException {
        exec(() -> insert(entity, true));
    }

    /** Writes the named columns (all when none are named) of the row with the entity's id. */
    public void update(Object entity, String... columnNames) throws DbException {
        exec(() -> updateRow(entity, columnNames));
    }

    public void updateAll(List<?> entities, String... columnNames) throws DbException {
        inTransaction(() -> {
            for (Object entity : entities) {
                updateRow(entity, columnNames);
            }
        });
    }

    /** Deletes the row with the entity's id. */
    public void delete(Object entity) throws DbException {
        exec(() -> {
            TableInfo table = table(entity.getClass());
            execute("DELETE FROM " + TableInfo.quote(table.name) + " WHERE " + TableInfo.quote(table.id.name) + " = ?",
                    table.id.get(entity));
        });
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        exec(() -> execute("DELETE FROM " + TableInfo.quote(table(entityType).name) + whereClause(where),
                where.getBindArgs()));
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder where) throws DbException {
        List<T> list = findAll(Selector.from(entityType).where(where).limit(1));
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The matching rows as entities; an empty list when none match. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return run(() -> {
            // The table is created here if it is missing, so the answer is an empty list; xUtils 2
            // DbUtils.findAll returns null when the table does not exist yet.
            TableInfo table = table(selector.getEntityType());
            List<T> list = new ArrayList<T>();
            Cursor cursor = query(selector.toSqlInfo(TableInfo.quote(table.name)));
            try {
                while (cursor.moveToNext()) {
                    list.add((T) table.read(cursor));
                }
            } finally {
                cursor.close();
            }
            return list;
        });
    }

    public long count(Class<?> entityType, WhereBuilder where) throws DbException {
        return run(() -> DatabaseUtils.longForQuery(database,
                "SELECT COUNT(*) FROM " + TableInfo.quote(table(entityType).name) + whereClause(where),
                strings(where.getBindArgs())));
    }

    public void dropTable(Class<?> entityType) throws DbException {
        exec(() -> {
            String name = TableInfo.get(entityType).name;
            database.execSQL("DROP TABLE IF EXISTS " + TableInfo.quote(name));
            createdTables.remove(name);
        });
    }

    /** The caller closes the cursor. */
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        return run(() -> query(sqlInfo));
    }

    public Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    /** The table of the entity class, created first if this database does not have it yet. */
    TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.get(entityType);
        if (!createdTables.contains(table.name)) {
            database.execSQL(table.createSql());
            createdTables.add(table.name);
        }
        return table;
    }

    private void insert(Object entity, boolean replace) throws Exception {
        TableInfo table = table(entity.getClass());
        boolean newId = table.idUnset(entity);
        List<TableInfo.ColumnInfo> columns = new ArrayList<TableInfo.ColumnInfo>(table.columns);
        if (!newId) {
            columns.add(0, table.id);
        }
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            names.append(i == 0 ? "" : ", ").append(TableInfo.quote(columns.get(i).name));
            marks.append(i == 0 ? "?" : ", ?");
            args[i] = columns.get(i).get(entity);
        }
        String sql = (replace ? "REPLACE" : "INSERT") + " INTO " + TableInfo.quote(table.name)
                + " (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement statement = compile(sql, args);
        try {
            long rowId = statement.executeInsert();
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            if (newId) {
                table.id.setValue(entity, rowId);
            }
        } finally {
            statement.close();
        }
    }

    private void updateRow(Object entity, String... columnNames) throws Exception {
        TableInfo table = table(entity.getClass());
        List<TableInfo.ColumnInfo> columns = new ArrayList<TableInfo.ColumnInfo>();
        if (columnNames.length == 0) {
            columns.addAll(table.columns);
        } else {
            for (String columnName : columnNames) {
                columns.add(table.column(columnName));
            }
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(table.name)).append(" SET ");
        Object[] args = new Object[columns.size() + 1];
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(TableInfo.quote(columns.get(i).name)).append(" = ?");
            args[i] = columns.get(i).get(entity);
        }
        sql.append(" WHERE ").append(TableInfo.quote(table.id.name)).append(" = ?");
        args[columns.size()] = table.id.get(entity);
        execute(sql.toString(), args);
    }

    private void execute(String sql, Object... args) {
        SQLiteStatement statement = compile(sql, args);
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    private SQLiteStatement compile(String sql, Object[] args) {
        SQLiteStatement statement = database.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            DatabaseUtils.bindObjectToProgram(statement, i + 1, sqlValue(args[i]));
        }
        return statement;
    }

    /** Query arguments go in as text; the typed columns (INTEGER, REAL) convert them back on compare. */
    private Cursor query(SqlInfo sqlInfo) {
        return database.rawQuery(sqlInfo.getSql(), strings(sqlInfo.getBindArgs()));
    }

    private static String whereClause(WhereBuilder where) {
        String condition = where.toString();
        return condition.length() > 0 ? " WHERE " + condition : "";
    }

    private static String[] strings(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = String.valueOf(sqlValue(args[i]));
        }
        return strings;
    }

    private static Object sqlValue(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value;
    }

    private void inTransaction(Action action) throws DbException {
        if (!allowTransaction) {
            exec(action);
            return;
        }
        database.beginTransaction();
        try {
            exec(action);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static void exec(Action action) throws DbException {
        run(() -> {
            action.run();
            return null;
        });
    }

    private static <T> T run(Work<T> work) throws DbException {
        try {
            return work.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }
}

// Stand-in for the xUtils 2 db module (not served): a SELECT over one entity table (where, order, limit).
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where = WhereBuilder.b();
    private String orderBy;
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector and(String column, String op, Object value) {
        where.and(column, op, value);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The statement for the given table name of the entity. */
    public SqlInfo toSqlInfo(String tableName) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName);
        String condition = where.toString();
        if (condition.length() > 0) {
            sql.append(" WHERE ").append(condition);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        // Values go out as bind arguments, whereas xUtils's Selector writes them into the SQL
        // text.
        return new SqlInfo(sql.toString(), where.getBindArgs());
    }
}

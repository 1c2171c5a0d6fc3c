// Stand-in for the xUtils 2 db module (not served): builds a WHERE expression whose values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder expr = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** An empty condition, to be extended with and(). */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    /** Adds "column op ?"; a null value with "=" gives IS NULL, with "<>" or "!=" IS NOT NULL. */
    public WhereBuilder and(String column, String op, Object value) {
        if (expr.length() > 0) {
            expr.append(" AND ");
        }
        expr.append(column);
        if (value == null && "=".equals(op)) {
            expr.append(" IS NULL");
        } else if (value == null && ("<>".equals(op) || "!=".equals(op))) {
            expr.append(" IS NOT NULL");
        } else {
            // Every value, even a list for IN or BETWEEN, becomes one bound argument, whereas
            // xUtils's WhereBuilder expands those and writes values inline.
            expr.append(' ').append(op).append(" ?");
            args.add(value);
        }
        return this;
    }

    public Object[] getBindArgs() {
        return args.toArray();
    }

    /** The expression with a '?' for each value; empty when no condition was added. */
    @Override
    public String toString() {
        return expr.toString();
    }
}

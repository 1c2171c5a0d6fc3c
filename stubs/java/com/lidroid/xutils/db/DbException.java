// Stand-in for the xUtils 2 db module (not served): the checked error of every DbUtils call.
package com.lidroid.xutils.db;

public class DbException extends Exception {

    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

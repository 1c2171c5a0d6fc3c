package cn.com.belterix.exception;

import android.content.Context;

/**
 * A failed HTTP request: no connection, a bad status or a cancelled transfer (message "stop").
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int resId, Context context) {
        super(context.getString(resId));
    }
}

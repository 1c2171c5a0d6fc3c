package cn.com.belterix.lechat.core.exception;

import android.content.Context;

/**
 * A rejected login. Unchecked, so that it passes the HttpException handlers around the login
 * call and reaches the caller with its own message.
 */
public class ContactLoginException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ContactLoginException(String message) {
        super(message);
    }

    public ContactLoginException(Context context, int resId) {
        super(context.getString(resId));
    }
}

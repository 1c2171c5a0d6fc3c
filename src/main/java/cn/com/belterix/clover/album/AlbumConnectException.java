/*
 * A checked exception with the four standard Throwable constructors and nothing added to them.
 */
package cn.com.belterix.clover.album;

/**
 * A failed server call, handed to a task's listener through BaseTask.
 */
public class AlbumConnectException extends Exception {

    private static final long serialVersionUID = 1L;

    public AlbumConnectException() {
        super();
    }

    public AlbumConnectException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString, as Throwable does.
     */
    public AlbumConnectException(Throwable cause) {
        super(cause);
    }

    public AlbumConnectException(String message, Throwable cause) {
        super(message, cause);
    }
}

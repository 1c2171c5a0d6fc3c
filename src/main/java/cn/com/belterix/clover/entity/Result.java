/*
 * message and msg are separate fields, so a reply that fills only one leaves the other null, and a
 * reader may need to check both getters. success and message can be set locally; msg has only a
 * getter.
 */
package cn.com.belterix.clover.entity;

/**
 * The common reply of a server action: success flag and a message (sent as "message" or "msg").
 */
public class Result {

    private boolean success;
    private String message;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMsg() {
        return msg;
    }
}

package com.mivivel.base;

/**
 * A server reply: error code (0 is success), message, and data (a JSON string).
 */
public class BaseItem {

    private int error;
    private String message;
    private String data;

    public BaseItem() {
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

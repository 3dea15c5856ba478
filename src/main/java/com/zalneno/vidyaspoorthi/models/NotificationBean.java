package com.zalneno.vidyaspoorthi.models;

/**
 * One notification: its message and the sent date and time.
 */
public class NotificationBean {
    private String message;
    private String date;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

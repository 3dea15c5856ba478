/*
 * A plain holder for one assignment's fields, filled one field at a time by AssignmentActivity
 * from the server's JSON and handed in a list to AssignmentAdapter.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * One assignment; url is the base URL followed by its file's path.
 */
public class Assignment {
    private String title;
    private String teacher;
    private String date;
    private String content;
    /**
     * When the server gives no file path, this holds the base URL by itself.
     */
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

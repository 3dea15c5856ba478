package com.zalneno.vidyaspoorthi.models;

import java.util.Date;

/**
 * A mark on the month grid: an attendance code on one date, or a calendar event with its text,
 * first and last day and category ("Exams", "Holidays", "Events").
 */
public class EventObjects {
    private String message;
    private Date date;
    private Date fromDate;
    private Date toDate;
    private String categ;

    public EventObjects(String message, Date date) {
        this.message = message;
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }
}

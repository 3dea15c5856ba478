/*
 * Holds one leave request as four strings: its date range, the date it was added and its status.
 * Each is stored and returned unchanged. Nothing parses the dates or checks that toDate is not
 * before fromDate.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * One leave request and its status.
 */
public class LeaveBean {
    private String fromDate;
    private String toDate;
    private String addedDate;
    private String status;

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

/*
 * Holds one timetable row: its time range, a type string, a period label, three attendance totals
 * and the list of Attendance marks for that row. The totals have setters only and are not derived
 * from attList, so they can differ from what the list holds.
 */
package com.zalneno.vidyaspoorthi.models;

import java.util.List;

/**
 * One row of a day's timetable: a period or a break, with its attendance marks.
 */
public class Period {
    private String fromTime;
    private String toTime;
    private String type;
    private String period;
    private String totalAtt;
    private String totalPresent;
    private String totalAbsent;
    /**
     * Stored by reference: getAttList returns the very list a caller passed in, and the field is
     * null until setAttList runs.
     */
    private List<Attendance> attList;

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setTotalAtt(String totalAtt) {
        this.totalAtt = totalAtt;
    }

    public void setTotalPresent(String totalPresent) {
        this.totalPresent = totalPresent;
    }

    public void setTotalAbsent(String totalAbsent) {
        this.totalAbsent = totalAbsent;
    }

    public List<Attendance> getAttList() {
        return attList;
    }

    public void setAttList(List<Attendance> attList) {
        this.attList = attList;
    }
}

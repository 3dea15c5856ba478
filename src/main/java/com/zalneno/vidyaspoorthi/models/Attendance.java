/*
 * Holds one attendance mark as four strings filled by setters. Only attText has a getter, so id,
 * type and date can be stored here but not read back through this class.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * One attendance mark of a timetable period.
 */
public class Attendance {
    private String id;
    private String type;
    private String date;
    private String attText;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAttText() {
        return attText;
    }

    public void setAttText(String attText) {
        this.attText = attText;
    }
}

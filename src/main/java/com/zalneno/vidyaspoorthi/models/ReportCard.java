/*
 * Holds one report card as eight strings: id, name and date, aname and adate, viewId, reportCardId
 * and a download path. All but viewId have getters. Nothing links or checks the fields, so id and
 * reportCardId may hold different values.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * One report card of an exam, with its acknowledgement and file path.
 */
public class ReportCard {
    private String id;
    private String name;
    private String date;
    private String aname;
    private String adate;
    private String viewId;
    private String reportCardId;
    /**
     * Kept as given. Nothing here joins it with a base URL or checks that it points at a file.
     */
    private String downloadPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAname() {
        return aname;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getReportCardId() {
        return reportCardId;
    }

    public void setReportCardId(String reportCardId) {
        this.reportCardId = reportCardId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}

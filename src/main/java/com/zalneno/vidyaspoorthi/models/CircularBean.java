/*
 * Plain holder of one circular's five strings, each with a getter and setter that store and return
 * the value unchanged. The date stays as text and is never parsed here.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * One circular; pdf is its file's URL, or empty when it has none.
 */
public class CircularBean {
    private String title;
    private String categ;
    private String desc;
    private String date;
    /**
     * Nothing here enforces the empty-means-none rule. Before setPdf runs the field is null, so
     * readers may need to treat null like empty.
     */
    private String pdf;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCateg() {
        return categ;
    }

    public void setCateg(String categ) {
        this.categ = categ;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }
}

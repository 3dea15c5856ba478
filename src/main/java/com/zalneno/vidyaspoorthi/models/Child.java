/*
 * Plain holder of five strings for one child. Each field has its own getter and setter with no
 * checks or conversion. A field that is never set stays null, and a setter stores null or empty
 * text unchanged.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * A child of the logged-in parent, as the child list shows it.
 */
public class Child {
    private String studentId;
    private String name;
    /**
     * Kept as the string given; nothing here loads or checks it.
     */
    private String image;
    private String sclass;
    private String section;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSclass() {
        return sclass;
    }

    public void setSclass(String sclass) {
        this.sclass = sclass;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}

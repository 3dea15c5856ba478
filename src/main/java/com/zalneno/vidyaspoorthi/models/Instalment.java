/*
 * Holds one selectable row as strings plus a selected flag, all filled by plain setters. paid and
 * editedAmt can be set but have no getter. Instances are independent of each other, so keeping
 * only one row selected at a time is up to the code that sets selected.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * An instalment of a fee, or an academic year in the year picker; selected marks the chosen row.
 */
public class Instalment {
    private String name;
    private String id;
    private String amount;
    private String date;
    private String paid;
    private String due;
    private String editedAmt;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }

    public void setEditedAmt(String editedAmt) {
        this.editedAmt = editedAmt;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changes only this row; the flags of other rows are left as they are.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Holds one due fee head: its id, name, amount, paid total and balance as text, the instalments it
 * may be paid in, and the state of the parent's choice. That state is the selected instalment, an
 * edited amount and whether its row is expanded. It also carries stageid, stagename, opted and
 * pick, drop and pickDrop amounts. Every field has a plain getter and setter, nothing is parsed or
 * checked, and no field is derived from another, so totals and balances hold only what callers
 * set.
 */
package com.zalneno.vidyaspoorthi.models;

import java.util.List;

/**
 * One fee head that is due, with what the parent chose to pay of it.
 */
public class FeeParticulars {
    private String feeid;
    private String feeamount;
    private String feename;
    private String totalpaid;
    private String totalbalance;
    /**
     * Stored as text with no link to instalmentList, and nothing here clears it when the list
     * changes.
     */
    private String selectedInst;
    /**
     * Kept by reference: getInstalmentList returns the same list that setInstalmentList stored, so
     * changes made through either are seen by both.
     */
    private List<Instalment> instalmentList;
    /**
     * Starts false as a Java boolean field; only setExpanded changes it.
     */
    private boolean expanded;
    /**
     * Not checked against feeamount, totalbalance or any instalment's amount. An edited value
     * larger than the balance is stored as given.
     */
    private String editedAmt;
    private String stageid;
    private String stagename;
    private String opted;
    private String pickAmount;
    private String dropAmount;
    private String pickDropAmount;

    public String getFeeid() {
        return feeid;
    }

    public void setFeeid(String feeid) {
        this.feeid = feeid;
    }

    public String getFeeamount() {
        return feeamount;
    }

    public void setFeeamount(String feeamount) {
        this.feeamount = feeamount;
    }

    public String getFeename() {
        return feename;
    }

    public void setFeename(String feename) {
        this.feename = feename;
    }

    public String getTotalpaid() {
        return totalpaid;
    }

    public void setTotalpaid(String totalpaid) {
        this.totalpaid = totalpaid;
    }

    public String getTotalbalance() {
        return totalbalance;
    }

    public void setTotalbalance(String totalbalance) {
        this.totalbalance = totalbalance;
    }

    public String getSelectedInst() {
        return selectedInst;
    }

    public void setSelectedInst(String selectedInst) {
        this.selectedInst = selectedInst;
    }

    public List<Instalment> getInstalmentList() {
        return instalmentList;
    }

    public void setInstalmentList(List<Instalment> instalmentList) {
        this.instalmentList = instalmentList;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getEditedAmt() {
        return editedAmt;
    }

    public void setEditedAmt(String editedAmt) {
        this.editedAmt = editedAmt;
    }

    public String getStageid() {
        return stageid;
    }

    public void setStageid(String stageid) {
        this.stageid = stageid;
    }

    public String getStagename() {
        return stagename;
    }

    public void setStagename(String stagename) {
        this.stagename = stagename;
    }

    public String getOpted() {
        return opted;
    }

    public void setOpted(String opted) {
        this.opted = opted;
    }

    public String getPickAmount() {
        return pickAmount;
    }

    public void setPickAmount(String pickAmount) {
        this.pickAmount = pickAmount;
    }

    public String getDropAmount() {
        return dropAmount;
    }

    public void setDropAmount(String dropAmount) {
        this.dropAmount = dropAmount;
    }

    public String getPickDropAmount() {
        return pickDropAmount;
    }

    public void setPickDropAmount(String pickDropAmount) {
        this.pickDropAmount = pickDropAmount;
    }
}

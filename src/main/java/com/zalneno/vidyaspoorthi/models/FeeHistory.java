/*
 * Holds one paid fee record as seventeen string fields filled by setters. Only six of them can be
 * read back: fee type, pay date, pay type, amount, and the view and download URLs. The rest are
 * stored but have no getter. No value is parsed or checked, so amounts and dates stay as the text
 * given, and any field left unset is null.
 */
package com.zalneno.vidyaspoorthi.models;

/**
 * One paid fee record and its receipt.
 */
public class FeeHistory {
    private String feeid;
    private String feetype;
    private String year;
    private String studentid;
    private String classname;
    private String section;
    private String paydate;
    private String receiptno;
    private String paytype;
    /**
     * chequeno, chequedate and bank are separate strings with no link between them here. Nothing
     * requires them to be set together, or only for a particular paytype.
     */
    private String chequeno;
    private String chequedate;
    private String bank;
    private String transactionid;
    /**
     * penalty and amount are kept apart. Nothing here adds them, so any total has to be worked out
     * by the caller.
     */
    private String penalty;
    private String amount;
    /**
     * viewUrl and downloadUrl are independent; setting one leaves the other as it was.
     */
    private String viewUrl;
    private String downloadUrl;

    public void setFeeid(String feeid) {
        this.feeid = feeid;
    }

    public String getFeetype() {
        return feetype;
    }

    public void setFeetype(String feetype) {
        this.feetype = feetype;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setStudentid(String studentid) {
        this.studentid = studentid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getPaydate() {
        return paydate;
    }

    public void setPaydate(String paydate) {
        this.paydate = paydate;
    }

    public void setReceiptno(String receiptno) {
        this.receiptno = receiptno;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setChequeno(String chequeno) {
        this.chequeno = chequeno;
    }

    public void setChequedate(String chequedate) {
        this.chequedate = chequedate;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setTransactionid(String transactionid) {
        this.transactionid = transactionid;
    }

    public void setPenalty(String penalty) {
        this.penalty = penalty;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}

/*
 * Holds the server addresses the app calls, as one shared object whose fields are all fixed when
 * it is built. Each endpoint field joins urlBase with a path, so changing urlBase moves every one
 * of those endpoints together, while the privacy page stays on its own fixed host. Callers get the
 * object from getInstance and read an address through its getter; nothing here can change a value
 * after construction. The class has no setup call to make first, because the instance and all its
 * addresses exist as soon as the class loads.
 */
package com.zalneno.vidyaspoorthi.utilities;

public class Singleton {

    /**
     * Built during static initialisation, so the vidyaspoorthi.urlBase property is read once, when
     * the class first loads; setting the property later does not change any address.
     */
    private static Singleton ourInstance = new Singleton();
    /**
     * Must stay declared above the fields that use it: Java rejects forward references in field
     * initialisers. Each URL is built once from it. The JVM system property vidyaspoorthi.urlBase,
     * when set before this class loads, replaces the literal (it points the app at a server on
     * this machine).
     */
    private String urlBase = System.getProperty("vidyaspoorthi.urlBase", "https://www.portal-service.example/");
    /**
     * Joined by plain concatenation with no separator added, so urlBase must end with a slash;
     * without it the host and "parentapi" would run together into one malformed segment.
     */
    private String urlLogin = urlBase + "parentapi/parentlogin";
    private String urlFeeHistory = urlBase + "parentapi/feehistory";
    private String urlUpdateGcmId = urlBase + "parentapi/updategcmid";
    private String urlFeeList = urlBase + "parentapi/currentfeelist";
    private String urlFeeParticulars = urlBase + "parentapi/currentfeeparticulars";
    private String urlCurrentYear = urlBase + "parentapi/getcurrentyearandcount";
    private String urlChildren = urlBase + "parentapi/getchildren";
    private String urlSchoolFeePayment = urlBase + "parentapi/schoolfeepayment_paytm";
    private String urlSocietyFeePayment = urlBase + "parentapi/societyfeepayment_paytm";
    private String urlTransportFeePayment = urlBase + "parentapi/transportfeepayment_paytm";
    private String urlPayuHash = urlBase + "parentapi/hashkey";
    private String urlProfile = urlBase + "parentapi/myprofile";
    private String urlAttendance = urlBase + "parentapi/attendancelistnew";
    private String urlNotifications = urlBase + "parentapi/notificationlist";
    private String urlCalendar = urlBase + "parentapi/eventslist";
    private String urlLeaveList = urlBase + "parentapi/leaveslist";
    private String urlApplyLeave = urlBase + "parentapi/applyleave";
    private String urlAppVersion = urlBase + "parentapi/getcurrentappversion";
    private String urlChangePassword = urlBase + "parentapi/changepassword";
    /**
     * The adminapi, mastersapi, examination_api and montessori_api paths use the same base as the
     * parentapi ones, so all of them move to the new server when the property is set.
     */
    private String urlCircular = urlBase + "adminapi/parent_circular";
    /**
     * Ends in "id=" as a bare prefix: callers must append the circular's id themselves, so
     * appending 42 gives "…/adminapi/parentcircular_desc?id=42".
     */
    private String urlCircularWeb = urlBase + "adminapi/parentcircular_desc?id=";
    private String urlAssignment = urlBase + "adminapi/assignment";
    private String urlAlbum = urlBase + "mastersapi/gallerycategory_list";
    private String urlGallery = urlBase + "mastersapi/gallery_list";
    private String urlYearList = urlBase + "mastersapi/academicyearList";
    private String urlOnlineAttendance = urlBase + "parentapi/onlineAttendance";
    private String urlReportCards = urlBase + "examination_api/exam_list";
    private String urlReportCardsNew = urlBase + "montessori_api/exam_list";
    private String urlYears = urlBase + "parentapi/getyears";
    private String urlAck = urlBase + "";
    /**
     * The only address not built from urlBase, so the system property never redirects it.
     */
    private String urlPrivacy = "https://www.school-portal.example/privacy_policy.html";

    /**
     * Always returns the same object; no lock is needed because the JVM publishes the instance
     * safely as part of class initialisation.
     */
    public static Singleton getInstance(){
        return ourInstance;
    }

    /**
     * Private so that getInstance stays the only way to get the object and no second set of
     * addresses can exist.
     */
    private Singleton(){}

    /**
     * Returns the resolved base, which is the system property if it was set at load time and the
     * literal otherwise.
     */
    public String getUrlBase(){
        return urlBase;
    }

    public String getUrlLogin() {
        return urlLogin;
    }

    public String getUrlFeeHistory() {
        return urlFeeHistory;
    }

    public String getUrlUpdateGcmId() {
        return urlUpdateGcmId;
    }

    public String getUrlFeeList() {
        return urlFeeList;
    }

    public String getUrlFeeParticulars() {
        return urlFeeParticulars;
    }

    public String getUrlCurrentYear() {
        return urlCurrentYear;
    }

    public String getUrlChildren() {
        return urlChildren;
    }

    public String getUrlSchoolFeePayment() {
        return urlSchoolFeePayment;
    }

    public String getUrlSocietyFeePayment() {
        return urlSocietyFeePayment;
    }

    public String getUrlTransportFeePayment() {
        return urlTransportFeePayment;
    }

    public String getUrlPayuHash() {
        return urlPayuHash;
    }

    public String getUrlProfile() {
        return urlProfile;
    }

    public String getUrlAttendance() {
        return urlAttendance;
    }

    public String getUrlNotifications() {
        return urlNotifications;
    }

    public String getUrlCalendar() {
        return urlCalendar;
    }

    public String getUrlLeaveList() {
        return urlLeaveList;
    }

    public String getUrlApplyLeave() {
        return urlApplyLeave;
    }

    public String getUrlAppVersion() {
        return urlAppVersion;
    }

    public String getUrlChangePassword() {
        return urlChangePassword;
    }

    public String getUrlCircular() {
        return urlCircular;
    }

    public String getUrlAssignment() {
        return urlAssignment;
    }

    public String getUrlCircularWeb() {
        return urlCircularWeb;
    }

    public String getUrlAlbum() {
        return urlAlbum;
    }

    public String getUrlGallery() {
        return urlGallery;
    }

    public String getUrlYearList() {
        return urlYearList;
    }

    public String getUrlOnlineAttendance() {
        return urlOnlineAttendance;
    }

    public String getUrlReportCards() {
        return urlReportCards;
    }

    public String getUrlReportCardsNew() {
        return urlReportCardsNew;
    }

    public String getUrlYears() {
        return urlYears;
    }

    public String getUrlAck() {
        return urlAck;
    }

    public String getUrlPrivacy() {
        return urlPrivacy;
    }
}

/*
 * Holds one inquiry record: six strings set by the constructor plus a contact flag that starts
 * true and can be flipped later. NumbersListViewAdapter reads and flips that flag through
 * getContactStatus and setContactStatus, and the list adapters read the strings. Implementing
 * Serializable lets instances go through Java object serialization.
 */
package com.mivitra.list_View_Adapter;

import java.io.Serializable;

public class InquiryListModel implements Serializable {

    public String inquiry_id;
    public String inquiry_name;
    public String inquiry_mobile;
    public String inquiry_datetime;
    public String inquiry_varient;
    public String inquiry_status;
    /**
     * This is a boxed Boolean. getContactStatus unboxes it, so a null assigned directly to this
     * public field would throw there.
     */
    public Boolean contacts_status;

    public InquiryListModel(String inquiry_id, String inquiry_name, String inquiry_mobile, String inquiry_datetime, String inquiry_varient, String inquiry_status) {
        this.inquiry_id = inquiry_id;
        this.inquiry_name = inquiry_name;
        this.inquiry_mobile = inquiry_mobile;
        this.inquiry_datetime = inquiry_datetime;
        this.inquiry_varient = inquiry_varient;
        this.inquiry_status = inquiry_status;
        this.contacts_status = true;
    }

    public String getInquiryID() {
        return inquiry_id;
    }

    public String getInquiryName() {
        return inquiry_name;
    }

    public String getInquiryMobile() {
        return inquiry_mobile;
    }

    public String getInquiryDatetime() {
        return inquiry_datetime;
    }

    public String getInquiryVarient() {
        return inquiry_varient;
    }

    public String getInquiryStatus() {
        return inquiry_status;
    }

    public boolean getContactStatus() {
        return contacts_status;
    }

    public void setContactStatus(boolean status) {
        contacts_status = status;
    }

    public void setInquiryID(String inquiry_id) {
        this.inquiry_id = inquiry_id;
    }
}

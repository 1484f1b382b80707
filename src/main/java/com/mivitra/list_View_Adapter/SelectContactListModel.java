package com.mivitra.list_View_Adapter;

/**
 * One call-log row: the number, the relative call time text, the duration in seconds and the
 * direction ("Outgoing Call", "Incoming Call", "Missed Call" or ""), all as given.
 */
public class SelectContactListModel {

    public String contactNumber;
    public String dateTime;
    public String duration;
    public String callType;

    public SelectContactListModel(String contactNumber, String dateTime, String duration, String callType) {
        this.contactNumber = contactNumber;
        this.dateTime = dateTime;
        this.duration = duration;
        this.callType = callType;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getCallType() {
        return callType;
    }
}

/*
 * Holds one follow-up alert entry as ten public strings that the constructor fills in argument
 * order and the getters read back. FollowUpAlertListViewAdapter reads these getters to fill and
 * search its rows. No value is checked, and because the fields are public any caller can also
 * change them after construction.
 */
package com.mivitra.list_View_Adapter;

public class FollowUpAlertListModel {

    public String followup_id;
    public String followup_inquiry_id;
    public String followup_inquiry_name;
    public String followup_inquiry_number;
    public String followup_add_mode;
    public String followup_time_ago;
    public String followup_remarks;
    public String followup_mode;
    public String followup_status;
    public String followup_date_time;

    /**
     * The parameters named following_id, following_add_mode and following_time_ago land in
     * followup_id, followup_add_mode and followup_time_ago. A null passed for mode, remarks or
     * status is kept, and the adapter's filter or getView throws when it calls string methods on
     * it.
     */
    public FollowUpAlertListModel(String following_id, String followup_inquiry_id, String followup_inquiry_name, String followup_inquiry_number, String following_add_mode, String following_time_ago, String followup_remarks, String followup_mode, String followup_status, String followup_date_time) {
        this.followup_id = following_id;
        this.followup_inquiry_id = followup_inquiry_id;
        this.followup_inquiry_name = followup_inquiry_name;
        this.followup_inquiry_number = followup_inquiry_number;
        this.followup_add_mode = following_add_mode;
        this.followup_time_ago = following_time_ago;
        this.followup_remarks = followup_remarks;
        this.followup_mode = followup_mode;
        this.followup_status = followup_status;
        this.followup_date_time = followup_date_time;
    }

    public String getFollowupID() {
        return followup_id;
    }

    public String getFollowupInquiryID() {
        return followup_inquiry_id;
    }

    public String getFollowupInquiryName() {
        return followup_inquiry_name;
    }

    public String getFollowupInquiryNumber() {
        return followup_inquiry_number;
    }

    public String getFollowupAddMode() {
        return followup_add_mode;
    }

    public String getFollowupTimeAgo() {
        return followup_time_ago;
    }

    public String getFollowupRemarks() {
        return followup_remarks;
    }

    public String getFollowupMode() {
        return followup_mode;
    }

    public String getFollowupStatus() {
        return followup_status;
    }

    public String getFollowupDateTime() {
        return followup_date_time;
    }

}

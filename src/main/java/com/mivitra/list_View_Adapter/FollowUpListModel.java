/*
 * Holds one follow-up entry as seven public strings set by the constructor and read back through
 * getters. FollowUpListViewAdapter shows these values and searches mode and remarks.
 */
package com.mivitra.list_View_Adapter;

public class FollowUpListModel {

    public String followup_id;
    public String followup_add_mode;
    public String followup_time_ago;
    public String followup_remarks;
    public String followup_mode;
    public String followup_status;
    public String followup_date_time;

    /**
     * Arguments map by position, with following_id, following_add_mode and following_time_ago
     * stored in the followup_ fields. Nothing is checked, so a null mode, remarks or status
     * reaches the adapter unchanged.
     */
    public FollowUpListModel(String following_id, String following_add_mode, String following_time_ago, String followup_remarks,String followup_mode, String followup_status, String followup_date_time) {
        this.followup_id = following_id;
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

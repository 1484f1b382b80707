/*
 * Shows a follow-up history list with time ago, date and status for each entry, narrowed by search
 * text over mode and remarks. filteredData starts as the caller's list, and the first filter run
 * snapshots it into originalData. Every later search starts from that snapshot, and publishResults
 * swaps the result into filteredData and triggers a redraw. getView binds rows from filteredData
 * using a ViewHolder kept in each row's tag.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.puchtachbook.R;

import java.util.ArrayList;
import java.util.Locale;

public class FollowUpListViewAdapter extends BaseAdapter implements Filterable {

    //vars
    public Activity activity;
    /**
     * Rows currently shown; this is the caller's list instance until a filter result replaces it.
     */
    public ArrayList<FollowUpListModel> filteredData;
    /**
     * Null until the first filter run, then a fixed copy of the list shown at that moment.
     */
    public ArrayList<FollowUpListModel> originalData;

    public FollowUpListViewAdapter(Activity activity, ArrayList<FollowUpListModel> followUpList) {
        this.activity = activity;
        this.filteredData = followUpList;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {

            //run on background thread
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults clsResults = new FilterResults();
                ArrayList<FollowUpListModel> filterList = new ArrayList<FollowUpListModel>();
                //save original list
                if (originalData == null) {
                    // The list is copied rather than shared so that narrowing filteredData never
                    // shrinks the base. An empty query after a search restores every snapshot
                    // item.
                    originalData = new ArrayList<FollowUpListModel>(filteredData);
                }
                //if no search text provided, show original list
                if (charSequence == null || charSequence.length() == 0) {
                    clsResults.count = originalData.size();
                    clsResults.values = originalData;
                } else {
                    //filtering
                    charSequence = charSequence.toString().toLowerCase(Locale.getDefault());
                    // Query and fields are lowercased with the same default locale, so a match
                    // ignores case: query "Call" finds remarks "called twice". An item matches
                    // when its mode or remarks contains the query, and a null in either throws.
                    for (int i = 0; i < originalData.size(); i++) {
                        FollowUpListModel filter = originalData.get(i);
                        String followupMode = filter.getFollowupMode();
                        String followupRemarks = filter.getFollowupRemarks();
                        String followupRemarks1 = filter.getFollowupRemarks();
                        if (followupMode.toLowerCase(Locale.getDefault()).contains(charSequence.toString())
                                || followupRemarks.toLowerCase(Locale.getDefault()).contains(charSequence.toString())
                                || followupRemarks1.toLowerCase(Locale.getDefault()).contains(charSequence.toString())) {
                            filterList.add(filter);
                        }
                    }
                    clsResults.count = filterList.size();
                    clsResults.values = filterList;
                }
                return clsResults;
            }

            //run on the ui thread
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // values always holds the ArrayList built in performFiltering, so the cast holds.
                filteredData = (ArrayList<FollowUpListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();

        final ViewHolder holder;
        // Widgets are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored by setTag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_followup_list, null);
            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.groupIdTextView);
            holder.nameText = (TextView) view.findViewById(R.id.groupNameTextView);
            holder.timeAgoText = (TextView) view.findViewById(R.id.contactsTextView);
            holder.iconImage = (ImageView) view.findViewById(R.id.iconImageView);
            holder.dateTimeText = (TextView) view.findViewById(R.id.openTextView);
            holder.remarksText = (TextView) view.findViewById(R.id.closedTextView);
            holder.statusText = (TextView) view.findViewById(R.id.statusTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // This reads from the current filter result, so pos counts only the rows that matched.
        FollowUpListModel item = filteredData.get(pos);

        // setting the ImageView and TextView for this row
        holder.idText.setText(item.getFollowupID());
        // The title shows the mode with a prefix: mode "Meeting" displays "For Meeting".
        holder.nameText.setText("For "+item.getFollowupMode());
        holder.timeAgoText.setText(item.getFollowupTimeAgo());
        holder.dateTimeText.setText(item.getFollowupDateTime());
        holder.remarksText.setText(item.getFollowupRemarks());
        holder.statusText.setText(item.getFollowupStatus());

        //set drawable for type; a mode with neither word keeps the layout's icon
        holder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification));
        if (item.getFollowupMode().contains("Test")) {
            holder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_test_drive));
        }
        // The two checks are case-sensitive and both run, so mode "Test Meet" ends with the
        // meeting icon and "test drive" keeps the notification icon.
        if (item.getFollowupMode().contains("Meet")) {
            holder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_meeting));
        }
        // Only an exact "Done" status is coloured green, any other the layout's orange. A null
        // status throws.
        if (item.getFollowupStatus().equals("Done")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_green));
        } else {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_orange));
        }

        return view;
    }

    // class to store widget views
    private class ViewHolder {
        TextView idText, nameText, timeAgoText, dateTimeText, remarksText, statusText;
        ImageView iconImage;
    }
}

/*
 * Shows follow-up alert rows in an Android list and narrows them by search text over mode and
 * remarks. The constructor's list is shown as is through filteredData until the first filter run,
 * which copies it into originalData. Every later search starts from that copy, and publishResults
 * swaps the result into filteredData and asks the list to redraw. getView binds each visible row
 * from filteredData and reuses row widgets through a ViewHolder kept in the view's tag.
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

public class FollowUpAlertListViewAdapter extends BaseAdapter implements Filterable {

    //vars
    public Activity activity;
    /**
     * Rows currently shown. This starts as the caller's list instance and is replaced by each
     * filter result.
     */
    public ArrayList<FollowUpAlertListModel> filteredData;
    /**
     * Null until the first filter run, then a copy of filteredData taken at that moment and never
     * refreshed, so items added to the caller's list later don't appear in searches.
     */
    public ArrayList<FollowUpAlertListModel> originalData;

    public FollowUpAlertListViewAdapter(Activity activity, ArrayList<FollowUpAlertListModel> followUpList) {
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
                ArrayList<FollowUpAlertListModel> filterList = new ArrayList<FollowUpAlertListModel>();
                //save original list
                if (originalData == null) {
                    // The copy keeps the full list apart from filteredData, which each search
                    // narrows. With 5 items, a search keeping 2 followed by an empty search brings
                    // back all 5, not 2.
                    originalData = new ArrayList<FollowUpAlertListModel>(filteredData);
                }
                //if no search text provided, show original list
                if (charSequence == null || charSequence.length() == 0) {
                    clsResults.count = originalData.size();
                    clsResults.values = originalData;
                } else {
                    //filtering
                    charSequence = charSequence.toString().toLowerCase(Locale.getDefault());
                    // The query is lowercased once with the device locale and each field the same
                    // way, so the match ignores case: "meet" and "MEET" both find mode "Meeting".
                    // A null mode or remarks throws here.
                    for (int i = 0; i < originalData.size(); i++) {
                        FollowUpAlertListModel filter = originalData.get(i);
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
                // The cast holds because performFiltering only ever puts an ArrayList of this
                // model in values.
                filteredData = (ArrayList<FollowUpAlertListModel>) results.values;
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
        // A null view means the list has no row to recycle, so one is inflated and its widgets
        // looked up once. A recycled row brings its holder back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_followup_alert_list, null);
            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.groupIdTextView);
            holder.nameText = (TextView) view.findViewById(R.id.groupNameTextView);
            holder.numberText = (TextView) view.findViewById(R.id.contactsTextView);
            holder.iconImage = (ImageView) view.findViewById(R.id.iconImageView);
            holder.modeText = (TextView) view.findViewById(R.id.openTextView);
            holder.remarksText = (TextView) view.findViewById(R.id.closedTextView);
            holder.statusText = (TextView) view.findViewById(R.id.statusTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        FollowUpAlertListModel item = filteredData.get(pos);

        // setting the ImageView and TextView for this row
        holder.idText.setText(item.getFollowupID());
        holder.nameText.setText(item.getFollowupInquiryName());
        holder.numberText.setText(item.getFollowupInquiryNumber());
        holder.modeText.setText(item.getFollowupMode());
        holder.remarksText.setText(item.getFollowupRemarks());
        // The status text is always blanked in this list; the status only decides the colour
        // below.
        holder.statusText.setText("");

        //set drawable for type; a mode with neither word keeps the layout's icon
        holder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_notification));
        if (item.getFollowupMode().contains("Test")) {
            holder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_test_drive));
        }
        // Both checks are case-sensitive and run in turn, so a mode containing both words, such as
        // "Test Meet", ends with the meeting icon.
        if (item.getFollowupMode().contains("Meet")) {
            holder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_meeting));
        }
        // Only an exact "Done" sets green; any other status leaves whatever colour the row view
        // already has. A null status throws.
        if (item.getFollowupStatus().equals("Done")) {
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.main_green));
        }

        return view;
    }

    // class to store widget views
    private class ViewHolder {
        TextView idText, nameText, numberText, modeText, remarksText, statusText;
        ImageView iconImage;
    }
}

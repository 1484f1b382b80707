/*
 * Shows inquiry rows and narrows them by search text on name, mobile and variant. inquiryData
 * starts as the caller's list, and the first filter run snapshots it into originalData. Every
 * later search starts from that snapshot, and publishResults swaps the result into inquiryData and
 * triggers a redraw. getView binds each row from inquiryData through a ViewHolder kept in the
 * row's tag, and marks closed inquiries by the colour of the initial letter.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.puchtachbook.R;

import java.util.ArrayList;
import java.util.Locale;

public class InquiryListViewAdapter extends BaseAdapter implements Filterable {

    //vars
    public Activity activity;
    /**
     * Rows currently shown; replaced by each filter result.
     */
    public ArrayList<InquiryListModel> inquiryData;
    /**
     * Null until the first filter run, then a fixed copy of inquiryData that is not refreshed
     * later.
     */
    public ArrayList<InquiryListModel> originalData;

    public InquiryListViewAdapter(Activity a, ArrayList<InquiryListModel> inquiry_Data) {
        this.activity = a;
        this.inquiryData = inquiry_Data;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //run on background thread
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults clsResults = new FilterResults();
                ArrayList<InquiryListModel> filterList = new ArrayList<InquiryListModel>();
                //save original list
                if (originalData == null) {
                    // The copy stays whole while inquiryData narrows, so an empty query after a
                    // search brings back every snapshot item.
                    originalData = new ArrayList<InquiryListModel>(inquiryData);
                }
                //if no search text provided, show original list
                if (charSequence == null || charSequence.length() == 0) {
                    clsResults.count = originalData.size();
                    clsResults.values = originalData;
                } else {
                    //filtering
                    charSequence = charSequence.toString().toLowerCase(Locale.getDefault());
                    // Query and fields are lowercased with the default locale. An item matches if
                    // its name, mobile or variant contains the query, so "98" finds mobile
                    // "9876543210". A null field throws.
                    for (int i = 0; i < originalData.size(); i++) {
                        InquiryListModel filter = originalData.get(i);
                        String inquiry_name = filter.getInquiryName();
                        String inquiry_mobile = filter.getInquiryMobile();
                        String inquiry_varient = filter.getInquiryVarient();
                        if (inquiry_name.toLowerCase(Locale.getDefault()).contains(charSequence.toString())
                                || inquiry_mobile.toLowerCase(Locale.getDefault()).contains(charSequence.toString())
                                || inquiry_varient.toLowerCase(Locale.getDefault()).contains(charSequence.toString())) {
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
                // Replacing the list and notifying makes getCount and getView read the new subset.
                inquiryData = (ArrayList<InquiryListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return inquiryData.size();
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
        // A new row is inflated and its widgets looked up once; recycled rows reuse the holder
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_inquiry_list, null);
            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.groupIdTextView);
            holder.nameText = (TextView) view.findViewById(R.id.groupNameTextView);
            holder.dateTimeText = (TextView) view.findViewById(R.id.contactsTextView);
            holder.iconText = (TextView) view.findViewById(R.id.icontextView);
            holder.mobileText = (TextView) view.findViewById(R.id.openTextView);
            holder.variantText = (TextView) view.findViewById(R.id.closedTextView);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The item comes from the current filter result. The first character of its name,
        // uppercased, becomes the icon, so "ravi" shows "R", and an empty name throws
        // StringIndexOutOfBoundsException.
        InquiryListModel item = inquiryData.get(pos);

        // setting the ImageView and TextView for this row
        holder.iconText.setText(String.valueOf(item.getInquiryName().charAt(0)).toUpperCase());
        holder.idText.setText(item.getInquiryID());
        holder.nameText.setText(item.getInquiryName());
        holder.dateTimeText.setText(item.getInquiryDatetime());
        holder.mobileText.setText(item.getInquiryMobile());
        holder.variantText.setText(item.getInquiryVarient());
        // Only the exact uppercase "CLOSED" turns the initial orange. "Closed" or any other status
        // shows white, and a null status throws.
        if (item.getInquiryStatus().equals("CLOSED")) {
            holder.iconText.setTextColor(activity.getResources().getColor(R.color.main_orange));
        } else {
            holder.iconText.setTextColor(activity.getResources().getColor(R.color.white));
        }

        return view;
    }

    // class to store widget views
    private class ViewHolder {
        TextView iconText, idText, nameText, dateTimeText, mobileText, variantText;
    }
}

/*
 * Shows inquiries with a checkbox per row and narrows them by search text on name and variant.
 * Each checkbox's state lives on its InquiryListModel in contacts_status, so it survives filtering
 * and row recycling. Each click flips that flag and reports the new value through the listener.
 * Filtering builds new lists from originalData, and publishResults swaps the result into
 * displayData before a redraw.
 */
package com.mivitra.list_View_Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivitra.puchtachbook.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Inquiry list with a checkbox per row. displayData is what is shown. originalData is the
 * list every search starts from.
 */
public class NumbersListViewAdapter extends BaseAdapter implements Filterable {

    public Activity activity;
    public ArrayList<InquiryListModel> displayData;
    public ArrayList<InquiryListModel> originalData;
    /**
     * Receives callback with the new checkbox value after each click; it is not told which item
     * changed.
     */
    public NumberClassListener listener;

    /**
     * Both fields start as the same list instance, and no copy is made. Filtering only replaces
     * displayData and never changes originalData.
     */
    public NumbersListViewAdapter(Activity a, ArrayList<InquiryListModel> original_numbers,  NumberClassListener listener) {
        this.activity = a;
        this.displayData = original_numbers;
        this.originalData = original_numbers;
        this.listener = listener;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            //run on background thread
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                FilterResults clsResults = new FilterResults();
                // originalData is the caller's list itself, so items the caller adds to it later
                // are included in the next search.
                ArrayList<InquiryListModel> filterList = new ArrayList<InquiryListModel>();

                //if no search text provided, show original list
                if (charSequence == null || charSequence.length() == 0) {
                    clsResults.count = originalData.size();
                    clsResults.values = originalData;
                } else {
                    //filtering
                    charSequence = charSequence.toString().toLowerCase(Locale.getDefault());
                    // The lowercased query is compared against lowercased name and variant only,
                    // using the default locale. Mobile numbers are not searched, so "98" finds a
                    // row only if its name or variant contains it. A null name or variant throws.
                    for (int i = 0; i < originalData.size(); i++) {
                        InquiryListModel filter = originalData.get(i);
                        String inquiry_name = filter.getInquiryName();
                        String inquiry_varient = filter.getInquiryVarient();
                        if (inquiry_name.toLowerCase(Locale.getDefault()).contains(charSequence.toString())
                                || inquiry_varient.toLowerCase(Locale.getDefault()).contains(charSequence.toString())
                                ) {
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
                // After an empty search, displayData is originalData itself.
                displayData = (ArrayList<InquiryListModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount() {
        return displayData.size();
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
        if (view == null) {
            // A new row is inflated with its widgets, checkbox included, looked up once; recycled
            // rows reuse the holder from the tag.
            view = inflater.inflate(R.layout.custom_send_contact_list, null);
            holder = new ViewHolder();
            holder.idText = (TextView) view.findViewById(R.id.groupIdTextView);
            holder.nameText = (TextView) view.findViewById(R.id.groupNameTextView);
            holder.dateTimeText = (TextView) view.findViewById(R.id.contactsTextView);
            holder.iconText = (TextView) view.findViewById(R.id.icontextView);
            holder.mobileText = (TextView) view.findViewById(R.id.openTextView);
            holder.variantText = (TextView) view.findViewById(R.id.closedTextView);
            holder.checkBox = (CheckBox) view.findViewById(R.id.sendSmsCB);
            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        // The item is final so the click listener below can keep this exact item, and pos counts
        // rows in the current filter result. The first character of its name, uppercased, becomes
        // the icon, so "ravi" shows "R", and an empty name throws.
        final InquiryListModel item = displayData.get(pos);

        // setting the ImageView and TextView for this row
        holder.iconText.setText(String.valueOf(item.getInquiryName().charAt(0)).toUpperCase());
        holder.idText.setText(item.getInquiryID());
        holder.nameText.setText(item.getInquiryName());
        holder.dateTimeText.setText(item.getInquiryDatetime());
        holder.mobileText.setText(item.getInquiryMobile());
        holder.variantText.setText(item.getInquiryVarient());
        // The checkbox shows the item's stored flag, so a recycled row never keeps the previous
        // item's tick. New items start ticked because the constructor sets the flag true.
        holder.checkBox.setChecked(item.getContactStatus());
        // A fresh listener is attached on each bind, replacing the one a recycled row carried, so
        // a click always acts on the item now shown. The CheckBox toggles its own tick before this
        // listener runs, and flipping the flag keeps the model in step with it.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag of this row's item and passes the new value to the listener. A
                // row at true becomes false and fires callback(false).
                if (item.getContactStatus()) {
                    item.setContactStatus(false);
                    listener.callback(false);
                } else {
                    item.setContactStatus(true);
                    listener.callback(true);
                }
            }
        });


        return view;
    }

    // class to store widget views
    private class ViewHolder {
        TextView iconText, idText, nameText, dateTimeText, mobileText, variantText;
        CheckBox checkBox;
    }

}

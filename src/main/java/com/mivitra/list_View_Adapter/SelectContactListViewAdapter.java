/*
 * Binds call-log style contact entries to list-view rows and filters them by number, date-time or
 * call type. getView reuses recycled rows through a holder kept in each row's tag. The filter
 * copies the full list into originalData on its first pass and matches every later query against
 * that copy. The result replaces selectData, which getCount and getView read, so an empty query
 * restores the whole list.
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

public class SelectContactListViewAdapter extends BaseAdapter implements Filterable {
public Activity activity;
/**
 * The list currently shown. It begins as the caller's list and is swapped for each filter result.
 */
public ArrayList <SelectContactListModel> selectData;
/**
 * Unfiltered copy taken on the first filter pass and reused as the search source from then on.
 */
public ArrayList<SelectContactListModel> originalData;
	
	public SelectContactListViewAdapter(Activity activity, ArrayList <SelectContactListModel > listData) {
		this.activity = activity;
        this.selectData = listData;
    }
	
	 /**
	  * Holds the three text views of one row so recycled rows need no new lookups.
	  */
	 private class ViewHolder {
		 TextView numberText;
		 TextView dateText;
		 TextView callTypeText;
	 }
	
	@Override
	public int getCount() {		
		return selectData.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint,
					FilterResults results) {
				// Both filter branches store an ArrayList of SelectContactListModel, so this cast
				// holds. The notify call makes the list redraw from the new list.
				selectData = (ArrayList<SelectContactListModel >) results.values;
				notifyDataSetChanged();
			}
			
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<SelectContactListModel > FilteredArrayNames = new ArrayList<SelectContactListModel >();

				// keep a copy of the unfiltered list on first use
				if (originalData == null)
					originalData = new ArrayList<SelectContactListModel >(selectData);
				
				// For a null or empty query the unfiltered list itself becomes the result, not a
				// copy.
				if (constraint == null || constraint.length() == 0) {
					results.count = originalData.size();
					results.values = originalData;
				} else {
					
					Locale locale = Locale.getDefault();
					// Lowercasing the query and each field with the same locale makes matching
					// case-insensitive.
					constraint = constraint.toString().toLowerCase(locale);
					
					for (int i = 0; i < originalData.size(); i++) {
						SelectContactListModel  data = originalData.get(i);
						
						String number = data.getContactNumber();
						String dateTime = data.getDateTime();
						String callType = data.getCallType();
						
						// An entry is kept if any one of the three fields contains the query. For
						// example, "out" keeps an entry whose call type is "OUTGOING", whatever
						// its number or date.
						if (number.toLowerCase(locale)
								.contains(constraint.toString())
								|| dateTime.toLowerCase(locale).contains(
										constraint.toString())
										|| callType.toLowerCase(locale).contains(
												constraint.toString())) {
							FilteredArrayNames.add(data);
						}
					}
					
					results.count = FilteredArrayNames.size();
					results.values = FilteredArrayNames;
				}
				
		        return results;
			}
		};
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater li = activity.getLayoutInflater();
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = li.inflate(R.layout.custom_select_contact_list, null);
			holder = new ViewHolder();
			
			// The row layout's view IDs map to number, date and call type in this order, and the
			// setText calls below rely on that mapping.
			holder.numberText = (TextView) convertView.findViewById(R.id.groupNameTextView);
			holder.dateText = (TextView) convertView.findViewById(R.id.contactsTextView);
			holder.callTypeText = (TextView) convertView.findViewById(R.id.openTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SelectContactListModel  currentData = selectData.get(position);
		
		holder.numberText.setText(currentData.getContactNumber());
		holder.dateText.setText(currentData.getDateTime());
		holder.callTypeText.setText(currentData.getCallType());
		
		return convertView;
	}
}

/*
 * Binds a list of product records to list-view rows and narrows that list by product name. getView
 * reuses recycled rows through a holder stored in each row's tag, so the six text views are looked
 * up only when a row is first inflated. The filter copies the full list into originalData on its
 * first pass and always matches against that copy. Each result then replaces displayData, which
 * getCount and getView read, so clearing the query brings back every product.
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

public class ProductsListViewAdapter extends BaseAdapter implements Filterable {
public Activity activity;
/**
 * The list currently shown. It starts as the caller's list and is replaced by each filter result.
 */
public ArrayList <ProductsListModel> displayData;
/**
 * Unfiltered copy, null until the first filter pass. Because it is taken once, later additions to
 * the caller's list do not show up in filter results.
 */
public ArrayList<ProductsListModel> originalData;
	
	public ProductsListViewAdapter(Activity activity, ArrayList <ProductsListModel> listData) {
		this.activity = activity;
        this.displayData = listData;
    }
	
	 /**
	  * Caches one row's text views so recycled rows skip the findViewById lookups.
	  */
	 private class ViewHolder {
		 TextView iconText;
		 TextView idText;
		 TextView nameText;
		 TextView varientsText;
		 TextView openText;
		 TextView closedText;
	 }
	
	@Override
	public int getCount() {		
		return displayData.size();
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
				// The cast holds because both branches of performFiltering store an ArrayList of
				// ProductsListModel. Notifying the list view makes it call getCount and getView
				// again on the new list.
				displayData = (ArrayList<ProductsListModel>) results.values;
				notifyDataSetChanged();
			}
			
			@Override
			public FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ProductsListModel> FilteredArrayNames = new ArrayList<ProductsListModel>();

				// keep a copy of the unfiltered list on first use
				if (originalData == null)
					originalData = new ArrayList<ProductsListModel>(displayData);
				
				// A null or empty query hands back originalData itself rather than a copy, so
				// displayData and originalData then point at the same list.
				if (constraint == null || constraint.length() == 0) {
					results.count = originalData.size();
					results.values = originalData;
				} else {
					
					Locale locale = Locale.getDefault();
					// The query and each name are lowercased with the same default locale so
					// matching ignores case. For example, "Pro" becomes "pro" and matches "Super
					// Product" as "super product".
					constraint = constraint.toString().toLowerCase(locale);
					
					for (int i = 0; i < originalData.size(); i++) {
						ProductsListModel data = originalData.get(i);
						if (data.getProductsName().toLowerCase(locale)
								.contains(constraint.toString())) {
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
		
		// A null convertView means there is no recycled row to reuse, so a new row is inflated and
		// its holder is built once.
		if (convertView == null) {
			convertView = li.inflate(R.layout.custom_products_list, null);
			holder = new ViewHolder();
			
			holder.idText = (TextView) convertView.findViewById(R.id.groupIdTextView);
			holder.nameText = (TextView) convertView.findViewById(R.id.groupNameTextView);
			holder.varientsText = (TextView) convertView.findViewById(R.id.contactsTextView);
			holder.iconText = (TextView) convertView.findViewById(R.id.icontextView);
			holder.openText = (TextView) convertView.findViewById(R.id.openTextView);
			holder.closedText = (TextView) convertView.findViewById(R.id.closedTextView);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ProductsListModel currentData = displayData.get(position);		
        // The uppercased first character of the name goes into the icon text, so "bike" shows "B".
        // This needs a name with at least one character.
        String nameInitial = (currentData.getProductsName().charAt(0) + "").toUpperCase();
        holder.iconText.setText(nameInitial);
		holder.idText.setText(currentData.getProductsID());
		holder.nameText.setText(currentData.getProductsName());
		holder.varientsText.setText(currentData.getProductsVarients());
		holder.openText.setText(currentData.getProductsOpen());
		holder.closedText.setText(currentData.getProductsClosed());
		
		return convertView;
	}
}

/*
 * Lists locally stored products, each with its variant count and its open and closed inquiry
 * counts, and opens product screens from the list. Each onResume starts a LoadData task that reads
 * all products in the background. For each product it calls InquiryData, which refills the shared
 * inquiryCounts map that the task reads right after. The finished rows replace allProducts and
 * displayedProducts on the main thread. displayedProducts is the list the adapter was built with,
 * so it is refilled in place, and the placeholder shows only when nothing was loaded.
 */
package com.mivitra.puchtachbook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.list_View_Adapter.ProductsListModel;
import com.mivitra.list_View_Adapter.ProductsListViewAdapter;
import com.mivitra.products.AddProduct;
import com.mivitra.products.ProductDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

import ru.dimorinny.floatingtextbutton.FloatingTextButton;

public class ProductsFragment extends Fragment {

    public LinearLayout placeHolderLayout;
    public ListView productsListView;
    public ProductsListViewAdapter productsAdapter;
    /**
     * All rows from the last load. displayedProducts is a copy of it and is the list the adapter
     * shows.
     */
    public ArrayList<ProductsListModel> allProducts = new ArrayList<>();
    public ArrayList<ProductsListModel> displayedProducts = new ArrayList<>();
    // Set in onCreateView and kept, because a load may still run after the user left this tab.
    public Activity activity;

    /**
     * The result of the last InquiryData call, keyed by status with counts as strings; each call
     * overwrites it.
     */
    public HashMap<String, String> inquiryCounts = new HashMap<>();

    /**
     * Counts one product's inquiries by status. Both displayed statuses are first reset to "0", so
     * a product with no rows does not inherit the previous product's counts. For example, a single
     * row (OPEN, 3) gives OPEN=3 and CLOSED=0. Other statuses are stored in the map too but never
     * displayed.
     */
    public void InquiryData(String productID) {

        /*reset inquiry counts per status*/
        inquiryCounts.put(PreferencesConstants.InquiryDetails.OPEN_STAUS, "0");
        inquiryCounts.put(PreferencesConstants.InquiryDetails.CLOSED_STAUS, "0");

        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(activity);
        inquiryDetailsDbAdapter.open();
        Cursor itemCursor = inquiryDetailsDbAdapter.getInquiryTotal(productID);
        while (itemCursor.moveToNext()) {
            // Read by position: column 0 is the status and column 1 is its count.
            String status = itemCursor.getString(0);
            String statsCount = itemCursor.getString(1);
            inquiryCounts.put(status, statsCount);
        }
        itemCursor.close();
        inquiryDetailsDbAdapter.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        activity = getActivity();
        getActivity().getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE);

        placeHolderLayout = view.findViewById(R.id.placeHolderLayout);
        productsListView = view.findViewById(R.id.productsListview);

        productsAdapter = new ProductsListViewAdapter(getActivity(), displayedProducts);
        productsListView.setAdapter(productsAdapter);
        productsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row layout must contain groupIdTextView, whose text is the product ID passed
                // on as PRODUCT_ID.
                TextView groupIdTextView = (TextView) view.findViewById(R.id.groupIdTextView);
                TextView groupNameTextView = (TextView) view.findViewById(R.id.groupNameTextView);

                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("PRODUCT_ID", groupIdTextView.getText().toString());
                startActivity(intent);

            }
        });

        FloatingTextButton addButton = view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddProduct.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        // Reloading on every resume shows products added in AddProduct, or changed in
        // ProductDetailsActivity, once the user returns.
        super.onResume();
        LoadData loadData = new LoadData();
        loadData.execute();
    }

    public class LoadData extends AsyncTask<Void, Void, Boolean> {
        // Filled in the background; allProducts takes these rows on the main thread, so two
        // loads in a row never share a list.
        public ArrayList<ProductsListModel> loaded = new ArrayList<>();

        @Override
        public Boolean doInBackground(Void... voids) {
            ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(activity);
            productsDetailsDbAdapter.open();
            Cursor itemCursor = productsDetailsDbAdapter.fetchAllDetails();
            while (itemCursor.moveToNext()) {

                String productID = itemCursor.getString(itemCursor.getColumnIndex("product_id"));
                String product = itemCursor.getString(itemCursor.getColumnIndex("product_name"));
                // Variants are stored as one string split on "#". "Petrol#Diesel#CNG" gives "3
                // varients", and an empty string still gives 1, because split returns one empty
                // element.
                String[] varients = itemCursor.getString(itemCursor.getColumnIndex("product_varients")).split("#");

                // Must run before the model is built, because the counts are read back from
                // inquiryCounts in the next statement.
                InquiryData(productID);
                loaded.add(
                        new ProductsListModel(productID, product, varients.length + " varients",
                                inquiryCounts.get(PreferencesConstants.InquiryDetails.OPEN_STAUS) + " open",
                                inquiryCounts.get(PreferencesConstants.InquiryDetails.CLOSED_STAUS) + " closed"
                        )
                );
            }
            itemCursor.close();
            productsDetailsDbAdapter.close();
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            // Runs on the main thread, so the adapter's list only changes on the thread where the
            // ListView reads it.
            allProducts.clear();
            allProducts.addAll(loaded);
            displayedProducts.clear();
            displayedProducts.addAll(allProducts);
            productsAdapter.notifyDataSetChanged();
            productsListView.invalidateViews();

            // getCount reflects displayedProducts, which was just refilled from this load.
            if (productsAdapter.getCount() > 0) {
                placeHolderLayout.setVisibility(View.GONE);
            }
            else {
                placeHolderLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}

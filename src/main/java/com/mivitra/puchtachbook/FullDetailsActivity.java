/*
 * Shows the user's profile, product list and inquiry counts on one screen. onCreate shows the
 * cached name fields from preferences and the saved profile picture, then fills the product list,
 * the inquiry status counts and a pie chart of inquiries per product from the local database. Each
 * loader opens its own adapter or helper and closes it before returning. The chart step can also
 * hide its card, so graphCardView must be bound before showPieChart runs.
 */
package com.mivitra.puchtachbook;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mivitra.db.DatabaseHelper;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FullDetailsActivity extends AppCompatActivity {
    public PieChart pieChart;
    public PieDataSet pieDataSet;
    public PieData pieData;
    public ArrayList entries;
    public SharedPreferences preferences;
    public ImageView profileImageView, variantImageView;
    public TextView brandNameTextView, businessNameTextView, userNameTextView, variantsTextView,
            openInquiryTextView, closedInquiryTextView, successInquiryTextView, lostInquiryTextView;

    /**
     * Status name to count as text; InquiryData seeds OPEN and CLOSED with "0" so a status missing
     * from the database still shows 0.
     */
    public HashMap<String, String> inquiryCounts = new HashMap<String, String>();
    /**
     * Filled the same way by InquirySuccessData, with SUCCESS and LOST seeded to "0".
     */
    public HashMap<String, String> successCounts = new HashMap<String, String>();
    /**
     * Product name to number of inquiries, cleared and refilled by each getEntries call.
     */
    public HashMap<String, Integer> productCounts = new HashMap<String, Integer>();
    public LinearLayout variantLinearLayout;
    public CardView variantCardView, graphCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_details);
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        setTitle("Full Details");
        getSupportActionBar().setElevation(0);
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        TextView iconTextView = findViewById(R.id.iconTextView);
        TextView productTextView = findViewById(R.id.productTextView);
        TextView descTextView = findViewById(R.id.descTextView);
        variantsTextView = findViewById(R.id.varientsTextView);
        TextView colorsTextView = findViewById(R.id.colorsTextView);
        openInquiryTextView = findViewById(R.id.openInquiryTextView);
        closedInquiryTextView = findViewById(R.id.closedInquiryTextView);
        successInquiryTextView = findViewById(R.id.successInquiryTextView);
        lostInquiryTextView = findViewById(R.id.lostInquiryTextView);
        brandNameTextView = findViewById(R.id.brandNameTextView);
        businessNameTextView = findViewById(R.id.businessNameTextView);
        userNameTextView = findViewById(R.id.userNameTextView);
        variantLinearLayout = findViewById(R.id.varientLinearLayout);
        profileImageView = findViewById(R.id.profileImageView);
        variantImageView = findViewById(R.id.varientImageView);
        variantCardView = findViewById(R.id.varientCardView);
        graphCardView = findViewById(R.id.graphCardView);

        // Tapping the product card shows or hides the product list and swaps the arrow; the list's
        // visibility is the only state kept.
        variantCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (variantLinearLayout.getVisibility() == View.GONE) {
                    variantLinearLayout.setVisibility(View.VISIBLE);
                    variantImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                } else {
                    variantLinearLayout.setVisibility(View.GONE);
                    variantImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });
        // Same fixed path that EditAccountActivity writes; with no file there, the image view
        // keeps whatever the layout gives it.
        File path1 = new File(Environment.getExternalStorageDirectory() + "/" + "PuchtachBook/Profile Pics");
        File profileFile = new File(path1, "profile.jpg");

        if (profileFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(profileFile.toString());
            if (profileFile.exists()) {
                profileImageView.setImageBitmap(bitmap);
            }
        }
        businessNameTextView.setText(preferences.getString("user_business_name", ""));
        brandNameTextView.setText(preferences.getString("user_brand_name", ""));
        userNameTextView.setText(preferences.getString("user_name", ""));
        // All views are bound above before these run; InquiryData also runs InquirySuccessData,
        // and showPieChart may hide the chart card.
        AllProducts();
        InquiryData();

        showPieChart();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the chart from getEntries. The data set is styled after setData, and the styling
     * still shows because the chart keeps that same data set object and draws only after onCreate
     * returns.
     */
    public void showPieChart() {
        pieChart = findViewById(R.id.pieChart);
        getEntries();
        pieDataSet = new PieDataSet(entries, "");
        pieData = new PieData(pieDataSet);
        pieChart.setData(pieData);
        pieDataSet.setColors(ColorTemplate.JOYFUL_COLORS);
        pieDataSet.setSliceSpace(2f);
        pieDataSet.setValueTextColor(Color.DKGRAY);
        pieDataSet.setValueTextSize(10f);
        pieDataSet.setSliceSpace(5f);

        pieChart.getDescription().setEnabled(false);
        pieChart.setCenterText("Products");
        pieChart.setCenterTextSize(20f);
        pieChart.setCenterTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Rebuilds entries from scratch: a grouped query counts inquiries per inquiry_product, the
     * counts are totalled, and each product becomes one slice valued by its count. For inquiries
     * on A, A and B, productCounts becomes {A=2, B=1}, totalCount 3, and two slices are made;
     * slice order follows HashMap iteration, not the query's row order.
     */
    private void getEntries() {
        entries = new ArrayList<>();
        int totalCount =0;
        productCounts.clear();
        Log.d("DataDbAdapter", "Opening the database");
        DatabaseHelper dbHelper = new DatabaseHelper(FullDetailsActivity.this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Counts inquiries per product, one slice each.
        Cursor cursor = db.rawQuery("SELECT  inquiry_product,COUNT(inquiry_id) FROM inquiry_details GROUP BY inquiry_product", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            // COUNT always yields a whole number; it is read as text here and parsed.
            int number = Integer.parseInt(cursor.getString((1)));
            totalCount +=number;
            productCounts.put(name, number);
        }
        cursor.close();
        Log.d("DataDbAdapter", "Closing the database");
        dbHelper.close();
        for (String name : productCounts.keySet()) {
            float y = productCounts.get(name);
            entries.add(new PieEntry(y, name));

        }
        // With no inquiries at all the whole chart card is hidden, while the chart itself still
        // receives an empty data set.
        if(totalCount == 0){
            graphCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the list first so repeated calls don't duplicate rows, sets the heading from the
     * cursor's row count, for example "3 Products", then inflates one row per product_name.
     */
    public void AllProducts() {
        variantLinearLayout.removeAllViews();
        ProductsDetailsDbAdapter mDbHelper = new ProductsDetailsDbAdapter(this);
        mDbHelper.open();
        Cursor productCursor = mDbHelper.fetchAllDetails();
        variantsTextView.setText(productCursor.getCount() + " Products");
        while (productCursor.moveToNext()) {
            String product_name = productCursor.getString(productCursor.getColumnIndex("product_name"));
            LayoutInflater inflater = getLayoutInflater();
            final LinearLayout l = (LinearLayout) inflater.inflate(R.layout.custom_text_add, null);
            TextView rowTextView = l.findViewById(R.id.rowTextView);
            rowTextView.setText(product_name);
            variantLinearLayout.addView(l);
        }
        productCursor.close();
        mDbHelper.close();
    }

    /**
     * Seeds OPEN and CLOSED with 0, then overwrites them from the adapter's status totals, reading
     * column 0 as the status and column 1 as its count. If only (OPEN, 4) comes back, the screen
     * shows 4 open and 0 closed; other status names are stored but never shown.
     */
    public void InquiryData() {
        inquiryCounts.put("OPEN", "0");
        inquiryCounts.put("CLOSED", "0");
        InquiryDetailsDbAdapter mDbHelper = new InquiryDetailsDbAdapter(this);
        mDbHelper.open();
        Cursor statusCursor = mDbHelper.getInquiryTotal();
        while (statusCursor.moveToNext()) {
            String name = statusCursor.getString(0);
            String number = statusCursor.getString((1));
            inquiryCounts.put(name, number);
        }
        statusCursor.close();
        mDbHelper.close();
        openInquiryTextView.setText(inquiryCounts.get("OPEN"));
        closedInquiryTextView.setText(inquiryCounts.get("CLOSED"));
        InquirySuccessData();
    }

    /**
     * Same pattern for outcomes: SUCCESS and LOST default to 0 and are replaced by whatever
     * getInquirySuccess returns under those names.
     */
    public void InquirySuccessData() {
        successCounts.put("SUCCESS", "0");
        successCounts.put("LOST", "0");
        InquiryDetailsDbAdapter mDbHelper = new InquiryDetailsDbAdapter(this);
        mDbHelper.open();
        Cursor statusCursor = mDbHelper.getInquirySuccess();
        while (statusCursor.moveToNext()) {
            String name = statusCursor.getString(0);
            String number = statusCursor.getString((1));
            successCounts.put(name, number);
        }
        statusCursor.close();
        mDbHelper.close();
        successInquiryTextView.setText(successCounts.get("SUCCESS"));
        lostInquiryTextView.setText(successCounts.get("LOST"));

    }

}

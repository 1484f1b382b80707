/*
 * Shows one product chosen by the PRODUCT_ID extra: its name with a one-letter icon, its
 * description, collapsible lists of variants and colors split from '#'-joined columns, the counts
 * of OPEN and CLOSED inquiries, and a pie chart of inquiries per variant. onCreate binds the views
 * and listeners and then calls LoadProductDetails. LoadProductDetails fills the text and lists,
 * then calls InquiryData and showPieChart, and showPieChart calls getEntries to query the
 * per-variant counts. The same LoadProductDetails path runs again when EditProduct returns with
 * request code 10 and RESULT_OK. A long press on the delete button removes the product and closes
 * the screen.
 */
package com.mivitra.products;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mivitra.puchtachbook.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailsActivity extends AppCompatActivity {


    /**
     * Views bound once in onCreate; LoadProductDetails and InquiryData write into them on every
     * load.
     */
    public TextView iconTextView,productTextView,descTextView,varientsTextView,colorsTextView,openInquiryTextView,closedInquiryTextView;
    public LinearLayout varientLinearLayout,colorsLinearLayout;
    public ImageView varientImageView,colorsImageView;
    /**
     * Product key read from the PRODUCT_ID extra; it keeps this empty default when the activity
     * starts without extras, and it is passed to every query and to EditProduct.
     */
    public String productId = "";
    public Button deleteButton;
    public CardView varientCardView,colorsCardView,graphCardView;

    /**
     * Inquiry status mapped to its count, both kept as the strings read from the cursor; OPEN and
     * CLOSED are reset to "0" at the start of each InquiryData call.
     */
    public HashMap<String,String> inquiryStatusCounts = new HashMap<String, String>();

    //PIE CHART :
    public PieChart pieChart;
    /**
     * Rebuilt by each showPieChart call from whatever entries getEntries produced just before.
     */
    public PieDataSet pieDataSet;
    public PieData pieData;
    /**
     * Raw list of PieEntry objects; every getEntries call replaces it with a new list, which is
     * then handed to the data set.
     */
    public ArrayList entries;
    /**
     * Variant label mapped to its inquiry count; cleared at the start of getEntries so counts from
     * an earlier load do not carry over.
     */
    public HashMap<String, Integer> variantCounts = new HashMap<String, Integer>();


    /**
     * Counts this product's inquiries per variant with a GROUP BY query, stores the counts in
     * variantCounts, turns each into a PieEntry labelled with the variant, and hides the graph
     * card when the sum is zero. Example: rows (A, 3) and (B, 2) give totalCount 5 and two slices
     * of 3 and 2.
     */
    private void getEntries() {
        entries = new ArrayList();
        int totalCount = 0;

        variantCounts.clear();
        SQLiteDatabase database;
        DatabaseHelper databaseHelper;

        Log.d("DataDbAdapter","Opening the database");
        // Uses its own DatabaseHelper rather than an adapter, and closes it once the cursor has
        // been read.
        databaseHelper = new DatabaseHelper(ProductDetailsActivity.this);
        database = databaseHelper.getWritableDatabase();
        Cursor variantCursor = database.rawQuery("SELECT  inquiry_varient,COUNT(inquiry_id) FROM inquiry_details WHERE inquiry_product_id=? GROUP BY inquiry_varient", new String[]{String.valueOf(productId)});
        //Loop through the table rows
        while (variantCursor.moveToNext()) {

            String variant = variantCursor.getString(0);
            // COUNT is read as text and parsed to an int; the running sum decides below whether
            // the chart card stays visible.
            int variantCount = Integer.parseInt(variantCursor.getString(1));
            totalCount += variantCount;

            variantCounts.put(variant,variantCount);
        }
        variantCursor.close();
        Log.d("DataDbAdapter","Closing the database");
        databaseHelper.close();

        //ADDING ENTRIES TO THE GRAPH
        for(String key:variantCounts.keySet()){
            float count = variantCounts.get(key);
            entries.add(new PieEntry(count,key));
        }

        // Only hides the card; nothing in this class sets it visible again.
        if(totalCount==0){
            graphCardView.setVisibility(View.GONE);
        }

    }
    /**
     * Opens EditProduct for this product with request code 10; onActivityResult reloads the screen
     * only for that code with RESULT_OK.
     */
    public void EditProduct(View view){

        Intent intent = new Intent(ProductDetailsActivity.this, EditProduct.class);
        intent.putExtra("PRODUCT_ID", productId);
        startActivityForResult(intent,10);
    }



    /**
     * Fills the open and closed counters from getInquiryTotal, which yields (status, count) rows.
     * Both keys are seeded with "0" first, so a status with no rows shows 0 instead of null.
     * Statuses are matched exactly, so a row with any other spelling is stored in the map but
     * never shown.
     */
    public void InquiryData(String productId) {

        inquiryStatusCounts.put("OPEN", "0");
        inquiryStatusCounts.put("CLOSED", "0");

        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(ProductDetailsActivity.this);
        inquiryDetailsDbAdapter.open();
        Cursor cursor = inquiryDetailsDbAdapter.getInquiryTotal(productId);
        while (cursor.moveToNext()) {
            String status = cursor.getString(0);
            String count = cursor.getString(1);

            inquiryStatusCounts.put(status, count);
        }
        cursor.close();
        inquiryDetailsDbAdapter.close();

        openInquiryTextView.setText(inquiryStatusCounts.get("OPEN"));
        closedInquiryTextView.setText(inquiryStatusCounts.get("CLOSED"));

    }

    /**
     * Reloads the whole screen. It clears the variant and color rows first so that a reload after
     * an edit does not append duplicates, then reads the product row, and finally refreshes the
     * inquiry counters and the pie chart in that order.
     */
    public void LoadProductDetails(){
        varientLinearLayout.removeAllViews();
        colorsLinearLayout.removeAllViews();

        ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(getApplicationContext());
        productsDetailsDbAdapter.open();
        Cursor cursor = productsDetailsDbAdapter.fetchProductDetails(productId);
        while (cursor.moveToNext()){
            String mProductName = cursor.getString(cursor.getColumnIndex("product_name"));
            String mProductDescription = cursor.getString(cursor.getColumnIndex("product_description"));
            String mProductVarients = cursor.getString(cursor.getColumnIndex("product_varients"));
            String mProductColors = cursor.getString(cursor.getColumnIndex("product_colors"));

            // split drops trailing empty strings, but an empty column still yields one empty
            // element, so an empty column shows "1 Varients". Example for colors: "Red#Blue#Green"
            // gives 3 entries and three rows.
            String varients[] = mProductVarients.split("#");
            String colors[] = mProductColors.split("#");

            // The icon text is the first character of the name, upper-cased.
            iconTextView.setText(("" + mProductName.charAt(0)).toUpperCase());
            productTextView.setText(mProductName);
            descTextView.setText(mProductDescription);

            //for varients
            varientsTextView.setText(varients.length +" Varients");
            for(int i=0; i<varients.length; i++){
                // Each value gets its own inflated custom_text_add row, and the value goes into
                // that row's rowTextView.
                LinearLayout viewLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_text_add, null);

                TextView rowText = (TextView) viewLinearLayout.findViewById(R.id.rowTextView);

                rowText.setText(varients[i]);

                varientLinearLayout.addView(viewLinearLayout);
            }

            //for colors
            colorsTextView.setText(colors.length +" Colors");
            for(int i=0; i<colors.length; i++){
                LinearLayout viewLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_text_add, null);
                TextView rowText = viewLinearLayout.findViewById(R.id.rowTextView);
                rowText.setText(colors[i]);

                colorsLinearLayout.addView(viewLinearLayout);
            }
        }
        cursor.close();
        productsDetailsDbAdapter.close();

        // Runs after the product cursor is closed; showPieChart opens the database again through
        // getEntries.
        InquiryData(productId);
        showPieChart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10 is the request code used when starting EditProduct; a cancelled edit leaves the
        // screen as it was.
        if(requestCode==10 && resultCode==RESULT_OK){
            LoadProductDetails();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        Bundle bundle = getIntent().getExtras();
        // Without extras, productId keeps its empty default.
        if(bundle!=null){
            productId = bundle.getString("PRODUCT_ID");
        }

        setTitle("Details");
        getSupportActionBar().setElevation(0);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        iconTextView = (TextView) findViewById(R.id.iconTextView);
        productTextView = (TextView) findViewById(R.id.productTextView);
        descTextView = (TextView) findViewById(R.id.descTextView);
        varientsTextView = (TextView) findViewById(R.id.varientsTextView);
        colorsTextView = (TextView) findViewById(R.id.colorsTextView);
        openInquiryTextView = (TextView) findViewById(R.id.openInquiryTextView);
        closedInquiryTextView = (TextView) findViewById(R.id.closedInquiryTextView);

        varientLinearLayout = (LinearLayout) findViewById(R.id.varientLinearLayout);
        colorsLinearLayout = (LinearLayout) findViewById(R.id.colorsLinearLayout);

        varientImageView = (ImageView) findViewById(R.id.varientImageView);
        colorsImageView = (ImageView) findViewById(R.id.colorsImageView);

        varientCardView = (CardView) findViewById(R.id.varientCardView);
        colorsCardView = (CardView) findViewById(R.id.colorsCardView);
        graphCardView = (CardView) findViewById(R.id.graphCardView);

        // Tapping a card header toggles its list between shown and hidden and swaps the arrow icon
        // to match; the colors card below follows the same pattern.
        varientCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(varientLinearLayout.getVisibility()== View.GONE){
                    varientLinearLayout.setVisibility(View.VISIBLE);
                    varientImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                }else{
                    varientLinearLayout.setVisibility(View.GONE);
                    varientImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });


        colorsCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(colorsLinearLayout.getVisibility()== View.GONE){
                    colorsLinearLayout.setVisibility(View.VISIBLE);
                    colorsImageView.setBackgroundResource(R.drawable.ic_arrow_up);
                }else{
                    colorsLinearLayout.setVisibility(View.GONE);
                    colorsImageView.setBackgroundResource(R.drawable.ic_right_arrow);
                }
            }
        });

        deleteButton = (Button) findViewById(R.id.deleteButton);

        // A short tap only shows a hint; deletion needs the long press below.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(),"Long Press to Delete",Toast.LENGTH_SHORT).show();

            }
        });

        // Deletes the product row through ProductsDetailsDbAdapter and finishes. Returning true
        // consumes the long press, so the short-click hint does not also fire.
        deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(ProductDetailsActivity.this);
                productsDetailsDbAdapter.open();
                productsDetailsDbAdapter.deleteData(productId);
                productsDetailsDbAdapter.close();

                Toast.makeText(getApplicationContext(),"Deleted Successfully",Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });

        LoadProductDetails();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar up arrow, enabled in onCreate, simply finishes this activity.
        if (id == android.R.id.home) {
            ProductDetailsActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the pie chart. getEntries must run before the data set is
     * created, because it replaces the entries list.
     */
    public void showPieChart() {
        //INITIALIZE PIE CHART :
        pieChart = findViewById(R.id.pieChart);
        getEntries();

        //INITIALIZE PIE DATA SET :
        pieDataSet = new PieDataSet(entries, "");

        //INITIALIZE PIE DATA :
        pieData = new PieData(pieDataSet);

        //SET PIE DATA TO PIE CHART :
        pieChart.setData(pieData);

        //SET COLOR OF THE PIE CHART :
        pieDataSet.setColors(ColorTemplate.JOYFUL_COLORS);

        //SET SLICE SPACE
        pieDataSet.setSliceSpace(2);

        //SET VALUE TEXT COLOR
        pieDataSet.setValueTextColor(Color.WHITE);

        //SET PIE CHART VALUE TEXT SIZE
        pieDataSet.setValueTextSize(10);

        //SET PIE CHART SLICE SPACE
        pieDataSet.setSliceSpace(5);

        //DISABLE DESCRIPTION TEXT FOR PIE CHART
        pieChart.getDescription().setEnabled(false);

        //SET CHART CENTER TEXT
        pieChart.setCenterText("Varients");

        //SET CENTER TEXT SIZE
        pieChart.setCenterTextSize(20);

        //SET CENTER TEXT COLOR
        pieChart.setCenterTextColor(getResources().getColor(R.color.colorPrimary));

    }//showPieChart
}

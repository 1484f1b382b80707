/*
 * Edits the product part of an inquiry: contact mode, product, variant, color, purchase timeframe
 * and price. onCreate first loads every stored product into four parallel lists and shows the
 * product names in productSpinner. It then installs a listener that rebuilds the variant and color
 * spinners from the chosen product's '#'-separated strings, and calls LoadInquiryDetails.
 * LoadInquiryDetails fills inquiryVarient and inquiryColor and then selects the product, so the
 * listener can preselect those two values whenever it runs. NextButton saves the current
 * selections and finishes with RESULT_OK.
 */
package com.mivitra.edit_inquiry;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.puchtachbook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FieldValidator;

public class EditInquiryActivity extends AppCompatActivity{

    //spinners and inputs
    public Spinner modeSpinner,productSpinner,varientSpinner,colorSpinner;
    public TextInputEditText amountInput;
    public RadioGroup whenBuyGroup;

    //set product list
    public String productId = "", inquiryVarient = "", inquiryColor = "";
    /**
     * These four lists are parallel: index i in each one describes the same product row, in the
     * order fetchAllDetails returned them. The same order is used by productSpinner's adapter.
     * varients and colors hold one '#'-joined string per product.
     */
    public List<String> productIds = new ArrayList<>();
    public List<String> productNames = new ArrayList<>();
    public List<String> varients = new ArrayList<>();
    public List<String> colors = new ArrayList<>();


    //intent values
    public String inquiryId;

    /**
     * Clearing first keeps the four lists the same length and in step with the cursor. Without it,
     * a second call would append duplicates and shift nothing into line with the spinner.
     */
    public void GetProducts(){
        productIds.clear();
        productNames.clear();
        varients.clear();
        colors.clear();
        //get products
        ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(this);
        productsDetailsDbAdapter.open();
        Cursor cursor = productsDetailsDbAdapter.fetchAllDetails();
        while(cursor.moveToNext()){
            productIds.add(cursor.getString(cursor.getColumnIndex("product_id")));
            productNames.add(cursor.getString(cursor.getColumnIndex("product_name")));
            varients.add(cursor.getString(cursor.getColumnIndex("product_varients")));
            colors.add(cursor.getString(cursor.getColumnIndex("product_colors")));
        }
        cursor.close();
        productsDetailsDbAdapter.close();
    }

    public void LoadInquiryDetails(){
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(getApplicationContext());
        inquiryDetailsDbAdapter.open();
        Cursor cursor = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiryId);

        while(cursor.moveToNext()){

            // The stored mode must equal an entry of array_inquiry_mode exactly. The spinner is
            // expected to show that same array in the same order, since the index is used as its
            // position.
            List<String> modeList = Arrays.asList(getResources().getStringArray(R.array.array_inquiry_mode));
            int modePosition = modeList.indexOf(cursor.getString(cursor.getColumnIndex("inquiry_mode")));
            modeSpinner.setSelection(modePosition);

            // The product listener builds the variant and color lists, so it selects these two.
            inquiryVarient = cursor.getString(cursor.getColumnIndex("inquiry_varient"));
            inquiryColor = cursor.getString(cursor.getColumnIndex("inquiry_color"));

            // The stored product id still finds a product that was renamed since; the name is the
            // fallback.
            int productPosition = productIds.indexOf(cursor.getString(cursor.getColumnIndex("inquiry_product_id")));
            if (productPosition < 0) productPosition = productNames.indexOf(cursor.getString(cursor.getColumnIndex("inquiry_product")));
            productSpinner.setSelection(productPosition);

            // This stays 0 when the stored text matches none of the three labels.
            int radioButtonId = 0;
            // Each label picks a child of whenBuyGroup by position, so the buttons in the layout
            // must keep this order: hot, warm, cold. For example, "Warm(16-30 Days)" checks the
            // second child.
            if(cursor.getString(cursor.getColumnIndex("inquiry_when_buy")).equals("Hot(0-15 Days)")){
                radioButtonId = whenBuyGroup.getChildAt(0).getId();
            }else if(cursor.getString(cursor.getColumnIndex("inquiry_when_buy")).equals("Warm(16-30 Days)")){
                radioButtonId = whenBuyGroup.getChildAt(1).getId();
            }else if(cursor.getString(cursor.getColumnIndex("inquiry_when_buy")).equals("Cold(before 60 Days)")){
                radioButtonId = whenBuyGroup.getChildAt(2).getId();
            }
            whenBuyGroup.check(radioButtonId);


            // The price is restored as stored text, with no formatting.
            amountInput.setText(cursor.getString(cursor.getColumnIndex("inquiry_price")));
        }

        cursor.close();
        inquiryDetailsDbAdapter.close();
    }



    public void NextButton(View view) {


        // The amount is checked before the product, so at most one message is shown per tap.
        if(FieldValidator.isEmpty(amountInput,"")){
            amountInput.setError("Please Enter Amount");
            amountInput.requestFocus();
            return;
        }
        // With no products stored the product spinner has nothing selected.
        if(productSpinner.getSelectedItem() == null){
            Toast.makeText(this, "Please Add Product", Toast.LENGTH_SHORT).show();
            return;
        }



        // The text of the checked button is what gets stored as inquiry_when_buy. On reload, it is
        // compared with the fixed labels in LoadInquiryDetails. None is checked when the stored
        // text matched no label, and then it stays blank.
        RadioButton rb = (RadioButton) findViewById(whenBuyGroup.getCheckedRadioButtonId());


        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(this);
        inquiryDetailsDbAdapter.open();

        ContentValues contentValues = new ContentValues();
        // The mode comes from the spinner as displayed text, which is the same form
        // LoadInquiryDetails matches against the resource array.
        contentValues.put("inquiry_mode",modeSpinner.getSelectedItem().toString());
        // The id comes from the listener rather than the spinner. It is stored next to the name so
        // that LoadInquiryDetails can find the product by id first.
        contentValues.put("inquiry_product_id",productId);
        contentValues.put("inquiry_product",productSpinner.getSelectedItem().toString());
        // Each of these is one piece of the selected product's split string, saved as plain text.
        contentValues.put("inquiry_varient",varientSpinner.getSelectedItem().toString());
        contentValues.put("inquiry_color",colorSpinner.getSelectedItem().toString());
        contentValues.put("inquiry_when_buy",rb == null ? "" : rb.getText().toString());
        contentValues.put("inquiry_price",amountInput.getText().toString());
        inquiryDetailsDbAdapter.updateDetails(inquiryId, contentValues);
        inquiryDetailsDbAdapter.close();



        setResult(RESULT_OK, getIntent());
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // With no extras, inquiryId stays null.
            inquiryId= extras.getString("INQUIRY_ID");
        }
        setContentView(R.layout.activity_edit_inquiry);
        setTitle("Inquiry Details");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        getSharedPreferences(
                "TuitionClassManagementSystem", MODE_PRIVATE);





        modeSpinner = findViewById(R.id.modeSpinner);
        productSpinner = findViewById(R.id.productSpinner);
        varientSpinner = findViewById(R.id.varientSpinner);
        colorSpinner = findViewById(R.id.colorSpinner);
        amountInput = findViewById(R.id.amount_edit_text);
        whenBuyGroup = findViewById(R.id.whenBuyRadioGroup);

        // The products are loaded before the adapter is built, because the adapter shows
        // productNames directly.
        GetProducts();

        ArrayAdapter<String> productAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, productNames);
        productAdapter.setDropDownViewResource(R.layout.drpdown_item);
        productSpinner.setAdapter(productAdapter);
        // position indexes the parallel lists filled by GetProducts. Picking a product rebuilds
        // the variant and color spinners, selecting the inquiry's stored ones where it has them.
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                productId = productIds.get(position);

                // For example, "Std#Deluxe" splits into ["Std", "Deluxe"], and a stored variant
                // "Deluxe" is then selected at position 1. A string with no '#' gives a
                // one-element array.
                String[] varientsStrings = varients.get(position).split("#");
                ArrayAdapter<String> varientAdapter = new ArrayAdapter<String>(EditInquiryActivity.this, android.R.layout.simple_spinner_item, varientsStrings);
                varientAdapter.setDropDownViewResource(R.layout.drpdown_item);
                varientSpinner.setAdapter(varientAdapter);
                // inquiryVarient still holds the inquiry's stored variant after the user picks
                // another product. If that product does not list it, indexOf gives -1.
                varientSpinner.setSelection(Arrays.asList(varientsStrings).indexOf(inquiryVarient));

                // Colors follow the same split-and-match steps as variants, using inquiryColor.
                String[] colorStrings = colors.get(position).split("#");
                ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(EditInquiryActivity.this, android.R.layout.simple_spinner_item, colorStrings);
                colorAdapter.setDropDownViewResource(R.layout.drpdown_item);
                colorSpinner.setAdapter(colorAdapter);
                colorSpinner.setSelection(Arrays.asList(colorStrings).indexOf(inquiryColor));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // This runs after GetProducts and the listener are in place, because it looks up positions
        // in productIds and productNames and relies on the listener to fill the variant and color
        // spinners.
        LoadInquiryDetails();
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
}

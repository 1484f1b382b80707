/*
 * Second step of the inquiry form: the user picks a contact mode, a product with its variant and
 * color, when they expect to buy, and a quoted amount. GetProducts loads all stored products into
 * four parallel lists that back the product spinner. Picking a product refills the variant and
 * color spinners from that product's #-joined fields. NextButton checks the amount and that a
 * product exists, saves every choice to shared preferences and opens ExchangeActivity. Adding a
 * product opens AddProduct with request code 10, and a RESULT_OK return reloads the products.
 */
package com.mivitra.inquiry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.products.AddProduct;
import com.mivitra.puchtachbook.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.FieldValidator;

public class InquiryActivity extends AppCompatActivity {

    /**
     * Preferences where NextButton stores this step's choices.
     */
    public SharedPreferences userDetails;

    public Spinner modeSpinner, productSpinner, varientSpinner, colorSpinner;
    public TextInputEditText amountEditText;
    public RadioGroup whenBuyRadioGroup;

    public LinearLayout productNotFoundLayout;

    /**
     * Id of the product picked in the spinner; empty until a product is selected, and passed to
     * AddProduct as it stands.
     */
    public String productId ="";

    /**
     * Parallel lists: index i in each describes the same product row and matches spinner position
     * i, because the spinner adapter is built from productNames.
     */
    public List<String> productIds = new ArrayList<>();
    public List<String> productNames = new ArrayList<>();
    public List<String> productVarients = new ArrayList<>();
    public List<String> productColors = new ArrayList<>();

    /**
     * Request code 10 is the one onActivityResult checks before reloading products.
     */
    public void AddProduct(View view) {
        Intent intent = new Intent(this, AddProduct.class);
        intent.putExtra("PRODUCT_ID", productId);
        startActivityForResult(intent, 10);
    }

    public void GetProducts(){

        // Cleared first, so a reload after adding a product rebuilds the lists instead of
        // appending duplicates.
        productIds.clear();
        productNames.clear();
        productVarients.clear();
        productColors.clear();

        ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(this);
        productsDetailsDbAdapter.open();

        Cursor list = productsDetailsDbAdapter.fetchAllDetails();
        while (list.moveToNext()) {
            productIds.add(list.getString(list.getColumnIndex("product_id")));
            productNames.add(list.getString(list.getColumnIndex("product_name")));
            productVarients.add(list.getString(list.getColumnIndex("product_varients")));
            productColors.add(list.getString(list.getColumnIndex("product_colors")));
        }

        list.close();
        productsDetailsDbAdapter.close();

        // With no products, the layout prompting to add one is shown and the product spinner stays
        // empty.
        if(productIds.size()==0){
            productNotFoundLayout.setVisibility(View.VISIBLE);
        }else {
            productNotFoundLayout.setVisibility(View.GONE);
        }


        ArrayAdapter<String> productsDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, productNames);
        // Drop down layout style
        productsDataAdapter.setDropDownViewResource(R.layout.drpdown_item);
        // attaching data adapter to spinner
        productSpinner.setAdapter(productsDataAdapter);

        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // position indexes all four parallel lists, which keep the same order as
                // productNames.
                productId = productIds.get(position);

                String joinedValues = productVarients.get(position);
                // Variants and colors are stored as one string joined by #, e.g. "Std#Pro" splits
                // to ["Std", "Pro"]; an empty string splits to one empty entry, so the spinner
                // shows a single blank item.
                String varientsStrings[] = joinedValues.split("#");

                ArrayAdapter<String> varientArrayAdapter = new ArrayAdapter<String>(InquiryActivity.this, android.R.layout.simple_spinner_item, varientsStrings);
                // Drop down layout style
                varientArrayAdapter.setDropDownViewResource(R.layout.drpdown_item);
                // attaching data adapter to spinner
                varientSpinner.setAdapter(varientArrayAdapter);


                joinedValues = productColors.get(position);
                String colorStrings[] = joinedValues.split("#");

                ArrayAdapter<String> colorArrayAdapter = new ArrayAdapter<String>(InquiryActivity.this, android.R.layout.simple_spinner_item, colorStrings);
                // Drop down layout style
                colorArrayAdapter.setDropDownViewResource(R.layout.drpdown_item);
                // attaching data adapter to spinner
                colorSpinner.setAdapter(colorArrayAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

    }

    /**
     * Validates, stores this step's values, then moves on; either failed check returns before
     * anything is saved.
     */
    public void NextButton(View view) {

        // The amount is checked first, then that a product is selected.
        if (FieldValidator.isEmpty(amountEditText, "")) {
            amountEditText.setError("Please Enter Amount");
            amountEditText.requestFocus();
            return;
        }
        // With no products stored the product spinner has nothing selected.
        if (productSpinner.getSelectedItem() == null) {
            Toast.makeText(this, "Please Add Product", Toast.LENGTH_SHORT).show();
            return;
        }

        // The radio button is found by the checked id so its label can be taken as the when-to-buy
        // value.
        int selectedId = whenBuyRadioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(selectedId);
        String whenBuy = radioButton.getText().toString();

        SharedPreferences.Editor editor = userDetails.edit();

        // Spinner choices are stored as their displayed text, alongside productId so the product
        // can also be found by id.
        editor.putString("inquiry_mode", modeSpinner.getSelectedItem().toString());
        editor.putString("inquiry_product_id", productId);
        editor.putString("inquiry_product", productSpinner.getSelectedItem().toString());
        editor.putString("inquiry_varient", varientSpinner.getSelectedItem().toString());
        editor.putString("inquiry_color", colorSpinner.getSelectedItem().toString());
        editor.putString("inquiry_when_buy", whenBuy);
        editor.putString("inquiry_quotation", amountEditText.getText().toString());
        // commit writes synchronously, so the values are stored before ExchangeActivity starts.
        editor.commit();


        Intent intent = new Intent(getApplicationContext(), ExchangeActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on a RESULT_OK answer to request code 10, the code AddProduct is started
        // with.
        if (requestCode == 10 && resultCode == RESULT_OK) {

            GetProducts();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);

        setTitle("Inquiry Details(2/5)");

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Opened before GetProducts or any button can run, since NextButton writes through it.
        userDetails = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        productNotFoundLayout = (LinearLayout) findViewById(R.id.productNotFoundLL);
        modeSpinner = (Spinner) findViewById(R.id.modeSpinner);
        productSpinner = (Spinner) findViewById(R.id.productSpinner);
        varientSpinner = (Spinner) findViewById(R.id.varientSpinner);
        colorSpinner = (Spinner) findViewById(R.id.colorSpinner);
        amountEditText = (TextInputEditText) findViewById(R.id.amount_edit_text);
        whenBuyRadioGroup = (RadioGroup) findViewById(R.id.whenBuyRadioGroup);

        // Needs the views found above, since it fills productSpinner and toggles
        // productNotFoundLayout.
        GetProducts();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Only the up arrow is handled, and it closes this step; other items go to the base class.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }
}

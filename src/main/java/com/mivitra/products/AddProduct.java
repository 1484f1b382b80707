/*
 * Activity for entering a new product with a name, a description and two growable lists of text
 * rows, one for variants and one for colors. Each row is inflated from custom_row_add with a text
 * field and a remove icon, and onCreate starts each list with one empty row. SaveButton joins the
 * filled rows into '#'-terminated strings and validates in a fixed order. It then inserts one
 * record through ProductsDetailsDbAdapter and finishes with RESULT_OK.
 */
package com.mivitra.products;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import unnamed.FieldValidator;

public class AddProduct extends AppCompatActivity {

    public LinearLayout varientsLayout, colorsLayout;
    public TextInputEditText productNameInput, descriptionInput;

    /**
     * Takes the clicked view so it fits a click-handler signature; the view itself is not used.
     */
    public void AddColors(View view) {
        addColors();
    }

    public void AddVarients(View view) {
        addVarients();
    }

    /**
     * Rows are collected before validation: each non-empty row adds its text plus '#' and empty
     * rows are skipped, so rows Red, blank, Blue give Red#Blue#.
     */
    public void SaveButton(View view) {
        String varients = "";
        AppCompatEditText appCompatEditText;
        for (int i = 0; i < varientsLayout.getChildCount(); i++) {
            LinearLayout rowLayout = (LinearLayout) varientsLayout.getChildAt(i);
            appCompatEditText = (TextInputEditText) rowLayout.findViewById(R.id.row_text);
            if (appCompatEditText.getText().toString().length() > 0)
                varients = varients + appCompatEditText.getText() + "#";
        }
        String colors = "";
        for (int i = 0; i < colorsLayout.getChildCount(); i++) {
            LinearLayout rowLayout = (LinearLayout) colorsLayout.getChildAt(i);
            appCompatEditText = (TextInputEditText) rowLayout.findViewById(R.id.row_text);
            if (appCompatEditText.getText().toString().length() > 0)
                colors = colors + appCompatEditText.getText() + "#";
        }

        // Checks run name, description, variants, colors; the first failure marks or focuses that
        // input and returns without saving.
        if (FieldValidator.isEmpty(productNameInput, "")) {
            productNameInput.setError("Please Enter Product Name");
            productNameInput.requestFocus();
            return;
        }
        if (FieldValidator.isEmpty(descriptionInput, "")) {
            descriptionInput.setError("Please Enter Description");
            descriptionInput.requestFocus();
            return;
        }
        if (varients.equals("")) {
            // Focuses the first variant row, which exists because onCreate adds one and the remove
            // icon never deletes the last row.
            LinearLayout rowLayout = (LinearLayout) varientsLayout.getChildAt(0);
            appCompatEditText = (TextInputEditText) rowLayout.findViewById(R.id.row_text);
            appCompatEditText.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter varients", Toast.LENGTH_SHORT).show();
            return;
        }
        if (colors.equals("")) {
            LinearLayout rowLayout = (LinearLayout) colorsLayout.getChildAt(0);
            appCompatEditText = (TextInputEditText) rowLayout.findViewById(R.id.row_text);
            appCompatEditText.requestFocus();
            Toast.makeText(getApplicationContext(), "Please enter colors", Toast.LENGTH_SHORT).show();
            return;
        }

        ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(AddProduct.this);
        productsDetailsDbAdapter.open();
        ContentValues initialValues = new ContentValues();
        Log.i("COLORS",colors);
        initialValues.put("product_name", productNameInput.getText().toString());
        initialValues.put("product_description", descriptionInput.getText().toString());
        initialValues.put("product_varients", varients);
        initialValues.put("product_colors", colors);
        // New products start ACTIVE with the current date time from MyFunctions; EditProduct's
        // update sets neither column.
        initialValues.put("product_status", "ACTIVE");
        initialValues.put("product_add_datetime", MyFunctions.getDateTime());
        productsDetailsDbAdapter.insertData(initialValues);
        productsDetailsDbAdapter.close();
        Toast.makeText(getApplicationContext(), "Product Added Successfully", Toast.LENGTH_SHORT).show();
        // Returning the launching intent with RESULT_OK tells the caller a product was saved;
        // leaving through the up arrow keeps the default canceled result.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public void addColors() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent and attached at the end of colorsLayout by the last line; row
        // is final so the listener removes exactly this row.
        final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.custom_row_add, null);
        TextInputEditText editText = row.findViewById(R.id.row_text);
        editText.requestFocus();
        ImageView removeImageView = row.findViewById(R.id.removeImageView);
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses to remove the only remaining row, keeping at least one row for
                // SaveButton to focus when colors are empty.
                if (colorsLayout.getChildCount() > 1)
                    colorsLayout.removeView(row);
                else
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();

            }
        });
        colorsLayout.addView(row);
    }

    public void addVarients() {
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.custom_row_add, null);
        TextInputEditText editText = (TextInputEditText) row.findViewById(R.id.row_text);
        editText.requestFocus();
        ImageView removeImageView = row.findViewById(R.id.removeImageView);
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same one-row minimum as for colors.
                if (varientsLayout.getChildCount() > 1)
                    varientsLayout.removeView(row);
                else
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();

            }
        });
        varientsLayout.addView(row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);

        getSupportActionBar().setElevation(0);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        varientsLayout = findViewById(R.id.varientsLayout);
        colorsLayout = findViewById(R.id.colorsLayout);
        productNameInput = findViewById(R.id.product_text_input);
        descriptionInput = findViewById(R.id.desc_edit_text);
        // Starts each list with one empty row, then focuses the name field last so it wins over
        // the focus requests made while the rows were created.
        addVarients();
        addColors();
        productNameInput.requestFocus();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes without saving anything.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Activity that edits the product named by the PRODUCT_ID intent extra. onCreate finds the views
 * and calls LoadProductDetails, which fills the name and description and rebuilds the variant and
 * color rows by splitting the stored '#'-terminated strings. SaveButton reads the rows back into
 * the same format and validates in the same order as AddProduct. It then updates the name,
 * description, variant and color columns of that product and finishes with RESULT_OK.
 */
package com.mivitra.products;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.ProductsDetailsDbAdapter;
import com.mivitra.puchtachbook.R;

import unnamed.FieldValidator;

public class EditProduct extends AppCompatActivity {

    public LinearLayout varientsLayout, colorsLayout;
    public TextInputEditText productNameInput, descriptionInput;
    /**
     * Key for both the load and the update; it stays empty when the activity starts with no
     * extras.
     */
    public String productId = "";

    /**
     * Adds an empty row; loading passes stored text to the same method instead.
     */
    public void AddColors(View view) {
        addColors("");
    }

    public void AddVarients(View view) {
        addVarients("");
    }

    public void LoadProductDetails() {
        ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(getApplicationContext());
        productsDetailsDbAdapter.open();
        // Every row the cursor returns sets the fields and appends its rows; when the id matches
        // nothing, the form and both lists stay empty.
        Cursor cursor = productsDetailsDbAdapter.fetchProductDetails(productId);
        while (cursor.moveToNext()) {
            String productName = cursor.getString(cursor.getColumnIndex("product_name"));
            String productDescription = cursor.getString(cursor.getColumnIndex("product_description"));
            String productVarients = cursor.getString(cursor.getColumnIndex("product_varients"));
            String productColors = cursor.getString(cursor.getColumnIndex("product_colors"));
            // String.split drops trailing empty strings, so a stored Red#Blue# gives two rows, Red
            // and Blue; an empty stored string gives one blank row, and text that itself held '#'
            // comes back as separate rows.
            String[] varients_all = productVarients.split("#");
            String[] colors_all = productColors.split("#");

            productNameInput.setText(productName);
            descriptionInput.setText(productDescription);
            for (int i =0;i<varients_all.length;i++){
                addVarients(varients_all[i]);
            }
            for (int i =0;i<colors_all.length;i++){
                addColors(colors_all[i]);
            }

        }
        cursor.close();
        productsDetailsDbAdapter.close();
    }

    /**
     * Rebuilds the '#'-terminated strings from the current rows as AddProduct does, so rows X,
     * blank, Y save as X#Y#.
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

        // Same validation order as AddProduct; the first failing input is marked or focused and
        // nothing is written.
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
            // Focuses the first variant row; the remove icon keeps at least one row once any were
            // added.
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

        ProductsDetailsDbAdapter productsDetailsDbAdapter = new ProductsDetailsDbAdapter(EditProduct.this);
        productsDetailsDbAdapter.open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("product_name", productNameInput.getText().toString());
        initialValues.put("product_description", descriptionInput.getText().toString());
        initialValues.put("product_varients", varients);
        initialValues.put("product_colors", colors);
        // Only the four columns put here change, so the status and add date time written by
        // AddProduct stay as stored; no toast follows, unlike after adding.
        productsDetailsDbAdapter.updateDetails(productId,initialValues);
        productsDetailsDbAdapter.close();
        // RESULT_OK with the launching intent tells the caller the product changed; the up arrow
        // finishes with the default canceled result instead.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public void addColors(String text) {
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.custom_row_add, null);
        EditText editText=(TextInputEditText) row.findViewById(R.id.row_text);
        // Prefills the row with stored text, or leaves it blank for a row the user adds.
        editText.setText(text);
        editText.requestFocus();
        ImageView removeImageView = row.findViewById(R.id.removeImageView);
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last color row cannot be removed, so the list keeps one row once it has any.
                if (colorsLayout.getChildCount() > 1)
                    colorsLayout.removeView(row);
                else
                    Toast.makeText(getApplicationContext(), "Not Allowed", Toast.LENGTH_SHORT).show();

            }
        });
        colorsLayout.addView(row);
    }

    public void addVarients(String text) {
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout row = (LinearLayout) inflater.inflate(R.layout.custom_row_add, null);
        EditText editText=(TextInputEditText) row.findViewById(R.id.row_text);
        editText.setText(text);
        editText.requestFocus();
        ImageView removeImageView = row.findViewById(R.id.removeImageView);
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same one-row minimum for variants.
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
        setContentView(R.layout.activity_edit_product);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString gives null when extras exist without PRODUCT_ID, so productId is
            // only left empty when there are no extras at all.
            productId = bundle.getString("PRODUCT_ID");
        }
        setTitle("Edit Product");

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
        // Runs after the views are found because it writes into the inputs and both row layouts;
        // the name field then takes focus over the rows' own focus requests.
        LoadProductDetails();
        productNameInput.requestFocus();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Closes without saving any edits.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

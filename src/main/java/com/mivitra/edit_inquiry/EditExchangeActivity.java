/*
 * Edits the exchange-vehicle part of a stored inquiry: the current vehicle name, its model year
 * and the expected price. onCreate takes the inquiry id from the INQUIRY_ID extra and fills
 * yearList with the current year and the 24 years before it. It binds the year spinner to that
 * list, then calls LoadInquiryDetails, which looks the stored year up in the same list. NextButton
 * checks the inputs, writes the three columns back through InquiryDetailsDbAdapter.updateDetails
 * and closes the screen with RESULT_OK.
 */
package com.mivitra.edit_inquiry;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import unnamed.FieldValidator;

public class EditExchangeActivity extends AppCompatActivity {
    public TextInputEditText modelNameInput,exchangePriceInput;
    public Spinner yearSpinner;
    /**
     * Newest year first. The spinner adapter is built on this same list, so an index here is also
     * a spinner position.
     */
    public List<String> yearList = new ArrayList<>();

    //intent values
    public String inquiryId;

    /**
     * Copies the stored year, vehicle name and price into the views. When the cursor returns
     * several rows the last one wins. When it returns none, the views keep their layout defaults.
     */
    public void LoadInquiryDetails(){
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(getApplicationContext());
        inquiryDetailsDbAdapter.open();
        Cursor cursor = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiryId);

        while(cursor.moveToNext()){
            // The stored year is matched as text. If the current year is Y, a stored "Y-3" sits at
            // position 3. A blank year or one more than 24 years back gives -1.
            int yearPosition = yearList.indexOf(cursor.getString(cursor.getColumnIndex("inquiry_model_year")));
            yearSpinner.setSelection(yearPosition);

            String vehicleName = cursor.getString(cursor.getColumnIndex("inquiry_current_vehicle"));
            modelNameInput.setText(vehicleName);

            String expectedPrice = cursor.getString(cursor.getColumnIndex("inquiry_expected_price"));
            exchangePriceInput.setText(expectedPrice);
        }
        cursor.close();
        inquiryDetailsDbAdapter.close();
    }

    /**
     * A blank vehicle name means there is no exchange vehicle, so the price is not required and
     * the year is blanked. That keeps the spinner's default year from being saved. With a name
     * entered, the price is required, and a blank price stops the save with an error on that
     * field.
     */
    public void NextButton(View view) {

        // This is read before the checks, so it holds whatever year the spinner shows, even one
        // the user never touched.
        String year = yearSpinner.getSelectedItem().toString();
        if(FieldValidator.isEmpty(modelNameInput, "")){
            year = "";
        }else {
            if (FieldValidator.isEmpty(exchangePriceInput, "")) {
                exchangePriceInput.setError("Please Enter Amount");
                exchangePriceInput.requestFocus();
                return;
            }
        }
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(this);
        inquiryDetailsDbAdapter.open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("inquiry_current_vehicle",modelNameInput.getText().toString());
        contentValues.put("inquiry_model_year",year);
        contentValues.put("inquiry_expected_price",exchangePriceInput.getText().toString());
        inquiryDetailsDbAdapter.updateDetails(inquiryId, contentValues);
        inquiryDetailsDbAdapter.close();

        // The launching intent is handed back with RESULT_OK, which tells the caller the row was
        // updated.
        setResult(RESULT_OK, getIntent());
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // inquiryId stays null when the screen is started without extras.
            inquiryId= extras.getString("INQUIRY_ID");
        }
        setContentView(R.layout.activity_edit_exchange);
        setTitle("Exchange Details");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        getSharedPreferences(
                "TuitionClassManagementSystem", MODE_PRIVATE);


        // Each new instance starts with an empty yearList, so this loop leaves exactly 25 entries,
        // from thisYear down to thisYear - 24.
        int thisYear = MyFunctions.getCurrentYear();
        for (int i = 0; i < 25; i++) {
            yearList.add("" + (thisYear - i));
        }

        modelNameInput = findViewById(R.id.model_name_text_input);
        exchangePriceInput = findViewById(R.id.exchange_price_edit_text);

        yearSpinner = findViewById(R.id.yearSpinner);
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        yearAdapter.setDropDownViewResource(R.layout.drpdown_item);
        yearSpinner.setAdapter(yearAdapter);

        // This runs last because it writes into the views found above and selects positions in
        // yearList through the adapter set just before.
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

/*
 * Collects optional trade-in details, namely a model name, a model year and a price, and stores
 * them in shared preferences before moving to LoanActivity. The year spinner lists the current
 * year and the 24 years before it. NextButton writes the three values under fixed keys and then
 * starts the next screen, as step three of five shown in the title. If no model is given, the year
 * is stored empty and the price is not validated.
 */
package com.mivitra.inquiry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import java.util.ArrayList;
import java.util.List;

import unnamed.FieldValidator;

public class ExchangeActivity extends AppCompatActivity {
    /**
     * Holds the same named preferences file that the other screens open; it is assigned in
     * onCreate before NextButton can run.
     */
    public SharedPreferences preferences;

    public TextInputEditText modelInput, priceInput;
    public Spinner yearSpinner;
    /**
     * Filled once in onCreate, newest year first, and backs the year spinner.
     */
    public List<String> yearList = new ArrayList<>();

    /**
     * OnClickListener For Next Button
     */

        public void NextButton(View v) {

        // Reads the year before validation so that the empty-model branch can replace it.
        String year = yearSpinner.getSelectedItem().toString();

        // With no model, the year is cleared and saving goes ahead even if the price is empty.
        // With a model, the price is required and a missing price stops before anything is saved.
        if(FieldValidator.isEmpty(modelInput, ""))
        {
            year = "";
        }
        else if (FieldValidator.isEmpty(priceInput, ""))
        {
            priceInput.setError("Please Enter Amount");
            priceInput.requestFocus();
            return;
        }

        // Saving Details in Shared Preference
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("exchange_model_year", year);
        editor.putString("exchange_model", modelInput.getText().toString());
        editor.putString("exchange_price", priceInput.getText().toString());
        // commit() writes synchronously, so the values are stored before LoanActivity starts.
        editor.commit(); // commit changes

        Intent intent = new Intent(getApplicationContext(), LoanActivity.class); // Move to Required Screen after Adding the exchange - LoanActivity.class
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);

        setTitle("Exchange Details(3/5)");

        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Defining Shared Preferences
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        //To Add Data in Year Spinner
        int currentYear = MyFunctions.getCurrentYear();
        // Adds 25 years, newest first; if getCurrentYear returns N, the list runs from N down to
        // N-24.
        for (int i = 0; i < 25; i++)
        {
            yearList.add(""+(currentYear - i));
        }

        /*
        * ------------------- Defining all components of activity_exchange.xml file  -------------------
        */

        modelInput = findViewById(R.id.model_name_text_input);
        priceInput = findViewById(R.id.exchange_price_edit_text);
        yearSpinner = findViewById(R.id.yearSpinner);

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        // The closed spinner uses the platform item layout, and the open list uses the app's own
        // drpdown_item layout.
        yearAdapter.setDropDownViewResource(R.layout.drpdown_item);
        yearSpinner.setAdapter(yearAdapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

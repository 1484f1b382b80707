/*
 * Collects the loan fields of a multi-step inquiry form, titled as step 4 of 5, and writes them as
 * typed into a shared preferences file before opening TestDriveActivity. Nothing is checked except
 * that the tenure is blanked when no loan amount was entered.
 */
package com.mivitra.inquiry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.puchtachbook.R;

import unnamed.FieldValidator;

public class LoanActivity extends AppCompatActivity {

    //Variable to hold the values
    public TextInputEditText loanAmountTextInputEditText, roiTextInputEditText, emiTextInputEditText, bankNameTextInputEditText;
    public Spinner tenuerSpinner;
    public SharedPreferences sp; //Shared Preferance to store the data

    /**
     * When FieldValidator.textEquals reports the amount field equal to "", the tenure is stored as
     * ""; e.g. an empty amount with "12" selected saves tenure "", so no tenure is kept without an
     * amount.
     */
    public void NextButton(View v)
    {
        String tenure = tenuerSpinner.getSelectedItem().toString();
        if(FieldValidator.textEquals(loanAmountTextInputEditText, ""))
            tenure = "";

        SharedPreferences.Editor edit = sp.edit();
        edit.putString("loan_amount", loanAmountTextInputEditText.getText().toString());
        edit.putString("loan_emi", emiTextInputEditText.getText().toString());
        edit.putString("loan_roi", roiTextInputEditText.getText().toString());
        edit.putString("tenure", tenure);
        edit.putString("loan_bank_name", bankNameTextInputEditText.getText().toString());
        // commit writes synchronously, so the values are saved before the next screen starts; each
        // key overwrites whatever an earlier pass stored.
        edit.commit();

        startActivity(new Intent(getApplicationContext(), TestDriveActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        setTitle("Loan Detail(4/5)");
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (NullPointerException e)
        {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Same file name that InquiryDetailsActivity opens.
        sp=getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE); //Creating SharedPreference

        loanAmountTextInputEditText = findViewById(R.id.loan_text_input);
        roiTextInputEditText = findViewById(R.id.roi_text_input);
        emiTextInputEditText = findViewById(R.id.emi_text_input);
        bankNameTextInputEditText = findViewById(R.id.bank_name_edit_text);
        tenuerSpinner = findViewById(R.id.tenureSpinner);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The up arrow finishes this screen and returns to the previous step without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Edits the loan part of an inquiry: loan amount, rate of interest, EMI, tenure and banker name.
 * onCreate reads the inquiry id from the INQUIRY_ID extra and binds the views. LoadInquiryDetails
 * copies the stored values into them. NextButton writes all five columns back through
 * InquiryDetailsDbAdapter.updateDetails with no required field, then finishes with RESULT_OK. The
 * tenure spinner gets no adapter in this code, so the stored tenure is located in the array_tenure
 * resource instead.
 */
package com.mivitra.edit_inquiry;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.R;

import java.util.Arrays;
import java.util.List;

import unnamed.FieldValidator;

public class EditLoanActivity extends AppCompatActivity {
    public TextInputEditText loanInput,roiInput,emiInput,bankNameInput;
    public Spinner tenureSpinner;

    //intent values
    public String inquiryId;

    /**
     * Fills the tenure spinner and the four text fields from the inquiry's row. If the cursor
     * returns several rows, the last one wins.
     */
    public void LoadInquiryDetails(){
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(getApplicationContext());
        inquiryDetailsDbAdapter.open();
        Cursor cursor = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiryId);

        while(cursor.moveToNext()){
            // The index found in array_tenure is used as the spinner position. The spinner's
            // entries must therefore be that same array in the same order.
            List<String> tenureList = Arrays.asList(getResources().getStringArray(R.array.array_tenure));
            int tenurePosition = tenureList.indexOf(cursor.getString(cursor.getColumnIndex("inquiry_tenure")));
            tenureSpinner.setSelection(tenurePosition);

            String loanAmount = cursor.getString(cursor.getColumnIndex("inquiry_loan_amount"));
            loanInput.setText(loanAmount);

            String roi = cursor.getString(cursor.getColumnIndex("inquiry_roi"));
            roiInput.setText(roi);

            String emi = cursor.getString(cursor.getColumnIndex("inquiry_emi"));
            emiInput.setText(emi);

            String bankName = cursor.getString(cursor.getColumnIndex("inquiry_banker_name"));
            bankNameInput.setText(bankName);
        }
        cursor.close();
        inquiryDetailsDbAdapter.close();
    }

    /**
     * No field is required here. Empty text fields are saved as empty strings.
     */
    public void NextButton(View view) {
        String tenure = tenureSpinner.getSelectedItem().toString();
        // A blank loan amount means there is no loan, so the tenure is blanked rather than saving
        // the spinner's default.
        if (FieldValidator.isEmpty(loanInput, "")) {
            tenure = "";
        }
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(this);
        inquiryDetailsDbAdapter.open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("inquiry_loan_amount",loanInput.getText().toString());
        contentValues.put("inquiry_emi",emiInput.getText().toString());
        contentValues.put("inquiry_roi",roiInput.getText().toString());
        contentValues.put("inquiry_tenure",tenure);
        contentValues.put("inquiry_banker_name",bankNameInput.getText().toString());
        inquiryDetailsDbAdapter.updateDetails(inquiryId, contentValues);
        inquiryDetailsDbAdapter.close();

        // RESULT_OK with the launching intent tells the caller the row was updated.
        setResult(RESULT_OK, getIntent());
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // With no extras, inquiryId stays null and the fetch and update use null as the id.
            inquiryId = extras.getString("INQUIRY_ID");
        }
        setContentView(R.layout.activity_edit_loan);
        setTitle("Loan Detail");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        getSharedPreferences(
                "TuitionClassManagementSystem", MODE_PRIVATE);


        loanInput = findViewById(R.id.loan_text_input);
        roiInput = findViewById(R.id.roi_text_input);
        emiInput = findViewById(R.id.emi_text_input);
        bankNameInput = findViewById(R.id.bank_name_edit_text);

        tenureSpinner = findViewById(R.id.tenureSpinner);

        // This runs after every view is found, because it writes into all of them.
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

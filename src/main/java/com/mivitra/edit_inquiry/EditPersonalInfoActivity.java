/*
 * Edits the personal part of an inquiry: name, mobile number, address, profession, age band and
 * reference. onCreate binds the views and calls LoadInquiryDetails to fill them from the stored
 * row. NextButton checks name, mobile and address in that order and stops at the first failure. It
 * then updates the inquiry row and copies the name and mobile into the follow-up rows for the same
 * inquiry, so both tables show the same contact. It finishes with RESULT_OK.
 */
package com.mivitra.edit_inquiry;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.R;

import java.util.Arrays;
import java.util.List;

import unnamed.FieldValidator;

public class EditPersonalInfoActivity extends AppCompatActivity {
    public TextInputEditText nameInput,mobileInput,addressInput,referenceInput;
    public Spinner professionSpinner;
    public RadioGroup ageGroup;

    //intent values
    public String inquiryId;

    /**
     * Copies the stored personal fields into the views. When several rows come back the last one
     * wins, and when none do the views stay as laid out.
     */
    public void LoadInquiryDetails(){
        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(getApplicationContext());
        inquiryDetailsDbAdapter.open();
        Cursor cursor = inquiryDetailsDbAdapter.fetchInquiryDetails(inquiryId);

        while(cursor.moveToNext()){
             String inquiry_name = cursor.getString(cursor.getColumnIndex("inquiry_name"));
             nameInput.setText(inquiry_name);

            String inquiry_address = cursor.getString(cursor.getColumnIndex("inquiry_address"));
            addressInput.setText(inquiry_address);

             String inquiry_number = cursor.getString(cursor.getColumnIndex("inquiry_number"));
             mobileInput.setText(inquiry_number);

            // The stored profession must equal an entry of array_profession exactly. The resulting
            // index is used as the spinner position.
            List<String> professionList = Arrays.asList(getResources().getStringArray(R.array.array_profession));
             int professionPosition = professionList.indexOf(cursor.getString(cursor.getColumnIndex("inquiry_profession")));
            professionSpinner.setSelection(professionPosition);

            // This stays 0 when the stored age matches none of the four labels.
            int radioButtonId = 0;
            // Each label picks a child of ageGroup by position, so the layout must keep the
            // buttons in this order. For example, "41-60" checks the third child.
            if(cursor.getString(cursor.getColumnIndex("inquiry_age")).equals("<30")){
                radioButtonId = ageGroup.getChildAt(0).getId();
            }else if(cursor.getString(cursor.getColumnIndex("inquiry_age")).equals("31-40")){
                radioButtonId = ageGroup.getChildAt(1).getId();
            }else if(cursor.getString(cursor.getColumnIndex("inquiry_age")).equals("41-60")){
                radioButtonId = ageGroup.getChildAt(2).getId();
            }else if(cursor.getString(cursor.getColumnIndex("inquiry_age")).equals(">60")){
                radioButtonId = ageGroup.getChildAt(3).getId();
            }
            ageGroup.check(radioButtonId);

            String reference = cursor.getString(cursor.getColumnIndex("inquiry_any_reference"));
            referenceInput.setText(reference);
        }
        cursor.close();
        inquiryDetailsDbAdapter.close();
    }

    public void NextButton(View view){


        // Only the first failing field gets an error and focus. Nothing is written until all three
        // checks pass.
        if(FieldValidator.isEmpty(nameInput,"")){
            nameInput.setError("Please Enter Name");
            nameInput.requestFocus();
            return;
        }else if(!mobileInput.getText().toString().contains("+")){
            mobileInput.setError("Please Enter Mobile Number With Country Code");
            mobileInput.requestFocus();
            return;
        }else if(FieldValidator.isEmpty(addressInput,"")){
            addressInput.setError("Please Enter Address");
            addressInput.requestFocus();
            return;
        }



        // The text of the checked age button is what gets stored as inquiry_age. None is checked
        // when the stored age matched no label, and then the age stays blank.
        RadioButton ageRb = (RadioButton) findViewById(ageGroup.getCheckedRadioButtonId());


        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(this);
        inquiryDetailsDbAdapter.open();

        ContentValues contentValues = new ContentValues();
        contentValues.put("inquiry_name",nameInput.getText().toString());
        contentValues.put("inquiry_number",mobileInput.getText().toString());
        contentValues.put("inquiry_address",addressInput.getText().toString());
        // The profession is saved as the spinner's displayed text, the same form
        // LoadInquiryDetails matches against array_profession.
        contentValues.put("inquiry_profession",professionSpinner.getSelectedItem().toString());
        contentValues.put("inquiry_age",ageRb == null ? "" : ageRb.getText().toString());
        contentValues.put("inquiry_any_reference",referenceInput.getText().toString());
        inquiryDetailsDbAdapter.updateDetails(inquiryId, contentValues);
        inquiryDetailsDbAdapter.close();

        // The follow-up table keeps its own copy of the name and, under inquiry_mobile, the
        // number. It is updated right after the inquiry row so that both hold the values just
        // entered.
        FollowUpDetailsDbAdapter followUpDetailsDbAdapter =  new FollowUpDetailsDbAdapter(this);
        followUpDetailsDbAdapter.open();
        ContentValues followUpValues = new ContentValues();
        followUpValues.put("inquiry_name",nameInput.getText().toString());
        followUpValues.put("inquiry_mobile",mobileInput.getText().toString());
        // updateDetailsByInquiry selects the rows by inquiry id, so every follow-up linked to this
        // inquiry gets the new name and mobile.
        followUpDetailsDbAdapter.updateDetailsByInquiry(inquiryId, followUpValues);
        followUpDetailsDbAdapter.close();



        // Returning RESULT_OK with the launching intent signals the caller that both tables were
        // updated.
        setResult(RESULT_OK, getIntent());
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_info);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // inquiryId stays null when the screen is started without extras.
            inquiryId= extras.getString("INQUIRY_ID");
        }
        setTitle("Personal Details");
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        getSharedPreferences(
                "TuitionClassManagementSystem", MODE_PRIVATE);


        nameInput = findViewById(R.id.name_text_input);
        mobileInput = findViewById(R.id.mobile_text_input);
        addressInput = findViewById(R.id.address_text_input);
        referenceInput = findViewById(R.id.reference_edit_text);
        ageGroup = findViewById(R.id.ageRadioGroup);
        professionSpinner = findViewById(R.id.professionSpinner);
        // This runs last, after every view it fills has been found.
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

/*
 * Closes an inquiry and marks all of its follow-ups as done. The user picks a close reason from a
 * spinner and must enter remarks. Then SaveButton writes the closing fields to the inquiry row and
 * sets follow_status to "Done" on every follow-up row for that inquiry. It returns RESULT_OK to
 * the caller.
 */
package com.mivitra.inquiry;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import unnamed.FieldValidator;

public class CloseInquiryActivity extends AppCompatActivity {

    /**
     * Set only from the INQUIRY_ID extra; both updates in SaveButton are keyed on it.
     */
    public String inquiryId;

    public TextInputEditText remarksInput;
    public Spinner reasonSpinner;

    /**
     * OnClickListener For Save Button
     */

    public void SaveButton(View v) {

         // Remarks are the only required field; the spinner always has a selection, so the reason
         // needs no check.
         if (FieldValidator.isEmpty(remarksInput, "")) {
            remarksInput.setError("Please Enter");
            remarksInput.requestFocus();
        } else {
             String status = "SUCCESS";

             // Only the first reason in the spinner (position 0) counts as a success; any other
             // position records the inquiry as LOST, so reordering the spinner entries changes
             // this outcome.
             if(reasonSpinner.getSelectedItemPosition() != 0)
             {
                 status = "LOST";
             }

             InquiryDetailsDbAdapter inquiryDb = new InquiryDetailsDbAdapter(this);
             inquiryDb.open();
             ContentValues data = new ContentValues();
             // inquiry_status always becomes CLOSED; whether the close was won or lost is kept
             // separately in inquiry_success.
             data.put("inquiry_status", "CLOSED");
             data.put("inquiry_close_reason", reasonSpinner.getSelectedItem().toString());
             data.put("inquiry_close_remarks", remarksInput.getText().toString());
             data.put("inquiry_close_date_time", MyFunctions.getDateTime());
             data.put("inquiry_success", status);

             // The inquiry is updated and its adapter closed before the follow-ups are touched, so
             // each table is opened and closed in turn.
             inquiryDb.updateDetails(inquiryId, data);
             inquiryDb.close();



             FollowUpDetailsDbAdapter followUpDb = new FollowUpDetailsDbAdapter(this);
             followUpDb.open();
             ContentValues followUpValues = new ContentValues();
             followUpValues.put("follow_status", "Done");

             // Updates every follow-up row of the inquiry at once, including rows already marked
             // Done.
             followUpDb.updateDetailsByInquiry(inquiryId, followUpValues);

             followUpDb.close();

            Toast.makeText(getApplicationContext(), "Inquiry Closed", Toast.LENGTH_SHORT).show();
            Intent result = getIntent();
            // The launching intent is returned unchanged with RESULT_OK so the caller can refresh.
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_inquiry);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            inquiryId = bundle.getString("INQUIRY_ID");
        }

        setTitle("Close Enquiry");

        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Defining Shared Preferences
        getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        /*
         * ------------------- Defining all components of activity_close_inquiry.xml file  -------------------
         */

        remarksInput = findViewById(R.id.remarks_text_input);

        reasonSpinner = findViewById(R.id.closeReasonSpinner);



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

/*
 * Final screen of the inquiry flow. It takes the next follow-up date, time, mode and remarks,
 * writes one inquiry row and one follow-up row to the database, and returns to MainMenu. The date
 * and time fields open picker dialogs that store followDate as yyyy-MM-dd and followTime as HH:mm.
 * The shared calendar seeds both pickers and is moved to each chosen date. SaveButton reads the
 * earlier screens' answers from shared preferences and inserts the inquiry first. It then uses the
 * returned row id as inquiry_id on the follow-up row, so the two inserts must stay in that order.
 */
package com.mivitra.inquiry;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.db.InquiryDetailsDbAdapter;
import com.mivitra.puchtachbook.MainMenu;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import java.util.Calendar;

import unnamed.FieldValidator;

public class TestDriveActivity extends AppCompatActivity {

    /**
     * Starts at the current moment. The date picker opens at its date and the time picker at its
     * hour and minute.
     */
    public Calendar calendar;
    /**
     * Holds the last picked date, with month stored 1-based. All three are 0 until a date is
     * chosen.
     */
    public int year = 0, month = 0, day = 0;
    public TimePickerDialog timePickerDialog;
    /**
     * These stay empty until a picker sets them. SaveButton stores whatever they hold, and the
     * time is never checked.
     */
    public String followDate = "", followTime = "";
    public Spinner followModeSpinner;
    public TextInputEditText dateInput, timeInput, remarksInput;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_drive);

        setTitle("Next Follow-Up(5/5)");

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException E) {

            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");

        }

        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        dateInput = (TextInputEditText) findViewById(R.id.date_text_input);
        timeInput = (TextInputEditText) findViewById(R.id.time_text_input);
        remarksInput = (TextInputEditText) findViewById(R.id.remarks_text_input);
        followModeSpinner = (Spinner) findViewById(R.id.followModeSpinner);


        calendar = Calendar.getInstance();


        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(TestDriveActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        TestDriveActivity.this.year = year;

                        // DatePicker months are 0-based. For month index 2 and day 5, month
                        // becomes 3 and followDate ends in "-03-05".
                        month = monthOfYear + 1;
                        TestDriveActivity.this.day = dayOfMonth;
                        followDate = year + "-" + String.format("%02d", month) + "-" + String.format("%02d", dayOfMonth);
                        // The field shows the text from MyFunctions.formatDateApp, while
                        // followDate keeps the yyyy-MM-dd form that is written to the database.
                        dateInput.setText(MyFunctions.formatDateApp(followDate, getApplicationContext()));
                        // calendar.set takes the 0-based monthOfYear, so the next time the picker
                        // opens it starts at the chosen date.
                        calendar.set(TestDriveActivity.this.year, monthOfYear, TestDriveActivity.this.day);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });


        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog = new TimePickerDialog(TestDriveActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The stored time is zero-padded 24-hour text, so 9:05 PM becomes "21:05".
                        // This holds even though the dialog is created with is24HourView false.
                        followTime = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                        timeInput.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show();
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return (super.onOptionsItemSelected(item));
    }

    /**
     * Only the date and the remarks are required. The first empty one gets an error and focus, and
     * nothing is written.
     */
    public void SaveButton(View view) {

        if(FieldValidator.textEquals(dateInput, ""))
        {
            dateInput.setError("Please Enter Date");
            dateInput.requestFocus();
            return;
        }

        if (FieldValidator.textEquals(remarksInput, ""))
        {
            remarksInput.setError("Please Enter");
            remarksInput.requestFocus();
            return;
        }


        //Step 1 Insert To Inquiry Details Table

        InquiryDetailsDbAdapter inquiryDetailsDbAdapter = new InquiryDetailsDbAdapter(this);
        inquiryDetailsDbAdapter.open();

        ContentValues initialValues = new ContentValues();
        long id = -1;

        // Each value comes from the preferences written on earlier screens, and a missing key is
        // stored as "". Some column names differ from their keys, such as inquiry_number, which is
        // read from inquiry_mobile_number.
        initialValues.put("inquiry_name", prefs.getString("inquiry_name", ""));
        initialValues.put("inquiry_number", prefs.getString("inquiry_mobile_number", ""));
        initialValues.put("inquiry_address", prefs.getString("inquiry_address", ""));
        initialValues.put("inquiry_profession", prefs.getString("inquiry_profession", ""));
        initialValues.put("inquiry_age", prefs.getString("inquiry_age", ""));
        initialValues.put("inquiry_any_reference", prefs.getString("inquiry_reference", ""));
        initialValues.put("inquiry_mode", prefs.getString("inquiry_mode", ""));
        initialValues.put("inquiry_product_id", prefs.getString("inquiry_product_id", ""));
        initialValues.put("inquiry_product", prefs.getString("inquiry_product", ""));
        initialValues.put("inquiry_varient", prefs.getString("inquiry_varient", ""));
        initialValues.put("inquiry_color", prefs.getString("inquiry_color", ""));
        initialValues.put("inquiry_price", prefs.getString("inquiry_quotation", ""));
        initialValues.put("inquiry_when_buy", prefs.getString("inquiry_when_buy", ""));
        initialValues.put("inquiry_current_vehicle", prefs.getString("exchange_model", ""));
        initialValues.put("inquiry_model_year", prefs.getString("exchange_model_year", ""));
        initialValues.put("inquiry_expected_price", prefs.getString("exchange_price", ""));
        initialValues.put("inquiry_loan_amount", prefs.getString("loan_amount", ""));
        initialValues.put("inquiry_tenure", prefs.getString("tenure", ""));
        initialValues.put("inquiry_roi", prefs.getString("loan_roi", ""));
        initialValues.put("inquiry_emi", prefs.getString("loan_emi", ""));
        initialValues.put("inquiry_banker_name", prefs.getString("loan_bank_name", ""));
        initialValues.put("inquiry_add_date_time", MyFunctions.getDateTime());
        initialValues.put("inquiry_remarks", remarksInput.getText().toString());



        // The id returned here links the follow-up row inserted below to this inquiry.
        id = inquiryDetailsDbAdapter.insertData(initialValues);

        // The inquiry adapter is closed before the follow-up adapter is opened, so only one is
        // open at a time.
        inquiryDetailsDbAdapter.close();


        //Follow Up Stored In DATABASE

        FollowUpDetailsDbAdapter followUpDetailsDbAdapter = new FollowUpDetailsDbAdapter(this);
        followUpDetailsDbAdapter.open();

        ContentValues followUpValues = new ContentValues();

        // The row id is stored as text through string concatenation.
        followUpValues.put("inquiry_id", "" + id);
        followUpValues.put("inquiry_name", prefs.getString("inquiry_name", ""));
        followUpValues.put("inquiry_mobile", prefs.getString("inquiry_mobile_number", ""));
        followUpValues.put("follow_contact_mode", prefs.getString("inquiry_mode", ""));
        // The contact date is today's date from MyFunctions.getDate, while the next date and time
        // come from the pickers.
        followUpValues.put("follow_contact_date", MyFunctions.getDate());
        followUpValues.put("follow_remarks", remarksInput.getText().toString());
        followUpValues.put("next_follow_mode", followModeSpinner.getSelectedItem().toString());
        followUpValues.put("next_follow_date", followDate);
        followUpValues.put("next_follow_time", followTime);
        followUpValues.put("follow_add_datetime",MyFunctions.getDateTime());


        followUpDetailsDbAdapter.insertData(followUpValues);

        followUpDetailsDbAdapter.close();


        Toast.makeText(getApplicationContext(),"Added Successfully",Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(TestDriveActivity.this, MainMenu.class);
        // CLEAR_TOP removes the screens above an existing MainMenu in the task, so back does not
        // lead into the finished inquiry screens. SHOW_DIALOG is passed to MainMenu as true.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("SHOW_DIALOG",true);
        startActivity(intent);
        finish();
    }
}

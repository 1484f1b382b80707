/*
 * Lets the user record one follow-up for an inquiry and returns RESULT_OK to the caller when it is
 * saved. onCreate reads the inquiry id, name and contact from the launching intent and wires the
 * date and time fields to picker dialogs. The pickers write both the display text and the storage
 * strings followDate and followTime, which SaveButton later copies into a new follow_details row.
 * The storage strings stay empty until a picker is used.
 */
package com.mivitra.inquiry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.db.FollowUpDetailsDbAdapter;
import com.mivitra.puchtachbook.R;
import com.mivitra.util.MyFunctions;

import java.util.Calendar;

import unnamed.FieldValidator;

public class AddFollowUpActivity extends AppCompatActivity {

    public TimePickerDialog timePickerDialog;

    public String inquiryId, inquiryName, inquiryContact;

    /**
     * The date and time fields only open pickers; the values saved to the database are followDate
     * and followTime, not the text shown in these fields.
     */
    public TextInputEditText dateInput, timeInput, remarksInput;
    public Spinner followModeSpinner;
    /**
     * Storage forms of the next follow-up, "yyyy-MM-dd" and "HH:mm", kept apart from the display
     * text that formatDateApp produces for the date field.
     */
    public String followDate = "", followTime = "";

    /**
     * pickedMonth is one-based (1 to 12), unlike the zero-based month that DatePicker reports.
     */
    public int pickedYear = 0, pickedMonth = 0, pickedDay = 0;

    /**
     * Seeds both pickers and is moved to the chosen date after each pick, so reopening the date
     * picker starts on the last choice.
     */
    public Calendar calendar;

    /**
     * OnClickListener For Save Button
     */

    public void SaveButton(View v) {

        // Checks the date first, then the remarks, stopping at the first empty field; the time is
        // not checked, so next_follow_time may be saved as an empty string.
        if (FieldValidator.isEmpty(dateInput, ""))
        {
            dateInput.setError("Please Enter Date");
            dateInput.requestFocus();
        } else if (FieldValidator.isEmpty(remarksInput, "")) {
            remarksInput.setError("Please Enter");
            remarksInput.requestFocus();
        } else {
            FollowUpDetailsDbAdapter followUpDb = new FollowUpDetailsDbAdapter(this);
            followUpDb.open();
            ContentValues data = new ContentValues();
            // String concatenation turns a missing INQUIRY_ID extra into the text "null" rather
            // than a SQL NULL.
            data.put("inquiry_id", "" + inquiryId);
            data.put("inquiry_name", inquiryName);
            data.put("inquiry_mobile", inquiryContact );
            // The contact mode is always stored as "Telephonic", and the contact date is the save
            // moment; the spinner only supplies the mode of the next follow-up.
            data.put("follow_contact_mode", "Telephonic");
            data.put("follow_contact_date", MyFunctions.getDate());
            data.put("follow_remarks", remarksInput.getText().toString());
            data.put("next_follow_mode", followModeSpinner.getSelectedItem().toString());
            data.put("next_follow_date", followDate);
            data.put("next_follow_time", followTime);
            data.put("follow_add_datetime", MyFunctions.getDateTime());

            followUpDb.insertData(data);

            followUpDb.close();
            Toast.makeText(getApplicationContext(), "Added Successfully", Toast.LENGTH_SHORT).show();
            // Returns the launching intent as the result; FollowUpActivity reloads its list when
            // it gets RESULT_OK for request code 10.
            Intent result = getIntent();
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_followup);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            inquiryId = bundle.getString("INQUIRY_ID");
            inquiryName = bundle.getString("INQUIRY_NAME");
            inquiryContact = bundle.getString("INQUIRY_CONTACT");
        }

        setTitle("Add Follow-Up");

        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }

        // Defining Shared Preferences
        getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        /*
         * ------------------- Defining all components of activity_add_followup.xml file  -------------------
         */
        dateInput = findViewById(R.id.date_text_input);
        timeInput = findViewById(R.id.time_text_input);
        remarksInput = findViewById(R.id.remarks_text_input);

        followModeSpinner = findViewById(R.id.followModeSpinner);


        calendar = Calendar.getInstance();

        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog picker = new DatePickerDialog(AddFollowUpActivity.this,new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                        pickedYear = year;
                        // DatePicker months run 0 to 11, so picking day 7 of March gives month 2,
                        // pickedMonth 3 and followDate "YYYY-03-07".
                        pickedMonth = month + 1;
                        pickedDay = day;

                        followDate = year+"-"+String.format("%02d", pickedMonth)+"-"+String.format("%02d", pickedDay);
                        dateInput.setText(MyFunctions.formatDateApp(followDate,getApplicationContext()));


                        // Takes the zero-based month, so the raw month is passed here rather than
                        // pickedMonth.
                        calendar.set(pickedYear,month,pickedDay);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                picker.show();

            }
        });

        timeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial hour and minute come from calendar, whose time of day is never
                // changed by the date picker, so the picker opens at the time the activity was
                // created.
                timePickerDialog = new TimePickerDialog(AddFollowUpActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                        // The callback hour is always 0 to 23, even with the 12-hour display, so
                        // 9:05 PM is saved as "21:05".
                        followTime = String.format("%02d", hour)+":"+String.format("%02d", minute);
                        timeInput.setText(String.format("%02d", hour)+":"+String.format("%02d", minute));


                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);

                timePickerDialog.show();

            }
        });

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
            // Going up finishes without setting a result, so the caller gets RESULT_CANCELED and
            // does not reload.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Collects the first screen of an inquiry: name, mobile number, address, profession, age group and
 * reference. It saves these to shared preferences under inquiry_ keys, then opens InquiryActivity.
 * The mobile field starts with a country code read from the same preferences. Tapping the icon at
 * the field's right edge opens SelectContactActivity with request code 200, and the number picked
 * there comes back through onActivityResult and replaces the field text. TestDriveActivity later
 * reads these keys, so the key names here must stay in step with it.
 */
package com.mivitra.inquiry;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.puchtachbook.R;

import unnamed.FieldValidator;

public class PersonalInfoActivity extends AppCompatActivity {
    public Spinner professionSpinner;
    public TextInputEditText nameInput,mobileInput,addressInput,referenceInput;
    public RadioGroup ageRadioGroup;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        // The (1/5) suffix marks this as the first of the five titled screens; the follow-up
        // screen is titled (5/5).
        setTitle("Personal Details(1/5)");

        // getSupportActionBar returns null when the theme has no action bar. The catch logs this
        // and lets the screen open without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException E) {

            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");

        }

        // This is the same preferences file that SelectContactActivity and TestDriveActivity open,
        // which is how the answers reach the final save.
        prefs = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);

        nameInput = (TextInputEditText) findViewById(R.id.name_text_input);
        mobileInput = (TextInputEditText) findViewById(R.id.mobile_text_input);
        addressInput = (TextInputEditText) findViewById(R.id.address_text_input);
        referenceInput = (TextInputEditText) findViewById(R.id.reference_edit_text);
        ageRadioGroup = (RadioGroup) findViewById(R.id.ageRadioGroup);
        professionSpinner = (Spinner) findViewById(R.id.professionSpinner);

        // The field is prefilled with the stored country_code, or "+91" when none is saved. The
        // leading plus alone already passes the check in NextButton.
        mobileInput.setText(prefs.getString("country_code","+91"));

        mobileInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getCompoundDrawables returns the drawables in left, top, right, bottom order, so
                // index 2 is the right-hand icon.
                final int DRAWABLE_RIGHT = 2;

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as a tap on the icon when its x lies within the icon's
                    // width of the field's right edge. For example, with the right edge at 1000 px
                    // and a 48 px icon, any x of 952 or more opens the picker.
                    if (motionEvent.getRawX() >= (mobileInput.getRight() - mobileInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent contactIntent = new Intent(PersonalInfoActivity.this, SelectContactActivity.class);
                        startActivityForResult(contactIntent, 200);
                        // Returning true consumes the touch so the field does not also handle it.
                        // Returning false below lets normal text editing go ahead.
                        return true;
                    }
                }
                return false;            }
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
     * Checks name, then mobile, then address. The first failure sets an error on that field,
     * focuses it and returns, so nothing is saved until all three pass.
     */
    public void NextButton(View view) {
        if(FieldValidator.textEquals(nameInput, ""))
        {
            nameInput.setError("Please Enter Name");
            nameInput.requestFocus();
            return;
        }
        // Only the presence of a '+' anywhere in the text is checked, so the prefilled code with
        // no digits after it passes.
        if(!mobileInput.getText().toString().contains("+"))
        {
            mobileInput.setError("Please Enter Mobile Number With Country Code");
            mobileInput.requestFocus();
            return;
        }


        if(FieldValidator.textEquals(addressInput, ""))
        {
            addressInput.setError("Please Enter Address");
            addressInput.requestFocus();
            return;
        }


        // The age saved is the visible label of whichever radio button is checked in the group.
        RadioButton ageButton = (RadioButton)findViewById(ageRadioGroup.getCheckedRadioButtonId());
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("inquiry_name", nameInput.getText().toString());
        editor.putString("inquiry_mobile_number", mobileInput.getText().toString());
        editor.putString("inquiry_address", addressInput.getText().toString());
        editor.putString("inquiry_profession",professionSpinner.getSelectedItem().toString());
        editor.putString("inquiry_age",ageButton.getText().toString());
        editor.putString("inquiry_reference",referenceInput.getText().toString());
        // commit writes synchronously, so the values are stored before the next screen starts.
        editor.commit();

        // This activity is not finished, so pressing back from InquiryActivity returns here with
        // the fields still filled.
        Intent intent=new Intent(getApplicationContext(),InquiryActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 matches the request code used by the touch listener. SelectContactActivity returns
        // the chosen number in the "CONTACT" extra only with RESULT_OK, so a cancelled pick leaves
        // the field unchanged.
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                String contactNumber = data.getStringExtra("CONTACT");
                mobileInput.setText(contactNumber);
            }
        }
    }

}

/*
 * Shows the login screen, asks for storage and phone-state permissions on start, and sends the
 * typed mobile number to OTPVerification with the chosen country code in front. The same code,
 * with a leading plus sign, is also saved in the shared preferences.
 */
package com.mivitra.puchtachbook;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
    public Context context;
    public String[] requiredPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    public EditText mobileNumberEditText;
    public ProgressDialog pDialog;
    public CountryCodePicker countryCodePicker;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        prefs = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        mobileNumberEditText = findViewById(R.id.mobileNumberET);
        countryCodePicker = findViewById(R.id.ccp);
        context = this;

        checkPermissions();
    }

    /**
     * Before API 23, permissions are granted at install, so there is nothing to ask. From API 23
     * on, only the permissions not yet granted are requested together under request code 100. The
     * method returns false when such a request was made and true when all were already granted.
     */
    private boolean checkPermissions() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permissionCheck;
        // A list is used because the number of missing permissions is only known after the loop.
        // It is copied into an array of exactly that size for the request.
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permissionForCheck : requiredPermissions) {

            permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    permissionForCheck);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(permissionForCheck);
            }
        }
        if (!needRequestPermissionList.isEmpty()) {
            String[] deniedPermission = new String[needRequestPermissionList.size()];
            deniedPermission = needRequestPermissionList.toArray(deniedPermission);
            ActivityCompat.requestPermissions(this, deniedPermission, 100);
            return false;
        }

        return true;
    }



    /**
     * Has the signature of a layout click handler. Only an empty field is rejected; any other text
     * is passed on exactly as typed, with no format check.
     */
    public void sendOTPButton(View view)
    {
        if(mobileNumberEditText.getText().toString().length() == 0)
        {
            mobileNumberEditText.setError("Please enter a valid mobile number");
            // Focusing the field makes the error message show next to it.
            mobileNumberEditText.requestFocus();
            return;
        }


        SharedPreferences.Editor editor = prefs.edit();
        // The country code is stored with "+", as the inquiry form pre-fills it. The extra adds
        // it too, e.g. code "1" and number "5550100" give "+15550100".
        editor.putString("country_code","+"+countryCodePicker.getSelectedCountryCode());
        editor.commit();

        Intent i = new Intent(LoginActivity.this,OTPVerification.class);
        i.putExtra("MOBILE_NUMBER","+"+countryCodePicker.getSelectedCountryCode()+""+mobileNumberEditText.getText().toString());
        startActivity(i);
    }


}

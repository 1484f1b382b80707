package com.mivitra.puchtachbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Second login step. On create the backend sends a one-time code to MOBILE_NUMBER; the verify
 * button checks the typed code. A right code saves the session and the user keys and opens
 * MainMenu as a new task.
 */
public class OTPVerification extends AppCompatActivity {
    public static final String USERS_URL = "https://server.example/API/PUCHTACH_API/PUCHTACH_BOOK/users_data.php";

    public String mobileNumber;
    public EditText otpEditText;
    public TextView mobileTextView;
    public SharedPreferences preferences;
    public ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);
        // Country code included, e.g. "+15550100", as LoginActivity builds it.
        mobileNumber = getIntent().getStringExtra("MOBILE_NUMBER");

        otpEditText = findViewById(R.id.otpET);
        mobileTextView = findViewById(R.id.mobileTextView);
        mobileTextView.setText("Enter the code sent to " + mobileNumber);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);

        new SendOTP().execute(USERS_URL);
    }

    /**
     * Click handler of the verify button. Only an empty code is refused here; the backend judges
     * the rest.
     */
    public void verifyOTPButton(View view) {
        if (otpEditText.getText().toString().length() == 0) {
            otpEditText.setError("Please enter OTP");
            otpEditText.requestFocus();
            return;
        }
        new VerifyOTP().execute(USERS_URL, otpEditText.getText().toString());
    }

    /**
     * Posts the fields and returns the JSON of the reply's last line, or null (after the
     * connection error toast) when the request fails.
     */
    public JSONObject post(String url, String... fields) {
        JSONObject jsonObject = null;
        try {
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8");
            for (int i = 0; i + 1 < fields.length; i += 2) {
                multipart.addFormField(fields[i], fields[i + 1]);
            }
            multipart.addFormField("close", "close");
            List<String> response = multipart.finish();
            // Only the last line of the response holds the JSON.
            String temp = "";
            for (String line : response) {
                temp = line;
            }
            jsonObject = new JSONObject(temp);
        } catch (final Exception e) {
            Log.e("rht", "" + e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                }
            });
        }
        return jsonObject;
    }

    /**
     * Saves the user record under the same keys as MainMenu.loginCheck. Both login counters get
     * the reply's value, since MainMenu.onCreate compares them.
     */
    public void saveUser(JSONObject user) {
        SharedPreferences.Editor dataEditor = preferences.edit();
        dataEditor.putBoolean("my_account_session", true);
        dataEditor.putString("user_id", user.optString("user_id"));
        dataEditor.putString("user_name", user.optString("user_name"));
        dataEditor.putString("user_code", user.optString("user_code"));
        dataEditor.putString("user_login_counter", user.optString("user_login_counter"));
        dataEditor.putString("user_login_counter_check", user.optString("user_login_counter"));
        dataEditor.putString("user_business_name", user.optString("user_business_name"));
        dataEditor.putString("user_brand_name", user.optString("user_brand_name"));
        dataEditor.putString("use_mail", user.optString("user_email"));
        dataEditor.putString("user_business_address", user.optString("user_location"));
        dataEditor.putString("user_mobile", user.optString("user_mobile"));
        dataEditor.putString("user_plan_name", user.optString("user_plan_name"));
        dataEditor.putString("user_plan_start_date", user.optString("user_plan_start_date"));
        dataEditor.putString("user_plan_end_date", user.optString("user_plan_end_date"));
        dataEditor.putString("user_sender_id", user.optString("user_sender_id"));
        dataEditor.commit();
    }

    /**
     * Asks the backend to send the code; its message is shown as a toast.
     */
    private class SendOTP extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... addresses) {
            return post(addresses[0], "action", "send_otp", "user_mobile", mobileNumber);
        }

        @Override
        public void onPostExecute(JSONObject result) {
            pDialog.dismiss();
            if (result != null) {
                Toast.makeText(OTPVerification.this, result.optString("message"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * params: url, code. A refused code shows the backend's message on the field and as a toast.
     */
    private class VerifyOTP extends AsyncTask<String, String, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... params) {
            return post(params[0], "action", "verify_otp", "user_mobile", mobileNumber, "otp", params[1]);
        }

        @Override
        public void onPostExecute(JSONObject result) {
            pDialog.dismiss();
            if (result == null) {
                return;
            }
            try {
                String message = result.optString("message");
                if (result.getBoolean("response")) {
                    // The last record wins, as in loginCheck.
                    JSONArray jsonArray = result.optJSONArray("data");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        saveUser(jsonArray.getJSONObject(j));
                    }
                    // A new task without the login screens behind MainMenu.
                    Intent intent = new Intent(OTPVerification.this, MainMenu.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    otpEditText.setError(message);
                    otpEditText.requestFocus();
                    Toast.makeText(OTPVerification.this, message, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("rht", "" + e);
            }
        }
    }
}

/*
 * Sells two paid plans through the Razorpay checkout. Once a payment succeeds, it reports the new
 * plan to the server and stores the returned user record. A plan button fills planName, planPrice
 * and planDuration, then startPayment opens the checkout, and Razorpay calls back onPaymentSuccess
 * or onPaymentError on this activity. On success, SendUserData posts the plan in the background
 * and reads those same fields, so they must still hold what the last button set. A successful
 * reply overwrites the session preferences and sends the user to MainMenu, closing this screen.
 */
package com.mivitra.puchtachbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.puchtachbook.PreferencesConstants.SessionManager;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlansActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Assigned in onCreate and read by the button handlers, startPayment and the background task,
     * so it is null until onCreate has run.
     */
    public SharedPreferences prefs;

    public Button motuPlanButton, chotuPlanButton;
    public TextView currentPlanText, validUptoText;

    /**
     * Set together by a plan button just before startPayment. startPayment puts planName and
     * planPrice into the checkout, and after a successful payment SendUserData sends planName and
     * planDuration to the server.
     */
    public String planName = "", planPrice = "", planDuration = "";

    /**
     * Written from the "response" flag of the plan-update reply, just before that reply's user
     * data is either stored or ignored.
     */
    public boolean responseOk;

    /**
     * A public void method taking a View matches what a layout's android:onClick attribute calls.
     * The price comes from the CHOTU_PLAN preference with fallback "49", the same key and default
     * the button label uses, so the label and the charged amount agree.
     */
    public void ChotuPlanButton(View view) {
        planName = "Chotu Plan";
        planPrice = prefs.getString(SessionManager.CHOTU_PLAN, "49");
        planDuration = "1";
        startPayment();
    }

    /**
     * The free plan cannot be bought, so this only shows a notice and never starts a payment.
     */
    public void FreePlanButton(View view) {
        Toast.makeText(getApplicationContext(), "It's Already Availed", Toast.LENGTH_LONG).show();
    }

    /**
     * Same flow as ChotuPlanButton, with the MOTU_PLAN price (fallback "399") and "12" as the
     * duration sent to the server.
     */
    public void MotuPlanButton(View view) {
        planName = "Motu Plan";
        planPrice = prefs.getString(SessionManager.MOTU_PLAN, "399");
        planDuration = "12";
        startPayment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads Razorpay checkout resources ahead of the first startPayment call.
        Checkout.preload(getApplicationContext());
        setContentView(R.layout.activity_plans);

        // getSupportActionBar returns null when the theme has no action bar; the catch keeps the
        // screen working without the Up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        prefs = getSharedPreferences(PreferencesConstants.APP_MAIN_PREF, Context.MODE_PRIVATE);
        // Change title in action bar
        setTitle("Plans Detail");


        chotuPlanButton = findViewById(R.id.chotuPlanButton);
        motuPlanButton = findViewById(R.id.motuPlanButton);
        currentPlanText = findViewById(R.id.currentPlanTextView);
        validUptoText = findViewById(R.id.validUptoTextView);

        // Empty defaults leave only the label prefix when no plan has been stored yet.
        currentPlanText.setText("Current Plan : " + prefs.getString(SessionManager.USER_PLAN_NAME, ""));
        validUptoText.setText("Valid Up To : " + prefs.getString(SessionManager.USER_PLAN_END_DATE, ""));

        // With no stored CHOTU_PLAN, this label shows "₹49" and ChotuPlanButton charges 49,
        // because both read the same key and default.
        chotuPlanButton.setText("₹"+ prefs.getString(SessionManager.CHOTU_PLAN, "49"));
        motuPlanButton.setText("₹"+ prefs.getString(SessionManager.MOTU_PLAN, "399"));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button closes this screen
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen and returns to whatever was
            // below it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by Razorpay when the payment succeeds; updates the plan on the server.
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // The payment ID is only shown here; it is not sent with the plan update below.
        Toast.makeText(this, "Payment successfully done! " + razorpayPaymentID, Toast.LENGTH_SHORT).show();

        // The plan change is posted only after Razorpay reports success, so a failed or cancelled
        // payment leaves the stored plan untouched.
        new SendUserData().execute("https://api.example/API/PUCHTACH_API/PUCHTACH_BOOK/users_data.php");
    }

    /**
     * Called by Razorpay when the payment fails.
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        try {
            // Only a toast is shown; the plan fields keep their values, and tapping a plan again
            // starts a fresh checkout.
            Toast.makeText(this, "Payment error please try again", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("OnPaymentError", "Exception in onPaymentError", e);
        }
    }

    public void startPayment() {
        final Activity activity = this;

        final Checkout co = new Checkout();
        // The key ID set here identifies the merchant account the checkout charges.
        co.setKeyID("YOUR_RAZORPAY_KEY_ID");

        try {
            JSONObject options = new JSONObject();
            options.put("name", "WhatsPromo");
            options.put("description", planName);
            options.put("image", "https://api.example/API/PUCHTACH_API/PUCHTACH_BOOK/logo.png");
            options.put("currency", "INR");
            // Razorpay takes the amount in the smallest currency unit, so the rupee price is
            // multiplied by 100: "49" becomes 4900.0 paise. A price that is not a number throws
            // NumberFormatException, which the catch below turns into an error toast.
            options.put("amount", Double.parseDouble(planPrice) * 100);

            JSONObject preFill = new JSONObject();
            // Prefill comes from the stored profile; empty strings are sent when no email or
            // mobile is stored.
            preFill.put("email", prefs.getString(SessionManager.USER_EMAIL, ""));
            preFill.put("contact", prefs.getString(SessionManager.USER_MOBILE, ""));

            options.put("prefill", preFill);

            JSONObject theme = new JSONObject();
            theme.put("color", "#EE4D62");
            options.put("theme", theme);

            // The checkout result does not come back from open; it arrives later through
            // onPaymentSuccess or onPaymentError.
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Posts the plan change as a multipart form on a background thread and applies the reply on
     * the main thread, with a blocking dialog shown in between.
     */
    private class SendUserData extends AsyncTask<String, String, JSONObject> {


        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PlansActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot leave mid-request. The dialog is closed either by
            // the error path in doInBackground or by onPostExecute when the result is non-null.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... args) {

            JSONObject obj = null;

            try {

                MultipartUtility multipartUtility = new MultipartUtility(args[0], "UTF-8");
                multipartUtility.addFormField("action", "update_plan");
                // The field names reuse the preference key strings, so these send "user_mobile"
                // and "user_plan_name"; changing those constants changes the request too.
                multipartUtility.addFormField(SessionManager.USER_MOBILE, prefs.getString(SessionManager.USER_MOBILE, ""));
                multipartUtility.addFormField(SessionManager.USER_PLAN_NAME, planName);
                multipartUtility.addFormField("plan_duration", planDuration);
                multipartUtility.addFormField("close", "close");

                List<String> response = multipartUtility.finish();

                // the last line of the response holds the JSON
                String item = "";
                // Keeps only the last line, so ["", "{...}"] yields the JSON line. An empty list
                // leaves item as "", which makes the JSONObject constructor throw and lands in the
                // catch.
                for (String value : response) {
                    item = value;
                }
                obj = new JSONObject(item);
            } catch (final Exception e) {
                Log.e("rht", e + "");

                // doInBackground runs off the main thread, so the dialog and toast are posted with
                // runOnUiThread. obj stays null, and onPostExecute then does nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return obj;
        }

        @Override
        public void onPostExecute(JSONObject result) {

            if (result != null) {
                /*For dismiss pDialog*/
                pDialog.cancel();

                try {

                    // getBoolean and getString throw when a key is missing, which jumps to the
                    // catch and stores nothing.
                    responseOk = result.getBoolean("response");
                    String message = result.getString("message");

                    if (responseOk) {

                        // Each array element writes the same keys, so if the server returns
                        // several entries the last one wins.
                        JSONArray array = result.optJSONArray("data");
                        int len = array.length();
                        for (int i = 0; i < len; i++) {

                            JSONObject objj = array.getJSONObject(i);

                            SharedPreferences.Editor editor = prefs.edit();
                            // Marks the session active and copies the server's user record.
                            // user_id is stored under AUTH_SALT, and the login counter and SMS
                            // balance are each written under two keys.
                            editor.putBoolean(SessionManager.ACCOUNT_SESSION, true);
                            editor.putString(SessionManager.AUTH_SALT, objj.optString("user_id").toString());
                            editor.putString(SessionManager.USER_NAME, objj.optString("user_name").toString());
                            editor.putString(SessionManager.USER_CODE, objj.optString("user_code").toString());
                            editor.putString(SessionManager.USER_LOGIN_COUNTER_CHECK, objj.optString("user_login_counter").toString());
                            editor.putString(SessionManager.USER_LOGIN_COUNTER, objj.optString("user_login_counter").toString());
                            editor.putString(SessionManager.USER_BUSINESS_NAME, objj.optString("user_business_name").toString());
                            editor.putString(SessionManager.USER_EMAIL, objj.optString("user_email").toString());
                            editor.putString(SessionManager.USER_MOBILE, objj.optString("user_mobile").toString());
                            editor.putString(SessionManager.USER_BUSINESS_ADDRESS, objj.optString("user_location").toString());
                            editor.putString(SessionManager.USER_PLAN_NAME, objj.optString("user_plan_name").toString());
                            editor.putString(SessionManager.USER_PLAN_START_DATE, objj.optString("user_plan_start_date").toString());
                            editor.putString(SessionManager.USER_PLAN_END_DATE, objj.optString("user_plan_end_date").toString());
                            editor.putString(SessionManager.USER_SENDER_ID, objj.optString("user_sender_id").toString());
                            editor.putString(SessionManager.USER_SMS_BALANCE, objj.optString("user_sms_balance").toString());
                            editor.putString(SessionManager.ORIFINAL_USER_SMS_BALANCE, objj.optString("user_sms_balance").toString());

                            // commit writes to disk before returning, so the new plan is persisted
                            // before this screen is finished.
                            editor.commit();
                        }
                        Toast.makeText(PlansActivity.this, "Payment Successfully", Toast.LENGTH_LONG).show();
                        Intent cardIntent = new Intent(PlansActivity.this, MainMenu.class);
                        // CLEAR_TOP together with finish() below keeps the plans screen off the
                        // back stack once MainMenu opens.
                        cardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        cardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(cardIntent);
                        finish();
                    }

                } catch (Exception e) {

                }
            }
        }
    }
}

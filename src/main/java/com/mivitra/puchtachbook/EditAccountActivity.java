/*
 * Lets the signed-in user edit profile details and a profile picture. onCreate fills the fields
 * from the shared preferences file and shows the saved picture from external storage. TakePicture
 * starts the image cropper once storage permission is held, and onActivityResult copies,
 * compresses and shows the cropped image at that same fixed path. SaveButton checks four required
 * fields, copies every field into the activity's string fields and starts SendUserData, which
 * posts them as a multipart form on a background thread. A successful reply rewrites the cached
 * user keys in the preferences and closes the screen with RESULT_OK.
 */
package com.mivitra.puchtachbook;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.mivitra.Server_Configuration.MultipartUtility;
import com.mivitra.util.CompressFile;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FieldValidator;

public class EditAccountActivity extends AppCompatActivity {
    public String profileFileName = "";
    public File profileFile;
    public ImageView profileImageView;
    /**
     * Filled by SaveButton just before SendUserData starts and read by its doInBackground, so they
     * must be set before execute is called.
     */
    public String name, email, brandName, mobile, businessName, address;
    /**
     * Set from the server's response flag in onPostExecute.
     */
    public boolean updateSucceeded;
    /**
     * Opened in onCreate on the same preferences file FullDetailsActivity reads; holds the cached
     * profile that the fields are filled from and that a successful save writes back to.
     */
    public SharedPreferences preferences;
    public TextInputEditText usernameEditText, businessEditText, brandEditText, emailEditText, addressEditText;

    public ProgressDialog pDialog;
    // Storage Permissions
    public static final int REQUEST_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_CODE_CONTACT = 3;
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Click handler for save: checks name, business, brand and email in that order and stops at
     * the first blank one, marking it with an error and moving focus to it. Address is not checked
     * and may be blank. Only when all four pass are the values read and the upload started.
     */
    public void SaveButton(View v) {
        if (FieldValidator.textEquals(usernameEditText, "")) {
            usernameEditText.setError("Please Enter Name");
            usernameEditText.requestFocus();
        } else if (FieldValidator.textEquals(businessEditText, "")) {
            businessEditText.setError("Please Enter Here");
            businessEditText.requestFocus();
        } else if (FieldValidator.textEquals(brandEditText, "")) {
            brandEditText.setError("Please Enter Here");
            brandEditText.requestFocus();
        } else if (FieldValidator.textEquals(emailEditText, "")) {
            emailEditText.setError("Please Enter Email ID");
            emailEditText.requestFocus();
        } else {
            name = usernameEditText.getText().toString();
            businessName = businessEditText.getText().toString();
            email = emailEditText.getText().toString();
            address = addressEditText.getText().toString();
            brandName = brandEditText.getText().toString();
            // Mobile is not edited on this screen; it comes from the value cached in preferences,
            // defaulting to empty.
            mobile = preferences.getString("user_mobile", "");
            // The URL goes to the task as its first argument and is read as addresses[0] in
            // doInBackground.
            new SendUserData().execute("https://backend.example/API/PUCHTACH_API/PUCHTACH_BOOK/users_data.php");
        }
    }

    /**
     * Click handler for the picture: without write-storage permission it requests both storage
     * permissions under REQUEST_EXTERNAL_STORAGE and does nothing else on this tap. With
     * permission held it opens the cropper with guidelines shown, and the cropped result comes
     * back through onActivityResult.
     */
    public void TakePicture(View v) {
        int permission = ContextCompat.checkSelfPermission(EditAccountActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(EditAccountActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        } else if (permission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(EditAccountActivity.this, PERMISSIONS, 1);
        } else {
            CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(EditAccountActivity.this);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the cropper's result is handled here; any other request code only reaches the
        // superclass.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // The cropper hands back a file Uri, so its path is opened directly as a File
                // further down.
                Uri picUri = result.getUri();
                Log.d("picUri", picUri.toString());

                //copy the file to specific path
                try {
                    // Creates the app folder and then its Profile Pics subfolder; mkdir makes one
                    // level at a time, so the parent has to exist first. Folders that already
                    // exist are left as they are.
                    File path = new File(Environment.getExternalStorageDirectory() + "/" + "PuchtachBook");
                    path.mkdir();

                    File path1 = new File(Environment.getExternalStorageDirectory() + "/" + "PuchtachBook/Profile Pics");
                    path1.mkdir();

                    // The name is fixed, so each new crop overwrites the previous picture;
                    // onCreate here and FullDetailsActivity both load it from this path.
                    profileFileName = "profile.jpg";
                    profileFile = new File(path1, profileFileName);

                    File f = new File(picUri.getPath());

                    FileChannel src = new FileInputStream(f).getChannel();
                    FileChannel dst = new FileOutputStream(profileFile).getChannel();
                    // Copies the whole source in a single transfer, writing from position 0 of the
                    // destination.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // Compression works in place on the copied file's path, so the file shown next
                    // is the compressed one.
                    CompressFile compressFile = new CompressFile(getApplicationContext());
                    compressFile.compressImageFile(profileFile.toString());
                } catch (Exception e) {
                }
                try {
                    // Loads the picture from the copied file rather than the cropper's Uri, so the
                    // view shows what is stored at the fixed path.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.
                            fromFile(profileFile));
                    profileImageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        setTitle("Edit Profile");
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SearchActivity Toolbar", "You have got a NULL POINTER EXCEPTION");
        }
        preferences = getSharedPreferences("TuitionClassManagementSystem", MODE_PRIVATE);
        pDialog = new ProgressDialog(this);

        pDialog.setMessage(getResources().getString(R.string.please_wait));
        pDialog.setIndeterminate(false);
        usernameEditText = findViewById(R.id.username_edit_text);
        businessEditText = findViewById(R.id.business_edit_text);
        brandEditText = findViewById(R.id.brand_edit_text);
        emailEditText = findViewById(R.id.email_edit_text);
        addressEditText = findViewById(R.id.address_edit_text);
        profileImageView = findViewById(R.id.profileImageView);
        businessEditText.setText(preferences.getString("user_business_name", ""));
        brandEditText.setText(preferences.getString("user_brand_name", ""));
        usernameEditText.setText(preferences.getString("user_name", ""));
        emailEditText.setText(preferences.getString("use_mail", ""));
        addressEditText.setText(preferences.getString("user_business_address", ""));

        // Rebuilds the path that onActivityResult writes to, so a picture saved earlier appears
        // when the screen opens.
        File path1 = new File(Environment.getExternalStorageDirectory() + "/" + "PuchtachBook/Profile Pics");
        profileFileName = "profile.jpg";
        profileFile = new File(path1, profileFileName);
        if (profileFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(profileFile.toString());
            if (profileFile.exists()) {
                profileImageView.setImageBitmap(bitmap);
            }
        }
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

    /**
     * Sends the edited profile and applies the server's reply. It reads the outer activity's
     * fields at the moment doInBackground runs, and its result drives onPostExecute on the UI
     * thread.
     */
    private class SendUserData extends AsyncTask<String, String, JSONObject> {
        /**
         * Separate from the activity's own dialog; this one is created per request and cannot be
         * cancelled by the user while the request runs.
         */
        public ProgressDialog pDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(EditAccountActivity.this);
            pDialog.setMessage(getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        public JSONObject doInBackground(String... addresses) {
            JSONObject jsonObject = null;
            try {
                String charset = "UTF-8";
                MultipartUtility multipart = new MultipartUtility(addresses[0], charset);
                multipart.addFormField("action", "update_user");
                multipart.addFormField("user_name", name);
                multipart.addFormField("user_email", email);
                multipart.addFormField("user_brand_name", brandName);
                multipart.addFormField("user_business_name", businessName);
                multipart.addFormField("user_mobile", mobile);
                multipart.addFormField("user_location", address);
                multipart.addFormField("user_device_info", "");
                multipart.addFormField("user_device_id", "");
                // Sends the literal text Null when no FCM id is stored.
                multipart.addFormField("user_firebase_id", preferences.getString("my_fcm_reg_id", "Null"));
                multipart.addFormField("close", "close");
                List<String> response = multipart.finish();
                // Only the last line of the response is kept as the JSON body: for lines "notice"
                // and "{...}" it parses "{...}". With no lines it stays empty and the JSONObject
                // constructor throws into the catch below.
                String resultToDisplay = "";
                for (String line : response) {
                    resultToDisplay = line;
                }
                jsonObject = new JSONObject(resultToDisplay);
            } catch (final Exception e) {
                Log.e("rht", "" + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return jsonObject;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // Null means doInBackground already dismissed the dialog and showed the error, so
            // nothing more is done.
            if (result != null) {
                pDialog.cancel();
                try {
                    // Expects a boolean "response" and a string "message". A false response shows
                    // the message, and a reply without these keys the connection error; either way
                    // the screen stays open.
                    updateSucceeded = result.getBoolean("response");
                    String updateError = result.getString("message");
                    if (updateSucceeded) {
                        // Each element of data rewrites the same keys and is committed on its own,
                        // so if several users come back the last one's values remain.
                        JSONArray dataJsonArr = result.optJSONArray("data");
                        for (int i = 0; i < dataJsonArr.length(); i++) {
                            JSONObject userObject = dataJsonArr.getJSONObject(i);
                            SharedPreferences.Editor editor = preferences.edit();
                            // Marks the session active and mirrors the server's copy of the user
                            // into the keys the other screens read; the login counter and the SMS
                            // balance are each stored under two keys.
                            editor.putBoolean("my_account_session", true);
                            editor.putString("user_id", userObject.optString("user_id").toString());
                            editor.putString("user_name", userObject.optString("user_name").toString());
                            editor.putString("user_code", userObject.optString("user_code").toString());
                            editor.putString("user_login_counter_check", userObject.optString("user_login_counter").toString());
                            editor.putString("user_login_counter", userObject.optString("user_login_counter").toString());
                            editor.putString("user_business_name", userObject.optString("user_business_name").toString());
                            editor.putString("user_brand_name", userObject.optString("user_brand_name").toString());
                            editor.putString("use_mail", userObject.optString("user_email").toString());
                            editor.putString("user_mobile", userObject.optString("user_mobile").toString());
                            editor.putString("user_business_address", userObject.optString("user_location").toString());
                            editor.putString("user_plan_name", userObject.optString("user_plan_name").toString());
                            editor.putString("user_plan_start_date", userObject.optString("user_plan_start_date").toString());
                            editor.putString("user_plan_end_date", userObject.optString("user_plan_end_date").toString());
                            editor.putString("user_sender_id", userObject.optString("user_sender_id").toString());
                            editor.putString("user_sms_balance", userObject.optString("user_sms_balance").toString());
                            editor.putString("original_user_sms_balance", userObject.optString("user_sms_balance").toString());
                            editor.commit();
                        }

                        Toast.makeText(EditAccountActivity.this, "Updated Successfully", Toast.LENGTH_LONG).show();
                        // Hands RESULT_OK back to the caller with the intent that started this
                        // screen, then closes it.
                        Intent returnIntent = getIntent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        Toast.makeText(EditAccountActivity.this, updateError, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(EditAccountActivity.this, getResources().getString(R.string.connection_error_message), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

package com.mivitra.puchtachbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the installed version and the latest version that MainMenu.loginCheck saved from the
 * backend (version_name, version_code, version_remarks).
 */
public class AboutAppActivity extends AppCompatActivity {
    public SharedPreferences preferences;
    public TextView appVersionTextView, latestVersionTextView, versionRemarksTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        setTitle("About");
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("AboutAppActivity", "No action bar");
        }

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        appVersionTextView = findViewById(R.id.appVersionTextView);
        latestVersionTextView = findViewById(R.id.latestVersionTextView);
        versionRemarksTextView = findViewById(R.id.versionRemarksTextView);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // e.g. "Version 1.0 (1)"
            appVersionTextView.setText("Version " + packageInfo.versionName + " (" + packageInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AboutAppActivity", "" + e);
        }

        latestVersionTextView.setText("Latest Version : " + preferences.getString("version_name", "")
                + " (" + preferences.getString("version_code", "") + ")");
        versionRemarksTextView.setText(preferences.getString("version_remarks", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

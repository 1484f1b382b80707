package com.mivitra.puchtachbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows where MainMenu.BackupFirebase last uploaded the database (user_backup_path) and when
 * (backup_date_time).
 */
public class BackupInfoActivity extends AppCompatActivity {
    public SharedPreferences preferences;
    public TextView backupPathTextView, backupDateTimeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_info);
        setTitle("Backup");
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("BackupInfoActivity", "No action bar");
        }

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        backupPathTextView = findViewById(R.id.backupPathTextView);
        backupDateTimeTextView = findViewById(R.id.backupDateTimeTextView);

        String path = preferences.getString("user_backup_path", "");
        if (path.length() == 0) {
            // loginCheck also writes backup_date_time, so the time alone does not mean a backup
            // was made; it is hidden until there is a path.
            backupPathTextView.setText("No backup found yet");
            backupDateTimeTextView.setVisibility(View.GONE);
        } else {
            backupPathTextView.setText("Backup : " + path);
            backupDateTimeTextView.setText("Last Backup : " + preferences.getString("backup_date_time", ""));
        }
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

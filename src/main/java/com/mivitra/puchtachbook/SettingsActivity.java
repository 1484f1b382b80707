/*
 * Edits three values in the TuitionClassManagementSystem preference file that other screens read:
 * whether the caller card shows, which WhatsApp package chat links open, and the date display
 * pattern. onCreate first sets every control from its stored value and only then attaches the
 * listeners. Each listener writes just its own key through a synchronous commit, leaving the other
 * keys as they are.
 */
package com.mivitra.puchtachbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.Arrays;

/**
 * Caller card on or off (call_dialog_show), WhatsApp or WhatsApp Business (whatsapp) and the date
 * format (date_format). Each is loaded from the preferences and saved as soon as it changes.
 */
public class SettingsActivity extends AppCompatActivity {
    public SharedPreferences preferences;
    public SwitchCompat callerCardSwitch;
    public RadioGroup whatsappRadioGroup;
    public Spinner dateFormatSpinner;
    /**
     * Pattern strings from the screens_date_formats array; a spinner position is used directly as
     * an index into it, so the spinner is expected to list the same entries in the same order.
     */
    public String[] dateFormats;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SettingsActivity", "No action bar");
        }

        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        callerCardSwitch = findViewById(R.id.callerCardSwitch);
        whatsappRadioGroup = findViewById(R.id.whatsappRadioGroup);
        dateFormatSpinner = findViewById(R.id.dateFormatSpinner);
        dateFormats = getResources().getStringArray(R.array.screens_date_formats);

        // Load first, then listen, so loading saves nothing.
        // Off by default, as CallReceiver reads it.
        callerCardSwitch.setChecked(preferences.getBoolean("call_dialog_show", false));
        // Only an exact match with the Business package selects that button; any other stored
        // value, or none at all, shows plain WhatsApp.
        if (PreferencesConstants.SessionManager.WHATSAPP_BUSINESS_DEFAULT.equals(
                preferences.getString("whatsapp", PreferencesConstants.SessionManager.WHATSAPP_DEFAULT))) {
            whatsappRadioGroup.check(R.id.whatsappBusinessRadioButton);
        } else {
            whatsappRadioGroup.check(R.id.whatsappRadioButton);
        }
        // An unknown saved pattern leaves the first entry (yyyy-MM-dd) selected.
        int formatIndex = Arrays.asList(dateFormats).indexOf(
                preferences.getString("date_format", PreferencesConstants.SessionManager.DATE_FORMAT_DEFAULT));
        // indexOf returns -1 for a pattern not in the array, and Math.max turns that into position
        // 0.
        dateFormatSpinner.setSelection(Math.max(formatIndex, 0));

        callerCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A fresh editor per change; commit writes before the listener returns.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("call_dialog_show", isChecked);
                editor.commit();
            }
        });

        whatsappRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = preferences.edit();
                // Any checked id other than the Business button, including the -1 a cleared
                // RadioGroup reports, saves the plain WhatsApp package.
                if (checkedId == R.id.whatsappBusinessRadioButton) {
                    editor.putString("whatsapp", PreferencesConstants.SessionManager.WHATSAPP_BUSINESS_DEFAULT);
                } else {
                    editor.putString("whatsapp", PreferencesConstants.SessionManager.WHATSAPP_DEFAULT);
                }
                editor.commit();
            }
        });

        // The spinner also reports its first selection once laid out; that saves the shown value.
        dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = preferences.edit();
                // Stores the pattern text itself rather than the position, so reordering the array
                // does not change what an earlier save meant.
                editor.putString("date_format", dateFormats[position]);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just finishes, since every change was already saved as it happened.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

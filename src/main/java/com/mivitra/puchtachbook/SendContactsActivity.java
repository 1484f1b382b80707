/*
 * Lets the user choose which of the passed-in inquiries get a typed WhatsApp message and then
 * opens one chat per chosen number. onCreate counts the rows whose contact status is already true,
 * and the adapter reports each checkbox change through callback, which moves selectedCount and
 * redraws the label. SendButton reads the same contact status flags on the same list, so the label
 * and the send loop agree as long as each callback matches a real flip in the model.
 */
package com.mivitra.puchtachbook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivitra.list_View_Adapter.InquiryListModel;
import com.mivitra.list_View_Adapter.NumberClassListener;
import com.mivitra.list_View_Adapter.NumbersListViewAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * WhatsApp to the inquiries HomeFragment listed (extra INQUIRY_LIST, an ArrayList of
 * InquiryListModel). Every row starts checked; Send opens a WhatsApp chat with the message for
 * each checked number.
 */
public class SendContactsActivity extends AppCompatActivity implements NumberClassListener {
    public SharedPreferences preferences;
    public ArrayList<InquiryListModel> inquiryList;
    public NumbersListViewAdapter numbersListViewAdapter;
    public ListView contactsListView;
    public EditText messageEditText;
    public TextView selectedCountTextView;
    /**
     * Count of rows whose contact status is true; it starts from a count of the incoming list and
     * then moves by exactly one per callback.
     */
    public int selectedCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_contacts);
        setTitle("Send WhatsApp");
        try {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            Log.e("SendContactsActivity", "No action bar");
        }

        // The same preference file SettingsActivity writes; here it is read only for the
        // "whatsapp" package name.
        preferences = getSharedPreferences("TuitionClassManagementSystem", Context.MODE_PRIVATE);

        contactsListView = findViewById(R.id.contactsListView);
        messageEditText = findViewById(R.id.messageEditText);
        selectedCountTextView = findViewById(R.id.selectedCountTextView);

        // Cast unchecked from the Serializable extra; the adapter below is given this same list
        // instance, so its checkbox flips are what SendButton later reads.
        inquiryList = (ArrayList<InquiryListModel>) getIntent().getSerializableExtra("INQUIRY_LIST");
        selectedCount = 0;
        // Counted rather than assumed, e.g. 5 inquiries with 4 flagged shows "4 of 5 Selected".
        for (InquiryListModel model : inquiryList) {
            if (model.getContactStatus()) {
                selectedCount++;
            }
        }
        showSelectedCount();

        // this is passed twice: once as the Context and once as the NumberClassListener whose
        // callback keeps the count.
        numbersListViewAdapter = new NumbersListViewAdapter(SendContactsActivity.this, inquiryList, this);
        contactsListView.setAdapter(numbersListViewAdapter);
    }

    /**
     * The adapter calls this after a checkbox flips the row's contact status.
     */
    @Override
    public void callback(boolean checked) {
        // Unchecking one row of "4 of 5 Selected" gives 3, and the label becomes "3 of 5
        // Selected".
        selectedCount += checked ? 1 : -1;
        showSelectedCount();
    }

    public void showSelectedCount() {
        selectedCountTextView.setText(selectedCount + " of " + inquiryList.size() + " Selected");
    }

    /**
     * Click handler of the send button. One ACTION_VIEW per checked inquiry, built like
     * MainMenu.WhatsAppDialog: api.whatsapp.com link, package from the "whatsapp" preference.
     */
    public void SendButton(View view) {
        String message = messageEditText.getText().toString();
        // Unflagged rows are skipped; each flagged one starts its own ACTION_VIEW, so several
        // chats are launched one after another.
        for (InquiryListModel model : inquiryList) {
            if (!model.getContactStatus()) {
                continue;
            }
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Only the message is URL-encoded, e.g. "Hi there" becomes "Hi+there"; the mobile
                // number is inserted as stored.
                String url = "https://api.whatsapp.com/send?phone=" + model.getInquiryMobile() + "&text=" + URLEncoder.encode(message, "UTF-8");
                // Falls back to "com.whatsapp" when the preference is unset; with a package set,
                // startActivity throws if that app is not installed instead of opening a browser.
                i.setPackage(preferences.getString("whatsapp", "com.whatsapp"));
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "WhatsApp not installed or you check app settings", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
